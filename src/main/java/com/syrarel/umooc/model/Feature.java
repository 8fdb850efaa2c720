/*
 * Holds a feature's name, description, icon link and web page link, set field by field through
 * setters; no getters are declared here.
 */
package com.syrarel.umooc.model;

public class Feature {

    private String featureName;
    private String desc;
    private String iconUrl;
    private String featureWebUrl;

    public void setFeatureName(String featureName) {
        this.featureName = featureName;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setFeatureWebUrl(String featureWebUrl) {
        this.featureWebUrl = featureWebUrl;
    }
}
