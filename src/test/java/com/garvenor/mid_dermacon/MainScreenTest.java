/*
 * Drives MainActivity as a user would through AppTest's helpers: open() builds and sets up the
 * activity and waits for its loads. Each test then taps drawer rows, toolbar icons and dialogs and
 * checks titles, icon visibility, list sizes and stored preferences. Every open call replaces
 * controller and main, so the helpers always act on the most recent activity. Tests log in against
 * the running server first, and most set the first-login flag to "0" unless the first-login
 * download is what they check.
 */
package com.garvenor.mid_dermacon;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvenor.mid_dermacon.activities.FragmentCommittee;
import com.garvenor.mid_dermacon.activities.FragmentContactUs;
import com.garvenor.mid_dermacon.activities.FragmentExhibitors;
import com.garvenor.mid_dermacon.activities.FragmentHome;
import com.garvenor.mid_dermacon.activities.FragmentMyAgenda;
import com.garvenor.mid_dermacon.activities.FragmentNews;
import com.garvenor.mid_dermacon.activities.FragmentNotification;
import com.garvenor.mid_dermacon.activities.FragmentPolls;
import com.garvenor.mid_dermacon.activities.FragmentQuiz;
import com.garvenor.mid_dermacon.activities.FragmentSettings;
import com.garvenor.mid_dermacon.activities.FragmentSpeakers;
import com.garvenor.mid_dermacon.activities.FragmentVenueAndAboutUs;
import com.garvenor.mid_dermacon.activities.MainActivity;
import com.garvenor.mid_dermacon.http.RequestAddMyAgenda;
import com.garvenor.mid_dermacon.http.RequestGetUserDetails;
import com.garvenor.mid_dermacon.http.RequestNotificationReadUnread;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: drawers, toolbar search and filter, header, badge and start-up calls. */
public class MainScreenTest extends AppTest {
    /**
     * Kept so a test can pause, resume or recreate the same activity; open replaces it.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    private MainActivity open(Intent intent) throws Exception {
        // Opening again replaces controller and main without destroying the earlier activity.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        main = controller.get();
        // open returns only once start-up tasks have finished and no loader shows.
        waitForLoaders();
        return main;
    }

    /** The demo user, past the first-login sync, opens the main screen. */
    private MainActivity openLoggedIn() throws Exception {
        logIn();
        // Marks the first login as done before the activity starts.
        prefs().setIsFirstTimeLogin("0");
        return open(new Intent());
    }

    /** Lets a drawer slide as the display's frames would: time passes and the layout settles. */
    private void frames() {
        DrawerLayout drawers = main.findViewById(R.id.drawer_layout);
        // 50 steps of 16 ms give 800 ms of app time. computeScroll runs after each step, so the
        // drawer moves on as it would with drawn frames.
        for (int i = 0; i < 50; i++) {
            advance(16);
            drawers.computeScroll();
        }
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        // Time passes after each click so that a drawer or panel the click opens or closes has
        // finished sliding.
        frames();
    }

    private Fragment shown() {
        // The fragment in main_contents is the screen the drawer last picked.
        return main.getSupportFragmentManager().findFragmentById(R.id.main_contents);
    }

