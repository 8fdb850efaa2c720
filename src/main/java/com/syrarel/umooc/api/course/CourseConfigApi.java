/*
 * Requests a course's answer plan for a user and posts the parsed CourseConfigDTO to a Handler.
 * Connectivity is checked first against the application instance, so an offline device gets an
 * immediate reply and no network call is made. Every reply uses what 0. obj is null when offline,
 * when the request fails or when parsing fails.
 */
package com.syrarel.umooc.api.course;

import android.os.Handler;
import android.os.Message;

import com.ralberio.okhttp.HttpUtils;
import com.ralberio.okhttp.RequestCall;
import com.ralberio.okhttp.exception.RequestException;
import com.ralberio.okhttp.utils.NetWorkUtil;
import com.syrarel.umooc.LEIApplication;
import com.syrarel.umooc.api.BaseApi;
import com.syrarel.umooc.dto.CourseConfigDTO;
import com.syrarel.umooc.util.WebURLConstans;

import java.io.IOException;

public class CourseConfigApi extends BaseApi{

    public void courseConfig(int userId,final int courseId,final Handler handler){
        if(null != handler){
            if(!NetWorkUtil.isNetWorkConnected(LEIApplication.getInstance())){
                handler.sendEmptyMessage(0);
            }else{
                // The path puts the course ID before the user ID, so course 12 and user 7 give
                // /courses/answerPlan/12/7.
                String url = String.format("%s/courses/answerPlan/%d/%d"
                        ,WebURLConstans.BACKEND_SERVICE_HOST,courseId,userId);
                HttpUtils.getCall(url).asyncExecute(new RequestCall.RequestCallback() {
                    @Override
                    public void onFailed(RequestException errorMsg) {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onSuccessed(RequestCall.ResponseResult responseResult) {
                        // A parse error falls into the same null-obj reply as a network failure.
                        try {
                            handler.sendMessage(Message.obtain(handler, 0, responseResult.getObjectData(CourseConfigDTO.class)));
                        } catch (IOException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(0);
                        }
                    }
                });
            }
        }

    }
}
