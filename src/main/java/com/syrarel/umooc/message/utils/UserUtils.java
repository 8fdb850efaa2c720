/*
 * Chooses avatar images for users, groups and system notices, and turns role and sex codes into
 * display strings. A user avatar is loaded from a URL with Glide and cropped to a circle. Without
 * a URL it falls back to a local drawable picked by role and sex, and the same role-and-sex rule
 * decides Glide's placeholder and error image.
 */
package com.syrarel.umooc.message.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mivatro.chatlib.business.ProfileSummary;
import com.mivatro.chatlib.business.UserProfileSummary;
import com.tencent.TIMFriendGenderType;
import com.syrarel.core.utils.ResourceUtils;
import com.syrarel.dongcai.R;
import com.syrarel.table.UserInfo;
import com.syrarel.umooc.util.GlideCircleTransform;

/**
 * Profile工具类
 */
public class UserUtils {

    /**
     * 设置用户头像
     */
    public static void setUserAvatar(Context context, int role, int sex, ImageView image, String data) {
        // With no URL, the local drawable is set directly. Any role other than UserInfo.ROLE_STU
        // gets the teacher images, and sex 0 picks the famale drawable while any other value picks
        // the male one.
        if (data == null || data.equals("")) {
            if (role != UserInfo.ROLE_STU) {
                image.setImageResource(sex == 0 ? R.drawable.int_tea_famale : R.drawable.int_tea_male);
            } else {
                image.setImageResource(sex == 0 ? R.drawable.int_stu_famale : R.drawable.int_stu_male);
            }

        } else {
            Glide.with(context).load(data).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(getErrorDrawable(role, sex)).error(getErrorDrawable(role, sex)).transform(new GlideCircleTransform(context)).into(image);
        }
    }

    /**
     * Both arguments are ignored; this always returns the same default head drawable from the UI
     * library.
     */
    public static int getPlaceHolder(int role, int sex) {
        return com.mivatro.uilib.R.drawable.head_defult;
    }

    public static int getErrorDrawable(int role, int sex) {
        if (role != UserInfo.ROLE_STU) {
            return sex == 0 ? R.drawable.int_tea_famale : R.drawable.int_tea_male;
        } else {
            return sex == 0 ? R.drawable.int_stu_famale : R.drawable.int_stu_male;
        }
    }

    public static void setAvatar(Context context, ProfileSummary profileSummary, ImageView image) {
        if (profileSummary instanceof UserProfileSummary) {
            UserProfileSummary ups = (UserProfileSummary) profileSummary;
            int role = ups.getRole();
            // Female maps to sex code 0 and every other gender value maps to 1, matching the
            // convention setUserAvatar expects.
            setUserAvatar(context, role, ups.getUserSex() == TIMFriendGenderType.Female ? 0 : 1, image, ups.getAvatarUrl());
        } else {
            image.setImageResource(R.drawable.group_icon);
        }
    }

    public static void setGroupAvatar(String remark, ImageView image) {
        // remark must equal the text of the manager or teacher string resource exactly; any other
        // remark, null included, gets the generic group icon.
        if (ResourceUtils.getString(R.string.manager).equals(remark)) {
            image.setImageResource(R.drawable.contact_manager);
        } else if (ResourceUtils.getString(R.string.teacher).equals(remark)) {
            image.setImageResource(R.drawable.contact_tea);
        } else {
            image.setImageResource(R.drawable.group_icon);
        }
    }

    public static void setSysNoticeAvatar(String msgName, ImageView image) {
        // Every branch sets sys_msg, so the result is the same whatever msgName is.
        if ("考试通知".equals(msgName)) {
            image.setImageResource(R.drawable.sys_msg);
        } else if ("作业通知".equals(msgName)) {
            image.setImageResource(R.drawable.sys_msg);
        } else {
            image.setImageResource(R.drawable.sys_msg);
        }
    }

    /**
     * 获取用户性别
     */
    public static String getSex(int sex) {
        return sex == 0 ? ResourceUtils.getString(R.string.sex_madam) : ResourceUtils.getString(R.string.sex_male);
    }

    /**
     * 获取用户身份
     */
    public static String getRole(int role) {
        // Role 8 gives the teacher string and 9 gives the student_number string. Any other value,
        // including unknown codes, gives the manager string.
        return role == 8 ? ResourceUtils.getString(R.string.teacher) : role == 9 ? ResourceUtils.getString(R.string.student_number) : ResourceUtils.getString(R.string.manager);
    }

}
