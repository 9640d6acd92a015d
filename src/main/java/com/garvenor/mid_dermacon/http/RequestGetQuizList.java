/*
 * Fetches the list of quizzes for the configured event with a GET carrying os_type, event_id and
 * the stored token as headers. requestInit blocks until the server answers or a timeout hits, and
 * returns "" on any IOException.
 */
package com.garvenor.mid_dermacon.http;

import android.content.Context;
import android.util.Log;

import com.garvenor.mid_dermacon.helperclasses.CValues;
import com.garvenor.mid_dermacon.helperclasses.SharedPreferenceManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class RequestGetQuizList {
    Context ctx;
    SharedPreferenceManager spm;

    public RequestGetQuizList(Context context)
    {
        ctx=context;
        spm=new SharedPreferenceManager(context);
    }

    public String requestInit(){
        String response="";
        try {
            URL url = new URL(CValues.WEBSERVICE_URL+"quiz/quiz_listing");
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            // Reads wait up to 10 seconds and connecting up to 15 seconds; exceeding either raises
            // an IOException, which is caught below.
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("GET");
            conn.setUseCaches(false);
            conn.setRequestProperty ("os_type","android");
            conn.setRequestProperty ("event_id", CValues.EVENTID);
            conn.setRequestProperty ("token", spm.getToken());

            conn.setAllowUserInteraction(false);

            int responseCode=conn.getResponseCode();
            // The label passed here only identifies this request to CommonCode.getResponse.
            response=CommonCode.getResponse(responseCode, conn,"RequestGetQuizList: ");

        }catch (IOException e) {
            Log.e(CValues.TAG, "Error: RequestGetQuizList: ");
        }

        return response;
    }
}
