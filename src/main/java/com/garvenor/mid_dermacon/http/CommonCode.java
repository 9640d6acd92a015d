package com.garvenor.mid_dermacon.http;

import android.content.Context;
import android.util.Log;

import com.garvenor.mid_dermacon.helperclasses.CValues;
import com.garvenor.mid_dermacon.helperclasses.SharedPreferenceManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class CommonCode {

    /**
     * Returns the whole body as one string. Status 200–399 is read from the input stream and
     * anything else from the error stream, if the reply has a body. Lines are joined with no
     * separator, so newlines are lost. Any IOException returns "", which looks the same as an empty
     * body. The reader is closed either way.
     */
    public static String getResponse(int responseCode,HttpURLConnection conn,String log) {
        String response = "";
        BufferedReader br = null;
        String line;
        try {

            if (responseCode >= 200 && responseCode < 400) {

                br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                while ((line = br.readLine()) != null) {
                    response += line;
                }
                Log.e(CValues.TAG, "response: " + log + ": " + response);
            } else if (conn.getErrorStream() != null) {
                br = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
                while ((line = br.readLine()) != null) {
                    response += line;
                }
                Log.e(CValues.TAG, "Error: " + log + ": " + response);
            }

        } catch (IOException e) {
            response = "";
            Log.e(CValues.TAG, "Error: " + log + ": " + e.toString());
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    Log.e(CValues.TAG, "Error: " + log + ": " + e.toString());
                }
            }
        }
        return response;
    }

    /**
     * Sends one request with the same timeouts and headers as the Request* classes. fields are
     * name/value pairs: a GET puts them in the query string, a POST sends them form-encoded in the
     * body. Returns the body as getResponse does, or "" on an IOException.
     */
    public static String send(Context ctx, String method, String path, String log, String... fields) {
        String response = "";
        try {
            StringBuilder params = new StringBuilder();
            for (int i = 0; i < fields.length; i += 2) {
                if (params.length() > 0) {
                    params.append('&');
                }
                params.append(fields[i]).append('=').append(URLEncoder.encode(String.valueOf(fields[i + 1]), "UTF-8"));
            }
            boolean isGet = method.equals("GET");
            URL url = new URL(CValues.WEBSERVICE_URL + path + (isGet && params.length() > 0 ? "?" + params : ""));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod(method);
            conn.setUseCaches(false);
            conn.setRequestProperty("os_type", "android");
            conn.setRequestProperty("event_id", CValues.EVENTID);
            conn.setRequestProperty("token", new SharedPreferenceManager(ctx).getToken());
            conn.setAllowUserInteraction(false);
            if (!isGet) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream os = conn.getOutputStream();
                os.write(params.toString().getBytes("UTF-8"));
                os.close();
            }
            response = getResponse(conn.getResponseCode(), conn, log);
        } catch (IOException e) {
            response = "";
            Log.e(CValues.TAG, "Error: " + log + e.toString());
        }
        return response;
    }
}
