/*
 * Robolectric tests of the chat screen: sending text, refusing blank or offline sends, and
 * forwarding a message to a contact picked in a second screen. The tests reach the chat either
 * from the contact list of the messages screen or by launching ChatActivity directly with
 * chatIntent. They then check both the visible list and the IM conversation store that
 * ConversationEvent exposes. That store is cleared before each test, so message counts start at
 * zero.
 */
package com.syrarel.chat.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.mivatro.chatlib.event.ConversationEvent;
import com.syrarel.dongcai.R;
import com.syrarel.testing.AppTestCase;
import com.syrarel.umooc.LEIApplication;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.syrarel.umooc.message.activity.MyMessageActivityTest.clearIm;
import static com.syrarel.umooc.message.activity.MyMessageActivityTest.clickContact;
import static com.syrarel.umooc.message.activity.MyMessageActivityTest.contacts;
import static com.syrarel.umooc.message.activity.MyMessageActivityTest.imLogin;
import static com.syrarel.umooc.message.activity.MyMessageActivityTest.openMessages;
import static com.syrarel.umooc.message.activity.MyMessageActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChatActivityTest extends AppTestCase {

    @Before
    public void clearConversations() {
        // Clearing IM state first keeps one test's conversations from raising the counts and
        // emptiness checks of the next.
        clearIm();
    }

    @Test
    public void sendTextShownInChatAndList() {
        Activity messages = openMessages("student1");
        imLogin("student1");
        ExpandableListView groups = contacts(messages);
        // Contacts are matched by the visible group label and display name, so a change in that
        // label text breaks this lookup.
        clickContact(groups, "英语一班(1)", "张华");
        Activity chat = follow(messages);
        // The peer's display name, not its id student2, must appear on the chat screen.
        assertTrue(texts(chat.getWindow().getDecorView()).contains("张华"));
        ((EditText) chat.findViewById(R.id.chat_input)).setText("周末一起复习");
        chat.findViewById(R.id.chat_send).performClick();
        ListView list = chat.findViewById(R.id.chat_list);
        // Sending completes later, so the list is polled before the input box is checked for being
        // emptied.
        waitFor("the sent message", () -> texts(list).contains("周末一起复习"));
        assertEquals("", ((EditText) chat.findViewById(R.id.chat_input)).getText().toString());
        // The chat is keyed by the peer id student2; exactly one message, marked as the sender's
        // own, must be stored.
        TIMConversation c = ConversationEvent.getInstance().getUserConversation("student2");
        assertEquals(1, c.getLastMsgs(10).size());
        assertTrue(c.getLastMsgs(1).get(0).isSelf());
        // The conversation list shows it on the chat tab.
        messages.findViewById(R.id.chat_rela).performClick();
        ListView conversations = messages.findViewById(R.id.lv_message);
        waitFor("the conversation", () -> texts(conversations).contains("周末一起复习"));
        assertTrue(texts(conversations).contains("张华"));
        // The recipient, logging in on this device, has it as a received message in the chat with the sender alone.
        login("student2", "123456");
        imLogin("student2");
        List<TIMConversation> all = ConversationEvent.getInstance().getAllConversationList();
        assertEquals(1, all.size());
        assertEquals("student1", all.get(0).getPeer());
        TIMMessage got = all.get(0).getLastMsgs(1).get(0);
        assertEquals("周末一起复习", ((TIMTextElem) got.getElement(0)).getText());
        assertEquals("student1", got.getSender());
        assertFalse(got.isSelf());
    }

    /** A blank text is refused; a text sent without an IM session is taken back with an error. */
    @Test
    public void emptyMessageRefused() {
        login("student1", "123456");
        imLogin("student1");
        Activity chat = launch(ChatActivity.class, ChatActivity.chatIntent(LEIApplication.getInstance(), "student2", "张华", TIMConversationType.C2C));
        EditText input = chat.findViewById(R.id.chat_input);
        ListView list = chat.findViewById(R.id.chat_list);
        // Spaces alone count as blank: a toast refuses the send, and neither the list nor the
        // store gains an entry.
        input.setText("   ");
        chat.findViewById(R.id.chat_send).performClick();
        waitFor("the toast", () -> "不能发送空消息".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(ConversationEvent.getInstance().getUserConversation("student2").getLastMsgs(10).isEmpty());

        // Logging out of IM, with no callback, makes the next send fail.
        TIMManager.getInstance().logout(null);
        input.setText("在吗");
        chat.findViewById(R.id.chat_send).performClick();
        // String.valueOf turns a missing toast text into the text null, so the poll does not throw
        // before any toast appears.
        waitFor("the failure", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("发送失败"));
        // After the failure nothing is left behind: the list and the stored conversation stay
        // empty.
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(ConversationEvent.getInstance().getUserConversation("student2").getLastMsgs(10).isEmpty());
    }

    /** A long-pressed message is forwarded to the contact picked in forward mode. */
    @Test
    public void forwardToPickedContact() {
        login("student1", "123456");
        imLogin("student1");
        // Places a text in the C2C conversation between student1 and student2 before the chat
        // opens, so the list starts with it at position 0.
        TIMManager.getInstance().deliver("student1", TIMConversationType.C2C, "student2", "student2", text("明天八点考试"));
        ChatActivity chat = launch(ChatActivity.class, ChatActivity.chatIntent(LEIApplication.getInstance(), "student2", "张华", TIMConversationType.C2C));
        ListView list = chat.findViewById(R.id.chat_list);
        waitFor("the message", () -> texts(list).contains("明天八点考试"));
        // The long-press listener is called directly for row 0, the delivered message, which
        // starts the contact picker for a result.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        // The request is only peeked, leaving it queued for follow, and is kept so the result can
        // be handed back to the chat.
        Intent request = shadowOf(chat).peekNextStartedActivityForResult().intent;
        Activity picker = follow(chat);
        // Forward mode: only the contacts, no tab switch.
        waitFor("the contacts", () -> picker.findViewById(R.id.lv_contact_list) != null
                && texts((ExpandableListView) picker.findViewById(R.id.lv_contact_list)).contains("老师(1)"));
        // Forward mode hides the tab bar that holds contact_rela, so only the contact list is
        // offered.
        assertEquals(View.GONE, ((View) picker.findViewById(R.id.contact_rela).getParent()).getVisibility());
        clickContact(picker.findViewById(R.id.lv_contact_list), "老师(1)", "王老师");
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(texts(prompt.getWindow().getDecorView()).contains("明天八点考试"));
        // Confirming in the prompt, which quotes the message, sets the picker's result to
        // RESULT_OK with the picked id teacher1 under identify.
        prompt.findViewById(R.id.forward_confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent picked = shadowOf(picker).getResultIntent();
        assertEquals("teacher1", picked.getStringExtra("identify"));
        // Robolectric does not deliver results by itself, so the picked intent is handed back to
        // the chat, which then forwards the message and toasts success.
        shadowOf(chat).receiveResult(request, Activity.RESULT_OK, picked);
        waitFor("the forward", () -> "转发成功".equals(ShadowToast.getTextOfLatestToast()));
        List<TIMMessage> sent = ConversationEvent.getInstance().getUserConversation("teacher1").getLastMsgs(10);
        assertEquals(1, sent.size());
        assertEquals("明天八点考试", ((TIMTextElem) sent.get(0).getElement(0)).getText());
    }
}
