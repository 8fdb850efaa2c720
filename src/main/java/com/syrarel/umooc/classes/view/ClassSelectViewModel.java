/*
 * Creates a ClassLoaderCom for the given activity with a callback that forwards the result. The
 * loaded list goes to activity.success and a failure goes to activity.fail. The anonymous callback
 * keeps a reference to the activity until the loader answers.
 */
package com.syrarel.umooc.classes.view;

import com.syrarel.table.Classes;
import com.syrarel.umooc.classes.activity.ClassSelectActivity;
import com.syrarel.umooc.loader.ClassLoaderCom;

import java.util.ArrayList;

/** Loads the account's classes for ClassSelectActivity and reports success or failure to it. */
public class ClassSelectViewModel {
    public void requestClasses(final ClassSelectActivity activity) {
        new ClassLoaderCom(activity, new ClassLoaderCom.ClassListCallBack() {
            @Override
            public void onGetClassListSuccess(ArrayList<Classes> classesList) {
                activity.success(classesList);
            }

            @Override
            public void onGetClassListFail() {
                activity.fail();
            }
        });
    }
}