    private int listSize() {
        // This expects the shown fragment's layout to hold a RecyclerView with id recyclerview; on
        // a screen without one, findViewById returns null and the call throws.
        return ((RecyclerView) shown().getView().findViewById(R.id.recyclerview)).getAdapter().getItemCount();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static int image(View v) {
        // Gives the resource id the drawable was created from, so icons can be compared with
        // R.drawable ids.
        return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    private String badge() {
        // Drawer entry 4 is NOTIFICATIONS in the table below. Its view holder exists only while
        // that row is laid out in the drawer's list.
        RecyclerView.ViewHolder row = ((RecyclerView) main.findViewById(R.id.recyclerview_navigation)).findViewHolderForAdapterPosition(4);
        TextView count = row.itemView.findViewById(R.id.nav_count_cart);
        // A hidden count reads as "", so an empty result means no unread count is shown.
        return count.getVisibility() == VISIBLE ? count.getText().toString() : "";
    }

    @Test
    public void drawerEntriesOpenTheirScreens() throws Exception {
        openLoggedIn();
        assertEquals("ABOUT", text(R.id.txt_toolbar_title));
        // The screen shown at start is ABOUT, a WebView fragment; only the end of its URL is
        // checked.
        assertTrue(shadowOf((WebView) shown().getView()).getLastLoadedUrl().endsWith("/7/about.html"));

        String[] names = main.getResources().getStringArray(R.array.nav_names);
        TypedArray icons = main.getResources().obtainTypedArray(R.array.nav_icons);
        // screen, title, then the visibility of the search icon, filter icon and my-agenda button
        Object[][] screens = {
                {FragmentVenueAndAboutUs.class, "ABOUT", INVISIBLE, GONE, INVISIBLE},
                {FragmentHome.class, "PROGRAM", VISIBLE, VISIBLE, VISIBLE},
                {FragmentMyAgenda.class, "MY AGENDA", VISIBLE, GONE, GONE},
                {FragmentNews.class, "NEWS", VISIBLE, GONE, GONE},
                {FragmentNotification.class, "NOTIFICATIONS", VISIBLE, GONE, GONE},
                {FragmentSpeakers.class, "SPEAKERS", VISIBLE, GONE, GONE},
                {FragmentCommittee.class, "COMMITTEE", VISIBLE, GONE, GONE},
                {FragmentExhibitors.class, "TRADE", VISIBLE, GONE, GONE},
                {FragmentQuiz.class, "QUIZ", INVISIBLE, GONE, GONE},
                {FragmentPolls.class, "POLLS", INVISIBLE, GONE, GONE},
                {FragmentVenueAndAboutUs.class, "VENUE", INVISIBLE, GONE, GONE},
                {FragmentSettings.class, "SETTINGS", INVISIBLE, GONE, GONE},
                {FragmentContactUs.class, "CONTACT US", INVISIBLE, GONE, GONE}};
        // k runs from 1 to 13, and n = k % 13 gives 1, 2, …, 12 and then 0. So ABOUT comes last,
        // and the loop ends on the screen it started from, which is checked again after the loop.
        for (int k = 1; k <= screens.length; k++) {
            int n = k % screens.length;
            View row = drawerRow(main, n);
            assertEquals(names[n], ((TextView) row.findViewById(R.id.nav_name)).getText().toString());
            // nav_icons holds resource ids; getResourceId(n, 0) is compared with the id the row's
            // icon was created from.
            assertEquals(icons.getResourceId(n, 0), image(row.findViewById(R.id.nav_icon)));
            tapDrawerRow(main, row);
            // The entry number is the assertion message, so a failure names the row.
            String at = "entry " + n;
            assertFalse(at, ((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
            assertEquals(at, screens[n][0], shown().getClass());
            assertEquals(at, screens[n][1], text(R.id.txt_toolbar_title));
            assertEquals(at, screens[n][2], main.findViewById(R.id.img_search).getVisibility());
            assertEquals(at, screens[n][3], main.findViewById(R.id.img_filter).getVisibility());
            assertEquals(at, screens[n][4], main.findViewById(R.id.rl_floating_myagenda).getVisibility());
        }
        assertTrue(shadowOf((WebView) shown().getView()).getLastLoadedUrl().endsWith("/7/about.html"));
        // Entry 10, VENUE, uses the same fragment class as ABOUT, so only the loaded URL tells
        // them apart.
        pickFromDrawer(main, 10);
        assertTrue(shadowOf((WebView) shown().getView()).getLastLoadedUrl().endsWith("/7/venue.html"));

        pickFromDrawer(main, 1);
        // The floating my-agenda button is visible only on PROGRAM, as the table shows, which is
        // why entry 1 is opened first.
        click(R.id.rl_floating_myagenda);
        advance(100);
        assertEquals(FragmentMyAgenda.class, shown().getClass());
        assertEquals("MY AGENDA", text(R.id.txt_toolbar_title));

        // Entry 13 lies past the 13 screen rows (0 to 12); it logs out, so it opens a yes/no
        // dialog instead of a screen.
        View logout = drawerRow(main, 13);
        assertEquals(names[13], ((TextView) logout.findViewById(R.id.nav_name)).getText().toString());
        tapDrawerRow(main, logout);
        assertTrue(dialogTexts(waitForDialog(R.id.txt_yes)).contains("Do you want to logout?"));
    }

    @Test
    public void headerShowsUserAndUnreadCountRefreshedOnResume() throws Exception {
        openLoggedIn();
        assertEquals("Demo User", text(R.id.txt_username));
        assertEquals("Consultant Dermatologist", text(R.id.txt_user_skill));
        // The badge waits for the unread-count reply, which gives 7 for the demo user.
        waitUntil(() -> badge().equals("7"));

        // Marks notification 1 read directly on the server, outside the activity, so only a reload
        // can show the new count.
        new RequestNotificationReadUnread(RuntimeEnvironment.getApplication()).requestInit("1");
        // pause().resume() runs onResume again, which must fetch the count again; 7 becomes 6.
        controller.pause().resume();
        waitUntil(() -> badge().equals("6"));
    }

    @Test
    public void createSendsDeviceTokenAndOffersOnlyNewerVersion() throws Exception {
        openLoggedIn();
        // The tasks run in turn, so the badge comes after the token and version replies.
        waitUntil(() -> badge().equals("7"));
        // With the server's starting version, no UPDATE dialog appears.
        assertEquals(null, showingDialog("UPDATE"));
        // Reads the user record back to check that the device_id the server stored is this
        // device's Firebase token.
        JSONObject user = new JSONObject(new RequestGetUserDetails(main).requestInit()).getJSONObject("data");
        assertEquals(FirebaseInstanceId.getInstance().getToken(), user.getString("device_id"));

        // Setting a later version before a new open makes that activity's version check offer the
        // update.
        server.setLatestVersion("1.10.1");
        open(new Intent());
        Dialog update = waitForDialog("UPDATE");
        assertTrue(dialogTexts(update).containsAll(Arrays.asList("Info", "UPDATE", "LATER")));
        update.findViewById(R.id.txt_yes).performClick();
        // No wait is needed here: the click starts the store intent before performClick returns.
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=" + BuildConfig.APPLICATION_ID), store.getData());
    }

    @Test
    public void firstLoginStoresFiveDataSetsForOfflineUse() throws Exception {
        logIn();
        // The session is added on the server before open, so the stored my-agenda list must
        // include 103.
        new RequestAddMyAgenda(RuntimeEnvironment.getApplication()).requestInit("103");
        open(new Intent());
        // One condition per data set the first login stores: exhibitors, speakers, committee,
        // agenda and my-agenda ids.
        waitUntil(() -> !prefs().getExhibitors().isEmpty() && !prefs().getSpeakers().isEmpty() && !prefs().getCommittee().isEmpty()
                && !prefs().getAgenda().isEmpty() && prefs().getMyAgendaIDs().contains("103"));
        // Once the data is stored, the flag reads "0", so the first-login download is not
        // repeated.
        assertEquals("0", prefs().getIsFirstTimeLogin());
        assertTrue(prefs().getMyAgenda().contains("Psoriasis: Biologics Update"));
        assertTrue(prefs().getAgenda().contains("Hair Loss Clinic"));

        // With the server stopped, screens 5 to 7 can show these names only from the stored
        // copies.
        server.stop();
        String[][] offline = {{"5", "Dr. Asha Menon"}, {"6", "Dr. Sunil Rao"}, {"7", "Derma Pharma Ltd"}};
        for (String[] screen : offline) {
            pickFromDrawer(main, Integer.parseInt(screen[0]));
            waitUntil(() -> visibleTexts(shown().getView()).contains(screen[1]));
        }
    }

    @Test
    public void filterTagsApplyToProgramAndReset() throws Exception {
        openLoggedIn();
        pickFromDrawer(main, 1);
        // PROGRAM starts with all 6 sessions.
        waitUntil(() -> listSize() == 6);
        click(R.id.img_filter);
        RecyclerView tags = main.findViewById(R.id.mRecyclerFilterTags);
        waitUntil(() -> tags.getChildCount() == 5);
        assertEquals(Arrays.asList("Acne", "Psoriasis", "Cosmetology", "Lasers", "Trichology"), visibleTexts(tags));
        // Taps tags 0 and 3, which are Acne and Lasers in the order shown.
        tags.getChildAt(0).performClick();
        tags.getChildAt(3).performClick();
        advance(100);
        assertEquals(R.drawable.icon_filter_tag_selected, image(tags.getChildAt(3).findViewById(R.id.img_tick)));
        assertEquals(R.drawable.icon_filter_tag_default, image(tags.getChildAt(1).findViewById(R.id.img_tick)));

        click(R.id.txt_apply);
        // The applied tags are stored joined by commas in list order, giving "Acne,Lasers"; only 2
        // of the 6 sessions match them.
        assertEquals("Acne,Lasers", prefs().getAppliedFilters());
        assertEquals(R.drawable.icon_filter_selected, image(main.findViewById(R.id.img_filter)));
        assertEquals(2, listSize());
        List<String> program = visibleTexts(shown().getView());
        assertTrue(program.toString(), program.contains("Acne: Current Concepts") && program.contains("Aesthetic Lasers Workshop"));

        click(R.id.img_filter);
        // Reset stores an empty string and brings all 6 sessions back.
        click(R.id.txt_reset);
        assertEquals("", prefs().getAppliedFilters());
        assertEquals(R.drawable.icon_filter_default, image(main.findViewById(R.id.img_filter)));
        assertEquals(6, listSize());
    }

    @Test
    public void searchFiltersTheShownListAndCloses() throws Exception {
        logIn();
        new RequestAddMyAgenda(RuntimeEnvironment.getApplication()).requestInit("103");
        prefs().setIsFirstTimeLogin("0");
        open(new Intent());
        // every screen that shows the search icon, and how its search is closed
        int[] screens = {1, 2, 3, 4, 5, 6, 7};
        for (int n : screens) {
            pickFromDrawer(main, n);
            waitUntil(() -> listSize() > 0);
            int all = listSize();
            openSearch(main);
            frames();
            assertEquals(VISIBLE, main.findViewById(R.id.layout_search).getVisibility());
            assertEquals(INVISIBLE, main.findViewById(R.id.layout_toolbar).getVisibility());
            // On PROGRAM, "hall b" matches 2 sessions; on the other screens the query matches
            // nothing, so the list must be empty.
            search(main, n == 1 ? "hall b" : "no such thing");
            assertEquals("screen " + n, n == 1 ? 2 : 0, listSize());
            // There are three ways of closing search: back on entry 2, which must not leave the
            // app; pause and resume on entry 3; and the cancel button on the rest.
            if (n == 2) {
                main.onBackPressed();
                assertFalse(main.isFinishing());
            } else if (n == 3) {
                controller.pause().resume();
            } else {
                main.findViewById(R.id.txt_cancel_search).performClick();
            }
            frames();
            assertEquals("screen " + n, all, listSize());
            assertEquals(VISIBLE, main.findViewById(R.id.layout_toolbar).getVisibility());
            assertEquals(INVISIBLE, main.findViewById(R.id.layout_search).getVisibility());
        }
        // With search closed, back has nothing left to close, so the activity finishes.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void pushNotificationOpensTheScreenForItsType() throws Exception {
        logIn();
        prefs().setIsFirstTimeLogin("0");
        // Each push type opens the screen with this title; the type "other" ends on ABOUT.
        String[][] cases = {{"general", "NOTIFICATIONS"}, {"agenda", "PROGRAM"}, {"quiz", "QUIZ"}, {"poll", "POLLS"}, {"news", "NEWS"},
                {"other", "ABOUT"}};
        for (String[] c : cases) {
            // Each case builds a new activity from the push intent.
            open(push(c[0], ""));
            assertEquals(c[0], c[1], text(R.id.txt_toolbar_title));
        }
        // For weburl, elementid carries the page, which opens in a browser intent rather than on a
        // screen.
        open(push("weburl", "https://example.org/venue"));
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(Uri.parse("https://example.org/venue"), web.getData());
    }

    private static Intent push(String type, String elementId) {
        // The extras are the ones the push cases above rely on: from, type and elementid.
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("from", "push_notification").putExtra("type", type).putExtra("elementid", elementId);
    }
}
