package com.garvenor.mid_dermacon.http;

import android.util.Log;

import com.garvenor.mid_dermacon.helperclasses.CValues;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

public class CommonCode {

    /**
     * Returns the whole body as one string. Status 200–399 is read from the input stream and
     * anything else from the error stream. Lines are joined with no separator, so newlines are
     * lost. Any IOException returns "", which looks the same as an empty body.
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
            } else {
                br = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
                while ((line = br.readLine()) != null) {
                    response += line;
                }
                Log.e(CValues.TAG, "Error: " + log + ": " + response);
            }
            if (br != null) {
                br.close();
            }

        } catch (IOException e) {
            response = "";
            Log.e(CValues.TAG, "Error: " + log + ": " + e.toString());
        }
        return response;
    }
}
