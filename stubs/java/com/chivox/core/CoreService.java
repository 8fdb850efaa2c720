// Stand-in for Chivox's CoreService (no scoring service here).
package com.chivox.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.chivox.cube.param.CoreCreateParam;
import com.chivox.cube.param.CoreLaunchParam;
import com.chivox.cube.util.constant.ErrorCode;

/**
 * The engine is created at once, but the cloud scoring service can't be reached here, so a stopped
 * recording is answered with an error on the main thread.
 */
public class CoreService {
    private static final CoreService INSTANCE = new CoreService();
    private OnLaunchProcessListener launchListener;

    public static CoreService getInstance() {
        return INSTANCE;
    }

    public void initCore(Context context, CoreCreateParam param, final OnCreateProcessListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onCompletion(0, new Engine());
            }
        });
    }

    public void recordStart(Context context, Engine engine, CoreLaunchParam param, OnLaunchProcessListener listener) {
        if (engine == null) {
            listener.onError(1, new ErrorCode.ErrorMsg(1, "engine not created", "评测引擎尚未就绪", "请稍后再试"));
            return;
        }
        engine.running = true;
        launchListener = listener;
        listener.onBeforeLaunch(System.currentTimeMillis());
    }

    public void recordStop(Engine engine) {
        engine.running = false;
        final OnLaunchProcessListener listener = launchListener;
        launchListener = null;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(2, new ErrorCode.ErrorMsg(2, "scoring service unreachable", "无法连接评测服务", "请检查网络后重试"));
                }
            });
        }
    }
}
