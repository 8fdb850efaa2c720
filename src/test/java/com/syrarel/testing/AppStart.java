package com.syrarel.testing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import com.syrarel.dongcai.R;
import com.syrarel.umooc.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): runs the app in its host. Starts the backend replacement, lets Robolectric build the app
 * through its manifest (LEIApplication), launches the launcher SplashActivity, follows every activity a screen
 * starts and prints each screen it reaches with its visible texts; saves target/screen.png of the last one.
 * With -Dstart.user=NAME -Dstart.password=PW it types them into the login screen and presses its button.
 * Outside the default test run: mvn test -Dtest=AppStart
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestCase {

    @Test
    public void start() throws Exception {
        Activity screen = launch(SplashActivity.class, new Intent());
        print(screen);
        String user = System.getProperty("start.user");
        for (int i = 0; i < 8; i++) {
            final Activity from = screen;
            waitFor("a next screen", () -> shadowOf(from).peekNextStartedActivity() != null || from.isFinishing());
            if (shadowOf(from).peekNextStartedActivity() == null) break;
            screen = follow(from);
            View courses = screen.findViewById(R.id.courses_list_view);
            if (courses != null) {
                // The courses tab's first load: its loading cover goes when the list (or its empty state) is in.
                View loading = ((View) courses.getParent()).findViewById(R.id.gif_rela);
                waitFor("the courses tab", () -> loading.getVisibility() != View.VISIBLE);
            }
            print(screen);
            if (user != null && screen.findViewById(R.id.login) != null) {
                ((EditText) screen.findViewById(R.id.loginname)).setText(user);
                ((EditText) screen.findViewById(R.id.password)).setText(System.getProperty("start.password", ""));
                screen.findViewById(R.id.login).performClick();
                user = null;
            } else if (user == null || screen.getClass().getSimpleName().equals("MainActivity")) {
                if (shadowOf(screen).peekNextStartedActivity() == null) break;
            }
        }
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screen.png");
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
    }

    private static void print(Activity a) {
        System.out.println("SCREEN " + a.getClass().getName() + ": " + texts(a.getWindow().getDecorView()));
    }
}
