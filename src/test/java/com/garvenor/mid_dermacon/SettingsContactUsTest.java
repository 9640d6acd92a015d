/*
 * Checks the settings and contact us screens against the backend. The settings toggles mirror and
 * update the user's notification flags. Contact us lists contacts, dials a number and submits a
 * trimmed query. open logs in, launches the main screen and switches to one screen, recording the
 * loader count just before the switch. serverFlags reads the flags from the server and toggles
 * reads the three toggles, both as a general, news, agenda string of 0s and 1s, so the two compare
 * directly; click waits out any loader its tap starts.
 */
package com.garvenor.mid_dermacon;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.garvenor.mid_dermacon.activities.ChangePasswordActivity;
import com.garvenor.mid_dermacon.activities.MainActivity;
import com.garvenor.mid_dermacon.helperclasses.CValues;
import com.garvenor.mid_dermacon.http.RequestGetUserDetails;
import com.garvenor.mid_dermacon.http.RequestUpdateNotificationPreference;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backendstub.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings and contact us, as a logged-in user runs them from the main screen. */
public class SettingsContactUsTest extends AppTest {

    /**
     * Main screen of the current test; open sets it, and toggles and click read it.
     */
    private MainActivity main;
    /**
     * Loader count just before the drawer switch; settingsErrors expects exactly one more once the
     * screen has loaded.
     */
    private long loadersBefore;

    /** Opens a drawer screen of a user who has logged in before and waits for its loader to close. */
    private MainActivity open(boolean settings) throws Exception {
        logIn();
        prefs().setIsFirstTimeLogin("0");
        main = launch(MainActivity.class, new Intent());
        waitForLoaders();
        loadersBefore = loadersShown();
        // advance(0) lets work posted by the switch run before the wait for loaders.
        if (settings) main.navSettings(); else main.navContactUs();
        advance(0);
        waitForLoaders();
        return main;
    }

    /** The user's notification flags as the server's user details give them. */
    private static String serverFlags() throws Exception {
        JSONObject data = new JSONObject(new RequestGetUserDetails(RuntimeEnvironment.getApplication()).requestInit()).getJSONObject("data");
        // Order is general, news, agenda, as in toggles: "110" means general and news on, agenda
        // off.
        return data.getString("general_notification_flag") + data.getString("news_notification_flag") + data.getString("agenda_notification_flag");
    }

    private String toggles() {
        String shown = "";
        for (int id : new int[] {R.id.toggle_general, R.id.toggle_news, R.id.toggle_agenda}) {
            shown += ((ToggleButton) main.findViewById(id)).isChecked() ? "1" : "0";
        }
        return shown;
    }

    private void click(int id) throws Exception {
        main.findViewById(id).performClick();
        advance(0);
        waitForLoaders();
    }

