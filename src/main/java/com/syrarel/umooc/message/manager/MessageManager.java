/*
 * Stores and reads system notifications through a SystemLoader that is created lazily. Saves run
 * on the calling thread. The two query methods read on a new background thread and then hand the
 * filled list to a Handler created on the calling thread, so the callback runs on that thread.
 */
package com.syrarel.umooc.message.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.syrarel.table.SysNotify;
import com.syrarel.umooc.manager.BaseManager;
import com.syrarel.umooc.message.loader.SystemLoader;

import java.util.ArrayList;
import java.util.List;

public class MessageManager extends BaseManager {

    private static final String TEMP_GROUP_DESC = "syrarel_lei_temp_group";

    private SystemLoader loader;

    public MessageManager(Context context) {
        super(context);
    }
    

    /**
     * addSysNotify and upDataSysNotify both delegate to the same save-or-update call, so either
     * one works for new or existing entries.
     */
    public void addSysNotify(SysNotify sysNotify) {
        if (loader == null) {
            loader = new SystemLoader(mContext);
        }

        loader.saveOrUpdateSysToDb(sysNotify);
    }

    public void upDataSysNotify(SysNotify sysNotify) {
        if (loader == null) {
            loader = new SystemLoader(mContext);
        }

        loader.saveOrUpdateSysToDb(sysNotify);
    }

    public interface SysNotifyCallback {
        void onGetSysNotifySuccessed(List<SysNotify> list);
        void onGetSysNotifyFailed();
    }

    public void getSysNotify(final SysNotifyCallback callback, final int page) {

        final List<SysNotify> list = new ArrayList<SysNotify>();
        // new Handler() binds to the calling thread's Looper, so these query methods must be
        // called from a thread that has one, such as the main thread; otherwise the constructor
        // throws.
        Handler handle = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);
                callback.onGetSysNotifySuccessed(list);
            }
        };


        new Thread() {
            public void run() {
                if (loader == null) {
                    loader = new SystemLoader(mContext);
                }
                list.addAll(loader.querySystemList(page));
                // The list is filled before the message is sent, and the message queue makes those
                // writes visible when dispatchMessage hands the list to the callback. Only the
                // success method is ever called here.
                handle.sendEmptyMessage(0);
            }
        }.start();
    }


    public void getSysUnread(final SysNotifyCallback callback) {

        final List<SysNotify> list = new ArrayList<SysNotify>();
        Handler handle = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);
                callback.onGetSysNotifySuccessed(list);
            }
        };


        new Thread() {
            public void run() {
                if (loader == null) {
                    loader = new SystemLoader(mContext);
                }
                list.addAll(loader.queryUnreadSystemList());
                handle.sendEmptyMessage(0);
            }
        }.start();
    }

    @Override
    public void onDestroy() {

    }
}
