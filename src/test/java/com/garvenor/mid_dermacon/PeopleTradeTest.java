/*
 * Runs the speakers, committee and trade screens, the speaker bio with its rating dialog, and the
 * exhibitor details screen, as a logged-in returning user under Robolectric. main() must run
 * first: it launches the main screen into a field that open and shown read from. From there, the
 * tests tap rows, check the mail, dial and web intents that clicks start, and search the lists.
 * serverDown and serverUp stop and restart the backend stub on port 18080, and switch connectivity
 * with it, to test lists kept in storage.
 */
package com.garvenor.mid_dermacon;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garvenor.mid_dermacon.activities.AgendaDetailsActivity;
import com.garvenor.mid_dermacon.activities.ExhibitorsDetailsActivity;
import com.garvenor.mid_dermacon.activities.MainActivity;
import com.garvenor.mid_dermacon.activities.SpeakersDetailsActivity;
import com.garvenor.mid_dermacon.http.RequestGetEventAgenda;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;

import backendstub.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Speakers, a speaker's bio and rating, committee and trade, as a logged-in user runs them. */
public class PeopleTradeTest extends AppTest {

    /**
     * Set by main(). Every helper that reads the screen's list or contents goes through this
     * field.
     */
    private MainActivity main;

    /** The main screen of a user who has logged in before (so no first-login sync fills the lists). */
    private MainActivity main() throws Exception {
        logIn();
        // Setting the flag to "0" marks the login as a returning one, so the lists fill only from
        // their own screens' loads.
        prefs().setIsFirstTimeLogin("0");
        return main = launch(MainActivity.class, new Intent());
    }

    /** Opens a drawer screen and waits for its own loader to close; returns its list. */
    private RecyclerView open(Runnable nav) throws Exception {
        nav.run();
        // Runs posted work, so the fragment switch has happened and its loader is showing before
        // the wait begins.
        advance(0);
        waitForLoaders();
        return main.findViewById(R.id.recyclerview);
    }

    private List<String> shown() {
        // Only the fragment container is read, so the toolbar and drawer texts stay out of the
        // list.
        return visibleTexts(main.findViewById(R.id.main_contents));
    }

