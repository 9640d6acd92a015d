/*
 * Shows the conference programme under sticky day headers, built from agenda JSON held in
 * SharedPreferenceManager. onCreateView wires the list, shows the stored copy with loadOffline,
 * then starts GetAgendaAsyncTask, which saves the server's copy and calls loadOffline again, so
 * every display passes through that one method. list_agenda keeps every row that passed the tag
 * filter, while the adapter holds only what is on screen. That split lets search narrow the view
 * and restore it without reparsing.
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
import com.garvenor.mid_dermacon.adapters.AdapterHome;
import com.garvenor.mid_dermacon.adapters.DividerDecoration;
import com.garvenor.mid_dermacon.adapters.ListItemMyAgenda;
import com.garvenor.mid_dermacon.analytics.AnalyticsUtil;
import com.garvenor.mid_dermacon.helperclasses.CMethods;
import com.garvenor.mid_dermacon.helperclasses.MyScrollListener;
import com.garvenor.mid_dermacon.helperclasses.SharedPreferenceManager;
import com.garvenor.mid_dermacon.http.RequestGetEventAgenda;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The PROGRAM screen: the whole agenda under sticky day headers. Each session is marked Added when
 * its id is in the stored agenda ids, and with tags applied only sessions carrying one of them
 * are shown. The stored agenda is shown first, then the server's copy once it arrives.
 */
public class FragmentHome extends Fragment {

