/*
 * Walks the app screen by screen from the splash screen. Each screen is built from the intent the
 * one before it started and shown after a second of clock time. It is then printed with its texts
 * and any dialog that is showing, and saved as a PNG. The walk ends when a screen starts nothing
 * within its wait. NATIVE graphics mode lets view.draw render real pixels into the bitmap.
 */
package com.garvenor.mid_dermacon;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.garvenor.mid_dermacon.activities.SplashScreenActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a phone would: the backend stand-in runs, SplashScreenActivity is launched,
 * and each screen the app opens is followed while time passes, as for a user who waits. Each
 * screen is printed with its visible texts and saved as target/screens/N-Name.png. With
 * -Dstart.login=true the demo user has logged in before. Run it with the README's start command;
 * the normal test run leaves it out.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        // Boolean.getBoolean reads the system property, so the login happens only when start.login
        // is "true".
        if (Boolean.getBoolean("start.login")) {
            logIn();
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        Intent intent = new Intent(Intent.ACTION_MAIN).setClass(org.robolectric.RuntimeEnvironment.getApplication(), SplashScreenActivity.class);
        for (int n = 1; intent != null; n++) {
            // The class comes from the intent's component name, so only explicit intents can be
            // followed.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            advance(1000);
            View screen = activity.getWindow().getDecorView();
            // Only the latest dialog is checked, and it is printed only while showing.
            Dialog dialog = ShadowDialog.getLatestDialog();
            System.out.println("== Screen " + n + ": " + cls.getSimpleName() + " " + visibleTexts(screen));
            if (dialog != null && dialog.isShowing()) {
                System.out.println("   dialog: " + visibleTexts(dialog.getWindow().getDecorView()));
            }
            save(screen, new File(dir, n + "-" + cls.getSimpleName() + ".png"));
            intent = null;
            // Up to 150 rounds of 100 ms of clock time plus 10 ms of real sleep, about 15 s of app
            // time, for the screen to start another one.
            for (int wait = 0; wait < 150 && intent == null; wait++) {
                advance(100);
                Thread.sleep(10);
                intent = shadowOf(activity).getNextStartedActivity();
            }
        }
    }

    private static void save(View view, File file) throws Exception {
        // Sized to the laid-out decor view; a width or height of zero makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   saved " + file);
    }
}
