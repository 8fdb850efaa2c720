/*
 * Runs one HTTP request at a time for a subclass: GET, POST, PUT and DELETE fetch a text body, and
 * a download streams bytes into the file at mFile. Each public execute method first calls
 * cancel(), then builds a Handler in mHttpHandler and starts a worker in mHttpThread, which calls
 * a private executeHttp method. For text requests that method opens a fresh HttpClient, adds
 * account headers, stores the body with setResponse and hands it to handleResponse on HTTP 200;
 * the download uses HttpURLConnection and posts length and progress messages instead. The worker
 * then posts success or failure followed by destroy, which the handler turns into handleSucceed or
 * handleFail and then handleDestroy. cancel() nulls both fields, and each worker posts only while
 * they still point to itself, so a replaced request stays silent.
 */
package com.syrarel.umooc.loader;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import com.syrarel.core.utils.ResourceUtils;
import com.syrarel.dongcai.R;
import com.syrarel.table.UserInfo;
import com.syrarel.umooc.courseparse.StoreCourse;
import com.syrarel.umooc.manager.ManagerFactory;
import com.syrarel.umooc.util.JsonUtil;
import com.syrarel.umooc.util.LogUtil;
import com.syrarel.umooc.util.WebURLConstans;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.CharBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基础数据获取类
 */
public abstract class BaseLoader {

    //访问服务器及下载课件时 一些流的创建是否正确
    public int request_type;

    /**
     * Sent as a timestamp header by GET requests, and only when non-null; no other request method
     * here reads it.
     */
    private String timestamp;

    /**
     * These digit strings become err_msg in executeHttpFile: "0" for an I/O error during the copy
     * other than an unexpected end of stream, "1" for any other download failure including
     * cancellation, and "3" for a stream cut short.
     */
    protected static final String ERROR_CODE_NO_SPACE = "0";
    protected static final String ERROR_CODE_REQUEST_RECORESE = "1";
    protected static final String ERROR_CODE_EXTRACT = "2";
    protected static final String ERROR_CODE_NETWORK_STOP = "3";

    /**
     * 请求失败标志
     */
    private static final int HTTP_HANDLER_MESSAGE_FAIL = 0x02;

    /**
     * 正在执行标志
     */
    private static final int HTTP_HANDLER_MESSAGE_PROCESS = 0x04;

    /**
     * 销毁任务
     */
    private static final int HTTP_HANDLER_MESSAGE_DESTROY = 0x03;

    /**
     * The what code of the message whose obj carries the expected download size as a Long; only
     * the executeFile handler acts on it.
     */
    private static final int HTTP_HANDLER_MESSAGE_CONTENT_LENGTH = 0x00;



    /**
     * 服务
     */
    public static String SERVICE_HOST = WebURLConstans.BACKEND_SERVICE_HOST;

    public static String BACKEND_SERVICE_HOST = WebURLConstans.BACKEND_SERVICE_HOST;

    /**
     * 连接超时
     */
    protected static int HTTP_TIME_OUT = 60 * 1000;
    /**
     * 成功
     */
    private static final int HTTP_HANDLER_MESSAGE_SUCCEED = 0X01;
    /**
     * context
     */
    protected Context mContext;
    /**
     * 执行任务的线程，用于取消
     */
    protected Thread mHttpThread;

    /**
     * 处理结果的本地handler
     */
    protected Handler mHttpHandler;

    /**
     * URL
     */
    protected String mUrl;

    /**
     * 服务器端返回的jsons
     */
    private String mResponse;

    /**
     * 页面参数
     */
    protected HashMap<String, String> pMap;

    /**
     * 临时文件路径
     */
    private String mFile;

    /**
     * Token
     */
    private String mToken;

    /**
     * 课程对象
     */
    private StoreCourse mStoreCourse;

    /**
     * 异常信息
     */
    public String err_msg;

    /**
     * Read once in the constructor; role headers, and the userId header of PUT, come from this
     * snapshot rather than from the account as it is when the request runs.
     */
    private UserInfo user;

    /**
     * Called on the handler's thread with the expected download size before any bytes are copied;
     * the default does nothing. The value is the StoreCourse size when positive, otherwise the
     * connection's content length, which is -1 when the server does not report one.
     */
    public void handleContentLength(long len) {
    }

    /**
     * 网络处理完毕后，需要用户重写的方法
     */
    public abstract void handleSucceed();

    /**
     * 只当用户强制停止掉网络处理完毕，handleDestroy()方法将不会再执行
     */
    public abstract void handleDestroy();

    /**
     * 网络请求失败时，需要用户重写的方法
     */
    public abstract void handleFail();

    /**
     * 网络请求被order user 时,需要用户重写的方法
     */
    public abstract void handleCancel();

    /**
     * 读取服务器传输数据进度，默认为空方法
     *
     * @param len
     */
    public void handleProcess(long len) {
    }

