/*
 * Drives one chat screen over a single IM conversation: it loads stored history in pages of
 * twenty, sends and forwards messages, keeps the draft, and reacts to app-wide events. start()
 * registers the instance as an Observer on four event singletons and stop() removes it, so the two
 * calls must be paired. Outgoing messages and incoming notifications both pass through
 * MessageEvent, whose update() callback filters by peer and type before pushing to the ChatView
 * and marking the conversation read. Forwarding first makes sure the target user or group exists,
 * through an HTTP import or group creation, and then sends through the target's own conversation.
 */
package com.syrarel.chat.viewmodel;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mivatro.chatlib.event.ContactEvent;
import com.mivatro.chatlib.event.ConversationEvent;
import com.mivatro.chatlib.event.GroupEvent;
import com.mivatro.chatlib.event.MessageEvent;
import com.mivatro.chatlib.event.RefreshEvent;
import com.mivatro.chatlib.interfaces.ChatView;
import com.mivatro.chatlib.service.GroupService;
import com.mivatro.chatlib.utils.LoggerUtil;
import com.tencent.TIMCallBack;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMGroupManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageDraft;
import com.tencent.TIMValueCallBack;
import com.syrarel.chat.view.ChatActivity;
import com.syrarel.dongcai.R;
import com.syrarel.umooc.util.ToastUtil;
import com.syrarel.umooc.util.WebURLConstans;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class ChatViewModel implements Observer {
    /**
     * Page size for every local-history fetch; getMessage passes it as the count.
     */
    private static final int LAST_MESSAGE_NUM = 20;
    private ChatView view;
    private TIMConversation conversation;
    /**
     * Set while a history fetch is in flight so getMessage drops overlapping requests; both fetch
     * callbacks clear it.
     */
    private boolean isGetingMessage;

    public ChatViewModel(ChatView view, String identify, TIMConversationType type) {
        this.view = view;
        // The conversation is resolved once from the peer id and type; every later operation
        // except forwarding goes through this object.
        conversation = ConversationEvent.getInstance().getConversation(identify, type);
        MessageEvent.getInstance().notifyUpdate();
    }

    /**
     * Observers are registered before the first history load, so events raised while that load
     * runs already reach update().
     */
    public void start() {
        MessageEvent.getInstance().addObserver(this);
        RefreshEvent.getInstance().addObserver(this);
        ContactEvent.contactEvent().addObserver(this);
        GroupEvent.getInstance().addObserver(this);
        getMessage(null);
        if (conversation.hasDraft()) {
            view.showDraft(conversation.getDraft());
        }
    }

    /**
     * Must mirror start(): each of the four singletons keeps a reference to this instance until
     * deleteObserver runs.
     */
    public void stop() {
        MessageEvent.getInstance().deleteObserver(this);
        RefreshEvent.getInstance().deleteObserver(this);
        ContactEvent.contactEvent().deleteObserver(this);
        GroupEvent.getInstance().deleteObserver(this);
    }

    public TIMConversation getConversation() {
        return conversation;
    }

    /**
     * The message is posted to MessageEvent right after the SDK call is issued, so it appears in
     * the list before the server answers.
     */
    public void sendMessage(final TIMMessage message) {
        conversation.sendMessage(message, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                view.onSendMessageFail(code, desc, message);
                //错误处理
                // 错误码 code 和 错误描述 desc，可用于定位请求失败原因
            }

            @Override //发送消息成功
            public void onSuccess(TIMMessage msg) {
                // A null notification passes update()'s peer filter, so the view gets
                // showMessage(null) and the conversation is marked read again.
                MessageEvent.getInstance().onNewMessage(null);
            }
        });
        MessageEvent.getInstance().onNewMessage(message);
    }

    /**
     * Nothing is published to MessageEvent here, before or after the send, so only failures reach
     * the view.
     */
    public void sendOnlineMessage(final TIMMessage message) {
        conversation.sendOnlineMessage(message, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int i, String s) {
                view.onSendMessageFail(i, s, message);
            }

            @Override
            public void onSuccess(TIMMessage message) {

            }
        });
    }

    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof MessageEvent) {
            TIMMessage msg = (TIMMessage) data;
            if(msg == null || (msg.getConversation().getPeer().equals(conversation.getPeer()) && msg.getConversation().getType() == conversation.getType())) {
                view.showMessage(msg);
                readMessages();
            }
        } else if (observable instanceof RefreshEvent) {
            // A refresh empties the list and reloads the newest page from scratch.
            view.clearAllMessage();
            getMessage(null);
        } else if (observable instanceof ContactEvent) {
            view.showMessage((TIMMessage) null);
        } else if (observable instanceof GroupEvent) {
            // Closes the screen only when a DEL notification names this conversation's peer and
            // the view is a ChatActivity.
            if (view instanceof ChatActivity && data instanceof GroupEvent.NotifyCmd
                    && ((GroupEvent.NotifyCmd) data).type == GroupEvent.NotifyType.DEL
                    && conversation.getPeer().equals(((GroupEvent.NotifyCmd) data).data)) {
                ((ChatActivity) view).finish();
            }
        }
    }

    /**
     * A null anchor loads the newest twenty stored messages; a non-null anchor pages back from
     * that message. Calls made while a load is running return without doing anything.
     */
    public void getMessage(@Nullable TIMMessage message) {
        if (!isGetingMessage) {
            isGetingMessage = true;
            conversation.getLocalMessage(LAST_MESSAGE_NUM, message, new TIMValueCallBack<List<TIMMessage>>() {//获取此会话最近的 20 条消息
                @Override
                public void onError(int code, String desc) {
                    isGetingMessage = false;
                }

                @Override
                public void onSuccess(List<TIMMessage> msgs) {
                    isGetingMessage = false;
                    view.showMessage(msgs);
                }
            });
        }
    }

    public void readMessages() {
        conversation.setReadMessage();
    }

    /**
     * Clearing first means a null or element-less message leaves no draft; otherwise each element
     * is copied, in order, into a fresh draft.
     */
    public void saveDraft(TIMMessage message) {
        conversation.setDraft(null);
        if (message != null && message.getElementCount() > 0L) {
            TIMMessageDraft draft = new TIMMessageDraft();
            for (int i = 0; i < message.getElementCount(); i++) {
                draft.addElem(message.getElement(i));
            }
            conversation.setDraft(draft);
        }
    }

    /**
     * Forwards to another peer after making sure it exists. For C2C the user is imported through
     * the backend; for groups a chat room is created under the target id, and error codes 10021
     * and 10025 take their own paths. Other conversation types do nothing.
     */
    public void forwardMessage(final TIMMessage timMessage, final String identify, final TIMConversationType timConversationType, String name) {
        if (timConversationType == TIMConversationType.C2C) {
            // new Handler() binds to the calling thread's Looper, so importUser's result comes
            // back on this thread; overriding dispatchMessage handles it without handleMessage.
            importUser(identify, new Handler() {
                @Override
                public void dispatchMessage(Message msg) {
                    if (msg.what == 1) {
                        ChatViewModel.this.sendMessage(timMessage, identify, timConversationType);
                    } else {
                        ToastUtil.showToast((ChatActivity) view, R.string.warning_chat_message_forward_fail);
                    }
                }
            });
        } else if (timConversationType == TIMConversationType.Group) {
            // Caps the group name at 30 characters: a 35-character name keeps its first 27 and
            // gains "...", giving exactly 30.
            if (name.length() > 30) {
                name = name.substring(0, 27) + "...";
            }
            GroupService.createGroup(identify, name, GroupService.chatRoom, null, new TIMValueCallBack<String>() {
                @Override
                public void onError(int i, String s) {
                    // On 10021 the existing group is joined with a fixed request text, and the
                    // forward is sent only if the join reports what == 1.
                    if (10021 == i) {
                        GroupService.joinGroup(identify, "加班信息", new Handler() {
                            @Override
                            public void dispatchMessage(Message msg) {
                                super.dispatchMessage(msg);
                                if (msg.what == 1) {
                                    ChatViewModel.this.sendMessage(timMessage, identify, timConversationType);
                                } else {
                                    ToastUtil.showToast((ChatActivity) view, R.string.warning_chat_message_forward_fail);
                                    LoggerUtil.error("onError: " + msg.arg2 + " " + msg.obj);
                                }
                            }
                        });
                    } else if (10025 == i) {
                        // On 10025 ownership is handed to the "admin" account and the forward is
                        // sent at once, without waiting for that change to finish.
                        TIMGroupManager.getInstance().modifyGroupOwner(identify, "admin", new TIMCallBack() {
                            @Override
                            public void onError(int i, String s) {
                                ToastUtil.showToast((ChatActivity) view, R.string.warning_chat_message_forward_fail);
                            }

                            @Override
                            public void onSuccess() {
                                LoggerUtil.error("modify success");
                            }
                        });
                        sendMessage(timMessage, identify, timConversationType);
                    } else {
                        ToastUtil.showToast((ChatActivity) view, R.string.warning_chat_message_forward_fail);
                    }
                }

                @Override
                public void onSuccess(String s) {
                    // After creation the forward goes out first and ownership then passes to
                    // "admin"; a failed transfer is only logged.
                    sendMessage(timMessage, identify, timConversationType);
                    TIMGroupManager.getInstance().modifyGroupOwner(identify, "admin", new TIMCallBack() {
                        @Override
                        public void onError(int i, String s) {
                            LoggerUtil.error("modify i=" + i + " s=" + s);
                        }

                        @Override
                        public void onSuccess() {
                            LoggerUtil.error("modify success");
                        }
                    });
                }
            });
        }
    }

    /**
     * Success posts a null MessageEvent, so observers of the open chat are notified as well as the
     * toast shown.
     */
    private void sendMessage(TIMMessage timMessage, String identify, TIMConversationType timConversationType) {
        ConversationEvent.getInstance().getConversation(identify, timConversationType).sendMessage(timMessage, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int i, String s) {
                ToastUtil.showToast((ChatActivity) view, R.string.warning_chat_message_forward_fail);
            }

            @Override
            public void onSuccess(TIMMessage message) {
                MessageEvent.getInstance().onNewMessage(null);
                ToastUtil.showToast((ChatActivity) view, R.string.warning_chat_message_forward_success);
            }
        });
    }

    /**
     * Asks the backend to register the login name and reports through handler: what == 1 for any
     * non-empty response body, what == 0 for an empty body or a request failure. With a null
     * handler the result is dropped.
     */
    public static void importUser(String identify, final Handler handler) {
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, WebURLConstans.BACKEND_SERVICE_HOST + "/apns/singleAccountImport?loginName=" + identify, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (null != handler) {
                    if (TextUtils.isEmpty(responseInfo.result)) {
                        handler.sendEmptyMessage(0);
                    } else {
                        handler.sendEmptyMessage(1);
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                if (null != handler) {
                    handler.sendEmptyMessage(0);
                }
            }
        });
    }
}
