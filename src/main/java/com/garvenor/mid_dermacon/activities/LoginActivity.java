/*
 * Signs the user in with email and password and also offers a forgotten-password request and a
 * link to registration. Both the login button and the Enter key on the password field call
 * validateFields. That method copies the fields into str_email and str_password, and those values
 * are then passed to LoginAsyncTask. On status "1" the task saves the token and the user detail
 * through SharedPreferenceManager and opens MainActivity on a cleared task. The forgot-password
 * path sends only the email through ForgotPasswordAsyncTask and reports the outcome in a dialog or
 * toast.
 */
package com.garvenor.mid_dermacon.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvenor.mid_dermacon.R;
import com.garvenor.mid_dermacon.helperclasses.CMethods;
import com.garvenor.mid_dermacon.helperclasses.SharedPreferenceManager;
import com.garvenor.mid_dermacon.http.RequestForgotPassword;
import com.garvenor.mid_dermacon.http.RequestLogin;

import org.json.JSONException;
import org.json.JSONObject;

/*
 *   This class use to login user by providing username and password
 */

public class LoginActivity extends AppCompatActivity {

    TextView txt_login, txt_forgotpassword;
    EditText et_email, et_password;
    RelativeLayout rl_register;
    /**
     * Written by validateFields and by the forgot-password handler, then read immediately
     * afterwards as task arguments.
     */
    String str_email, str_password;
    SharedPreferenceManager spm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // setStatusBarColor needs API 21 or higher, and it only takes effect with
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and the translucent flag cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }

        spm = new SharedPreferenceManager(this);

        txt_login = (TextView) findViewById(R.id.txt_login);
        et_email = (EditText) findViewById(R.id.et_email);
        et_password = (EditText) findViewById(R.id.et_password);
        rl_register = (RelativeLayout) findViewById(R.id.rl_register);
        txt_forgotpassword = (TextView) findViewById(R.id.txt_forgotpassword);

        /*
            Button login click
         */

        txt_login.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the soft keyboard using the email field's window token, which is shared by
                // the whole window.
                imm.hideSoftInputFromWindow(et_email.getWindowToken(), 0);

                // validateFields has to run first because it fills str_email and str_password,
                // which are sent below.
                if (validateFields()) {
                    LoginAsyncTask _task = new LoginAsyncTask(LoginActivity.this);
                    _task.execute(str_email, str_password);
                }
            }
        });

        et_password.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the down event of Enter is acted on, so the matching up event does not
                // start a second login.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et_email.getWindowToken(), 0);

                    if (validateFields()) {
                        LoginAsyncTask _task = new LoginAsyncTask(LoginActivity.this);
                        _task.execute(str_email, str_password);
                    }

                    // Returning true consumes Enter so the field does not also handle it.
                    return true;
                }
                // Other keys fall through to the field's default handling.
                return false;
            }
        });

        /*
            Navigating to Register Activity
         */

        rl_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(intent);
            }
        });

        txt_forgotpassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The email is read directly rather than through validateFields, because no
                // password is needed here.
                str_email = et_email.getText().toString();

                // Only an exactly empty field is rejected; a value of spaces is sent as typed.
                if (str_email.equals("")) {
                    CMethods.showAlertDialogueOK(LoginActivity.this, "Login",
                            "Please enter email id");
                } else {
                    ForgotPasswordAsyncTask _task = new ForgotPasswordAsyncTask(LoginActivity.this);
                    _task.execute(str_email);
                }
            }
        });
    }

    /*
        Validate mandatory fields to login
         */

    public boolean validateFields() {

        // Only the first missing field is reported, since email is checked before password. With
        // both empty, just the email alert appears.
        boolean flag = true;

        str_email = et_email.getText().toString();
        str_password = et_password.getText().toString();

        // The text is not trimmed, so a single space counts as filled.
        if (str_email.equals("")) {
            flag = false;
            CMethods.showAlertDialogueOK(LoginActivity.this, "Login",
                    "Please enter your registered email address");
        } else if (str_password.equals("")) {
            flag = false;
            CMethods.showAlertDialogueOK(LoginActivity.this, "Login",
                    "Please enter password");
        }

        return flag;
    }

    /*
        Async Task for login
     */

    class LoginAsyncTask extends AsyncTask<String, String, String> {

        ProgressDialog pd;
        Context _ctx;
        String response;

        public LoginAsyncTask(Context _ctx) {
            super();
            this._ctx = _ctx;
        }

        @Override
        protected void onPreExecute() {
            pd = CMethods.ShowAnimatedLoader(_ctx);
            pd.setMessage("Please wait...");
            pd.setCancelable(false);
            pd.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            RequestLogin _request = new RequestLogin(_ctx);
            // The order of execute's arguments matters: params[0] is the email and params[1] is
            // the password.
            response = _request.requestInit(params[0], params[1]);
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {

        }

        @Override
        protected void onPostExecute(String file_url) {

            if (pd.isShowing())
                pd.dismiss();

            // An empty reply only dismisses the dialog, and the user stays on this screen.
            if (!response.equals("")) {

                try {
                    JSONObject jo = new JSONObject(response);

                    String status = jo.getString("status");

                    // Status "1" means success and brings "token" and "user_detail"; any other
                    // status brings "msg".
                    if (status.equals("1")) {

                        String auth_key = jo.getString("token");
                        String detail = jo.getString("user_detail");

                        // Both values are saved before MainActivity is started.
                        spm.setToken(auth_key);
                        spm.setLoginData(detail);

                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        // These flags clear the back stack, and finish() also ends this screen, so
                        // Back from MainActivity does not return to login.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    } else {
                        String msg = jo.getString("msg");

                        // On a failed status the server's message is shown in a dialog titled
                        // Login.
                        CMethods.showAlertDialogueOK(LoginActivity.this, "Login",
                                msg);
                    }

                } catch (JSONException e) {
                    // A malformed response is toasted, and the user stays on this screen.
                    e.printStackTrace();
                    CMethods.ShowToast(LoginActivity.this, e.toString());
                }
            }
        }
    }

    /*
        Async Task for forgot password
         */

    class ForgotPasswordAsyncTask extends AsyncTask<String, String, String> {

        ProgressDialog pd;
        Context _ctx;
        String response;

        public ForgotPasswordAsyncTask(Context _ctx) {
            super();
            this._ctx = _ctx;
        }

        @Override
        protected void onPreExecute() {
            // The loader is built on _ctx, which is this activity.
            pd = CMethods.ShowAnimatedLoader(_ctx);
            pd.setMessage("Please wait...");
            pd.setCancelable(false);
            pd.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            RequestForgotPassword _request = new RequestForgotPassword(_ctx);
            // The email is the only argument, so its position in execute is params[0].
            response = _request.requestInit(params[0]);
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {

        }

        @Override
        protected void onPostExecute(String file_url) {

            if (pd.isShowing())
                pd.dismiss();

            // An empty reply only dismisses the dialog.
            if (!response.equals("")) {

                try {
                    JSONObject jo = new JSONObject(response);

                    String status = jo.getString("status");

                    if (status.equals("1")) {
                        CMethods.showAlertDialogueOK(LoginActivity.this, "Success",
                                "Password sent to your registered email id and mobile number");
                    } else {
                        String msg = jo.getString("msg");

                        // A failed status is toasted, unlike login, which uses a dialog.
                        CMethods.ShowToast(LoginActivity.this, msg);
                    }

                } catch (JSONException e) {
                    // A parse error here is only logged, and the user sees nothing after the
                    // dialog closes.
                    e.printStackTrace();
                }
            }
        }
    }
}
