/*
 * Shows a searchable list of exhibitors in a RecyclerView, filled first from a JSON array cached
 * in shared preferences and then from a server request that replaces the list and rewrites that
 * cache. Two lists are kept: list_temp holds every parsed exhibitor, and list_speakers holds what
 * the adapter shows, so search copies matching items from list_temp into list_speakers. The host
 * activity must be a MainActivity, because the fragment registers its search listener there.
 * Swipe-to-refresh starts a fresh fetch and is turned off while search is open.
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
import com.garvenor.mid_dermacon.adapters.AdapterExhibitors;
import com.garvenor.mid_dermacon.adapters.ListItemExhibitors;
import com.garvenor.mid_dermacon.analytics.AnalyticsUtil;
import com.garvenor.mid_dermacon.helperclasses.CMethods;
import com.garvenor.mid_dermacon.helperclasses.SharedPreferenceManager;
import com.garvenor.mid_dermacon.http.RequestGetEventExhibitors;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentExhibitors extends Fragment {
	View rootView;

	RecyclerView recyclerview;
	RecyclerView.LayoutManager mLayoutManager; 
	RecyclerView.Adapter mAdapter; 

	SwipeRefreshLayout swiperefresh;
	SharedPreferenceManager spm;

	/**
	 * The exact list handed to AdapterExhibitors, so edits to it appear only after
	 * notifyDataSetChanged.
	 */
	List<ListItemExhibitors> list_speakers;
	/**
	 * Full unfiltered copy; both loaders add each exhibitor here and to list_speakers, so an empty
	 * search can restore everything.
	 */
	List<ListItemExhibitors> list_temp;
	/**
	 * Scratch field reused by the search loop and by both JSON parsers.
	 */
	ListItemExhibitors item_speaker;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_exhibitors, container, false);

		spm = new SharedPreferenceManager(getActivity());

		recyclerview = (RecyclerView) rootView.findViewById(R.id.recyclerview);
		swiperefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);
		swiperefresh.setColorSchemeColors(Color.parseColor("#064167"));
		
		list_speakers = new ArrayList<ListItemExhibitors>();
		list_temp = new ArrayList<ListItemExhibitors>();

		mLayoutManager = new LinearLayoutManager(getActivity());
		recyclerview.setLayoutManager(mLayoutManager);
		// The adapter keeps this list reference, so later code must mutate list_speakers in place
		// rather than assign a new list.
		mAdapter = new AdapterExhibitors(getActivity(), list_speakers);
		recyclerview.setAdapter(mAdapter);



		((MainActivity) getActivity()).setFragmentSearchListener(new MainActivity.FragmentSearchListener() {
			@Override
			public void onSearch(String str) {
				// Matching is case-insensitive after trimming; for example " Derma " becomes
				// "derma" and keeps an exhibitor whose name, designation or products text contains
				// it.
				String text = str.trim().toLowerCase();

				list_speakers.clear(); 
				// An empty query copies every item back from list_temp in its original order.
				if(text.length()==0) {
					for(int i=0;i<list_temp.size();i++)
					{
						list_speakers.add(list_temp.get(i)); 
					}
					mAdapter.notifyDataSetChanged();
				} else {
					for(int i=0;i<list_temp.size();i++)
					{
						item_speaker = list_temp.get(i); 
						String name = item_speaker.getName().toLowerCase();
						String skill = item_speaker.getDesignation().toLowerCase();    
						// Products is the raw JSON text (or "[]" when the key was absent), so the
						// search matches against that text.
						String products = item_speaker.getProducts().toLowerCase();    

						if(name.contains(text) || skill.contains(text)  || products.contains(text))
						{
							list_speakers.add(list_temp.get(i)); 
						}
					}
					mAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onSearchOpened() {
				// A fetch finishing during search would clear both lists and refill them in full,
				// discarding the filtered view, so refresh is blocked until search closes.
				swiperefresh.setEnabled(false);
			}

			@Override
			public void onSearchClosed() {
				swiperefresh.setEnabled(true);
			}
		});
		
		// The cached list shows at once while the network task runs; the task's result then
		// replaces it.
		loadOffline();
		GetExhibitorsAsyncTask _task = new GetExhibitorsAsyncTask(getActivity());
		_task.execute();
		
		swiperefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				GetExhibitorsAsyncTask _task = new GetExhibitorsAsyncTask(getActivity());
				_task.execute();
				// The spinner stops straight away; the task's own dialog shows progress instead.
				swiperefresh.setRefreshing(false);
			}
		});
		
		// Analytics screen tracking
		AnalyticsUtil.setScreenName(getActivity(), AnalyticsUtil.SCREEN_EXHIBITORS_LIST);
		
		return rootView;
	}
	
	/**
	 * Get exhibitors list from shared preferences and load it into the list
	 */
	public void loadOffline() {
		try {
			// An empty stored string means nothing is cached yet, and the lists stay as they are.
			// Any JSONException, such as a missing required key, falls to the catch and is shown
			// as a toast, possibly after some items were already added.
			if(!spm.getExhibitors().equals("")) {
				list_speakers.clear();
				list_temp.clear();
				String data = spm.getExhibitors();
				
				JSONArray ja_sepeakers = new JSONArray(data);
				for(int i=0;i<ja_sepeakers.length();i++) {
					JSONObject jo_speakers = new JSONObject(ja_sepeakers.get(i).toString());
					
					jo_speakers.getString("id");
					String name = jo_speakers.getString("name");
					String mobile_no = jo_speakers.getString("mobile_no");
					String email = jo_speakers.getString("email");
					String image = jo_speakers.getString("image");
					String icon = jo_speakers.getString("icon");
					String stall_no = jo_speakers.getString("stall_no");
					String designation = jo_speakers.getString("designation");
					String contact_person_name = jo_speakers.getString("contact_person_name");
					String website = jo_speakers.getString("website");
					String contact_person_designation = jo_speakers.getString("contact_person_designation");
					// Products is the only optional key; every other getString throws when its key
					// is absent.
					String products = jo_speakers.has("products") ? jo_speakers.getString("products") : "[]";
					String profile = jo_speakers.getString("profile");
					
					item_speaker = new ListItemExhibitors(name, mobile_no, email, image, designation, stall_no, contact_person_name, website,
									contact_person_designation, icon, profile, products);
	    			
					list_speakers.add(item_speaker);
					list_temp.add(item_speaker);
				}
				mAdapter.notifyDataSetChanged();
			}
		}catch(Exception ex) {
			CMethods.ShowToast(getActivity(), ex.toString());
		}
	}
	
	/* Get list of exhibitors details from server */
	class GetExhibitorsAsyncTask extends AsyncTask<String, String, String> {
		ProgressDialog pd;
		String response;
		Context _ctx;
		public GetExhibitorsAsyncTask(Context _ctx) {
			this._ctx = _ctx;
		}
		@Override
		protected void onPreExecute() {
			// The dialog cannot be cancelled, so the user waits until onPostExecute dismisses it.
			pd = CMethods.ShowAnimatedLoader(getActivity());
			pd.setMessage("Please wait...");
			pd.setCancelable(false);
			pd.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			RequestGetEventExhibitors _request = new RequestGetEventExhibitors(_ctx);
			// The result is kept in the response field rather than returned, so onPostExecute
			// reads the field and its file_url argument is always null.
			response = _request.requestInit();
			return null;
		}

		@Override
		protected void onProgressUpdate(String... progress) {
		}

		@Override
		protected void onPostExecute(String file_url) {
			if(pd.isShowing())pd.dismiss();
			// An empty response leaves both the shown list and the cache unchanged.
			if(!response.equals("")) {
				try {
					JSONObject jo = new JSONObject(response);
					String status = jo.getString("status");
					// Status "1" means success; anything else shows the server's msg as a toast.
					if(status.equals("1")) {
						list_speakers.clear();
						list_temp.clear();
						String data = jo.getString("data");
						
						// The raw array is cached before parsing, so loadOffline later reads this
						// same data.
						spm.setExhibitors(data);
						
						JSONArray ja_sepeakers = new JSONArray(data);
						for(int i=0;i<ja_sepeakers.length();i++) {
							JSONObject jo_speakers = new JSONObject(ja_sepeakers.get(i).toString());
							
							jo_speakers.getString("id");
							String name = jo_speakers.getString("name");
							String mobile_no = jo_speakers.getString("mobile_no");
							String email = jo_speakers.getString("email");
							String image = jo_speakers.getString("image");
							String icon = jo_speakers.getString("icon");
							String stall_no = jo_speakers.getString("stall_no");
							String designation = jo_speakers.getString("designation");
							String contact_person_name = jo_speakers.getString("contact_person_name");
							String website = jo_speakers.getString("website");
							String contact_person_designation = jo_speakers.getString("contact_person_designation");
							String products = jo_speakers.has("products") ? jo_speakers.getString("products") : "[]";
							String profile = jo_speakers.getString("profile");
	    					
							item_speaker = new ListItemExhibitors(name, mobile_no, email, image, designation, stall_no, contact_person_name, website,
										contact_person_designation, icon, profile, products);
							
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
				}
			}
		}
	}
}
