/*
 * Wraps one OkHttp Call and runs it either synchronously through execute or on OkHttp's dispatcher
 * through asyncExecute, turning the Response into a ResponseResult. When the request carries a
 * DownloadTag and the response succeeds, downloadProcess streams the body into the tag's file
 * instead of reading it into memory, and posts progress to the callback. Both paths, the download
 * loop and cancel share the volatile isExecuting flag, so clearing it stops a download between
 * chunks. Both paths pass url to HttpUtils.removeRequestCall before handling the outcome.
 */
package com.ralberio.okhttp;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ralberio.okhttp.exception.RequestException;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.Okio;

/**
 * 请求的操作 取消,执行和回调
 */
public class RequestCall {
    /**
     * Key handed to HttpUtils.removeRequestCall when the call ends.
     */
    private String url;
    private Call call;
    private RequestCallback requestCallback;
    /**
     * cancel may clear this from another thread while the download loop reads it on the thread
     * running the call, hence volatile.
     */
    private volatile boolean isExecuting = false;

    RequestCall(String url, Call call) {
        this.url = url;
        this.call = call;
    }

    public void setRequestCallback(RequestCallback requestCallback) {
        this.requestCallback = requestCallback;
    }

    /**
     * Callers subclass this. Every callback is posted through mHandler, which is bound to the main
     * looper, so they run on the main thread even though OkHttp delivers results on its own
     * threads.
     */
    public abstract static class RequestCallback {
        //主线程中执行回调
        Handler mHandler = new Handler(Looper.getMainLooper());

        //请求成功的回调
        public abstract void onSuccessed(ResponseResult responseBody);

        //请求失败的回调
        public abstract void onFailed(RequestException error);

        //如果是下载的,下载过程的回调
        public void onLoading(long totalLength, long currentLength) {
        }
    }

    /**
     * One Moshi instance shared by every ResponseResult for JSON parsing.
     */
    private static Moshi moshi;

    static {
        moshi = new Moshi.Builder().build();
    }

    //请求返回的结果
    public static class ResponseResult {
        private ResponseBody responseBody;
        private int code;
        private long contentLength = -1;
        private boolean isSuccessful;
        private String errorMsg;
        private Headers headers;
        private String data;

        /**
         * Copies status, headers, message and content length at once. The body is only kept here
         * and is read later by getData or the download loop. contentLength stays -1 when there is
         * no body.
         */
        ResponseResult(Response response) throws IOException {
            this.responseBody = response.body();
            this.code = response.code();
            if (response.body() != null) {
                this.contentLength = response.body().contentLength();
            }
            this.isSuccessful = response.isSuccessful();
            this.errorMsg = response.message();
            headers = response.headers();
        }

        public <T> T getObjectData(Class<T> clazz) throws IOException {
            JsonAdapter<T> jsonAdapter = moshi.adapter(clazz);
            return jsonAdapter.fromJson(getData());
        }

        public <T> List<T> getListObjectData(Class<T> clazz) throws IOException {
            Type types = Types.newParameterizedType(List.class, clazz);
            JsonAdapter<List<T>> jsonAdapter = moshi.adapter(types);
            return jsonAdapter.fromJson(getData());
        }

        /**
         * An OkHttp body can be consumed only once, so the text is cached on first read. Later
         * calls and both JSON parsers reuse it.
         */
        public String getData() throws IOException {
            if (data == null) {
                data = responseBody.string();
            }
            return data;
        }

        public int getCode() {
            return code;
        }

        public long getContentLength() {
            return contentLength;
        }

        public String getErrorMsg() {
            return errorMsg;
        }

        public boolean isSuccessful() {
            return isSuccessful;
        }

        public Headers getHeaders() {
            return headers;
        }

        ResponseBody getResponseBody() {
            return responseBody;
        }
    }

    //同步执行调用
    public ResponseResult execute() throws Exception {
        // The flag is raised before the call so that cancel can reach it. When call is null or was
        // already executed, responseResult stays null and a NullPointerException is thrown after
        // cleanup.
        isExecuting = true;
        Response response;
        ResponseResult responseResult = null;
        if (call != null && !call.isExecuted()) {
            try {
                response = call.execute();
                responseResult = new ResponseResult(response);
            } catch (IOException e) {
                HttpUtils.removeRequestCall(url);
                isExecuting = false;
                throw e;
            }
        }
        HttpUtils.removeRequestCall(url);
        if (responseResult == null) {
            isExecuting = false;
            throw new NullPointerException();
        }

        if (isDownload(responseResult)) {
            try {
                downloadProcess(responseResult);
            } catch (Exception e) {
                isExecuting = false;
                e.printStackTrace();
                throw e;
            }
        } else {
            // Non-download responses, including unsuccessful ones, have their body read into
            // memory here, so the caller gets the text without touching the network again.
            responseResult.getData();
        }

        isExecuting = false;
        return responseResult;
    }

