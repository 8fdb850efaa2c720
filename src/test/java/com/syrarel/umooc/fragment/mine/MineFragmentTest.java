/*
 * Tests the mine tab. It covers the figures shown for a logged-in student, an unread count that
 * rises when an IM message arrives, and the avatar flow from picking through cropping and upload
 * to the saved account. It also checks that a failed upload closes the saving dialog and that each
 * row opens its screen. The avatar tests answer the crop and pick requests by hand through
 * Robolectric shadows, then read the backend store to see what was saved.
 */
package com.syrarel.umooc.fragment.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import com.mivatro.chatlib.event.ConversationEvent;
import com.syrarel.cordova.WebActivity;
import com.syrarel.dongcai.R;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;
import com.syrarel.testing.AppTestCase;
import com.syrarel.umooc.activity.SettingActivity;
import com.syrarel.umooc.classes.activity.ClassesActivity;
import com.syrarel.umooc.manager.ManagerFactory;
import com.syrarel.umooc.message.activity.MyMessageActivity;
import com.syrarel.umooc.message.activity.MyMessageActivityTest;
import com.syrarel.umooc.message.activity.PersonInfoActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MineFragmentTest extends AppTestCase {

    /** Opens the mine tab of a freshly logged-in user, as the bottom bar does. */
    public static View openMineTab(Activity main) {
        main.findViewById(R.id.mine_rela).performClick();
        // The fragment and its view may only appear after the click, so both are polled before the
        // view is returned.
        waitFor("the mine tab", () -> main.getFragmentManager().findFragmentByTag("mine_click") != null
                && main.getFragmentManager().findFragmentByTag("mine_click").getView() != null);
        return main.getFragmentManager().findFragmentByTag("mine_click").getView();
    }

    @Test
    public void mineTabShowsTheAccountsFigures() {
        Activity main = login("student1", "123456");
        MyMessageActivityTest.imLogin("student1");
        View mine = openMineTab(main);
        // 30 + 12 growth points in the seed; one class (英语一班).
        waitFor("the growth points", () -> texts(mine).contains("42"));
        List<String> texts = texts(mine);
        assertTrue(texts.toString(), texts.contains("李明"));
        assertEquals("1", ((android.widget.TextView) mine.findViewById(R.id.class_size)).getText().toString());
        // A message from a classmate raises the unread count on the messages row.
        String unread = String.valueOf(ConversationEvent.getInstance().getUnReadMessageNumber() + 1);
        TIMMessage msg = new TIMMessage();
        TIMTextElem text = new TIMTextElem();
        text.setText("你好");
        msg.addElement(text);
        TIMManager.getInstance().deliver("student1", TIMConversationType.C2C, "student2", "student2", msg);
        View row = mine.findViewById(R.id.mine_message_rela);
        waitFor("the unread count", () -> texts(row).contains(unread));
    }

    @Test
    public void avatarIsCroppedUploadedAndSaved() throws Exception {
        Activity main = login("student1", "123456");
        Intent cropRequest = tapAvatar(main);
        Activity crop = follow(main);
        // The crop screen starts by requesting content to pick; that request is answered below
        // with a file written here.
        Intent pick = shadowOf(crop).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File picture = new File(crop.getCacheDir(), "picked.png");
        // A 300 by 200 blue PNG in the crop screen's cache serves as the picked picture.
        Bitmap source = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(crop).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // On receiving the pick, the crop screen finishes with a result whose url extra must name
        // an existing file.
        assertTrue(crop.isFinishing());
        Intent cropped = shadowOf(crop).getResultIntent();
        String path = cropped.getStringExtra("url");
        assertTrue(path, new File(path).isFile());

        // Hands the crop result back to the main activity under its original request; the waits
        // below expect the upload and the save to follow.
        shadowOf(main).receiveResult(cropRequest, shadowOf(crop).getResultCode(), cropped);
        // The key is a fixed prefix, user id 1001 and the cropped file's name; the stored avatar
        // must be the backend base URL plus qiniu/ plus that key.
        String key = "umooc/head/1001/" + new File(path).getName();
        // Waits for a non-empty avatar first, so the exact comparison never runs while the save is
        // still pending.
        waitFor("the saved avatar", () -> !backend.store().user(1001).get("avatar").getAsString().isEmpty());
        assertEquals(backend.baseUrl() + "qiniu/" + key, backend.store().user(1001).get("avatar").getAsString());
        assertTrue(backend.store().upload(key).length > 0);
        waitFor("the account's avatar", () -> (backend.baseUrl() + "qiniu/" + key).equals(
                ManagerFactory.managerFactory().accountManager().getAccount().getUser().getAvatar()));
    }

    /** Taps the avatar on the mine tab and returns the request that opens the crop screen. */
    private static Intent tapAvatar(Activity main) {
        View mine = openMineTab(main);
        // Clears earlier starts so the peek returns the request made by this tap, which callers
        // keep for passing a result back.
        shadowOf(main).clearNextStartedActivities();
        mine.findViewById(R.id.header_imageview).performClick();
        return shadowOf(main).peekNextStartedActivityForResult().intent;
    }

    @Test
    public void failedAvatarUploadClosesTheSavingDialog() throws Exception {
        Activity main = login("student1", "123456");
        Intent cropRequest = tapAvatar(main);
        // An empty picture passes the size check, and the upload refuses it.
        File empty = new File(main.getCacheDir(), "empty.png");
        assertTrue(empty.createNewFile());
        // The url extra goes straight to the main activity under the avatar request, skipping the
        // crop screen.
        shadowOf(main).receiveResult(cropRequest, Activity.RESULT_OK, new Intent().putExtra("url", empty.getPath()));
        Dialog saving = ShadowDialog.getLatestDialog();
        assertTrue(saving.isShowing());
        waitFor("the saving dialog to close", () -> !saving.isShowing());
        assertEquals("", backend.store().user(1001).get("avatar").getAsString());
    }

    @Test
    public void mineRowsOpenTheirScreens() {
        Activity main = login("student1", "123456");
        View mine = openMineTab(main);
        shadowOf(main).clearNextStartedActivities();
        // rows and screens are parallel arrays: the row at each index must start the activity
        // class at the same index, so they must change together.
        int[] rows = {R.id.mine_person_set_rela, R.id.mine_message_rela, R.id.my_class_rela, R.id.mine_setting_rela, R.id.growth_layout};
        Class<?>[] screens = {PersonInfoActivity.class, MyMessageActivity.class, ClassesActivity.class, SettingActivity.class, WebActivity.class};
        for (int k = 0; k < rows.length; k++) {
            mine.findViewById(rows[k]).performClick();
            // getNextStartedActivity consumes each intent, so every click is checked against its
            // own start only.
            assertEquals(screens[k].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
