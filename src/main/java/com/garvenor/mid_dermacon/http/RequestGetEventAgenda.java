package com.garvenor.mid_dermacon.http;

import android.content.Context;
import android.util.Log;

import com.garvenor.mid_dermacon.helperclasses.CValues;
import com.garvenor.mid_dermacon.helperclasses.SharedPreferenceManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the full event agenda with a GET to event/event_agenda, sending os_type, event_id and
 * the stored token as headers. The reply comes back unparsed. A failed connection and an empty
 * body both come back as "".
 */
public class RequestGetEventAgenda {
    Context ctx;
    SharedPreferenceManager spm;

    public RequestGetEventAgenda(Context ctx) {
        this.ctx = ctx;
        spm = new SharedPreferenceManager(ctx);
    }

    public String requestInit() {
        String response = "";
        try {
            URL url = new URL(CValues.WEBSERVICE_URL + "event/event_agenda");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("GET");
            conn.setUseCaches(false);
            conn.setRequestProperty("os_type", "android");
            conn.setRequestProperty("event_id", CValues.EVENTID);
            conn.setRequestProperty("token", spm.getToken());
            conn.setAllowUserInteraction(false);
            // Sends the request and waits; a status from 200 to 399 is read from the normal
            // stream, anything else from the error stream.
            int responseCode = conn.getResponseCode();


            // The string only labels the log lines that getResponse writes.
            response = CommonCode.getResponse(responseCode, conn, "RequestGetEventAgenda: ");


        } catch (IOException e) {
            response = "";
            Log.e(CValues.TAG, "Error: RequestGetEventAgenda: " );
        }
        return response;
    }
}
