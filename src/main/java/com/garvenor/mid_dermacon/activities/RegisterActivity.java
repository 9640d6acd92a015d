/*
 * Collects registration details, checks them in a fixed order and asks the server, through
 * RequestOTP, to send a one-time code to the full phone number. On success the name, email,
 * password and phone number go to OtpActivity, and this screen closes. The register button and the
 * Enter key on the phone field run the same checks and start SendOTPAsync with the same arguments.
 * The country code field is prefilled by turning the SIM's country ISO code into a dialling code
 * through the country_codes.json asset.
 */
package com.garvenor.mid_dermacon.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvenor.mid_dermacon.R;
import com.garvenor.mid_dermacon.helperclasses.CMethods;
import com.garvenor.mid_dermacon.helperclasses.CValues;
import com.garvenor.mid_dermacon.helperclasses.Logger;
import com.garvenor.mid_dermacon.helperclasses.SharedPreferenceManager;
import com.garvenor.mid_dermacon.http.RequestOTP;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity {

    EditText et_name, et_email, et_password, et_cpassword, et_phonenumber, etCountryCode;
    RelativeLayout rl_register;
    TextView tvRegister, tvLogin;
    SharedPreferenceManager spm;
    private TextView tvTermsAndConditions;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        spm = new SharedPreferenceManager(this);
        et_name = (EditText) findViewById(R.id.et_name);
        et_email = (EditText) findViewById(R.id.et_email);
        et_password = (EditText) findViewById(R.id.et_password);
        et_cpassword = (EditText) findViewById(R.id.et_cpassword);
        et_phonenumber = (EditText) findViewById(R.id.et_phonenumber);
        etCountryCode = (EditText) findViewById(R.id.etCountryCode);
        tvTermsAndConditions = (TextView) findViewById(R.id.tvTermsAndConditions);
        // The view with id txt_login acts as the register button here, and txt_reg_label2 opens
        // the login screen.
        tvRegister = (TextView) findViewById(R.id.txt_login);
        tvLogin = (TextView) findViewById(R.id.txt_reg_label2);
        rl_register = (RelativeLayout) findViewById(R.id.rl_register);
        tvTermsAndConditions.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        // getCountryZipCode is called twice, and each call reads and parses the asset again.
        Logger.log("Country Code " + getCountryZipCode());

        // When no code is found the field shows only "+". After the plus is stripped it counts as
        // empty, and the country code check then fails.
        etCountryCode.setText("+" + getCountryZipCode());

        tvRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = et_name.getText().toString().trim();
                String email = et_email.getText().toString().trim();
                String password = et_password.getText().toString().trim();
                String cpassword = et_cpassword.getText().toString().trim();
                String phonenumber = et_phonenumber.getText().toString().trim();
                // The plus becomes a space and is trimmed off, so "+91" yields "91". A plus inside
                // the text would leave a space that trim does not remove.
                String countryCode = etCountryCode.getText().toString().replace('+', ' ').trim();

                // Checks run in this order and only the first failure is shown, as a single
                // dialog.
                if (name.equals("")) {
                    CMethods.showAlertDialogueOK(RegisterActivity.this, "Registration", "Please enter full name");
                } else if (email.equals("")) {
                    CMethods.showAlertDialogueOK(RegisterActivity.this, "Registration", "Please enter email id");
                } else if (!CMethods.isValidEmail(email)) {
                    CMethods.showAlertDialogueOK(RegisterActivity.this, "Registration", "Please enter valid email id");
                } else if (password.equals("")) {
                    CMethods.showAlertDialogueOK(RegisterActivity.this, "Registration", "Please enter password");
                } else if (cpassword.equals("")) {
                    CMethods.showAlertDialogueOK(RegisterActivity.this, "Registration", "Please enter confirm password");
                } else if (!password.equals(cpassword)) {
                    CMethods.showAlertDialogueOK(RegisterActivity.this, "Registration", "Password and confirm password not matching ");
                } else if (phonenumber.equals("")) {
                    CMethods.showAlertDialogueOK(RegisterActivity.this, "Registration", "Please enter phone number");
                } else if (countryCode.equals("")) {
                    CMethods.showAlertDialogueOK(RegisterActivity.this, "Registration", "Please enter country code");
                } else {
                    // Only the local number is measured, 8 to 12 characters inclusive after
                    // trimming: "98765432" passes and "1234567" fails.
                    if (phonenumber.length() < 8 || phonenumber.length() > 12) {
                        CMethods.showAlertDialogueOK(RegisterActivity.this, "Registration", "Please check your phone number");
                    } else {
                        // The keyboard is hidden before the loader appears over the screen.
                        InputMethodManager input = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        input.hideSoftInputFromWindow(et_phonenumber.getWindowToken(), 0);
                        SendOTPAsync _task = new SendOTPAsync(RegisterActivity.this);
                        // Argument order is fixed by SendOTPAsync: name, email, password, full
                        // number. Code "91" with "9876543210" gives "919876543210", with no plus.
                        _task.execute(name, email, password, countryCode + phonenumber);
                    }
                }
            }
        });

        tvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                startActivity(intent);
            }
        });


        // Enter on the phone field repeats the register checks, mostly with the dialog title
        // "Register". Only the ACTION_DOWN of Enter is consumed. Every other key event, including
        // Enter's ACTION_UP, returns false so normal typing carries on.
        et_phonenumber.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {

                    String name = et_name.getText().toString().trim();
                    String email = et_email.getText().toString().trim();
                    String password = et_password.getText().toString().trim();
                    String cpassword = et_cpassword.getText().toString().trim();
                    String phonenumber = et_phonenumber.getText().toString().trim();
                    String countryCode = etCountryCode.getText().toString().replace('+', ' ').trim();

                    if (name.equals("")) {
                        CMethods.showAlertDialogueOK(RegisterActivity.this, "Register", "Please enter full name");
                    } else if (email.equals("")) {
                        CMethods.showAlertDialogueOK(RegisterActivity.this, "Register", "Please enter email id");
                    } else if (!CMethods.isValidEmail(email)) {
                        CMethods.showAlertDialogueOK(RegisterActivity.this, "Register", "Please enter valid email id");
                    } else if (password.equals("")) {
                        CMethods.showAlertDialogueOK(RegisterActivity.this, "Register", "Please enter password");
                    } else if (cpassword.equals("")) {
                        CMethods.showAlertDialogueOK(RegisterActivity.this, "Register", "Please enter confirm password");
                    } else if (!password.equals(cpassword)) {
                        CMethods.showAlertDialogueOK(RegisterActivity.this, "Registration", "Password and confirm password not matching ");
                    } else if (phonenumber.equals("")) {
                        CMethods.showAlertDialogueOK(RegisterActivity.this, "Register", "Please enter phone number");
                    } else if (countryCode.equals("")) {
                        CMethods.showAlertDialogueOK(RegisterActivity.this, "Register", "Please enter country code");
                    } else {
                        if (phonenumber.length() < 8 || phonenumber.length() > 12) {
                            CMethods.showAlertDialogueOK(RegisterActivity.this, "Register", "Please check your phone number");
                        } else {
                            InputMethodManager input = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            input.hideSoftInputFromWindow(et_phonenumber.getWindowToken(), 0);
                            SendOTPAsync _task = new SendOTPAsync(RegisterActivity.this);
                            _task.execute(name, email, password, countryCode + phonenumber);
                        }
                    }
                    return true;
                }
                return false;
            }

        });

        tvTermsAndConditions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(RegisterActivity.this, TermsAndConditions.class);
                // The terms page address is built around CValues.EVENTID, so each event has its
                // own terms page.
                intent.putExtra("url", "http://events.example/app_web_pages/" + CValues.EVENTID + "/terms.html");
                startActivity(intent);
            }
        });
    }


    /**
     * The result type is String[] so the inputs given to execute reach onPostExecute, which needs
     * them for the next screen.
     */
    class SendOTPAsync extends AsyncTask<String, String, String[]> {
        Context _ctx;
        ProgressDialog pd;
        String response;

        public SendOTPAsync(Context _ctx) {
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
        protected String[] doInBackground(String... params) {
            RequestOTP _request = new RequestOTP(_ctx);
            // Only the full phone number (params[3]) and the name (params[0]) go to the OTP
            // request.
            response = _request.requestInit(params[3], params[0]);
            // The parameters are copied unchanged into the result array, in the same order as
            // execute received them.
            String[] values = new String[params.length];
            for (int i = 0; i < params.length; i++) {
                values[i] = params[i];
            }
            return values;
        }

        @Override
        protected void onProgressUpdate(String... progress) {

        }

        @Override
        protected void onPostExecute(String[] file_url) {
            if (pd.isShowing()) {
                pd.dismiss();
            }

            // An empty reply is ignored: the loader closes and no message appears.
            if (!response.equals("")) {
                try {
                    JSONObject jo = new JSONObject(response);

                    if (jo.getString("status").equals("1")) {

                        // A toast, as this screen closes at once and would take an alert with it.
                        CMethods.ShowToast(RegisterActivity.this, "An OTP has been sent to your mobile number");

                        Intent intent = new Intent(RegisterActivity.this, OtpActivity.class);
                        intent.putExtra("name", file_url[0]);
                        intent.putExtra("email", file_url[1]);
                        intent.putExtra("password", file_url[2]);
                        // Built from the raw field text, not the stripped value sent to
                        // RequestOTP, so it keeps the plus: "+91" and "9876543210" give
                        // "+919876543210".
                        intent.putExtra("mobileNo", etCountryCode.getText().toString() + et_phonenumber.getText().toString());
                        startActivity(intent);
                        finish();
                    } else {
                        String msg = jo.getString("msg");
                        // A failed request keeps the user on this screen, with the server's "msg"
                        // shown in an OK dialog.
                        CMethods.showAlertDialogueOK(RegisterActivity.this, "Registration", msg);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    CMethods.ShowToast(RegisterActivity.this, e.toString());
                }
            }
        }
    }

    /**
     * Reads the whole country_codes.json asset into a UTF-8 string. It returns null if opening or
     * reading throws IOException.
     */
    public String loadJSONFromAsset() {
        String json = null;
        try {
            InputStream is = getAssets().open("country_codes.json");

            // available() is taken as the full length of the asset, and one read call fills the
            // buffer.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);
            is.close();

            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;

    }

    /**
     * Uppercases the SIM's country ISO code, so "in" becomes "IN", and looks that key up in the
     * asset JSON. It returns "" when there is no match.
     */
    public String getCountryZipCode() {
        String CountryID = "";
        String CountryZipCode = "";

        TelephonyManager manager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        CountryID = manager.getSimCountryIso().toUpperCase();


        Logger.log("country id " + CountryID);

        String countryCodeJSON = loadJSONFromAsset();
        CountryZipCode = findCountryCodeFromJSON(countryCodeJSON, CountryID);

        return CountryZipCode;
    }

    /**
     * Scans the object's keys for an exact, case-sensitive match with countryId, so the asset's
     * keys must be uppercase to match. A JSONException is printed and leaves the result as "".
     */
    private String findCountryCodeFromJSON(String countryCodeJSON, String countryId) {

        String countryCode = "";

        try {

            JSONObject countryCodeJson = new JSONObject(countryCodeJSON);
            Iterator keys = countryCodeJson.keys();


            while (keys.hasNext()) {
                String key = (String) keys.next();
                if (key.equals(countryId)) {
                    Logger.log("country code from JSON " + countryCodeJson.getString(key));
                    countryCode = countryCodeJson.getString(key);
                    break;
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return countryCode;
    }
}
