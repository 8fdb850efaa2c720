/*
 * Renders one activity entry as a list row and opens the matching page when the row is tapped.
 * setData fills the month header, joined class names, title, time, icon, growth label and tags,
 * choosing a student layout (unread red point, coloured growth) or a teacher layout (draft or
 * in-progress tag, neutral growth) from the current account. onClick relies on the item stored by
 * setData: it clears the red point, reports a first view through activityRead, then routes by type
 * and role through H5Router or a WebActivity intent. The account is fetched from ManagerFactory
 * when the view is built.
 */
package com.syrarel.umooc.fragment.activity.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.syrarel.cordova.WebActivity;
import com.syrarel.dongcai.R;
import com.syrarel.umooc.H5Router;
import com.syrarel.umooc.fragment.activity.manager.ActivitiesManager;
import com.syrarel.umooc.fragment.activity.model.ActivityItem;
import com.syrarel.umooc.fragment.activity.model.ClassesBean;
import com.syrarel.umooc.manager.ManagerFactory;
import com.syrarel.umooc.model.Account;
import com.syrarel.umooc.util.DateUtil;
import com.syrarel.umooc.util.StringUtil;
import com.syrarel.umooc.util.ViewUtil;
import com.syrarel.umooc.util.WebURLConstans;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivitiesListItemView extends LinearLayout implements View.OnClickListener {

    @ViewInject(R.id.date)
    private TextView date;
    @ViewInject(R.id.content_rela)
    private RelativeLayout content_rela;
    @ViewInject(R.id.type_img)
    private ImageView type_img;
    @ViewInject(com.mivatro.uilib.R.id.title)
    private TextView title;
    @ViewInject(R.id.classes)
    private TextView classes;
    @ViewInject(R.id.create_time)
    private TextView create_time;
    @ViewInject(R.id.status_textview)
    private TextView status_textview;
    @ViewInject(R.id.activity_tag)
    private TextView activity_tag;
    @ViewInject(R.id.activity_growth)
    private TextView activity_growth;

    @ViewInject(R.id.red_point)
    private TextView red_point;

    /**
     * Entry from the last setData call; onClick and activityRead read it, so they must not run
     * before setData.
     */
    private ActivityItem item;
    private String classesName = "";
    private String classesId = "";
    /**
     * Read once when the view is constructed; setData branches on mAccount.isStu() while onClick
     * uses this field for routing.
     */
    private boolean isStu = ManagerFactory.managerFactory().accountManager().getAccount().isStu();
    private Account mAccount;


    public ActivitiesListItemView(Context context) {
        super(context);
        setup();
    }

    public ActivitiesListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    /**
     * Inflation must come before ViewUtils.inject, since the injected fields are found among the
     * inflated children.
     */
    private void setup() {
        ViewUtil.inflate(getContext(), this, R.layout.activities_list_item_view);
        ViewUtils.inject(this);
        mAccount = ManagerFactory.managerFactory().accountManager().getAccount();
    }

    public void setData(ActivityItem item) {
        this.item = item;
        
        // showMonth decides whether this row carries the month header, shown with publishDate.
        if (item.isShowMonth()) {
            this.date.setVisibility(VISIBLE);
            this.date.setText(item.getPublishDate());
        } else {
            this.date.setVisibility(GONE);
        }

        // Both strings are reset first because they outlive one bind. For classes A (id 3) and B
        // (id 7) the loop gives "A/B" and "3,7"; an empty class list leaves both empty and the
        // classes text blank.
        classesName = "";
        classesId = "";
        ArrayList<ClassesBean> classes = item.getClasses();
        for (ClassesBean bean : classes) {
            if (classesName.length() == 0) {
                classesName += bean.getName();
            } else {
                classesName += "/" + bean.getName();
            }
            if (classesId.length() == 0) {
                classesId += bean.getId();
            } else {
                classesId += "," + bean.getId();
            }
        }

        String title = item.getTitle();
        long createTime = item.getCreate_time();
        if (StringUtil.valid(classesName)) {
            this.classes.setText(classesName);
        } else {
            this.classes.setText("");
        }

        if (StringUtil.valid(title)) {
            this.title.setText(title);
        } else {
            this.title.setText("");
        }

        // Only month, day, hour and minute are shown; the year is dropped.
        String time = DateUtil.parseDateLong(createTime, "MM-dd HH:mm");
        create_time.setText(time);

        // Cleared on every bind so tags from an earlier item bound to this view don't stay; each
        // branch below turns on only what it needs.
        activity_tag.setVisibility(GONE);
        status_textview.setVisibility(GONE);
        // Student layout: the red point marks unread items, and growth is coloured by whether it
        // was gained.
        if (mAccount.isStu()) {
            red_point.setVisibility(item.isIsView() ? GONE : VISIBLE);

            switch (item.getType()) {
                case ActivityItem.TYPE_ATTENDANCE:
                    type_img.setImageResource(R.drawable.act_sign_item);
                    activity_tag.setVisibility(GONE);
                	
                	// Growth is formatted with growth_format; gainState "1" shows green, any other
                	// value, null included, shows red.
                	activity_growth.setVisibility(VISIBLE);
                    activity_growth.setText(String.format(getResources().getString(R.string.growth_format), item.getGrowth()));                	
                	if("1".equals(item.getGainState())) {
                    	activity_growth.setTextColor(getResources().getColor(com.mivatro.uilib.R.color.green));
                    } else {
                    	activity_growth.setTextColor(getResources().getColor(com.mivatro.uilib.R.color.red));
                    }
                    break;
                case ActivityItem.TYPE_VOTE:
                    type_img.setImageResource(R.drawable.act_vote_item);
                    activity_tag.setVisibility(GONE);
                	
                	activity_growth.setVisibility(VISIBLE);
                    activity_growth.setText(String.format(getResources().getString(R.string.growth_format), item.getGrowth()));                	
                	if("1".equals(item.getGainState())) {
                    	activity_growth.setTextColor(getResources().getColor(com.mivatro.uilib.R.color.green));
                    } else {
                    	activity_growth.setTextColor(getResources().getColor(com.mivatro.uilib.R.color.red));
                    }
                    break;
                
                case ActivityItem.TYPE_WORK:
                    // A work that must be answered again shows the rewrite tag in place of the
                    // growth label.
                    if (ActivityItem.STATE_REFORM.equals(item.getState())) {
                    	activity_growth.setVisibility(GONE);
                        activity_tag.setVisibility(VISIBLE);
                        activity_tag.setText(R.string.activity_status_need_rewrite);
                        activity_tag.setTextColor(getContext().getResources().getColor(com.mivatro.uilib.R.color.main_color));
                        activity_tag.setBackgroundResource(R.drawable.activity_system_tag);
                    } else {
                        activity_tag.setVisibility(GONE);
                    	activity_growth.setVisibility(VISIBLE);
                        activity_growth.setText(String.format(getResources().getString(R.string.growth_format), item.getGrowth()));
                        
                        if("1".equals(item.getGainState())) {
                        	activity_growth.setTextColor(getResources().getColor(com.mivatro.uilib.R.color.green));
                        } else {
                        	activity_growth.setTextColor(getResources().getColor(com.mivatro.uilib.R.color.red));
                        }
                    }
                    // Icon by work kind; test work and any unmatched status share the generic work
                    // icon.
                    if (item.isWriteWork()) {
                        type_img.setImageResource(com.mivatro.uilib.R.drawable.act_work_write);
                    } else if(item.isUploadWork()) {
                        type_img.setImageResource(com.mivatro.uilib.R.drawable.act_work_upload);
                    } else if(item.isSpokenWork()) {
                        type_img.setImageResource(com.mivatro.uilib.R.drawable.act_work_speaking);
                    } else if(item.isTestWork()) {
                        type_img.setImageResource(R.drawable.act_work_item);
                    } else if (item.isGroupWork()) {
                        type_img.setImageResource(com.mivatro.uilib.R.drawable.act_work_group);
                    } else {
                        type_img.setImageResource(R.drawable.act_work_item);
                    }
                    break;
                case ActivityItem.TYPE_INTERLOCUTION:
                    type_img.setImageResource(R.drawable.act_qa);
                    activity_tag.setVisibility(GONE);
                    
                    // For Q&A, gainState "0" hides the label and any other value, null included,
                    // shows it in green.
                    if("0".equals(item.getGainState())) {
                        activity_growth.setVisibility(GONE);
                    } else {
                    	activity_growth.setVisibility(VISIBLE);
                        activity_growth.setText(String.format(getResources().getString(R.string.growth_format), item.getGrowth()));
                        activity_growth.setTextColor(getResources().getColor(com.mivatro.uilib.R.color.green));
                    }
                    break;
            }

        } else {
            // Teacher layout: tags show draft or in-progress state, and growth is shown after the
            // switch in the secondary text colour.
            switch (item.getType()) {
                case ActivityItem.TYPE_ATTENDANCE:
                    type_img.setImageResource(R.drawable.act_sign_item);
                    // State "1" means the attendance is still running, so the in-progress tag is
                    // shown.
                    if ("1".equals(item.getState())) {
                        status_textview.setText(R.string.active_status_attendancing);
                        status_textview.setVisibility(VISIBLE);
                    }

                    break;
                case ActivityItem.TYPE_VOTE:
                    // State "1" marks a vote that is still a draft.
                    if ("1".equals(item.getState())) {
                        status_textview.setVisibility(VISIBLE);
                        status_textview.setText(R.string.draft);
                    }
                    type_img.setImageResource(R.drawable.act_vote_item);
                    break;
                case ActivityItem.TYPE_INTERLOCUTION:
                    type_img.setImageResource(R.drawable.act_qa);
                    if ("1".equals(item.getState())) {
                        status_textview.setVisibility(VISIBLE);
                        status_textview.setText(R.string.draft);
                    }
                    //答疑不显示成长值
					activity_growth.setVisibility(GONE);
					// Returning skips the shared growth code below, so Q&A rows keep the label
					// hidden.
					return;
                case ActivityItem.TYPE_WORK:
                    if (item.isWriteWork()) {
                        type_img.setImageResource(com.mivatro.uilib.R.drawable.act_work_write);
                    } else if(item.isUploadWork()) {
                        type_img.setImageResource(com.mivatro.uilib.R.drawable.act_work_upload);
                    } else if(item.isSpokenWork()) {
                        type_img.setImageResource(com.mivatro.uilib.R.drawable.act_work_speaking);
                    } else if(item.isTestWork()) {
                        type_img.setImageResource(R.drawable.act_work_item);
                    } else if (item.isGroupWork()) {
                        type_img.setImageResource(com.mivatro.uilib.R.drawable.act_work_group);
                    } else {
                        type_img.setImageResource(R.drawable.act_work_item);
                    }
                    break;
            }
            // Reached for attendance, vote, work and unmatched types, each showing growth in the
            // same neutral colour.
            activity_growth.setVisibility(VISIBLE);
            activity_growth.setText(String.format(getResources().getString(R.string.growth_format), item.getGrowth()));
            activity_growth.setTextColor(getResources().getColor(com.mivatro.uilib.R.color.text_secon));
        }
    }

    @Override
    public void onClick(View v) {
        // The red point is hidden at once. The read report is sent only for students on the first
        // tap, and isView is set before any reply so rebinding won't show the point again.
        red_point.setVisibility(GONE);
        if (mAccount.isStu() && !item.isIsView()) {
            activityRead();
            item.setIsView(true);
        }
        // Null status and state become "" so the equals calls made on them below can't throw; this
        // changes the item itself.
        if (item.getStatus() == null) {
            item.setStatus("");
        }
        if (item.getState() == null) {
            item.setState("");
        }
        
        int userID = mAccount.getUserID();

        switch (item.getType()) {
            case ActivityItem.TYPE_ATTENDANCE:
            	if (isStu){
            		H5Router.attendance(getContext(), userID, item.getId());
            	} else {
                    // A running attendance opens the live page, any other state the detail page;
                    // the inner breaks leave the switch just as the outer one does.
                    if (item.getState().equals(ActivityItem.STATE_ATTENDANCE_ING)){
                    	H5Router.attendancing(getContext(), userID, item.getId());
                    	break;
                    } else {
                    	H5Router.attendanceDetail(getContext(), userID, item.getId());
                    	break;
                    }
            	}
                break;
            case ActivityItem.TYPE_VOTE:
                // Students always get the vote detail page; teachers get it too unless the vote is
                // a draft (state "1"), which opens the editor instead.
                if (isStu || !item.getState().equals("1")) {
                    H5Router.voteDetail(getContext(), userID, item.getId(), mAccount.getUser().getRole());
                } else {
                    H5Router.editVote(getContext(), userID, item.getId());
                }

                break;

            case ActivityItem.TYPE_WORK:
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the view's context is not an
                // Activity.
                Intent intent = new Intent(getContext(), WebActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (isStu) {
                    // The student URL is chosen by status with the activity id appended; front and
                    // after tests share the program URL.
                    if (item.getStatus().equals(ActivityItem.STATUS_WRITE_WORK)) {
                        intent.putExtra("weburl", WebURLConstans.HOMEWORK_WRITE_INFO_STU + item.getId());
                    } else if (item.getStatus().equals(ActivityItem.STATUS_UPLOAD_WORK)) {
                        intent.putExtra("weburl", WebURLConstans.HOMEWORK_UPLOAD_INFO_STU + item.getId());
                    } else if (item.getStatus().equals(ActivityItem.STATUS_TEST_WORK)) {
                        intent.putExtra("weburl", WebURLConstans.HOMEWORK_TEST_INFO_STU + item.getId());
                    } else if (item.getStatus().equals(ActivityItem.STATUS_SPOKEN_WORK)) {
                        intent.putExtra("weburl", WebURLConstans.HOMEWORK_SPOHEN_INFO_STU + item.getId());
                    } else if (item.getStatus().equals(ActivityItem.STATUS_FRONT_WORK) || item.getStatus().equals(ActivityItem.STATUS_AFTER_WORK)) {
                        intent.putExtra("weburl", WebURLConstans.HOMEWORK_PROGRAM_INFO_STU + item.getId());
                    } else if (ActivityItem.STATUS_GROUP_WORK.equals(item.getStatus())) {
                        H5Router.groupWorkDetail(getContext(), userID, item.getId());
                        break;
                    }
                } else {
                    // Teachers open group work the same way; every other status uses the single
                    // teacher URL with the web header turned off.
                    if (ActivityItem.STATUS_GROUP_WORK.equals(item.getStatus())) {
                        H5Router.teaGroupWorkDetail(getContext(), userID, item.getId());
                        break;
                    }
                    intent.putExtra("weburl", WebURLConstans.HOMEWORK_INFO_TEA + item.getId());
                    intent.putExtra("header", false);
                }
                getContext().startActivity(intent);
                break;

            case ActivityItem.TYPE_INTERLOCUTION:
                if (isStu) {
                    H5Router.detailInterlocution(getContext(), userID, item.getId(), mAccount.getUser().getRole());
                } else {
                    // A teacher's Q&A in state "1" opens the publish-or-edit page; any other state
                    // opens the detail page.
                    if ("1".equals(item.getState())) {
                        // 草稿
                        H5Router.publicOrEditInterlocution(getContext(), userID, item.getId());
                    } else {
                        H5Router.detailInterlocution(getContext(), userID, item.getId(), mAccount.getUser().getRole());
                    }
                }
                break;
        }


    }

    /**
     * 标记活动已读
     */
    private void activityRead() {
        // Request body carries userId, id and type; a JSONException is only printed, and the
        // request is still posted with whatever keys were set.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", mAccount.getUserID());
            jsonObject.put("id", item.getId());
            jsonObject.put("type", item.getType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Both callbacks are empty, so the result is ignored; isView is already true, so this row
        // won't send the report again.
        new ActivitiesManager(getContext()).postActivityRead(jsonObject.toString(), new ActivitiesManager.ActivityReadCallBack() {
            @Override
            public void succeed() {

            }

            @Override
            public void failed() {

            }
        });
    }

}
