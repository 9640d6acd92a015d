package com.garvenor.mid_dermacon.http;

import android.content.Context;
import android.util.Log;

import com.garvenor.mid_dermacon.helperclasses.CValues;
import com.garvenor.mid_dermacon.helperclasses.SharedPreferenceManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the exhibitor list with a GET to event/event_exhibitor, sending the shared headers and
 * the token from preferences. It returns the raw body. The constructor makes its own
 * SharedPreferenceManager, which reads the same "MyPrefs" file as every other instance.
 */
public class RequestGetEventExhibitors {
    Context ctx;
    SharedPreferenceManager spm;

    public RequestGetEventExhibitors(Context ctx) {
        this.ctx = ctx;
        spm = new SharedPreferenceManager(ctx);
    }

    public String requestInit() {
        String response = "";
        try {
            URL url = new URL(CValues.WEBSERVICE_URL + "event/event_exhibitor");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("GET");
            conn.setUseCaches(false);
            conn.setRequestProperty("os_type", "android");
            conn.setRequestProperty("event_id", CValues.EVENTID);
            conn.setRequestProperty("token", spm.getToken());
            conn.setAllowUserInteraction(false);
            // The network call happens here; the status code picks which stream getResponse reads.
            int responseCode = conn.getResponseCode();


            response = CommonCode.getResponse(responseCode, conn, "RequestGetEventExhibitors: ");


        } catch (IOException e) {
            // Any IOException, including a timeout, becomes "", matching an empty body.
            response = "";
            Log.e(CValues.TAG, "Error: RequestGetEventExhibitors: " );
        }
        return response;
    }
}