    View rootView;
    RecyclerView recyclerview;
    SwipeRefreshLayout swiperefresh;
    AdapterHome mAdapter;
    SharedPreferenceManager spm;
    /**
     * Rows that passed the tag filter; search reads from here, so loadOffline fills this list
     * alongside the adapter.
     */
    List<ListItemMyAgenda> list_agenda = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_myagenda, container, false);
        spm = new SharedPreferenceManager(getActivity());
        recyclerview = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        swiperefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);
        swiperefresh.setColorSchemeColors(Color.parseColor("#064167"));

        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.setFragmentSearchListener(new MainActivity.FragmentSearchListener() {
            @Override
            public void onSearch(String string) {
                // Case-insensitive substring match over five fields joined with spaces. " LASER "
                // becomes "laser" and matches a title containing "Laser"; blank text matches every
                // row and so restores the full list.
                String searchText = string.trim().toLowerCase();
                mAdapter.clear();
                for (ListItemMyAgenda item : list_agenda) {
                    if ((item.getTitle() + " " + item.getLocation() + " " + item.getModerators() + " " + item.getChair_persons() + " " + item.getSpeakers()).toLowerCase().contains(searchText)) {
                        mAdapter.add(item);
                    }
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onSearchOpened() {
                // Refresh is off during search because it ends in loadOffline, which refills the
                // adapter with every row and would drop the results on screen.
                swiperefresh.setEnabled(false);
            }

            @Override
            public void onSearchClosed() {
                swiperefresh.setEnabled(true);
            }
        });
        mainActivity.setFragmentFiltersListener(new MainActivity.FragmentFiltersListener() {
            @Override
            public void onFilterApplied() {
                loadOffline();
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerview.setLayoutManager(layoutManager);
        // The adapter must exist before loadOffline runs below, since that method clears and fills
        // it.
        mAdapter = new AdapterHome(getActivity(), this);
        recyclerview.setAdapter(mAdapter);
        recyclerview.addItemDecoration(new StickyRecyclerHeadersDecoration(mAdapter));
        recyclerview.addItemDecoration(new DividerDecoration(getActivity()));
        recyclerview.addOnScrollListener(new MyScrollListener(getActivity(), layoutManager) {
            @Override
            public void onVisibleItem(int currentVisibleItem) {
            }

            @Override
            public void onFirstVisibleItem(int currentVisibleItem) {
            }

            @Override
            public void onLoadMore(int current_page) {
            }

            @Override
            public void onMoved(int distance) {
                ((MainActivity) getActivity()).hideHeader(-distance);
            }
        });

        // The stored copy fills the list at once, even offline; loadData's result later replaces
        // it.
        loadOffline();
        loadData();

        swiperefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
                swiperefresh.setRefreshing(false);
            }
        });
        AnalyticsUtil.setScreenName(getActivity(), AnalyticsUtil.SCREEN_AGENDA_LIST);

        return rootView;
    }

    /**
     * Rebuilds the list from the stored agenda, the stored agenda ids and the applied tags.
     */
    public void loadOffline() {
        // With nothing stored yet the list is left as it is; a successful server response stores
        // the data and comes back here.
        if (spm.getAgenda().equals("")) {
            return;
        }
        try {
            List<String> myAgendaIds = new ArrayList<>();
            // Ids are compared as text, so an id stored as the number 12 or as the string "12"
            // matches the session id "12".
            JSONArray ja_ids = new JSONArray(spm.getMyAgendaIDs());
            for (int i = 0; i < ja_ids.length(); i++) {
                myAgendaIds.add(ja_ids.get(i).toString());
            }
            List<String> selectedTags = new ArrayList<>();
            // Applied tags come as one comma-separated string: "Acne,Laser" gives "Acne" and
            // "Laser", matched exactly. An empty string means no tag filter.
            if (!spm.getAppliedFilters().equals("")) {
                selectedTags.addAll(Arrays.asList(spm.getAppliedFilters().split(",")));
            }

            // Both lists are emptied first so that repeated rebuilds, after a refresh or a filter
            // change, never duplicate rows.
            list_agenda.clear();
            mAdapter.clear();
            // The day's date is parsed as UTC and reformatted in the device's time zone; that text
            // is the header label for all of the day's sessions.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            SimpleDateFormat requiredFormat = new SimpleDateFormat("dd MMM yyyy");
            JSONArray ja_data = new JSONArray(spm.getAgenda());
            for (int i = 0; i < ja_data.length(); i++) {
                JSONObject jo_data = ja_data.getJSONObject(i);
                String finaldate = requiredFormat.format(simpleDateFormat.parse(jo_data.getString("agenda_date")));
                // getString returns an array's text, so parsing it again accepts agenda_items
                // either as a nested array or as JSON text.
                JSONArray ja_agenda_items = new JSONArray(jo_data.getString("agenda_items"));
                for (int j = 0; j < ja_agenda_items.length(); j++) {
                    JSONObject jo = ja_agenda_items.getJSONObject(j);
                    String id = jo.getString("id");
                    // The short-circuit reads tags only while a filter is applied. With
                    // "Acne,Laser" applied, a session tagged ["Acne"] is kept and one with empty
                    // tags is skipped.
                    if (!selectedTags.isEmpty() && !hasAnyTag(jo.getJSONArray("tags"), selectedTags)) {
                        continue;
                    }
                    // is_added is "1" when the id is among the stored agenda ids. The day index i,
                    // passed as text, gives all of a day's sessions one header id.
                    ListItemMyAgenda item = new ListItemMyAgenda(id, jo.getString("event_id"), jo.getString("title"), jo.getString("location"),
                            jo.getString("time_from"), jo.getString("time_to"), finaldate, jo.getString("status"), jo.getString("description"),
                            jo.getString("is_break"), jo.getString("added_on"), jo.getString("updated_on"), myAgendaIds.contains(id) ? "1" : "0",
                            jo.getString("speakers"), jo.toString(), i + "", jo.getString("moderators"), jo.getString("chair_persons"));
                    list_agenda.add(item);
                    mAdapter.add(item);
                }
            }
            // add does not notify the adapter, so one notify follows the loop.
            mAdapter.notifyDataSetChanged();
        } catch (Exception ex) {
            // Any parse failure, such as a malformed date or a missing field, stops the rebuild
            // and shows the exception text.
            CMethods.ShowToast(getActivity(), ex.toString());
        }
    }

    /**
     * Returns true at the first tag whose text is among the selected tags; an empty array gives
     * false.
     */
    private boolean hasAnyTag(JSONArray tags, List<String> selectedTags) throws JSONException {
        for (int i = 0; i < tags.length(); i++) {
            if (selectedTags.contains(tags.get(i).toString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fetches the agenda from the server, stores it and shows it.
     */
    public void loadData() {
        new GetAgendaAsyncTask().execute();
    }

    /**
     * Fetches on a background thread behind a non-cancelable loader, then stores and shows a
     * successful result on the main thread.
     */
    class GetAgendaAsyncTask extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        /**
         * Taken when loadData builds the task, on the main thread while the fragment is attached.
         */
        Context _ctx = getActivity();

        @Override
        protected void onPreExecute() {
            pd = CMethods.ShowAnimatedLoader(_ctx);
            pd.setMessage("Please wait...");
            pd.setCancelable(false);
            pd.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            return new RequestGetEventAgenda(_ctx).requestInit();
        }

        @Override
        protected void onPostExecute(String response) {
            if (pd.isShowing())
                pd.dismiss();
            // isAdded skips the result if the fragment was detached during the request, when
            // getActivity would be null; empty responses are ignored.
            if (!response.equals("") && isAdded()) {
                try {
                    JSONObject jo = new JSONObject(response);
                    // Only status "1" is success. The data must be stored before loadOffline runs,
                    // because that method reads it back from preferences. Other statuses show the
                    // server's msg.
                    if (jo.getString("status").equals("1")) {
                        spm.setAgenda(jo.getString("data"));
                        loadOffline();
                    } else {
                        CMethods.ShowToast(getActivity(), jo.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
