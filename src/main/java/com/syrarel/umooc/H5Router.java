/*
 * Opens pages of the bundled web app by building a hash route under /activity/index.html from
 * integer ids. It wraps that route with WebActivity.intentAsset and starts it on the given
 * Context. Every method sets the backbutton extra to false; the methods differ only in the route
 * template and the order of its path segments. The web side reads those segments by position, so
 * argument order matters. Only detailInterlocution branches, choosing a route by role.
 */
package com.syrarel.umooc;

import android.content.Context;
import android.net.Uri;

import com.syrarel.cordova.WebActivity;
import com.syrarel.table.UserInfo;

/**
 * The class has only static methods and holds no state, so any code that has a Context can call it
 * directly.
 */
public class H5Router {
    //发起考勤
    public static void publicAttendance(Context context,int courseId) {
        // The route has a single id segment; for example, courseId 8 gives
        // "#/attendance/choseClass/8".
        context.startActivity(WebActivity.intentAsset(context, String.format("/activity/index.html#/attendance/choseClass/%d",courseId),false).putExtra("backbutton",false));
    }
    //考勤中
    public static void attendancing(Context context, int courseId, int attendaceId) {
        // In all three attendance routes below, the course id comes before the attendance id.
        // Swapping the arguments still builds a valid-looking route, but it points at the wrong
        // records.
        context.startActivity(WebActivity.intentAsset(context, String.format("/activity/index.html#/attendance/attendanceIng/%d/%d",courseId,attendaceId),false).putExtra("backbutton",false));
    }

    //考勤详情
    public static void attendanceDetail(Context context, int courseId, int attendaceId) {
        context.startActivity(WebActivity.intentAsset(context, String.format("/activity/index.html#/attendance/attendanceResult/%d/%d",courseId,attendaceId),false).putExtra("backbutton",false));
    }
    //学生考勤
    public static void attendance(Context context, int courseId, int attendaceId) {
        context.startActivity(WebActivity.intentAsset(context, String.format("/activity/index.html#/attendance/studentAttend/%d/%d",courseId,attendaceId),false).putExtra("backbutton",false));
    }

    //发布或者编辑互动
    public static void publicOrEditInterlocution(Context context, int courseId,int interId) {
        context.startActivity(WebActivity.intentAsset(context, String.format("/activity/index.html#/interlocution/initiate/%d/%d",courseId,interId),false).putExtra("backbutton",false));
    }

    //互动详情
    public static void detailInterlocution(Context context, int interId,int courseId, int role) {
        // Note the argument order here: interId comes first and courseId second, which is the
        // reverse of publicOrEditInterlocution.
        if (role == UserInfo.ROLE_STU) {//学生
            // The student route keeps role as its own segment and then appends a fixed 2. For
            // example, interId 5 and courseId 9 give
            // "#/interlocution/questionDetail/5/9/<role>/2".
            context.startActivity(WebActivity.intentAsset(context, String.format("/activity/index.html#/interlocution/questionDetail/%d/%d/%d/2",interId,courseId,role),false).putExtra("backbutton",false));
        } else {//老师
            // Any role other than ROLE_STU takes this branch. It drops role from the route and
            // sends -1 in its place.
            context.startActivity(WebActivity.intentAsset(context, String.format("/activity/index.html#/interlocution/specifyStudent/%d/%d/-1",interId,courseId),false).putExtra("backbutton",false));
        }
    }

    //发布投票
    public static void publicVote(Context context, int coursesId) {
       // This uses the same creatVote page as editVote, but it puts -1 where editVote puts
       // classId. For example, coursesId 12 gives "#/vote/creatVote/12/-1".
       context.startActivity(WebActivity.intentAsset(context, String.format("/activity/index.html#/vote/creatVote/%d/-1",coursesId),false).putExtra("backbutton",false));
    }

    //编辑投票
    public static void editVote(Context context, int coursesId,int classId) {
        context.startActivity(WebActivity.intentAsset(context, String.format("/activity/index.html#/vote/creatVote/%d/%d",coursesId,classId),false).putExtra("backbutton",false));
    }

    //投票详情
    public static void voteDetail(Context context, int coursesId, int classId,int role) {
        // The role value is written into the route as-is, so the page receives exactly the number
        // the caller passes.
        context.startActivity(WebActivity.intentAsset(context, String.format("/activity/index.html#/vote/voteDetail/%d/%d/%d",coursesId,classId,role),false).putExtra("backbutton",false));
    }

    //发布组间作业
    public static void publicGroupWork(Context context,int classId) {
        // The route ends in a fixed segment 1 that callers cannot change. For example, classId 4
        // gives "#/homework/assignment/4/1".
        context.startActivity(WebActivity.intentAsset(context, String.format("/activity/index.html#/homework/assignment/%d/1",classId),false).putExtra("backbutton",false));
    }

    //老师组间作业详情
    public static void teaGroupWorkDetail(Context context, int classId,int workId) {
        // The teacher and student work-detail routes take the same two ids in the same order.
        // Calling the wrong method opens the page meant for the other role.
        context.startActivity(WebActivity.intentAsset(context, String.format("/activity/index.html#/homework/detailForTea/%d/%d",classId,workId),false).putExtra("backbutton",false));
    }

    //学生组间作业详情
    public static void groupWorkDetail(Context context, int classId,int workId) {
        context.startActivity(WebActivity.intentAsset(context, String.format("/activity/index.html#/homework/stuDetailOfCheck/%d/%d",classId,workId),false).putExtra("backbutton",false));
    }

    //成长学生个人详情
    public static void growthDetail(Context context, int course,int classId) {
        // Here course comes before classId, which is the reverse of growthStudentDetail, where
        // classId comes first.
        context.startActivity(WebActivity.intentAsset(context, String.format("/activity/index.html#/growth/detailSelf/%d/%d",course,classId),false).putExtra("backbutton",false));
    }

    //成长学生评分详情
    public static void growthStudentDetail(Context context, int classId,int course,int isGroup,String groupName,int groupId) {
        // groupName is percent-encoded into a single path segment via %s. A null name stays the
        // segment "null", so the route keeps its five segments.
        context.startActivity(WebActivity.intentAsset(context, String.format("/activity/index.html#/growth/intergralCheckStu/%d/%d/%d/%s/%d",classId,course,isGroup,Uri.encode(String.valueOf(groupName)),groupId),false).putExtra("backbutton",false));
    }
}
