/*
 * Lists the offline resources of one lesson and lets the user delete them all. The course id and
 * lesson index come from the intent. getData walks every page of every section, keeps those whose
 * status is finished, paused, running or waiting, and updates the count and size summary. The
 * activity registers as the pool's download listener so that progressChanged can rebuild the list.
 * clearAll cancels queued and running page managers before it resets statuses and deletes files.
 */
package com.syrarel.umooc.course.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrarel.dongcai.R;
import com.syrarel.umooc.activity.BaseActivity;
import com.syrarel.umooc.course.adapter.LessonsClearAdapter;
import com.syrarel.umooc.course.manager.LessonPageManager;
import com.syrarel.umooc.course.manager.LessonPageManagerPool;
import com.syrarel.umooc.courseparse.Lesson;
import com.syrarel.umooc.courseparse.LessonSection;
import com.syrarel.umooc.courseparse.StoreCourse;
import com.syrarel.umooc.manager.ManagerFactory;
import com.syrarel.umooc.message.utils.CommonUtils;
import com.syrarel.umooc.service.CoursesService;
import com.syrarel.umooc.util.FileUtil;
import com.syrarel.umooc.view.GenericHeaderView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class LessonsClearActivity extends BaseActivity implements LessonPageManagerPool.DownLoadListener {
	private GenericHeaderView mGenericHeaderView;
	private ListView lessons_listview;
	private RelativeLayout remind__rela;
	private ImageView remind_imageview;
	private TextView textView1, resource_count;
	private Lesson mLesson;
	private StoreCourse mStoreCourse;
	private LessonPageManagerPool lessonPageManagerPool;
	/**
	 * Sections of the lesson; each section's getPages() supplies the items that are shown and
	 * deleted here.
	 */
	private ArrayList<LessonSection> sections;
	public LessonsClearAdapter adapter;
	private Intent service;
	/**
	 * Rebuilt in place by getData, so the adapter and clearAll work on the same list object.
	 */
	private ArrayList<LessonSection> downloaded;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lessons_clear);

		initView();

		initData();
	}

	private void initView() {
		resource_count = (TextView) findViewById(R.id.resource_count);
		mGenericHeaderView = (GenericHeaderView) findViewById(R.id.generic_header_view);
		mGenericHeaderView.showBackButton();
		mGenericHeaderView.setFocusable(true);
		mGenericHeaderView.setFocusableInTouchMode(true);
		mGenericHeaderView.requestFocus();
		remind__rela = (RelativeLayout) findViewById(R.id.remind__rela);
		remind_imageview = (ImageView) findViewById(R.id.remind_imageview);
		lessons_listview = (ListView) findViewById(R.id.lessons_listview);
		textView1 = (TextView) findViewById(R.id.textView1);
		remind__rela.setBackgroundColor(getResources().getColor(com.mivatro.uilib.R.color.white_bg));
		remind__rela.setVisibility(View.GONE);
	}

	private void initData() {
		service = new Intent(this, CoursesService.class);
		mGenericHeaderView.setTitle(R.string.lesson_offline_resource);
		lessonPageManagerPool = ManagerFactory.managerFactory().lessonPageManagerPool();
		// Registered before getData runs, so that progress callbacks reach this screen; onDestroy
		// removes it only if it is still this instance.
		lessonPageManagerPool.setDownLoadListener(this);
		String courseID = getIntent().getStringExtra("courseid");
		int mLessonPosition = getIntent().getIntExtra("mLessonPosition", -1);
		mStoreCourse = getCourse(courseID);

		// mLessonPosition falls back to -1 when the extra is absent; the index must be valid for
		// the course's lesson list.
		mLesson = mStoreCourse.getCourse().getLessons().get(mLessonPosition);
		sections = mLesson.getSections();
		getData();
		// The adapter is created only when something was downloaded at start. Otherwise it stays
		// null, and onRefresh and progressChanged skip the list update.
		if (downloaded.size() != 0) {
			adapter = new LessonsClearAdapter(this, downloaded, mLesson);
			lessons_listview.setAdapter(adapter);
		}
	}

	public void getData() {
		// Created lazily and cleared rather than replaced, which keeps the list reference held by
		// the adapter.
		if (downloaded == null) {
			downloaded = new ArrayList<LessonSection>();
		}
		if (downloaded.size() != 0)
			downloaded.clear();
		// With no sections the reminder panel is shown and the summary text is left untouched.
		if (sections == null) {
			remind__rela.setVisibility(View.VISIBLE);
			remind_imageview.setImageResource(R.drawable.remind_img_myyh);
			textView1.setText(R.string.hint_not_download_course);
		} else {
			for (LessonSection section : sections) {
				for (LessonSection data : section.getPages()) {
					// No download running: stale pending/downloading states are reset
					if (lessonPageManagerPool.getmLessonPageManagersMap().size() == 0
							&& lessonPageManagerPool.getmLessonManagerKeyList().size() == 0
							&& (data.getStatus() == LessonSection.DOWNLOAD_PROCESS || data.getStatus() == LessonSection.DOWNLOAD_WAIT)) {
						data.setStatus(LessonSection.DOWNLOAD_NO);
					}
					// Example: pages with statuses FINISH, PAUSE and NO give a list of two. A WAIT
					// page stays in the list only while the pool still has managers or queued
					// keys.
					if (data.getStatus() == LessonSection.DOWNLOAD_FINISH || data.getStatus() == LessonSection.DOWNLOAD_PAUSE
							|| data.getStatus() == LessonSection.DOWNLOAD_PROCESS || data.getStatus() == LessonSection.DOWNLOAD_WAIT) {
						downloaded.add(data);
					}
				}
			}
			// The count and size come from the lesson itself, not from the collected list.
			int count = mLesson.getDownloadedCount();
			String str = String.format(getResources().getString(R.string.downloaded_process_format), count,
					FileUtil.getFileSize(mLesson.getDownloadedSize()));
			resource_count.setText(str);
			// getData only ever makes the panel visible; initView hides it once at start.
			if (downloaded.size() == 0) {
				remind__rela.setVisibility(View.VISIBLE);
				remind_imageview.setImageResource(R.drawable.remind_img_myyh);
				textView1.setText(R.string.hint_not_download_course);
			}
		}
	}

	public void onRefresh() {
		getData();
		if (adapter != null) {
			adapter.dataSetChanged(downloaded);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The chapter screen below has already resumed and set itself as listener; keep it.
		if (lessonPageManagerPool.getDownLoadListener() == this) {
			lessonPageManagerPool.setDownLoadListener(null);
		}
		
		// The service is started every time the screen is destroyed, whether or not anything was
		// deleted.
		service.setAction("updateCourses");
		startService(service);
	}

	public void clearAll(View v) {
		Dialog diyDialog = CommonUtils.getDialog(this);
		TextView name = (TextView) diyDialog.findViewById(R.id.forward_name);
		name.setText(R.string.hint_confirm_delete_all_course);
		TextView confirm = (TextView) diyDialog.findViewById(R.id.forward_confirm);
		confirm.setText(R.string.delete);
		// Deletion runs only after the user confirms in the dialog whose text views were filled
		// above.
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CommonUtils.dialog.dismiss();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						HashMap<String, LessonPageManager> map = ManagerFactory.managerFactory()
								.lessonPageManagerPool().getmLessonPageManagersMap();
						// The queued keys are cleared first so that no waiting page can start.
						// Then each running manager has its package request cancelled, and the
						// manager map is emptied.
						ManagerFactory.managerFactory().lessonPageManagerPool().getmLessonManagerKeyList().clear();
						if (map.size() > 0) {
							Set<String> keys = map.keySet();
							Iterator<String> iterator = keys.iterator();
							while (iterator.hasNext()) {
								String key = iterator.next();
								LessonPageManager pageManager = map.get(key);
								pageManager.cancelPackageRequest();
							}
							map.clear();
						}
						// Statuses are reset before files are removed. Afterwards onRefresh finds
						// nothing to keep, so the list empties and the reminder panel appears.
						for (LessonSection section : downloaded) {
							section.setStatus(LessonSection.DOWNLOAD_NO);
							deleteResources(section);
						}
						onRefresh();
					}
				});
			}
		});
	}

	private void deleteResources(LessonSection lessonSection) {
		// For each resource key that holds a path, the file is deleted if present. The key is then
		// set to null in both the section's map and the lesson's map. Keys whose path is already
		// null are skipped.
		Set<String> keys = lessonSection.getResourceMap().keySet();
		Iterator<String> iterator = keys.iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			String resourcePath = lessonSection.getResourceMap().get(key);
			if (resourcePath != null) {
				File file = new File(resourcePath);
				if (file.exists()) {
					file.delete();
				}
				lessonSection.getResourceMap().put(key, null);
				mLesson.getLessonResourceMap().put(key, null);
			}
		}
	}

	public StoreCourse getStoreCoures() {
		return mStoreCourse;
	}

	@Override
	public void progressChanged() {
		// Ignored while no adapter exists; otherwise each callback recollects the list and pushes
		// it to the adapter.
		if (adapter != null) {
			getData();
			adapter.dataSetChanged(downloaded);
		}
	}
}
