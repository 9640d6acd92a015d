/*
 * Shows the splash layout and then opens one of three screens: an advertisement screen,
 * registration or the main screen. A 1.5 second timer and a background advertisement request run
 * at the same time. Whichever of the two finishes first only sets advFlag to 1. Whichever finishes
 * second reads that flag and picks the next screen, using the shared data field. A non-empty data
 * string goes to AdvertisementActivity; otherwise the stored token chooses between
 * RegisterActivity and MainActivity. The Handler is created on the main thread and onPostExecute
 * runs there too, so the two callbacks never touch advFlag at the same moment.
 */
package com.garvenor.mid_dermacon.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import com.garvenor.mid_dermacon.R;
import com.garvenor.mid_dermacon.helperclasses.Logger;
import com.garvenor.mid_dermacon.helperclasses.SharedPreferenceManager;
import com.garvenor.mid_dermacon.http.RequestGetAdvertisements;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreenActivity extends Activity {
    Context ctx;
    SharedPreferenceManager spm;
    /**
     * Starts at 0 and becomes 1 when the first of the timer or the request completes. It is never
     * set back, so the second one to complete always sees 1 and navigates.
     */
    int advFlag = 0;
    /**
     * Empty means no advertisement. It is filled only when the server answers with status "1", and
     * then holds that response's "data" value as a string.
     */
    String data = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        ctx = this;
        spm = new SharedPreferenceManager(ctx);

        //delay
        new Handler().postDelayed(new Runnable() {

            // Runs after 1500 ms. If the request has not answered yet, this only marks the timer
            // as done and leaves navigation to onPostExecute.
            @Override
            public void run() {
                // This method will be executed once the timer is over
                if(advFlag == 0) {
                    //json response not yet received
                    advFlag = 1;
                }else{
                    //json received from server
                    if(data.equals("")){
                        //no advertisement to display
                        noAdvToDisplay();
                    }else{
                        //Show advertisement
                        openAdvActivity();
                    }

                }
            }
        }, 1500);

        // The timer is posted before this starts, but the order does not matter because advFlag
        // settles which callback navigates.
        GetAdsAsyncTask gaAT = new GetAdsAsyncTask();
        gaAT.execute();
    }

    /**
     * An empty stored token means the user is not registered, so the registration screen opens.
     * Otherwise MainActivity opens in a cleared task, so back does not return here.
     */
    public void noAdvToDisplay() {
        if (spm.getToken().equals("")) {
            Intent mainIntent = new Intent(ctx, RegisterActivity.class);
            startActivity(mainIntent);
            // close this activity
            finish();
        } else {
            Intent mainIntent = new Intent(ctx, MainActivity.class);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(mainIntent);
            // close this activity
            finish();
        }
    }

    public void openAdvActivity() {
        Intent mainIntent = new Intent(ctx, AdvertisementActivity.class);
        // Hands over the raw string from the server's "data" field.
        mainIntent.putExtra("data", data);
        startActivity(mainIntent);
        // close this activity
        finish();
    }

    class GetAdsAsyncTask extends AsyncTask<String, String, String> {
        // Progress Dialog
        ProgressDialog pd;
        String response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {

            RequestGetAdvertisements request = new RequestGetAdvertisements(ctx);
            // The result is kept in the field rather than returned; onPostExecute reads it.
            response = request.requestInit();

            return null;
        }

        protected void onProgressUpdate(String... progress) {

        }

        @Override
        protected void onPostExecute(String result) {
            // Example: status "1" arrives at 800 ms, so data is set and advFlag becomes 1. At 1500
            // ms the timer sees 1 and non-empty data and opens the advertisement. Any other
            // status, bad JSON or an empty body leads to noAdvToDisplay instead, whenever this
            // callback finishes second.
            if (!response.equals("")) {
                try {
                    JSONObject jo = new JSONObject(response);

                    if (jo.getString("status").equals("1")) {
                        data = jo.getString("data");
                        if (advFlag == 0) {
                            //splash timer not yet over
                            advFlag = 1;
                        } else {
                            //splash timer already over
                            openAdvActivity();
                        }
                    } else {
                        if (advFlag == 0) {
                            //splash timer not yet over
                            advFlag = 1;
                        } else {
                            //splash timer already over
                            noAdvToDisplay();
                        }
                    }
                } catch (JSONException e) {
                    Logger.log(e.toString());

                    if (advFlag == 0) {
                        //splash timer not yet over
                        advFlag = 1;
                    } else {
                        //splash timer already over
                        noAdvToDisplay();
                    }
                }
            }else{
                // empty response
                if (advFlag == 0) {
                    //splash timer not yet over
                    advFlag = 1;
                } else {
                    //splash timer already over
                    noAdvToDisplay();
                }
            }
        }
    }
}
