/*
 * Fetches the quiz list from the server and shows it as cards in a RecyclerView, each card opening
 * the instructions screen for its quiz. loadData starts a GetQuizAsyncTask, which fetches the
 * reply on a background thread, then parses it on the UI thread and clears and refills list_quiz.
 * AdapterQuiz draws from that same list object. For each quiz whose start time still lies ahead,
 * the task posts a delayed reload on handler, and onPause clears those posts. On bind, AdapterQuiz
 * formats each start time and stores the quiz fields as view tags, which its click listener reads
 * back into Intent extras.
 */
package com.garvenor.mid_dermacon.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import com.garvenor.mid_dermacon.http.RequestGetQuizList;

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

/**
 * Lists quizzes from the server. The list reloads on every resume, on pull-to-refresh, on the
 * refresh callback from MainActivity, and again when each quiz that has not yet started reaches
 * its start time while the list is shown.
 */
public class FragmentQuiz extends Fragment {
    private View rootView;
    RecyclerView recyclerview;
    RecyclerView.Adapter mAdapter;
    RecyclerView.LayoutManager mLayoutManager;
    RelativeLayout rl_noquiz;
    SwipeRefreshLayout swiperefresh;
    /** Runs the reloads waiting for an upcoming quiz's start, while this screen is shown. */
    Handler handler = new Handler();


