/*
 * Uploads a new head image by creating a fresh HeadImageLoader on each call, forwarding its
 * success and failure events to the caller's callback, and then sending the given JSON.
 */
package com.syrarel.umooc.manager;

import android.content.Context;

import com.syrarel.umooc.loader.HeadImageLoader;

public class HeadImageManager {

    private HeadImageLoader headImageLoader;
    private Context context;
    private HeadImageManagerCallBack headImageManagerCallBack;

    public HeadImageManager(Context context) {
        this.context = context;
    }

    public void updateHeadImage(String json, HeadImageManagerCallBack callBack) {
        this.headImageManagerCallBack = callBack;
        headImageLoader = new HeadImageLoader(context);
        headImageLoader.setCallBack(new HeadImageLoader.HeadImageLoaderCallBack() {

            @Override
            public void updateImageSucceed(boolean success) {
                // Reads the callback field when the event fires, so the callback from the latest
                // updateHeadImage call also receives results from an earlier loader.
                headImageManagerCallBack.updateSucceed(success);
            }

            @Override
            public void updateImageFail() {
                headImageManagerCallBack.updateFail();
            }

        });
        headImageLoader.sendImage(json);
    }

    public interface HeadImageManagerCallBack {
        public void updateSucceed(boolean success);

        public void updateFail();
    }
}
