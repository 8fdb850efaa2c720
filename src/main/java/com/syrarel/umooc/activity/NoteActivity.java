/*
 * Turns the stored notes of one course into two-line list rows. Tapping a row opens the learning
 * screen at that note's page. Each note's lesson, section and page ids are resolved through the
 * parsed course. mLessons and mPages grow in step with rows, so one list position indexes all
 * three lists. A database error is logged and treated as no notes.
 */
package com.syrarel.umooc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lidroid.xutils.exception.DbException;
import com.syrarel.dongcai.R;
import com.syrarel.umooc.course.note.dao.NoteDao;
import com.syrarel.umooc.course.note.model.NoteModel;
import com.syrarel.umooc.courseparse.Lesson;
import com.syrarel.umooc.courseparse.LessonSection;
import com.syrarel.umooc.courseparse.StoreCourse;
import com.syrarel.umooc.util.DateUtil;
import com.syrarel.umooc.view.GenericHeaderView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lists the notes of one course ("courseid" extra) from NoteDao. Notes whose page no longer exists
 * are left out; tapping a row opens CourseLearnActivity at the note's page, as MarkActivity does.
 */
public class NoteActivity extends BaseActivity {

	private StoreCourse mStoreCourse;
	/**
	 * One entry per shown row: the resolved section at index 0 and its page at index 1.
	 */
	private final List<LessonSection[]> mPages = new ArrayList<LessonSection[]>();
	private final List<Lesson> mLessons = new ArrayList<Lesson>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_header_listview_layout);
		GenericHeaderView headerView = (GenericHeaderView) findViewById(R.id.generic_header_view);
		headerView.setTitle(R.string.course_menu_notes_title);
		headerView.showBackButton();
		((TextView) findViewById(R.id.textView1)).setText(R.string.course_menu_notes_empty_message);
		mStoreCourse = getCourse(getIntent().getStringExtra("courseid"));

		List<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		List<NoteModel> notes = null;
		try {
			notes = NoteDao.getInstance(this).findByCourseId(Integer.valueOf(mStoreCourse.getId()));
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (notes != null) {
			for (NoteModel note : notes) {
				Lesson lesson = mStoreCourse.getCourse().getLesson(note.getLessonId());
				// Each lookup turns null as soon as a step is missing. So a note whose lesson,
				// section or page cannot be found is dropped without a NullPointerException.
				LessonSection section = lesson == null ? null : lesson.getSection(note.getSectionId());
				LessonSection page = section == null ? null : section.getPage(note.getPageId());
				if (page == null) {
					continue;
				}
				mLessons.add(lesson);
				mPages.add(new LessonSection[] { section, page });
				HashMap<String, String> row = new HashMap<String, String>();
				row.put("note", note.getNote());
				// The format gets the page title, the date string and the page number. The number
				// is the zero-based index plus one, so index 0 shows as page 1.
				row.put("page", String.format("%s %s " + getString(R.string.course_menu_bookmarks_page_number),
						page.getTitle(), DateUtil.toDateString(note.getDate()), page.getIndex() + 1));
				rows.add(row);
			}
		}
		ListView listView = (ListView) findViewById(R.id.listView1);
		// Visibility is decided once here and rows are never added later, so a list that starts
		// empty stays hidden.
		listView.setVisibility(rows.isEmpty() ? View.GONE : View.VISIBLE);
		listView.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
				new String[] { "note", "page" }, new int[] { android.R.id.text1, android.R.id.text2 }));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(NoteActivity.this, CourseLearnActivity.class);
				// The three extras are positions, not ids: the index of the lesson, of the section
				// and of the page, taken from the resolved objects.
				intent.putExtra("GenericActivityCourseLessonPositionInt", mLessons.get(position).getIndex());
				intent.putExtra("GenericActivityCourseLessonSectionPositionInt", mPages.get(position)[0].getIndex());
				intent.putExtra("GENERIC_ACTIVITY_COURSE_LESSON_SECTION_PAGE_POSITION_INT", mPages.get(position)[1].getIndex());
				intent.putExtra("courseid", mStoreCourse.getId());
				startActivity(intent);
			}
		});
	}
}
