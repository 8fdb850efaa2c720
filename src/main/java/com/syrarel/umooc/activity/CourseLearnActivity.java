/*
 * showPage sets the section and page indexes, builds the page's item views into mContent and
 * mItemViews, restarts the page timer and saves the position. neighbour walks from those indexes
 * across sections to find the page before or after. leavePage tears down the current item views
 * and calls recordPage, which turns elapsed milliseconds into seconds and writes a study record
 * and a sync record together. The indexes, mSection, mPage and mPageStartTime are shared state:
 * leavePage must run before showPage so that time and completion are charged to the page being
 * left. The class plan arrives later through a callback, so the lock set and the button states are
 * filled in again when it comes.
 */
package com.syrarel.umooc.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrarel.dongcai.R;
import com.syrarel.umooc.course.bookmark.dao.BookmarkDao;
import com.syrarel.umooc.course.manager.PlanManager;
import com.syrarel.umooc.course.bookmark.model.BookMarkModel;
import com.syrarel.umooc.course.note.dao.NoteDao;
import com.syrarel.umooc.course.note.model.NoteModel;
import com.syrarel.umooc.courseparse.Lesson;
import com.syrarel.umooc.courseparse.LessonFileItem;
import com.syrarel.umooc.courseparse.LessonImageItem;
import com.syrarel.umooc.courseparse.LessonLEIAudioItem;
import com.syrarel.umooc.courseparse.LessonLEIPracticeItem;
import com.syrarel.umooc.courseparse.LessonLEIVideoItem;
import com.syrarel.umooc.courseparse.LessonSection;
import com.syrarel.umooc.courseparse.LessonSectionItem;
import com.syrarel.umooc.courseparse.StoreCourse;
import com.syrarel.umooc.interfaces.FileCallback;
import com.syrarel.umooc.model.LastCourseLearnPage;
import com.syrarel.umooc.model.plan.UnitPlan;
import com.syrarel.umooc.player.videoPlayer.VideoPlayerView;
import com.syrarel.umooc.record.dao.StudyRecordDao;
import com.syrarel.umooc.record.manager.StudyRecordManager;
import com.syrarel.umooc.record.model.LearnProgress;
import com.syrarel.umooc.record.table.StudyRecord;
import com.syrarel.umooc.util.HtmlHelper;
import com.syrarel.umooc.util.MetrisUtil;
import com.syrarel.umooc.util.StyleUtil;
import com.syrarel.umooc.view.CourseLearnPageFileItemView;
import com.syrarel.umooc.view.CourseLearnPageFlashItemView;
import com.syrarel.umooc.view.CourseLearnPageHtmlItemView;
import com.syrarel.umooc.view.CourseLearnPageImageItemView;
import com.syrarel.umooc.view.CourseLearnPageItemView;
import com.syrarel.umooc.view.CourseLearnPageLEIAudioItemView;
import com.syrarel.umooc.view.CourseLearnPageLEIPracticeItemContentView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The learning screen: shows the items of one page of a lesson and moves to the previous or next
 * page across the lesson's sections. Opening a page creates its study record, the last page is
 * remembered for "continue", and leaving a page adds the time spent and marks it complete (a
 * practice page is complete when submitted). Finishing asks the main screen to sync.
 */
