/*
 * Shows the event's speakers in a list, first from a JSON array cached in shared preferences and
 * then from a server fetch that replaces the list and rewrites the cache. Two lists work together:
 * list_temp keeps the full set and list_speakers holds what the adapter shows. The search listener
 * registered with MainActivity copies matching entries from list_temp into list_speakers.
 * GetSpeakersAsyncTask does the request in the background and parses the reply on the UI thread.
 * It runs once when the view is created and again on each swipe-to-refresh.
 */
package com.garvenor.mid_dermacon.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvenor.mid_dermacon.R;
import com.garvenor.mid_dermacon.adapters.AdapterEventSpeaker;
import com.garvenor.mid_dermacon.adapters.ListItemEventSpeaker;
import com.garvenor.mid_dermacon.analytics.AnalyticsUtil;
import com.garvenor.mid_dermacon.helperclasses.CMethods;
import com.garvenor.mid_dermacon.helperclasses.SharedPreferenceManager;
import com.garvenor.mid_dermacon.http.RequestGetEventSpeakers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 *   This class use to display the speakers
 */

public class FragmentSpeakers extends Fragment {

    View rootView;
    SwipeRefreshLayout swiperefresh;
    RecyclerView recyclerview;
    RecyclerView.LayoutManager mLayoutManager;
    RecyclerView.Adapter mAdapter;
    /**
     * list_speakers is the adapter's list and the target of every filter; list_temp keeps the
     * unfiltered set. Both are refilled together, so clearing the search can restore every entry.
     */
    List<ListItemEventSpeaker> list_speakers, list_temp;
    /**
     * Scratch field reused by the search loop and both parsing loops; it holds only the last item
     * handled.
     */
    ListItemEventSpeaker item_speaker;
    SharedPreferenceManager spm;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_speakers, container, false);
        spm = new SharedPreferenceManager(getActivity());

        recyclerview = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        swiperefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);

        swiperefresh.setColorSchemeColors(Color.parseColor("#064167"));

        list_speakers = new ArrayList<>();
        list_temp = new ArrayList<>();
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerview.setLayoutManager(mLayoutManager);
        // The adapter is given this exact list instance. Every update therefore clears and refills
        // list_speakers in place and then calls notifyDataSetChanged; assigning a new list would
        // leave the adapter showing the old one.
        mAdapter = new AdapterEventSpeaker(getActivity(), list_speakers);
        recyclerview.setAdapter(mAdapter);

        ((MainActivity) getActivity()).setFragmentSearchListener(new MainActivity.FragmentSearchListener() {
            @Override
            public void onSearch(String query) {
                // Trimming and lower-casing make the match ignore case and outer spaces, e.g. "
                // Ma " becomes "ma".
                String str = query.trim();
                str = str.toLowerCase();

                // The list is cleared before each refill so results from earlier keystrokes do not
                // pile up.
                list_speakers.clear();

                // An empty query restores every entry from list_temp in its original order.
                if (str.length() == 0) {
                    for (int i = 0; i < list_temp.size(); i++) {
                        list_speakers.add(list_temp.get(i));
                    }
                    mAdapter.notifyDataSetChanged();
                } else {
                    for (int i = 0; i < list_temp.size(); i++) {
                        item_speaker = list_temp.get(i);
                        String name = item_speaker.getName().toLowerCase();
                        String skill = item_speaker.getSkill().toLowerCase();

                        // Substring match on either field, e.g. "ma" keeps both "Maria" and
                        // "Thomas".
                        if (name.contains(str) || skill.contains(str)) {
                            list_speakers.add(list_temp.get(i));
                        }
                    }

                    mAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onSearchOpened() {
                // Pull-to-refresh is off while search is open, so a reload cannot refill the lists
                // under an active filter.
                swiperefresh.setEnabled(false);
            }

            @Override
            public void onSearchClosed() {
                swiperefresh.setEnabled(true);
            }
        });

        swiperefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A new task is built for each pull because an AsyncTask instance can be executed
                // only once.
                GetSpeakersAsyncTask _task = new GetSpeakersAsyncTask(getActivity());
                _task.execute();
                // The swipe spinner stops at once; the task's own progress dialog shows the wait
                // instead.
                swiperefresh.setRefreshing(false);
            }
        });

        // The cached list is shown first, so entries appear before the fetch below completes.
        loadOffline();

        GetSpeakersAsyncTask _task = new GetSpeakersAsyncTask(getActivity());
        _task.execute();

        AnalyticsUtil.setScreenName(getActivity(), AnalyticsUtil.SCREEN_SPEAKERS_LIST);
        return rootView;
    }

    /*
        Loads the speakers data saved from the last successful fetch
     */

    public void loadOffline() {
        // Any exception, including JSONException from getString when a key is missing, is shown as
        // a toast.
        try {

            // When getSpeakers returns an empty string, nothing is parsed and both lists stay as
            // they are.
            if (!spm.getSpeakers().equals("")) {

                list_speakers.clear();
                list_temp.clear();

                String data = spm.getSpeakers();

                JSONArray ja_sepeakers = new JSONArray(data);

                for (int i = 0; i < ja_sepeakers.length(); i++) {

                    // Each element is parsed again from its text. Every key read below must be
                    // present.
                    JSONObject jo_speakers = new JSONObject(ja_sepeakers.get(i).toString());

                    String id = jo_speakers.getString("id");
                    String name = jo_speakers.getString("name");
                    String profile = jo_speakers.getString("profile");
                    String location = jo_speakers.getString("location");
                    String mobile_no = jo_speakers.getString("mobile_no");
                    String email = jo_speakers.getString("email");
                    String image = jo_speakers.getString("image");
                    // The element's raw JSON text is kept on the item alongside the parsed fields.
                    String speaker_data = ja_sepeakers.get(i).toString();

                    item_speaker = new ListItemEventSpeaker(id, image, name, profile,
                            location, mobile_no, email, speaker_data);

                    // The same object goes into both lists, so the filtered view and the full set
                    // share items.
                    list_speakers.add(item_speaker);
                    list_temp.add(item_speaker);
                }

                mAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            CMethods.ShowToast(getActivity(), e.toString());
        }
    }

    /*
        Async task to fetch speakers data
        */

    class GetSpeakersAsyncTask extends AsyncTask<String, String, String> {

        ProgressDialog pd;
        Context _ctx;
        /**
         * Filled in doInBackground and read in onPostExecute; the value passed through execute's
         * return is always null.
         */
        String response;

        public GetSpeakersAsyncTask(Context _ctx) {
            super();
            this._ctx = _ctx;
        }

        @Override
        protected void onPreExecute() {
            // The loader is built from getActivity(), not from _ctx.
            pd = CMethods.ShowAnimatedLoader(getActivity());
            pd.setMessage("Please wait...");
            pd.setCancelable(false);
            pd.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            RequestGetEventSpeakers _request = new RequestGetEventSpeakers(_ctx);
            // The reply is kept in a field because doInBackground returns null and onPostExecute
            // ignores its parameter.
            response = _request.requestInit();
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {

        }

        @Override
        protected void onPostExecute(String file_url) {

            if (pd.isShowing())
                pd.dismiss();

            // An empty reply only dismisses the dialog, and the cached list stays on screen.
            if (!response.equals("")) {

                try {
                    JSONObject jo = new JSONObject(response);

                    String status = jo.getString("status");

                    // Status "1" means success; any other status carries a "msg" that is toasted.
                    if (status.equals("1")) {
                        // The lists are cleared only on success, so a failed status keeps what is
                        // shown.
                        list_speakers.clear();
                        list_temp.clear();

                        String data = jo.getString("data");
                        // The raw array is cached before parsing, so the next loadOffline reads
                        // this reply.
                        spm.setSpeakers(data);

                        JSONArray ja_sepeakers = new JSONArray(data);

                        for (int i = 0; i < ja_sepeakers.length(); i++) {

                            JSONObject jo_speakers = new JSONObject(ja_sepeakers.get(i).toString());

                            String id = jo_speakers.getString("id");
                            String name = jo_speakers.getString("name");
                            String profile = jo_speakers.getString("profile");
                            String location = jo_speakers.getString("location");
                            String mobile_no = jo_speakers.getString("mobile_no");
                            String email = jo_speakers.getString("email");
                            String image = jo_speakers.getString("image");
                            String speaker_data = ja_sepeakers.get(i).toString();

                            item_speaker = new ListItemEventSpeaker(id, image, name, profile,
                                    location, mobile_no, email, speaker_data);
                            list_speakers.add(item_speaker);
                            list_temp.add(item_speaker);
                        }

                        mAdapter.notifyDataSetChanged();

                    } else {
                        String msg = jo.getString("msg");
                        CMethods.ShowToast(getActivity(), msg);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    // The adapter is refreshed because the lists may have been cleared and partly
                    // refilled before parsing failed.
                    mAdapter.notifyDataSetChanged();
                    CMethods.ShowToast(getActivity(), e.toString());
                }
            }
        }
    }
}
