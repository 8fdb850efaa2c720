package com.syrarel.umooc.course;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.syrarel.dongcai.R;
import com.syrarel.testing.AppTestCase;


import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import static org.robolectric.Shadows.shadowOf;

/** Steps the course tests share: a Wi-Fi connection, and reaching a course page from the courses tab. */
public final class CourseSteps {
    private CourseSteps() {
    }

    /** A device on Wi-Fi with free storage. */
    public static void onWifi() {
        connect(ConnectivityManager.TYPE_WIFI);
    }

    /** A device on mobile data, its Wi-Fi off, with free storage. */
    public static void onMobile() {
        connect(ConnectivityManager.TYPE_MOBILE);
    }

    private static void connect(int type) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int t : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            NetworkInfo info = t == type
                    ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, t, 0, true, NetworkInfo.State.CONNECTED)
                    : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, t, 0, true, NetworkInfo.State.DISCONNECTED);
            shadowOf(cm).setNetworkInfo(t, info);
            if (t == type) shadowOf(cm).setActiveNetworkInfo(info);
        }
    }

    /** The row of the course with that title on the courses tab, once listed. */
    public static View courseRow(Activity main, String title) {
        ListView list = main.findViewById(R.id.courses_list_view);
        AppTestCase.waitFor("the course " + title, () -> AppTestCase.texts(list).contains(title));
        for (int k = 0; k < list.getChildCount(); k++)
            if (AppTestCase.texts(list.getChildAt(k)).contains(title)) return list.getChildAt(k);
        throw new AssertionError(title);
    }

    /** Logs in on Wi-Fi, taps the course on the courses tab and waits until its package is parsed and the lessons listed. */
    public static Activity openCourse(String user, String title) {
        onWifi();
        Activity main = AppTestCase.login(user, "123456");
        courseRow(main, title).performClick();
        Activity course = AppTestCase.follow(main);
        ListView lessons = course.findViewById(R.id.coursedetail_listview);
        AppTestCase.waitFor("the lessons", () -> lessons.getAdapter() != null && lessons.getChildCount() > 0);
        return course;
    }

    /** Opens the course, then the lesson with that title, as a user taps them. */
    public static Activity openLesson(String user, String course, String lesson) {
        Activity page = openCourse(user, course);
        ListView lessons = page.findViewById(R.id.coursedetail_listview);
        for (int k = 0; k < lessons.getChildCount(); k++)
            if (AppTestCase.texts(lessons.getChildAt(k)).contains(lesson)) lessons.performItemClick(lessons.getChildAt(k), k, k);
        return AppTestCase.follow(page);
    }

    /** The row of a page in the chapter screen, its section expanded first. */
    public static View pageRow(Activity chapter, int section, String title) {
        ExpandableListView list = chapter.findViewById(R.id.section_listview);
        list.expandGroup(section);
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        for (int k = 0; k < list.getChildCount(); k++)
            if (AppTestCase.texts(list.getChildAt(k)).contains(title)) return list.getChildAt(k);
        throw new AssertionError(title + " not in " + AppTestCase.texts(list));
    }
}
