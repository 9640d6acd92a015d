/*
 * Drives the main screen's news and notification lists, the story and video screens, and the
 * mandatory notification pop-ups under Robolectric, against the backend stub on port 18080. Each
 * test changes what the server holds through serverData, or marks notifications read with direct
 * requests. It then checks rows, read colours, drawer counts and the server's unread total.
 * openMain logs in and stores the activity controller, and the pop-up tests later pause and resume
 * through that controller. restoreZone puts back the default time zone that the first test pins.
 */
package com.garvenor.mid_dermacon;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvenor.mid_dermacon.activities.MainActivity;
import com.garvenor.mid_dermacon.activities.NewsDescriptionActivity;
import com.garvenor.mid_dermacon.activities.TrailerYouTubePlayActivity;
import com.garvenor.mid_dermacon.http.RequestNotificationCount;
import com.garvenor.mid_dermacon.http.RequestNotificationReadUnread;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import backendstub.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** News, notifications and the mandatory notification pop-ups. */
public class NotificationsTest extends AppTest {
    /**
     * Captured when the test instance is built. JUnit builds one instance per test, so this is the
     * zone from before any test changed it.
     */
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * Set only by openMain. Tests that call pause().resume() or knowMore must open the screen
     * through openMain first.
     */
    private ActivityController<MainActivity> controller;

    @After
    public void restoreZone() {
        // Without this, the pinned zone would carry into later tests and change the times they
        // format.
        TimeZone.setDefault(zone);
    }

    private MainActivity openMain() throws Exception {
        // The login comes first so the activity is created with a logged-in session already in
        // place.
        logIn();
        // setup() drives the activity through create, start and resume, so its first loads and any
        // pop-up checks begin here.
        controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        return controller.get();
    }

    /**
     * Position 4 is the notifications entry, whose texts are the unread count followed by the
     * label.
     */
    private static View navRow(MainActivity main, int position) throws Exception {
        return row(main.findViewById(R.id.recyclerview_navigation), position);
    }

