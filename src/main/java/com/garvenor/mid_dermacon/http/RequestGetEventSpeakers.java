package com.garvenor.mid_dermacon.http;

import android.content.Context;
import android.util.Log;

import com.garvenor.mid_dermacon.helperclasses.CValues;
import com.garvenor.mid_dermacon.helperclasses.SharedPreferenceManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the speaker list with a GET to event/event_speaker and returns the reply body as a
 * string. The headers match the other event requests: os_type "android", the event_id constant and
 * the stored token. The call blocks, so it has to run off the main thread.
 */
public class RequestGetEventSpeakers {
    Context ctx;
    SharedPreferenceManager spm;

    public RequestGetEventSpeakers(Context ctx) {
        this.ctx = ctx;
        spm = new SharedPreferenceManager(ctx);
    }

    public String requestInit() {
        String response = "";
        try {
            URL url = new URL(CValues.WEBSERVICE_URL + "event/event_speaker");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("GET");
            conn.setUseCaches(false);
            conn.setRequestProperty("os_type", "android");
            conn.setRequestProperty("event_id", CValues.EVENTID);
            conn.setRequestProperty("token", spm.getToken());
            conn.setAllowUserInteraction(false);
            // An error status still yields the error body, so a non-empty result does not mean
            // success.
            int responseCode = conn.getResponseCode();


            response = CommonCode.getResponse(responseCode, conn, "RequestGetEventSpeakers: ");


        } catch (IOException e) {
            // A connection failure gives ""; the log line leaves out the exception.
            response = "";
            Log.e(CValues.TAG, "Error: RequestGetEventSpeakers: " );
        }
        return response;
    }
}
