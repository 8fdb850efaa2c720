// Stand-in for xUtils 2's HttpHandler (one GET over HttpURLConnection).
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs one GET over HttpURLConnection on a worker thread, into a file (with resume and rename) or into
 * a String; cancel() stops it without a callback.
 */
public class HttpHandler<T> {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final RequestCallBack<T> callBack;
    private volatile boolean cancelled;
    private volatile HttpURLConnection connection;

    /** target null reads the body as a UTF-8 String, otherwise it is written to that file. */
    public HttpHandler(final String url, final String target, final boolean autoResume, final boolean autoRename,
                       RequestCallBack<T> callBack) {
        this.callBack = callBack;
        // The transfer starts as soon as the handler is built, on a thread of its own, and is
        // always a GET; xUtils' RequestCallBack.onStart has no counterpart here.
        new Thread(new Runnable() {
            @Override
            public void run() {
                transfer(url, target, autoResume, autoRename);
            }
        }, "HttpHandler").start();
    }

    public void cancel() {
        cancelled = true;
        HttpURLConnection c = connection;
        if (c != null) {
            c.disconnect();
        }
    }

    @SuppressWarnings("unchecked")
    private void transfer(String url, String target, boolean autoResume, boolean autoRename) {
        try {
            HttpURLConnection c = connection = (HttpURLConnection) new URL(url).openConnection();
            File file = target == null ? null : new File(target);
            long have = autoResume && file != null && file.exists() ? file.length() : 0;
            if (have > 0) {
                c.setRequestProperty("Range", "bytes=" + have + "-");
            }
            int code = c.getResponseCode();
            if (code >= 300) {
                throw new HttpException(code, code + " " + c.getResponseMessage());
            }
            boolean append = have > 0 && code == 206;
            long length = c.getContentLengthLong();
            long total = length < 0 ? -1 : length + (append ? have : 0);
            long done = append ? have : 0;
            if (file != null && file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            OutputStream out = file == null ? new ByteArrayOutputStream() : new FileOutputStream(file, append);
            InputStream in = c.getInputStream();
            try {
                byte[] buf = new byte[8192];
                long last = 0;
                for (int n; (n = in.read(buf)) != -1; ) {
                    if (cancelled) {
                        return;
                    }
                    out.write(buf, 0, n);
                    done += n;
                    if (System.currentTimeMillis() - last > 100) {
                        last = System.currentTimeMillis();
                        loading(total, done);
                    }
                }
            } finally {
                in.close();
                out.close();
            }
            loading(total, done);
            Object result;
            if (file == null) {
                result = ((ByteArrayOutputStream) out).toString("UTF-8");
            } else {
                String disposition = c.getHeaderField("Content-Disposition");
                int i = disposition == null ? -1 : disposition.indexOf("filename=");
                if (autoRename && i >= 0) {
                    File renamed = new File(file.getParentFile(), disposition.substring(i + 9).split(";")[0].replace("\"", "").trim());
                    if (file.renameTo(renamed)) {
                        file = renamed;
                    }
                }
                result = file;
            }
            final ResponseInfo<T> info = new ResponseInfo<T>((T) result);
            post(new Runnable() {
                @Override
                public void run() {
                    callBack.onSuccess(info);
                }
            });
        } catch (final HttpException e) {
            failure(e);
        } catch (IOException e) {
            failure(new HttpException(0, String.valueOf(e.getMessage())));
        }
    }

    private void loading(final long total, final long current) {
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(total, current, false);
            }
        });
    }

    private void failure(final HttpException e) {
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(e, e.getMessage());
            }
        });
    }

    private void post(final Runnable r) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled && callBack != null) {
                    r.run();
                }
            }
        });
    }
}