    public FragmentQuiz() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_speakers, container, false);
        recyclerview = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        rl_noquiz = (RelativeLayout) rootView.findViewById(R.id.rl_noquiz);
        swiperefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);
        swiperefresh.setColorSchemeColors(Color.parseColor("#064167"));

        // The adapter keeps a reference to this exact list, and GetQuizAsyncTask only clears and
        // refills it in place. Assigning a new list to list_quiz later would leave the adapter
        // drawing the old one.
        list_quiz = new ArrayList<ListItemQuiz>();
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerview.setLayoutManager(mLayoutManager);
        mAdapter = new AdapterQuiz(getActivity(), list_quiz);
        recyclerview.setAdapter(mAdapter);

        ((MainActivity) getActivity()).setFragmentRefreshListener(new MainActivity.FragmentRefreshListener() {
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
                // The pull spinner is hidden as soon as the load starts, not when it ends; the
                // task's progress dialog shows the wait instead.
                swiperefresh.setRefreshing(false);
            }
        });

        AnalyticsUtil.setScreenName(getActivity(), AnalyticsUtil.SCREEN_QUIZ_LIST);

        return rootView;
    }


    //Server data
    class GetQuizAsyncTask extends AsyncTask<String, String, String> {

        Context _ctx;
        ProgressDialog pd;
        String response;

        public GetQuizAsyncTask(Context _ctx) {
            this._ctx = _ctx;
        }

        /**
         * Before starting background thread
         * Show Progress Bar Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog cannot be cancelled, so it blocks the screen until onPostExecute
            // dismisses it, whatever the reply.
            pd = CMethods.ShowAnimatedLoader(getActivity());
            pd.setMessage("Please wait...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs on the background thread. AsyncTask makes this field write visible to
            // onPostExecute, which runs later on the UI thread.
            RequestGetQuizList _request = new RequestGetQuizList(_ctx);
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

            // An empty reply only dismisses the dialog, and the list keeps the items it already
            // showed.
            if (!response.equals("")) {
                try {
                    JSONObject jo = new JSONObject(response);
                    String status = jo.getString("status");
                    // The list is cleared only when status is "1". Any other status toasts the
                    // server's msg and leaves the previous items on screen.
                    if (status.equals("1")) {
                        list_quiz.clear();
                        String data = jo.getString("data");
                        // data is read as a string and parsed again as an array. A data field that
                        // is not a JSON array throws JSONException, which the catch below handles.
                        JSONArray ja_sepeakers = new JSONArray(data);

                        // The list has already been cleared, so the notify after this branch also
                        // empties the cards while the no-quiz panel shows.
                        if (ja_sepeakers.length() == 0) {
                            rl_noquiz.setVisibility(View.VISIBLE);
                        } else {
                            rl_noquiz.setVisibility(View.GONE);

                            for (int i = 0; i < ja_sepeakers.length(); i++) {
                                // Every key read below must be present. A missing key makes
                                // getString throw JSONException, which stops the loop just as a
                                // bad start_on does.
                                JSONObject jo_speakers = new JSONObject(ja_sepeakers.get(i).toString());
                                String id = jo_speakers.getString("id");
                                String title = jo_speakers.getString("title");
                                String time_per_question = jo_speakers.getString("time_per_question");
                                String image = jo_speakers.getString("image");
                                String start_on = jo_speakers.getString("start_on");
                                String end_on = jo_speakers.getString("end_on");
                                String max_delay_allowed = jo_speakers.getString("max_delay_allowed");
                                String quizstatus = jo_speakers.getString("status");
                                String description = jo_speakers.getString("description");

                                // A 1-based position in the reply, so the third element becomes
                                // "3". It does not come from the server's id.
                                String quiznumber = "" + (i + 1);

                                // The item is added before its start_on is parsed. If start_on
                                // does not parse, the ParseException ends the loop, and the items
                                // added so far stay in the list and are shown with the error.
                                item_quiz = new ListItemQuiz(id, title, time_per_question, image, start_on, end_on, max_delay_allowed, quizstatus, quiznumber, description);
                                list_quiz.add(item_quiz);

                                // start_on is read as day-month-year with a 24-hour clock and
                                // taken as UTC, the same way the adapter reads it when binding.
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                                Date stratDate = simpleDateFormat.parse(start_on);
                                long starttimeinmills = stratDate.getTime();
                                long currenttimeinmillis = Calendar.getInstance().getTimeInMillis();
                                // A positive dif means the quiz has not started yet. If the start
                                // is 90,000 ms ahead, dif is 90000, diffInSec logs as 90, and a
                                // reload is posted 90 s later. Quizzes already started give dif <=
                                // 0 and post nothing.
                                long dif = starttimeinmills - currenttimeinmillis;
                                long diffInSec = TimeUnit.MILLISECONDS.toSeconds(dif);

                                // Reload the list once a not yet started quiz begins
                                if (dif > 0 && isResumed()) {
                                    // The Handler is created on the UI thread, so loadData runs
                                    // there when the quiz starts. Each load on the shown screen
                                    // schedules its own posts, so repeated loads leave several
                                    // pending reloads for the same start time.
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            loadData();
                                            Logger.log("reloading");
                                        }
                                    },dif );
                                }
                                Logger.log("starts in: "+diffInSec+" sec");
                            }  //for loop ends here
                        }//else ends here


                        // The adapter is notified once, after the whole list is rebuilt, rather
                        // than once per item.
                        mAdapter.notifyDataSetChanged();
                    } else {
                        String msg = jo.getString("msg");
                        CMethods.ShowToast(getActivity(), msg);
                    }
                } catch (JSONException | ParseException e) {
                    e.printStackTrace();
                    // The adapter is notified here too, so the items added before the failure
                    // appear even though the loop stopped early.
                    mAdapter.notifyDataSetChanged();
                    CMethods.ShowToast(getActivity(), e.toString());
                }
            }
        }

    }

    /**
     * Each call builds a new task, because an AsyncTask instance can run only once. Plain
     * execute() queues tasks on AsyncTask's serial executor, so overlapping loads run one after
     * another, and each one clears and refills the list.
     */
    public void loadData() {
        GetQuizAsyncTask _task = new GetQuizAsyncTask(getActivity());
        _task.execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This also gives the first fetch after onCreateView, and it sets the handler posts again
        // after onPause cleared them.
        loadData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The pending reloads stop with the screen; the load on resume schedules them again.
        handler.removeCallbacksAndMessages(null);
    }


    /**
     * item_quiz only holds the item being built inside the parse loop. list_quiz is the list the
     * adapter shares.
     */
    ListItemQuiz item_quiz;
    List<ListItemQuiz> list_quiz;

    /**
     * Holds one quiz exactly as the server sent it. Every field stays an unconverted string, and
     * nothing changes after construction.
     */
    public class ListItemQuiz {

        private String id;
        private String title;
        private String time_per_question;
        private String image;
        private String start_on;
        private String end_on;
        private String max_delay_allowed;
        private String quizstatus;
        private String quiznumber;
        private String description;


        public ListItemQuiz(String id, String title, String time_per_question, String image, String start_on, String end_on, String max_delay_allowed, String quizstatus, String quiznumber, String description) {

            this.id = id;
            this.title = title;
            this.time_per_question = time_per_question;
            this.image = image;
            this.start_on = start_on;
            this.end_on = end_on;
            this.max_delay_allowed = max_delay_allowed;
            this.quizstatus = quizstatus;
            this.quiznumber = quiznumber;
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
     * Binds list_quiz to cards. Any failure while binding an item is caught and shown as a toast,
     * so one bad item does not stop the others.
     */
    class AdapterQuiz extends RecyclerView.Adapter<AdapterQuiz.ViewHolder> {

        Context mContext;
        List<ListItemQuiz> mItems;

        class ViewHolder extends RecyclerView.ViewHolder {
            public TextView txt_date, txt_month, txt_year, txt_title, txt_status, txt_time;
            public RelativeLayout rl_main, rl_2;


            public ViewHolder(View itemView) {
                super(itemView);

                txt_date = (TextView) itemView.findViewById(R.id.txt_date);
                txt_month = (TextView) itemView.findViewById(R.id.txt_month);
                txt_year = (TextView) itemView.findViewById(R.id.txt_year);
                txt_title = (TextView) itemView.findViewById(R.id.txt_title);
                txt_status = (TextView) itemView.findViewById(R.id.txt_status);
                txt_time = (TextView) itemView.findViewById(R.id.txt_time);
                rl_main = (RelativeLayout) itemView.findViewById(R.id.rl_main);
                rl_2 = (RelativeLayout) itemView.findViewById(R.id.rl_2);
            }
        }

        public AdapterQuiz(Context ctx, List<ListItemQuiz> items) {
            mContext = ctx;
            mItems = items;
        }

        @Override
        public AdapterQuiz.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.itemcard_quiz, viewGroup, false);
            ViewHolder viewHolder = new ViewHolder(v);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(AdapterQuiz.ViewHolder viewHolder, int i) {

            // Position i matches the list order because the list is replaced only as a whole,
            // followed by a full notify.
            ListItemQuiz nature = mItems.get(i);


            // Row colours alternate by position, so they shift whenever items are added or removed
            // before a row.
            if (i % 2 == 0) {
                //even
                viewHolder.rl_main.setBackgroundResource(R.color.listEvenItemBgColor);
            } else {
                //odd
                viewHolder.rl_main.setBackgroundResource(R.color.listOddItemBgColor);
            }


            try {
                viewHolder.txt_title.setText(nature.getTitle());

                // Upper-cases only the first character, so "active" shows as "Active". An empty
                // status throws StringIndexOutOfBoundsException, which the catch at the end turns
                // into a toast.
                String upperString = nature.getQuizstatus().substring(0, 1).toUpperCase() + nature.getQuizstatus().substring(1);
                viewHolder.txt_status.setText(upperString);

                // The match ignores case, so "Active" and "ACTIVE" both get the first colour.
                // Every other status gets the second.
                if (nature.getQuizstatus().toLowerCase().equals("active")) {
                    viewHolder.txt_status.setTextColor(Color.parseColor("#46c4e1"));
                } else {
                    viewHolder.txt_status.setTextColor(Color.parseColor("#F5B873"));
                }

                String startsOn = nature.getStart_on();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date myDate = simpleDateFormat.parse(startsOn);

                // These formatters use the device's default time zone, so the card shows local
                // time for a start parsed as UTC. For example, 23:30 UTC shows as 05:00 AM at
                // UTC+5:30, and the day shown moves on by one.
                SimpleDateFormat finaldate = new SimpleDateFormat("dd");
                SimpleDateFormat finalmonth = new SimpleDateFormat("MMM");
                SimpleDateFormat finalyear = new SimpleDateFormat("yyyy");
                // Twelve-hour clock with AM/PM marker, for example 02:30 PM.
                SimpleDateFormat finaltime = new SimpleDateFormat("hh:mm a");


                String strdate = finaldate.format(myDate);
                String strmonth = finalmonth.format(myDate);
                String stryear = finalyear.format(myDate);
                String strtime = finaltime.format(myDate);

                viewHolder.txt_date.setText(strdate);
                viewHolder.txt_month.setText(strmonth);
                viewHolder.txt_year.setText(stryear);
                viewHolder.txt_time.setText(strtime);

                // The fields are stored on the view under keys id1 to id5, so the listener reads
                // whatever was bound to this recycled view last, not a captured item.
                viewHolder.rl_main.setTag(R.id.id1, nature.getId());
                viewHolder.rl_main.setTag(R.id.id2, nature.getDescription());
                viewHolder.rl_main.setTag(R.id.id3, nature.getTime_per_question());
                viewHolder.rl_main.setTag(R.id.id4, nature.getTitle());
                viewHolder.rl_main.setTag(R.id.id5, nature.getQuizstatus());


                // A fresh listener is set on each bind. It passes id, description, time per
                // question, title and status as string extras under the names the instructions
                // screen is given.
                viewHolder.rl_main.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String id = view.getTag(R.id.id1).toString();
                        String description = view.getTag(R.id.id2).toString();
                        String timeavailable = view.getTag(R.id.id3).toString();
                        String title = view.getTag(R.id.id4).toString();
                        String status = view.getTag(R.id.id5).toString();
                        Intent intent = new Intent(getActivity(), QuizInstructionsActivity.class);
                        intent.putExtra("id", id);
                        intent.putExtra("description", description);
                        intent.putExtra("timeavailable", timeavailable);
                        intent.putExtra("title", title);
                        intent.putExtra("status", status);
                        getActivity().startActivity(intent);
                    }
                });

            } catch (Exception ex) {
                // Binding stops at the failing step. If the step that fails is start_on parsing,
                // the date texts, tags and click listener keep whatever this recycled view held
                // before.
                CMethods.ShowToast(mContext, ex.toString());
            }

        }

        @Override
        public int getItemCount() {
            // Counts the shared list as it stands, so it reflects the latest clear and refill.
            return mItems.size();
        }
    }
}
