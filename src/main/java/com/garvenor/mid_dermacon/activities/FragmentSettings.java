/*
 * Shows three notification toggles and a row that opens the password change screen. When the view
 * is created, GetUserDetailsAsync loads the stored flags and sets each toggle from them. After
 * that, each toggle change starts UpdateNotificationPreferencesAsync with "1" or "0" and the
 * toggle's type. On a success reply, that task sets the toggle to the value it sent and logs an
 * analytics event for it. Both tasks show a non-cancellable progress dialog while they run.
 */
package com.garvenor.mid_dermacon.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.garvenor.mid_dermacon.R;
import com.garvenor.mid_dermacon.analytics.AnalyticsUtil;
import com.garvenor.mid_dermacon.helperclasses.CMethods;
import com.garvenor.mid_dermacon.helperclasses.Logger;
import com.garvenor.mid_dermacon.http.RequestGetUserDetails;
import com.garvenor.mid_dermacon.http.RequestUpdateNotificationPreference;

import org.json.JSONObject;

public class FragmentSettings extends Fragment {
    Context ctx;
    RelativeLayout rl_change_password;
    ToggleButton toggle_general, toggle_news, toggle_agenda;
    private View rootView;
    /**
     * These type strings are sent to the server as notification_type. onPostExecute also compares
     * them to pick which toggle and analytics event to update.
     */
    String TYPE_GENERAL = "general";
    String TYPE_NEWS = "news";
    String TYPE_AGENDA = "agenda";
    // Set once the stored preferences are loaded or failed to load, so their initial setChecked
    // calls send no updates; each new view loads them again.
    boolean firsttime_flag = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        ctx = getActivity();
        firsttime_flag = false;
        rl_change_password = (RelativeLayout) rootView.findViewById(R.id.rl_change_password);

        toggle_general = (ToggleButton) rootView.findViewById(R.id.toggle_general);
        toggle_news = (ToggleButton) rootView.findViewById(R.id.toggle_news);
        toggle_agenda = (ToggleButton) rootView.findViewById(R.id.toggle_agenda);


