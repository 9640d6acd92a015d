package com.garvenor.mid_dermacon;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.garvenor.mid_dermacon.helperclasses.PicassoImageHandler;
import com.garvenor.mid_dermacon.helperclasses.SharedPreferenceManager;
import com.garvenor.mid_dermacon.http.RequestLogin;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backendstub.BackendServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh backend stand-in on the port CValues.WEBSERVICE_URL names, with
 * the app's singletons cleared so that each test starts like a new install.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = BackendServer.start(18080);
        resetStatic(SharedPreferenceManager.class, "instance");
        resetStatic(PicassoImageHandler.class, "instance");
        resetStatic(com.squareup.picasso.Picasso.class, "singleton");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void resetStatic(Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, null);
    }

    protected static SharedPreferenceManager prefs() {
        return new SharedPreferenceManager(RuntimeEnvironment.getApplication());
    }

    /** Logs the demo user in the way LoginActivity stores a successful login. */
    protected static void logIn() throws Exception {
        JSONObject jo = new JSONObject(new RequestLogin(RuntimeEnvironment.getApplication()).requestInit("demo@example.com", "demo123"));
        prefs().setToken(jo.getString("token"));
        prefs().setLoginData(jo.getString("user_detail"));
    }

    /** Runs the main thread until the condition holds, without moving the clock. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        waitUntil(condition, 0);
    }

    /** Runs the main thread until the condition holds, moving its clock on by step ms each time. */
    protected static void waitUntil(Callable<Boolean> condition, long step) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            if (condition.call()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** Lets the given time pass on the app's clock, as a user who waits would. */
    protected static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits, letting time pass, for the activity to start another one and returns that intent. */
    protected static Intent nextStarted(Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null, 100);
        return next[0];
    }

    protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The texts of the shown views under root, in screen order. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View v, List<String> texts) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            texts.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), texts);
            }
        }
    }

    /** The texts of the dialog shown last, once one is showing. */
    protected static List<String> dialogTexts() throws Exception {
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
        Dialog dialog = ShadowDialog.getLatestDialog();
        return visibleTexts(dialog.getWindow().getDecorView());
    }
}