    private static View row(RecyclerView list, int position) throws Exception {
        // RecyclerView binds only rows near the screen, so the list scrolls to the position first.
        // It then waits until that row's holder exists.
        list.scrollToPosition(position);
        waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null, 16);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The texts of each row of the screen's list, once nothing is loading. */
    private static List<List<String>> rows(MainActivity main) throws Exception {
        // Waiting first means the adapter count reflects the finished load rather than a list that
        // is empty or stale.
        waitForLoaders();
        RecyclerView list = main.findViewById(R.id.recyclerview);
        List<List<String>> rows = new ArrayList<>();
        // Looping over the adapter's count, and scrolling to each row, picks up rows that are off
        // screen as well.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            rows.add(visibleTexts(row(list, i)));
        }
        return rows;
    }

    private static View rowWith(MainActivity main, String text) throws Exception {
        RecyclerView list = main.findViewById(R.id.recyclerview);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // The first row whose texts contain the exact string wins. A duplicate text further
            // down is never reached.
            if (visibleTexts(row(list, i)).contains(text)) {
                return row(list, i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static boolean isRead(View row) {
        // Read state is shown only by the row background, so a background that is not a
        // ColorDrawable makes this throw.
        int color = ((ColorDrawable) row.getBackground()).getColor();
        return color == ContextCompat.getColor(row.getContext(), R.color.listOddItemBgColor);
    }

    private static String unreadOnServer() throws Exception {
        // Asks the server directly, not the app's UI, so the result shows what the server has
        // recorded. total_unread is read as a string and compared against "6", "4" and so on.
        String response = new RequestNotificationCount(RuntimeEnvironment.getApplication()).requestInit();
        return new JSONObject(response).getJSONObject("data").getString("total_unread");
    }

    @Test
    public void newsListOpensStoryAndVideo() throws Exception {
        // The zone is pinned so that the listed times, such as 10:00 AM, come out the same on any
        // machine.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        MainActivity main = openMain();
        // Drawer position 3 opens the news list.
        pickFromDrawer(main, 3);
        List<List<String>> rows = rows(main);
        assertEquals(Arrays.asList(
                Arrays.asList("Welcome to DermaMeet 2027", "Registration desks open at 8 AM.", "14 Dec 2026 10:00 AM", "Organising Committee"),
                Arrays.asList("Watch: Highlights from last year", "A short video of last year's meeting.", "10 Dec 2026 03:30 PM", "Media Team"),
                Arrays.asList("Workshop seats are limited", "Add the lasers workshop to My Agenda early.", "05 Dec 2026 11:30 AM", "Scientific Committee")),
                rows);
        RecyclerView list = main.findViewById(R.id.recyclerview);
        // Only the second story carries a video, so only its row shows the video icon.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.ivVideoIcon).getVisibility());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.ivVideoIcon).getVisibility());

        row(list, 0).performClick();
        // A click only records the started intent under Robolectric, so launch builds the story
        // screen from that intent.
        NewsDescriptionActivity story = launch(NewsDescriptionActivity.class, shadowOf(main).getNextStartedActivity());
        // The title shows twice among the screen's texts, and the full body text shows only here,
        // not in the list.
        assertEquals(Arrays.asList("Welcome to DermaMeet 2027", "Welcome to DermaMeet 2027", "14 Dec 2026 10:00 AM", "Organising Committee",
                "Welcome! Collect your kit at the registration desk in the main lobby from 8 AM on both days."),
                visibleTexts(story.findViewById(android.R.id.content)));
        assertEquals(View.GONE, story.findViewById(R.id.ivVideoIcon).getVisibility());

        row(list, 1).performClick();
        story = launch(NewsDescriptionActivity.class, shadowOf(main).getNextStartedActivity());
        story.findViewById(R.id.ivVideoIcon).performClick();
        Intent next = shadowOf(story).getNextStartedActivity();
        assertEquals(TrailerYouTubePlayActivity.class.getName(), next.getComponent().getClassName());
        TrailerYouTubePlayActivity video = launch(TrailerYouTubePlayActivity.class, next);
        // The video screen's content is a single WebView. Its shadow reports the last URL loaded.
        WebView page = (WebView) ((ViewGroup) video.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://www.youtube.com/watch?v=aqz-KE-bpKQ", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void newsSearchAndPullToRefresh() throws Exception {
        MainActivity main = openMain();
        pickFromDrawer(main, 3);
        openSearch(main);
        // Upper-case WORK still finds the workshop story, so the search ignores case.
        search(main, "WORK");
        assertEquals(1, rows(main).size());
        assertEquals("Workshop seats are limited", rows(main).get(0).get(0));
        main.findViewById(R.id.txt_cancel_search).performClick();
        assertEquals(3, rows(main).size());

        pullToRefresh(main.findViewById(R.id.swiperefresh));
        assertTrue(loaderShowing());
        assertEquals(3, rows(main).size());

        // a story without a readable date shows the date as it came
        serverData("news").get("3").put("schedule_date", "");
        pullToRefresh(main.findViewById(R.id.swiperefresh));
        assertEquals(Arrays.asList("Workshop seats are limited", "Add the lasers workshop to My Agenda early.", "Scientific Committee"),
                rows(main).get(2));

        // a refresh that fails empties the list and says why
        server.stop();
        pullToRefresh(main.findViewById(R.id.swiperefresh));
        waitForLoaders();
        server = BackendServer.start(18080);
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.recyclerview)).getChildCount());
        // The failed response reaches the parser, and the JSONException text becomes the toast.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("org.json.JSONException"));
    }

    @Test
    public void aLoaderGoesWithTheScreenRotatedWhileItLoads() throws Exception {
        MainActivity main = openMain();
        // The first load finishes here, so the only load running during the rotation is the news
        // load that navNews starts.
        waitForLoaders();
        rotateWhileLoading(controller, main::navNews);
    }

    @Test
    public void storyOpenedFromANotificationIsLoadedByIdAndMarkedRead() throws Exception {
        logIn();
        // These are the extras a push carries: the story is fetched by elementid 2, and
        // notificationid 6 is marked read.
        Intent push = new Intent().putExtra("from", "push_notification").putExtra("type", "news")
                .putExtra("elementid", "2").putExtra("notificationid", "6");
        NewsDescriptionActivity story = launch(NewsDescriptionActivity.class, push);
        // The wait ends only once the loader has closed and the server's unread count has dropped
        // from 7 to 6.
        waitUntil(() -> !loaderShowing() && "6".equals(unreadOnServer()), 50);
        assertEquals("Watch: Highlights from last year", ((TextView) story.findViewById(R.id.tvNewsTitle)).getText().toString());
        assertEquals(View.VISIBLE, story.findViewById(R.id.ivVideoIcon).getVisibility());

        story.onBackPressed();
        // Back from a story opened by a push starts the main screen and finishes the story.
        Intent back = shadowOf(story).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(story.isFinishing());
    }

    @Test
    public void notificationListSearchAndPullToRefresh() throws Exception {
        MainActivity main = openMain();
        pickFromDrawer(main, 4);
        List<List<String>> rows = rows(main);
        // Rows run from notification 7 at the top down to 1. The first is 7's message and the last
        // is the welcome one.
        assertEquals(7, rows.size());
        assertEquals("Registration desks open at 8 AM on both days. Read the details.", rows.get(0).get(0));
        assertEquals("Welcome to DermaMeet 2027!", rows.get(6).get(0));
        for (List<String> r : rows) {
            // The second text is a relative age, such as "just now" or "3 hours ago"; the first
            // argument makes a failure show the text.
            assertTrue(r.get(1), r.get(1).matches("just now|\\d+ (min|hour|hours|day|days) ago"));
        }
        assertFalse(isRead(rowWith(main, "See the venue map online.")));

        // read elsewhere, then pulled in
        new RequestNotificationReadUnread(main).requestInit("5");
        pullToRefresh(main.findViewById(R.id.swiperefresh));
        assertTrue(loaderShowing());
        rows(main);
        assertTrue(isRead(rowWith(main, "See the venue map online.")));

        openSearch(main);
        search(main, "quiz");
        // Only the first text of the one matching row is compared.
        assertEquals(Arrays.asList("The acne quiz is live. Test yourself!"), rows(main).get(0).subList(0, 1));
        assertEquals(1, rows(main).size());

        // closed, the search leaves the full list, which the next refresh updates
        main.findViewById(R.id.txt_cancel_search).performClick();
        assertEquals(7, rows(main).size());
        new RequestNotificationReadUnread(main).requestInit("7");
        pullToRefresh(main.findViewById(R.id.swiperefresh));
        rows(main);
        assertTrue(isRead(rowWith(main, "Registration desks open at 8 AM on both days. Read the details.")));

        // an item with a date that cannot be read: those before it show, and the error is told
        serverData("notifications").get("5").put("schedule", "soon");
        pullToRefresh(main.findViewById(R.id.swiperefresh));
        assertEquals(2, rows(main).size());
        assertEquals("java.text.ParseException: Unparseable date: \"soon\"", ShadowToast.getTextOfLatestToast());
    }

    /** What the last tap opened: the started screen and its extras, a viewed url, or the screen's fragment. */
    private static List<String> opened(MainActivity main) {
        // Lets posted work run, so that a started activity or a fragment change has happened
        // before it is read.
        advance(100);
        Intent next = shadowOf(main).getNextStartedActivity();
        // There are three outcomes. No started intent means the tap changed the main screen's
        // fragment, or left it as it was. An ACTION_VIEW intent means a URL was opened. Any other
        // intent means a screen was started.
        if (next == null) {
            return Arrays.asList(main.getSupportFragmentManager().findFragmentById(R.id.main_contents).getClass().getSimpleName());
        } else if (Intent.ACTION_VIEW.equals(next.getAction())) {
            return Arrays.asList(next.getDataString());
        }
        // The package-relative class name, ".activities.X", is cut down to X, followed by the
        // push-style extras that were passed.
        return Arrays.asList(next.getComponent().getShortClassName().replace(".activities.", ""),
                next.getStringExtra("from"), next.getStringExtra("elementid"), next.getStringExtra("notificationid"));
    }

    @Test
    public void tappingAnUnreadNotificationMarksItReadAndOpensWhatItsTypeNames() throws Exception {
        MainActivity main = openMain();
        pickFromDrawer(main, 4);
        rows(main);
        assertEquals(Arrays.asList("7", "NOTIFICATIONS"), visibleTexts(navRow(main, 4)));

        View news = rowWith(main, "Watch last year's highlights.");
        news.performClick();
        // A news notification opens the story with the same extras a push would use, and reading
        // it takes the count from 7 to 6.
        assertEquals(Arrays.asList("NewsDescriptionActivity", "push_notification", "2", "6"), opened(main));
        waitUntil(() -> isRead(news) && visibleTexts(navRow(main, 4)).contains("6"), 16);
        assertEquals("6", unreadOnServer());

        rowWith(main, "Psoriasis: Biologics Update starts in Hall B.").performClick();
        // The session notification opens the agenda details screen for element 103, and marks
        // notification 2 read.
        assertEquals(Arrays.asList("AgendaDetailsActivity", "push_notification", "103", "2"), opened(main));
        rowWith(main, "See the venue map online.").performClick();
        assertEquals(Arrays.asList("https://example.org/venue"), opened(main));
        View general = rowWith(main, "Welcome to DermaMeet 2027!");
        general.performClick();
        // A general notification opens nothing new, so the notification fragment stays in place.
        assertEquals(Arrays.asList("FragmentNotification"), opened(main));
        // The count is 7 minus notifications 6, 2, 5 and 1, which is 3.
        waitUntil(() -> isRead(general) && visibleTexts(navRow(main, 4)).contains("3"), 16);

        rowWith(main, "The acne quiz is live. Test yourself!").performClick();
        assertEquals(Arrays.asList("FragmentQuiz"), opened(main));
        // The quiz tap replaced the fragment, so the list is opened again from the drawer.
        pickFromDrawer(main, 4);
        rowWith(main, "Tell us your first-line psoriasis therapy.").performClick();
        assertEquals(Arrays.asList("FragmentPolls"), opened(main));
        // After the quiz (4) and poll (3) taps, only notification 7 is still unread, which gives
        // 1.
        waitUntil(() -> "1".equals(unreadOnServer()), 50);
    }

    /** The stand-in has one mandatory notification (7); this makes those with these ids mandatory too. */
    private void makeMandatory(String... ids) throws Exception {
        for (String id : ids) {
            // The flag is stored as the string "1".
            serverData("notifications").get(id).put("mandatory", "1");
        }
    }

    /** The showing mandatory pop-up, or null once every task the app has queued has finished. */
    private static Dialog popup() throws Exception {
        // Every queued task is run first, so that a pop-up about to show is found, and so that a
        // null result means none is coming.
        waitForTasks();
        return showingDialog(R.id.txt_knowmore);
    }

    private static int closeIcon(Dialog d) {
        // The close icon's source drawable tells the two states apart: an arrow to the next
        // pop-up, or a cross on the last.
        return shadowOf(((ImageView) d.findViewById(R.id.img_close)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void mandatoryNotificationsPopUpOneAfterAnotherAndDoNotComeBack() throws Exception {
        // With 6 and 5 added, the mandatory notifications are 7, 6 and 5, shown in that order in
        // the same dialog.
        makeMandatory("6", "5");
        openMain();
        Dialog popup = popup();
        assertEquals(Arrays.asList("Collect your delegate kit", "Registration desks open at 8 AM on both days. Read the details.", "READ NOW"), dialogTexts(popup));
        // While more pop-ups remain, the close icon means next; it turns into a cross on the last
        // one.
        assertEquals(R.drawable.icon_notification_next, closeIcon(popup));
        popup.findViewById(R.id.img_close).performClick();
        assertEquals(Arrays.asList("New video", "Watch last year's highlights.", "KNOW MORE"), dialogTexts(popup));
        popup.findViewById(R.id.img_close).performClick();
        assertEquals(Arrays.asList("Venue map", "See the venue map online.", "KNOW MORE"), dialogTexts(popup));
        assertEquals(R.drawable.icon_notification_cross, closeIcon(popup));
        popup.findViewById(R.id.img_close).performClick();
        // Closing the last pop-up dismisses the dialog.
        assertFalse(popup.isShowing());

        controller.pause().resume();
        // No pop-up comes back on resuming. The unread count falls from 7 to 4, one for each
        // pop-up seen.
        assertNull(popup());
        assertEquals("4", unreadOnServer());
    }

    /** Presses "know more" on the pop-up that shows on resuming, and returns what it opened. */
    private List<String> knowMore(MainActivity main, String title) throws Exception {
        // Resuming checks again for pop-ups; the one expected must carry the given title.
        controller.pause().resume();
        Dialog popup = popup();
        assertEquals(title, dialogTexts(popup).get(0));
        // Know more both closes the pop-up and opens whatever that notification's type points to.
        popup.findViewById(R.id.txt_knowmore).performClick();
        assertFalse(popup.isShowing());
        return opened(main);
    }

    @Test
    public void mandatoryKnowMoreOpensWhatTheTypeNames() throws Exception {
        // The mandatory set becomes 7, 5, 4, 3, 2 and 1, taken in that order by the calls below.
        makeMandatory("5", "4", "3", "2", "1");
        MainActivity main = openMain();
        // Waits for the first pop-up queued at launch.
        popup();
        assertEquals(Arrays.asList("NewsDescriptionActivity", "push_notification", "1", "7"), knowMore(main, "Collect your delegate kit"));
        assertEquals(Arrays.asList("https://example.org/venue"), knowMore(main, "Venue map"));
        assertEquals(Arrays.asList("FragmentPolls"), knowMore(main, "Poll open"));
        assertEquals(Arrays.asList("FragmentQuiz"), knowMore(main, "Quiz time"));
        assertEquals(Arrays.asList("AgendaDetailsActivity", "push_notification", "103", "2"), knowMore(main, "Session reminder"));
        // a general one opens nothing: the quiz screen stays
        assertEquals(Arrays.asList("FragmentQuiz"), knowMore(main, "Welcome"));
        controller.pause().resume();
        assertNull(popup());
        // Only notification 6, which was never made mandatory, stays unread: 7 minus 6 shown gives
        // 1.
        assertEquals("1", unreadOnServer());
    }
}
