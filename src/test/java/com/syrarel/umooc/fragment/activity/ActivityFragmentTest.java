/*
 * Exercises the activities tab. For a student, it checks that the list holds only the student's
 * class activities and that the type filter popup narrows it to homework. Tapping a homework row
 * must open its page URL and record a view on the backend. A student with no class sees the join
 * prompt in place of the filter. Rows are fetched through the list adapter, not from the list's
 * attached children.
 */
package com.syrarel.umooc.fragment.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.syrarel.dongcai.R;
import com.syrarel.testing.AppTestCase;
import com.syrarel.umooc.fragment.activity.widget.ActivitiesListItemView;
import com.syrarel.umooc.fragment.activity.widget.ActivityListFilterView;
import com.syrarel.umooc.util.WebURLConstans;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActivityFragmentTest extends AppTestCase {

    /**
     * Taps the tab's control, then waits until the fragment tagged activity_click exists and has
     * built its view, and returns that view; the fragment may appear only after the click returns.
     */
    static View openActivityTab(Activity main) {
        main.findViewById(R.id.activity_rela).performClick();
        waitFor("the activities tab", () -> main.getFragmentManager().findFragmentByTag("activity_click") != null
                && main.getFragmentManager().findFragmentByTag("activity_click").getView() != null);
        return main.getFragmentManager().findFragmentByTag("activity_click").getView();
    }

    /** The row of the list that shows the title, as the list's adapter builds it. */
    static ActivitiesListItemView row(View tab, String title) {
        ListView list = (ListView) tab.findViewById(R.id.activity_listview);
        // Asking the adapter for every position finds rows even when the ListView has not attached
        // them as children; null means no position shows that title.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            if (v instanceof ActivitiesListItemView && texts(v).contains(title)) return (ActivitiesListItemView) v;
        }
        return null;
    }

    @Test
    public void listsFiltersOpensAndMarksRead() {
        Activity main = login("student1", "123456");
        View tab = openActivityTab(main);
        waitFor("the activities", () -> row(tab, "第一单元笔答作业") != null && row(tab, "9月12日签到") != null);
        // Class 302's activity is not the student's.
        assertEquals(null, row(tab, "上学期上传作业"));

        // Type filter: homework only.
        ActivityListFilterView filter = (ActivityListFilterView) tab.findViewById(R.id.filter_view);
        filter.findViewById(R.id.activity_rela).performClick();
        PopupWindow pop = shadowOf(main.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(R.id.work).performClick();
        waitFor("the homework only", () -> row(tab, "9月12日签到") == null && row(tab, "第一单元笔答作业") != null);

        shadowOf(main).clearNextStartedActivities();
        ListView list = (ListView) tab.findViewById(R.id.activity_listview);
        ActivitiesListItemView row = row(tab, "第一单元笔答作业");
        list.performItemClick(row, 0, 0);
        Intent page = shadowOf(main).getNextStartedActivity();
        // The started page carries the homework URL constant with activity id 501 appended, as a
        // string extra named weburl.
        assertEquals(WebURLConstans.HOMEWORK_WRITE_INFO_STU + 501, page.getStringExtra("weburl"));
        // The view is recorded for user 1001 and activity 501 some time after the tap, so it is
        // polled; 502 must stay unviewed, proving only the tapped row was marked.
        waitFor("the read mark", () -> backend.store().viewed(1001, 501));
        assertFalse(backend.store().viewed(1001, 502));
    }

    @Test
    public void withoutAClassTheStudentIsOfferedToJoin() {
        Activity main = login("student3", "123456");
        View tab = openActivityTab(main);
        View remind = tab.findViewById(R.id.remind_view);
        // Both conditions must hold together: the prompt shown and the filter view gone.
        waitFor("the join prompt", () -> remind.getVisibility() == View.VISIBLE && tab.findViewById(R.id.filter_view).getVisibility() == View.GONE);
        List<String> texts = texts(remind);
        assertTrue(texts.toString(), texts.contains(main.getString(R.string.main_join_class)));
    }
}