        rl_change_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(ctx, ChangePasswordActivity.class);
                startActivity(intent);
            }
        });


        // Checked sends "1" and unchecked sends "0". Until firsttime_flag is set, changes are only
        // logged. The news and agenda listeners below follow the same pattern with their own type.
        toggle_general.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Logger.log(b);

                if (firsttime_flag) {
                    UpdateNotificationPreferencesAsync _task = new UpdateNotificationPreferencesAsync(b ? "1" : "0", TYPE_GENERAL);
                    _task.execute();
                }

            }
        });
        toggle_news.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Logger.log(b);

                if (firsttime_flag) {
                    UpdateNotificationPreferencesAsync _task = new UpdateNotificationPreferencesAsync(b ? "1" : "0", TYPE_NEWS);
                    _task.execute();
                }
            }
        });

        toggle_agenda.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Logger.log(b);
                if (firsttime_flag) {
                    UpdateNotificationPreferencesAsync _task = new UpdateNotificationPreferencesAsync(b ? "1" : "0", TYPE_AGENDA);
                    _task.execute();
                }
            }
        });

        // The load starts on every new view. Its progress dialog blocks touches on the toggles
        // until the reply is handled.
        GetUserDetailsAsync _task = new GetUserDetailsAsync();
        _task.execute();

        AnalyticsUtil.setScreenName(getActivity(), AnalyticsUtil.SCREEN_SETTINGS);
        return rootView;
    }

    class GetUserDetailsAsync extends AsyncTask<Void, Void, String> {

        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = CMethods.ShowAnimatedLoader(getActivity());
            pd.setMessage("Please wait...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(Void... args) {

            // The request runs on the background thread, and its reply string goes straight to
            // onPostExecute.
            String response = new RequestGetUserDetails(ctx).requestInit();
            return response;

        }

        @Override
        protected void onPostExecute(String response) {
            if (pd.isShowing()) {
                pd.dismiss();
            }


            // An error status leaves firsttime_flag false. After that, toggling sends no updates
            // for as long as this view exists. An unreadable reply is toasted, and the toggles
            // then send what the user sets.
            try {
                // A reply that is not JSON, or that lacks status, data or one of the flag keys,
                // throws and ends in the catch below.
                JSONObject jo = new JSONObject(response);
                String status = jo.getString("status");
                if (status.equals("1")) {

                    String data = jo.getString("data");
                    JSONObject jo_data = new JSONObject(data);

                    String general_notification_flag = jo_data.getString("general_notification_flag");
                    String news_notification_flag = jo_data.getString("news_notification_flag");
                    String agenda_notification_flag = jo_data.getString("agenda_notification_flag");

                    // Any value other than "1" counts as off. No update is sent from here because
                    // firsttime_flag is still false.
                    if (general_notification_flag.equals("1")) {
                        toggle_general.setChecked(true);
                    } else {
                        toggle_general.setChecked(false);
                    }

                    if (news_notification_flag.equals("1")) {
                        toggle_news.setChecked(true);
                    } else {
                        toggle_news.setChecked(false);
                    }

                    if (agenda_notification_flag.equals("1")) {
                        toggle_agenda.setChecked(true);
                    } else {
                        toggle_agenda.setChecked(false);
                    }

                    // The flag is set only after all three toggles are set, so none of those
                    // setChecked calls starts an update task.
                    firsttime_flag = true;

                } else {
                    String msg = jo.getString("msg");
                    CMethods.showAlertDialogueOK(ctx, "Error", msg);
                }

            } catch (Exception ex) {
                Logger.log(ex.toString());
                CMethods.ShowToast(ctx, ex.toString());
                firsttime_flag = true;
            }
        }

    }

    /**
     * Sends one preference change, with flag "1" or "0" for the given type. It updates the
     * matching toggle and analytics only when the server answers with status "1".
     */
    class UpdateNotificationPreferencesAsync extends AsyncTask<Void, Void, String> {

        ProgressDialog pd;

        /**
         * Both fields are fixed by the constructor before execute, and they are read on the
         * background thread and again in onPostExecute.
         */
        String notification_flag = "";
        String notification_type = "";

        public UpdateNotificationPreferencesAsync(String notification_flag, String notification_type) {
            this.notification_flag = notification_flag;
            this.notification_type = notification_type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = CMethods.ShowAnimatedLoader(getActivity());
            pd.setMessage("Please wait...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(Void... args) {

            // Runs on the background thread and returns the raw reply for onPostExecute.
            String response = new RequestUpdateNotificationPreference(ctx).requestInit(notification_flag, notification_type);
            return response;

        }

        @Override
        protected void onPostExecute(String response) {
            if (pd.isShowing()) {
                pd.dismiss();
            }


            try {
                JSONObject jo = new JSONObject(response);
                String status = jo.getString("status");
                if (status.equals("1")) {

                    // The toggle already shows this value because the user set it. setChecked on
                    // an unchanged state fires no listener, so no second request goes out. The
                    // branch mainly picks the analytics event.
                    if (notification_type.equals(TYPE_GENERAL)) {
                        if (notification_flag.equals("1")) {
                            toggle_general.setChecked(true);
                            // Each success is logged per type as "ON" or "OFF", matching the flag
                            // that was sent.
                            AnalyticsUtil.logSettingsGeneralPreference(getActivity(), "ON");
                        } else {
                            toggle_general.setChecked(false);
                            AnalyticsUtil.logSettingsGeneralPreference(getActivity(), "OFF");
                        }

                    } else if (notification_type.equals(TYPE_NEWS)) {
                        if (notification_flag.equals("1")) {
                            toggle_news.setChecked(true);
                            AnalyticsUtil.logSettingsNewsPreference(getActivity(), "ON");
                        } else {
                            toggle_news.setChecked(false);
                            AnalyticsUtil.logSettingsNewsPreference(getActivity(), "OFF");
                        }
                    } else if (notification_type.equals(TYPE_AGENDA)) {
                        if (notification_flag.equals("1")) {
                            toggle_agenda.setChecked(true);
                            AnalyticsUtil.logSettingsAgendaPreference(getActivity(), "ON");
                        } else {
                            toggle_agenda.setChecked(false);
                            AnalyticsUtil.logSettingsAgendaPreference(getActivity(), "OFF");
                        }
                    }


                } else {
                    // On an error status the toggle keeps the user's new position, and an alert
                    // shows the server's msg.
                    String msg = jo.getString("msg");
                    CMethods.showAlertDialogueOK(ctx, "Error", msg);
                }

            } catch (Exception ex) {
                // Parse errors are logged and toasted, and the toggle likewise stays where the
                // user left it.
                Logger.log(ex.toString());
                CMethods.ShowToast(ctx, ex.toString());
            }
        }

    }

}
