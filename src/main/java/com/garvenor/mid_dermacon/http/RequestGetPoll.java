package com.garvenor.mid_dermacon.http;

import android.content.Context;
import android.util.Log;

import com.garvenor.mid_dermacon.helperclasses.CValues;
import com.garvenor.mid_dermacon.helperclasses.SharedPreferenceManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the poll questions for one post with a GET to poll/questions, passing id as the post_id
 * query parameter. The event headers and token are sent as in the other requests, and the reply
 * body is returned as text. "" stands for a failed connection.
 */
public class RequestGetPoll {
    Context ctx;
    SharedPreferenceManager spm;

    public RequestGetPoll(Context ctx) {
        this.ctx = ctx;
        spm = new SharedPreferenceManager(ctx);
    }

    public String requestInit(String id) {
        String response = "";
        try {

            URL url = new URL(CValues.WEBSERVICE_URL + "poll/questions?post_id="+id);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("GET");
            conn.setUseCaches(false);
            conn.setRequestProperty("os_type", "android");
            conn.setRequestProperty("event_id", CValues.EVENTID);
            conn.setRequestProperty("token", spm.getToken());
            conn.setAllowUserInteraction(false);
            int responseCode = conn.getResponseCode();


            // The log label is the class's simple name; getResponse adds ": ", so a success logs
            // "response: RequestGetPoll: " followed by the body.
            response = CommonCode.getResponse(responseCode, conn, this.getClass().getSimpleName());
        } catch (IOException e) {
            response = "";
            // The exception itself is not logged; callers only see "".
            Log.e(CValues.TAG, "Error: " + this.getClass().getSimpleName() + ": " );
        }
        return response;
    }
}
