/*
 * Shows the user's own agenda sessions as a list under sticky date headers, with text search and
 * pull-to-refresh. On view creation it first renders from the locally stored full agenda, filtered
 * by the stored my-agenda ids, and then starts a server fetch. When the fetch succeeds, every item
 * id in the reply is added to the stored ids, stored ids missing from the reply are removed, and
 * the list is rebuilt through the same offline path. list_agenda holds the full rendered set that
 * search filters into the adapter, and loaders holds each progress dialog so onDestroyView can
 * dismiss it.
 */
package com.garvenor.mid_dermacon.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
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
import com.garvenor.mid_dermacon.adapters.AdapterMyAgenda;
import com.garvenor.mid_dermacon.adapters.DividerDecoration;
import com.garvenor.mid_dermacon.adapters.ListItemMyAgenda;
import com.garvenor.mid_dermacon.analytics.AnalyticsUtil;
import com.garvenor.mid_dermacon.helperclasses.CMethods;
import com.garvenor.mid_dermacon.helperclasses.SharedPreferenceManager;
import com.garvenor.mid_dermacon.http.RequestGetMyAgenda;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentMyAgenda extends Fragment {

    View rootView;

    RecyclerView recyclerview;
    /**
     * list_agenda is the full set of my-agenda items last rendered and is what search filters
     * from; list_agenda_tmp is filled with the same items in the same order.
     */
    List<ListItemMyAgenda> list_agenda, list_agenda_tmp;
    ListItemMyAgenda item_agenda;
    AdapterMyAgenda mAdapter;
    SwipeRefreshLayout swiperefresh;
    LinearLayoutManager layoutManager;

    RecyclerView.LayoutManager mLayoutManager;

    SharedPreferenceManager spm;
    /**
     * Ids held in storage before the latest server reply, compared against myagendanewids to find
     * the ids to remove.
     */
    List<String> myagendaids=new ArrayList<>();
    /**
     * Each loader dialog shown by this fragment's fetches, kept so onDestroyView can dismiss any
     * still showing.
     */
    List<ProgressDialog> loaders = new ArrayList<>();
    /**
     * Ids of the items in the latest successful server reply.
     */
    List<String> myagendanewids=new ArrayList<>();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_myagenda, container, false);
        // Created before loadOffline and loadData, which both read stored ids and agenda through
        // it.
        spm=new SharedPreferenceManager(getActivity());
        recyclerview = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        swiperefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);
        swiperefresh.setColorSchemeColors(Color.parseColor("#064167"));
        ((MainActivity) getActivity()).setFragmentSearchListener(
                new MainActivity.FragmentSearchListener() {
                    // Rebuilds the adapter from list_agenda on each query: a blank query restores
                    // every item; otherwise an item stays when its title, location, moderators,
                    // chair persons or speakers contain the trimmed query, ignoring case. For
                    // example, "  Derm " becomes "derm" and keeps an item titled "Dermatology
                    // Update". list_agenda itself is never changed, so clearing the search brings
                    // back the full list.
                    @Override
                    public void onSearch(String string) {
                        String searchText = string.trim().toLowerCase();
                        mAdapter.clear();

                        if (searchText.length() == 0) {
                            for (int i = 0; i < list_agenda.size(); i++) {
                                mAdapter.add(list_agenda.get(i));
                            }
                            mAdapter.notifyDataSetChanged();
                        } else {
                            for (int i = 0; i < list_agenda.size(); i++) {
                                item_agenda = list_agenda.get(i);
                                String title = item_agenda.getTitle().toLowerCase();
                                String location = item_agenda.getLocation().toLowerCase();
                                String moderators = item_agenda.getModerators().toLowerCase();
                                String chairpersons = item_agenda.getChair_persons().toLowerCase();
                                String speakers = item_agenda.getSpeakers().toLowerCase();
                                if (title.contains(searchText) || location.contains(searchText) || moderators.contains(searchText) || chairpersons.contains(searchText) || speakers.contains(searchText)) {
                                    mAdapter.add(list_agenda.get(i));
                                }
                            }
                            mAdapter.notifyDataSetChanged();

                        }
                    }

                    // Pull-to-refresh is off while search is open, because a refresh rebuilds the
                    // whole list through loadOffline and would drop the active filter;
                    // onSearchClosed turns it back on.
                    @Override
                    public void onSearchOpened() {
                        swiperefresh.setEnabled(false);
                    }

                    @Override
                    public void onSearchClosed() {
                        swiperefresh.setEnabled(true);
                    }
                });

        // The lists exist before loadOffline fills them; onSearch runs on the main thread, so it
        // cannot reach them before this method returns.
        list_agenda = new ArrayList<>();
        list_agenda_tmp = new ArrayList<>();
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerview.setLayoutManager(mLayoutManager);
        mAdapter = new AdapterMyAgenda(getActivity(),FragmentMyAgenda.this);
        recyclerview.setAdapter(mAdapter);

        // Portrait gives a vertical list and any other orientation a horizontal one; this manager
        // replaces mLayoutManager, which was set just above.
        int orientation = getLayoutManagerOrientation(getResources().getConfiguration().orientation);
        layoutManager = new LinearLayoutManager(getActivity(), orientation, false);

        recyclerview.setLayoutManager(layoutManager);

        // The sticky date headers are drawn from data that mAdapter supplies.
        StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(mAdapter);
        recyclerview.addItemDecoration(headersDecor);

        recyclerview.addItemDecoration(new DividerDecoration(getActivity()));
        // Stored data is shown at once; the fetch started next replaces it when a successful reply
        // arrives.
        loadOffline();
        loadData();

        swiperefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
                // The swipe spinner is hidden immediately; the task's own loader dialog shows
                // progress instead.
                swiperefresh.setRefreshing(false);
            }
        });
        AnalyticsUtil.setScreenName(getActivity(), AnalyticsUtil.SCREEN_MY_AGENDA_LIST);

        return rootView;
    }
    /**
     * Rebuilds the list from the stored full agenda, keeping only items whose id is among the
     * stored my-agenda ids. When no agenda is stored, nothing is cleared and the current list
     * stays. Any failure (bad JSON, a missing key, an unparsable date) is shown as a toast of the
     * exception text, and items added before it stay in the lists.
     */
    public void loadOffline(){
        try {
            List<String> myagendalist=new ArrayList<>();
            // Stored ids are compared as strings with each item's "id" value.
            JSONArray ja_myagendaids=new JSONArray(spm.getMyAgendaIDs());
            for(int i=0;i<ja_myagendaids.length();i++){
                myagendalist.add(ja_myagendaids.get(i).toString());
            }
            if(!spm.getAgenda().equals("")) {

                mAdapter.clear();
                list_agenda.clear();
                list_agenda_tmp.clear();
                String data = spm.getAgenda();
                JSONArray ja_data = new JSONArray(data);
                for (int i = 0; i < ja_data.length(); i++) {
                    JSONObject jo_data = new JSONObject(ja_data.get(i).toString());
                    String agenda_date = jo_data.getString("agenda_date");


                    // agenda_date is read as dd-MM-yyyy HH:mm:ss in UTC and written as dd MMM yyyy
                    // in the device's default zone, so a midnight UTC time on a device west of UTC
                    // shows the previous day.
                    SimpleDateFormat simpleDateFormat =
                            new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

                    SimpleDateFormat requiredFormat = new SimpleDateFormat("dd MMM yyyy");
                    simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    Date myDate = simpleDateFormat.parse(agenda_date);

                    String finaldate = requiredFormat.format(myDate);
                    // agenda_items is an array of session objects; each key read below must be
                    // present, or getString throws and ends the load.
                    String agenda_items = jo_data.getString("agenda_items");
                    JSONArray ja_agenda_items = new JSONArray(agenda_items);
                    for (int j = 0; j < ja_agenda_items.length(); j++) {
                        String data_agenda = ja_agenda_items.get(j).toString();
                        JSONObject jo_agenda = new JSONObject(ja_agenda_items.get(j).toString());
                        String id = jo_agenda.getString("id");
                        String event_id = jo_agenda.getString("event_id");
                        String title = jo_agenda.getString("title");
                        String location = jo_agenda.getString("location");
                        String time_from = jo_agenda.getString("time_from");
                        String time_to = jo_agenda.getString("time_to");
                        String date = jo_agenda.getString("date");
                        String status = jo_agenda.getString("status");
                        String description = jo_agenda.getString("description");
                        String is_break = jo_agenda.getString("is_break");
                        String added_on = jo_agenda.getString("added_on");
                        String updated_on = jo_agenda.getString("updated_on");
                        String is_added = jo_agenda.getString("is_added");
                        String speakers = jo_agenda.getString("speakers");
                        String moderators = jo_agenda.getString("moderators");
                        String chair_persons = jo_agenda.getString("chair_persons");
 if(myagendalist.contains(id)){
                        // Each kept item gets its day's formatted date rather than its own date
                        // field, plus the raw item JSON and the day's index i as a string.
                        item_agenda = new ListItemMyAgenda(id, event_id, title, location, time_from, time_to, finaldate, status, description, is_break, added_on, updated_on, is_added, speakers, data_agenda, i + "", moderators, chair_persons);
                        list_agenda.add(item_agenda);
                        list_agenda_tmp.add(item_agenda);
                     mAdapter.add(item_agenda);
 }
                    }
                }

                // One notify after all items are added, rather than one per item.
                mAdapter.notifyDataSetChanged();

            }
        }catch (Exception ex){
            CMethods.ShowToast(getActivity(),ex.toString());
        }
    }

    /**
     * Each call starts a new fetch with its own loader; calls are not merged, so a second refresh
     * during a fetch runs two fetches.
     */
    public void loadData() {
        GetMyAgendaAsyncTask _task=new GetMyAgendaAsyncTask(getActivity());
        _task.execute();
   }

    @Override
    public void onDestroyView() {
        // A loader still showing goes with the view, so none outlives its activity's window.
        for (ProgressDialog loader : loaders) {
            loader.dismiss();
        }
        super.onDestroyView();
    }

    private int getLayoutManagerOrientation(int activityOrientation) {
        return (activityOrientation == Configuration.ORIENTATION_PORTRAIT) ? LinearLayoutManager.VERTICAL
                : LinearLayoutManager.HORIZONTAL;
    }

    /**
     * Fetches the user's agenda off the main thread and, on success, syncs the stored ids with the
     * reply before rebuilding the list.
     */
    class GetMyAgendaAsyncTask extends AsyncTask<String,
            String, String> {

        ProgressDialog pd;
        String response;
        Context _ctx;

        public GetMyAgendaAsyncTask(Context _ctx){
            this._ctx = _ctx;
        }
        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled, so it blocks input until onPostExecute or
            // onDestroyView dismisses it.
            pd = CMethods.ShowAnimatedLoader(getActivity());
            pd.setMessage("Please wait...");
            pd.setCancelable(false);
            pd.show();
            loaders.add(pd);
            super.onPreExecute();

        }
        @Override
        protected String doInBackground(String... params) {
            RequestGetMyAgenda _request = new RequestGetMyAgenda(_ctx);
            // The reply is kept in the field rather than returned; onPostExecute reads the field.
            response = _request.requestInit();
            return null;
        }
        @Override
        protected void onProgressUpdate(String... progress) {
        }
        @Override
        protected void onPostExecute(String file_url) {
            // onDestroyView may already have dismissed it, hence the isShowing check.
            if (pd.isShowing())
                pd.dismiss();
            // An empty response leaves the current list as it is and shows no message, as does a
            // fragment left or rotated away while loading.
            if(!response.equals("") && isAdded()) {
                try {
                    JSONObject jo = new JSONObject(response);
                    // Only status "1" updates anything; any other status shows the server's msg as
                    // a toast and leaves the list untouched.
                    if (jo.getString("status").equals("1")) {
                        myagendaids.clear();
                        myagendanewids.clear();
                        // The stored ids are captured before this reply adds any, so the removal
                        // pass below can tell old ids from new ones.
                        JSONArray ja_myagendaids=new JSONArray(spm.getMyAgendaIDs());
                        for(int i=0;i<ja_myagendaids.length();i++){
                            myagendaids.add(ja_myagendaids.get(i).toString());
                        }
                        // The lists and adapter are emptied here; loadOffline at the end refills
                        // them.
                        list_agenda.clear();
                        list_agenda_tmp.clear();
                        mAdapter.clear();
                        String data = jo.getString("data");
                        // The raw data is cached as the my-agenda copy. loadOffline below renders
                        // from the whole stored agenda, filtered by the ids this reply leaves.
                        spm.setMyAgenda(data);
                        JSONArray ja_data = new JSONArray(data);
                        for (int i = 0; i < ja_data.length(); i++) {
                            JSONObject jo_data = new JSONObject(ja_data.get(i).toString());
                            String agenda_date = jo_data.getString("agenda_date");


                            SimpleDateFormat simpleDateFormat =
                                    new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

                            SimpleDateFormat requiredFormat = new SimpleDateFormat("dd MMM yyyy");
                            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                            Date myDate = simpleDateFormat.parse(agenda_date);

                            String finaldate=requiredFormat.format(myDate);
                            String agenda_items = jo_data.getString("agenda_items");
                            JSONArray ja_agenda_items = new JSONArray(agenda_items);
                            for (int j = 0; j < ja_agenda_items.length(); j++) {
                                String data_agenda = ja_agenda_items.get(j).toString();
                                JSONObject jo_agenda = new JSONObject(ja_agenda_items.get(j).toString());
                                String id = jo_agenda.getString("id");
                                String event_id = jo_agenda.getString("event_id");
                                String title = jo_agenda.getString("title");
                                String location = jo_agenda.getString("location");
                                String time_from = jo_agenda.getString("time_from");
                                String time_to = jo_agenda.getString("time_to");
                                String date = jo_agenda.getString("date");
                                String status = jo_agenda.getString("status");
                                String description = jo_agenda.getString("description");
                                String is_break = jo_agenda.getString("is_break");
                                String added_on = jo_agenda.getString("added_on");
                                String updated_on = jo_agenda.getString("updated_on");
                                String is_added = jo_agenda.getString("is_added");
                                String speakers = jo_agenda.getString("speakers");
                                String moderators = jo_agenda.getString("moderators");
                                String chair_persons= jo_agenda.getString("chair_persons");

                                // Every item in the reply counts as on the user's agenda. The
                                // other reads in this loop still require their keys: a missing one
                                // throws and stops the sync.
                                spm.addToMyAgenda(id);
                                myagendanewids.add(id);
                            }
                        }
                        // drop locally stored ids that the server no longer returns
                        for(int i=0;i<myagendaids.size();i++){
                            if(!myagendanewids.contains(myagendaids.get(i))){
                              spm.removeFromMyAgenda(myagendaids.get(i));
                            }
                        }

                        loadOffline();
                    } else {
                        String msg = jo.getString("msg");
                        CMethods.ShowToast(getActivity(), msg);
                    }

                } catch (JSONException | ParseException e) {
                    // A bad reply or date stops the sync partway: the list stays cleared, ids
                    // added so far stay stored, and the removal pass and loadOffline are skipped.
                    e.printStackTrace();
                    mAdapter.notifyDataSetChanged();
                }
            }

        }
    }


}
