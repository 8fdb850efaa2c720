// Stand-in for the Ntalker customer-service SDK: its service can't be reached here, so startChat says so.
package cn.ntalker.api;

import android.content.Context;
import android.widget.Toast;

import cn.ntalker.manager.bean.ChatParamsBody;

public class Ntalker {
    private static final Ntalker INSTANCE = new Ntalker();

    public static Ntalker getInstance() {
        return INSTANCE;
    }

    /** Returns 0 when a chat opens; here it never does. */
    public int startChat(Context context, ChatParamsBody params) {
        Toast.makeText(context, "在线客服暂不可用", Toast.LENGTH_SHORT).show();
        return -1;
    }
}
