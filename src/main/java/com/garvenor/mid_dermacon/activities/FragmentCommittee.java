/*
 * Lists committee members, showing the copy cached in SharedPreferenceManager at once and then
 * replacing it with a fresh download run by GetCommitteeAsyncTask. Two lists share the same items:
 * list_temp holds the full set from the last load and list_speakers, owned by the adapter, holds
 * the rows shown. The search listener registered on the host MainActivity rebuilds list_speakers
 * from list_temp, and swipe-to-refresh starts another download. A successful download writes its
 * data array back to the cache that loadOffline reads.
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
import com.garvenor.mid_dermacon.adapters.AdapterCommittee;
import com.garvenor.mid_dermacon.adapters.ListItemCommittee;
import com.garvenor.mid_dermacon.analytics.AnalyticsUtil;
import com.garvenor.mid_dermacon.helperclasses.CMethods;
import com.garvenor.mid_dermacon.helperclasses.SharedPreferenceManager;
import com.garvenor.mid_dermacon.http.RequestGetEventCommittee;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentCommittee extends Fragment {

	View rootView;

	RecyclerView recyclerview;
	RecyclerView.LayoutManager mLayoutManager;
	RecyclerView.Adapter mAdapter;

	SharedPreferenceManager spm;

	/**
	 * Rows currently shown; the adapter keeps this instance, so it is cleared and refilled, never
	 * replaced.
	 */
	List<ListItemCommittee> list_speakers;
	ListItemCommittee item_speaker;


	/**
	 * Full unfiltered set from the last load, the source every search filters from.
	 */
	List<ListItemCommittee> list_temp;

	SwipeRefreshLayout swiperefresh;

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_speakers, container, false);

		spm = new SharedPreferenceManager(getActivity());

		recyclerview = (RecyclerView) rootView.findViewById(R.id.recyclerview);

		swiperefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);
		swiperefresh.setColorSchemeColors(Color.parseColor("#064167"));

		list_speakers = new ArrayList<ListItemCommittee>();
		list_temp = new ArrayList<ListItemCommittee>();

		mLayoutManager = new LinearLayoutManager(getActivity());
		recyclerview.setLayoutManager(mLayoutManager);

		mAdapter = new AdapterCommittee(getActivity(), list_speakers);
		recyclerview.setAdapter(mAdapter);

		((MainActivity) getActivity()).setFragmentSearchListener(new MainActivity.FragmentSearchListener() {
			@Override public void onSearch(String qryText) {

				// The query is trimmed and lower-cased, then matched as a substring of the
				// lower-cased name or skill: " Derm " becomes "derm" and keeps an item whose skill
				// is "Dermatology".
				String search_text = qryText.trim().toLowerCase();

				// Code For Search Results

				list_speakers.clear();

				// An empty query restores every item from list_temp in its original order.
				if (search_text.length() == 0) {
					// add all the items
					for (int i = 0; i < list_temp.size(); i++) {
						list_speakers.add(list_temp.get(i));
					}

					mAdapter.notifyDataSetChanged();
				}
				else {
					// remove the items which does not contain the given search text
					for (int i = 0; i < list_temp.size(); i++) {

						item_speaker = list_temp.get(i);

						String name = item_speaker.getName().toLowerCase();
						String skill = item_speaker.getSkill().toLowerCase();


						if (name.contains(search_text) || skill.contains(search_text)) {
							list_speakers.add(list_temp.get(i));
						}
					}

					mAdapter.notifyDataSetChanged();
				}
			}

			// Pull-to-refresh is off while searching, because a finished download refills
			// list_speakers with every item whatever the query is.
			@Override public void onSearchOpened() {
				swiperefresh.setEnabled(false);
			}

			@Override public void onSearchClosed() {
				swiperefresh.setEnabled(true);
			}


		});


		swiperefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override public void onRefresh() {

				GetCommitteeAsyncTask _task = new GetCommitteeAsyncTask(getActivity());
				_task.execute();

				// The spinner stops at once; the task's own progress dialog shows the wait
				// instead.
				swiperefresh.setRefreshing(false);
			}
		});

		// Cached data is shown first so the list is not empty while the download runs.
		loadOffline();

		GetCommitteeAsyncTask _task = new GetCommitteeAsyncTask(getActivity());
		_task.execute();


		AnalyticsUtil.setScreenName(getActivity(), AnalyticsUtil.SCREEN_COMMITTEE_LIST);

		return rootView;
	}



	public void loadOffline() {

		try {

			// An empty cache leaves both lists untouched.
			if (!spm.getCommittee().equals("")) {


				list_speakers.clear();
				list_temp.clear();

				String data=spm.getCommittee();

				JSONArray ja_sepeakers = new JSONArray(data);
				for (int i = 0; i < ja_sepeakers.length(); i++) {
					JSONObject jo_speakers = new JSONObject(ja_sepeakers.get(i).toString());

					// id and mobile_no are not used, but getString still throws if either key is
					// missing, which ends the loop and shows the exception text as a toast.
					String id = jo_speakers.getString("id");
					String name = jo_speakers.getString("name");
					String profile = jo_speakers.getString("profile");
					String mobile_no = jo_speakers.getString("mobile_no");
					String email = jo_speakers.getString("email");
					String image = jo_speakers.getString("image");
					String organisation = jo_speakers.getString("organisation");

					item_speaker = new ListItemCommittee(image, name, profile,email,organisation);
					list_speakers.add(item_speaker);

					list_temp.add(item_speaker);
				}

				mAdapter.notifyDataSetChanged();
			}
		}
		catch (Exception ex) {
			CMethods.ShowToast(getActivity(), ex.toString());
		}
	}



	class GetCommitteeAsyncTask extends AsyncTask<String, String, String> {
		ProgressDialog pd;
		/**
		 * Filled by doInBackground and read by onPostExecute, which ignores its own parameter; an
		 * empty response leaves the lists and cache as they are.
		 */
		String response="";
		Context _ctx;

		public GetCommitteeAsyncTask(Context mContext) {
			_ctx = mContext;
		}

		@Override protected void onPreExecute() {
			// The dialog cannot be cancelled, so the user waits until onPostExecute dismisses it.
			pd = CMethods.ShowAnimatedLoader(getActivity());
			pd.setMessage("Please wait...");
			pd.setCancelable(false);
			pd.show();

			super.onPreExecute();
		}

		@Override protected String doInBackground(String... params) {

			RequestGetEventCommittee _request = new RequestGetEventCommittee(_ctx);
			response = _request.requestInit();

            return null;
		}

		@Override protected void onProgressUpdate(String... progress) {

		}

		@Override protected void onPostExecute(String file_url) {
            if (pd.isShowing()) {
                pd.dismiss();
            }

			if (!response.equals("")) {
				try {
					JSONObject jo = new JSONObject(response);
					String status = jo.getString("status");
					// Only status "1" counts as success; any other status shows the server's msg
					// text as a toast and keeps the current lists.
					if (status.equals("1")) {

						list_speakers.clear();
						list_temp.clear();

						String data = jo.getString("data");
						// The raw data string is cached before it is parsed, so loadOffline reads
						// exactly this array next time.
						spm.setCommittee(data);

						JSONArray ja_sepeakers = new JSONArray(data);
						for (int i = 0; i < ja_sepeakers.length(); i++) {
							JSONObject jo_speakers = new JSONObject(ja_sepeakers.get(i).toString());

							String id = jo_speakers.getString("id");
							String name = jo_speakers.getString("name");
							String profile = jo_speakers.getString("profile");
							String mobile_no = jo_speakers.getString("mobile_no");
							String email = jo_speakers.getString("email");
							String image = jo_speakers.getString("image");
							String organisation = jo_speakers.getString("organisation");

							item_speaker = new ListItemCommittee(image, name, profile,email,organisation);
							list_speakers.add(item_speaker);

							list_temp.add(item_speaker);
						}

						mAdapter.notifyDataSetChanged();

					} else {

						String msg = jo.getString("msg");
						CMethods.ShowToast(getActivity(), msg);
					}
				}
				catch (JSONException e) {
					// If the error comes after both lists were cleared, the refresh below shows
					// whatever items were parsed before it.
					e.printStackTrace();
					mAdapter.notifyDataSetChanged();
				}
			}
        }
	}
}
