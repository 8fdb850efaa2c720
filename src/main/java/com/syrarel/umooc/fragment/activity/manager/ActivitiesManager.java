package com.syrarel.umooc.fragment.activity.manager;

import android.content.Context;

import com.syrarel.umooc.fragment.activity.loader.ActivitiesLoader;
import com.syrarel.umooc.fragment.activity.model.ActivityItem;

import java.util.ArrayList;

/**
 * Entry point for callers. It wraps ActivitiesLoader behind its own callback interfaces.
 */
public class ActivitiesManager {

    private Context context;
    private static final int REQUEST_TEA_ACTIVITY_LIST = 1;
    private static final int REQUEST_STU_ACTIVITY_LIST = 2;

    public ActivitiesManager(Context context) {
        this.context = context;
    }

    public void requestActivitiesList(final int page, final int activityType, final int classId, final ActivityManagerCallBack callBack) {
        // A new loader per call keeps request_type, page and the accumulated list of one request
        // apart from another's.
        final ActivitiesLoader loader = new ActivitiesLoader(context);
        loader.setActivityRequestCallBack(new ActivitiesLoader.ActivityRequestCallBack() {
            @Override
            public void succeed(ArrayList<ActivityItem> list, boolean isLastPage) {
                callBack.succeed(list, isLastPage);
            }

            @Override
            public void failed() {
                callBack.failed();
            }
        });
        loader.requestList(page, activityType, classId);
    }

    /**
     * json is sent as the body of the read post. It must parse as a JSON object, or nothing is
     * sent.
     */
    public void postActivityRead(String json, final ActivityReadCallBack callBack) {
        final ActivitiesLoader loader = new ActivitiesLoader(context);
        loader.setActivityReadCallBack(new ActivitiesLoader.ActivityReadCallBack() {
            @Override
            public void succeed() {
                callBack.succeed();
            }

            @Override
            public void failed() {
                callBack.failed();
            }
        });
        loader.postReadActivity(json);
    }

    public interface ActivityManagerCallBack {
        void succeed(ArrayList<ActivityItem> list, boolean isLastPage);

        void failed();
    }

    public interface ActivityReadCallBack {
        void succeed();

        void failed();
    }
}
