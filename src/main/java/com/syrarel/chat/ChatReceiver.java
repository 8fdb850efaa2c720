/*
 * Handles chat events by extending the library receiver. After the library handling, a forced
 * offline also starts the core service's logout intent, and opening a group profile opens the
 * class details screen for that group.
 */
package com.syrarel.chat;

import android.content.Intent;

import com.mivatro.chatlib.receiver.ChatBroadcastReceiver;
import com.syrarel.core.service.CoreService;
import com.syrarel.umooc.message.activity.ClassDetailsActivity;

public class ChatReceiver extends ChatBroadcastReceiver {

    @Override
    public  void onForceOffline(){
        // 被其他terminal踢下线
        super.onForceOffline();
        getContext().startService(CoreService.showLogOutIntent());

    }


    @Override
    public void onUserSigExpired() {
        //用户票据过期
        super.onUserSigExpired();
    }

    @Override
    public void profile(String peer) {
        super.profile(peer);
    }


    /**
     * 打开对应班级的详情页
     */
    @Override
    public void groupProfile(String groupID){
        super.groupProfile(groupID);
        // The trimmed group ID must be a decimal integer or parseInt throws. The new-task flag
        // lets the start work from a context that is not an Activity.
        getContext().startActivity(new Intent(getContext(), ClassDetailsActivity.class)
                .putExtra("classId", Integer.parseInt(groupID.trim()))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
