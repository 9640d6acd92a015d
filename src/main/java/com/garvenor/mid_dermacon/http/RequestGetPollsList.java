/*
 * Fetches the event's poll listing with an authenticated GET and returns the response as a string.
 * The constructor creates a SharedPreferenceManager, and requestInit sends its token as a header
 * on each request. requestInit blocks on the network, so it belongs off the main thread.
 */
package com.garvenor.mid_dermacon.http;

import android.content.Context;
import android.util.Log;

import com.garvenor.mid_dermacon.helperclasses.CValues;
import com.garvenor.mid_dermacon.helperclasses.SharedPreferenceManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class RequestGetPollsList {
    Context ctx;
    SharedPreferenceManager spm;

    public RequestGetPollsList(Context context)
    {
        ctx=context;
        spm=new SharedPreferenceManager(context);
    }

    public String requestInit(){
        // Stays empty if the URL cannot be built or the connection fails, so callers get "" rather
        // than an exception.
        String response="";
        try {
            URL url = new URL(CValues.WEBSERVICE_URL+"poll/listing");
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("GET");
            conn.setUseCaches(false);
            conn.setRequestProperty ("os_type","android");
            conn.setRequestProperty ("event_id", CValues.EVENTID);
            conn.setRequestProperty ("token", spm.getToken());

            conn.setAllowUserInteraction(false);

            // getResponseCode is the call that actually sends the request; CommonCode.getResponse
            // then derives the returned string from that code and the connection.
            int responseCode=conn.getResponseCode();
            response=CommonCode.getResponse(responseCode, conn,this.getClass().getSimpleName());

        }catch (IOException e) {
            Log.e(CValues.TAG, "Error: " + this.getClass().getSimpleName() + ": ");
        }

        return response;
    }
}
