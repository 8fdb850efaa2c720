/*
 * Examines the items of a LessonSection. videoPageStatus gathers the ids of the video-type items
 * and lets StudyRecordUtil.completeVideoRecord decide against the record. containVideoItem reports
 * whether a section that is not a practice section holds any video item.
 */
package com.syrarel.umooc.util;

import com.syrarel.umooc.courseparse.LessonLEIVideoItem;
import com.syrarel.umooc.courseparse.LessonSection;
import com.syrarel.umooc.courseparse.LessonSectionItem;
import com.syrarel.umooc.record.table.StudyRecord;

import java.util.ArrayList;

public class CoursePageUtil {

	public static boolean videoPageStatus(LessonSection lessonSection, StudyRecord record) {
		ArrayList<Integer> videoIds = new ArrayList<Integer>();
		for (LessonSectionItem lessonSectionItem : lessonSection.getItems()) {
			// item types 19 and 8 are video items
			if (lessonSectionItem.getType() == 19 || lessonSectionItem.getType() == 8) {
				// Every item of type 19 or 8 is cast, so items of those types must be
				// LessonLEIVideoItem instances. A section with no video items passes an empty
				// list.
				LessonLEIVideoItem videoItem = (LessonLEIVideoItem) lessonSectionItem;
				int videoId = videoItem.getId();
				videoIds.add(Integer.valueOf(videoId));
			}
		}
		return StudyRecordUtil.completeVideoRecord(record, videoIds);
	}

	public static boolean containVideoItem(LessonSection lessonSection) {
		// A practice section returns false even when it contains video items.
		if (containPractice(lessonSection)) {
			return false;
		}
		if(lessonSection == null){
			return false;
		}
		boolean containVideo = false;
		for (LessonSectionItem lessonSectionItem : lessonSection.getItems()) {
			if (lessonSectionItem.getType() == 19 || lessonSectionItem.getType() == 8) {
				containVideo = true;
				// The loop stops at the first video item, because one is enough.
				break;
			}
		}
		return containVideo;
	}

	// true:随堂测试
	public static boolean containPractice(LessonSection lessonSection) {
		return lessonSection.isIsPracticeSection();
	}

}
