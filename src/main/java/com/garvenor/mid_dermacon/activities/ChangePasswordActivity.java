/*
 * Lets the user change their password. It checks the three fields locally, then sends the old and
 * new password through RequestChangePassword on a background task. A click on submit validates the
 * fields and starts ChangePasswordAsync. That task shows a non-cancelable loader, runs the request
 * off the UI thread, then parses the JSON reply. Success shows a dialog whose OK button closes the
 * screen, and failure shows the server's message in an alert.
 */
package com.garvenor.mid_dermacon.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvenor.mid_dermacon.R;
import com.garvenor.mid_dermacon.analytics.AnalyticsUtil;
import com.garvenor.mid_dermacon.helperclasses.CMethods;
import com.garvenor.mid_dermacon.helperclasses.Logger;
import com.garvenor.mid_dermacon.http.RequestChangePassword;

import org.json.JSONObject;

public class ChangePasswordActivity extends AppCompatActivity {

    Context ctx;
    TextView txt_toolbar_title, txt_submit;
    ImageView img_back;
    EditText et_oldpassword, et_newpassword, et_confirmpassword;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        ctx = this;

        txt_toolbar_title = (TextView) findViewById(R.id.txt_toolbar_title);
        img_back = (ImageView) findViewById(R.id.img_back);
        et_oldpassword = (EditText) findViewById(R.id.et_oldpassword);
        et_newpassword = (EditText) findViewById(R.id.et_newpassword);
        et_confirmpassword = (EditText) findViewById(R.id.et_confirmpassword);

        txt_toolbar_title.setText("CHANGE PASSWORD");

        txt_submit = (TextView) findViewById(R.id.txt_submit);
        txt_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Inputs are trimmed before any check, so a field of only spaces counts as empty
                // and surrounding spaces are never sent.
                String oldpassword = et_oldpassword.getText().toString().trim();
                String newpassword = et_newpassword.getText().toString().trim();
                String confirmpassword = et_confirmpassword.getText().toString().trim();
                // Empty fields are reported before the new and confirm values are compared.
                if (oldpassword.equals("") || newpassword.equals("") || confirmpassword.equals("")) {
                    CMethods.showAlertDialogueOK(ctx, "Error", "All Fields are mandatory");
                } else {
                    if (newpassword.equals(confirmpassword)) {
                        //make request to server
                        ChangePasswordAsync _task = new ChangePasswordAsync(oldpassword, newpassword);
                        _task.execute();
                    } else {
                        CMethods.showAlertDialogueOK(ctx, "Error", "New password and Confirm password not matching");
                    }
                }
            }
        });

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        AnalyticsUtil.setScreenName(this, AnalyticsUtil.SCREEN_CHANGE_PASSWORD);

    }


    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground runs on a worker, so
     * the loader and dialogs are only touched on the UI thread.
     */
    class ChangePasswordAsync extends AsyncTask<Void, Void, String> {
        String old_password = "", new_password = "";
        ProgressDialog pd;

        public ChangePasswordAsync(String old_password, String new_password) {
            this.old_password = old_password;
            this.new_password = new_password;
        }

        @Override
        protected void onPreExecute() {
            pd = CMethods.ShowAnimatedLoader(ctx);
            pd.setMessage("Please wait...");
            // The loader cannot be dismissed by the user while the request is in flight; only
            // onPostExecute closes it.
            pd.setCancelable(false);
            pd.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... args) {
            // The raw reply goes unchanged to onPostExecute, which does all parsing there.
            String response = new RequestChangePassword(ctx).requestInit(old_password, new_password);
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            // The loader is dismissed before any result is shown, so it never stays behind a
            // dialog.
            if (pd.isShowing()) {
                pd.dismiss();
            }
            // An unparsable response or a missing "status" or "msg" is logged and toasted.
            try {
                JSONObject jo = new JSONObject(response);
                // Only a "status" of "1" counts as success; any other value shows the server's
                // "msg" as an error.
                if (jo.getString("status").equals("1")) {
                    //successful response
                    String msg = jo.getString("msg");
                    final Dialog dialog = new Dialog(ctx);
                    dialog.setContentView(R.layout.alert_dialogue_ok);
                    dialog.setTitle(null);
                    TextView txt_title = (TextView) dialog.findViewById(R.id.txt_title);
                    TextView txt_subtitle = (TextView) dialog.findViewById(R.id.txt_subtitle);
                    TextView txt_ok = (TextView) dialog.findViewById(R.id.txt_ok);
                    txt_title.setText("Success");
                    txt_subtitle.setText(msg);
                    txt_ok.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // The screen closes only after the user acknowledges the success
                            // dialog.
                            finish();
                        }
                    });

                    // A transparent window background lets the custom layout show without the
                    // default frame, and the animation style applies to this dialog's window only.
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    dialog.getWindow().getAttributes().windowAnimations = R.style.PassChangeDialogAnimation;
                    dialog.show();
                } else {
                    String msg = jo.getString("msg");
                    CMethods.showAlertDialogueOK(ctx, "Error", msg);
                }
            } catch (Exception ex) {
                Logger.log(ex.toString());
                CMethods.ShowToast(ctx, ex.toString());
            }

        }
    }
}
