/*
 * Receives broadcasts that carry scanned text in the "msg" extra and, for the course-learn action,
 * opens the matching course page. It looks the text up in each of the user's store courses, either
 * in the course's zxing map (giving lesson, section and page) or by a course id parsed from the
 * text. If the course content is not loaded, it downloads the package with this receiver as
 * callback, and onPackageRequestFinish repeats the lookup. Students are checked for expiry and
 * hidden sections through PlanManager. Teachers must have the course in a selected list kept in
 * shared preferences. The fields carry state from onReceive into these later callbacks.
 */
package com.syrarel.umooc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.syrarel.common.view.UToast;
import com.syrarel.core.utils.ResourceUtils;
import com.syrarel.dongcai.R;
import com.syrarel.umooc.LEIApplication;
import com.syrarel.umooc.activity.CourseLearnActivity;
import com.syrarel.umooc.course.manager.PlanManager;
import com.syrarel.umooc.courseparse.Lesson;
import com.syrarel.umooc.courseparse.LessonSection;
import com.syrarel.umooc.courseparse.StoreCourse;
import com.syrarel.umooc.manager.ManagerFactory;
import com.syrarel.umooc.manager.PackageManager;
import com.syrarel.umooc.model.Account;
import com.syrarel.umooc.model.plan.UnitPlan;
import com.syrarel.umooc.util.DialogUtil;
import com.syrarel.umooc.util.SharedPreferencesUtils;
import com.syrarel.umooc.util.StringUtil;
import com.syrarel.umooc.util.UmengRecordUtil;
import com.syrarel.umooc.view.LoadDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class CaptureResultReceiver extends BroadcastReceiver implements
		PackageManager.PackageManagerCallback {
	public static final String ACTION_ACTIVIE = "com.syrarel.umooc.active";
	public static final String ACTION_JOINCLASS = "com.syrarel.umooc.joinclass";
	public static final String ACTION_COURSELEARN = "com.syrarel.umooc.courselearn";
	private String msg;
	private Context context;
	private Account account;
	/**
	 * Set by the lookup in onReceive. gotoLearn, studyActivity and the package callbacks read it.
	 */
	private StoreCourse _storeCourse;
	/**
	 * Shown while a package downloads. The package callbacks stop it.
	 */
	private LoadDialog dialog;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		account = ManagerFactory.managerFactory().accountManager().getAccount();
		// The scanned text. onPackageRequestFinish uses it again as the zxing map key.
		msg = intent.getExtras().getString("msg");
		if (ACTION_ACTIVIE.equals(intent.getAction())) {
			String activeCode = msg;
		} else if (ACTION_JOINCLASS.equals(intent.getAction())) {
			String classCode = msg;
		} else if (ACTION_COURSELEARN.equals(intent.getAction())) {
			// -1 means not located. A page index of -1 later leads to the not-found toast.
			int lessonIndex = -1;
			int sectionIndex = -1;
			int pageIndex = -1;
			ArrayList<StoreCourse> storeCourses = ManagerFactory
					.managerFactory().courseManager().getMyStoreCourses();
			if (storeCourses != null) {
				String courseId = null;
				try {
					// Takes the text between the first ':' and the next ';', so "a:12;b" gives
					// "12". Without a ':' the exception is caught and courseId stays null.
					courseId = msg.split(":")[1].split(";")[0];
				} catch (Exception e) {
					e.printStackTrace();
				}
				for (StoreCourse course : storeCourses) {
					HashMap<String, String> zxingMap = ManagerFactory
							.managerFactory().courseManager()
							.getZxingMap(course.getId());
					// An exact key match gives a hyphen-separated position whose parts 1 to 3 are
					// read, so "x-2-0-5" means lesson 2, section 0, page 5.
					if (zxingMap.containsKey(msg)) {
						String value = zxingMap.get(msg);
						_storeCourse = course;
						String[] values = value.split("-");
						lessonIndex = Integer.valueOf(values[1]);
						sectionIndex = Integer.valueOf(values[2]);
						pageIndex = Integer.valueOf(values[3]);
						break;
					} else if (course.getId().equals(courseId)) {
						_storeCourse = course;
						break;
					}
				}
				if (_storeCourse == null) {
					if (account.isStu()) {
						UToast.makeText(LEIApplication.getInstance()
								.getLastActivity(),
								R.string.mipca_storecourse_null_remind, Toast.LENGTH_SHORT)
								.show();
					} else {
						UToast.makeText(LEIApplication.getInstance()
								.getLastActivity(),
								R.string.mipca_storecourse_null_remind_tea, Toast.LENGTH_SHORT)
								.show();
					}
				} else {

					// A student's course without loaded lessons is downloaded first. The position
					// is resolved again in onPackageRequestFinish.
					if (account.isStu()
							&& (_storeCourse.getCourse() == null || _storeCourse
									.getCourse().getLessons() == null)) {
						dialog = DialogUtil.getLoadDialog(LEIApplication
								.getInstance().getFirstActivity());
						dialog.startLoading(ResourceUtils
								.getString(R.string.text_get_course));
						new PackageManager(context).requestPackage(
								_storeCourse, this);
					} else {
						// Teachers go on even without a page index. gotoLearn then applies its
						// selected-course and page checks.
						if (pageIndex != -1 || !account.isStu()) {
							gotoLearn(lessonIndex, sectionIndex, pageIndex);
						} else {
							UToast.makeText(
									LEIApplication.getInstance()
											.getLastActivity(),
									R.string.mipca_not_find_course_remind, Toast.LENGTH_SHORT)
									.show();
						}
					}
				}
			} else {
				if (account.isStu()) {
					UToast.makeText(LEIApplication.getInstance()
							.getLastActivity(),
							R.string.mipca_storecourse_null_remind, Toast.LENGTH_SHORT).show();
				} else {
					UToast.makeText(LEIApplication.getInstance()
							.getLastActivity(),
							R.string.mipca_storecourse_null_remind_tea, Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	}

	private void gotoLearn(final int lessonIndex, final int sectionIndex,
			final int pageIndex) {
		// Students are checked for expiry. The lesson and section indexes are then turned into ids
		// for the plan query.
		if (account.isStu()) {
			if (_storeCourse.isExpired()) {
				UToast.makeText(LEIApplication.getInstance().getLastActivity(),
						R.string.my_store_course_expired_label, 0).show();
			} else {
				int courseId = Integer.valueOf(_storeCourse.getId());
				Lesson lesson = (Lesson) _storeCourse.getCourse().getLessons()
						.get(lessonIndex);
				int lessonId = Integer.valueOf(lesson.getId());
				int positionId = Integer.valueOf(((LessonSection) lesson.getSections()
						.get(sectionIndex)).getId());
				new PlanManager(context).getCourseActivity(account.getUserID(),
						courseId, lessonId, positionId, -1,
						new PlanManager.IPlanManagerCallback() {

							@Override
							public void onGetSuccessed(Set<Integer> indexs) {
							}

							@Override
							public void onGetFailed(String msg) {
							}

							@Override
							public void onGetSuccessedLesson(
									HashMap<Integer, UnitPlan> planned) {
								// The first plan in the returned map decides: a hidden one shows a
								// toast, otherwise the page opens.
								if (planned != null
										&& planned.values().iterator().next().isHide) {
									UToast.makeText(
											LEIApplication.getInstance()
													.getLastActivity(),
											R.string.hint_section_study_close,
											Toast.LENGTH_SHORT).show();
								} else {
									studyActivity(lessonIndex, sectionIndex,
											pageIndex);
								}
							}

							@Override
							public void onGetFailedLesson(String msg) {
								// A failed plan query still opens the page.
								studyActivity(lessonIndex, sectionIndex,
										pageIndex);
							}
						});
			}
		} else {
			// The stored value is a comma-separated list of course ids, kept per user under
			// "selectedCourse" plus the user id.
			String selectstr = SharedPreferencesUtils.getMsg(context,
					"selectedCourse" + account.getUserID(), "");
			if (StringUtil.valid(selectstr)) {
				String[] selectCourse = selectstr.split(",");
				boolean flag = false;
				for (String s : selectCourse) {
					if (s.equals(_storeCourse.getId())) {
						flag = true;
						break;
					}
				}
				if (!flag) {
					UToast.makeText(
							LEIApplication.getInstance().getLastActivity(),
							R.string.toast_unable_to_locate_the_course_page, Toast.LENGTH_LONG)
							.show();
				} else {
					// Missing content is downloaded. onPackageRequestFinish then calls gotoLearn
					// again, which repeats this check.
					if (_storeCourse.getCourse() == null
							|| _storeCourse.getCourse().getLessons() == null) {
						dialog = DialogUtil.getLoadDialog(LEIApplication
								.getInstance().getFirstActivity());
						dialog.startLoading(ResourceUtils
								.getString(R.string.text_get_course));
						new PackageManager(context).requestPackage(
								_storeCourse, this);
					} else {
						if (pageIndex != -1) {
							studyActivity(lessonIndex, sectionIndex, pageIndex);
						} else {
							UToast.makeText(
									LEIApplication.getInstance()
											.getLastActivity(),
									R.string.mipca_not_find_course_remind, Toast.LENGTH_SHORT)
									.show();
						}
					}
				}
			} else {
				UToast.makeText(LEIApplication.getInstance().getLastActivity(),
						R.string.toast_unable_to_locate_the_course_page, Toast.LENGTH_LONG)
						.show();
			}
		}
	}

	private void studyActivity(int lessonIndex, int sectionIndex, int pageIndex) {
		Intent intent = new Intent(context, CourseLearnActivity.class);
		intent.putExtra("courseid", _storeCourse.getId());
		intent.putExtra(
				"GenericActivityCourseLessonPositionInt",
				lessonIndex);
		intent.putExtra(
				"GenericActivityCourseLessonSectionPositionInt",
				sectionIndex);
		intent.putExtra(
				"GENERIC_ACTIVITY_COURSE_LESSON_SECTION_PAGE_POSITION_INT",
				pageIndex);
		// Required because the activity is started from a receiver's context rather than an
		// activity's.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		UmengRecordUtil.getInstance().scanCodeSuccess("" + lessonIndex,
				"" + sectionIndex, "" + pageIndex);
		context.startActivity(intent);
	}

	@Override
	public void onPackageRequestFinish() {
		// After the download, only an exact zxing map match for msg gives a page. An id-only scan
		// ends in the not-found toast.
		dialog.stopLoading("");
		int lessonIndex = -1;
		int sectionIndex = -1;
		int pageIndex = -1;
		HashMap<String, String> zxingMap = ManagerFactory.managerFactory()
				.courseManager().getZxingMap(_storeCourse.getId());
		if (zxingMap.containsKey(msg)) {
			String[] values = zxingMap.get(msg).split("-");
			lessonIndex = Integer.valueOf(values[1]);
			sectionIndex = Integer.valueOf(values[2]);
			pageIndex = Integer.valueOf(values[3]);
		}
		if (pageIndex != -1) {
			gotoLearn(lessonIndex, sectionIndex, pageIndex);
		} else {
			UToast.makeText(LEIApplication.getInstance().getLastActivity(),
					R.string.mipca_not_find_course_remind, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onPackageRequestProcess(int percentage) {
		dialog.stopLoading("");
	}

	@Override
	public void onPackageRequestFail(String errorMessage) {
		dialog.stopLoading("");
	}
}
