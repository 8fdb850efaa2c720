/*
 * Opens an Ntalker chat with the application's settingid1 once the storage permission group is
 * granted and storage checks valid; otherwise it requests that group at runtime and starts the
 * same chat from the grant callback.
 */
package com.syrarel.umooc;

import android.content.Context;

import cn.ntalker.api.Ntalker;
import cn.ntalker.manager.bean.ChatParamsBody;

import com.syrarel.core.utils.PermissionCheckUtils;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;

import java.util.List;

public class ActivityRouter {

    public static void smartService(Context context) {
        // Both checks must pass; with permission granted but storageValid() false, the request
        // path is still taken.
        if (AndPermission.hasPermissions(context, Permission.Group.STORAGE)
                && PermissionCheckUtils.storageValid()) {
            ChatParamsBody chatParamsBody = new ChatParamsBody();
            chatParamsBody.settingId = LEIApplication.settingid1;
            Ntalker.getInstance().startChat(context, chatParamsBody);
        } else {
            AndPermission.with(context).runtime().permission(Permission.Group.STORAGE).
                    onGranted(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> permissions) {
                            // Mirrors the direct path above, so chat parameter changes belong in
                            // both places.
                            ChatParamsBody chatParamsBody = new ChatParamsBody();
                            chatParamsBody.settingId = LEIApplication.settingid1;
                            Ntalker.getInstance().startChat(context, chatParamsBody);
                        }
                    }).onDenied(new Action<List<String>>() {
                // Empty on denial, so no chat starts.
                @Override
                public void onAction(List<String> permissions) {

                }
            }).start();
        }
    }

}
