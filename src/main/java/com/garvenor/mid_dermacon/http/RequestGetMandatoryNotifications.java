package com.garvenor.mid_dermacon.http;

import android.content.Context;
import android.util.Log;

import com.garvenor.mid_dermacon.helperclasses.CValues;
import com.garvenor.mid_dermacon.helperclasses.SharedPreferenceManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the mandatory notification list with a GET to notification/mandatory_user_list, with no
 * query parameters. It sends the event headers and the token read from preferences, and returns
 * the reply body. A network failure comes back as "", the same as an empty reply.
 */
public class RequestGetMandatoryNotifications {
    Context ctx;
    SharedPreferenceManager spm;

    public RequestGetMandatoryNotifications(Context ctx) {
        this.ctx = ctx;
        spm = new SharedPreferenceManager(ctx);
    }

    public String requestInit() {
        String response = "";
        try {
            URL url = new URL(CValues.WEBSERVICE_URL + "notification/mandatory_user_list");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("GET");
            conn.setUseCaches(false);
            conn.setRequestProperty("os_type", "android");
            conn.setRequestProperty("event_id", CValues.EVENTID);
            conn.setRequestProperty("token", spm.getToken());
            conn.setAllowUserInteraction(false);
            // Sends the request; the 15 s connect and 10 s read timeouts bound how long this
            // waits.
            int responseCode = conn.getResponseCode();


            response = CommonCode.getResponse(responseCode, conn, "RequestGetMandatoryNotifications: ");


        } catch (IOException e) {
            // Callers get "" here and must handle it before any JSON parsing.
            response = "";
            Log.e(CValues.TAG, "Error: RequestGetMandatoryNotifications: " );
        }
        return response;
    }
}
