/*
 * Drives the account screens under Robolectric against the test server reached through AppTest.
 * Each test types into fields, clicks views by id, and asserts on the alerts, toasts, started
 * activities and stored preferences that each action leaves. Alert checks compare a two-item list
 * of title and message: alert(title, message) builds the expected list, and alert() reads the
 * shown one and presses OK, so the next step starts with no dialog open. Tests that need a session
 * call logIn first; otherwise the stored token starts empty, which the failed-login assertions
 * rely on.
 */
package com.garvenor.mid_dermacon;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.garvenor.mid_dermacon.activities.ChangePasswordActivity;
import com.garvenor.mid_dermacon.activities.LoginActivity;
import com.garvenor.mid_dermacon.activities.MainActivity;
import com.garvenor.mid_dermacon.activities.OtpActivity;
import com.garvenor.mid_dermacon.activities.RegisterActivity;
import com.garvenor.mid_dermacon.activities.TermsAndConditions;
import com.garvenor.mid_dermacon.helperclasses.CValues;
import com.garvenor.mid_dermacon.http.CommonCode;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Registration with OTP, terms, login, forgot password, change password and logout. */
public class AccountTest extends AppTest {

    /**
     * Sets the text directly with no key events. The cast throws if the id is not an EditText.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * performClick runs the view's listener at once, on this thread.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Waits for the app's OK alert, presses OK and returns its title and message. */
    private static List<String> alert() throws Exception {
        // The texts are read before OK is pressed, because dismissing the dialog takes its views
        // away. Only the first two, title and message, are kept.
        List<String> texts = alertTexts();
        pressOk();
        return texts.subList(0, 2);
    }

    /**
     * Builds the expected value in the same list shape that alert() returns, so one assertEquals
     * compares both the title and the message.
     */
    private static List<String> alert(String title, String message) {
        return Arrays.asList(title, message);
    }

    /** The toast shown once the request behind the showing loader has been answered. */
    private static String toast() throws Exception {
        waitForLoaders();
        return ShadowToast.getTextOfLatestToast();
    }

    private static String started(Intent intent) {
        // getComponent is null for an implicit intent, so this works only for explicit ones, as
        // every screen switch here is.
        return intent.getComponent().getClassName();
    }

    private static void setSimCountry(String iso) {
        // The register screen prefills its country code from the SIM country, so this must run
        // before that screen is launched; tests relaunch after changing it.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSimCountryIso(iso);
    }

    private static void fillRegister(Activity a, String name, String email, String password, String confirm, String phone) {
        type(a, R.id.et_name, name);
        type(a, R.id.et_email, email);
        type(a, R.id.et_password, password);
        type(a, R.id.et_cpassword, confirm);
        type(a, R.id.et_phonenumber, phone);
    }

    private static void fillLogin(Activity a, String email, String password) {
        type(a, R.id.et_email, email);
        type(a, R.id.et_password, password);
    }

