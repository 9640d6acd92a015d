/*
 * Fetches one speaker's details by adding the given speaker_id as a query parameter, using the
 * same header set as the other request classes. requestInit blocks on the network and returns the
 * string produced by CommonCode.getResponse, or "" after an IOException.
 */
package com.garvenor.mid_dermacon.http;

import android.content.Context;
import android.util.Log;

import com.garvenor.mid_dermacon.helperclasses.CValues;
import com.garvenor.mid_dermacon.helperclasses.SharedPreferenceManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class RequestGetSpeakerDetails {
    Context ctx;
    SharedPreferenceManager spm;

    public RequestGetSpeakerDetails(Context context)
    {
        ctx=context;
        spm=new SharedPreferenceManager(context);
    }

    public String requestInit(String speaker_id){
        String response="";
        try {
            // speaker_id is appended unchanged, so "7" produces a URL ending in
            // "event/speaker_detail?speaker_id=7".
            URL url = new URL(CValues.WEBSERVICE_URL+"event/speaker_detail"+"?speaker_id="+speaker_id);
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("GET");
            conn.setUseCaches(false);
            conn.setRequestProperty ("os_type","android");
            conn.setRequestProperty ("event_id", CValues.EVENTID);
            conn.setRequestProperty ("token", spm.getToken());

            conn.setAllowUserInteraction(false);

            // The request is sent here, so every setRequestProperty call above must come before
            // this line.
            int responseCode=conn.getResponseCode();
            response=CommonCode.getResponse(responseCode, conn,"RequestGetSpeakerDetails: ");

        }catch (IOException e) {
            Log.e(CValues.TAG, "Error: RequestGetSpeakerDetails: ");
        }

        return response;
    }
}
