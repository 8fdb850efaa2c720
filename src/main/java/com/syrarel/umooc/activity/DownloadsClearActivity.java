/*
 * Keeps downloaded and the adapter's titles as parallel lists, where the same index means the same
 * course, so a row position picks the matching StoreCourse. refresh rebuilds both lists from the
 * course manager after every clear. A course counts as downloaded when either its download path or
 * its extract path exists on disk.
 */
package com.syrarel.umooc.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syrarel.common.view.UToast;
import com.syrarel.dongcai.R;
import com.syrarel.umooc.courseparse.StoreCourse;
import com.syrarel.umooc.manager.CourseManager;
import com.syrarel.umooc.manager.ManagerFactory;
import com.syrarel.umooc.view.GenericHeaderView;

import java.io.File;
import java.util.ArrayList;

/** Lists the courses with downloaded packages; a tap clears one, the button clears all. */
public class DownloadsClearActivity extends BaseActivity {
    /**
     * This list must stay index-aligned with the adapter; only refresh adds to either one.
     */
    private final ArrayList<StoreCourse> downloaded = new ArrayList<StoreCourse>();
    private ArrayAdapter<String> adapter;
    private TextView emptyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloads_clear);
        GenericHeaderView header = (GenericHeaderView) findViewById(R.id.generic_header_view);
        header.setTitle(R.string.title_downloads_clear);
        header.showBackButton();
        emptyText = (TextView) findViewById(R.id.downloads_empty);
        ListView listView = (ListView) findViewById(R.id.downloads_listview);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        // The empty text shows whenever the adapter has no rows.
        listView.setEmptyView(emptyText);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes downloaded directly, which is valid because refresh filled both
                // lists together.
                courseManager().clearStoreCourse(downloaded.get(position));
                refresh();
                UToast.makeText(DownloadsClearActivity.this, R.string.toast_delete_success, 0).show();
            }
        });
        findViewById(R.id.downloads_clear_all).setOnClickListener(this);
        refresh();
    }

    private CourseManager courseManager() {
        return ManagerFactory.managerFactory().courseManager();
    }

    /**
     * A null path counts as not present, so a course with neither path set is not listed.
     */
    private static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    private void refresh() {
        // Both lists are cleared together so their indexes stay aligned.
        downloaded.clear();
        adapter.clear();
        ArrayList<StoreCourse> courses = courseManager().getMyStoreCourses();
        if (courses != null) {
            for (StoreCourse course : courses) {
                if (exists(course.getDownload()) || exists(course.getExtract())) {
                    downloaded.add(course);
                    adapter.add(course.getTitle());
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; only the clear-all button is handled below.
        super.onClick(v);
        if (v.getId() != R.id.downloads_clear_all) return;
        for (StoreCourse course : downloaded) {
            // refresh runs after the loop because it empties downloaded; clearing that list during
            // the for-each would throw ConcurrentModificationException.
            courseManager().clearStoreCourse(course);
        }
        refresh();
        UToast.makeText(this, R.string.toast_delete_success, 0).show();
    }
}
