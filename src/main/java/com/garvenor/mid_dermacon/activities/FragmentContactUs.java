/*
 * Shows a contact list fetched from the server and lets the user send a free-text query.
 * onCreateView wires the submit button, sets up the RecyclerView on contactsList and starts
 * GetContactsAsync, whose result loadData parses into that list. Submitting a non-empty comment
 * while online runs CommentsAsyncTask. On success it clears the text box and shows a confirmation
 * dialog whose OK button sends the host MainActivity to its home screen. Both tasks show a
 * progress dialog that cannot be cancelled until they finish.
 */
package com.garvenor.mid_dermacon.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.garvenor.mid_dermacon.R;
import com.garvenor.mid_dermacon.adapters.AdapterContactUs;
import com.garvenor.mid_dermacon.adapters.ListItemContactUs;
import com.garvenor.mid_dermacon.analytics.AnalyticsUtil;
import com.garvenor.mid_dermacon.helperclasses.CMethods;
import com.garvenor.mid_dermacon.helperclasses.Logger;
import com.garvenor.mid_dermacon.http.RequestContactUs;
import com.garvenor.mid_dermacon.http.RequestGetContacts;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentContactUs extends Fragment {

	private View rootView;

	private RecyclerView recyclerview;
	private RecyclerView.LayoutManager mLayoutManager;
	private RecyclerView.Adapter mAdapter;

	private ArrayList<ListItemContactUs> contactsList;

	private EditText et_query;

	private TextView txt_submit;

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_contactus, container, false);

		// Sets resize mode on the host activity's window, not only on this fragment, so the layout
		// shrinks above the keyboard while typing.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		et_query = (EditText) rootView.findViewById(R.id.et_query);

		txt_submit = (TextView) rootView.findViewById(R.id.txt_submit);

		recyclerview = (RecyclerView) rootView.findViewById(R.id.rvContactUs);

		txt_submit.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {

				String comment = et_query.getText().toString().trim();

				// The comment is trimmed first, so input of only spaces counts as empty.
				if (comment.equals("")) {
					CMethods.ShowToast(getActivity(), "Please enter your comments");
					return;
				}

				// When isConnectedToInternet returns false, no task starts and the text stays in
				// the box.
				if (CMethods.isConnectedToInternet(getActivity())) {

					CommentsAsyncTask _task = new CommentsAsyncTask(getActivity());
					_task.execute(comment);
				}
			}
		});


		contactsList = new ArrayList<ListItemContactUs>();

		mLayoutManager = new LinearLayoutManager(getActivity());

		recyclerview.setLayoutManager(mLayoutManager);

		mAdapter = new AdapterContactUs(getActivity(), contactsList);

		recyclerview.setAdapter(mAdapter);

		new GetContactsAsync().execute();

		AnalyticsUtil.setScreenName(getActivity(), AnalyticsUtil.SCREEN_CONTACT_US);

		return rootView;
	}

	@Override public void onPause() {
		super.onPause();
		Logger.log("onpause contactus");
		// Hides the keyboard using the query box's window token so it does not stay open after the
		// fragment pauses.
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_query.getWindowToken(), 0);
	}

	/**
	 * Expects a JSON object whose data array holds contacts, each needing name, mobile_no,
	 * profile, organisation and image; contactsList is cleared first.
	 */
	private void loadData(String response) {

		contactsList.clear();

		try {
			JSONObject resp = new JSONObject(response);

			JSONArray dataArray = resp.getJSONArray("data");

			// A missing key ends the loop with the contacts added so far kept; an error before the
			// loop leaves the list empty.
			for (int i = 0; i < dataArray.length(); i++) {
				ListItemContactUs contactItem = new ListItemContactUs();

				JSONObject contactObj = dataArray.getJSONObject(i);
				contactItem.setName(contactObj.getString("name"));
				contactItem.setNumber(contactObj.getString("mobile_no"));
				contactItem.setDetail(contactObj.getString("profile"));
				contactItem.setSubDetail(contactObj.getString("organisation"));
				contactItem.setImage(contactObj.getString("image"));
				contactsList.add(contactItem);

				// Because the adapter is re-attached after each item, the rows parsed before an
				// error are already on screen.
				mAdapter = new AdapterContactUs(getActivity(), contactsList);
				recyclerview.setAdapter(mAdapter);

				mAdapter.notifyDataSetChanged();
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}

	class GetContactsAsync extends AsyncTask<Void, Void, String> {
		ProgressDialog pd;

		@Override protected void onPreExecute() {
			pd = CMethods.ShowAnimatedLoader(getActivity());
			pd.setMessage("Please wait...");
			pd.setCancelable(false);
			pd.show();
			super.onPreExecute();
		}

		@Override protected String doInBackground(Void... args) {

			// Runs the request off the main thread and hands its text straight to onPostExecute,
			// unlike CommentsAsyncTask, which keeps it in a field.
			String response = new RequestGetContacts(getActivity()).requestInit();

			return response;
		}

		@Override protected void onPostExecute(String response) {

			if (pd.isShowing()) {
				pd.dismiss();
			}
			// Parsing happens on the main thread after the dialog is dismissed.
			loadData(response);
		}
	}


	class CommentsAsyncTask extends AsyncTask<String, String, String> {
		ProgressDialog pd;
		/**
		 * Set only by doInBackground; onPostExecute reads it instead of its own parameter.
		 */
		String response;
		Context _ctx;

		public CommentsAsyncTask(Context mContext) {
			_ctx = mContext;
		}

		@Override protected void onPreExecute() {
			pd = CMethods.ShowAnimatedLoader(getActivity());
			pd.setMessage("Please wait...");
			pd.setCancelable(false);
			pd.show();

			super.onPreExecute();
		}

		@Override protected String doInBackground(String... params) {

			RequestContactUs _request = new RequestContactUs(_ctx);
			// params[0] is the trimmed comment the submit button passes to execute.
			response = _request.requestInit(params[0]);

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
					// Status "1" is success; any other status shows the server's msg as a toast
					// and keeps the typed text so it can be sent again.
					if (status.equals("1")) {

						et_query.setText("");

						final Dialog dialog = new Dialog(getActivity());

						dialog.setContentView(R.layout.alert_dialogue_ok);
						dialog.setTitle(null);
						dialog.setCancelable(false);
						// Neither back nor an outside tap closes the dialog, so OK, which also
						// navigates home, is its only exit.
						dialog.setCanceledOnTouchOutside(false);

						TextView txt_title = (TextView) dialog.findViewById(R.id.txt_title);
						TextView txt_subtitle = (TextView) dialog.findViewById(R.id.txt_subtitle);

						TextView txt_ok = (TextView) dialog.findViewById(R.id.txt_ok);

						txt_title.setText("Success");
						txt_subtitle.setText("Your query submitted successfully.");

						txt_ok.setOnClickListener(new View.OnClickListener() {
							@Override public void onClick(View v) {
								dialog.dismiss();

								((MainActivity) getActivity()).navHome();
							}
						});

						// A transparent window background lets only the alert_dialogue_ok layout's
						// own background show; the animation style applies as the dialog shows and
						// hides.
						dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
						dialog.getWindow().getAttributes().windowAnimations = R.style.PassChangeDialogAnimation;

						dialog.show();
					}
					else {
						String msg = jo.getString("msg");
						CMethods.ShowToast(getActivity(), msg);
					}
				}
				catch (JSONException e) {
					// A malformed reply is only logged; no dialog appears and the text stays in
					// the box.
					e.printStackTrace();
				}
			}
		}
	}
}
