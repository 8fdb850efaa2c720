/*
 * Loads a class's member list from the backend and delivers only the student members to a Handler.
 * The running call is kept in a field so cancel can abort it. A second classMember call replaces
 * that reference, so only the newest request can be cancelled. Success and failure both use what
 * 0, with obj null on failure.
 */
package com.syrarel.umooc.api;

import android.os.Handler;
import android.os.Message;

import com.ralberio.okhttp.HttpUtils;
import com.ralberio.okhttp.RequestCall;
import com.ralberio.okhttp.exception.RequestException;
import com.syrarel.table.UserInfo;
import com.syrarel.umooc.model.ClassMemberPO;
import com.syrarel.umooc.util.WebURLConstans;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ClassApi extends BaseApi{

    private RequestCall requestCall;

    public void classMember(final int classId, final Handler handler){
        if(null != handler){
            String url = String.format("%s/class/getClassInfo/%d",WebURLConstans.BACKEND_SERVICE_HOST,classId);
            requestCall = HttpUtils.getCall(url).asyncExecute(new RequestCall.RequestCallback() {
                @Override
                public void onFailed(RequestException errorMsg) {
                    handler.sendMessage(Message.obtain(handler,0));
                }

                @Override
                public void onSuccessed(RequestCall.ResponseResult responseResult) {
                    try {

                        List<ClassMemberPO> classMemberList = responseResult.getListObjectData(ClassMemberPO.class);
                        ArrayList<ClassMemberPO> resultList = new ArrayList<>();
                        // Members whose role is not UserInfo.ROLE_STU are dropped; a reply with
                        // one teacher and three students yields a list of three.
                        for(ClassMemberPO po:classMemberList){
                            if(po.getRole() == UserInfo.ROLE_STU){
                                resultList.add(po);
                            }
                        }

                        // This message has no target of its own; sendMessage attaches the handler.
                        Message message = Message.obtain();
                        message.what = 0;
                        message.obj = resultList;
                        handler.sendMessage(message);
                    } catch (IOException e) {
                        e.printStackTrace();
                        handler.sendMessage(Message.obtain(handler,0));
                    }
                }
            });
        }

    }

    @Override
    public void cancel() {
        // Base cancellation runs first. The stored call is then aborted and cleared, so a repeated
        // cancel does nothing further.
        super.cancel();
        if(null != requestCall){
            requestCall.cancel();
            requestCall = null;
        }

    }
}
