/*
 * Shows one conversation's messages and sends text into it, acting as the ChatView for a
 * ChatViewModel. onCreate reads identify, name and type from the intent that chatIntent builds,
 * then wires the title, send button, list adapter and long-press forwarding. It starts the view
 * model last, handing it this activity. The messages list is the adapter's only data: a single new
 * message is appended at the end, older batches are put in front, and failed sends are removed.
 * onPause saves the input as a draft and calls readMessages, and onDestroy stops the view model.
 */
package com.syrarel.chat.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mivatro.chatlib.interfaces.ChatView;
import com.mivatro.chatlib.receiver.ChatBroadcastReceiver;
import com.syrarel.chat.model.message.Message;
import com.syrarel.chat.model.message.MessageFactory;
import com.syrarel.chat.model.message.TextMessage;
import com.syrarel.chat.viewmodel.ChatViewModel;
import com.syrarel.chat.widget.TemplateTitle;
import com.syrarel.chat.widget.VoiceSendingView;
import com.syrarel.dongcai.R;
import com.syrarel.umooc.activity.BaseActivity;
import com.syrarel.umooc.message.activity.MyMessageActivity;
import com.syrarel.umooc.util.ToastUtil;
import com.tencent.TIMConversationType;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageDraft;

import java.util.ArrayList;
import java.util.List;

/**
 * One conversation: its messages, oldest first, and a text box to send. A long press forwards a
 * message to a contact picked in MyMessageActivity; a group's title button opens its class.
 */
public class ChatActivity extends BaseActivity implements ChatView {
    /** The message being forwarded, read by the contact picker. */
    public static TIMMessage forwardMessage;
    /**
     * Ties the contact picker's result back to onActivityResult.
     */
    private static final int REQUEST_FORWARD = 1;

    /**
     * Messages in display order, oldest first. The adapter reads this list directly, so each
     * change here is followed by notifyDataSetChanged.
     */
    private final List<TIMMessage> messages = new ArrayList<>();
    private ChatViewModel viewModel;
    private ListView listView;
    private EditText input;
    private VoiceSendingView voiceSendingView;
    private BaseAdapter adapter;

