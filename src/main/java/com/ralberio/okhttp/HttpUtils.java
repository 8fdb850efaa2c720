/*
 * Builds OkHttp calls for GET, form or raw-body POST, and file download requests on one shared
 * client. Each builder turns a URL or RequestParams into a Request and hands it to newCall.
 * newCall wraps the request in a RequestCall and records it in a concurrent map keyed by URL, so
 * callers can cancel or forget it by that URL later. The map keeps one call per URL. A second
 * request to the same URL replaces the entry, and the earlier call is then out of reach of
 * cancelRequestCall and removeAll.
 */
package com.ralberio.okhttp;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 创建请求并按 url 记录正在进行的请求
 */
public class HttpUtils {
    /**
     * One client serves every call, so all requests share its connection pool and dispatcher
     * threads.
     */
    private static final OkHttpClient client = new OkHttpClient();
    /**
     * The key is the URL string the caller passed in, never the final URL with the query added.
     */
    private static final Map<String, RequestCall> requestCalls = new ConcurrentHashMap<>();

    public interface HttpCallback {
        void success(int statusCode, String responseString);

        void fail(String msg);
    }

    public static RequestCall getCall(String url) {
        return getCall(new RequestParams(url));
    }

    public static RequestCall getCall(RequestParams params) {
        HttpUrl.Builder url = HttpUrl.get(params.url).newBuilder();
        for (Map.Entry<String, String> e : params.formData.entrySet()) {
            url.addQueryParameter(e.getKey(), e.getValue());
        }
        return newCall(params.url, new Request.Builder().url(url.build()).get().build());
    }

    public static RequestCall postCall(RequestParams params) {
        RequestBody body;
        if (params.data != null) {
            // A raw body takes precedence, and formData is then ignored. Without a content type
            // the body goes out as UTF-8 plain text.
            body = RequestBody.create(MediaType.parse(params.contentType != null ? params.contentType : "text/plain;charset=UTF-8"), params.data);
        } else {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.formData.entrySet()) {
                form.add(e.getKey(), e.getValue());
            }
            body = form.build();
        }
        return newCall(params.url, new Request.Builder().url(params.url).post(body).build());
    }

    /**
     * 下载到 outputFilePath; breakpoint 为 true 且文件已有内容时从断点续传
     */
    public static RequestCall downloadCall(String url, String outputFilePath, boolean breakpoint) {
        Request.Builder builder = new Request.Builder().url(url).tag(new DownloadTag(outputFilePath));
        File file = new File(outputFilePath);
        // Resumes from the current file length, so a 1000-byte partial file sends "bytes=1000-". A
        // missing or empty file, or breakpoint false, downloads from the start.
        if (breakpoint && file.exists() && file.length() > 0) {
            builder.header("RANGE", "bytes=" + file.length() + "-");
        }
        return newCall(url, builder.build());
    }

    private static RequestCall newCall(String url, Request request) {
        RequestCall requestCall = new RequestCall(url, client.newCall(request));
        requestCalls.put(url, requestCall);
        return requestCall;
    }

    public static void cancelRequestCall(String url) {
        // The entry is removed before cancelling, so the map no longer holds the call. A null or
        // unknown URL does nothing.
        RequestCall requestCall = url == null ? null : requestCalls.remove(url);
        if (requestCall != null) {
            requestCall.cancel();
        }
    }

    /**
     * Forgets the call without cancelling it.
     */
    public static void removeRequestCall(String url) {
        if (url != null) {
            requestCalls.remove(url);
        }
    }

    public static void removeAll() {
        for (RequestCall requestCall : requestCalls.values()) {
            requestCall.cancel();
        }
        requestCalls.clear();
    }
}
