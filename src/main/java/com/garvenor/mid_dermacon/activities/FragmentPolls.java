/*
 * Lists polls fetched from the server, lets the user open one, and reloads the list when an
 * upcoming poll reaches its start time. The first load happens in onResume; swipe refresh and
 * MainActivity's refresh callback also call loadData. loadData runs GetPollsAsyncTask, which
 * parses the response into ListItemQuiz objects in list_quiz, the list AdapterQuiz shows. While
 * the fragment is resumed, the task also posts a delayed reload on handler for each poll whose
 * start is still ahead, and onPause clears those posts. Tapping a row runs GetPollAsyncTask with
 * the poll id. If questions come back, it opens PollAnsweringActivity with them; otherwise it
 * shows an alert or the server's message.
 */
package com.garvenor.mid_dermacon.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvenor.mid_dermacon.R;
import com.garvenor.mid_dermacon.analytics.AnalyticsUtil;
import com.garvenor.mid_dermacon.helperclasses.CMethods;
import com.garvenor.mid_dermacon.helperclasses.Logger;
import com.garvenor.mid_dermacon.http.RequestGetPoll;
import com.garvenor.mid_dermacon.http.RequestGetPollsList;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentPolls extends Fragment {
    View rootView;
    RecyclerView.LayoutManager mLayoutManager;
    RecyclerView.Adapter mAdapter;
    RecyclerView recyclerview;
    /**
     * Holds only the last item built in the parsing loop; the rows themselves live in list_quiz.
     */
    ListItemQuiz item_quiz;
    /**
     * Single instance shared with AdapterQuiz, cleared and refilled in place after each successful
     * load.
     */
    List<ListItemQuiz> list_quiz;
    SwipeRefreshLayout swiperefresh;
    TextView txt_nodata;
    RelativeLayout rl_noquiz;
    /** Runs the reloads waiting for an upcoming poll's start, while this screen is shown. */
    Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment_speakers layout supplies the list, the empty-state panel, its text and the
        // swipe layout looked up below.
        rootView = inflater.inflate(R.layout.fragment_speakers, container, false);
        recyclerview = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        rl_noquiz = (RelativeLayout) rootView.findViewById(R.id.rl_noquiz);
        txt_nodata = (TextView) rootView.findViewById(R.id.txt_nodata);
        swiperefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);
        swiperefresh.setColorSchemeColors(Color.parseColor("#064167"));
        list_quiz = new ArrayList<>();
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerview.setLayoutManager(mLayoutManager);
        mAdapter = new AdapterQuiz(getActivity(), list_quiz);
        recyclerview.setAdapter(mAdapter);

        ((MainActivity)getActivity()).setFragmentRefreshListener(new MainActivity.FragmentRefreshListener() {
            @Override
            public void onRefresh() {
                Logger.log("onRefresh");
                loadData();
            }
        });

        swiperefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
                // The spinner stops at once, and the task's own loader dialog shows progress.
                swiperefresh.setRefreshing(false);
            }
        });

        AnalyticsUtil.setScreenName(getActivity(), AnalyticsUtil.SCREEN_QUIZ_LIST);
        return rootView;
    }

    /**
     * Creates a new task on each call, because an AsyncTask instance can be executed only once.
     */
    public void loadData() {
        GetPollsAsyncTask _task  = new GetPollsAsyncTask(getActivity());
        _task.execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onCreateView starts no fetch, so this is where the first load happens. It repeats on
        // every resume, which schedules the reloads for upcoming polls again.
        loadData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The pending reloads stop with the screen; the load on resume schedules them again.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Inner adapter, so each row's click can start GetPollAsyncTask, which depends on the fragment
     * for getActivity and startActivity.
     */
    class AdapterQuiz extends RecyclerView.Adapter<AdapterQuiz.ViewHolder> {
        Context mContext;
        List<ListItemQuiz> mItems;
        public AdapterQuiz(Context ctx, List<ListItemQuiz> mItems) {
            mContext = ctx;
            this.mItems = mItems;
        }
        @Override
        public AdapterQuiz.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.itemcard_poll, viewGroup, false);
            ViewHolder viewHolder = new ViewHolder(v);
            return viewHolder;
        }
        @Override
        public void onBindViewHolder(AdapterQuiz.ViewHolder viewHolder, int i) {
            ListItemQuiz nature = mItems.get(i);
            // Row colours alternate by position: positions 0, 2 and 4 get the even colour, and 1,
            // 3 and 5 the odd one.
            if (i % 2 == 0) {
                viewHolder.rl_main.setBackgroundResource(R.color.listEvenItemBgColor);
            } else {
                viewHolder.rl_main.setBackgroundResource(R.color.listOddItemBgColor);
            }
            // Any exception while binding a row, such as an unparsable start time, is toasted. The
            // steps after the failing one are skipped for that row, including setting its click
            // listener.
            try {

                viewHolder.txt_title.setText(nature.getTitle());
                // Upper-cases only the first letter, so "active" becomes "Active". An empty status
                // throws here and lands in the catch below.
                String upperString = nature.getQuizstatus().substring(0,1).toUpperCase() + nature.getQuizstatus().substring(1);
                viewHolder.txt_status.setText(upperString);
                // "active" in any letter case gets one colour; every other status gets the other.
                if(nature.getQuizstatus().toLowerCase().equals("active")){
                    viewHolder.txt_status.setTextColor(Color.parseColor("#46c4e1"));
                }else{
                    viewHolder.txt_status.setTextColor(Color.parseColor("#F5B873"));
                }
                String startsOn = nature.getStart_on();
                // start_on is parsed as UTC. The output formats below set no time zone, so they
                // print in the device's default zone: 14:30 UTC shows as 08:00 PM on a UTC+05:30
                // device.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date myDate = simpleDateFormat.parse(startsOn);
                SimpleDateFormat finaldate = new SimpleDateFormat("dd");
                SimpleDateFormat finalmonth = new SimpleDateFormat("MMM");
                SimpleDateFormat finalyear = new SimpleDateFormat("yyyy");
                SimpleDateFormat finaltime = new SimpleDateFormat("hh:mm a");
                String strdate = finaldate.format(myDate);
                String strmonth = finalmonth.format(myDate);
                String stryear = finalyear.format(myDate);
                String strtime = finaltime.format(myDate);
                // Joins day, short month name, year and 12-hour time with single spaces.
                viewHolder.txt_time.setText(strdate + " " + strmonth + " " + stryear + " " + strtime);

                // The row carries the poll's fields as view tags; the click handler below reads
                // only the id tag.
                viewHolder.rl_main.setTag(R.id.id1,nature.getId());
                viewHolder.rl_main.setTag(R.id.id2,nature.getDescription());
                viewHolder.rl_main.setTag(R.id.id3,nature.getTime_per_question());
                viewHolder.rl_main.setTag(R.id.id4,nature.getTitle());
                viewHolder.rl_main.setTag(R.id.id5,nature.getQuizstatus());

                viewHolder.rl_main.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The id comes from the clicked view's tag, not from a captured item, so
                        // it matches the item this holder was last bound to.
                        String id = view.getTag(R.id.id1).toString();
                        GetPollAsyncTask _task = new GetPollAsyncTask();
                        _task.execute(id);
                    }
                });
            } catch (Exception ex) {
                CMethods.ShowToast(mContext, ex.toString());
            }
        }
        @Override
        public int getItemCount() {
            return mItems.size();
        }
        class ViewHolder extends RecyclerView.ViewHolder {
            public TextView txt_title, txt_status, txt_time;
            public RelativeLayout rl_main, rl_2;
            public ViewHolder(View itemView) {
                super(itemView);

                txt_title = (TextView) itemView.findViewById(R.id.txt_title);
                txt_status = (TextView) itemView.findViewById(R.id.txt_status);
                txt_time = (TextView) itemView.findViewById(R.id.txt_time);
                rl_main = (RelativeLayout) itemView.findViewById(R.id.rl_main);
                rl_2 = (RelativeLayout) itemView.findViewById(R.id.rl_2);
            }
        }
    }
    /**
     * Holds one poll's fields as strings, exactly as received. There are no setters; quiznumber is
     * the poll's 1-based position in the response.
     */
    public class ListItemQuiz {
        private String id, title, time_per_question, image, start_on, end_on, max_delay_allowed, quizstatus,quiznumber
        ,description;
        public ListItemQuiz(String id, String title, String time_per_question,
                            String image, String start_on, String end_on, String max_delay_allowed,
                            String status, String quiznum, String description) {
            this.id = id;
            this.title = title;
            this.time_per_question = time_per_question;
            this.image = image;
            this.start_on = start_on;
            this.end_on = end_on;
            this.max_delay_allowed = max_delay_allowed;
            this.quizstatus = status;
            this.quiznumber = quiznum;
            this.description = description;
        }

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getTime_per_question() {
            return time_per_question;
        }

        public String getImage() {
            return image;
        }

        public String getStart_on() {
            return start_on;
        }

        public String getEnd_on() {
            return end_on;
        }

        public String getMax_delay_allowed() {
            return max_delay_allowed;
        }

        public String getQuizstatus() {
            return quizstatus;
        }

        public String getQuiznumber() {
            return quiznumber;
        }

        public String getDescription() {
            return description;
        }
    }
    /**
     * Fetches the poll list into the response field and returns null, so onPostExecute reads the
     * field rather than its parameter.
     */
    class GetPollsAsyncTask extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        Context _ctx;
        String response;
        public GetPollsAsyncTask(Context _ctx) {
            this._ctx = _ctx;
        }
        @Override
        protected void onPreExecute() {
            pd = CMethods.ShowAnimatedLoader(getActivity());
            pd.setMessage("Please wait...");
            pd.setCancelable(false);
            pd.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            RequestGetPollsList _request = new RequestGetPollsList(_ctx);
            // AsyncTask runs onPostExecute only after doInBackground returns, so this field is set
            // by the time it is read there.
            response = _request.requestInit();
            return null;
        }
        @Override
        protected void onProgressUpdate(String... progress) {
        }
        @Override
        protected void onPostExecute(String file_url) {
            if (pd.isShowing()) {
                pd.dismiss();
            }
            // An empty response skips all handling, so the list, the empty-state panel and the
            // adapter stay as they were.
            if (!response.equals("")) {
                try {
                    JSONObject jo = new JSONObject(response);
                    String status = jo.getString("status");
                    // Status "1" means success. Any other status toasts the server's msg and
                    // leaves the list unchanged.
                    if (status.equals("1")) {
                        // Cleared only after success is confirmed, so a failure status keeps the
                        // previous rows.
                        list_quiz.clear();
                        String data = jo.getString("data");
                        JSONArray ja_sepeakers = new JSONArray(data);
                        // An empty array shows the no-polls panel. The list was already cleared,
                        // so no rows remain after the notify below.
                        if(ja_sepeakers.length()==0){
                            rl_noquiz.setVisibility(View.VISIBLE);
                            txt_nodata.setText("NO POLLS FOUND");
                        }else{
                            rl_noquiz.setVisibility(View.GONE);
                            for (int i = 0; i < ja_sepeakers.length(); i++) {
                                // Each element is turned back into text and parsed again as a
                                // JSONObject.
                                JSONObject jo_speakers = new JSONObject(ja_sepeakers.get(i).toString());
                                String id = jo_speakers.getString("id");
                                String title = jo_speakers.getString("title");
                                String time_per_question = jo_speakers.getString("time_per_question");
                                String image = jo_speakers.getString("image");
                                String start_on = jo_speakers.getString("start_on");
                                String end_on = jo_speakers.getString("end_on");
                                String max_delay_allowed = jo_speakers.getString("max_delay_allowed");
                                String quizstatus = jo_speakers.getString("status");
                                // Only "description" is optional and becomes "" when absent. Any
                                // other missing key throws JSONException and ends the loop. The
                                // items added so far stay and are shown, the scheduling for later
                                // items is skipped, and the error is toasted.
                                String description = jo_speakers.has("description")?jo_speakers.getString("description"):"";
                                // Numbered from 1, so the first poll in the array gets "1".
                                String quiznumber = (i+1)+"";
                                item_quiz = new ListItemQuiz(id, title, time_per_question, image, start_on, end_on,
                                        max_delay_allowed, quizstatus,quiznumber,description);
                                list_quiz.add(item_quiz);
                                /*Schedule Starting Quiz Refresh*/
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                                // dif is the wait until the start in milliseconds. A start 90000
                                // ms ahead gives dif 90000 and diffInSec 90; a start already
                                // passed gives a negative dif and posts nothing.
                                long starttimeinmills = simpleDateFormat.parse(start_on).getTime();
                                long currenttimeinmillis = Calendar.getInstance().getTimeInMillis();
                                long dif = starttimeinmills - currenttimeinmillis;
                                long diffInSec = TimeUnit.MILLISECONDS.toSeconds(dif);
                                // A load that finishes after onPause posts nothing, since onPause
                                // has already cleared the handler and would not see later posts.
                                if(dif>0 && isResumed()){
                                    // The Handler is tied to the main looper, so loadData runs on
                                    // the UI thread. Every list load on the shown screen posts one
                                    // delayed reload for each poll that has not started yet.
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            loadData();
                                            Logger.log("reloading");
                                        }
                                    },dif);
                                }
                                Logger.log("starts in: "+diffInSec+" sec");
                            }
                        }
                        // Runs for both empty and filled arrays, so the adapter reflects the
                        // cleared or refilled list.
                        mAdapter.notifyDataSetChanged();
                    } else {
                        String msg = jo.getString("msg");
                        CMethods.ShowToast(getActivity(), msg);
                    }
                } catch (JSONException | ParseException e) {
                    e.printStackTrace();
                    // Notifies anyway, so the rows added before the error are shown.
                    mAdapter.notifyDataSetChanged();
                    CMethods.ShowToast(getActivity(), e.toString());
                }
            }
        }
    }

    /**
     * Fetches one poll's questions by the id in params[0], then either opens the answering screen
     * or tells the user why not.
     */
    class GetPollAsyncTask extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        String response;
        String id;
        @Override
        protected void onPreExecute() {
            pd = CMethods.ShowAnimatedLoader(getActivity());
            pd.setMessage("Please wait...");
            pd.setCancelable(false);
            pd.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            RequestGetPoll _request = new RequestGetPoll(getActivity());
            response = _request.requestInit(params[0]);
            // Kept so onPostExecute can pass the same id on to PollAnsweringActivity.
            id = params[0];
            return null;
        }
        @Override
        protected void onProgressUpdate(String... progress) {
        }
        @Override
        protected void onPostExecute(String file_url) {
            if (pd.isShowing()) {
                pd.dismiss();
            }
            if (!response.equals("")) {
                try {
                    JSONObject jo = new JSONObject(response);
                    if (jo.getString("status").equals("1")) {
                        // Compares the raw text of data with "[]", so only that exact form counts
                        // as no questions available.
                        if(jo.getString("data").equals("[]")){
                            CMethods.showAlertDialogueOK(getActivity(), "Error", "Poll questions not available");
                        }else{
                            String data = jo.getString("data");
                            Intent intent = new Intent(getActivity(), PollAnsweringActivity.class);
                            // The questions are passed on as JSON text for the answering activity
                            // to read.
                            intent.putExtra("data", data);
                            intent.putExtra("id", id);
                            startActivity(intent);
                        }

                    }else {
                        // A non-success status shows the server's msg in a non-cancelable dialog.
                        // Back does not close it; only its OK text does.
                        final String msg = jo.getString("msg");
                        final Dialog dialog = new Dialog(getActivity());
                        dialog.setContentView(R.layout.alert_dialogue_ok);
                        dialog.setTitle(null);
                        dialog.setCancelable(false);
                        TextView txt_title = (TextView) dialog.findViewById(R.id.txt_title);
                        TextView txt_subtitle = (TextView) dialog.findViewById(R.id.txt_subtitle);
                        TextView txt_ok = (TextView) dialog.findViewById(R.id.txt_ok);
                        txt_title.setText("Message");
                        txt_subtitle.setText(msg);
                        txt_ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                        // A transparent window background leaves only the layout's own drawing
                        // visible. The animation style is set on the window's attributes before it
                        // is shown.
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.getWindow().getAttributes().windowAnimations = R.style.PassChangeDialogAnimation;
                        dialog.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