    @Test
    public void settingsShowTheServersFlagsSendAToggleAndOpenChangePassword() throws Exception {
        logIn();
        // Turns news off on the server before the screen opens, so the "101" shown must come from
        // the server.
        new RequestUpdateNotificationPreference(RuntimeEnvironment.getApplication()).requestInit("0", "news");
        open(true);
        assertEquals("101", toggles());

        // Turning agenda off reaches the server: toggles and server both read "100". Turning news
        // on then gives "110".
        click(R.id.toggle_agenda);
        assertEquals("100", toggles());
        assertEquals("100", serverFlags());
        click(R.id.toggle_news);
        assertEquals("110", serverFlags());
        List<String> logged = new ArrayList<>();
        ShadowLog.getLogsForTag(CValues.TAG).forEach(l -> logged.add(l.msg));
        // Each change that is sent is logged under CValues.TAG with its kind and ON or OFF.
        assertTrue(logged.containsAll(Arrays.asList("setting agenda notifications: OFF", "setting news notifications: ON")));

        main.findViewById(R.id.rl_change_password).performClick();
        assertEquals(ChangePasswordActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Loading the flags sends none back; when the server refuses the load, toggling sends nothing; a refused update
     * shows its message; an unreadable load is told, and toggling then sends.
     */
    @Test
    public void settingsErrors() throws Exception {
        open(true);
        // Loading the flags shows exactly one loader, so filling the toggles sends nothing back.
        assertEquals(loadersBefore + 1, loadersShown());

        // The server refuses this token, so the update fails with the session message and the
        // general toggle then reads unchecked.
        prefs().setToken("stale");
        click(R.id.toggle_general);
        assertEquals(Arrays.asList("Error", "Your session has expired. Please login again", "OK"), alertTexts());
        assertFalse(((ToggleButton) main.findViewById(R.id.toggle_general)).isChecked());
        pressOk();

        // With the stale token the load itself is refused; tapping news afterwards starts no
        // loader, so nothing is sent.
        main.navSettings();
        advance(0);
        waitForLoaders();
        assertEquals(Arrays.asList("Error", "Your session has expired. Please login again", "OK"), alertTexts());
        long loaders = loadersShown();
        click(R.id.toggle_news);
        assertEquals(loaders, loadersShown());
        pressOk();

        // an unreadable reply is told, and the toggles then send what the user sets
        server.stop();
        main.navSettings();
        advance(0);
        waitForLoaders();
        server = BackendServer.start(18080);
        logIn();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("org.json.JSONException"));
        // Both agenda taps are sent, and the server ends at "110".
        click(R.id.toggle_agenda);
        click(R.id.toggle_agenda);
        assertEquals("110", serverFlags());
    }

    @Test
    public void contactUsListsContactsDialsAndSendsAQuery() throws Exception {
        open(false);
        RecyclerView list = main.findViewById(R.id.rvContactUs);
        assertEquals(Arrays.asList("Conference Secretariat", "Registrations and accommodation", "DermaMeet 2027",
                "Ms. Kavya Pillai", "Exhibitor relations", "Event Partners"), visibleTexts(list));
        // The second row's picture has to load before its info icon is tapped.
        ImageView picture = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.img_speaker);
        waitForPicture(picture);

        // The info icon hands that contact's number to ACTION_DIAL as a tel: URI.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.img_info).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:919833300002", dial.getData().toString());

        EditText query = main.findViewById(R.id.et_query);
        // The spaces around the text are trimmed before it is sent; on success the field is
        // cleared and the server holds only the trimmed text.
        query.setText("  Is parking available?  ");
        click(R.id.txt_submit);
        assertEquals(Arrays.asList("Success", "Your query submitted successfully.", "OK"), alertTexts());
        assertEquals("", query.getText().toString());
        assertEquals(Arrays.asList("Is parking available?"), server.contactComments());

        // OK closes the success dialog and leaves the toolbar title at ABOUT.
        Dialog success = waitForDialog(R.id.txt_ok);
        success.findViewById(R.id.txt_ok).performClick();
        assertFalse(success.isShowing());
        assertEquals("ABOUT", ((TextView) main.findViewById(R.id.txt_toolbar_title)).getText().toString());
    }

    /** A blank query shows the toast; offline nothing is sent; a refused one shows the server's message and keeps the text. */
    @Test
    public void contactUsQueryErrors() throws Exception {
        open(false);
        EditText query = main.findViewById(R.id.et_query);
        // Text that is only spaces counts as blank: a toast shows and no loader starts.
        query.setText("   ");
        long loaders = loadersShown();
        click(R.id.txt_submit);
        assertEquals("Please enter your comments", ShadowToast.getTextOfLatestToast());
        assertEquals(loaders, loadersShown());

        query.setText("Hello");
        // Offline, submitting shows no toast, starts no loader and sends nothing to the server.
        goOffline();
        ShadowToast.reset();
        click(R.id.txt_submit);
        assertEquals(loaders, loadersShown());
        assertEquals(0, ShadowToast.shownToastCount());
        assertTrue(server.contactComments().isEmpty());

        goOnline();
        // When the server refuses the token, its message shows as a toast and the typed text
        // stays.
        prefs().setToken("stale");
        click(R.id.txt_submit);
        waitUntil(() -> "Your session has expired. Please login again".equals(ShadowToast.getTextOfLatestToast()), 100);
        assertEquals("Hello", query.getText().toString());
    }
}
