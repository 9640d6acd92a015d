package com.garvenor.mid_dermacon.http;

import android.content.Context;
import android.util.Log;

import com.garvenor.mid_dermacon.helperclasses.CValues;
import com.garvenor.mid_dermacon.helperclasses.SharedPreferenceManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the committee list with a GET to event/event_committee and returns the reply body for
 * the caller to parse. When no token is stored, getToken's default "" is sent as the token header.
 * The call blocks until the reply arrives or a timeout fires.
 */
public class RequestGetEventCommittee {
    Context ctx;
    SharedPreferenceManager spm;

    public RequestGetEventCommittee(Context ctx) {
        this.ctx = ctx;
        spm = new SharedPreferenceManager(ctx);
    }

    public String requestInit() {
        String response = "";
        try {
            URL url = new URL(CValues.WEBSERVICE_URL + "event/event_committee");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("GET");
            conn.setUseCaches(false);
            conn.setRequestProperty("os_type", "android");
            conn.setRequestProperty("event_id", CValues.EVENTID);
            conn.setRequestProperty("token", spm.getToken());
            conn.setAllowUserInteraction(false);
            // Blocks until the status line arrives, or until the 15 s connect or 10 s read timeout
            // throws an IOException.
            int responseCode = conn.getResponseCode();


            response = CommonCode.getResponse(responseCode, conn, "RequestGetEventSpeakers: ");


        } catch (IOException e) {
            // A failure gives "", so callers cannot tell it from an empty reply.
            response = "";
            Log.e(CValues.TAG, "Error: RequestGetEventSpeakers: " );
        }
        return response;
    }
}
