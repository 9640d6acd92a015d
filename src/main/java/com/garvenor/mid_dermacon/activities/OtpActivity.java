/*
 * Collects an OTP typed by the user and sends it, together with the sign-up details from the
 * launching Intent, to complete registration, or asks for the code to be sent again. onCreate
 * reads name, email, password and mobile number from the extras. The click handler then starts one
 * of two inner AsyncTasks, each showing a non-cancelable loader while the request runs on a
 * background thread. Each task keeps the raw reply in its own response field, and onPostExecute
 * parses that field as JSON on the main thread instead of using the value doInBackground returns.
 * After a successful registration the token and user detail are saved through
 * SharedPreferenceManager and the app opens MainActivity in a fresh task.
 */
package com.garvenor.mid_dermacon.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garvenor.mid_dermacon.R;
import com.garvenor.mid_dermacon.helperclasses.CMethods;
import com.garvenor.mid_dermacon.helperclasses.SharedPreferenceManager;
import com.garvenor.mid_dermacon.http.RequestOTP;
import com.garvenor.mid_dermacon.http.RequestRegister;

import org.json.JSONException;
import org.json.JSONObject;

public class OtpActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText etOtp;
    private TextView tvVerifyOtp,tvResendOtp, tvMobileNo;
    private String email;
    private String mobile;
    private String name;
    private String password;
    /**
     * Written only by RegisterAsyncTask on success, which stores the server token and the user
     * detail string through it.
     */
    SharedPreferenceManager spm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        spm = new SharedPreferenceManager(this);
        etOtp = findViewById(R.id.etOtp);
        tvResendOtp = findViewById(R.id.tvResendOtp);
        tvVerifyOtp = findViewById(R.id.tvVerifyOtp);
        tvMobileNo = findViewById(R.id.tvMobileNo);

        tvResendOtp.setOnClickListener(this);
        tvVerifyOtp.setOnClickListener(this);

        Intent intent = getIntent();
        name = intent.getStringExtra("name");
        email = intent.getStringExtra("email");
        password = intent.getStringExtra("password");
        // Only a '+' becomes a space, and trim removes it only at the ends, so "+919876543210"
        // becomes "919876543210" for requests while the screen still shows the original text.
        mobile = intent.getStringExtra("mobileNo").replace('+', ' ').trim();
        tvMobileNo.setText(intent.getStringExtra("mobileNo"));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvVerifyOtp:
                if (TextUtils.isEmpty(etOtp.getText())) {
                    Toast.makeText(this, "Please enter OTP", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    RegisterAsyncTask _task = new RegisterAsyncTask(OtpActivity.this);
                    // The argument order must match RequestRegister.requestInit: name, email,
                    // password, mobile, then the OTP last.
                    _task.execute(name, email, password, mobile, etOtp.getText().toString());
                }
                break;
            case R.id.tvResendOtp:
                OtpAsyncTask _task = new OtpAsyncTask(OtpActivity.this);
                // Resending needs only the mobile number and the name, in that order, as
                // RequestOTP.requestInit expects.
                _task.execute(mobile, name);
                break;
        }
    }

    class OtpAsyncTask extends AsyncTask<String, String, String[]> {

        Context _ctx;
        ProgressDialog pd;
        /**
         * Filled on the background thread and read in onPostExecute; AsyncTask runs onPostExecute
         * after doInBackground finishes, so the value is in place by then.
         */
        String response;

        public OtpAsyncTask(Context ctx) {
            _ctx = ctx;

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
        protected String[] doInBackground(String... params) {

            RequestOTP _request = new RequestOTP(_ctx);
            response = _request.requestInit(params[0], params[1]);

            // Returns a copy of the input arguments; onPostExecute never reads it and works from
            // the response field instead.
            String[] result = new String[params.length];
            for (int i = 0; i < params.length; i++) {
                result[i] = params[i];
            }

            return result;
        }

        @Override
        protected void onPostExecute(String[] result) {
            if (pd.isShowing())
                pd.dismiss();
            // An empty reply skips parsing, so the loader closes and nothing else appears.
            if (!response.equals("")) {
                try {
                    JSONObject jo = new JSONObject(response);
                    // "status" is compared as the string "1". Any other value shows the server's
                    // "msg". A missing key throws JSONException, which is toasted.
                    if (jo.getString("status").equals("1")) {
                        Toast.makeText(OtpActivity.this, "An OTP has been sent to your mobile number", Toast.LENGTH_SHORT).show();

                    } else {
                        final String msg = jo.getString("msg");
                        CMethods.showAlertDialogueOK(OtpActivity.this,"Registration",msg);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    CMethods.ShowToast(OtpActivity.this, e.toString());
                }
            }

        }
    }

    class RegisterAsyncTask extends AsyncTask<String, String, String> {

        Context _ctx;
        ProgressDialog pd;
        String response;

        public RegisterAsyncTask(Context ctx) {
            _ctx = ctx;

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

            RequestRegister _request = new RequestRegister(_ctx);
            response = _request.requestInit(params[0], params[1], params[2], params[3], params[4]);
            // The result is always null; onPostExecute relies only on the response field set
            // above.
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);

        }

        @Override
        protected void onPostExecute(String result) {

            if (pd.isShowing())
                pd.dismiss();
            if (!response.equals("")) {
                try {
                    JSONObject jo = new JSONObject(response);
                    // Success is the string "1" in "status". The reply must then also carry
                    // "token" and "user_detail", or the JSONException handler shows the error as a
                    // toast.
                    if (jo.getString("status").equals("1")) {

                        String auth_key = jo.getString("token");
                        String detail = jo.getString("user_detail");
                        spm.setToken(auth_key);
                        spm.setLoginData(detail);
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        // Uses the OTP field's window token to close the keyboard before leaving
                        // this screen.
                        imm.hideSoftInputFromWindow(etOtp.getWindowToken(), 0);
                        Intent intent = new Intent(OtpActivity.this, MainActivity.class);
                        // Clearing the task means Back from MainActivity cannot return to this OTP
                        // screen or the sign-up screens before it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();

                    } else {
                        // Any other status shows the server's "msg" in an OK dialog, and the user
                        // stays here to retry or resend.
                        final String msg = jo.getString("msg");
                        CMethods.showAlertDialogueOK(OtpActivity.this,"Registration",msg);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    CMethods.ShowToast(OtpActivity.this, e.toString());
                }
            }
        }
    }
}
