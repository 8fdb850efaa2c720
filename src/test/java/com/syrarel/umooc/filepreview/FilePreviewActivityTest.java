/*
 * Launches the file preview screen with a download model that pairs a backend file URL with a
 * local cache path, and downloads it with the preview button. A second tap on the same button must
 * then ask the system to view the file. The button switches role once its label stops showing the
 * download text.
 */
package com.syrarel.umooc.filepreview;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;

import com.syrarel.dongcai.R;
import com.syrarel.testing.AppTestCase;
import com.syrarel.umooc.LEIApplication;
import com.syrarel.umooc.model.db.DownloadModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FilePreviewActivityTest extends AppTestCase {

    @Test
    public void downloadsThenOpensTheFile() {
        login("student1", "123456");
        File local = new File(LEIApplication.getInstance().getCacheDir(), "hello.png");
        DownloadModel model = new DownloadModel(backend.baseUrl() + "files/course/101/hello.png", local.getAbsolutePath());
        FilePreviewActivity preview = launch(FilePreviewActivity.class, new Intent(LEIApplication.getInstance(), FilePreviewActivity.class)
                .putExtra(FilePreviewActivity.FILE_DOWNLOAD_MODEL, model).putExtra(FilePreviewActivity.FILE_NAME, "hello.png"));
        assertTrue(texts(preview.getWindow().getDecorView()).contains("hello.png"));
        Button button = (Button) preview.findViewById(R.id.download_pre_button);
        // Remembers the latest dialog so that one raised by the click can be told apart from an
        // older one; the test only taps confirm when a new dialog with a confirm button appeared.
        Dialog before = ShadowDialog.getLatestDialog();
        button.performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        if (ask != before && ask != null && ask.findViewById(R.id.forward_confirm) != null) ask.findViewById(R.id.forward_confirm).performClick();
        // Done means the local file has bytes and the button no longer shows the download label,
        // which the next tap relies on.
        waitFor("the download", () -> local.length() > 0 && !button.getText().toString().equals(preview.getString(R.string.operation_download)));
        button.performClick();
        Intent open = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertTrue(open.getData().toString(), open.getData().toString().endsWith("hello.png"));
    }
}