    private static View row(RecyclerView list, int position) {
        // Nothing is scrolled here, so only rows already bound can be read; the tests use rows
        // near the top.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The intent inside the chooser the app started, e.g. the mail intent. */
    private static Intent chosen(Activity from) {
        Intent chooser = shadowOf(from).getNextStartedActivity();
        // Mail goes through a chooser, and the actual mailto intent sits in its EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** Starts the activity a click started and waits for its loader, if it shows one. */
    private static <T extends Activity> T follow(Activity from, Class<T> cls) throws Exception {
        // The click only recorded the intent; the target class is checked, and then the screen is
        // launched from that intent.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        T shown = launch(cls, next);
        waitForLoaders();
        return shown;
    }

    private void serverDown() {
        // Stopping the server and going offline together leaves the app with neither a network nor
        // a server.
        server.stop();
        goOffline();
    }

    private void serverUp() throws Exception {
        // A new server is started, and the login is done again against it before going back
        // online.
        server = BackendServer.start(18080);
        logIn();
        goOnline();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void speakersListMailsAndOpensTheBio() throws Exception {
        RecyclerView list = open(main()::navSpeakers);
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals(Arrays.asList("Dr. Asha Menon", "Professor of Dermatology", "Mumbai"), shown().subList(0, 3));

        row(list, 1).findViewById(R.id.img_info).performClick();
        // The info icon on a speaker row starts a mail chooser addressed to that speaker.
        assertEquals("mailto:rohan.kapoor@example.com", chosen(main).getData().toString());

        row(list, 0).performClick();
        SpeakersDetailsActivity bio = follow(main, SpeakersDetailsActivity.class);
        assertEquals(Arrays.asList("SPEAKER'S BIO", "Dr. Asha Menon", "Mumbai", "Professor of Dermatology", "RATE",
                "Dr. Menon heads the acne and pigmentation clinic at a teaching hospital and has written widely on topical retinoids."
                        + " She trains residents in chemical peels and lasers for melasma, leads a multicentre study of isotretinoin"
                        + " dosing, and edits the society's guidelines on acne scars and post-inflammatory pigmentation.",
                "MORE", "Sessions",
                "Session: Acne: Current Concepts", "Retinoids revisited", "Hall A", "09:00 AM-09:30 AM",
                "Session: Hair Loss Clinic", "Female pattern hair loss", "Hall B", "01:00 PM-02:00 PM"),
                visibleTexts(bio.getWindow().getDecorView()));
        waitForPicture(bio.findViewById(R.id.img_speaker_pic));
        expandAndCollapse(bio);
    }

    @Test
    public void ratingASpeakerSendsItAndShowsIt() throws Exception {
        RecyclerView list = open(main()::navSpeakers);
        row(list, 2).performClick();
        // The intent is kept so the same bio can be launched again later in this test.
        Intent toBio = shadowOf(main).getNextStartedActivity();
        SpeakersDetailsActivity bio = launch(SpeakersDetailsActivity.class, toBio);
        waitForLoaders();
        // No stars are lit before the first rating.
        assertEquals(0, litStars(bio.findViewById(R.id.rl_rating_images)));

        bio.findViewById(R.id.txt_rate_popup).performClick();
        Dialog rating = waitForDialog(R.id.txt_rating_label);
        rating.findViewById(R.id.img_rating4).performClick();
        // Tapping the fourth star sets the label to 4/5 before anything is sent.
        assertEquals("4/5", ((TextView) rating.findViewById(R.id.txt_rating_label)).getText().toString());
        rating.findViewById(R.id.txt_submit).performClick();
        waitForDialog("Rated Dr. Meera Iyer with 4/5 rating!");
        // The stars on the bio update to 4 after the confirmation, without reloading the screen.
        assertEquals(4, litStars(bio.findViewById(R.id.rl_rating_images)));
        pressOk();

        // Opened again, the bio shows the rating the server keeps, and so does the dialog.
        bio = launch(SpeakersDetailsActivity.class, toBio);
        waitForLoaders();
        assertEquals(4, litStars(bio.findViewById(R.id.rl_rating_images)));
        // Tapping the stars opens the same rating dialog as the rate button, preset to the stored
        // 4.
        bio.findViewById(R.id.rl_rating_images).performClick();
        rating = waitForDialog(R.id.txt_rating_label);
        assertEquals("4/5", ((TextView) rating.findViewById(R.id.txt_rating_label)).getText().toString());
        assertEquals(4, litStars(rating.findViewById(R.id.rl_rating)));

        // Submitting with no star tapped sends the rating shown, from either dialog, whatever was tapped before.
        rating.findViewById(R.id.txt_submit).performClick();
        pressOk();
        bio.findViewById(R.id.txt_rate_popup).performClick();
        rating = waitForDialog(R.id.txt_rating_label);
        // Star 2 is tapped and then cancelled. The next dialog still submits 4, so the tap did not
        // carry over.
        rating.findViewById(R.id.img_rating2).performClick();
        rating.findViewById(R.id.txt_cancel).performClick();
        bio.findViewById(R.id.txt_rate_popup).performClick();
        waitForDialog(R.id.txt_rating_label).findViewById(R.id.txt_submit).performClick();
        assertEquals(Arrays.asList("Rated", "Rated Dr. Meera Iyer with 4/5 rating!", "OK"), alertTexts());
    }

    @Test
    public void sessionSpeakerRowOpensTheBioFromTheSessionData() throws Exception {
        logIn();
        // The first item of the first agenda day is fetched from the server and passed as a JSON
        // string, the way the session screen receives it.
        JSONObject session = new JSONObject(new RequestGetEventAgenda(RuntimeEnvironment.getApplication()).requestInit())
                .getJSONArray("data").getJSONObject(0).getJSONArray("agenda_items").getJSONObject(0);
        AgendaDetailsActivity details = launch(AgendaDetailsActivity.class, new Intent().putExtra("data", session.toString()));
        row(details.findViewById(R.id.recyclerview), 1).performClick();
        SpeakersDetailsActivity bio = follow(details, SpeakersDetailsActivity.class);
        assertEquals(Arrays.asList("SPEAKER'S BIO", "Dr. Rohan Kapoor", "New Delhi", "Consultant Dermatologist", "RATE",
                "Dr. Kapoor runs a busy private practice and trains residents in dermatosurgery and lasers.", "MORE", "Sessions",
                "Session: Acne: Current Concepts", "Managing acne scars", "Hall A", "09:30 AM-10:00 AM",
                "Session: Aesthetic Lasers Workshop", "Laser safety", "Hall A", "09:45 AM-10:30 AM"),
                visibleTexts(bio.getWindow().getDecorView()));
    }

    @Test
    public void searchFiltersByNameOrProfileAndStopsRefreshing() throws Exception {
        open(main()::navSpeakers);
        openSearch(main);
        // Pull-to-refresh is disabled while search is open, and turned back on when the search is
        // cancelled.
        assertFalse(main.findViewById(R.id.swiperefresh).isEnabled());
        // A leading space and upper case still match the surname, so the query is trimmed and its
        // case ignored.
        search(main, " KAP");
        assertEquals(Arrays.asList("Dr. Rohan Kapoor", "Consultant Dermatologist", "New Delhi"), shown());
        // This query matches only the profile text, which shows that the search also covers
        // profiles.
        search(main, "aesthetic");
        assertEquals(Arrays.asList("Dr. Vikram Sethi", "Aesthetic Dermatologist", "Bengaluru"), shown());
        main.findViewById(R.id.txt_cancel_search).performClick();
        assertEquals(4, ((RecyclerView) main.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
        assertTrue(main.findViewById(R.id.swiperefresh).isEnabled());
    }

    @Test
    public void committeeListSearchAndMail() throws Exception {
        RecyclerView list = open(main()::navCommitee);
        assertEquals(Arrays.asList("Dr. Sunil Rao", "Organising Chairman", "Dermatology Society",
                "Dr. Neha Joshi", "Organising Secretary", "City Skin Institute",
                "Dr. Arjun Das", "Treasurer", "Dermatology Society"), shown());
        row(list, 1).findViewById(R.id.img_info).performClick();
        assertEquals("mailto:neha.joshi@example.com", chosen(main).getData().toString());

        openSearch(main);
        // The designation alone is enough to find the committee member.
        search(main, "treasurer");
        assertEquals(Arrays.asList("Dr. Arjun Das", "Treasurer", "Dermatology Society"), shown());
    }

    @Test
    public void tradeListOpensExhibitorWithCallMailWebsiteAndProducts() throws Exception {
        RecyclerView list = open(main()::navTrade);
        assertEquals(Arrays.asList("Derma Pharma Ltd", "Regional Manager", "Stall No:", "A12",
                "LaserTech Devices", "Sales Head", "Stall No:", "B03"), shown());

        row(list, 0).performClick();
        ExhibitorsDetailsActivity exhibitor = follow(main, ExhibitorsDetailsActivity.class);
        // The details screen shows the stall, the description, the contact person, the phone, the
        // mail, the website and the top products.
        assertEquals(Arrays.asList("Derma Pharma Ltd", "Regional Manager", "Stall No:", "A12",
                "Makers of topical and oral dermatology products.", "Contact person", "Anil Shah,", "Regional Manager",
                "919822200001", "contact@dermapharma.example.com", "http://dermapharma.example.com",
                "Top Products", "Adapalene gel 0.1%", "Sunscreen SPF 50", "Moisturising cream"),
                visibleTexts(exhibitor.getWindow().getDecorView()));
        waitForPicture(exhibitor.findViewById(R.id.img_banner));

        exhibitor.findViewById(R.id.icon_call).performClick();
        Intent call = shadowOf(exhibitor).getNextStartedActivity();
        // The call icon opens the dialler with the number filled in; it does not place the call.
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:919822200001", call.getData().toString());
        exhibitor.findViewById(R.id.icon_mail).performClick();
        assertEquals("mailto:contact@dermapharma.example.com", chosen(exhibitor).getData().toString());
        exhibitor.findViewById(R.id.txt_contactus_website).performClick();
        Intent web = shadowOf(exhibitor).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://dermapharma.example.com", web.getData().toString());
    }

    @Test
    public void tradeSearchByProductOrDesignationOpensTheMatch() throws Exception {
        open(main()::navTrade);
        openSearch(main);
        // A product name finds the exhibitor that lists it, and a designation finds the other
        // exhibitor.
        search(main, "sunscreen");
        assertEquals(Arrays.asList("Derma Pharma Ltd", "Regional Manager", "Stall No:", "A12"), shown());
        search(main, "sales head");
        assertEquals(Arrays.asList("LaserTech Devices", "Sales Head", "Stall No:", "B03"), shown());

        // The first row of the results is LaserTech, which has no products: the heading is hidden.
        row(main.findViewById(R.id.recyclerview), 0).performClick();
        ExhibitorsDetailsActivity exhibitor = follow(main, ExhibitorsDetailsActivity.class);
        assertEquals("LaserTech Devices", ((TextView) exhibitor.findViewById(R.id.txt_toolbar_title)).getText().toString());
        assertEquals(View.GONE, exhibitor.findViewById(R.id.tvTopProductsHeading).getVisibility());
        // The product list is empty as well as its heading being hidden.
        assertEquals(0, ((RecyclerView) exhibitor.findViewById(R.id.recyclerview_topproducts)).getAdapter().getItemCount());
    }

    /** Each list: empty while the server is out of reach, filled by a pull, then kept and shown from storage offline. */
    @Test
    public void listsRefreshAndStayStoredForOffline() throws Exception {
        main();
        List<Runnable> screens = Arrays.asList(main::navSpeakers, main::navCommitee, main::navTrade);
        // Each size belongs to the screen at the same index: 4 speakers, 3 committee members and 2
        // exhibitors.
        int[] sizes = {4, 3, 2};
        for (int i = 0; i < screens.size(); i++) {
            serverDown();
            RecyclerView list = open(screens.get(i));
            // With no server, a screen that has never loaded shows an empty list.
            assertEquals(0, list.getAdapter().getItemCount());

            serverUp();
            // The pull fetches the list from the restarted server and fills the screen.
            pullToRefresh(main.findViewById(R.id.swiperefresh));
            waitForLoaders();
            assertEquals(sizes[i], list.getAdapter().getItemCount());
            List<String> online = shown();

            serverDown();
            assertEquals(sizes[i], open(screens.get(i)).getAdapter().getItemCount());
            // Offline, the screen shows the same rows, read back from storage.
            assertEquals(online, shown());
            // The server is left running, so each iteration, and the end of the test, starts with
            // it up.
            serverUp();
        }
    }
}