    public static Intent chatIntent(Context context, String identify, String name, TIMConversationType type) {
        Intent intent = new Intent(context, ChatActivity.class).putExtra("identify", identify)
                .putExtra("name", name).putExtra("type", type);
        // A non-activity context, such as the application, has no task to start into, so NEW_TASK
        // is required.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static void navToChat(Context context, String identify, String name, TIMConversationType type) {
        context.startActivity(chatIntent(context, identify, name, type));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        // Declared final because the group button and long-press listeners capture it.
        final String identify = getIntent().getStringExtra("identify");
        String name = getIntent().getStringExtra("name");
        // This is null if the intent carried no type, and then no group button appears.
        TIMConversationType type = (TIMConversationType) getIntent().getSerializableExtra("type");
        TemplateTitle title = (TemplateTitle) findViewById(R.id.chat_title);
        // Falls back to the identifier when no display name was passed.
        title.setTitleText(TextUtils.isEmpty(name) ? identify : name);
        title.canBack();
        // Only group chats get the title button. Its broadcast is limited to this app's package,
        // so no other app receives it.
        if (type == TIMConversationType.Group) {
            title.setMoreImg(R.drawable.group_icon);
            title.setMoreImgAction(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendBroadcast(ChatBroadcastReceiver.groupIntent(identify).setPackage(getPackageName()));
                }
            });
        }
        input = (EditText) findViewById(R.id.chat_input);
        voiceSendingView = (VoiceSendingView) findViewById(R.id.voice_sending);
        findViewById(R.id.chat_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText();
            }
        });
        listView = (ListView) findViewById(R.id.chat_list);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return messages.size();
            }

            @Override
            public Object getItem(int position) {
                return messages.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are recycled, so a layout is inflated only when there is no convertView.
                // Text, background and gravity are all reset below so no stale row state remains.
                if (convertView == null) {
                    convertView = LayoutInflater.from(ChatActivity.this).inflate(R.layout.chat_message_item, parent, false);
                }
                TIMMessage msg = messages.get(position);
                // The message is wrapped again on each bind. A message with no elements yields
                // null and shows as empty text.
                Message message = MessageFactory.getMessage(msg);
                TextView text = (TextView) convertView.findViewById(R.id.chat_msg_text);
                text.setText(message == null ? "" : message.getSummary());
                // Own messages get the self colour and align to the end edge, others to the start.
                // The cast below needs chat_message_item's root to be a LinearLayout.
                text.setBackgroundResource(msg.isSelf() ? R.color.chat_bubble_self : R.color.chat_bubble_other);
                ((LinearLayout) convertView).setGravity(msg.isSelf() ? Gravity.END : Gravity.START);
                return convertView;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Kept in the static field so the picker and onActivityResult can read it.
                // Returning true stops the long press from also counting as a click.
                forwardMessage = messages.get(position);
                startActivityForResult(MyMessageActivity.intent(ChatActivity.this, identify, forwardMessage.getMsgId()), REQUEST_FORWARD);
                return true;
            }
        });
        // Created after the list and adapter exist, since the ChatView methods it is given use
        // them.
        viewModel = new ChatViewModel(this, identify, type);
        viewModel.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on this request code, a confirmed pick and a stored message. The result must
        // carry identify, name and a type string equal to a TIMConversationType constant name,
        // otherwise valueOf throws.
        if (requestCode == REQUEST_FORWARD && resultCode == RESULT_OK && forwardMessage != null) {
            viewModel.forwardMessage(forwardMessage, data.getStringExtra("identify"),
                    TIMConversationType.valueOf(data.getStringExtra("type")), data.getStringExtra("name"));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        String text = input.getText().toString();
        // A blank input is saved as null rather than as a whitespace-only message. Any other text
        // is saved untrimmed.
        viewModel.saveDraft(text.trim().isEmpty() ? null : new TextMessage(text).getMessage());
        viewModel.readMessages();
    }

    @Override
    protected void onDestroy() {
        viewModel.stop();
        super.onDestroy();
    }

    @Override
    public void showMessage(TIMMessage message) {
        // A new message is appended and the list scrolls to it. A null or already listed message
        // only refreshes the rows, and contains relies on TIMMessage equality.
        if (message != null && !messages.contains(message)) {
            messages.add(message);
            adapter.notifyDataSetChanged();
            listView.setSelection(messages.size() - 1);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /** A batch, newest first, of messages older than those shown. */
    @Override
    public void showMessage(List<TIMMessage> list) {
        // Only the first batch scrolls to the newest message. Later history batches leave the
        // selection alone.
        boolean first = messages.isEmpty();
        for (TIMMessage msg : list) {
            // Each message is inserted at index 0, so a newest-first batch ends oldest-first. For
            // example, [m3, m2, m1] in front of [m4] gives [m1, m2, m3, m4], and messages already
            // listed are skipped.
            if (!messages.contains(msg)) messages.add(0, msg);
        }
        adapter.notifyDataSetChanged();
        if (first) listView.setSelection(messages.size() - 1);
    }

    @Override
    public void onSendMessageSuccess(TIMMessage message) {
        // Only refreshes the rows; nothing is added here.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSendMessageFail(int errCode, String errInfo, TIMMessage message) {
        // The failed message leaves the list, and the error text is appended to the failure string
        // in the toast.
        messages.remove(message);
        adapter.notifyDataSetChanged();
        ToastUtil.showToast(this, getString(R.string.chat_send_fail) + errInfo);
    }

    /** An empty or blank text is refused. */
    @Override
    public void sendText() {
        String text = input.getText().toString();
        // Blank means empty after trimming, but the text itself is sent untrimmed.
        if (text.trim().isEmpty()) {
            ToastUtil.showToast(this, R.string.chat_empty_message);
            return;
        }
        viewModel.sendMessage(new TextMessage(text).getMessage());
        // The box is cleared as soon as the message is handed off, before the send result arrives.
        // A later failure removes the message but does not refill the box.
        input.setText("");
    }

    // Only text is sent from this screen.
    @Override
    public void sendPhoto() {
    }

    @Override
    public void sendImage() {
    }

    @Override
    public void sendVideo(String videoPath) {
    }

    @Override
    public void sendFile() {
    }

    @Override
    public void startSendVoice() {
        // Shows the recording state each time voice input starts.
        voiceSendingView.setVisibility(View.VISIBLE);
        voiceSendingView.showRecording();
    }

    @Override
    public void endSendVoice() {
        // Releases the sending view before hiding it. cancelSendVoice takes this same path.
        voiceSendingView.release();
        voiceSendingView.setVisibility(View.GONE);
    }

    @Override
    public void cancelSendVoice() {
        endSendVoice();
    }

    @Override
    public void hideCancelSendVoice() {
        // Switches from the cancel hint back to the recording state.
        voiceSendingView.showRecording();
    }

    @Override
    public void showCancelSendVoice() {
        voiceSendingView.showCancel();
    }

    @Override
    public void sending() {
    }

    @Override
    public void clearAllMessage() {
        messages.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showDraft(TIMMessageDraft draft) {
        // Only the draft's text elements reach the input, joined without separators.
        input.setText(new TextMessage(draft).getSummary());
    }
}
