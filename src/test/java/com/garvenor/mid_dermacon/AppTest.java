/*
 * Every helper here drives the app by running Robolectric's main looper. waitUntil idles the
 * looper, can move its clock on, and polls a condition against a 15-second wall-clock limit. The
 * task, loader, dialog and drawer helpers are all built on waitUntil, so a test never sleeps for a
 * fixed time. The executor wrapper set up in startServer keeps tasksRunning up to date, and
 * tasksDone reads it to decide whether background work is over. The order setup, test, drain, stop
 * must hold, because a task still sending after server.stop would miss its server or reach the
 * next test's.
 */
package com.garvenor.mid_dermacon;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.garvenor.mid_dermacon.activities.MainActivity;
import com.garvenor.mid_dermacon.helperclasses.PicassoImageHandler;
import com.garvenor.mid_dermacon.helperclasses.SharedPreferenceManager;
import com.garvenor.mid_dermacon.http.RequestLogin;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import backendstub.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh backend stand-in on the port CValues.WEBSERVICE_URL names, with
 * the app's singletons cleared so that each test starts like a new install. The app's AsyncTasks
 * still run one at a time on AsyncTask's serial executor, but are counted, so that a test can wait
 * for them and each test ends only once the tasks it started have finished.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /** The app's tasks that have been started and not yet finished in the background. */
    private static final AtomicInteger tasksRunning = new AtomicInteger();
    /**
     * A new server is started for every test. Subclasses change its replies, for example with
     * setLatestVersion, and rotateWhileLoading locks on this object to hold them back.
     */
    protected BackendServer server;
    /** The network the device reports at the start (Robolectric's connected one). */
    private NetworkInfo network;

    @Before
    public void startServer() throws Exception {
        // This starts before any singleton is cleared or any activity is built, so the app's first
        // request finds the server listening.
        server = BackendServer.start(18080);
        // Each test gets a new Robolectric application, so a singleton kept from an earlier test
        // would still refer to that test's objects.
        resetStatic(SharedPreferenceManager.class, "instance");
        resetStatic(PicassoImageHandler.class, "instance");
        resetStatic(com.squareup.picasso.Picasso.class, "singleton");
        // The counter goes up on the calling thread before the task is queued. When execute
        // returns, tasksRunning is already above zero, so a waiter can never read zero between a
        // task's start and its run.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            tasksRunning.incrementAndGet();
            // Handing the work to SERIAL_EXECUTOR keeps the app's real one-after-another order,
            // which tests that depend on reply order rely on.
            AsyncTask.SERIAL_EXECUTOR.execute(() -> {
                try {
                    task.run();
                } finally {
                    // The decrement sits in finally, so a task that throws still counts as
                    // finished; otherwise every later waitForTasks would spin until its timeout.
                    tasksRunning.decrementAndGet();
                }
            });
        });
        // This is saved before any test can call goOffline, which replaces it with null; goOnline
        // puts this same object back.
        network = connectivity().getActiveNetworkInfo();
    }

    /** Lets the test's tasks finish against its own stand-in, so that none reaches the next test. */
    @After
    public void stopServer() throws Exception {
        try {
            // Waiting first means no background task is still sending requests when the server
            // stops.
            waitForTasks();
        } finally {
            // The finally stops the server even if waiting times out, so the next test can bind
            // the same port.
            server.stop();
        }
    }

    /**
     * Reflection writes null into a static field. The name must match the declared field exactly,
     * or getDeclaredField throws NoSuchFieldException and the test's setup fails.
     */
    private static void resetStatic(Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** The stand-in's items of one kind ("news", "notifications", "polls"), by id, to change as its backend would. */
    @SuppressWarnings("unchecked")
    protected Map<String, JSONObject> serverData(String kind) throws Exception {
        // The returned map is the server's own field object, not a copy, so edits made by a test
        // change the server's state.
        Field f = BackendServer.class.getDeclaredField(kind);
        f.setAccessible(true);
        return (Map<String, JSONObject>) f.get(server);
    }

    protected static SharedPreferenceManager prefs() {
        // A new instance on each call, bound to the current test's application.
        return new SharedPreferenceManager(RuntimeEnvironment.getApplication());
    }

    /** Logs the demo user in the way LoginActivity stores a successful login. */
    protected static void logIn() throws Exception {
        // Sends the real login request to the running server and parses the reply string it
        // returns, so this works only after startServer. The reply must hold token and
        // user_detail, or getString throws JSONException.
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
        // The 15000 ms limit is wall-clock time, separate from the looper clock that step moves.
        // With step 100, each pass moves the app on by 100 ms, so one wait can cover far more than
        // 15 s of app time.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idling first runs whatever the main looper has queued, such as task results posted
            // back, before the condition is checked. With step 0, only work that is already due
            // runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            if (condition.call()) {
                return;
            }
            // The test fails here instead of looping forever when the condition never holds.
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            // A short real sleep gives the executor's background threads time to move on, because
            // idling the looper does not run them.
            Thread.sleep(10);
        }
    }

    /** Lets the given time pass on the app's clock, as a user who waits would. */
    protected static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Taps MORE under a text longer than four lines and checks that it shows every line, then taps
     * LESS and checks that it is back to four. Needs native graphics, which measures real text.
     */
    protected static void expandAndCollapse(Activity activity) {
        TextView desc = activity.findViewById(R.id.txt_desc), more = activity.findViewById(R.id.txt_desc_readmore);
        assertEquals(4, desc.getMaxLines());
        more.performClick();
        // 600 ms of app time passes, so any delayed or animated change the click started has run
        // before the asserts.
        advance(600);
        assertEquals("LESS", more.getText().toString());
        assertTrue(desc.getLineCount() > 4);
        // Expanded means maxLines was raised to exactly the text's line count, for example 7 for a
        // seven-line text.
        assertEquals(desc.getLineCount(), desc.getMaxLines());
        more.performClick();
        advance(300);
        assertEquals("MORE", more.getText().toString());
        assertEquals(4, desc.getMaxLines());
    }

    /** Waits, letting time pass, for the activity to start another one and returns that intent. */
    protected static Intent nextStarted(Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep what it found. getNextStartedActivity removes
        // the intent it returns, so the intent is captured on the pass that finds it rather than
        // fetched again.
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null, 100);
        return next[0];
    }

    protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start, post-create, resume and visible, so it
        // is on screen when returned.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The texts of the shown views under root, in screen order. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View v, List<String> texts) {
        // A hidden view hides all of its descendants, so the whole subtree is skipped.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // TextViews with no text, such as empty EditTexts, are left out, so the list holds only
        // shown words.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            texts.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            // Children are visited depth-first in index order, so a row's title comes before the
            // next row's.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), texts);
            }
        }
    }

    // ---- background tasks and loaders

    /**
     * Waits until every task the app has started has finished and its result has been handed to
     * the screen, including tasks those results start. The clock stands still.
     */
    protected static void waitForTasks() throws Exception {
        waitUntil(AppTest::tasksDone);
    }

    private static boolean tasksDone() {
        // Checking the counter before idling avoids running the looper while a task is still
        // working in the background.
        if (tasksRunning.get() > 0) {
            return false;
        }
        // Idling delivers the results of finished tasks. That code may start new tasks, which the
        // executor counts at once, so the counter is read again; if it is non-zero, waitUntil
        // loops.
        shadowOf(Looper.getMainLooper()).idle();
        return tasksRunning.get() == 0;
    }

    /** Whether a loader (the app's ProgressDialog) shows. */
    protected static boolean loaderShowing() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // ShadowDialog keeps every dialog shown in this test, dismissed ones included, so
            // isShowing is needed.
            if (d instanceof ProgressDialog && d.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /** How many times a loader has been shown so far in this test. */
    protected static long loadersShown() {
        // Dismissed loaders are counted too, so a test can compare the total before and after an
        // action.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).count();
    }

    /**
     * Waits, as a user does before the next tap, until the app's tasks have finished and no loader
     * shows, then lets half a second pass so that the screen shows what they loaded.
     */
    protected static void waitForLoaders() throws Exception {
        // The clock moves 16 ms per pass, so a loader that is dismissed after a delay can close.
        // The extra 500 ms then lets posted updates reach the screen.
        waitUntil(() -> tasksDone() && !loaderShowing(), 16);
        advance(500);
    }

    /**
     * Opens a screen of the main screen while the stand-in holds its answers, so that its loads are still running,
     * rotates the main screen and checks that no loader it showed is left; then lets the loads end.
     */
    protected void rotateWhileLoading(ActivityController<MainActivity> controller, Runnable open) throws Exception {
        List<Dialog> loaders = new ArrayList<>();
        // The lock stays held through open, recreate and the checks, so the loads are still
        // running when the activity is rebuilt. waitForTasks comes after the block: waiting inside
        // it would time out because the replies could not be sent.
        synchronized (server) {
            open.run();
            // advance(0) runs only work that is already due, so the loaders the open call posted
            // are shown without moving the clock.
            advance(0);
            ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).forEach(loaders::add);
            // This guards the check below, which would pass with no loaders at all.
            assertFalse(loaders.isEmpty());
            // recreate destroys the activity and builds a new one; the old activity's loaders must
            // already be dismissed by the time it returns.
            controller.recreate();
            loaders.forEach(d -> assertFalse(d.isShowing()));
        }
        waitForTasks();
    }

    // ---- dialogs

    /** The texts a dialog shows. */
    protected static List<String> dialogTexts(Dialog dialog) {
        // Walking the window's decor view gathers the title, message and button labels into one
        // list.
        return visibleTexts(dialog.getWindow().getDecorView());
    }

    /** The showing dialog, shown last, that holds a view with this id, or null. */
    protected static Dialog showingDialog(int viewId) {
        Dialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // The loop keeps overwriting found, so the most recently shown match wins when several
            // qualify, for example a second alert over a first.
            if (d.isShowing() && d.findViewById(viewId) != null) {
                found = d;
            }
        }
        return found;
    }

    /** The showing dialog, shown last, that shows this text, or null. */
    protected static Dialog showingDialog(String text) {
        Dialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && dialogTexts(d).contains(text)) {
                found = d;
            }
        }
        return found;
    }

    /**
     * Waits for a showing dialog that holds a view with this id and returns it. Other dialogs, such
     * as loaders or the main screen's mandatory-notification pop-up, are passed over.
     */
    protected static Dialog waitForDialog(int viewId) throws Exception {
        waitUntil(() -> showingDialog(viewId) != null);
        // The dialog is looked up again because waitUntil returns no value; if it was dismissed in
        // between, this gives null.
        return showingDialog(viewId);
    }

    /** Waits for a showing dialog that shows this text and returns it. */
    protected static Dialog waitForDialog(String text) throws Exception {
        waitUntil(() -> showingDialog(text) != null);
        return showingDialog(text);
    }

    /** The texts of the app's OK alert (title, message, OK), once one shows. */
    protected static List<String> alertTexts() throws Exception {
        // Matching on R.id.txt_ok picks the alert that has an OK button; a yes/no dialog without
        // that view is passed over.
        return dialogTexts(waitForDialog(R.id.txt_ok));
    }

    /** Presses OK on the showing OK alert, which closes it. */
    protected static void pressOk() throws Exception {
        // Waiting first lets a press that comes right after an action find an alert the action
        // shows only later.
        waitForDialog(R.id.txt_ok).findViewById(R.id.txt_ok).performClick();
    }

    // ---- the main screen

    /**
     * Opens the start drawer with the menu button, as a user does, once no loader shows, and
     * returns entry n's row. The drawer slides in computeScroll, which a real screen calls on each
     * frame it draws.
     */
    protected static View drawerRow(MainActivity main, int n) throws Exception {
        // Waiting for loaders first keeps the menu tap from landing while a loader dialog is up.
        waitForLoaders();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        main.findViewById(R.id.img_menu).performClick();
        // The drawer moves only when computeScroll is called, so each pass calls it and lets 16 ms
        // of clock pass until the drawer reports open.
        waitUntil(() -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(Gravity.START);
        }, 16);
        RecyclerView nav = main.findViewById(R.id.recyclerview_navigation);
        // A RecyclerView lays out only the rows in view, so a later entry needs a scroll before a
        // view holder exists for n.
        nav.scrollToPosition(n);
        // The scroll takes effect on the next layout pass, which the idling in waitUntil runs.
        waitUntil(() -> nav.findViewHolderForAdapterPosition(n) != null, 16);
        return nav.findViewHolderForAdapterPosition(n).itemView;
    }

    /** Taps a row of the open drawer and waits for the drawer to close and the screen it opens to load. */
    protected static void tapDrawerRow(MainActivity main, View row) throws Exception {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // The click goes to the row's rl_main view rather than to itemView.
        row.findViewById(R.id.rl_main).performClick();
        waitUntil(() -> {
            drawer.computeScroll();
            // isDrawerVisible stays true until the slide has fully ended, so the wait lasts until
            // the drawer is completely off screen.
            return !drawer.isDrawerVisible(Gravity.START);
        }, 16);
        waitForLoaders();
    }

    /** Opens the drawer, taps entry n and waits for the screen it opens to load. */
    protected static void pickFromDrawer(MainActivity main, int n) throws Exception {
        tapDrawerRow(main, drawerRow(main, n));
    }

    /** Opens the main screen's search bar with its icon. */
    protected static void openSearch(MainActivity main) {
        main.findViewById(R.id.img_search).performClick();
    }

    /** Types the text into the main screen's search bar and lets the shown list follow it. */
    protected static void search(MainActivity main, String text) {
        ((EditText) main.findViewById(R.id.et_search)).setText(text);
        // 100 ms passes so that filtering work posted or delayed by the text change has run before
        // the list is read.
        advance(100);
    }

    /**
     * Pulls the list (or the SwipeRefreshLayout around it) down by hand until the spinner starts.
     * Robolectric draws no frames, so the spinner is then told its animation has ended, as its
     * first drawn frames would, and the layout calls the screen's refresh listener.
     */
    protected static void pullToRefresh(View list) {
        View v = list;
        // This climbs the parents until it reaches a SwipeRefreshLayout; the list must be inside
        // one, or the climb fails at the top of the view tree.
        while (!(v instanceof SwipeRefreshLayout)) {
            v = (View) v.getParent();
        }
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) v;
        long t = SystemClock.uptimeMillis();
        // With y from 100 to 800 in steps of 50, the gesture is a DOWN at 100, MOVEs at 150 to 750
        // and an UP at 800. That 700 px drag must pass the trigger distance, which the assert
        // below checks. All events share one timestamp t.
        for (int y = 100; y <= 800; y += 50) {
            int action = y == 100 ? MotionEvent.ACTION_DOWN : y == 800 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100, y, 0));
        }
        assertTrue(swipe.isRefreshing());
        try {
            // onAnimationEnd is protected on View, so reflection reaches it. Only children with an
            // animation are ended, which leaves the list itself alone.
            Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
            animationEnd.setAccessible(true);
            for (int i = 0; i < swipe.getChildCount(); i++) {
                if (swipe.getChildAt(i).getAnimation() != null) {
                    animationEnd.invoke(swipe.getChildAt(i));
                }
            }
        } catch (ReflectiveOperationException e) {
            // A reflection failure becomes a test failure rather than a checked exception that
            // callers would have to declare.
            throw new AssertionError(e);
        }
    }

    // ---- network and pictures

    protected static ConnectivityManager connectivity() {
        // Returns the current test application's manager, whose shadow the two methods below
        // change.
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** Makes the device report no network connection, as with the phone offline. */
    protected static void goOffline() {
        // Null is what getActiveNetworkInfo returns when no network is active; the server itself
        // keeps running.
        shadowOf(connectivity()).setActiveNetworkInfo(null);
    }

    /** Makes the device report the network it had at the start of the test again. */
    protected void goOnline() {
        // Restores the object saved in startServer; this is an instance method because that field
        // belongs to each test.
        shadowOf(connectivity()).setActiveNetworkInfo(network);
    }

    /** Waits for the stand-in's picture (a 160x120 PNG; the placeholder is 96x96) in the view. */
    protected static void waitForPicture(ImageView view) throws Exception {
        // The check polls with 100 ms of app time per pass, so image callbacks posted with delays
        // get run. The view must already have a drawable, or getDrawable() returns null and the
        // check throws.
        waitUntil(() -> view.getDrawable().getIntrinsicWidth() == 160, 100);
    }

    /** How many of the rating stars under the view are lit. */
    protected static int litStars(View stars) {
        int lit = 0;
        for (int i = 0; i < ((ViewGroup) stars).getChildCount(); i++) {
            ImageView star = (ImageView) ((ViewGroup) stars).getChildAt(i);
            // A star counts as lit only when its drawable was created from R.drawable.select_star.
            // Every child must be an ImageView, or the cast fails.
            if (shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.select_star) {
                lit++;
            }
        }
        return lit;
    }
}
