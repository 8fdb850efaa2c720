/*
 * Fetches a course's glossary from the backend and hands the JSON "glossary" string to
 * CourseParser along with the course. Request failures and parse errors produce no callback.
 */
package com.syrarel.umooc.service;

import android.os.Handler;

import com.ralberio.okhttp.HttpUtils;
import com.ralberio.okhttp.RequestCall;
import com.ralberio.okhttp.exception.RequestException;
import com.syrarel.umooc.courseparse.CourseParser;
import com.syrarel.umooc.courseparse.StoreCourse;
import com.syrarel.umooc.util.LogUtil;
import com.syrarel.umooc.util.WebURLConstans;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class GlossaryService {
    public GlossaryService() {

    }
    public void getCourseGlossary(final StoreCourse storeCourse, final Handler handler) {
        // The course id must be numeric after trimming, or Integer.valueOf throws before any
        // request is made. For example, id " 12" yields "...courses/glossary?courseID=12".
        String url = String.format(WebURLConstans.BACKEND_SERVICE_HOST + "/courses/glossary?" + "courseID=%d", Integer.valueOf(storeCourse.getId().trim()));
        // Cancels by the exact URL of the call about to start, so a repeated request for one
        // course replaces the earlier one.
        HttpUtils.cancelRequestCall(url);
        HttpUtils.getCall(url).asyncExecute(new RequestCall.RequestCallback() {
            @Override
            public void onFailed(RequestException errorMsg) {

            }

            @Override
            public void onSuccessed(RequestCall.ResponseResult responseResult) {
                // A non-successful response falls through with no action.
                if (responseResult.isSuccessful()) {
                    CourseParser courseParser = new CourseParser();
                    try {
                        JSONObject jsonObject = new JSONObject(responseResult.getData());
                        // Parsing needs both a JSON body and a "glossary" string field. Errors
                        // from either step are printed and dropped.
                        courseParser.parseXmlContent(storeCourse, jsonObject.getString("glossary"));
                        LogUtil.err("");
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
