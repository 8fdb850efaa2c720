/*
 * Holds active FileDownLoadManager instances keyed by url and limits the pool to three through
 * canAddManager.
 */
package com.syrarel.umooc.manager;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

public class FileDownLoadManagerPool {
    private HashMap<String, FileDownLoadManager> map = new HashMap<>();
    private Context context;

    public FileDownLoadManagerPool(Context context) {
        this.context = context;
    }

    public ArrayList<FileDownLoadManager> getFileDownLoadManagers() {
        return new ArrayList<>(map.values());
    }

    public void addDownLoadManager(String url, FileDownLoadManager manager) {
        map.put(url, manager);
    }

    public boolean canAddManager(String url) {
        // True only when fewer than three managers are held and the url is new; with three entries
        // it returns false for any url.
        return (!(map.size() >= 3)) && !map.containsKey(url);
    }

    public boolean containsManager(String url) {
        return map.containsKey(url);
    }

    public FileDownLoadManager getManagerByKey(String url) {
        return map.get(url);
    }

    /**
     * Expects the url to be present. It cancels that manager's request before dropping it, whereas
     * removeAll clears entries without cancelling.
     */
    public void removeDownLoaderManager(String url) {
        FileDownLoadManager manager = map.get(url);
        manager.cancelRequest();
        map.remove(url);

    }

    public void removeAll() {
        map.clear();
    }

}
