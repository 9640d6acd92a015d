/*
 * Shows news items in a list, fetched from the server when the view is created, each time the
 * fragment resumes, and on pull-to-refresh. Each fetch runs in NewsAsync, which shows a loader
 * dialog recorded in loaders so onDestroyView can dismiss it, then hands the reply to loadData.
 * loadData rebuilds newsList and attaches a fresh adapter over it. Search filters newsList by
 * title into a separate list and attaches an adapter for that, leaving newsList whole.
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
import com.garvenor.mid_dermacon.adapters.AdapterNews;
import com.garvenor.mid_dermacon.adapters.ListItemNews;
import com.garvenor.mid_dermacon.analytics.AnalyticsUtil;
import com.garvenor.mid_dermacon.helperclasses.CMethods;
import com.garvenor.mid_dermacon.helperclasses.Logger;
import com.garvenor.mid_dermacon.http.RequestNews;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentNews extends Fragment {
    View rootView;
    SwipeRefreshLayout swiperefresh;
    /**
     * Full list from the latest reply; search reads it but never changes it.
     */
    List<ListItemNews> newsList;
    RecyclerView.LayoutManager mLayoutManager;
    RecyclerView.Adapter mAdapter;
    RecyclerView recyclerview;
    /**
     * Each loader dialog shown by this fragment's fetches, kept so onDestroyView can dismiss any
     * still showing.
     */
    List<ProgressDialog> loaders = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_news, container, false);
        recyclerview = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        swiperefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);

        swiperefresh.setColorSchemeColors(Color.parseColor("#064167"));
        newsList = new ArrayList<ListItemNews>();
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerview.setLayoutManager(mLayoutManager);
        mAdapter = new AdapterNews(getActivity(), newsList);
        recyclerview.setAdapter(mAdapter);


        // onResume also fetches, so a first display of the screen starts two fetches, each with
        // its own loader.
        new NewsAsync().execute();

        ((MainActivity) getActivity()).setFragmentSearchListener(
                new MainActivity.FragmentSearchListener() {
                    // Reused across searches and cleared at the start of each, so results do not
                    // pile up.
                    private List<ListItemNews> dummyNewsList = new ArrayList<>();

                    // Matching is on title only, ignoring case, after trimming the query. Each
                    // search attaches a new adapter over dummyNewsList, replacing whichever
                    // adapter was shown.
                    @Override
                    public void onSearch(String string) {
                        dummyNewsList.clear();
                        String searchText = string.trim().toLowerCase();
                        for (int i = 0; i < newsList.size(); i++) {
                            if (newsList.get(i).getTitle().toLowerCase().contains(searchText)) {
                                dummyNewsList.add(newsList.get(i));
                            }

                        }
                        mAdapter = new AdapterNews(getActivity(), dummyNewsList);
                        recyclerview.setAdapter(mAdapter);
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onSearchOpened() {
                        // Off while searching, because a refresh ends in loadData attaching an
                        // adapter over the full newsList, which would drop the filter.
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
                new NewsAsync().execute();
                // The swipe spinner is hidden at once; the loader dialog shows progress instead.
                swiperefresh.setRefreshing(false);
            }
        });
        AnalyticsUtil.setScreenName(getActivity(), AnalyticsUtil.SCREEN_NEWS_LIST);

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
        // Fetches again on every resume, so returning to this screen reloads the news.
        Logger.log(FragmentNews.this.getClass() + " : onResume");
        new NewsAsync().execute();
        super.onResume();
    }

    /**
     * Replaces newsList with the items in the "data" array. Every listed key is required: a
     * missing key stops parsing at that item, and items read before it are kept and shown with a
     * toast of the error.
     */
    private void loadData(String response) {
        // Emptied before parsing, so a reply that fails to parse leaves only the items read before
        // the failure.
        newsList.clear();
        try {
            JSONObject jsonObj = new JSONObject(response);
            JSONArray responeArray = jsonObj.getJSONArray("data");
            for (int i = 0; i < responeArray.length(); i++) {
                ListItemNews newsItem = new ListItemNews();
                JSONObject newsObj = responeArray.getJSONObject(i);

                newsItem.setId(newsObj.getString("id"));
                newsItem.setTitle(newsObj.getString("title"));
                newsItem.setSynopsis(newsObj.getString("synopsis"));
                newsItem.setContent(newsObj.getString("content"));
                newsItem.setImage(newsObj.getString("image"));
                newsItem.setPostedBy(newsObj.getString("author"));
                newsItem.setScheduleDate(newsObj.getString("schedule_date"));

                newsItem.setEventId(newsObj.getString("event_id"));
                newsItem.setType(newsObj.getString("type"));
                newsItem.setUrl(newsObj.getString("url"));

                newsList.add(newsItem);
                // A new adapter is attached after each item, so the screen already shows the items
                // read so far if a later item fails.
                mAdapter = new AdapterNews(getActivity(), newsList);
                recyclerview.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();


            }

        } catch (JSONException e) {
            e.printStackTrace();
            // Refreshes whatever adapter is attached before showing the error as a toast.
            mAdapter.notifyDataSetChanged();
            CMethods.ShowToast(getActivity(), e.toString());
        }
    }

    class NewsAsync extends AsyncTask<Void, Void, String> {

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
            RequestNews _request = new RequestNews(getActivity());
            String response = _request.requestInit();

            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            // onDestroyView may already have dismissed it, hence the isShowing check.
            if (pd.isShowing())
                pd.dismiss();
            // A fragment left or rotated away while loading has nothing to show it in.
            if (!isAdded())
                return;

            loadData(response);


        }

    }
}