    private static void pressEnter(Activity a, int id) {
        // Only ACTION_DOWN is sent, and that alone submits the login form.
        a.findViewById(id).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void registerWithOtpOpensMainScreen() throws Exception {
        setSimCountry("in");
        RegisterActivity reg = launch(RegisterActivity.class, new Intent());
        // The SIM country "in" yields "+91" in the code field.
        assertEquals("+91", ((EditText) reg.findViewById(R.id.etCountryCode)).getText().toString());
        fillRegister(reg, "Asha Rao", "asha@example.com", "secret1", "secret1", "9123456789");
        click(reg, R.id.txt_login);
        assertEquals("An OTP has been sent to your mobile number", toast());
        Intent next = nextStarted(reg);
        assertEquals(OtpActivity.class.getName(), started(next));

        OtpActivity otp = launch(OtpActivity.class, next);
        // The server keys codes by the full number without the plus: "+91" joined with
        // "9123456789" gives "919123456789".
        type(otp, R.id.etOtp, server.otpFor("919123456789"));
        click(otp, R.id.tvVerifyOtp);
        assertEquals(MainActivity.class.getName(), started(nextStarted(otp)));
        assertFalse(prefs().getToken().isEmpty());
        JSONObject user = new JSONObject(prefs().getLoginData());
        // The stored first_name is only the first word of the full name typed at registration.
        assertEquals("Asha", user.getString("first_name"));
        assertEquals("919123456789", user.getString("mobile_no"));
    }

    /** An error status with no body, as a failing server may send, reads as no reply, which each screen handles. */
    @Test
    public void anErrorStatusWithNoBodyReadsAsNoReply() throws Exception {
        // Only the abstract methods are overridden, and as no-ops, so no socket is opened;
        // getResponse sees status 500 and a connection with no body.
        HttpURLConnection conn = new HttpURLConnection(new URL(CValues.WEBSERVICE_URL)) {
            @Override
            public void connect() {
            }

            @Override
            public void disconnect() {
            }

            @Override
            public boolean usingProxy() {
                return false;
            }
        };
        assertEquals("", CommonCode.getResponse(500, conn, "test"));
    }

    @Test
    public void registerFormChecksEachField() throws Exception {
        setSimCountry("in");
        RegisterActivity reg = launch(RegisterActivity.class, new Intent());
        // Each row holds five field values and the expected message. The rows follow the order in
        // which the screen checks fields, and each row fills the field that the previous row
        // failed on.
        String[][] cases = {
                {"", "", "", "", "", "Please enter full name"},
                {"Asha", "", "", "", "", "Please enter email id"},
                {"Asha", "asha@", "", "", "", "Please enter valid email id"},
                {"Asha", "asha@example.com", "", "", "", "Please enter password"},
                {"Asha", "asha@example.com", "pw1", "", "", "Please enter confirm password"},
                {"Asha", "asha@example.com", "pw1", "pw2", "", "Password and confirm password not matching "},
                {"Asha", "asha@example.com", "pw1", "pw1", "", "Please enter phone number"},
                {"Asha", "asha@example.com", "pw1", "pw1", "1234567", "Please check your phone number"},
                {"Asha", "asha@example.com", "pw1", "pw1", "1234567890123", "Please check your phone number"},
                // passes the screen's length check, but the server finds too few digits
                {"Asha", "asha@example.com", "pw1", "pw1", "12-34-56", "Please enter a valid mobile number"},
        };
        for (String[] c : cases) {
            // The same screen is reused, so every field is overwritten each round and nothing
            // carries over from the last case.
            fillRegister(reg, c[0], c[1], c[2], c[3], c[4]);
            click(reg, R.id.txt_login);
            assertEquals(alert("Registration", c[5]), alert());
        }
        // None of the failing attempts may start another screen.
        assertNull(shadowOf(reg).getNextStartedActivity());

        // a SIM country with no entry leaves only "+", which counts as no country code
        setSimCountry("zz");
        reg = launch(RegisterActivity.class, new Intent());
        fillRegister(reg, "Asha", "asha@example.com", "pw1", "pw1", "9123456789");
        click(reg, R.id.txt_login);
        assertEquals(alert("Registration", "Please enter country code"), alert());
    }

    @Test
    public void otpScreenWrongCodeAndResend() throws Exception {
        // These are the extras the OTP screen reads; mobileNo keeps the plus sign.
        Intent intent = new Intent().putExtra("name", "Asha Rao").putExtra("email", "asha@example.com")
                .putExtra("password", "secret1").putExtra("mobileNo", "+919123456789");
        OtpActivity otp = launch(OtpActivity.class, intent);
        click(otp, R.id.tvVerifyOtp);
        // An empty code is rejected before any request is made, so the toast is read at once
        // rather than through toast(), which waits for loaders.
        assertEquals("Please enter OTP", ShadowToast.getTextOfLatestToast());

        click(otp, R.id.tvResendOtp);
        assertEquals("An OTP has been sent to your mobile number", toast());
        String code = server.otpFor("919123456789");
        assertNotNull(code);

        // A wrong code brings an alert and stores no token.
        type(otp, R.id.etOtp, "00000");
        click(otp, R.id.tvVerifyOtp);
        assertEquals(alert("Registration", "Invalid OTP"), alert());
        assertTrue(prefs().getToken().isEmpty());

        type(otp, R.id.etOtp, code);
        click(otp, R.id.tvVerifyOtp);
        assertEquals(MainActivity.class.getName(), started(nextStarted(otp)));
    }

    @Test
    public void termsLinkOpensTermsPage() throws Exception {
        RegisterActivity reg = launch(RegisterActivity.class, new Intent());
        click(reg, R.id.tvTermsAndConditions);
        Intent next = shadowOf(reg).getNextStartedActivity();
        assertEquals(TermsAndConditions.class.getName(), started(next));
        TermsAndConditions terms = launch(TermsAndConditions.class, next);
        // The terms screen's WebView is the first child of the content view.
        WebView page = (WebView) ((ViewGroup) terms.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://events.example/app_web_pages/7/terms.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void loginOpensMainScreenAndRegisterLinkOpensRegistration() throws Exception {
        LoginActivity login = launch(LoginActivity.class, new Intent());
        // The register link starts its screen at once on click, so the next started activity is
        // read immediately.
        click(login, R.id.rl_register);
        assertEquals(RegisterActivity.class.getName(), started(shadowOf(login).getNextStartedActivity()));

        fillLogin(login, "demo@example.com", "demo123");
        click(login, R.id.txt_login);
        assertEquals(MainActivity.class.getName(), started(nextStarted(login)));
        assertFalse(prefs().getToken().isEmpty());
        assertEquals("demo@example.com", new JSONObject(prefs().getLoginData()).getString("email"));
    }

    @Test
    public void loginChecksAndEnterKey() throws Exception {
        LoginActivity login = launch(LoginActivity.class, new Intent());
        // With both fields empty, the email is checked first.
        click(login, R.id.txt_login);
        assertEquals(alert("Login", "Please enter your registered email address"), alert());
        fillLogin(login, "demo@example.com", "");
        click(login, R.id.txt_login);
        assertEquals(alert("Login", "Please enter password"), alert());
        fillLogin(login, "demo@example.com", "wrong");
        click(login, R.id.txt_login);
        assertEquals(alert("Login", "Invalid email id or password"), alert());
        assertTrue(prefs().getToken().isEmpty());

        fillLogin(login, "demo@example.com", "demo123");
        // Enter on the password field submits the form just as the button does.
        pressEnter(login, R.id.et_password);
        assertEquals(MainActivity.class.getName(), started(nextStarted(login)));
        assertFalse(prefs().getToken().isEmpty());
    }

    @Test
    public void forgotPassword() throws Exception {
        LoginActivity login = launch(LoginActivity.class, new Intent());
        click(login, R.id.txt_forgotpassword);
        // Forgot password checks the email field before it sends any request.
        assertEquals(alert("Login", "Please enter email id"), alert());
        type(login, R.id.et_email, "nobody@example.com");
        click(login, R.id.txt_forgotpassword);
        // An unknown address is reported with a toast, not an alert.
        assertEquals("This email id is not registered", toast());
        type(login, R.id.et_email, "demo@example.com");
        click(login, R.id.txt_forgotpassword);
        assertEquals(alert("Success", "Password sent to your registered email id and mobile number"), alert());
    }

    /** Logs in on the login screen and returns the screen it opens, or the alert's message. */
    private static String tryLogin(String password) throws Exception {
        LoginActivity login = launch(LoginActivity.class, new Intent());
        fillLogin(login, "demo@example.com", password);
        click(login, R.id.txt_login);
        // Waits for either outcome: the login screen finishing after success, or an OK dialog for
        // a failure.
        waitUntil(() -> login.isFinishing() || showingDialog(R.id.txt_ok) != null, 50);
        // Returns a class name on success or the alert message on failure, so both kinds of
        // outcome compare as strings.
        return login.isFinishing() ? started(shadowOf(login).getNextStartedActivity()) : alert().get(1);
    }

    @Test
    public void changePasswordFromSettingsNeedsNewPasswordAtNextLogin() throws Exception {
        logIn();
        MainActivity main = launch(MainActivity.class, new Intent());
        pickFromDrawer(main, 11);
        // The settings content is added after the drawer pick, so the test waits for its row to
        // exist before clicking it.
        waitUntil(() -> main.findViewById(R.id.rl_change_password) != null, 50);
        click(main, R.id.rl_change_password);
        Intent next = nextStarted(main);
        assertEquals(ChangePasswordActivity.class.getName(), started(next));

        ChangePasswordActivity change = launch(ChangePasswordActivity.class, next);
        type(change, R.id.et_oldpassword, "demo123");
        type(change, R.id.et_newpassword, "fresh456");
        type(change, R.id.et_confirmpassword, "fresh456");
        click(change, R.id.txt_submit);
        assertEquals(alert("Success", "Password changed successfully"), alert());
        // After success the change screen closes itself.
        assertTrue(change.isFinishing());

        // Logging out clears the session, so each tryLogin goes through the login screen afresh
        // and proves which password the server now accepts.
        prefs().logOut();
        assertEquals("Invalid email id or password", tryLogin("demo123"));
        assertEquals(MainActivity.class.getName(), tryLogin("fresh456"));
    }

    @Test
    public void changePasswordChecks() throws Exception {
        logIn();
        ChangePasswordActivity change = launch(ChangePasswordActivity.class, new Intent());
        // Missing and mismatched fields are caught on the screen; the wrong old password is caught
        // by the server. The screen stays open after every failure.
        String[][] cases = {
                {"demo123", "", "fresh456", "All Fields are mandatory"},
                {"demo123", "fresh456", "fresh457", "New password and Confirm password not matching"},
                {"wrong", "fresh456", "fresh456", "Old password is incorrect"},
        };
        for (String[] c : cases) {
            type(change, R.id.et_oldpassword, c[0]);
            type(change, R.id.et_newpassword, c[1]);
            type(change, R.id.et_confirmpassword, c[2]);
            click(change, R.id.txt_submit);
            assertEquals(alert("Error", c[3]), alert());
        }
        assertFalse(change.isFinishing());
    }

    @Test
    public void logoutAsksAndOnlyYesLogsOut() throws Exception {
        logIn();
        MainActivity main = launch(MainActivity.class, new Intent());
        String token = prefs().getToken();

        pickFromDrawer(main, 13);
        Dialog dialog = waitForDialog("Do you want to logout?");
        assertTrue(dialogTexts(dialog).contains("Logout"));
        // No only closes the dialog: the main screen stays and the token is kept.
        dialog.findViewById(R.id.txt_no).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());
        assertEquals(token, prefs().getToken());

        pickFromDrawer(main, 13);
        dialog = waitForDialog("Do you want to logout?");
        // Yes clears the token and the login data and finishes the main screen.
        dialog.findViewById(R.id.txt_yes).performClick();
        assertTrue(main.isFinishing());
        assertEquals("", prefs().getToken());
        assertEquals("", prefs().getLoginData());
        Intent next;
        // Earlier intents from the main screen are still queued, so the loop drains them until it
        // reaches the login screen; it ends with null if that screen never started.
        while ((next = shadowOf(main).getNextStartedActivity()) != null && !started(next).equals(LoginActivity.class.getName())) {
            // skips screens the main screen opened before
        }
        assertNotNull(next);
    }
}
