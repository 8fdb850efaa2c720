/*
 * Callback that hands over a lesson attachment item so it can be opened.
 */
package com.syrarel.umooc.interfaces;

import com.syrarel.umooc.courseparse.LessonFileItem;

public interface FileCallback {

	//打开附件
	 void openFile(LessonFileItem lessonFileItem);
}
