/*
 * Shows an event's agenda as a vertical list built from a JSON array string passed in the fragment
 * arguments. onCreateView wires the RecyclerView and adapter to list_agenda, then loadData parses
 * that string. Items whose tags match none of the applied filter tags are dropped, and each item
 * is marked as in the user's agenda by matching its id against the stored IDs. Scrolling passes
 * the moved distance to the header of the host MainActivity. While started, the fragment listens
 * on EventBus for a sticky String that replaces the agenda JSON for the next loadData call.
 */
package com.garvenor.mid_dermacon.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvenor.mid_dermacon.R;
import com.garvenor.mid_dermacon.adapters.AdapterAgenda;
import com.garvenor.mid_dermacon.adapters.ListItemAgenda;
import com.garvenor.mid_dermacon.analytics.AnalyticsUtil;
import com.garvenor.mid_dermacon.helperclasses.CMethods;
import com.garvenor.mid_dermacon.helperclasses.Logger;
import com.garvenor.mid_dermacon.helperclasses.MyScrollListener;
import com.garvenor.mid_dermacon.helperclasses.SharedPreferenceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentAgendaList extends Fragment {

	View rootView;

	RecyclerView recyclerview;
	RecyclerView.LayoutManager mLayoutManager;
	RecyclerView.Adapter mAdapter;

	SharedPreferenceManager spm;

	List<ListItemAgenda> list_agenda;
	ListItemAgenda item_agenda;

	String agenda_items;


	/**
	 * IDs from the saved personal agenda; rebuilt on every loadData call and used only to set
	 * is_in_agenda.
	 */
	List<String> listMyAgendaIds = new ArrayList<String>();


	/**
	 * Empty public constructor lets the framework re-create the fragment; create it through
	 * newInstance so the arguments read in onCreateView exist.
	 */
	public FragmentAgendaList() {

	}

	/**
	 * Stores the agenda JSON array string under the key onCreateView reads; without it
	 * getArguments() returns null there.
	 */
	public static FragmentAgendaList newInstance(String agenda_items) {
		FragmentAgendaList fragment = new FragmentAgendaList();
		Bundle args = new Bundle();
		args.putString("agenda_items", agenda_items);
		fragment.setArguments(args);
		return fragment;
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


		rootView = inflater.inflate(R.layout.fragment_agendalist, container, false);

		spm = new SharedPreferenceManager(getActivity());

		recyclerview = (RecyclerView) rootView.findViewById(R.id.recyclerview);


		list_agenda = new ArrayList<ListItemAgenda>();

		mLayoutManager = new LinearLayoutManager(getActivity());
		recyclerview.setLayoutManager(mLayoutManager);

		// The adapter holds this same list instance, so loadData clears and refills it in place
		// rather than assigning a new list, then calls notifyDataSetChanged.
		mAdapter = new AdapterAgenda(getActivity(), list_agenda);
		recyclerview.setAdapter(mAdapter);

		agenda_items = getArguments().getString("agenda_items");

		loadData();

		MyScrollListener _scolllisten = new MyScrollListener(getActivity(), mLayoutManager) {
			@Override public void onVisibleItem(int currentVisibleItem) {

			}

			@Override public void onFirstVisibleItem(int currentVisibleItem) {

			}

			@Override public void onLoadMore(int current_page) {

			}

			// The distance is negated before it goes to hideHeader; the cast requires the host
			// activity to be MainActivity.
			@Override public void onMoved(int distance) {
				((MainActivity)getActivity()).hideHeader(-distance);
			}


		};
		recyclerview.addOnScrollListener(_scolllisten);

		AnalyticsUtil.setScreenName(getActivity(), AnalyticsUtil.SCREEN_AGENDA_LIST);

		return rootView;
	}


	/**
	 * Filter tags from the saved comma-separated setting; an empty list means no filtering.
	 */
	List<String> selectedFilterTags = new ArrayList<String>();


	public void loadData()
	{
		selectedFilterTags.clear();
		// The split does no trimming, so a saved value "a, b" yields the tags "a" and " b", and an
		// item tag must match exactly.
		if(!spm.getAppliedFilters().equals("")) {
			String[] tags = spm.getAppliedFilters().split(",");
			selectedFilterTags.addAll(Arrays.asList(tags));
		}

		listMyAgendaIds.clear();
		list_agenda.clear();

		String myagendaids =spm.getMyAgendaIDs();
		// A malformed saved ID list shows the exception text as a toast; IDs read before the error
		// are kept and the agenda still loads.
		try{
			JSONArray ja = new JSONArray(myagendaids);
			for(int i = 0;i<ja.length();i++)
			{
				listMyAgendaIds.add(ja.get(i).toString());
			}
		}catch (Exception ex){
			CMethods.ShowToast(getActivity(), ex.toString());
		}

		// A missing key in any item throws JSONException and ends the loop. Items added before it
		// stay in the list and are shown.
		try{
			JSONArray ja = new JSONArray(agenda_items);
			for(int i =0;i<ja.length();i++)
			{
				String data = ja.get(i).toString();

				JSONObject jo = new JSONObject(data);
				String id = jo.getString("id");
				String event_id = jo.getString("event_id");
				String title = jo.getString("title");
				String location = jo.getString("location");
				String time_from = jo.getString("time_from");
				String time_to = jo.getString("time_to");
				String date = jo.getString("date");
				String status = jo.getString("status");
				String description = jo.getString("description");
				String is_break = jo.getString("is_break");
				String added_on = jo.getString("added_on");

				String updated_on = jo.getString("updated_on");
				String is_added = jo.getString("is_added");
				String speakers = jo.getString("speakers");
				String is_in_agenda = "";

				// Example: saved IDs ["4","9"] give item id "9" the value "1" and id "5" the value
				// "0"; each saved ID is compared as its toString text.
				if(listMyAgendaIds.contains(id))
				{
					is_in_agenda="1";
				}
				else{
					is_in_agenda="0";
				}


				String tags = jo.getString("tags");

				// With filters set, an item is kept when any one of its tags is selected: filters
				// a,b and item tags ["b","c"] keep it, while an item with an empty tags array is
				// dropped. A tags value that is not a JSON array string also throws and ends the
				// loop.
				if(selectedFilterTags.size()>0) {
					boolean flag =false;

					JSONArray ja_tags = new JSONArray(tags);

					if(ja_tags.length()>0){
						for (int j=0;j<ja_tags.length();j++){

							String tag =ja_tags.get(j).toString();

							if(selectedFilterTags.contains(tag)){
								flag =true;
							}
						}
					}


					if(flag){
						item_agenda = new ListItemAgenda(id, event_id, title, location, time_from, time_to, date, status, description, is_break, added_on, updated_on, is_in_agenda, speakers,data,tags);
						list_agenda.add(item_agenda);
					}
				}
				else{
					item_agenda = new ListItemAgenda(id, event_id, title, location, time_from, time_to, date, status, description, is_break, added_on, updated_on, is_in_agenda, speakers,data,tags);
					list_agenda.add(item_agenda);
				}


			}

			mAdapter.notifyDataSetChanged();
		}
		catch (JSONException e) {
			e.printStackTrace();
			// The adapter is refreshed on a parse error too, so the rows added before it appear.
			mAdapter.notifyDataSetChanged();
		}
	}


	@Override public void onAttach(Context context) {
		super.onAttach(context);
		Logger.log("onAttach");
	}

	@Override public void onAttachFragment(Fragment childFragment) {
		super.onAttachFragment(childFragment);
		Logger.log("onAttachFragment");
	}

	@Override public void onDetach() {
		super.onDetach();
		Logger.log("onDetach");
	}

	@Override public void onResume() {

		Logger.log(getClass() + " : onResume");

		super.onResume();
	}

	@Override public void onStart() {
		// Registration happens only once; the isRegistered check stops EventBus from rejecting a
		// second registration of this subscriber.
		super.onStart();
		//EventBus
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);
	}

	@Override public void onStop() {
		super.onStop();
		// Pairs with onStart, so events posted while stopped are not delivered here; the latest
		// sticky String is handed over again on the next registration.
		EventBus.getDefault().unregister(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN ,sticky = true)
	public void onMessage(String event_data) {
		// Only stores the new JSON; the list changes only when loadData runs again.
		agenda_items = event_data;
	}
	//End of Eventbus
}