public class CourseLearnActivity extends BaseActivity implements FileCallback,
		CourseLearnPageImageItemView.CourseLearnPageImageItemViewCallback,
		CourseLearnPageLEIAudioItemView.CourseLearnPageLEIAudioItemViewCallback,
		CourseLearnPageLEIPracticeItemContentView.CourseLearnPageLEIPracticeItemContentViewCallback {

	private StoreCourse mStoreCourse;
	private Lesson mLesson;
	/**
	 * Fixed for the activity's lifetime; only the section and page indexes change while
	 * navigating.
	 */
	private int mLessonIndex;
	private int mSectionIndex;
	private int mPageIndex;
	private LessonSection mSection;
	/**
	 * Pages are themselves LessonSection objects taken from getPages(). After finish sets this to
	 * null, the page is treated as already recorded.
	 */
	private LessonSection mPage;
	/**
	 * These numeric ids are parsed once from the course's and lesson's string ids and reused for
	 * every record, bookmark and note.
	 */
	private int mCourseID;
	private int mLessonID;
	/**
	 * This holds an elapsedRealtime value in milliseconds. It is set when a page is shown and
	 * reset after each record, so time is never counted twice.
	 */
	private long mPageStartTime;
	private StudyRecordManager mRecordManager;
	/**
	 * Holds the views of the page on screen; leavePage empties it so each view is torn down only
	 * once.
	 */
	private final List<View> mItemViews = new ArrayList<View>();

	private LinearLayout mContent;
	private TextView mTitle;
	private TextView mPageNumber;
	private View mPrevious;
	private View mNext;
	/** Ids of the sections the class plan hides or locks, as the chapter screen reads them. */
	private final Set<Integer> mLockIds = new HashSet<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_learn);
		StyleUtil.initialize(this);
		StyleUtil.checkSettingUpdate(this);
		// The intent extra keys below differ in style and must match the sender's keys exactly; a
		// missing position defaults to 0, the first lesson, section or page.
		mStoreCourse = getCourse(getIntent().getStringExtra(IntentKeyCourseID));
		mLessonIndex = getIntent().getIntExtra("GenericActivityCourseLessonPositionInt", 0);
		mSectionIndex = getIntent().getIntExtra("GenericActivityCourseLessonSectionPositionInt", 0);
		mPageIndex = getIntent().getIntExtra("GENERIC_ACTIVITY_COURSE_LESSON_SECTION_PAGE_POSITION_INT", 0);
		// Only the lesson index is checked here; the section and page indexes are not, and
		// showPage expects both to be in range.
		if (mStoreCourse == null || mStoreCourse.getCourse() == null || mStoreCourse.getCourse().getLessons() == null
				|| mLessonIndex >= mStoreCourse.getCourse().getLessons().size()) {
			showMsg(R.string.toast_course_no_content, TOAST_SHORT);
			// mPage is still null at this point, so the overridden finish skips leavePage and the
			// sync broadcast.
			finish();
			return;
		}
		mLesson = mStoreCourse.getCourse().getLessons().get(mLessonIndex);
		// trim removes surrounding spaces, but an id that is not numeric throws
		// NumberFormatException here.
		mCourseID = Integer.parseInt(mStoreCourse.getId().trim());
		mLessonID = Integer.parseInt(mLesson.getId().trim());
		mRecordManager = new StudyRecordManager(this);

		mContent = (LinearLayout) findViewById(R.id.course_learn_content);
		mTitle = (TextView) findViewById(R.id.course_learn_title);
		mPageNumber = (TextView) findViewById(R.id.course_learn_page_number);
		mPrevious = findViewById(R.id.course_learn_previous);
		mNext = findViewById(R.id.course_learn_next);
		findViewById(R.id.course_learn_back).setOnClickListener(this);
		findViewById(R.id.course_learn_bookmark).setOnClickListener(this);
		findViewById(R.id.course_learn_note).setOnClickListener(this);
		mPrevious.setOnClickListener(this);
		mNext.setOnClickListener(this);
		// The first page is shown before the plan result arrives, so mLockIds is still empty and
		// neighbour cannot yet stop at locked sections.
		showPage(mSectionIndex, mPageIndex);
		// The result comes back through the callback; only onGetSuccessed changes state, while the
		// other three methods leave it as it is.
		new PlanManager(this).getCourseActivity(mAccount.getUserID(), mCourseID, mLessonID, -1,
				new PlanManager.IPlanManagerCallback() {
					@Override
					public void onGetSuccessed(Set<Integer> indexs) {
						// The set is cleared before adding, so a later result replaces the earlier
						// one instead of merging with it.
						mLockIds.clear();
						if (indexs != null) {
							mLockIds.addAll(indexs);
						}
						// mPage is null if finish already ran, and then the buttons are left
						// alone.
						if (mPage != null) {
							mPrevious.setEnabled(neighbour(-1) != null);
							mNext.setEnabled(neighbour(1) != null);
						}
					}

					@Override
					public void onGetFailed(String msg) {
					}

					@Override
					public void onGetSuccessedLesson(HashMap<Integer, UnitPlan> planned) {
					}

					@Override
					public void onGetFailedLesson(String msg) {
					}
				});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// This goes through the overridden finish, which records the current page.
		if (id == R.id.course_learn_back) {
			finish();
		} else if (id == R.id.course_learn_previous) {
			int[] page = neighbour(-1);
			if (page != null) {
				// leavePage must come before showPage, while mSection and mPage still point at the
				// old page; in the other order, time would go to the new page.
				leavePage();
				showPage(page[0], page[1]);
			}
		} else if (id == R.id.course_learn_next) {
			int[] page = neighbour(1);
			if (page != null) {
				leavePage();
				showPage(page[0], page[1]);
			}
		} else if (id == R.id.course_learn_bookmark) {
			BookMarkModel mark = new BookMarkModel();
			mark.setCourseId(mCourseID);
			mark.setLessonId(mLessonID);
			// Clicks can only arrive after onCreate has run showPage, so mSection and mPage are
			// set.
			mark.setSectionId(mSection.getId());
			mark.setPageId(mPage.getId());
			mark.setDate(new Date());
			mark.setSync(0);
			BookmarkDao.getInstance(this).saveBookmark(mark);
			showMsg(R.string.toast_bookmark_added, TOAST_SHORT);
		} else if (id == R.id.course_learn_note) {
			final EditText input = new EditText(this);
			new AlertDialog.Builder(this).setTitle(R.string.course_learn_note).setView(input)
					.setNegativeButton(android.R.string.cancel, null)
					.setPositiveButton(R.string.operation_save, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// An entry of only whitespace trims to empty, shows a warning and
							// saves nothing.
							String text = input.getText().toString().trim();
							if (text.length() == 0) {
								showMsg(R.string.warning_input_content, TOAST_SHORT);
								return;
							}
							NoteModel note = new NoteModel();
							note.setCourseId(mCourseID);
							note.setLessonId(mLessonID);
							// The section and page ids are read when Save is tapped, from the page
							// shown at that moment.
							note.setSectionId(mSection.getId());
							note.setPageId(mPage.getId());
							note.setNote(text);
							note.setDate(new Date());
							note.setSync(0);
							NoteDao.getInstance(CourseLearnActivity.this).saveNoteModel(note);
							showMsg(R.string.hint_save_success, TOAST_SHORT);
						}
					}).show();
		}
	}

	/**
	 * The section and page index of the page before (-1) or after (1) the current one in the
	 * lesson, or null at either end and before a section the class plan hides or locks.
	 */
	private int[] neighbour(int step) {
		// Example with two sections of 3 and 2 pages: from s=0, p=2 with step 1, p=3 does not fit,
		// so s becomes 1 and p becomes 0, giving {1,0} if section 1 is not locked. With step -1
		// from {1,0}, p=-1, so s becomes 0 and p becomes 3-1=2, giving {0,2}.
		int s = mSectionIndex;
		int p = mPageIndex + step;
		ArrayList<LessonSection> sections = mLesson.getSections();
		while (s >= 0 && s < sections.size()) {
			// The current section is never checked against the locks, so moving within it always
			// works. A locked section ends the walk instead of being skipped.
			if (s != mSectionIndex && mLockIds.contains(sections.get(s).getId())) {
				return null;
			}
			ArrayList<LessonSection> pages = sections.get(s).getPages();
			// A section with null pages counts as empty, so the loop passes over it.
			int size = pages == null ? 0 : pages.size();
			if (p >= 0 && p < size) {
				return new int[] {s, p};
			}
			s += step;
			// Moving backward enters an earlier section at its last page. If that section has no
			// pages, or s has left the range, p becomes -1, which fails the bounds check.
			p = step > 0 ? 0 : (s >= 0 && s < sections.size() && sections.get(s).getPages() != null ? sections.get(s).getPages().size() - 1 : -1);
		}
		// Reached only when the walk runs off the first or last section.
		return null;
	}

	private void showPage(int sectionIndex, int pageIndex) {
		// The indexes must be stored before the neighbour calls below, which start from them.
		mSectionIndex = sectionIndex;
		mPageIndex = pageIndex;
		mSection = mLesson.getSections().get(sectionIndex);
		mPage = mSection.getPages().get(pageIndex);
		// A page without a title shows its section's title.
		mTitle.setText(mPage.getTitle() != null ? mPage.getTitle() : mSection.getTitle());
		// Numbering counts within the section: the third of five pages shows "3/5".
		mPageNumber.setText((pageIndex + 1) + "/" + mSection.getPages().size());
		mPrevious.setEnabled(neighbour(-1) != null);
		mNext.setEnabled(neighbour(1) != null);

		// The record is fetched before the views are built so a practice item can be given its
		// stored answers.
		StudyRecord record = mRecordManager.getStudyRecord(mCourseID, mLessonID, mSection.getId(), mPage.getId());
		mContent.removeAllViews();
		if (mPage.getItems() != null) {
			for (LessonSectionItem item : mPage.getItems()) {
				View view = itemView(item, record);
				// Items whose type has no view return null and are left out.
				if (view != null) {
					mItemViews.add(view);
					mContent.addView(view);
				}
			}
		}
		// The timer starts after the views are built, so build time is not counted as study time.
		mPageStartTime = SystemClock.elapsedRealtime();

		LastCourseLearnPage last = new LastCourseLearnPage();
		last.lessonTitle = mLesson.getTitle();
		last.lessonIndex = mLessonIndex;
		last.sectionIndex = sectionIndex;
		last.pageIndex = pageIndex;
		try {
			// The position is stored under the course id, so each course keeps only its latest
			// page; a failure is only logged.
			putStringSharedPre(mStoreCourse.getId(), last.toJson());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private View itemView(LessonSectionItem item, StudyRecord record) {
		CourseLearnPageItemView view = null;
		switch (item.getType()) {
			// Plain text and HTML share one view.
			case LessonSectionItem.LESSON_SECTION_ITEM_TYPE_PLAIN_TEXT:
			case LessonSectionItem.LESSON_SECTION_ITEM_TYPE_HTML:
				view = new CourseLearnPageHtmlItemView(this);
				break;
			case LessonSectionItem.LESSON_SECTION_ITEM_TYPE_IMAGE:
				view = new CourseLearnPageImageItemView(this);
				((CourseLearnPageImageItemView) view).setCourseLearnPageImageItemViewCallback(this);
				break;
			case LessonSectionItem.LESSON_SECTION_ITEM_TYPE_FLASH:
				view = new CourseLearnPageFlashItemView(this);
				break;
			case LessonSectionItem.LESSON_SECTION_ITEM_TYPE_FILE:
				view = new CourseLearnPageFileItemView(this);
				break;
			case LessonSectionItem.LESSON_SECTION_ITEM_TYPE_LEI_AUDIO:
				view = new CourseLearnPageLEIAudioItemView(this);
				((CourseLearnPageLEIAudioItemView) view).setCourseLearnPageLEIAudioItemViewCallback(this);
				break;
			case LessonSectionItem.LESSON_SECTION_ITEM_TYPE_LEI_VIDEO:
				// The video and practice cases return early, because those views are not
				// CourseLearnPageItemView and so skip setLessonSectionItem.
				VideoPlayerView video = new VideoPlayerView(this);
				video.setVideoPath(localPath(((LessonLEIVideoItem) item).getVideo()));
				video.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						MetrisUtil.dip2Pixel(this, 200)));
				return video;
			case LessonSectionItem.LESSON_SECTION_ITEM_TYPE_LEI_PRACTICE:
				// record must be non-null here, since its stored answers are read at once.
				return new CourseLearnPageLEIPracticeItemContentView(this, mStoreCourse, (LessonLEIPracticeItem) item,
						mPage.getPracticeTime(), record.getAnswerRecord(), this);
			default:
				// showPage drops the null it gets for an unknown type.
				return null;
		}
		// Only the four CourseLearnPageItemView kinds reach this line, and each one was assigned
		// before its break.
		view.setLessonSectionItem(mLesson, item);
		return view;
	}

	private String localPath(String url) {
		// Uses the downloaded local path for a resource url when the lesson has one, and otherwise
		// the original url.
		String path = mLesson.getLessonResourceMap().get(url);
		return path != null ? path : url;
	}

	/**
	 * Adds the time spent on the page to the study and sync records; a page without a practice
	 * is complete once left.
	 */
	private void leavePage() {
		boolean practice = false;
		for (View view : mItemViews) {
			// A single practice view anywhere on the page is enough to make the page not complete
			// on leaving.
			practice |= view instanceof CourseLearnPageLEIPracticeItemContentView;
			// Audio is tested first because it is also a CourseLearnPageItemView (itemView assigns
			// it to one), so its playback is stopped and handleDestroy is not called for it.
			if (view instanceof CourseLearnPageLEIAudioItemView) {
				((CourseLearnPageLEIAudioItemView) view).stopAudioPlaying();
			} else if (view instanceof CourseLearnPageItemView) {
				((CourseLearnPageItemView) view).handleDestroy();
			} else if (view instanceof CourseLearnPageLEIPracticeItemContentView) {
				((CourseLearnPageLEIPracticeItemContentView) view).handleDestroy();
			} else if (view instanceof VideoPlayerView) {
				((VideoPlayerView) view).onClickPause(view);
			}
		}
		// Emptying the list keeps the views from being torn down twice and lets the next page
		// start with an empty list.
		mItemViews.clear();
		// A score of -1 with null answers tells recordPage to leave the score fields unchanged.
		recordPage(!practice, -1, null, 0);
	}

	/**
	 * Writes the page's record; score and answers only when answerRecord is given. The section
	 * is complete when all its pages are.
	 */
	private void recordPage(boolean complete, int score, String answerRecord, long practiceUseTime) {
		// elapsedRealtime is monotonic, so changes to the wall clock do not distort the measured
		// time.
		long now = SystemClock.elapsedRealtime();
		// Integer division drops the remainder: 2,999 ms counts as 2 s.
		int seconds = (int) ((now - mPageStartTime) / 1000);
		// If a practice is committed at 60 s and the page is left at 90 s, the two records add 60
		// s and then 30 s.
		mPageStartTime = now;
		int sectionID = mSection.getId();
		int pageID = mPage.getId();
		StudyRecord study = mRecordManager.getStudyRecord(mCourseID, mLessonID, sectionID, pageID);
		StudyRecord sync = mRecordManager.getSyncRecord(mCourseID, mLessonID, sectionID, pageID);
		HashMap<Integer, LearnProgress> pages = StudyRecordDao.getInstance(this).getPagesProgress(mCourseID, mLessonID, sectionID);
		// The current page counts as complete if it is being completed now or already was.
		int completePages = complete || study.getComplete() == 1 ? 1 : 0;
		if (pages != null) {
			for (Integer id : pages.keySet()) {
				// The current page is left out here so it is not counted twice. Example: with
				// pages 1 and 2 already done, completing page 3 gives 1+2=3, which meets a section
				// size of 3.
				if (id != pageID && pages.get(id).getCompletePageSize() > 0) {
					completePages++;
				}
			}
		}
		boolean sectionComplete = completePages >= mSection.getPages().size();
		// The study record carries the section's total time, the sync record what is added to it.
		LearnProgress section = StudyRecordDao.getInstance(this).getSectionsProgress(mCourseID, mLessonID).get(sectionID);
		// Example: a stored section total of 120 s and 30 s spent now give the study record 150 s,
		// while the sync record's section time grows by 30 s from whatever it held.
		study.setSectionStudyTime((int) (section == null ? 0 : section.getStudyTime()));
		for (StudyRecord record : new StudyRecord[] {study, sync}) {
			record.setStudyTime(record.getStudyTime() + seconds);
			record.setSectionStudyTime(record.getSectionStudyTime() + seconds);
			if (complete) {
				// Completion is only ever set to 1 here, so a page that is done stays done when a
				// later visit passes false.
				record.setComplete(1);
			}
			if (sectionComplete) {
				record.setSectionComplete(1);
			}
			// Score, section score, answers and practice time are all written together, and only
			// for a practice commit.
			if (answerRecord != null) {
				record.setScore(score);
				record.setSectionScore(score);
				record.setAnswerRecord(answerRecord);
				record.setPracticeUseTime(practiceUseTime);
			}
		}
		try {
			mRecordManager.record(study, sync);
		} catch (Exception e) {
			// A failed write is only logged, and the update broadcast is still sent.
			e.printStackTrace();
		}
		sendBroadcast(new Intent(MainActivity.ACTION_COURSE_STUDY_UPDATE));
	}

	@Override
	public void finish() {
		// A non-null mPage means a page is shown and not yet recorded; clearing it makes a second
		// finish skip both the record and the sync broadcast.
		if (mPage != null) {
			leavePage();
			mPage = null;
			sendBroadcast(new Intent(MainActivity.SYNC_STUDYRECORD_ACTION));
		}
		super.finish();
	}

	@Override
	public void onPracticeCommitted(CourseLearnPageLEIPracticeItemContentView view, int score, String answerRecord,
			long useTime) {
		// This passes complete as true. Because the timer is reset here, leaving later adds only
		// the time spent after the commit, and the page stays complete.
		recordPage(true, score, answerRecord, useTime);
	}

	@Override
	public void openFile(LessonFileItem lessonFileItem) {
		Intent intent = new Intent(this, CourseLearnFileActivity.class);
		// The file viewer receives the whole lesson and the current page along with the file's
		// url.
		intent.putExtra("lesson", mLesson);
		intent.putExtra("lessonSection", mPage);
		intent.putExtra("url", lessonFileItem.getFileUrl());
		intent.putExtra("lessonSectionItem", lessonFileItem);
		startActivity(intent);
	}

	@Override
	public void onCourseLearnPageImageSelected(CourseLearnPageImageItemView view) {
		Intent intent = new Intent(this, CourseLearnImageActivity.class);
		// A downloaded image opens from its local path, and otherwise from its url.
		intent.putExtra("CourseLearnImageActivityImageString",
				localPath(((LessonImageItem) view.getLessonSectionItem()).getImage()));
		startActivity(intent);
	}

	/**
	 * Start and end of audio playback are not acted on.
	 */
	@Override
	public void onCourseLearnPageLEIAudioItemViewPlayStarted(CourseLearnPageLEIAudioItemView view) {
	}

	@Override
	public void onCourseLearnPageLEIAudioItemViewPlayFinished(CourseLearnPageLEIAudioItemView view) {
	}

	@Override
	public void onCourseLearnPageLEIAudioItemViewTranscriptClicked(CourseLearnPageLEIAudioItemView view) {
		// The transcript is stored as HTML and rendered through HtmlHelper before being shown.
		new AlertDialog.Builder(this).setTitle(R.string.course_learn_page_pronunciation_video_transcript)
				.setMessage(HtmlHelper.fromHtml(((LessonLEIAudioItem) view.getLessonSectionItem()).getTranscript()))
				.setPositiveButton(R.string.dialog_ok, null).show();
	}
}
