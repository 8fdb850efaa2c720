/*
 * Tests the messages screen, and holds IM helpers that other tests reuse. It covers the
 * conversation and contact lists, a teacher's class group chat, contact search, swiping a
 * conversation away, and the unread count rules. Messages are put into the IM store with
 * TIMManager.deliver. The IM login is done by running the CoreService command the app queued, then
 * waiting for the login user to match.
 */
package com.syrarel.umooc.message.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.mivatro.chatlib.event.ConversationEvent;
import com.syrarel.common.utils.Foreground;
import com.syrarel.core.service.CoreService;
import com.syrarel.umooc.LEIApplication;
import com.syrarel.chat.view.ChatActivity;
import com.syrarel.dongcai.R;
import com.syrarel.testing.AppTestCase;
import com.syrarel.umooc.activity.MainActivity;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyMessageActivityTest extends AppTestCase {

    /** The IM store outlives a test: each starts with no conversation. */
    @Before
    public void clearConversations() {
        clearIm();
    }

    public static void clearIm() {
        // Deletes each conversation ConversationEvent knows by its type and peer, so lists and
        // unread counts start empty.
        for (TIMConversation c : ConversationEvent.getInstance().getAllConversationList())
            ConversationEvent.getInstance().deleteConversation(c.getType(), c.getPeer());
    }

    /**
     * Builds a message holding a single text element with the given text.
     */
    public static TIMMessage text(String s) {
        TIMMessage m = new TIMMessage();
        TIMTextElem e = new TIMTextElem();
        e.setText(s);
        m.addElement(e);
        return m;
    }

    /** Runs a CoreService command the app started, as the system would (the host runs no service itself). */
    public static void runCoreService(String action) {
        Intent i;
        // Takes started service intents in order and runs only the first one whose action matches,
        // creating the service and giving it one start command; intents before it are consumed,
        // and no match throws.
        while ((i = shadowOf(LEIApplication.getInstance()).getNextStartedService()) != null) {
            if (action.equals(i.getAction())) {
                Robolectric.buildService(CoreService.class, i).create().startCommand(0, 1);
                return;
            }
        }
        throw new AssertionError("CoreService " + action + " was not started");
    }

    /** The IM login MainActivity asks CoreService for. */
    public static void imLogin(String user) {
        runCoreService("com.syrarel.umooc.login");
        // The login counts as done only when the IM manager reports this user, which follows the
        // service command.
        waitFor("the IM login", () -> user.equals(TIMManager.getInstance().getLoginUser()));
    }

    /** Pauses the app's activities: the app is in the background. */
    public static void toBackground() {
        // Copies ctxs before pausing, and pauses only while the app still counts as foreground;
        // the assertion then requires that the app ended in the background.
        for (Activity a : new ArrayList<>(LEIApplication.getInstance().ctxs))
            if (Foreground.get().isForeground()) InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        assertFalse(Foreground.get().isForeground());
    }

    /** Logs in and opens the messages screen from the mine tab. */
    public static Activity openMessages(String user) {
        MainActivity main = (MainActivity) login(user, "123456");
        // Selects the tab directly instead of tapping, then waits for the messages row to exist
        // before clicking it.
        main.setTabSelection(MainActivity.MINE_CLICK);
        waitFor("the mine tab", () -> main.findViewById(R.id.mine_message_rela) != null);
        main.findViewById(R.id.mine_message_rela).performClick();
        return follow(main);
    }

    /** Switches to the contact tab and waits for the groups. */
    public static ExpandableListView contacts(Activity messages) {
        return contacts(messages, "英语一班(1)");
    }

    /** Switches to the contact tab and waits for the group of that title. */
    static ExpandableListView contacts(Activity messages, String group) {
        messages.findViewById(R.id.contact_rela).performClick();
        waitFor("the contact tab", () -> messages.findViewById(R.id.lv_contact_list) != null);
        ExpandableListView groups = messages.findViewById(R.id.lv_contact_list);
        // Waits on the group title text, since groups fill in after the tab switch.
        waitFor("the contact groups", () -> texts(groups).contains(group));
        return groups;
    }

    static View rowWith(ViewGroup list, String text) {
        // Scans only attached children, so callers populate items first; a missing row fails with
        // the list's texts in the message.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError(text + " not in " + texts(list));
    }

    /** Clicks the contact row with that name, in the group (expanded first) of that title. */
    public static void clickContact(ExpandableListView groups, String group, String name) {
        // Expands the group at the index of its title in the list's texts, then populates items so
        // that the new child rows exist before the search.
        groups.expandGroup(texts(groups).indexOf(group));
        shadowOf(groups).populateItems();
        View row = rowWith(groups, name);
        // The row's flat position comes from getPositionForView; the id is passed as 0.
        groups.performItemClick(row, groups.getPositionForView(row), 0);
    }

    @Test
    public void conversationsAndContactsListed() {
        // Delivered before the screen opens, so the list must pick the message up after the IM
        // login.
        TIMManager.getInstance().deliver("student1", TIMConversationType.C2C, "student2", "student2", text("明天见"));
        Activity messages = openMessages("student1");
        // CoreService logs the user into IM with the signature the backend issues.
        imLogin("student1");
        View root = messages.getWindow().getDecorView();
        waitFor("the conversation", () -> texts(root).contains("明天见"));
        List<String> t = texts(root);
        assertTrue(t.toString(), t.contains("张华") && t.contains("1"));
        ExpandableListView groups = contacts(messages);
        groups.expandGroup(texts(groups).indexOf("英语一班(1)"));
        shadowOf(groups).populateItems();
        t = texts(groups);
        // The class group lists a teacher subgroup and the classmate, but not the logged-in
        // student.
        assertTrue(t.toString(), t.contains("老师(1)") && t.contains("张华") && !t.contains("李明"));
        // A contact opens the chat with that user.
        clickContact(groups, "老师(1)", "王老师");
        Intent chat = shadowOf(messages).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // Chat intents carry the peer's IM id under identify and the conversation type under type.
        assertEquals("teacher1", chat.getStringExtra("identify"));
        assertEquals(TIMConversationType.C2C, chat.getSerializableExtra("type"));
    }

    /** A teacher's mine tab counts his two classes; the class-group section lists them and opens a class's group chat. */
    @Test
    public void teacherReachesHisClassGroups() {
        MainActivity main = (MainActivity) login("teacher1", "123456");
        View mine = com.syrarel.umooc.fragment.mine.MineFragmentTest.openMineTab(main);
        waitFor("the class count", () -> "2".equals(((TextView) mine.findViewById(R.id.class_size)).getText().toString()));
        mine.findViewById(R.id.mine_message_rela).performClick();
        Activity messages = follow(main);
        imLogin("teacher1");
        ExpandableListView groups = contacts(messages, "班级群组(2)");
        clickContact(groups, "班级群组(2)", "英语二班");
        // After expanding the class group, both classes appear and no teacher subgroup is listed.
        assertTrue(texts(groups).toString(), texts(groups).contains("英语一班") && !texts(groups).contains("老师"));
        Intent open = shadowOf(messages).getNextStartedActivity();
        // A group chat is identified by the class id as a string.
        assertEquals("302", open.getStringExtra("identify"));
        assertEquals(TIMConversationType.Group, open.getSerializableExtra("type"));
        // The intent is only recorded, not run, so the chat is launched by hand; the sent text
        // must then appear and be the only message in group 302.
        Activity chat = launch(ChatActivity.class, open);
        ((EditText) chat.findViewById(R.id.chat_input)).setText("明天交作业");
        chat.findViewById(R.id.chat_send).performClick();
        waitFor("the sent message", () -> texts(chat.findViewById(R.id.chat_list)).contains("明天交作业"));
        assertEquals(1, ConversationEvent.getInstance().getGroupConversation("302").getLastMsgs(10).size());
    }

    @Test
    public void searchContact() {
        Activity messages = openMessages("student1");
        ExpandableListView groups = contacts(messages);
        messages.findViewById(R.id.rl_search).performClick();
        EditText search = messages.findViewById(R.id.et_search);
        ListView results = messages.findViewById(R.id.search_listview);
        // Search text is matched against contact names: one character here yields one contact, and
        // an unknown name empties the adapter and shows the empty text.
        search.setText("王");
        shadowOf(results).populateItems();
        assertEquals(texts(results).toString(), 1, results.getAdapter().getCount());
        assertTrue(texts(results).toString(), texts(results).contains("王老师"));
        search.setText("无此人");
        assertEquals(0, results.getAdapter().getCount());
        assertEquals(View.VISIBLE, messages.findViewById(R.id.search_empty_textview).getVisibility());
        search.setText("张");
        shadowOf(results).populateItems();
        assertEquals(View.GONE, messages.findViewById(R.id.search_empty_textview).getVisibility());
        View row = rowWith(results, "张华");
        results.performItemClick(row, results.getPositionForView(row), 0);
        Intent chat = shadowOf(messages).getNextStartedActivity();
        // A search result opens a chat with that contact's IM id.
        assertEquals("student2", chat.getStringExtra("identify"));
        // Cancel brings the contact list back.
        messages.findViewById(R.id.search_cancel).performClick();
        assertEquals(View.VISIBLE, groups.getVisibility());
        // Cancel also clears the query.
        assertEquals("", search.getText().toString());
    }

    @Test
    public void deleteConversation() {
        TIMManager.getInstance().deliver("student1", TIMConversationType.C2C, "student2", "student2", text("作业写完了吗"));
        TIMManager.getInstance().deliver("student1", TIMConversationType.C2C, "teacher1", "teacher1", text("下午开会"));
        Activity messages = openMessages("student1");
        imLogin("student1");
        ListView list = messages.findViewById(R.id.lv_message);
        waitFor("the conversations", () -> texts(list).contains("作业写完了吗") && texts(list).contains("下午开会"));
        // Swipe the row to the left, then tap the delete button it shows.
        View row = rowWith(list, "张华");
        // The swipe crosses the row's vertical middle from 90% to 10% of the list width within 50
        // ms, moving left.
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, list.getWidth() * 0.9f, y, 0));
        list.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, list.getWidth() * 0.1f, y, 0));
        shadowOf(list).populateItems();
        ViewGroup swiped = (ViewGroup) rowWith(list, "张华");
        // The delete control is taken to be the swiped row's last child, and it must be visible.
        View delete = swiped.getChildAt(swiped.getChildCount() - 1);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        shadowOf(list).populateItems();
        List<String> t = texts(list);
        assertFalse(t.toString(), t.contains("作业写完了吗"));
        assertTrue(t.toString(), t.contains("下午开会"));
        // Deleting the row removes the conversation from the IM store as well, while the other
        // conversation stays.
        assertFalse(ConversationEvent.getInstance().containConversation("student2", TIMConversationType.C2C));
    }

    /** Unread counts add up over one-to-one and group chats only; a row shows 99+ past 99; opening it reads all. */
    @Test
    public void unreadCountRule() {
        // 100 one-to-one messages plus 2 group messages give the expected badge of 102; the 1
        // system message adds nothing.
        for (int i = 0; i < 100; i++)
            TIMManager.getInstance().deliver("student1", TIMConversationType.C2C, "student2", "student2", text("消息" + i));
        TIMManager.getInstance().deliver("student1", TIMConversationType.Group, "301", "teacher1", text("班会改到周五"));
        TIMManager.getInstance().deliver("student1", TIMConversationType.Group, "301", "student2", text("收到"));
        TIMManager.getInstance().deliver("student1", TIMConversationType.System, "admin", "admin", text("系统维护"));
        MainActivity main = (MainActivity) login("student1", "123456");
        imLogin("student1");
        main.setTabSelection(MainActivity.MINE_CLICK);
        waitFor("the mine tab", () -> main.findViewById(R.id.mine_message_num) != null);
        TextView badge = main.findViewById(R.id.mine_message_num);
        waitFor("the unread count", () -> "102".equals(badge.getText().toString()));
        main.findViewById(R.id.mine_message_rela).performClick();
        Activity messages = follow(main);
        ListView list = messages.findViewById(R.id.lv_message);
        waitFor("the conversations", () -> texts(list).contains("收到"));
        assertTrue(texts(rowWith(list, "消息99")).toString(), texts(rowWith(list, "消息99")).contains("99+"));
        assertTrue(texts(rowWith(list, "收到")).toString(), texts(rowWith(list, "收到")).contains("2"));
        View row = rowWith(list, "消息99");
        // After opening, 102 − 100 leaves the 2 group messages unread.
        list.performItemClick(row, list.getPositionForView(row), 0);
        assertEquals(ChatActivity.class.getName(), shadowOf(messages).getNextStartedActivity().getComponent().getClassName());
        shadowOf(list).populateItems();
        assertFalse(texts(rowWith(list, "消息99")).contains("99+"));
        assertEquals(2, ConversationEvent.getInstance().getUnReadMessageNumber());
    }
}