    /**
     * 使用jsons初始化请求，需要用户重写的方法
     *
     * @param json
     */
    public abstract boolean handleResponse(String json);

    /**
     * 任务请求超时时间
     */
    private int mTimeout;

    /**
     * True only when the active network reports connected or connecting; a missing
     * ConnectivityManager or no active network gives false, and each execute method then takes its
     * offline branch.
     */
    public boolean isNetworkAvailable() {
        boolean ret = false;
        ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            NetworkInfo networkinfo = manager.getActiveNetworkInfo();
            if (networkinfo != null) {
                ret = networkinfo.isConnectedOrConnecting();
            }
        }
        return ret;
    }

    /**
     * Calls getUser() on the current account at once, so an account must exist when a loader is
     * built. The timeout starts at HTTP_TIME_OUT and can be changed with setTimeout before a
     * request starts.
     */
    public BaseLoader(Context context) {
        this.mContext = context;
        this.user = ManagerFactory.managerFactory().accountManager()
                .getAccount().getUser();
        this.mTimeout = BaseLoader.HTTP_TIME_OUT;
    }

    /**
     * 创建HTTPClient客户端
     *
     * @return HTTPClient客户端
     */
    private HttpClient createHttpClient() {
        // Each request gets a new client and connection manager, which destroyHttpClient shuts
        // down before the request method returns. The connect and socket read timeouts are both
        // mTimeout, which defaults to HTTP_TIME_OUT, 60 000 ms.
        HttpParams params = new BasicHttpParams();

        // 超时
        params.setIntParameter(CoreConnectionPNames.SO_TIMEOUT, mTimeout);
        params.setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
                mTimeout);
        HttpConnectionParams.setConnectionTimeout(params,
                mTimeout);

        // HTTP Protocol版本
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);

        // Scheme: 包括HTTP/HTTPS
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        // Only http and https URLs can be executed by this client; ports 80 and 443 apply when the
        // URL names none.
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

        ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
        HttpClient httpClient = new DefaultHttpClient(cm, params);

        return httpClient;
    }

    /**
     * 销毁HTTPClient客户端
     *
     * @param client HTTPClient对象
     */
    private void destroyHttpClient(HttpClient client) {
        // Shutting down the manager closes the connections it holds; because each request builds
        // its own client, other requests keep theirs.
        if (client != null) {
            client.getConnectionManager().shutdown();
        }
    }

    public StoreCourse getStoreCourse() {
        return mStoreCourse;
    }

    public void setStoreCourse(StoreCourse mStoreCourse) {
        this.mStoreCourse = mStoreCourse;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        this.mToken = token;
    }


    /**
     * Holds the last body from setResponse until the DESTROY message sets it to null, so
     * subclasses should read it inside handleResponse, handleSucceed or handleFail.
     */
    protected String getResponse() {
        return mResponse;
    }

    public void setResponse(String response) {
        this.mResponse = response;
    }

    /**
     * Takes effect for connections opened after the call, because createHttpClient and
     * executeHttpFile read mTimeout on the worker when they build the connection.
     */
    public void setTimeout(int timeout) {
        mTimeout = timeout;
    }

    public int getTimeout() {
        return mTimeout;
    }

    /**
     * GET请求
     */
    public void executeGet() {
        // Interrupts any earlier worker and nulls its handler so that its outcome is dropped; this
        // also calls handleCancel at the start of every request.
        cancel();
        if (isNetworkAvailable()) {
            final BaseLoader loader = this;
            // new Handler() binds to the calling thread's Looper, so the execute methods must be
            // called on a thread that has one, and all callbacks run there.
            mHttpHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // A succeeded or failed message is always followed by DESTROY on the same
                    // queue, so handleDestroy runs after handleSucceed or handleFail.
                    if (msg.what == HTTP_HANDLER_MESSAGE_SUCCEED) {
                        loader.handleSucceed();
                    } else if (msg.what == HTTP_HANDLER_MESSAGE_FAIL) {
                        loader.handleFail();
                    } else if (msg.what == HTTP_HANDLER_MESSAGE_DESTROY) {
                        loader.handleDestroy();
                        // The body is dropped once handleDestroy returns; a later getResponse()
                        // gives null until the next request stores one.
                        mResponse = null;
                    }
                }
            };
            // handleResponse runs on this worker thread inside executeHttpGet, not on the
            // handler's thread; only the succeed, fail and destroy callbacks run on the Looper
            // thread.
            mHttpThread = new Thread() {
                @Override
                public void run() {
                    boolean ret = false;
                    try {
                        // On HTTP 200 the result is what handleResponse returned; an exception
                        // thrown from handleResponse escapes executeHttpGet and is caught below as
                        // a failure.
                        ret = executeHttpGet(mUrl);
                    } catch (Exception e) {
                        ret = false;
                        e.printStackTrace();
                    }
                    // 防止已经被cancel掉
                    Handler handler = mHttpHandler;
                    // The handler is read once into a local so a cancel() between the check and
                    // the sends cannot null it; the identity test keeps a worker that was replaced
                    // by cancel() or a newer request from posting.
                    if (handler != null && mHttpThread == this) {
                        if (ret) {
                            handler.sendEmptyMessage(HTTP_HANDLER_MESSAGE_SUCCEED);
                        } else {
                            handler.sendEmptyMessage(HTTP_HANDLER_MESSAGE_FAIL);
                        }
                        try {
                            handler.sendEmptyMessage(HTTP_HANDLER_MESSAGE_DESTROY);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            mHttpThread.start();
        } else {
            // Offline path: no worker starts, and this handler is not kept in mHttpHandler, so
            // cancel() does not stop the fail and destroy calls it makes.
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    handleFail();
                    handleDestroy();
                    mResponse = null;
                }
            };
            // The 200 ms delay means handleFail and handleDestroy run after executeGet has
            // returned, as they would for a real request; the what value is ignored by this
            // handler.
            handler.sendEmptyMessageDelayed(0, 200);
        }

    }

    /**
     * POST请求
     *
     * @param params 参数
     */
    public void executePost(String params) {
        // Same lifecycle as executeGet; params is sent as the raw body only when pMap holds no
        // entries.
        cancel();
        if (isNetworkAvailable()) {
            final String param = params;
            final BaseLoader loader = this;
            mHttpHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == HTTP_HANDLER_MESSAGE_SUCCEED) {
                        loader.handleSucceed();
                    } else if (msg.what == HTTP_HANDLER_MESSAGE_FAIL) {
                        loader.handleFail();
                    } else if (msg.what == HTTP_HANDLER_MESSAGE_DESTROY) {
                        loader.handleDestroy();
                        mResponse = null;
                    }
                }
            };
            mHttpThread = new Thread() {
                @Override
                public void run() {
                    boolean ret = false;
                    try {
                        // mUrl is read when the worker runs, so changing it with setUrl right
                        // after this call can change the target.
                        ret = executeHttpPost(mUrl, param);
                    } catch (Exception e) {
                        ret = false;
                        e.printStackTrace();
                    }
                    // 防止已经被cancel掉
                    Handler handler = mHttpHandler;
                    if (handler != null && mHttpThread == this) {
                        if (ret) {
                            handler.sendEmptyMessage(HTTP_HANDLER_MESSAGE_SUCCEED);
                        } else {
                            handler.sendEmptyMessage(HTTP_HANDLER_MESSAGE_FAIL);
                        }
                        try {
                            handler.sendEmptyMessage(HTTP_HANDLER_MESSAGE_DESTROY);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            mHttpThread.start();
        } else {
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    handleFail();
                    handleDestroy();
                    mResponse = null;
                }
            };
            handler.sendEmptyMessageDelayed(0, 200);
        }

    }

    /**
     * 线程中执行POST请求
     *
     * @param params 参数
     * @return 是否成功
     */
    public boolean executePostOnThread(String params) {
        // Runs the POST on the calling thread with no handler, no cancel check and no succeed,
        // fail or destroy callbacks; handleResponse still runs inside it. Android forbids network
        // access on the main thread, so call this from a background thread.
        if (isNetworkAvailable()) {
            return executeHttpPost(mUrl, params);
        } else {
            return false;
        }
    }

    /**
     * put请求
     */
    public void executePut() {
        // Same lifecycle as executeGet; the PUT carries no body.
        cancel();
        if (isNetworkAvailable()) {
            final BaseLoader loader = this;
            mHttpHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == HTTP_HANDLER_MESSAGE_SUCCEED) {
                        loader.handleSucceed();
                    } else if (msg.what == HTTP_HANDLER_MESSAGE_FAIL) {
                        loader.handleFail();
                    } else if (msg.what == HTTP_HANDLER_MESSAGE_DESTROY) {
                        loader.handleDestroy();
                        mResponse = null;
                    }
                }
            };
            mHttpThread = new Thread() {
                @Override
                public void run() {
                    boolean ret = false;
                    try {
                        ret = executeHttpPut(mUrl);
                    } catch (Exception e) {
                        ret = false;
                        e.printStackTrace();
                    }
                    // 防止已经被cancel掉
                    Handler handler = mHttpHandler;
                    if (handler != null && mHttpThread == this) {
                        if (ret) {
                            handler.sendEmptyMessage(HTTP_HANDLER_MESSAGE_SUCCEED);
                        } else {
                            handler.sendEmptyMessage(HTTP_HANDLER_MESSAGE_FAIL);
                        }
                        try {
                            handler.sendEmptyMessage(HTTP_HANDLER_MESSAGE_DESTROY);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            mHttpThread.start();
        } else {
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    handleFail();
                    handleDestroy();
                    mResponse = null;
                }
            };
            handler.sendEmptyMessageDelayed(0, 200);
        }

    }


    /**
     * delete请求
     */
    public void executeDelete() {
        // Same lifecycle as executeGet; the DELETE carries no body.
        cancel();
        if (isNetworkAvailable()) {
            final BaseLoader loader = this;
            mHttpHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == HTTP_HANDLER_MESSAGE_SUCCEED) {
                        loader.handleSucceed();
                    } else if (msg.what == HTTP_HANDLER_MESSAGE_FAIL) {
                        loader.handleFail();
                    } else if (msg.what == HTTP_HANDLER_MESSAGE_DESTROY) {
                        loader.handleDestroy();
                        mResponse = null;
                    }
                }
            };
            mHttpThread = new Thread() {
                @Override
                public void run() {
                    boolean ret = false;
                    try {
                        ret = executeHttpDelete(mUrl);
                    } catch (Exception e) {
                        ret = false;
                        e.printStackTrace();
                    }
                    // 防止已经被cancel掉
                    Handler handler = mHttpHandler;
                    if (handler != null && mHttpThread == this) {
                        if (ret) {
                            handler.sendEmptyMessage(HTTP_HANDLER_MESSAGE_SUCCEED);
                        } else {
                            handler.sendEmptyMessage(HTTP_HANDLER_MESSAGE_FAIL);
                        }
                        try {
                            handler.sendEmptyMessage(HTTP_HANDLER_MESSAGE_DESTROY);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            mHttpThread.start();
        } else {
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    handleFail();
                    handleDestroy();
                    mResponse = null;
                }
            };
            handler.sendEmptyMessageDelayed(0, 200);
        }


    }

    /**
     * 文件下载请求
     *
     * @param file 文件路径
     */
    public void executeFile(String file) {
        // Same lifecycle as executeGet, plus content-length and progress messages; mUrl is the
        // source and the file argument the destination.
        cancel();
        // Stored before the network check, so the offline branch leaves mFile set; only the
        // DESTROY message of the online path clears it.
        mFile = file;
        LogUtil.debug(mFile);
        if (isNetworkAvailable()) {
            final BaseLoader loader = this;
            mHttpHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // The worker boxes both the length and the progress count as Long, and these
                    // casts unbox them for the callbacks.
                    if (msg.what == HTTP_HANDLER_MESSAGE_CONTENT_LENGTH) {
                        Long length = (Long) msg.obj;
                        loader.handleContentLength(length);
                    } else if (msg.what == HTTP_HANDLER_MESSAGE_SUCCEED) {
                        loader.handleSucceed();
                    } else if (msg.what == HTTP_HANDLER_MESSAGE_PROCESS) {
                        Long process = (Long) msg.obj;
                        loader.handleProcess(process);
                    } else if (msg.what == HTTP_HANDLER_MESSAGE_FAIL) {
                        loader.handleFail();
                    } else if (msg.what == HTTP_HANDLER_MESSAGE_DESTROY) {
                        loader.handleDestroy();
                        mResponse = null;
                        // The path is cleared together with the body, so a second download needs a
                        // new executeFile call with its path.
                        mFile = null;
                    }
                }
            };
            mHttpThread = new Thread() {
                @Override
                public void run() {
                    boolean ret = false;
                    try {
                        // executeHttpFile returns true only after the whole stream is copied and
                        // the file closed; a cancel during the copy makes it return false, but the
                        // identity check below then suppresses every message.
                        ret = executeHttpFile(mUrl);
                    } catch (Exception e) {
                        ret = false;
                        e.printStackTrace();
                    }
                    // 防止已经被cancel掉
                    Handler handler = mHttpHandler;
                    if (handler != null && mHttpThread == this) {
                        if (ret) {
                            handler.sendEmptyMessage(HTTP_HANDLER_MESSAGE_SUCCEED);
                        } else {
                            handler.sendEmptyMessage(HTTP_HANDLER_MESSAGE_FAIL);
                        }
                        try {
                            handler.sendEmptyMessage(HTTP_HANDLER_MESSAGE_DESTROY);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            mHttpThread.start();
        } else {
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    handleFail();
                    handleDestroy();
                    mResponse = null;
                }
            };
            // As in executeGet, the offline path reports failure after 200 ms and never touches
            // the file.
            handler.sendEmptyMessageDelayed(0, 200);
        }

    }

    /**
     * 取消线程
     */
    // Posts a worker's outcome, unless cancel() or a newer request has replaced that worker.
    protected void postFromWorker(int what) {
        // The handler is read once into a local so a concurrent cancel() cannot null it between
        // the check and the send.
        Handler handler = mHttpHandler;
        if (handler != null && mHttpThread == Thread.currentThread()) {
            handler.sendEmptyMessage(what);
        }
    }

    /**
     * Also called by each execute method, so handleCancel runs before every new request as well as
     * on an explicit cancel.
     */
    public void cancel() {
        try {
            if (mHttpThread != null) {
                // The interrupt does not stop a blocking read by itself; the workers notice
                // cancellation through the field checks.
                mHttpThread.interrupt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Nulling both fields is what silences the old worker: its checks compare mHttpThread with
        // itself and require a non-null handler.
        mHttpThread = null;
        mHttpHandler = null;

        handleCancel();
    }

    private boolean executeHttpPost(String url, String params) {

        // The log line includes the full body sent.
        LogUtil.err(String.format("HttpPost=%s %s", url, params));

        // 返回值
        String json;

        BufferedReader in = null;
        StatusLine statusLine;
        CharBuffer cb;
        StringBuilder sb = new StringBuilder();
        HttpClient httpClient = createHttpClient();
        try {

            HttpPost request = new HttpPost(url);

            // lastIndexOf returns -1 when the substring is absent, so JSON headers are added only
            // when the URL lacks "/studyrecord/update" and pMap is null or empty; a form body from
            // pMap keeps the entity's own form content type.
            if (url.lastIndexOf("/studyrecord/update") == -1 && (pMap == null || pMap.size() <= 0)) {

                request.addHeader("Content-Type", "application/json;charset=UTF-8");
                request.addHeader("Accept", "application/json;charset=UTF-8");

            }

            request.addHeader("User-Agent", "ANDROID");
            // A role of -1 means none is sent; any other value goes out as its decimal text.
            if (user.getRole() != -1) {
                request.addHeader("role", user.getRole() + "");
            }
            request.addHeader("userId", getUserID());
            request.addHeader("encode", "1");

            // Unlike PUT and DELETE, POST rereads the token from the account before each request
            // and stores it in mToken, which later PUT and DELETE requests reuse.
            mToken = ManagerFactory.managerFactory().accountManager()
                    .getAccount().getToken();

            if (mToken != null) {
                // 设置Header
                request.addHeader("Authorization", String.format("oauth2 %s", mToken));
            }

            List<NameValuePair> param = new ArrayList<NameValuePair>();

            // Each pMap entry becomes one form pair in the map's iteration order.
            if (pMap != null) {
                Iterator<String> it = pMap.keySet().iterator();
                while (it.hasNext()) {
                    String key = it.next();
                    param.add(new BasicNameValuePair(key, pMap.get(key)));
                }
            }

            // A non-empty pMap wins: the body is form-encoded UTF-8 and the params argument is
            // ignored. For example pMap {"a"="1"} sends "a=1" whatever params holds.
            if (param.size() > 0) {
                UrlEncodedFormEntity paramEntity = new UrlEncodedFormEntity(param, HTTP.UTF_8);
                request.setEntity(paramEntity);
            } else {
                org.apache.http.entity.StringEntity sbEntity = new StringEntity(params, "UTF-8");
                request.setEntity(sbEntity);
            }

            // A ConnectTimeoutException from connecting lands in the first catch below and sets
            // the localized timeout text in err_msg; other failures leave err_msg as it was.
            HttpResponse response = httpClient.execute(request);

            statusLine = response.getStatusLine();
            LogUtil.debug(String.format("StatusCode=%d", statusLine.getStatusCode()));

            HttpEntity entity = response.getEntity();

            in = new BufferedReader(new InputStreamReader(entity.getContent(), "UTF-8"));

            // Each read writes from the buffer's start, flip marks the chars just read and
            // toString appends them to sb; the limit left by flip caps how much the next read can
            // fill.
            cb = CharBuffer.allocate(20 * 1024);

            try {
                while (in.read(cb) != -1) {
                    cb.flip();
                    sb.append(cb.toString());
                }
            } catch (IOException e) {
                e.printStackTrace();
                destroyHttpClient(httpClient);
                return false;
            }
        } catch (ConnectTimeoutException e) {
            err_msg = ResourceUtils.getString(mContext, R.string.network_timeout);
            e.printStackTrace();

            if (in != null) {
                try {
                    in.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }

            destroyHttpClient(httpClient);
            return false;
        } catch (Exception e) {
            e.printStackTrace();

            if (in != null) {
                try {
                    in.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            destroyHttpClient(httpClient);
            return false;
        }
        // A close failure after a full read still counts as failure, and the client is shut down
        // before returning.
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
                destroyHttpClient(httpClient);
                return false;
            }
        }

        json = sb.toString();
        try {
            // The decoded text is what handleResponse sees: "+" becomes a space and percent
            // escapes are expanded, so "a+b%2Cc" becomes "a b,c". A malformed escape such as "%zz"
            // throws, and the body is kept as read.
            json = URLDecoder.decode(json, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        setResponse(json);
        LogUtil.debug(String.format("%s", json));

        destroyHttpClient(httpClient);

        boolean handle_result = false;
        // The status decides the result: 503 sets err_msg to the server_error text and returns
        // false; 404 or even 201 goes to getError and returns false; only 200 reaches
        // handleResponse, whose result is returned.
        if (statusLine.getStatusCode() >= 500 && statusLine.getStatusCode() < 600) {
            err_msg = mContext.getResources().getString(R.string.server_error);
        } else if (HttpStatus.SC_OK !=

                statusLine.getStatusCode()) {
            getError(json);
        } else if (HttpStatus.SC_OK == statusLine.getStatusCode()) {
            handle_result = this.handleResponse(json);

        }

        return handle_result;

    }

    private boolean executeHttpPut(String url) {

        LogUtil.debug(String.format("HttpPut=%s", url));

        // 返回值
        String json;

        BufferedReader in = null;
        StatusLine statusLine;
        CharBuffer cb;
        StringBuilder sb = new StringBuilder();
        HttpClient httpClient = createHttpClient();
        try {

            HttpPut request = new HttpPut(url);

            // JSON headers are always sent here, although the PUT has no entity.
            request.addHeader("Content-Type", "application/json;charset=UTF-8");
            request.addHeader("Accept", "application/json;charset=UTF-8");

            request.addHeader("User-Agent", "ANDROID");
            // Uses whatever mToken holds, set by setToken or left by an earlier GET or POST on
            // this loader; it is not reread from the account here.
            if (mToken != null) {
                // 设置Header
                request.addHeader("Authorization", String.format("oauth2 %s", mToken));
            }

            if (user.getRole() != -1) {
                request.addHeader("role", user.getRole() + "");
            }

            // Only PUT takes userId from the constructor's user snapshot and omits it when that
            // value is -1.
            if (user.getUserID() != -1) {
                request.addHeader("userId", user.getUserID() + "");
            }

            HttpResponse response = httpClient.execute(request);
            statusLine = response.getStatusLine();
            LogUtil.debug(String.format("StatusCode=%d", statusLine.getStatusCode()));

            HttpEntity entity = response.getEntity();

            in = new BufferedReader(new InputStreamReader(entity.getContent(), "UTF-8"));

            cb = CharBuffer.allocate(20 * 1024);

            try {
                while (in.read(cb) != -1) {
                    cb.flip();
                    sb.append(cb.toString());
                }
            } catch (IOException e) {
                e.printStackTrace();
                destroyHttpClient(httpClient);
                return false;
            }
        } catch (ConnectTimeoutException e) {
            err_msg = ResourceUtils.getString(mContext, R.string.network_timeout);
            e.printStackTrace();

            if (in != null) {
                try {
                    in.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }

            destroyHttpClient(httpClient);
            return false;
        } catch (Exception e) {
            e.printStackTrace();

            if (in != null) {
                try {
                    in.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            destroyHttpClient(httpClient);
            return false;
        }
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
                destroyHttpClient(httpClient);
                return false;
            }
        }

        // Unlike POST, the body is stored and handled exactly as received, without URL decoding.
        json = sb.toString();
        setResponse(json);
        LogUtil.debug(String.format("%s", json));

        destroyHttpClient(httpClient);

        boolean res = false;
        if (statusLine.getStatusCode() >= 500 && statusLine.getStatusCode() < 600) {
            err_msg = mContext.getResources().getString(R.string.server_error);
        } else if (HttpStatus.SC_OK != statusLine.getStatusCode()) {
            getError(json);
        } else if (HttpStatus.SC_OK == statusLine.getStatusCode()) {
            res = this.handleResponse(json);

        }

        return res;

    }

    private boolean executeHttpGet(String url) throws Exception {
        LogUtil.err(String.format("HttpGet=%s", mUrl));

        // 返回值

        String json;
        BufferedReader in = null;
        StatusLine statusLine;
        CharBuffer cb;

        StringBuilder sb = new StringBuilder();

        HttpClient httpClient = createHttpClient();

        try {
            // The URI is set further down, after the headers, from the url argument.
            HttpGet request = new HttpGet();
            request.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");

            // The user ID is converted to text by concatenation with the empty string, whatever
            // its type.
            request.addHeader("userId", "" + ManagerFactory
                    .managerFactory().accountManager().getUserId());
            request.addHeader("User-Agent", "ANDROID");
            // Like POST, GET refreshes mToken from the current account, so a later PUT or DELETE
            // on this loader sends the same token.
            mToken = ManagerFactory
                    .managerFactory().accountManager().getAccount().getToken();

            if (mToken != null) {
                // 设置Header
                request.addHeader("Authorization", String.format("oauth2 %s", mToken));
            }

            if (timestamp != null) {
                request.addHeader("timestamp", timestamp);
            }

            if (user.getRole() != -1) {
                request.addHeader("role", user.getRole() + "");
            }

            // A URL with illegal characters, such as an unescaped space, makes new URI throw
            // URISyntaxException, which is caught below and returns false without setting err_msg.
            URI uri = new URI(url);
            request.setURI(uri);

            HttpResponse response = httpClient.execute(request);

            statusLine = response.getStatusLine();

            LogUtil.debug(String.format("StatusCode=%d", statusLine.getStatusCode()));
            HttpEntity entity = response.getEntity();
            in = new BufferedReader(new InputStreamReader(entity.getContent(), "UTF-8"));
            cb = CharBuffer.allocate(20 * 1024);
            try {
                while (in.read(cb) != -1) {
                    cb.flip();
                    sb.append(cb.toString());
                }
            } catch (IOException e) {
                e.printStackTrace();
                destroyHttpClient(httpClient);
                return false;
            }
        } catch (ConnectTimeoutException e) {
            err_msg = ResourceUtils.getString(mContext, R.string.network_timeout);
            e.printStackTrace();

            if (in != null) {
                try {
                    in.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            destroyHttpClient(httpClient);
            return false;
        } catch (Exception e) {
            e.printStackTrace();

            if (in != null) {
                try {
                    in.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            destroyHttpClient(httpClient);
            return false;
        }

        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
                destroyHttpClient(httpClient);
                return false;
            }
        }

        json = sb.toString();
        setResponse(json);
        LogUtil.debug(String.format("%s", json));

        destroyHttpClient(httpClient);

        boolean res = false;
        if (statusLine.getStatusCode() >= 500 && statusLine.getStatusCode() < 600) {
            err_msg = mContext.getResources().getString(R.string.server_error);
        } else if (HttpStatus.SC_OK != statusLine.getStatusCode()) {
            getError(json);
        } else if (HttpStatus.SC_OK == statusLine.getStatusCode()) {
            res = this.handleResponse(json);

        }

        return res;
    }

    private boolean executeHttpDelete(String url) throws Exception {

        LogUtil.debug(String.format("HttpDelete=%s", mUrl));

        // 返回值
        String json;

        BufferedReader in = null;
        StatusLine statusLine;
        CharBuffer cb;
        StringBuilder sb = new StringBuilder();
        HttpClient httpClient = createHttpClient();

        try {
            HttpDelete request = new HttpDelete();
            request.addHeader("Content-Type", "application/json;charset=UTF-8");
            request.addHeader("Accept", "application/json;charset=UTF-8");
            request.addHeader("userId", "" + ManagerFactory.managerFactory().accountManager().getUserId());
            request.addHeader("User-Agent", "ANDROID");
            // Uses the stored mToken without rereading the account, as PUT does.
            if (mToken != null) {
                // 设置Header
                request.addHeader("Authorization", String.format("oauth2 %s", mToken));
            }

            if (user.getRole() != -1) {
                request.addHeader("role", user.getRole() + "");
            }

            URI uri = new URI(url);
            request.setURI(uri);

            HttpResponse response = httpClient.execute(request);
            statusLine = response.getStatusLine();
            LogUtil.debug(String.format("StatusCode=%d", statusLine.getStatusCode()));
            HttpEntity entity = response.getEntity();

            in = new BufferedReader(new InputStreamReader(entity.getContent(), "UTF-8"));

            cb = CharBuffer.allocate(20 * 1024);

            try {
                while (in.read(cb) != -1) {
                    cb.flip();
                    sb.append(cb.toString());
                }
            } catch (IOException e) {
                e.printStackTrace();
                destroyHttpClient(httpClient);
                return false;
            }
        } catch (Exception e) {
            // DELETE has no separate timeout branch, so a connect timeout returns false with
            // err_msg unchanged.
            e.printStackTrace();

            if (in != null) {
                try {
                    in.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            destroyHttpClient(httpClient);
            return false;
        }

        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
                destroyHttpClient(httpClient);
                return false;
            }
        }

        json = sb.toString();
        setResponse(json);
        LogUtil.debug(String.format("%s", json));

        destroyHttpClient(httpClient);

        boolean res = false;
        if (statusLine.getStatusCode() >= 500 && statusLine.getStatusCode() < 600) {
            err_msg = mContext.getResources().getString(R.string.server_error);
        } else if (HttpStatus.SC_OK != statusLine.getStatusCode()) {
            getError(json);
        } else if (HttpStatus.SC_OK == statusLine.getStatusCode()) {
            res = this.handleResponse(json);

        }

        return res;

    }

    @SuppressWarnings("resource")
    private boolean executeHttpFile(String url) throws Exception {
        LogUtil.debug(String.format("HttpFile=%s", mUrl));
        // A null mFile makes new File throw before the try, and that exception, like a failure of
        // the delete and create below, reaches the worker's catch and is reported as failure
        // without an error code.
        long currentLength = 0;
        File file = new File(mFile);

        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e2) {
                e2.printStackTrace();
                return false;
            }
        } else {
            // An existing file is replaced by an empty one, so each download starts from byte 0
            // and never resumes.
            file.delete();
            file.createNewFile();
        }
        URLConnection uc = null;

        InputStream is = null;
        // Opened outside the try, so a failure to open it leaves the method directly rather than
        // through the catch that sets ERROR_CODE_REQUEST_RECORESE.
        RandomAccessFile fos = new RandomAccessFile(file, "rw");

        try {
            URL url2 = new URL(url);

            uc = url2.openConnection();
            HttpURLConnection httpUrlConn = (HttpURLConnection) uc;
            // Request method and properties must be set before getContentLength below, because
            // that call opens the connection and HttpURLConnection rejects property changes after
            // connecting.
            httpUrlConn.setRequestMethod("GET");
            httpUrlConn.setConnectTimeout(mTimeout);
            httpUrlConn.setReadTimeout(mTimeout);
            httpUrlConn.setRequestProperty("User-Agent", " Mozilla/5.0 (compatible; MSIE 10.0; Windows NT 6.2; Trident/6.0)");
            // With identity encoding the bytes received are the bytes written, so the progress
            // count can be compared with the reported length.
            httpUrlConn.setRequestProperty("Accept-Encoding", "identity");//设置取消gzip压缩
            fos.seek(currentLength);

            // Returns -1 when the server sends no Content-Length; larger than int sizes do not fit
            // this value.
            int contentLength = uc.getContentLength();

            Message msg2 = Message.obtain();
            msg2.what = HTTP_HANDLER_MESSAGE_CONTENT_LENGTH;

            // A positive StoreCourse size replaces the server's length; for example size 5242880
            // with a reported -1 gives handleContentLength(5242880). A null StoreCourse throws
            // here and ends as ERROR_CODE_REQUEST_RECORESE.
            if (mStoreCourse.getSize() > 0) {
                contentLength = (int) mStoreCourse.getSize();
            }

            msg2.obj = (long) contentLength;
            Handler lengthHandler = mHttpHandler;
            // Cancellation before the first byte is detected here; the bare exception is caught
            // below, which sets ERROR_CODE_REQUEST_RECORESE and closes the file.
            if (lengthHandler == null || mHttpThread != Thread.currentThread()) {
                throw new Exception();
            }
            lengthHandler.sendMessage(msg2);

            is = uc.getInputStream();

            byte[] buffer = new byte[1024];

            int len;
            try {
                // Reads up to 1024 bytes at a time and writes them at the file's current position.
                while ((len = is.read(buffer)) != -1) {
                    currentLength += len;
                    fos.write(buffer, 0, len);

                    // This is the cancel check after each chunk. After cancel() clears the
                    // handler, the next chunk ends the download through the outer catch, which
                    // sets ERROR_CODE_REQUEST_RECORESE and returns false. The partly written file
                    // stays on disk.
                    Handler handler = mHttpHandler;
                    if (handler == null || mHttpThread != Thread.currentThread()) {
                        fos.close();
                        throw new Exception();
                    }

                    Message msg = Message.obtain();
                    msg.what = HTTP_HANDLER_MESSAGE_PROCESS;
                    // The cumulative byte count, not the chunk size: after three full 1024-byte
                    // reads the callback gets 3072.
                    msg.obj = currentLength;
                    handler.sendMessage(msg);
                }
            } catch (IOException e) {
                // The message text decides the code: a trimmed "unexpected end of stream" gives
                // ERROR_CODE_NETWORK_STOP, and any other IOException during the copy, including a
                // write failure, gives ERROR_CODE_NO_SPACE.
                if (e instanceof IOException && e.getMessage() != null && e.getMessage().trim().equals("unexpected end of stream")) {
                    err_msg = ERROR_CODE_NETWORK_STOP;
                } else {
                    err_msg = ERROR_CODE_NO_SPACE;
                }

                e.printStackTrace();
                fos.close();
                is.close();
                return false;
            }
        } catch (Exception e1) {
            // Reached by connection errors, a bad URL, a null StoreCourse and both cancel checks;
            // the partly written file stays on disk.
            err_msg = ERROR_CODE_REQUEST_RECORESE;
            e1.printStackTrace();

            fos.close();
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return false;
        }

        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
                fos.close();
                return false;
            }
        }
        // The file is closed only after the input stream, and true is returned only when both
        // closes succeed.
        fos.close();

        return true;

    }

    /**
     * Converts the account manager's user ID to text; POST sends it as the userId header.
     */
    public String getUserID() {

        String uid = ManagerFactory
                .managerFactory()
                .accountManager()
                .getUserId() + "";

        return uid;
    }


    public void getError(String json) {
        try {
            // Only a JSON object body is parsed; a non-JSON body such as an HTML error page throws
            // JSONException and leaves err_msg as it was.
            JSONObject json_object = new JSONObject(json);

            String err_json = JsonUtil.getString(json_object, "message");

            this.err_msg = err_json;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