    //异步执行请求
    public RequestCall asyncExecute(RequestCallback callback) {
        // Replaces any callback set earlier through setRequestCallback.
        this.requestCallback = callback;
        isExecuting = true;
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                isExecuting = false;
                HttpUtils.removeRequestCall(url);
                if (requestCallback != null) {
                    requestCallback.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Failures raised from onResponse already arrive as RequestException
                            // with the HTTP code. Transport errors are wrapped with code -1.
                            RequestException exception;
                            if (e instanceof RequestException) {
                                exception = (RequestException) e;
                            } else {
                                exception = new RequestException(-1, e.getMessage());
                            }
                            requestCallback.onFailed(exception);
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                HttpUtils.removeRequestCall(url);
                final ResponseResult responseResult = new ResponseResult(response);
                // An unsuccessful status is routed through onFailure with the status code and body
                // text, so the caller sees it in onFailed rather than onSuccessed.
                if (!responseResult.isSuccessful()) {
                    Log.e("RequestCall", url + "   request fail====" + responseResult.getData());
                    isExecuting = false;
                    onFailure(call, new RequestException(response.code(), responseResult.getData()));
                } else {
                    if (isDownload(responseResult)) {
                        try {
                            downloadProcess(responseResult);
                        } catch (Exception e) {
                            e.printStackTrace();
                            isExecuting = false;
                            onFailure(call, new RequestException(response.code(), e.getMessage()));
                            return;
                        }
                    } else {
                        // The body is read on OkHttp's thread before posting, so onSuccessed can
                        // call getData on the main thread without network access.
                        responseResult.getData();
                    }
                    isExecuting = false;
                    if (requestCallback != null) {
                        requestCallback.mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                requestCallback.onSuccessed(responseResult);
                            }
                        });
                    }
                }
            }
        });
        return this;
    }

    private boolean isDownload(ResponseResult responseResult) {
        // Only a successful response whose request tag is a DownloadTag is written to a file.
        return responseResult.isSuccessful() && (call.request().tag() != null) && (call.request().tag() instanceof DownloadTag);
    }

    //查看服务器是否支持断点 true:支持  false:不支持
    private boolean isSupportRange(ResponseResult response) {
        // When Accept-Ranges is present it decides alone and must equal bytes exactly.
        // Content-Range is checked for a bytes prefix only when Accept-Ranges is absent.
        if (response != null) {
            String ranges = response
                    .getHeaders()
                    .get("Accept-Ranges");
            if (ranges != null) {
                return "bytes".equals(ranges);
            }

            ranges = response
                    .getHeaders()
                    .get("Content-Range");
            if (ranges != null) {
                return ranges.startsWith("bytes");
            }
        }
        return false;
    }

    //下载的过程
    private void downloadProcess(ResponseResult responseResult) throws Exception {
        // Resuming needs both a RANGE header on the request and range support in the response.
        // Otherwise the file is overwritten from the start.
        String range = call.request().header("RANGE");
        DownloadTag downloadTag = (DownloadTag) call.request().tag();
        String outputFilePath = downloadTag.outputFilePath;
        InputStream inputStream = responseResult.getResponseBody().byteStream();
        BufferedSink bufferedSink = null;
        byte[] buf = new byte[2048];
        long totalLength = responseResult.getContentLength();
        try {
            long currentLength = 0;
            File file = new File(outputFilePath);
            if (!(range != null && isSupportRange(responseResult))) {
                bufferedSink = Okio.buffer(Okio.sink(file));
            } else {
                // In resume mode, progress counts the bytes already on disk. With 400 bytes in the
                // file and a response length of 600, totalLength becomes 1000 and reporting starts
                // at 400.
                currentLength = file.length();
                totalLength = totalLength + currentLength;
                bufferedSink = Okio.buffer(Okio.appendingSink(file));
            }

            // A fresh download whose response reports zero length fails here before anything is
            // read.
            if (totalLength == 0 && currentLength == 0) {
                throw new Exception("file size is zore...");
            }
            // Reads 2048-byte chunks until the end of the stream or until cancel clears
            // isExecuting.
            while (isExecuting) {
                int len = inputStream.read(buf);
                if (len != -1) {
                    //将本次读到的数据写入本地磁盘中
                    bufferedSink.write(buf, 0, len);
                    //累加已读的字节数
                    currentLength += len;
                    if (requestCallback != null) {
                        // Copies the counters into finals because the posted Runnable runs later
                        // on the main thread while the counters keep changing.
                        final long finalCurrentLength = currentLength, finalTotalLength = totalLength;
                        requestCallback.mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                requestCallback.onLoading(finalTotalLength, finalCurrentLength);
                            }
                        });
                    }
                    continue;
                }
                break;
            }
            // Leaving the loop with the flag cleared means cancel ran, so the partial file is
            // reported as an IOException. The finally block still closes both streams.
            if (!isExecuting) {
                throw new IOException("Canceled");
            }
        } catch (Exception e) {
            throw e;
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
            if (bufferedSink != null) {
                bufferedSink.close();
            }
        }
    }

    //取消请求
    public void cancel() {
        // call.cancel is only issued while executing, but the flag is cleared in every case so
        // that a running download loop exits.
        if (isExecuting) {
            call.cancel();
        }
        isExecuting = false;
    }

    public boolean isExecuting() {
        return isExecuting;
    }
}
