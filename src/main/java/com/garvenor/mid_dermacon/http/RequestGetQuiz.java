/*
 * Fetches the questions of one quiz by putting the given id in the quiz_id query parameter, with
 * the same os_type, event_id and token headers as the other request classes. requestInit blocks on
 * the network and returns "" whenever an IOException occurs.
 */
package com.garvenor.mid_dermacon.http;

import android.content.Context;
import android.util.Log;

import com.garvenor.mid_dermacon.helperclasses.CValues;
import com.garvenor.mid_dermacon.helperclasses.SharedPreferenceManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class RequestGetQuiz {
    Context ctx;
    SharedPreferenceManager spm;

    public RequestGetQuiz(Context context)
    {
        ctx=context;
        spm=new SharedPreferenceManager(context);
    }

    public String requestInit(String id){
        String response="";
        try {
            // The id is concatenated unchanged, so "12" produces a URL ending in
            // "quiz/quiz_questions?quiz_id=12".
            URL url = new URL(CValues.WEBSERVICE_URL+"quiz/quiz_questions"+"?quiz_id="+id);
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("GET");
            conn.setUseCaches(false);
            conn.setRequestProperty ("os_type","android");
            conn.setRequestProperty ("event_id", CValues.EVENTID);
            conn.setRequestProperty ("token", spm.getToken());

            conn.setAllowUserInteraction(false);

            int responseCode=conn.getResponseCode();
            response=CommonCode.getResponse(responseCode, conn,"RequestGetQuiz: ");

        }catch (IOException e) {
            // Only a fixed message is logged; the exception is dropped and the caller just sees an
            // empty string.
            Log.e(CValues.TAG, "Error: RequestGetQuiz: ");
        }

        return response;
    }
}
