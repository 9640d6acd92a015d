/*
 * Fetches one agenda item's details with a GET to event/agenda_detail, passing agenda_id in the
 * query string. requestInit sends the fixed os_type and event_id headers plus the stored token,
 * and returns the reply body as text. It blocks on the network, so it cannot run on Android's main
 * thread.
 */
package com.garvenor.mid_dermacon.http;

import android.content.Context;
import android.util.Log;

import com.garvenor.mid_dermacon.helperclasses.CValues;
import com.garvenor.mid_dermacon.helperclasses.SharedPreferenceManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class RequestGetAgendaDetails {
    Context ctx;
    SharedPreferenceManager spm;

    public RequestGetAgendaDetails(Context ctx) {
        this.ctx = ctx;
        spm = new SharedPreferenceManager(ctx);
    }

    public String requestInit(String agenda_id) {
        String response = "";
        try {
            URL url = new URL(CValues.WEBSERVICE_URL + "event/agenda_detail?agenda_id=" + agenda_id);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("GET");
            conn.setUseCaches(false);
            conn.setRequestProperty("os_type", "android");
            conn.setRequestProperty("event_id", CValues.EVENTID);
            conn.setRequestProperty("token", spm.getToken());
            conn.setAllowUserInteraction(false);
            // The request goes out here; a 15 s connect or 10 s read timeout throws an
            // IOException.
            int responseCode = conn.getResponseCode();


            response = CommonCode.getResponse(responseCode, conn, "RequestGetAgendaDetails: ");


        } catch (IOException e) {
            // A failed connection yields "", which callers see the same as an empty body.
            response = "";
            Log.e(CValues.TAG, "Error: RequestGetAgendaDetails: " );
        }
        return response;
    }
}
