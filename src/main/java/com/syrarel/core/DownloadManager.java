package com.syrarel.core;

import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.HashSet;

/**
 * Lazily created singleton that tracks active Downloaders in a HashSet. It starts each one as it
 * is added and cancels it on removal. Downloaders remove themselves through this manager when they
 * succeed or fail. A URL lookup scans the set and returns the first match in the set's iteration
 * order.
 */
public class DownloadManager {
    private static DownloadManager downloadManager = null;
    private HashSet<Downloader> downloaders = new HashSet<Downloader>();

    private DownloadManager() {
    }

    public static DownloadManager downloadManager() {
        if (downloadManager == null) {
            downloadManager = new DownloadManager();
        }
        return downloadManager;
    }

    public void addDownloader(Downloader downloader) {
        addDownloader(downloader, null);
    }

    public void addDownloader(Downloader downloader, RequestCallBack requestCallBack) {
        downloaders.add(downloader);
        // download is called even if the same object was already in the set, which starts a second
        // transfer.
        downloader.download(requestCallBack);
    }

    public Downloader downloader(String downloadUrl) {
        Downloader downloader = null;
        for (Downloader d : downloaders) {
            // A null downloadUrl argument throws NullPointerException here. Returns null when no
            // tracked downloader has that URL.
            if (downloadUrl.equals(d.getDownloadModel().downloadUrl)) {
                downloader = d;
                break;
            }
        }
        return downloader;
    }

    public int downloaderSize() {
        return downloaders.size();
    }

    public void removeDownload(String url) {
        Downloader downloader = downloader(url);
        if (downloader != null) {
            downloader.cancel();
            downloaders.remove(downloader);
        }
    }

    public void removeDownloader(Downloader downloader) {
        // cancel runs even for a downloader that is not tracked.
        downloader.cancel(); 
        if (downloaders.contains(downloader)) {
            downloaders.remove(downloader);
        }
    }

    public void removeAllDownloader() {
        for (Downloader downloader : downloaders) {
            downloader.cancel();
        }
        downloaders.clear();
    }
}
