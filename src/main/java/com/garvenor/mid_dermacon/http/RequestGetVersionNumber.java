/*
 * Asks the web service for the latest app version with an authenticated GET and returns the raw
 * response string. The token is read from SharedPreferenceManager on each call, and the method
 * blocks, returning "" after an IOException.
 */
package com.garvenor.mid_dermacon.http;

import android.content.Context;
import android.util.Log;

import com.garvenor.mid_dermacon.helperclasses.CValues;
import com.garvenor.mid_dermacon.helperclasses.SharedPreferenceManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class RequestGetVersionNumber {
    Context ctx;
    SharedPreferenceManager spm;

    public RequestGetVersionNumber(Context context)
    {
        ctx=context;
        spm=new SharedPreferenceManager(context);
    }

    public String requestInit(){
        String response="";
        try {
            URL url = new URL(CValues.WEBSERVICE_URL+"user/get_latest_app_version");
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            // A read timeout of 10 seconds and a connect timeout of 15 seconds bound how long this
            // blocking call can wait.
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("GET");
            conn.setUseCaches(false);
            conn.setRequestProperty ("os_type","android");
            conn.setRequestProperty ("event_id", CValues.EVENTID);
            conn.setRequestProperty ("token", spm.getToken());

            conn.setAllowUserInteraction(false);

            // The request is sent here and the response code is read; CommonCode.getResponse
            // produces the returned string from it.
            int responseCode=conn.getResponseCode();
            response=CommonCode.getResponse(responseCode, conn,"RequestGetVersionNumber: ");

        }catch (IOException e) {
            Log.e(CValues.TAG, "Error: RequestGetVersionNumber: ");
        }

        return response;
    }
}
