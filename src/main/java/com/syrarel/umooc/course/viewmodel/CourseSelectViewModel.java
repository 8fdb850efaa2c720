/*
 * Asks the course manager for the user's store courses and reports only the outcome to the given
 * activity through success() or fail(). The fetched list is not passed on, so the activity must
 * read it back from the manager.
 */
package com.syrarel.umooc.course.viewmodel;

import com.syrarel.umooc.course.activity.CourseSelectActivity;
import com.syrarel.umooc.courseparse.StoreCourse;
import com.syrarel.umooc.manager.CourseManager;
import com.syrarel.umooc.manager.ManagerFactory;

import java.util.ArrayList;

public class CourseSelectViewModel {
	public void requestStoreCourse(final CourseSelectActivity activity)
	{
		ManagerFactory.managerFactory().courseManager().requestMyStoreCourses(new CourseManager.CourseManagerCallback()
		{
                @Override
                public void onCoursesRequestSucceed(ArrayList<StoreCourse> mMyStoreCourses)
                {
                	activity.success();
                }

                @Override
                public void onCoursesRequestFail(String message)
                {
                	activity.fail();
                }
		});
	}
	
}
