/*
 * Fetches the feature list from the backend and delivers the parsed entries to a registered
 * callback. requestFeatures fills the host into the URL and issues a GET through the inherited
 * executeGet. handleResponse parses the body into the features field, and handleSucceed later
 * passes that same list to the callback. handleSucceed does not check the callback for null, so
 * setCallBack has to be called before a success is delivered.
 */
package com.syrarel.umooc.loader;

import android.content.Context;
import android.util.Log;

import com.syrarel.umooc.model.Feature;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeatureLoader extends BaseLoader {

    /**
     * The %s is replaced with BACKEND_SERVICE_HOST in requestFeatures; the role query parameter is
     * fixed.
     */
    private static final String GET_FEATURE_LIST = "%s/feature/list?role=9";

    /**
     * Result of the last successful parse, written by handleResponse and read by handleSucceed.
     */
    private List<Feature> features;

    public FeatureLoader(Context context) {
        super(context);
    }

    public interface FeatureLoaderCallback {
        void onFeaturesRequestSuccessed(List<Feature> features);
    }

    private FeatureLoaderCallback callback;

    public void setCallBack(FeatureLoaderCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean handleResponse(String repsonse) {
        // A body that is not a JSON array throws here, so the method returns false and features
        // keeps its previous value.
        JSONArray array = null;
        try {
            array = new JSONArray(repsonse);
            features = pareseFeatures(array);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Builds one Feature per array element. A missing key makes get throw, and that element is
     * skipped. An element that is not an object makes getJSONObject throw outside the inner try,
     * which aborts the whole parse.
     */
    public List<Feature> pareseFeatures(JSONArray array) throws JSONException{
        List<Feature> features = new ArrayList<>();
        Feature feature;
        JSONObject j_feature;
        if(array!=null){
            for (int i=0; i<array.length(); i++) {
                feature = new Feature();
                j_feature = array.getJSONObject(i);
                try {
                    // Concatenating with "" turns any JSON value into text: a number 3 becomes "3"
                    // and a JSON null becomes "null".
                    feature.setDesc(""+j_feature.get("desc"));
                    feature.setFeatureName(""+j_feature.get("featureName"));
                    feature.setFeatureWebUrl(""+j_feature.get("featureWebUrl"));
                    feature.setIconUrl(""+j_feature.get("iconUrl"));
                } catch (Exception e) {
                    Log.e("error",e.getMessage());
                    e.printStackTrace();
                    // Skipping the add keeps half-filled features out of the list.
                    continue;
                }

                features.add(feature);
            }
        }
        return features;
    }

    @Override
    public void handleSucceed() {
        callback.onFeaturesRequestSuccessed(features);
    }

    @Override
    public void handleCancel() {

    }

    @Override
    public void handleFail() {

    }

    @Override
    public void handleDestroy() {

    }

    public void requestFeatures(){
        setUrl(String.format(GET_FEATURE_LIST, BACKEND_SERVICE_HOST));
        executeGet();
    }
}
