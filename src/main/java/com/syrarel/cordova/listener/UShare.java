/*
 * Shares a link from the web page to the clipboard, QQ, QZone, WeChat chat or WeChat Moments,
 * chosen by the type field of the JSON argument to the share action. execute reads the fields and
 * checks that the needed client is installed for types 2 to 5, sending error(1) when it is not. It
 * then hands off to share, which dispatches by type. The QQ paths fill a Bundle for the Tencent
 * instance held by LEIApplication and post the call to the UI thread. The WeChat paths build a
 * webpage message, set a response handler and send it through the application's WeChat API object.
 * Outcomes are shown as toasts and never reported back to the page.
 */
package com.syrarel.cordova.listener;

import android.annotation.TargetApi;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.syrarel.common.view.UToast;
import com.syrarel.core.utils.PackageUtils;
import com.syrarel.core.utils.ResourceUtils;
import com.syrarel.dongcai.R;
import com.syrarel.umooc.LEIApplication;
import com.syrarel.umooc.util.ImageUtil;
import com.syrarel.umooc.util.JsonUtil;
import com.syrarel.umooc.util.LogUtil;
import com.syrarel.umooc.util.ToastUtil;

import java.util.ArrayList;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.json.JSONException;
import org.json.JSONObject;

public class UShare extends BaseCordovaListener {
    @Override
    public boolean execute(String action, CordovaArgs args, final CallbackContext callbackContext) throws JSONException {
        boolean result = false;
        JSONObject jsonObject = null;
        try {
            // A missing or non-object first argument is printed and leaves jsonObject null, so
            // execute returns false without asking the base class.
            jsonObject = args.getJSONObject(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonObject != null) {
            if ("share".equals(action)) {
                String title = JsonUtil.getString(jsonObject, "title");
                String summary = JsonUtil.getString(jsonObject, "summary");
                String image_url = JsonUtil.getString(jsonObject, "image_url");
                String target_url = JsonUtil.getString(jsonObject, "target_url");
                String type = JsonUtil.getString(jsonObject, "type");
                // Types 2 and 3 need the QQ client, and types 4 and 5 need WeChat. For example,
                // type "4" with WeChat absent sends error(1), then still falls through to
                // super.execute below, whose result is returned.
                if (("3".equals(type) || "2".equals(type)) && !PackageUtils.isQQClientAvailable(cordova.getActivity())) {
                    callbackContext.error(1);
                } else if (("4".equals(type) || "5".equals(type)) && !PackageUtils.isWeixinAvilible(cordova.getActivity())) {
                    callbackContext.error(1);
                } else {
                    // share sends nothing back to the page. A type outside "1" to "5" does nothing
                    // in share, yet execute still returns true here.
                    share(title, summary, target_url, image_url, type);
                    return true;
                }
            }
            // Reached for any action other than share, and for share requests rejected by the
            // client checks above.
            result = super.execute(action, args, callbackContext);
        }
        return result;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void share(String title, String summary, String target_url, String image_url, String type) {
        // Type "1" copies only target_url; title, summary and image_url are not used.
        if ("1".equals(type)) {
            // This is android.content.ClipboardManager, available from API 11, which matches the
            // Honeycomb target annotation on this method.
            ClipboardManager cm = (ClipboardManager) cordova.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setText(target_url);
            ToastUtil.showToast(cordova.getActivity(), R.string.hint_copy_to_clipboard);
        } else if ("2".equals(type)) {
            shareToQQ(title, summary, target_url, image_url);
        } else if ("3".equals(type)) {
            shareToQQZone(title, summary, target_url, image_url);
        } else if ("4".equals(type)) {
            shareToWechat(title, summary, target_url, image_url);
        } else if ("5".equals(type)) {
            shareToWechatMoments(title, summary, target_url, image_url);
        }
    }

    private void shareToQQ(String title, String summary, String target_url, String image_url) {
        final Bundle bundle = new Bundle();
        bundle.putString("targetUrl", target_url);
        bundle.putString("title", title);
        // QQ gets imageUrl as a single string, while shareToQQZone puts a one-element list under
        // the same key.
        bundle.putString("imageUrl", image_url);
        bundle.putString("summary", summary);
        bundle.putString("appName", ResourceUtils.getString(LEIApplication.getInstance(), R.string.text_back_umooc));
        // The appid entry is the fixed escaped text prefix joined to the Tencent app id, with no
        // separator.
        bundle.putString("appid", "\u793a\u8303\u5b66\u5802" + LEIApplication.getInstance().getTencent().getAppId());
        // The share call is posted to the UI thread. Each of its three listener outcomes shows its
        // own short toast, and the page is not notified.
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LEIApplication.getInstance().getTencent().shareToQQ(cordova.getActivity(), bundle, new IUiListener() {
                    @Override
                    public void onComplete(Object o) {
                        UToast.makeText(cordova.getActivity(), R.string.warning_share_qq_success,
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(UiError uiError) {
                        UToast.makeText(cordova.getActivity(), R.string.warning_share_qq_fail,
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCancel() {
                        UToast.makeText(cordova.getActivity(), R.string.warning_share_qq_cancel,
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    private void shareToQQZone(String title, String summary, String target_url, String image_url) {
        final Bundle bundle = new Bundle();
        bundle.putString("targetUrl", target_url);
        bundle.putString("title", title);
        // image_url is wrapped in a one-element list even when it is null, giving a list of size 1
        // that holds null.
        ArrayList<String> images = new ArrayList<>();
        images.add(image_url);
        bundle.putStringArrayList("imageUrl", images);
        bundle.putString("summary", summary);
        bundle.putString("appName", ResourceUtils.getString(LEIApplication.getInstance(), R.string.text_back_umooc));
        bundle.putString("appid", "\u793a\u8303\u5b66\u5802" + LEIApplication.getInstance().getTencent().getAppId());
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LEIApplication.getInstance().getTencent().shareToQzone(cordova.getActivity(), bundle, new IUiListener() {
                    @Override
                    public void onComplete(Object o) {
                        UToast.makeText(cordova.getActivity(), R.string.warning_share_qqzone_success,
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(UiError uiError) {
                        UToast.makeText(cordova.getActivity(), R.string.warning_share_qqzone_fail, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCancel() {
                        UToast.makeText(cordova.getActivity(), R.string.warning_share_qqzone_cancel, Toast.LENGTH_SHORT)
                                .show();
                    }
                });
            }
        });
    }

    private void shareToWechat(String title, String summary, String target_url, String image_url) {
        WXWebpageObject webpage = new WXWebpageObject();
        // Only the link, title and summary come from the page. image_url is ignored, and the
        // thumbnail is always the share_icon drawable compressed by ImageUtil.compressBitmap.
        webpage.webpageUrl = target_url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = summary;
        Bitmap thumb = BitmapFactory.decodeResource(cordova.getActivity().getResources(), R.drawable.share_icon);
        msg.thumbData = ImageUtil.compressBitmap(thumb);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        // The "webpage" prefix differs from the "weburl" prefix used by shareToWechatMoments, so
        // ids from the two paths can be told apart.
        req.transaction = buildTransaction("webpage");
        // WXSceneSession targets a chat. The Moments method is the same apart from
        // WXSceneTimeline, its transaction prefix and its toast strings.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        // handleIntent receives the activity's current intent and a handler that turns the
        // response code into a toast. ERR_OK shows success, ERR_USER_CANCEL shows cancel and
        // ERR_AUTH_DENIED shows fail.
        LEIApplication.getInstance().getWxapi().handleIntent(cordova.getActivity().getIntent(), new IWXAPIEventHandler() {
            @Override
            public void onReq(BaseReq baseReq) {
                LogUtil.err("onReq");
            }

            @Override
            public void onResp(BaseResp resp) {
                LogUtil.err("onResp");
                System.out.println("================onResp=================");
                if (resp.getType() == 1) {
                }
                // Any errCode other than the three listed matches no case, so no toast is shown.
                switch (resp.errCode) {
                    case BaseResp.ErrCode.ERR_OK:
                        UToast.makeText(cordova.getActivity(), R.string.warning_share_wx_success, Toast.LENGTH_SHORT)
                                .show();
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        UToast.makeText(cordova.getActivity(), R.string.warning_share_wx_cancel, Toast.LENGTH_SHORT)
                                .show();
                        break;
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                        UToast.makeText(cordova.getActivity(), R.string.warning_share_wx_fail, Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
        // The request is sent only after handleIntent has been called, and the return value of
        // sendReq is not checked.
        LEIApplication.getInstance().getWxapi().sendReq(req);
    }

    private void shareToWechatMoments(String title, String summary, String target_url, String image_url) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = target_url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = summary;
        Bitmap thumb = BitmapFactory.decodeResource(cordova.getActivity().getResources(), R.drawable.share_icon);
        msg.thumbData = ImageUtil.compressBitmap(thumb);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        req.transaction = buildTransaction("weburl");
        // WXSceneTimeline posts to Moments instead of a chat, and the toasts below use the wxq
        // strings.
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        LEIApplication.getInstance().getWxapi().handleIntent(cordova.getActivity().getIntent(), new IWXAPIEventHandler() {
            @Override
            public void onReq(BaseReq baseReq) {
                LogUtil.err("onReq");
            }

            @Override
            public void onResp(BaseResp resp) {
                LogUtil.err("onResp");
                System.out.println("================onResp=================");
                if (resp.getType() == 1) {
                }
                // As in shareToWechat, only ERR_OK, ERR_USER_CANCEL and ERR_AUTH_DENIED produce a
                // toast.
                switch (resp.errCode) {
                    case BaseResp.ErrCode.ERR_OK:
                        UToast.makeText(cordova.getActivity(), R.string.warning_share_wxq_success, Toast.LENGTH_SHORT)
                                .show();
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        UToast.makeText(cordova.getActivity(), R.string.warning_share_wxq_cancel, Toast.LENGTH_SHORT)
                                .show();
                        break;
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                        UToast.makeText(cordova.getActivity(), R.string.warning_share_wxq_fail, Toast.LENGTH_SHORT)
                                .show();
                        break;
                }
            }
        });
        // Sent after the handler is passed to handleIntent, with the result of sendReq ignored.
        LEIApplication.getInstance().getWxapi().sendReq(req);
    }

    /**
     * Builds an id unique per millisecond. Precedence puts type + millis in the else branch:
     * buildTransaction("weburl") at 1000 ms gives weburl1000, and a null type gives just 1000.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
                + String.valueOf(System.currentTimeMillis());
    }
}
