/*
 * Holds the newest version's code, name, description, download link and force flag, with getters
 * only.
 */
package com.syrarel.umooc.model;

/** The latest app version as /feeds/checkupdate returns it. */
public class VersionInfo {
    private int versionCode;
    /**
     * Kept as the raw int flag; callers decide which values mean a forced update.
     */
    private int isForce;
    private String versionName;
    private String desc;
    private String url;

    public int getVersionCode() {
        return versionCode;
    }

    public int getIsForce() {
        return isForce;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getDesc() {
        return desc;
    }

    public String getUrl() {
        return url;
    }
}
