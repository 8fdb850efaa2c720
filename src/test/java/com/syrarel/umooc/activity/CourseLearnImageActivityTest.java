/*
 * Checks how the image screen shows a URL passed in an intent extra. A still picture goes into the
 * zoomable ImageView and the GIF view stays hidden. A GIF swaps the visibility of the two views
 * and is saved under the app's external "images" directory. A GIF the backend does not serve ends
 * with the placeholder drawable in the ImageView.
 */
package com.syrarel.umooc.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.syrarel.dongcai.R;
import com.syrarel.testing.AppTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CourseLearnImageActivityTest extends AppTestCase {

    /**
     * Builds the image URL from the fake backend's base URL and the course 101 files path, and
     * passes it in the extra that the image screen reads.
     */
    private static Activity show(String file) {
        return launch(CourseLearnImageActivity.class, new Intent().putExtra("CourseLearnImageActivityImageString", backend.baseUrl() + "files/course/101/" + file));
    }

    /** A picture is shown zoomable; a GIF is downloaded and played, and a missing one falls back to the placeholder. */
    @Test
    public void showsPicturesAndGifs() {
        // External storage has to read as mounted, because the GIF case writes its download to
        // getExternalFilesDir.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        login("student1", "123456");
        Activity image = show("hello.png");
        ImageView zoom = image.findViewById(R.id.course_learn_image_view);
        // CourseLearnActivityTest.loaded returns non-null once an image has been set on the view,
        // so this call waits for the asynchronous load.
        waitFor("the picture", () -> CourseLearnActivityTest.loaded(zoom) != null);
        assertEquals(View.GONE, image.findViewById(R.id.gif_view).getVisibility());

        Activity gif = show("wave.gif");
        View gifView = gif.findViewById(R.id.gif_view);
        assertEquals(View.VISIBLE, gifView.getVisibility());
        assertEquals(View.GONE, gif.findViewById(R.id.course_learn_image_view).getVisibility());
        // Waits until the GIF view's layout width reaches 1, which this test uses as the sign that
        // the GIF has been applied.
        waitFor("the GIF", () -> gifView.getLayoutParams().width == 1);
        // The downloaded GIF keeps its file name and must not be empty.
        assertTrue(new File(gif.getExternalFilesDir("images"), "wave.gif").length() > 0);

        Activity missing = show("gone.gif");
        ImageView fallback = missing.findViewById(R.id.course_learn_image_view);
        waitFor("the placeholder", () -> fallback.getVisibility() == View.VISIBLE);
        // The shadow records which resource the drawable was created from, so the check confirms
        // it is the study_noimg placeholder and not some other image.
        assertEquals(R.drawable.study_noimg, shadowOf(fallback.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, missing.findViewById(R.id.gif_view).getVisibility());
    }
}
