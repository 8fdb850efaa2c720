/*
 * Builds a request whose body is JSON text. The constructor fixes the content type, and each
 * setter or put call turns a JSON object or array into a string and hands it to the base class's
 * setData.
 */
package com.ralberio.okhttp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <h1>发送body是json的请求体</h1>
 */

public class JsonRequestParams extends RequestParams {

    private JSONArray jsonArray;
    private JSONObject jsonObject;

    public JsonRequestParams(String url) {
        super(url);
        super.setContentType("application/json;charset=UTF-8");
    }

    public JsonRequestParams setData(JSONObject data) {
        if (data != null) {
            super.setData(data.toString());
        }
        return this;
    }

    public JsonRequestParams setData(JSONArray data) {
        if (data != null) {
            super.setData(data.toString());
        }
        return this;
    }

    /**
     * Creates the object on first use and converts the whole object to text again after each put,
     * so the body holds every key added so far. A later putValue or setData call replaces that
     * body.
     */
    public JsonRequestParams putJsonValue(String key, Object value) throws JSONException {
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        jsonObject.put(key, value);
        setData(jsonObject);
        return this;
    }

    public JsonRequestParams putValue(Object value) {
        if (jsonArray == null) {
            jsonArray = new JSONArray();
        }
        jsonArray.put(value);
        setData(jsonArray);
        return this;
    }
}
