// Stand-in for Qiniu's UploadManager (uploads go to the backend replacement).
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The cloud can't be reached here, so put() POSTs the file's bytes to the backend replacement at
 * <backend.host>qiniu/<key>?token=<token>, which stores and serves it.
 */
public class UploadManager {
    public UploadManager() {
    }

    public void put(final File file, final String key, final String token, final UpCompletionHandler complete,
                    final UploadOptions options) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                ResponseInfo info;
                JSONObject body = null;
                try {
                    String host = System.getProperty("backend.host", "https://www.platform.example/ios/");
                    String path = URLEncoder.encode(key, "UTF-8").replace("+", "%20").replace("%2F", "/");
                    HttpURLConnection c = (HttpURLConnection) new URL(host + "qiniu/" + path + "?token="
                            + URLEncoder.encode(token, "UTF-8")).openConnection();
                    c.setRequestMethod("POST");
                    c.setDoOutput(true);
                    // options is read without a null check here, unlike Qiniu's UploadManager,
                    // which falls back to default options when given null.
                    c.setRequestProperty("Content-Type", options.mimeType != null ? options.mimeType : "application/octet-stream");
                    final long length = file.length();
                    // The whole file goes in one request, while Qiniu's manager uploads large
                    // files in resumable chunks.
                    c.setFixedLengthStreamingMode(length);
                    InputStream in = new FileInputStream(file);
                    try {
                        OutputStream out = c.getOutputStream();
                        byte[] buf = new byte[8192];
                        long sent = 0;
                        int lastPercent = -1;
                        for (int n; (n = in.read(buf)) != -1; ) {
                            if (options.cancellationSignal != null && options.cancellationSignal.isCancelled()) {
                                c.disconnect();
                                finish(main, complete, key, new ResponseInfo(-2, "cancelled"), null);
                                return;
                            }
                            out.write(buf, 0, n);
                            sent += n;
                            final double percent = (double) sent / length;
                            if (options.progressHandler != null && (int) (percent * 100) != lastPercent) {
                                lastPercent = (int) (percent * 100);
                                main.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        options.progressHandler.progress(key, percent);
                                    }
                                });
                            }
                        }
                        out.close();
                    } finally {
                        in.close();
                    }
                    int code = c.getResponseCode();
                    InputStream answer = code < 400 ? c.getInputStream() : c.getErrorStream();
                    ByteArrayOutputStream text = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    for (int n; answer != null && (n = answer.read(buf)) != -1; ) {
                        text.write(buf, 0, n);
                    }
                    info = new ResponseInfo(code, code == 200 ? null : text.toString("UTF-8"));
                    if (code == 200) {
                        body = new JSONObject(text.toString("UTF-8"));
                    }
                } catch (Exception e) {
                    info = new ResponseInfo(-1, e.toString());
                }
                finish(main, complete, key, info, body);
            }
        }, "UploadManager").start();
    }

    private static void finish(Handler main, final UpCompletionHandler complete, final String key,
                               final ResponseInfo info, final JSONObject body) {
        main.post(new Runnable() {
            @Override
            public void run() {
                complete.complete(key, info, body);
            }
        });
    }
}
