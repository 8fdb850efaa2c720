/*
 * Abstract base for the app's fragments that logs each lifecycle callback under one tag before or
 * after passing it to the superclass. It declares three hooks that subclasses implement and call
 * in their own order. The static newInstance maps a click tag string to a concrete fragment.
 */
package com.syrarel.umooc.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrarel.umooc.fragment.activity.ActivityFragment;
import com.syrarel.umooc.fragment.chat.MessageFragment;
import com.syrarel.umooc.fragment.contact.ContactFragment;
import com.syrarel.umooc.fragment.course.CourseFragment;
import com.syrarel.umooc.fragment.mine.MineFragment;
import com.syrarel.umooc.fragment.recourse.ResourceFragment;

@TargetApi(11)
public abstract class BaseFragment extends Fragment {
    private static final String TAG = "BaseFragment";

    /**
     * Shared with subclasses; nothing here assigns them, so they stay null unless a subclass does.
     */
    protected FragmentManager mFragmentManager = null;
    protected FragmentTransaction mFragmentTransaction = null;

    /**
     * This class never calls the hooks; ActivityFragment, for example, runs initViews then
     * initVariables, which calls loadData, inside onCreateView.
     */
    public abstract void initViews(Bundle savedInstanceState);

    public abstract void initVariables();

    public abstract void loadData();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.i(TAG, "onAttach...");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate...");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView...");
        // The base Fragment returns null here, meaning no view; subclasses return their own
        // inflated layout instead.
        return super.onCreateView(inflater, container, savedInstanceState);


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.i(TAG, "onActivityCreated...");
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onStart() {
        Log.i(TAG, "onStart...");
        super.onStart();
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume...");
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.i(TAG, "onPause...");
        super.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        Log.i(TAG, "onStop...");
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        Log.i(TAG, "onDestroyView...");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy...");
        super.onDestroy();


    }

    /**
     * Tags are matched exactly with TextUtils.equals, which accepts null; a null or unmatched tag
     * returns null, so callers must check the result. For example "course_click" gives a
     * CourseFragment.
     */
    public static BaseFragment newInstance(Context context, String clickTag) {
        BaseFragment fragment = null;
        if (TextUtils.equals(clickTag, "activity_click")) {
            fragment = new ActivityFragment();
        } else if (TextUtils.equals(clickTag, "course_click")) {
            fragment = new CourseFragment();
        } else if (TextUtils.equals(clickTag, "recource_click")) {
            fragment = new ResourceFragment();
        } else if (TextUtils.equals(clickTag, "mine_click")) {
            fragment = new MineFragment();
        } else if (TextUtils.equals(clickTag, "chat")) {
            fragment = new MessageFragment();
        } else if (TextUtils.equals(clickTag, "contact")) {
            fragment = new ContactFragment();
        }
        return fragment;
    }

}
