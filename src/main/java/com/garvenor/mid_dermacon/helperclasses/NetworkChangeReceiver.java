/*
 * Syncs pending agenda changes to the server when connectivity changes. onReceive starts a
 * background task only when the network is up and the stored "NeedToSync" flag is "1". The task
 * runs RequestSyncMyAgenda off the main thread and keeps the reply in a field. Back on the main
 * thread it parses that reply as JSON and sets the flag to "0" when status is "1". An empty,
 * failed or unparsable reply leaves the flag at "1", so a later network change tries again.
 */
package com.garvenor.mid_dermacon.helperclasses;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.garvenor.mid_dermacon.http.RequestSyncMyAgenda;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Logger.log("network changed");
        if (CMethods.isNetworkAvailable(context)) {
            SharedPreferenceManager spm = new SharedPreferenceManager(context);
            // getNeedToSync defaults to "0", so nothing runs until some code stores "1".
            if (spm.getNeedToSync().equals("1")) {
                SyncMyAgendaAsyncTask _task = new SyncMyAgendaAsyncTask(context);
                _task.execute();
            }
        }


    }

    class SyncMyAgendaAsyncTask extends AsyncTask<String, String, String> {
        String response;
        Context _ctx;
        SharedPreferenceManager spm;
        public SyncMyAgendaAsyncTask(Context _ctx) {
            this._ctx = _ctx;
            spm=new SharedPreferenceManager(_ctx);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            Logger.log("sync started");
        }

        @Override
        protected String doInBackground(String... params) {
            RequestSyncMyAgenda _request = new RequestSyncMyAgenda(_ctx);
            // The reply goes into a field rather than the return value; onPostExecute reads the
            // field and ignores its parameter, which is null here.
            response = _request.requestInit();
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {

        }

        /**
         * After completing background task
         */
        @Override
        protected void onPostExecute(String file_url) {
            if (!response.equals("")) {
                try {
                    JSONObject jo = new JSONObject(response);
                    // A missing "status" or "msg" key throws JSONException, which is caught below,
                    // so the flag stays set.
                    if (jo.getString("status").equals("1")) {
                        Logger.log("sync completed");
                        spm.setNeedToSync("0");
                    } else {
                        String msg = jo.getString("msg");
                        Logger.log("Sync Failed: " + msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }
}
