package com.garvenor.mid_dermacon.http;

import android.content.Context;
import android.util.Log;

import com.garvenor.mid_dermacon.helperclasses.CValues;
import com.garvenor.mid_dermacon.helperclasses.SharedPreferenceManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads the event's whole tag list with a parameterless GET to event/get_all_tags and returns the
 * raw reply body. The token is read from preferences each time requestInit runs, so a token saved
 * after construction is still sent.
 */
public class RequestGetAllTags {
    Context ctx;
    SharedPreferenceManager spm;

    public RequestGetAllTags(Context ctx) {
        this.ctx = ctx;
        spm = new SharedPreferenceManager(ctx);
    }

    public String requestInit() {
        String response = "";
        try {
            URL url = new URL(CValues.WEBSERVICE_URL + "event/get_all_tags");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("GET");
            conn.setUseCaches(false);
            conn.setRequestProperty("os_type", "android");
            conn.setRequestProperty("event_id", CValues.EVENTID);
            conn.setRequestProperty("token", spm.getToken());
            conn.setAllowUserInteraction(false);
            // A 4xx or 5xx status still returns the error body rather than "", so callers must
            // check the JSON itself.
            int responseCode = conn.getResponseCode();


            response = CommonCode.getResponse(responseCode, conn, "RequestGetAllTags: ");


        } catch (IOException e) {
            // MalformedURLException and timeouts also land here, since both are IOExceptions; the
            // exception text is not logged.
            response = "";
            Log.e(CValues.TAG, "Error: RequestGetAllTags: " );
        }
        return response;
    }
}
