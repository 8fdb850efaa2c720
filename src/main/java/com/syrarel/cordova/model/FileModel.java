/*
 * Wraps a local File with a remote path that is set separately and stays null until
 * setRemoteFilePath is called; the name and absolute path are read live from the wrapped file.
 */
package com.syrarel.cordova.model;

import java.io.File;

public class FileModel {
    private File mFile;
    private String mRemoteFilePath;

    public FileModel(File file) {
        mFile = file;
    }

    public String getRemoteFilePath() {
        return mRemoteFilePath;
    }

    public void setRemoteFilePath(String remoteFilePath) {
        mRemoteFilePath = remoteFilePath;
    }

    public String getFileName() {
        return mFile.getName();
    }

    public String getFilePath() {
        return mFile.getAbsolutePath();
    }

    public File getFile() {
        return mFile;
    }
}
