/*
 * Drives the program, session details and my-agenda screens against the test server, checking the
 * rows shown, the stored agenda and the server's own agenda. Sessions are set up or changed on the
 * server through the request classes, and the screens are then made to reload. The tall window
 * lets all six rows be laid out as children, because titles() reads only attached rows. The
 * default time zone is fixed for each test and restored afterwards, so the displayed clock times
 * do not depend on the machine.
 */
package com.garvenor.mid_dermacon;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garvenor.mid_dermacon.activities.AgendaDetailsActivity;
import com.garvenor.mid_dermacon.activities.MainActivity;
import com.garvenor.mid_dermacon.activities.SpeakersDetailsActivity;
import com.garvenor.mid_dermacon.http.RequestAddMyAgenda;
import com.garvenor.mid_dermacon.http.RequestGetAgendaDetails;
import com.garvenor.mid_dermacon.http.RequestGetMyAgenda;
import com.garvenor.mid_dermacon.http.RequestRemoveMyAgenda;
import com.garvenor.mid_dermacon.http.RequestSubmitRating;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Program, session details, my agenda and the offline sync, driven through the real screens. */
@Config(qualifiers = "w400dp-h2000dp")
public class AgendaTest extends AppTest {
    /**
     * The row titles the helpers search for. In the tests 101 is ACNE, 103 PSORIASIS, 201 LASERS
     * and 203 HAIR.
     */
    private static final String ACNE = "Acne: Current Concepts", TEA = "Tea Break", PSORIASIS = "Psoriasis: Biologics Update",
            LASERS = "Aesthetic Lasers Workshop", HAIR = "Hair Loss Clinic";
    private TimeZone zone;

    @Before
    public void indianTime() {
        // The previous default is saved so that restoreTime can put it back for the other tests
        // running in the same JVM.
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
    }

    @After
    public void restoreTime() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void programShowsTheAgendaByDayAndNarrows() throws Exception {
        logIn();
        // Added on the server before the screen loads, so that row shows "Added".
        new RequestAddMyAgenda(app()).requestInit("101");
        MainActivity main = program();
        RecyclerView list = list(main);
        // One header per adapter item: three sessions on each of two days.
        assertEquals(Arrays.asList("12 Feb 2027", "12 Feb 2027", "12 Feb 2027", "13 Feb 2027", "13 Feb 2027", "13 Feb 2027"), headers(list));
        // Each clock time splits into a number and AM. The title, hall, status and add mark
        // follow.
        assertEquals(Arrays.asList("09:00", "AM", "to", "10:00", "AM", ACNE, "Hall A", "confirmed", "Added"), visibleTexts(row(list, ACNE)));
        // A break row has its own layout: the title first, then the times joined by "-".
        assertEquals(Arrays.asList(TEA, "10:00", "AM", "-", "10:30", "AM"), visibleTexts(row(list, TEA)));
        assertEquals("Add", addMark(row(list, PSORIASIS)));

        new RequestSubmitRating(app()).requestInit("101", "4");
        pullToRefresh(list);
        // A rating made elsewhere reaches the stored agenda only after the pull-to-refresh reloads
        // it.
        waitUntil(() -> storedSession("101").getString("rating").equals("4"));

        // any chosen tag keeps a session; breaks carry none
        prefs().setAppliedFilters("Acne,Lasers");
        // The listener rereads the filters from preferences; it takes a comma-separated list of
        // tags.
        main.getFragmentFiltersListener().onFilterApplied();
        waitUntil(() -> titles(list).equals(Arrays.asList(ACNE, LASERS)));
        prefs().setAppliedFilters("");
        main.getFragmentFiltersListener().onFilterApplied();
        waitUntil(() -> titles(list).size() == 6);

        // The leading space and the case are ignored, and the search matches the hall field.
        search(main, " HALL b");
        waitUntil(() -> titles(list).equals(Arrays.asList(PSORIASIS, HAIR)));
    }

