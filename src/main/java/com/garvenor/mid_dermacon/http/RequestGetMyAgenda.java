package com.garvenor.mid_dermacon.http;

import android.content.Context;
import android.util.Log;

import com.garvenor.mid_dermacon.helperclasses.CValues;
import com.garvenor.mid_dermacon.helperclasses.SharedPreferenceManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the user's saved agenda from the server with a GET to event/my_agendas. The token header
 * is read from preferences when requestInit runs. The raw body is returned; "" stands for a failed
 * connection or an empty reply.
 */
public class RequestGetMyAgenda {
    Context ctx;
    SharedPreferenceManager spm;

    public RequestGetMyAgenda(Context ctx) {
        this.ctx = ctx;
        spm = new SharedPreferenceManager(ctx);
    }

    public String requestInit() {
        String response = "";
        try {
            URL url = new URL(CValues.WEBSERVICE_URL + "event/my_agendas");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("GET");
            conn.setUseCaches(false);
            conn.setRequestProperty("os_type", "android");
            conn.setRequestProperty("event_id", CValues.EVENTID);
            conn.setRequestProperty("token", spm.getToken());
            conn.setAllowUserInteraction(false);
            // A status from 200 to 399 reads the body; any other status reads the error body if
            // there is one.
            int responseCode = conn.getResponseCode();


            response = CommonCode.getResponse(responseCode, conn, "RequestGetMyAgenda: ");


        } catch (IOException e) {
            // Any IOException ends here, and the empty result tells callers the fetch failed.
            response = "";
            Log.e(CValues.TAG, "Error: RequestGetMyAgenda: " );
        }
        return response;
    }
}
