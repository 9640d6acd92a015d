/*
 * Fetches the user's notifications from the server and shows them in a list, with pull-to-refresh
 * and a search filter driven by the hosting MainActivity. onCreateView binds mAdapter to an empty
 * notificaitonList and starts a NotificationAsync. onResume and swipe refresh each start another.
 * Each task shows a loader dialog recorded in loaders and runs the request off the UI thread. It
 * then dismisses its loader and, if the fragment is still added, passes the response to loadData,
 * which refills the same list in place and notifies mAdapter. The search listener reads that list
 * and shows a separate filtered adapter while searching; closing the search puts mAdapter back.
 */
package com.garvenor.mid_dermacon.activities;

import android.app.ProgressDialog;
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
import com.garvenor.mid_dermacon.adapters.AdapterNotifications;
import com.garvenor.mid_dermacon.adapters.ListItemNews;
import com.garvenor.mid_dermacon.adapters.ListItemNotifications;
import com.garvenor.mid_dermacon.analytics.AnalyticsUtil;
import com.garvenor.mid_dermacon.helperclasses.CMethods;
import com.garvenor.mid_dermacon.helperclasses.Logger;
import com.garvenor.mid_dermacon.http.RequestNotification;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentNotification extends Fragment{
    ListItemNews itemNews;
    RecyclerView.LayoutManager mLayoutManager;
    RecyclerView.Adapter mAdapter;
    RecyclerView recyclerview;

    /**
     * One instance, created in onCreateView and shared by mAdapter and the search filter. loadData
     * clears and refills it rather than replacing it, so the adapter keeps seeing the current
     * items.
     */
    List<ListItemNotifications> notificaitonList;

    View rootView;
    SwipeRefreshLayout swiperefresh;
    /**
     * Every loader a NotificationAsync shows is appended here, so onDestroyView can dismiss any
     * still open. Entries are never removed, so dismissed loaders stay in the list.
     */
    List<ProgressDialog> loaders = new ArrayList<>();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_notifications, container,false);
        recyclerview = (RecyclerView)rootView.findViewById(R.id.recyclerview);
        // The list must exist before the adapter is built on it, because the adapter is given this
        // same instance.
        notificaitonList = new ArrayList<>();
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerview.setLayoutManager(mLayoutManager);
        mAdapter = new AdapterNotifications(getActivity(),notificaitonList);
        recyclerview.setAdapter(mAdapter);

        swiperefresh = (SwipeRefreshLayout)rootView.findViewById(R.id.swiperefresh);
        swiperefresh.setColorSchemeColors(Color.parseColor("#064167"));

        // First fetch. Its loader and its result both come back on the UI thread through
        // NotificationAsync.
        new NotificationAsync().execute();

        ((MainActivity)getActivity()).setFragmentSearchListener(new MainActivity.FragmentSearchListener() {
            // Reused across searches and cleared on each query. The filtered adapter built on it
            // is replaced by the next query.
            List<ListItemNotifications> dummyNotificationList = new ArrayList<>();
            @Override
            public void onSearch(String query) {
                // Matching ignores case on both sides: the query " Poll " becomes "poll" and
                // matches a message "New POLL open". An empty query matches every item, because
                // contains("") is true.
                query = query.trim().toLowerCase();

                dummyNotificationList.clear();
                for (int i = 0; i < notificaitonList.size(); i++) {
                    if(notificaitonList.get(i).getNotification().toLowerCase().contains(query)){
                        dummyNotificationList.add(notificaitonList.get(i));
                    }else{
                        continue;
                    }
                }

                // The view shows a filtered adapter of its own, so mAdapter stays on the full list
                // that loadData refreshes.
                recyclerview.setAdapter(new AdapterNotifications(getActivity(),dummyNotificationList));
            }

            @Override
            public void onSearchOpened() {
                // Pull-to-refresh stays off while the search is open; onSearchClosed turns it back
                // on.
                swiperefresh.setEnabled(false);
            }

            @Override
            public void onSearchClosed() {
                swiperefresh.setEnabled(true);
                // Restores the adapter over the full list, which loadData may have refilled during
                // the search.
                recyclerview.setAdapter(mAdapter);
            }
        });

        swiperefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new NotificationAsync().execute();
                // The spinner stops at once, and the task's own loader dialog shows progress
                // instead.
                swiperefresh.setRefreshing(false);
            }
        });

        AnalyticsUtil.setScreenName(getActivity(), AnalyticsUtil.SCREEN_NOTIFICATION_LIST);
        return rootView;
    }
    @Override
    public void onDestroyView() {
        // A loader still showing goes with the view, so none outlives its activity's window.
        for (ProgressDialog loader : loaders) {
            loader.dismiss();
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        Logger.log(getClass() + " : onResume");
        // Runs on every resume, including the first one after onCreateView, so coming back to this
        // screen fetches the list again.
        new NotificationAsync().execute();
        super.onResume();
    }

    /**
     * Rebuilds notificaitonList from the "data" array. The list is cleared first, so a JSON or
     * date error partway through leaves only the items read before it; the list shows them and
     * the error is toasted.
     */
    private void loadData(String response) {
        notificaitonList.clear();
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray responeArray = jsonObject.getJSONArray("data");
            for(int i=0; i<responeArray.length(); i++){
                ListItemNotifications notificationsItem = new ListItemNotifications();
                JSONObject notificationObj = responeArray.getJSONObject(i);
                // The schedule text is read as UTC, in day-month-year order with 24-hour time. A
                // value in any other form throws ParseException.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date myDate = simpleDateFormat.parse(notificationObj.getString("schedule"));
                Calendar c = Calendar.getInstance();
                c.setTime(myDate);

                notificationsItem.setNotification(notificationObj.getString("msg"));
                // The parsed instant is passed to CMethods.getTimeAgo as its millisecond count
                // written as decimal text.
                notificationsItem.setTime(CMethods.getTimeAgo("" + c.getTimeInMillis()));
                notificationsItem.setIsRead(notificationObj.getString("is_read"));
                notificationsItem.setType(notificationObj.getString("type"));
                // When the type equals the type_weburl string, the element id holds the web_url
                // value instead of element_id. A missing key of either kind throws and stops the
                // rebuild.
                if(notificationObj.getString("type").equals(getResources().getString(R.string.type_weburl))){
                    notificationsItem.setElementId(notificationObj.getString("web_url"));
                }else{
                    notificationsItem.setElementId(notificationObj.getString("element_id"));
                }
                notificationsItem.setId(notificationObj.getString("id"));

                notificaitonList.add(notificationsItem);
            }
            // Called only after the whole array is read, so the list redraws once per successful
            // load.
            mAdapter.notifyDataSetChanged();

        } catch (JSONException | ParseException e) {
            e.printStackTrace();
            mAdapter.notifyDataSetChanged();
            CMethods.ShowToast(getActivity(), e.toString());
        }

    }

    /**
     * Inner, non-static task, so it can reach the fragment's list, loaders, loadData and isAdded.
     */
    class NotificationAsync extends AsyncTask<Void, Void, String>{
        ProgressDialog pd;
        @Override
        protected void onPreExecute() {
            pd = CMethods.ShowAnimatedLoader(getActivity());
            pd.setMessage("Please wait...");
            pd.setCancelable(false);
            pd.show();
            loaders.add(pd);

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... args) {
            // The network request runs here, on the background thread, so the UI thread is not
            // blocked.
            RequestNotification _request = new RequestNotification(getActivity());
            String response = _request.requestInit();
            return response;
        }
        @Override
        protected void onPostExecute(String response) {
            // The loader is dismissed before the isAdded check, so it closes even when the result
            // is thrown away.
            if (pd.isShowing()) {
                pd.dismiss();
            }
            // A fragment left or rotated away while loading has nothing to show it in.
            if (!isAdded()) {
                return;
            }
            loadData(response);
        }
    }
}
