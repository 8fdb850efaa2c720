package com.syrarel.umooc.service;

import android.app.IntentService;
import android.content.Intent;

import com.syrarel.umooc.manager.ManagerFactory;

/**
 * The "updateCourses" action stores the cached course list, with its download states, again.
 */
public class CoursesService extends IntentService {

    public CoursesService() {
        super("coursesservice");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null && "updateCourses".equals(intent.getAction())) {
            ManagerFactory.managerFactory().courseManager().updateCourses();
        }
    }
}