    @Test
    public void addAndRemoveOnlineChangeTheMarkOnceTheServerAgrees() throws Exception {
        logIn();
        MainActivity main = program();
        RecyclerView list = list(main);
        clickAdd(list, PSORIASIS);
        // The mark changes only after the server has agreed. The server list and the stored ids
        // both become 103 alone.
        waitUntil(() -> addMark(row(list, PSORIASIS)).equals("Added"));
        assertEquals(Arrays.asList("103"), serverIds());
        assertEquals("[\"103\"]", prefs().getMyAgendaIDs());

        // A second click on a marked row removes it again.
        clickAdd(list, PSORIASIS);
        waitUntil(() -> addMark(row(list, PSORIASIS)).equals("Add"));
        assertEquals(Arrays.asList(), serverIds());

        prefs().setToken("expired");
        clickAdd(list, ACNE);
        waitUntil(() -> "Your session has expired. Please login again".equals(ShadowToast.getTextOfLatestToast()));
        // A rejected token leaves the mark and the stored ids as they were, and shows the
        // session-expired toast.
        assertEquals("Add", addMark(row(list, ACNE)));
        assertEquals("[]", prefs().getMyAgendaIDs());
    }

    @Test
    public void offlineChangesAreKeptLocallyAndReachTheServerWhenTheNetworkReturns() throws Exception {
        logIn();
        new RequestAddMyAgenda(app()).requestInit("201");
        MainActivity main = program();
        RecyclerView list = list(main);
        // Offline, each click changes only the stored ids and sets the sync flag. Adding 103 and
        // removing 201 gives ["103"], while the server still holds 201.
        goOffline();
        clickAdd(list, PSORIASIS);
        waitUntil(() -> addMark(row(list, PSORIASIS)).equals("Added"));
        clickAdd(list, LASERS);
        waitUntil(() -> addMark(row(list, LASERS)).equals("Add"));
        assertEquals("[\"103\"]", prefs().getMyAgendaIDs());
        assertEquals("1", prefs().getNeedToSync());
        assertEquals(Arrays.asList("201"), serverIds());

        // Once back online, the sync sends the stored ids, so the server goes from 201 to 103 and
        // the flag returns to "0".
        connectivityChanged(true);
        waitUntil(() -> prefs().getNeedToSync().equals("0"));
        assertEquals(Arrays.asList("103"), serverIds());
    }

