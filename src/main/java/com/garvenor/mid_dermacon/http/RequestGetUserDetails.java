/*
 * Fetches the signed-in user's details with a GET authorised by the token from
 * SharedPreferenceManager, plus the os_type and event_id headers. requestInit blocks on the
 * network and returns "" if an IOException occurs.
 */
package com.garvenor.mid_dermacon.http;

import android.content.Context;
import android.util.Log;

import com.garvenor.mid_dermacon.helperclasses.CValues;
import com.garvenor.mid_dermacon.helperclasses.SharedPreferenceManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class RequestGetUserDetails {
    Context ctx;
    SharedPreferenceManager spm;

    public RequestGetUserDetails(Context context)
    {
        ctx=context;
        spm=new SharedPreferenceManager(context);
    }

    public String requestInit(){
        String response="";
        try {
            URL url = new URL(CValues.WEBSERVICE_URL+"user/details");
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("GET");
            conn.setRequestProperty ("os_type","android");
            conn.setRequestProperty ("event_id", CValues.EVENTID);
            conn.setRequestProperty ("token", spm.getToken());
            // Setting caching after the headers is fine, because none of these settings take
            // effect until the connection is opened below.
            conn.setUseCaches(false);
            conn.setAllowUserInteraction(false);

            int responseCode=conn.getResponseCode();
            response=CommonCode.getResponse(responseCode, conn,"RequestGetUserDetails:");

        } catch (IOException e){
            // Unlike the sibling request classes, this log line includes the exception text; the
            // method still returns "".
            Log.e(CValues.TAG, "Error: RequestGetUserDetails:"+e.toString());
        }
        return response;
    }
}
