package com.syrarel.cordova.model;

import com.lidroid.xutils.db.annotation.Id;

/**
 * A downloaded file, stored by UFilePlugin with its remote path so a page's later download of the
 * same path finds the local copy.
 */
public class DownloadFile {
    @Id
    private int id;
    private String remoteFilePath;
    private String filePath;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setRemoteFilePath(String remoteFilePath) {
        this.remoteFilePath = remoteFilePath;
    }
}
