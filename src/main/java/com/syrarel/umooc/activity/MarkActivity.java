/*
 * Shows the bookmarks of one course, chosen by the "courseid" extra, as a list and lets the user
 * open or delete them. onResume reloads mBookmarks from BookmarkDao each time the screen comes
 * back. The adapter reads that shared list and prunes entries whose lesson, section or page no
 * longer resolve in the course. Tapping a row starts CourseLearnActivity at the bookmarked page.
 * The delete icon opens a confirmation dialog whose confirm button calls deleteMark, which sends a
 * delete request through the course manager and removes the bookmark locally.
 */
package com.syrarel.umooc.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.exception.DbException;
import com.syrarel.dongcai.R;
import com.syrarel.umooc.course.bookmark.dao.BookmarkDao;
import com.syrarel.umooc.course.bookmark.model.BookMarkModel;
import com.syrarel.umooc.courseparse.Lesson;
import com.syrarel.umooc.courseparse.LessonSection;
import com.syrarel.umooc.courseparse.StoreCourse;
import com.syrarel.umooc.manager.ManagerFactory;
import com.syrarel.umooc.message.utils.CommonUtils;
import com.syrarel.umooc.util.DateUtil;
import com.syrarel.umooc.util.StringUtil;
import com.syrarel.umooc.view.GenericHeaderView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarkActivity extends BaseActivity {
	
	private GenericHeaderView mHeaderView;
	private ListView mBookmarksListView;
	private BookmarksListViewAdapter mBookmarksListViewAdapter;
	private StoreCourse mStoreCourse;
	/**
	 * Null until the first successful load in onResume; the item click listener, the adapter and
	 * deleteMark all read and change this same list.
	 */
	private List<BookMarkModel> mBookmarks;
	/**
	 * Row position of the pending delete. It is set when a row's delete icon is pressed and read
	 * later when the dialog's confirm button is pressed.
	 */
	private int mDialogPosition;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_header_listview_layout);
		
		mHeaderView = (GenericHeaderView) findViewById(R.id.generic_header_view);
		mHeaderView.setTitle(R.string.course_menu_bookmarks_title);
		mHeaderView.showBackButton();

		TextView emptyTextView = (TextView) findViewById(R.id.textView1);
		emptyTextView.setText(R.string.course_menu_bookmarks_empty_message);
		
		String courseID = getIntent().getStringExtra("courseid");
		// mStoreCourse is used later without null checks, so the course id must resolve to a
		// course here.
		mStoreCourse = getCourse(courseID);

		mBookmarksListView = (ListView) findViewById(R.id.listView1);
		mBookmarksListViewAdapter = new BookmarksListViewAdapter();
		mBookmarksListView.setAdapter(mBookmarksListViewAdapter);
		
		mBookmarksListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				
				// position indexes mBookmarks directly because the adapter builds one row per
				// entry of that list, after pruning.
				BookMarkModel item = mBookmarks.get(position);
				int lessonIndex = item.getLessonId();
				int sectionIndex = item.getSectionId();
				int pageIndex = item.getPageId();

				Lesson lesson = mStoreCourse.getCourse().getLesson(lessonIndex);
				// The stored ids are used only as lookup keys; each one is then replaced by the
				// object's getIndex() value, which is what CourseLearnActivity receives as a
				// position.
				lessonIndex = lesson.getIndex();

				LessonSection section = lesson.getSection(sectionIndex);
				sectionIndex = section.getIndex();

				LessonSection page = section.getPage(pageIndex);
				pageIndex = page.getIndex();

				Intent intent = new Intent(MarkActivity.this, CourseLearnActivity.class);
				intent.putExtra("GenericActivityCourseLessonPositionInt", lessonIndex);
				intent.putExtra("GenericActivityCourseLessonSectionPositionInt", sectionIndex);
				intent.putExtra("GENERIC_ACTIVITY_COURSE_LESSON_SECTION_PAGE_POSITION_INT", pageIndex);
				intent.putExtra("courseid", mStoreCourse.getId());
				startActivity(intent);
			}

		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		try {
			// Reloading on every resume picks up bookmarks added or removed elsewhere. If the
			// course id is not numeric or the query fails, the error is only printed and
			// mBookmarks keeps its old value, which is null on the first run, so the list shows as
			// empty.
			mBookmarks = BookmarkDao.getInstance(getBaseContext()).findByCourseId(Integer.valueOf(mStoreCourse.getId()));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (DbException e) {
			e.printStackTrace();
		}
		// Triggers getCount, which prunes stale bookmarks and switches the list's visibility.
		mBookmarksListViewAdapter.notifyDataSetChanged();
		
	}
	
	/**
	 * Builds a one-element JSON array of course, user, lesson, section and page ids and passes it
	 * to deleteMarks. The local row and list entry are removed only when the user id passes
	 * StringUtil.valid; otherwise nothing happens. A JSONException propagates to the dialog's
	 * confirm handler.
	 */
	private void deleteMark(int position) throws JSONException {
		
		BookMarkModel item = mBookmarks.get(position);
		
		int lessonIndex = item.getLessonId();
		int sectionIndex = item.getSectionId();
		int pageIndex = item.getPageId();
		int courseId = Integer.valueOf(mStoreCourse.getId());
		
		JSONArray jsonArray = new JSONArray();
		JSONObject jo = new JSONObject();
		jo.put("courseID", courseId);
		// Concatenation turns the id into a String so it can be checked, then parsed back with
		// Integer.valueOf.
		String userId = ManagerFactory.managerFactory().accountManager().getUserId() + "";
		
		if (StringUtil.valid(userId) == true) {
			jo.put("userID", Integer.valueOf(userId));
			jo.put("lessonID", lessonIndex);
			jo.put("sectionID", sectionIndex);
			jo.put("pageID", pageIndex);
			jsonArray.put(jo);
			ManagerFactory.managerFactory().courseManager().deleteMarks(null, jsonArray);
			
			// The confirm handler passes mDialogPosition as position, so both refer to the same
			// row. The database delete must come before the list removal because it reads the item
			// from the list.
			BookmarkDao.getInstance(getBaseContext()).deleteBookmark(mBookmarks.get(mDialogPosition));
			mBookmarks.remove(mDialogPosition);
			mBookmarksListViewAdapter.notifyDataSetChanged();
		}
		
	}
	
	private class BookmarksListViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Besides counting, this hides the ListView when there are no bookmarks and shows it
			// again once there are some.
			if (mBookmarks == null || mBookmarks.size() == 0) {
				mBookmarksListView.setVisibility(View.GONE);
				return 0;
			} else {
				
				if (mBookmarksListView.getVisibility() == View.GONE) {
					mBookmarksListView.setVisibility(View.VISIBLE);
				}
				
				// Drop bookmarks whose lesson, section or page no longer exists in the course
				for (int i = mBookmarks.size() - 1; i >= 0; i--) {
					// Iterating from the end means removing entry i never shifts the entries still
					// to be checked. remove(Object) deletes the first equal element. Example: 5
					// stored bookmarks with 2 whose pages are gone gives a count of 3.
					BookMarkModel bookmarkItem = mBookmarks.get(i);

					Lesson lesson = mStoreCourse.getCourse().getLesson(bookmarkItem.getLessonId());
					if (lesson == null) {
						mBookmarks.remove(bookmarkItem);
						continue;
					}
					LessonSection lessonSection = lesson.getSection(bookmarkItem.getSectionId());
					if (lessonSection == null) {
						mBookmarks.remove(bookmarkItem);
						continue;
					}
					LessonSection lessonSectionPage = lessonSection.getPage(bookmarkItem.getPageId());
					if (lessonSectionPage == null) {
						mBookmarks.remove(bookmarkItem);
						continue;
					}

				}
				
				return mBookmarks.size();
			}
		}

		@Override
		public Object getItem(int position) {
			// Rows are identified only by position; the click handlers read mBookmarks themselves
			// instead of using this value.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BookmarksListViewItem itemView = new BookmarksListViewItem(MarkActivity.this);

			BookMarkModel bookmarkItem = mBookmarks.get(position);

			String date = DateUtil.toDateString(bookmarkItem.getDate());
			int lessonIndex = bookmarkItem.getLessonId();
			int sectionIndex = bookmarkItem.getSectionId();
			int pageIndex = bookmarkItem.getPageId();

			// This chain has no null checks. It relies on getCount having already removed
			// bookmarks whose lesson, section or page lookups return null.
			LessonSection sectionPage = mStoreCourse.getCourse().getLesson(lessonIndex).getSection(sectionIndex).getPage(pageIndex);

			String sectionTitle = sectionPage.getTitle();
			pageIndex = sectionPage.getIndex();
			// The date fills the leading %s and the page number fills the placeholder in the
			// string resource. The number is shown 1-based, so a page with index 0 displays as
			// page 1.
			String date_page_num = String.format(
					"%s " + getResources().getString(R.string.course_menu_bookmarks_page_number),
					date,
					pageIndex + 1
					);

			itemView.setTitle(String.format("%s %s", sectionTitle, date_page_num));
			// The row keeps its position so that the delete callback can report which bookmark was
			// chosen.
			itemView.setPosition(position);

			itemView.setOnDeleteListener(new OnDeleteListener() {

				@Override
				public void onDelete(View view, int position) {
					// Stored in a field because the dialog's confirm listener runs later, after
					// this callback has returned.
					mDialogPosition = position;
					
					final Dialog deleteDialog = CommonUtils.getDialog(MarkActivity.this);
			        final TextView name = (TextView) deleteDialog.findViewById(R.id.forward_name);
			        name.setText(R.string.course_menu_bookmarks_delete_dialog_message);
			        View cancelButton = deleteDialog.findViewById(R.id.forward_cancel);
			        cancelButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							deleteDialog.dismiss();
						}
					});
			        
			        View confirmButton = deleteDialog.findViewById(R.id.forward_confirm);
			        ((TextView) confirmButton).setText(R.string.comfirm);
			        confirmButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							try {
								// A JSONException is only logged; the dialog is dismissed either
								// way.
								deleteMark(mDialogPosition);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							deleteDialog.dismiss();
						}
					});
				}

			});
			return itemView;
		}

		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

	}

	/**
	 * Row view for one bookmark. It inflates the item layout into itself and forwards taps on the
	 * delete icon, together with its stored position, to the listener.
	 */
	private class BookmarksListViewItem extends LinearLayout {
		private TextView mTitleTextView;
		private ImageView mDeleteImageView;
		private int mPosition;
		private OnDeleteListener mOnDeleteListener;
		
		public BookmarksListViewItem(Context context) {
			super(context);
			initView(context);
		}

		public BookmarksListViewItem(Context context, AttributeSet attrs) {
			super(context, attrs);
			initView(context);
		}

		@SuppressLint("InflateParams")
		private void initView(Context context) {
			LayoutInflater layoutInflater = 
			(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Passing this as the root attaches the inflated views to this LinearLayout, so the
			// lookups below find them.
			View view = layoutInflater.inflate(R.layout.coursemenuactivity_bookmarklistview_item, this);
			
			mTitleTextView = (TextView) view.findViewById(R.id.more_card);
			mDeleteImageView = (ImageView) view.findViewById(R.id.listview_setting_hotline);
			
			mDeleteImageView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// Taps that arrive before a listener is set are ignored.
					if (null != mOnDeleteListener) {
						mOnDeleteListener.onDelete(BookmarksListViewItem.this, mPosition);
					}
				}
			});
			
		}
		
		public void setTitle(String title) {
			mTitleTextView.setText(title);
		}

		public void setPosition(int position) {
			this.mPosition = position;
		}
		
		public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
			this.mOnDeleteListener = onDeleteListener;
		}

	}

	/**
	 * Callback from a row view to the adapter, carrying the row's position.
	 */
	private interface OnDeleteListener {
		void onDelete(View view, int position);
	}
	
}