    @Test
    public void syncRunsOnlyOnlineWithTheFlagSetAndClearsItOnlyOnSuccess() throws Exception {
        logIn();
        String token = prefs().getToken();
        prefs().setMyAgendaIDs("[\"201\"]");
        prefs().setNeedToSync("1");
        // Going offline does nothing. Coming online with an expired token fails the sync, so the
        // flag stays "1" and the server stays empty.
        connectivityChanged(false);
        prefs().setToken("expired");
        connectivityChanged(true);
        prefs().setToken(token);
        assertEquals("1", prefs().getNeedToSync());
        assertEquals(Arrays.asList(), serverIds());

        // With a valid token the sync succeeds: the server holds 201 and the flag clears.
        connectivityChanged(true);
        assertEquals("0", prefs().getNeedToSync());
        assertEquals(Arrays.asList("201"), serverIds());

        // With the flag at "0", reconnecting sends nothing, so even an empty stored list leaves
        // 201 on the server.
        prefs().setMyAgendaIDs("[]");
        connectivityChanged(true);
        assertEquals(Arrays.asList("201"), serverIds());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sessionDetailsShowTheSessionAndTakeARating() throws Exception {
        logIn();
        MainActivity main = program();
        // A row's rl_main opens the details screen; the intent is then launched directly.
        row(list(main), ACNE).findViewById(R.id.rl_main).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(AgendaDetailsActivity.class.getName(), opened.getComponent().getClassName());
        AgendaDetailsActivity details = launch(AgendaDetailsActivity.class, opened);
        assertEquals(Arrays.asList(ACNE, "Hall A", "12 Feb 2027", "09:00", "AM", "10:00", "AM", "confirmed"),
                texts(details, R.id.txt_title, R.id.txt_location, R.id.txt_date, R.id.txt_fromtime, R.id.txt_fromtime_ampm,
                        R.id.txt_totime, R.id.txt_totime_ampm, R.id.txt_session_status));
        assertEquals(Arrays.asList("Pathogenesis, topical and oral therapy, and scar prevention. The session walks through how sebum,"
                        + " follicular plugging, bacteria and inflammation drive acne, then compares retinoids, benzoyl peroxide, topical"
                        + " and oral antibiotics, hormonal therapy and isotretinoin, and ends with early treatment that prevents scars"
                        + " and pigmentation.", "Dr. Vikram Sethi", "Dr. Meera Iyer"),
                texts(details, R.id.txt_desc, R.id.txt_chairman, R.id.txt_moderators));
        expandAndCollapse(details);
        // No stars are lit before the session has been rated.
        assertEquals(0, litStars(details.findViewById(R.id.rl_rating_images)));

        RecyclerView speakers = details.findViewById(R.id.recyclerview);
        // The speaker rows arrive later, so the test waits for both. The second row's speaker has
        // id 2, passed as the "id" extra.
        waitUntil(() -> speakers.getChildCount() == 2, 50);
        assertTrue(visibleTexts(speakers.getChildAt(1)).contains("Dr. Rohan Kapoor"));
        speakers.getChildAt(1).findViewById(R.id.rl_main).performClick();
        Intent bio = shadowOf(details).getNextStartedActivity();
        assertEquals(SpeakersDetailsActivity.class.getName(), bio.getComponent().getClassName());
        assertEquals("2", bio.getStringExtra("id"));

        details.findViewById(R.id.txt_rate_popup).performClick();
        Dialog rating = waitForDialog(R.id.txt_rating_label);
        // Picking the fourth star and submitting lights four stars and stores 4 on the server.
        rating.findViewById(R.id.img_rating4).performClick();
        rating.findViewById(R.id.txt_submit).performClick();
        assertTrue(alertTexts().contains("Rated " + ACNE + " with 4/5 rating!"));
        assertEquals(4, litStars(details.findViewById(R.id.rl_rating_images)));
        assertEquals("4", new JSONObject(new RequestGetAgendaDetails(app()).requestInit("101")).getJSONObject("data").getString("rating"));
    }

    @Test
    public void sessionFromANotificationIsLoadedById() throws Exception {
        logIn();
        // Rated 3 beforehand, so the screen shows three lit stars once it loads.
        new RequestSubmitRating(app()).requestInit("103", "3");
        Intent intent = new Intent(app(), AgendaDetailsActivity.class).putExtra("from", "push_notification")
                .putExtra("elementid", "103").putExtra("notificationid", "2");
        AgendaDetailsActivity details = launch(AgendaDetailsActivity.class, intent);
        // The notification intent carries only the id, so the screen fetches the session and the
        // title appears later.
        waitUntil(() -> texts(details, R.id.txt_title).get(0).equals(PSORIASIS));
        assertEquals(Arrays.asList("Hall B", "12 Feb 2027", "Dr. Rohan Kapoor", "Dr. Asha Menon"),
                texts(details, R.id.txt_location, R.id.txt_date, R.id.txt_chairman, R.id.txt_moderators));
        assertEquals(3, litStars(details.findViewById(R.id.rl_rating_images)));

        // submitted untouched, the dialog sends the rating it shows
        details.findViewById(R.id.rl_rating_images).performClick();
        waitForDialog(R.id.txt_rating_label).findViewById(R.id.txt_submit).performClick();
        assertTrue(alertTexts().contains("Rated " + PSORIASIS + " with 3/5 rating!"));
    }

    @Test
    public void myAgendaFollowsTheServerAndRemoves() throws Exception {
        logIn();
        for (String id : new String[]{"101", "103", "201"}) {
            // Three sessions are put on the server; the my-agenda list mirrors them in day order.
            new RequestAddMyAgenda(app()).requestInit(id);
        }
        MainActivity main = launch(MainActivity.class, new Intent());
        main.navMyAgenda();
        advance(100);
        RecyclerView list = list(main);
        waitUntil(() -> titles(list).equals(Arrays.asList(ACNE, PSORIASIS, LASERS)));
        assertEquals(Arrays.asList("12 Feb 2027", "12 Feb 2027", "13 Feb 2027"), headers(list));

        // chair persons are searched too: Dr. Sethi chairs 101 and speaks in 201
        search(main, "sethi");
        waitUntil(() -> titles(list).equals(Arrays.asList(ACNE, LASERS)));
        search(main, "");

        // changed on another device: the refresh makes the stored ids the server's
        new RequestRemoveMyAgenda(app()).requestInit("103");
        new RequestAddMyAgenda(app()).requestInit("203");
        pullToRefresh(list);
        waitUntil(() -> titles(list).equals(Arrays.asList(ACNE, LASERS, HAIR)));
        // The refresh replaces the stored ids with the server's set, in server order.
        assertEquals("[\"101\",\"201\",\"203\"]", prefs().getMyAgendaIDs());

        // On this list, clicking the mark removes the row instead of toggling its label.
        clickAdd(list, LASERS);
        waitUntil(() -> titles(list).equals(Arrays.asList(ACNE, HAIR)));
        assertEquals(Arrays.asList("101", "203"), serverIds());

        goOffline();
        // Removing offline drops the row and the stored id and sets the flag, but the server keeps
        // 101.
        clickAdd(list, ACNE);
        waitUntil(() -> titles(list).equals(Arrays.asList(HAIR)));
        assertEquals("[\"203\"]", prefs().getMyAgendaIDs());
        assertEquals("1", prefs().getNeedToSync());
        assertEquals(Arrays.asList("101", "203"), serverIds());
    }

    @Test
    public void myAgendaLoaderGoesWithTheScreenRotatedWhileItLoads() throws Exception {
        logIn();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        // Lets the launch requests finish first, so only the my-agenda load is running when the
        // screen is rotated.
        waitForLoaders();
        rotateWhileLoading(controller, controller.get()::navMyAgenda);
    }

    // ---- helpers

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Goes online or offline, sends the system's connectivity broadcast and waits for what it started. */
    private void connectivityChanged(boolean online) throws Exception {
        if (online) {
            goOnline();
        } else {
            goOffline();
        }
        // The app reacts to this broadcast. The pending work is run before returning, so callers
        // can assert straight away without waiting.
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        advance(0);
        waitForTasks();
    }

    /** The main screen on PROGRAM once its list shows the whole agenda. */
    private MainActivity program() throws Exception {
        MainActivity main = launch(MainActivity.class, new Intent());
        main.navProgram();
        waitUntil(() -> titles(list(main)).size() == 6, 100);
        return main;
    }

    private static RecyclerView list(MainActivity main) {
        // The search is limited to main_contents, so the list of the fragment shown there is the
        // one found.
        return main.findViewById(R.id.main_contents).findViewById(R.id.recyclerview);
    }

    private static List<String> titles(RecyclerView list) {
        // Lets pending layout run first. Only attached rows are read, so a row off screen is
        // missing from the result.
        advance(50);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.txt_title)).getText().toString());
        }
        return titles;
    }

    private static View row(RecyclerView list, String title) {
        // Returns null when the title is not among the attached rows, because getChildAt(-1) is
        // null.
        return list.getChildAt(titles(list).indexOf(title));
    }

    private static String addMark(View row) {
        return ((TextView) row.findViewById(R.id.txt_add)).getText().toString();
    }

    private static void clickAdd(RecyclerView list, String title) {
        row(list, title).findViewById(R.id.img_add).performClick();
    }

    /** The sticky header's day over each row. */
    private static List<String> headers(RecyclerView list) {
        // Expects the sticky-header decoration to be the list's first decoration; it asks that
        // decoration for the header of each adapter position.
        StickyRecyclerHeadersDecoration decoration = (StickyRecyclerHeadersDecoration) list.getItemDecorationAt(0);
        List<String> days = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            days.add(((TextView) decoration.getHeaderView(list, i).findViewById(R.id.txt_day)).getText().toString());
        }
        return days;
    }

    private static List<String> texts(android.app.Activity activity, int... ids) {
        List<String> texts = new ArrayList<>();
        for (int id : ids) {
            texts.add(((TextView) activity.findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static JSONObject storedSession(String id) throws Exception {
        // Walks the stored agenda, each day with its agenda_items, and returns null when no
        // session has the id.
        JSONArray days = new JSONArray(prefs().getAgenda());
        for (int d = 0; d < days.length(); d++) {
            JSONArray items = days.getJSONObject(d).getJSONArray("agenda_items");
            for (int i = 0; i < items.length(); i++) {
                if (items.getJSONObject(i).getString("id").equals(id)) {
                    return items.getJSONObject(i);
                }
            }
        }
        return null;
    }

    /** The session ids of the user's agenda on the server. */
    private static List<String> serverIds() throws Exception {
        List<String> ids = new ArrayList<>();
        // Asks the server directly, bypassing the screens, and flattens the ids in day and then
        // item order.
        JSONArray days = new JSONObject(new RequestGetMyAgenda(app()).requestInit()).getJSONArray("data");
        for (int d = 0; d < days.length(); d++) {
            JSONArray items = days.getJSONObject(d).getJSONArray("agenda_items");
            for (int i = 0; i < items.length(); i++) {
                ids.add(items.getJSONObject(i).getString("id"));
            }
        }
        return ids;
    }
}
