package com.garvenor.mid_dermacon.http;

import android.content.Context;
import android.util.Log;

import com.garvenor.mid_dermacon.helperclasses.CValues;
import com.garvenor.mid_dermacon.helperclasses.SharedPreferenceManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches one page of push notifications by placing every argument in the path as
 * users/push_notification/{device_no}/{limit}/{page}/{type}. For example, "abc", "10", "2", "all"
 * gives users/push_notification/abc/10/2/all. The reply body is returned, or "" on a network
 * failure.
 */
public class RequestGetNotifications {
    Context ctx;
    SharedPreferenceManager spm;

    public RequestGetNotifications(Context ctx) {
        this.ctx = ctx;
        spm = new SharedPreferenceManager(ctx);
    }

    public String requestInit(String device_no,String limit,String page,String type) {
        String response = "";
        try {
            // The arguments are joined in this fixed order with "/", so swapping limit and page
            // changes the request.
            URL url = new URL(CValues.WEBSERVICE_URL + "users/push_notification/" + device_no + "/" + limit + "/" + page + "/" + type );
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("os_type", "android");
            conn.setRequestProperty("event_id", CValues.EVENTID);
            conn.setRequestProperty("token", spm.getToken());
            conn.setUseCaches(false);
            conn.setAllowUserInteraction(false);
            int responseCode = conn.getResponseCode();


            // type is added to the log label so that lines for different notification types can be
            // told apart.
            response = CommonCode.getResponse(responseCode, conn, "RequestGetNotifications: "+type);


        } catch (IOException e) {
            response = "";
            // Unlike the similar requests, this log line includes the exception text.
            Log.e(CValues.TAG, "Error: RequestGetNotifications: "+type+e.toString() );
        }
        return response;
    }
}
