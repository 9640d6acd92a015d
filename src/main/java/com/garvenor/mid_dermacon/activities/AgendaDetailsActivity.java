/*
 * Shows one agenda session's details and lets the user rate it. The session JSON comes either from
 * the launching intent's "data" extra or, for a push-notification launch, from a server request
 * made by GetAgendaDatailsAsyncTask, which runs alongside NotificationReadAsync marking the
 * notification read. Both paths fill the same views with matching parsing steps. The page's star
 * strip and two identical rating dialogs share ratingFloat, the stored rating, and selectedrating,
 * the dialog's pick; SubmitRatingAsyncTask sends selectedrating with agendaid and on success
 * copies it into ratingFloat and the strip. Back navigation always goes through onBack, so
 * notification launches return to MainActivity.
 */
package com.garvenor.mid_dermacon.activities;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvenor.mid_dermacon.R;
import com.garvenor.mid_dermacon.adapters.AdapterSessionSpeaker;
import com.garvenor.mid_dermacon.adapters.ListItemSessionSpeaker;
import com.garvenor.mid_dermacon.analytics.AnalyticsUtil;
import com.garvenor.mid_dermacon.helperclasses.CMethods;
import com.garvenor.mid_dermacon.helperclasses.Logger;
import com.garvenor.mid_dermacon.http.RequestGetAgendaDetails;
import com.garvenor.mid_dermacon.http.RequestNotificationReadUnread;
import com.garvenor.mid_dermacon.http.RequestSubmitRating;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * View references and rating state are fields so the listeners and the inner AsyncTask classes,
 * which are non-static and reach this instance, can read and update them after onCreate returns.
 */
public class AgendaDetailsActivity extends AppCompatActivity{

    /**
     * txt_moderators and txt_chairman are built by appending names to their current text, so each
     * is filled once per load.
     */
    TextView txt_title, txt_location, txt_desc,txt_desc_readmore, txt_date, txt_fromtime, txt_fromtime_ampm,
            txt_totime, txt_totime_ampm,txt_session_status,txt_rate_popup,txt_chairman,txt_moderators;
    /**
     * rl_rating_images is the star strip on the page; setSelectedRating casts each of its children
     * to ImageView.
     */
    RelativeLayout rl_rating_images, rl_chairman, rl_moderators;
    /**
     * Stored rating of the session, parsed from the "rating" JSON string and replaced by
     * selectedrating after a successful submit; whole values 1 to 5 map to star index value minus
     * one.
     */
    float ratingFloat;
    /**
     * agendaid and agendtitle are set while parsing the session JSON; agendaid is what the submit
     * task sends, and agendtitle appears in its success message.
     */
    String data,agendaid,agendtitle;
    ImageView img_back;
    RecyclerView recyclerview;

    /**
     * 0 while the description is collapsed to viewMoreLinesCount lines, 1 while expanded; flipped
     * only by the read-more toggle.
     */
    int overview_flag = 0;
    /**
     * Rating chosen in whichever dialog is open: the truncated ratingFloat when it opens, then 1
     * to 5 after a star tap. SubmitRatingAsyncTask reads this field again once the server answers.
     */
    int selectedrating=0;
    /**
     * Number of description lines shown while collapsed.
     */
    int viewMoreLinesCount = 4;

    RecyclerView.Adapter mAdapter;
    RecyclerView.LayoutManager mLayoutManager;
    /**
     * Last speaker item built; reassigned on each loop pass.
     */
    ListItemSessionSpeaker item_speaker;
    /**
     * Backing list handed to AdapterSessionSpeaker; the loaders add to it and then call
     * notifyDataSetChanged so the RecyclerView shows the new rows.
     */
    List<ListItemSessionSpeaker> list_speakers;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agenda_details);

        txt_title = (TextView) findViewById(R.id.txt_title);
        txt_location = (TextView) findViewById(R.id.txt_location);
        txt_desc = (TextView) findViewById(R.id.txt_desc);
        txt_desc_readmore = (TextView) findViewById(R.id.txt_desc_readmore);
        txt_chairman = (TextView) findViewById(R.id.txt_chairman);
        txt_moderators = (TextView) findViewById(R.id.txt_moderators);
        rl_chairman = (RelativeLayout) findViewById(R.id.rl_chairman);
        rl_moderators = (RelativeLayout) findViewById(R.id.rl_moderators);

        rl_rating_images = (RelativeLayout) findViewById(R.id.rl_rating_images);

        img_back = (ImageView) findViewById(R.id.img_back);

        txt_date = (TextView) findViewById(R.id.txt_date);
        txt_fromtime = (TextView) findViewById(R.id.txt_fromtime);
        txt_fromtime_ampm = (TextView) findViewById(R.id.txt_fromtime_ampm);
        txt_totime = (TextView) findViewById(R.id.txt_totime);
        txt_totime_ampm = (TextView) findViewById(R.id.txt_totime_ampm);
        txt_session_status = (TextView) findViewById(R.id.txt_session_status);
        txt_rate_popup = (TextView) findViewById(R.id.txt_rate_popup);

        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        // The list and adapter must exist before either load path, because both add speakers to
        // list_speakers and notify mAdapter.
        list_speakers = new ArrayList<>();
        mLayoutManager = new LinearLayoutManager(this);
        recyclerview.setLayoutManager(mLayoutManager);
        mAdapter = new AdapterSessionSpeaker(this, list_speakers);
        recyclerview.setAdapter(mAdapter);
        // Not focusable, so the list does not take focus from the surrounding views when the
        // screen opens.
        recyclerview.setFocusable(false);

        if (getIntent().hasExtra("from")) // Handle from Push Notification
        {
            // A "from" extra with any other value matches neither branch, so no session is loaded
            // and the views keep their layout contents.
            if (getIntent().getStringExtra("from").equals(getResources().getString(R.string.from_push_notification)))
            {
                // elementid carries the agenda id to fetch; notificationid names the notification
                // to mark read.
                String notify_agenda_id = getIntent().getStringExtra("elementid");

                // The details request runs on a worker thread; its onPostExecute fills the views
                // on the UI thread.
                GetAgendaDatailsAsyncTask _task = new GetAgendaDatailsAsyncTask(AgendaDetailsActivity.this);
                _task.execute(notify_agenda_id);

                // Marks the notification read at the same time; the result is only logged.
                new NotificationReadAsync().execute(getIntent().getStringExtra("notificationid"));

            }
        }
        else {

            // Launch without "from": the whole session JSON arrives in the intent, so no network
            // call is made.
            data = getIntent().getStringExtra("data");

            try {
                // Each getString below throws JSONException if its key is absent, so every one of
                // these keys must be present in the intent data.
                JSONObject jo = new JSONObject(data);

                String id = jo.getString("id");
                agendaid = id;
                String event_id = jo.getString("event_id");
                String title = jo.getString("title");
                agendtitle = title;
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
                String rating = jo.getString("rating");
                String speakers = jo.getString("speakers");
                String moderators = jo.getString("moderators");
                String chair_persons = jo.getString("chair_persons");

                // Non-numeric text throws NumberFormatException, caught below. Values other than
                // exactly 1 to 5, such as 0 or 3.5, match no branch and leave the strip as the
                // layout draws it.
                ratingFloat = Float.parseFloat(rating);

                if (ratingFloat == 1)
                {
                    // Rating n fills stars 0 through n - 1; for 1 only the first star is filled.
                    setSelectedRating(rl_rating_images, 0);

                }
                else if (ratingFloat == 2)
                {
                    setSelectedRating(rl_rating_images, 1);
                }
                else if (ratingFloat == 3)
                {
                    setSelectedRating(rl_rating_images, 2);
                }
                else if (ratingFloat == 4)
                {
                    setSelectedRating(rl_rating_images, 3);
                }
                else if (ratingFloat == 5)
                {
                    setSelectedRating(rl_rating_images, 4);
                }
                txt_title.setText(title);
                txt_location.setText(location);

                txt_desc.setText(description);

                // Server timestamps are read as "dd-MM-yyyy HH:mm:ss" in UTC, while the output
                // formats use the device's default time zone; a value at 22:30 UTC shown on a
                // device at UTC+05:30 falls on the next calendar day.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                SimpleDateFormat requiredFormat = new SimpleDateFormat("dd MMM yyyy");

                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

                // parse throws ParseException when the text does not fit the pattern; the outer
                // catch handles it.
                Date myDate = simpleDateFormat.parse(date);
                String finaldate = requiredFormat.format(myDate);
                txt_date.setText(finaldate);


                SimpleDateFormat requiredFormatFromTime = new SimpleDateFormat("hh:mm");
                SimpleDateFormat requiredFormatAMPM = new SimpleDateFormat("a");
                SimpleDateFormat requiredFormatToTime = new SimpleDateFormat("hh:mm");

                // The zone is already UTC; time_from and time_to use the same full date-time
                // pattern as date.
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

                Date myDateFromTime = simpleDateFormat.parse(time_from);
                Date myDateToTime = simpleDateFormat.parse(time_to);
                // The 12-hour clock is split over two views: 14:30 UTC on a UTC device gives
                // "02:30" plus the marker "PM", the marker text following the default locale.
                String fromtime = requiredFormatFromTime.format(myDateFromTime);
                String fromtimeampm = requiredFormatAMPM.format(myDateFromTime);
                String totime = requiredFormatToTime.format(myDateToTime);
                String totimeampm = requiredFormatAMPM.format(myDateToTime);

                txt_fromtime.setText(fromtime);
                txt_fromtime_ampm.setText(fromtimeampm);
                txt_totime.setText(totime);
                txt_totime_ampm.setText(totimeampm);

                txt_session_status.setText(status);


                //Set Speakers
                JSONArray ja_speakers = new JSONArray(speakers);
                // Each element is parsed again from its string form; id, name, profile, image,
                // email, topic, from and to are all required.
                for (int i=0; i<ja_speakers.length(); i++)
                {
                    JSONObject jo_speaker = new JSONObject(ja_speakers.get(i).toString());
                    String name = jo_speaker.getString("name");
                    String profile = jo_speaker.getString("profile");
                    String image = jo_speaker.getString("image");
                    String email = jo_speaker.getString("email");
                    String topic = jo_speaker.getString("topic");
                    String from = jo_speaker.getString("from");
                    String to = jo_speaker.getString("to");
                    // from and to are joined as given, so "10:00" and "10:30" become
                    // "10:00-10:30".
                    String time = from+"-"+to;

                    String speaker_id = jo_speaker.getString("id");
                    // The speaker's full JSON text is stored on the item along with the extracted
                    // fields.
                    String speaker_data = ja_speakers.get(i).toString();

                    item_speaker = new ListItemSessionSpeaker(image, name, profile, email, topic, time, speaker_id, speaker_data);
                    list_speakers.add(item_speaker);

                }
                // One notify after the loop refreshes every row added.
                mAdapter.notifyDataSetChanged();

                //Set Moderators/Chairman accordingly
                JSONArray ja_moderatorators = new JSONArray(moderators);
                // Names are appended to the view's current text with ", " between them and nothing
                // after the last: A, B, C gives "A, B, C". Each object must also carry id,
                // profile, mobile_no, email, bio and image.
                for (int i=0; i<ja_moderatorators.length(); i++)
                {
                    JSONObject jo_moderatorators = new JSONObject(ja_moderatorators.get(i).toString());
                    jo_moderatorators.getString("id");
                    String name = jo_moderatorators.getString("name");
                    String profile = jo_moderatorators.getString("profile");
                    String mobile_no = jo_moderatorators.getString("mobile_no");
                    String email = jo_moderatorators.getString("email");
                    String bio = jo_moderatorators.getString("bio");
                    String image = jo_moderatorators.getString("image");

                    if (i == ja_moderatorators.length()-1)
                    {
                        txt_moderators.setText(txt_moderators.getText() + name);
                    }
                    else
                    {
                        txt_moderators.setText(txt_moderators.getText() + name + ", ");
                    }

                }
                // An empty moderators array hides rl_moderators.
                if (ja_moderatorators.length() == 0)
                {
                    rl_moderators.setVisibility(View.GONE);
                }
                JSONArray ja_chairmans = new JSONArray(chair_persons);
                for (int i=0; i<ja_chairmans.length(); i++)
                {
                    JSONObject jo_chairmans = new JSONObject(ja_chairmans.get(i).toString());
                    jo_chairmans.getString("id");
                    String name = jo_chairmans.getString("name");
                    String profile = jo_chairmans.getString("profile");
                    String mobile_no = jo_chairmans.getString("mobile_no");
                    String email = jo_chairmans.getString("email");
                    String bio = jo_chairmans.getString("bio");
                    String image = jo_chairmans.getString("image");

                    // Chair persons are joined the same way but with "," and no space: A, B gives
                    // "A,B".
                    if (i == ja_chairmans.length()-1)
                    {
                        txt_chairman.setText(txt_chairman.getText() + name);
                    }
                    else
                    {
                        txt_chairman.setText(txt_chairman.getText() + name + ",");
                    }

                }
                // An empty chair_persons array hides rl_chairman.
                if (ja_chairmans.length() == 0)
                {
                    rl_chairman.setVisibility(View.GONE);
                }
            }
            catch (Exception e)
            {
                // Any exception during parsing, formatting or rating conversion stops the load at
                // that point; views already set keep their values, and the exception text is shown
                // and logged.
                CMethods.ShowToast(AgendaDetailsActivity.this, e.toString());
                Logger.log(e.toString());
            }
        }

        // Runs on both paths; on the push path the description text arrives later, and the
        // four-line limit still applies to it.
        collapseTextView(txt_desc, viewMoreLinesCount);
        // The toggle is driven by overview_flag, not by the view's current line count.
        txt_desc_readmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (overview_flag == 0)
                {
                    overview_flag=1;
                    // Animates up to the full laid-out line count and relabels the control so the
                    // next tap collapses.
                    expandTextView(txt_desc);
                    txt_desc_readmore.setText("LESS");
                }
                else
                {
                    // Animates back to the collapsed line count and restores the MORE label.
                    overview_flag=0;
                    collapseTextViewWithAnimation(txt_desc, viewMoreLinesCount);
                    txt_desc_readmore.setText("MORE");
                }

            }
        });


        // The on-screen back arrow takes the same route as the system back key.
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onBack();
            }
        });


        // Tapping the star strip opens a rating dialog; the txt_rate_popup handler below builds
        // the same dialog.
        rl_rating_images.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A new dialog is built on each tap; its views and listeners are local to this
                // tap, while the chosen value goes to the shared selectedrating field.
                final Dialog dialog = new Dialog(AgendaDetailsActivity.this);

                dialog.setContentView(R.layout.dialogue_rating);
                dialog.setTitle(null);

                TextView txt_submit = (TextView)dialog.findViewById(R.id.txt_submit);
                TextView txt_cancel = (TextView)dialog.findViewById(R.id.txt_cancel);

                TextView txt_rating_label = (TextView)dialog.findViewById(R.id.txt_rating_label);

                RelativeLayout rl_rating = (RelativeLayout)dialog.findViewById(R.id.rl_rating);

                ImageView img_rating1 = (ImageView)dialog.findViewById(R.id.img_rating1);
                ImageView img_rating2 = (ImageView)dialog.findViewById(R.id.img_rating2);
                ImageView img_rating3 = (ImageView)dialog.findViewById(R.id.img_rating3);
                ImageView img_rating4 = (ImageView)dialog.findViewById(R.id.img_rating4);
                ImageView img_rating5 = (ImageView)dialog.findViewById(R.id.img_rating5);

                // The dialog opens showing the stored rating, and Submit sends it unless a star is
                // tapped; 0 if there is none.
                selectedrating = (int) ratingFloat;
                // Prefills the dialog's stars and "n/5" label from the stored rating with the same
                // index mapping as the page strip.
                if (ratingFloat == 1)
                {
                    setSelectedRating(rl_rating, 0);
                    txt_rating_label.setText("1/5");
                }
                else if (ratingFloat == 2)
                {
                    setSelectedRating(rl_rating, 1);
                    txt_rating_label.setText("2/5");
                }
                else if (ratingFloat == 3)
                {
                    setSelectedRating(rl_rating, 2);
                    txt_rating_label.setText("3/5");
                }
                else if (ratingFloat == 4)
                {
                    setSelectedRating(rl_rating, 3);
                    txt_rating_label.setText("4/5");
                }
                else if (ratingFloat == 5)
                {
                    setSelectedRating(rl_rating, 4);
                    txt_rating_label.setText("5/5");
                }

                txt_submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Dismissed before sending, so only the task's loader shows while waiting;
                        // the page strip changes only after the server confirms.
                        dialog.dismiss();

                        SubmitRatingAsyncTask _task = new SubmitRatingAsyncTask(AgendaDetailsActivity.this);
                        // Sends the agenda id and the rating as strings, for example "3" for three
                        // stars; with no stored rating and no star tapped this is "0".
                        _task.execute(agendaid, selectedrating+"");
                    }
                });

                // Cancel leaves ratingFloat and the page strip as they were; selectedrating keeps
                // the last tapped value until a dialog opens again.
                txt_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();

                    }
                });

                // Each star highlights up to its own index and stores its 1-based value: star 1 is
                // index 0 and value 1.
                img_rating1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        setSelectedRating(rl_rating, 0);

                        selectedrating=1;
                        txt_rating_label.setText(selectedrating+"/5");

                    }
                });

                img_rating2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        setSelectedRating(rl_rating, 1);

                        selectedrating=2;
                        txt_rating_label.setText(selectedrating+"/5");
                    }
                });
                img_rating3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        setSelectedRating(rl_rating, 2);

                        selectedrating=3;
                        txt_rating_label.setText(selectedrating+"/5");
                    }
                });
                img_rating4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        setSelectedRating(rl_rating, 3);

                        selectedrating=4;
                        txt_rating_label.setText(selectedrating+"/5");
                    }
                });
                img_rating5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        setSelectedRating(rl_rating, 4);

                        selectedrating=5;
                        txt_rating_label.setText(selectedrating+"/5");
                    }
                });

                // A transparent window background lets the dialog layout's own shape show;
                // windowAnimations applies the enter and exit style.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialog.getWindow().getAttributes().windowAnimations = R.style.PassChangeDialogAnimation;
                dialog.show();
            }
        });

        // Second entry point to the rating dialog, built the same way as the star strip's.
        txt_rate_popup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final Dialog dialog = new Dialog(AgendaDetailsActivity.this);

                dialog.setContentView(R.layout.dialogue_rating);
                dialog.setTitle(null);

                TextView txt_submit = (TextView)dialog.findViewById(R.id.txt_submit);
                TextView txt_cancel = (TextView)dialog.findViewById(R.id.txt_cancel);

                TextView txt_rating_label = (TextView)dialog.findViewById(R.id.txt_rating_label);

                RelativeLayout rl_rating = (RelativeLayout)dialog.findViewById(R.id.rl_rating);

                ImageView img_rating1 = (ImageView)dialog.findViewById(R.id.img_rating1);
                ImageView img_rating2 = (ImageView)dialog.findViewById(R.id.img_rating2);
                ImageView img_rating3 = (ImageView)dialog.findViewById(R.id.img_rating3);
                ImageView img_rating4 = (ImageView)dialog.findViewById(R.id.img_rating4);
                ImageView img_rating5 = (ImageView)dialog.findViewById(R.id.img_rating5);

                // The cast truncates toward zero: a stored 3.5 becomes 3, while no branch below
                // matches 3.5, so the stars and label start as the layout draws them.
                selectedrating = (int) ratingFloat;
                if (ratingFloat == 1)
                {
                    setSelectedRating(rl_rating, 0);
                    txt_rating_label.setText("1/5");
                }
                else if (ratingFloat == 2)
                {
                    setSelectedRating(rl_rating, 1);
                    txt_rating_label.setText("2/5");
                }
                else if (ratingFloat == 3)
                {
                    setSelectedRating(rl_rating, 2);
                    txt_rating_label.setText("3/5");
                }
                else if (ratingFloat == 4)
                {
                    setSelectedRating(rl_rating, 3);
                    txt_rating_label.setText("4/5");
                }
                else if (ratingFloat == 5)
                {
                    setSelectedRating(rl_rating, 4);
                    txt_rating_label.setText("5/5");
                }

                txt_submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        dialog.dismiss();

                        // Same submit path as the star strip's dialog.
                        SubmitRatingAsyncTask _task = new SubmitRatingAsyncTask(AgendaDetailsActivity.this);
                        _task.execute(agendaid, selectedrating+"");
                    }
                });

                txt_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();

                    }
                });

                img_rating1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        setSelectedRating(rl_rating, 0);

                        selectedrating=1;
                        txt_rating_label.setText(selectedrating+"/5");

                    }
                });

                img_rating2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        setSelectedRating(rl_rating, 1);

                        selectedrating=2;
                        txt_rating_label.setText(selectedrating+"/5");
                    }
                });
                img_rating3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        setSelectedRating(rl_rating, 2);

                        selectedrating=3;
                        txt_rating_label.setText(selectedrating+"/5");
                    }
                });
                img_rating4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        setSelectedRating(rl_rating, 3);

                        selectedrating=4;
                        txt_rating_label.setText(selectedrating+"/5");
                    }
                });
                img_rating5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        setSelectedRating(rl_rating, 4);

                        selectedrating=5;
                        txt_rating_label.setText(selectedrating+"/5");
                    }
                });

                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialog.getWindow().getAttributes().windowAnimations = R.style.PassChangeDialogAnimation;
                dialog.show();
            }
        });

        //Send Screen View Hit
        AnalyticsUtil.setScreenName(AgendaDetailsActivity.this, AnalyticsUtil.SCREEN_AGENDA_DETAILS);

    }

    //Rating Helper Functions
    public void setSelectedRating(RelativeLayout rl_rating, int pos)
    {
        // Fills every star at index pos and below and empties the rest: pos 2 on a five-star
        // layout gives three filled and two empty. A negative pos empties all; every child must be
        // an ImageView or the cast throws ClassCastException.
        int childcount = rl_rating.getChildCount();

        for(int i =0 ;i<childcount;i++)
        {
            ImageView v = (ImageView) rl_rating.getChildAt(i);

            if (i <= pos)
            {
                v.setImageResource(R.drawable.select_star);
            }
            else
            {
                v.setImageResource(R.drawable.unselect_star);
            }

        }
    }

    //methods to expand and collapse text view
    private void expandTextView(TextView tv)
    {
        // ObjectAnimator drives the "maxLines" property through setMaxLines, starting from the
        // value read by its getter and ending at the text's laid-out line count, over 500 ms.
        ObjectAnimator animation = ObjectAnimator.ofInt(tv, "maxLines", tv.getLineCount());
        animation.setDuration(500).start();
    }
    private void collapseTextViewWithAnimation(TextView tv, int numLines)
    {
        // Shrinks back to numLines over 200 ms, so collapsing runs faster than expanding.
        ObjectAnimator animation = ObjectAnimator.ofInt(tv, "maxLines", numLines);
        animation.setDuration(200).start();
    }
    private void collapseTextView(TextView tv, int numLines)
    {
        // Applied without animation to set the initial collapsed state in onCreate.
        tv.setMaxLines(numLines);
    }

    @Override
    public void onBackPressed() {

        // The system back key goes through onBack, so it matches the arrow.
        onBack();
    }

    private void onBack() {

        // From a notification, back starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP and finishes
        // this screen, so the user lands on the main screen; CLEAR_TOP removes activities above an
        // existing MainActivity in the task. Every other launch uses the default back behavior.
        if (getIntent() != null && getIntent().hasExtra("from") && getIntent().getStringExtra("from").equals(getResources().getString(R.string.from_push_notification))) {
            Intent intent = new Intent(AgendaDetailsActivity.this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }else{
            super.onBackPressed();
        }
    }

    /**
     * Reports a notification as read; the server's answer is only logged.
     */
    class NotificationReadAsync extends AsyncTask<String,Void,String>
    {
        @Override
        protected String doInBackground(String... id) {

            // Runs on the worker thread; only id[0] is sent.
            String response = new RequestNotificationReadUnread(AgendaDetailsActivity.this).requestInit(id[0]);

            return response;
        }

        @Override
        protected void onPostExecute(String response) {

            JSONObject jsonObject;
            String status = "";

            try {
                // Runs on the UI thread. A response that is not JSON or lacks "status" raises
                // JSONException, which is printed and otherwise ignored; status "1" logs, and any
                // other status does nothing.
                jsonObject = new JSONObject(response);

                status = jsonObject.getString("status");

                if (status.equals("1")){

                    Logger.log("Message marked Read");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads one session by id for the push-notification path, showing a non-cancelable loader
     * during the request, then fills the views as onCreate does for intent data.
     */
    class GetAgendaDatailsAsyncTask extends AsyncTask<String, String, String> {

        ProgressDialog pd;
        Context _ctx;

        /**
         * Set on the worker thread and read in onPostExecute; doInBackground returns null, so the
         * result parameter there is not used.
         */
        String response;

        public GetAgendaDatailsAsyncTask(Context _ctx) {

            this._ctx = _ctx;
        }

        @Override
        protected void onPreExecute() {

            // Non-cancelable, so the user cannot dismiss the loader before the response arrives.
            pd = CMethods.ShowAnimatedLoader(_ctx);
            pd.setMessage("Please wait...");
            pd.setCancelable(false);
            pd.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            RequestGetAgendaDetails _request = new RequestGetAgendaDetails(_ctx);
            // Only params[0], the agenda id taken from the elementid extra, is sent.
            response = _request.requestInit(params[0]);
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {

        }

        @Override
        protected void onPostExecute(String file_url) {

            // The isShowing check skips dismissing a loader that is already gone.
            if (pd.isShowing())
            {
                pd.dismiss();
            }

            // An empty response leaves the screen as laid out, with no message.
            if (response.equals(""))
            {
            }
            else
            {

                try {

                    JSONObject jo_main = new JSONObject(response);
                    String status = jo_main.getString("status");

                    // On status "1", "data" holds the session as a JSON string that is parsed
                    // again; other statuses show the server's "msg" text.
                    if (status.equals("1"))
                    {
                        JSONObject jo = new JSONObject(jo_main.getString("data"));

                        // Thirteen keys are required here, fewer than on the intent path; each
                        // missing one throws JSONException.
                        String id = jo.getString("id");
                        agendaid = id;
                        String event_id = jo.getString("event_id");
                        String title = jo.getString("title");
                        agendtitle = title;
                        String location = jo.getString("location");
                        String time_from = jo.getString("time_from");
                        String time_to = jo.getString("time_to");
                        String date = jo.getString("date");
                        String status1 = jo.getString("status");
                        String description = jo.getString("description");
                        String rating = jo.getString("rating");
                        String speakers = jo.getString("speakers");
                        String moderators = jo.getString("moderators");
                        String chair_persons = jo.getString("chair_persons");


                        // Same mapping as in onCreate: rating n fills stars up to index n - 1, and
                        // other values leave the strip untouched.
                        ratingFloat = Float.parseFloat(rating);

                        if (ratingFloat == 1)
                        {
                            setSelectedRating(rl_rating_images, 0);
                        }
                        else if (ratingFloat == 2)
                        {
                            setSelectedRating(rl_rating_images, 1);
                        }
                        else if (ratingFloat == 3)
                        {
                            setSelectedRating(rl_rating_images, 2);
                        }
                        else if (ratingFloat == 4)
                        {
                            setSelectedRating(rl_rating_images, 3);
                        }
                        else if (ratingFloat == 5)
                        {
                            setSelectedRating(rl_rating_images, 4);
                        }
                        txt_title.setText(title);
                        txt_location.setText(location);

                        txt_desc.setText(description);

                        // Same UTC parsing and device-zone formatting as the intent path.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                        SimpleDateFormat requiredFormat = new SimpleDateFormat("dd MMM yyyy");

                        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

                        Date myDate = simpleDateFormat.parse(date);
                        String finaldate = requiredFormat.format(myDate);
                        txt_date.setText(finaldate);


                        SimpleDateFormat requiredFormatFromTime = new SimpleDateFormat("hh:mm");
                        SimpleDateFormat requiredFormatAMPM = new SimpleDateFormat("a");
                        SimpleDateFormat requiredFormatToTime = new SimpleDateFormat("hh:mm");

                        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

                        Date myDateFromTime = simpleDateFormat.parse(time_from);
                        Date myDateToTime = simpleDateFormat.parse(time_to);
                        String fromtime = requiredFormatFromTime.format(myDateFromTime);
                        String fromtimeampm = requiredFormatAMPM.format(myDateFromTime);
                        String totime = requiredFormatToTime.format(myDateToTime);
                        String totimeampm = requiredFormatAMPM.format(myDateToTime);

                        txt_fromtime.setText(fromtime);
                        txt_fromtime_ampm.setText(fromtimeampm);
                        txt_totime.setText(totime);
                        txt_totime_ampm.setText(totimeampm);

                        txt_session_status.setText(status1);


                        //Set Speakers
                        JSONArray ja_speakers = new JSONArray(speakers);
                        // Appends to list_speakers, which is still empty from onCreate on this
                        // path, so only this session's speakers appear.
                        for (int i = 0; i < ja_speakers.length(); i++) {
                            JSONObject jo_speaker = new JSONObject(ja_speakers.get(i).toString());
                            String name = jo_speaker.getString("name");
                            String profile = jo_speaker.getString("profile");
                            String image = jo_speaker.getString("image");
                            String email = jo_speaker.getString("email");
                            String topic = jo_speaker.getString("topic");
                            String from = jo_speaker.getString("from");
                            String to = jo_speaker.getString("to");
                            String time = from + "-" + to;

                            String speaker_id = jo_speaker.getString("id");
                            String speaker_data = ja_speakers.get(i).toString();

                            item_speaker = new ListItemSessionSpeaker(image, name, profile, email, topic, time, speaker_id, speaker_data);
                            list_speakers.add(item_speaker);
                        }
                        mAdapter.notifyDataSetChanged();

                        //Set Moderators/Chairman accordingly
                        JSONArray ja_moderatorators = new JSONArray(moderators);
                        // Same ", " joining as the intent path, with the same required keys per
                        // moderator.
                        for (int i = 0; i < ja_moderatorators.length(); i++) {
                            JSONObject jo_moderatorators = new JSONObject(ja_moderatorators.get(i).toString());
                            jo_moderatorators.getString("id");
                            String name = jo_moderatorators.getString("name");
                            String profile = jo_moderatorators.getString("profile");
                            String mobile_no = jo_moderatorators.getString("mobile_no");
                            String email = jo_moderatorators.getString("email");
                            String bio = jo_moderatorators.getString("bio");
                            String image = jo_moderatorators.getString("image");

                            if (i == ja_moderatorators.length() - 1) {
                                txt_moderators.setText(txt_moderators.getText() + name);
                            } else {
                                txt_moderators.setText(txt_moderators.getText() + name + ", ");
                            }

                        }
                        if (ja_moderatorators.length() == 0) {
                            rl_moderators.setVisibility(View.GONE);
                        }
                        JSONArray ja_chairmans = new JSONArray(chair_persons);
                        // Same "," joining for chair persons as the intent path.
                        for (int i = 0; i < ja_chairmans.length(); i++) {
                            JSONObject jo_chairmans = new JSONObject(ja_chairmans.get(i).toString());
                            jo_chairmans.getString("id");
                            String name = jo_chairmans.getString("name");
                            String profile = jo_chairmans.getString("profile");
                            String mobile_no = jo_chairmans.getString("mobile_no");
                            String email = jo_chairmans.getString("email");
                            String bio = jo_chairmans.getString("bio");
                            String image = jo_chairmans.getString("image");

                            if (i == ja_chairmans.length() - 1) {
                                txt_chairman.setText(txt_chairman.getText() + name);
                            } else {
                                txt_chairman.setText(txt_chairman.getText() + name + ",");
                            }

                        }
                        if (ja_chairmans.length() == 0) {
                            rl_chairman.setVisibility(View.GONE);
                        }
                    }
                    else
                    {
                        String msg = jo_main.getString("msg");
                        CMethods.ShowToast(_ctx, msg);
                    }

                } catch (JSONException e) {
                    // JSON and date-format failures stop filling at that point, and the exception
                    // text is shown as a toast.
                    e.printStackTrace();
                    CMethods.ShowToast(_ctx, e.toString());
                }
                catch (ParseException e)
                {
                    e.printStackTrace();
                    CMethods.ShowToast(_ctx, e.toString());
                }
            }
        }
    }


    //ASyncTask For Submitting Rating
    class SubmitRatingAsyncTask extends AsyncTask<String, String, String> {

        /**
         * Loader for the submit request; the task sends params[0] as the agenda id and params[1]
         * as the rating, then updates the page strip on success.
         */
        ProgressDialog pd;
        /**
         * Written in doInBackground and read in onPostExecute; the null that doInBackground
         * returns is ignored.
         */
        String response;
        Context _ctx;

        public SubmitRatingAsyncTask(Context _ctx) {

            this._ctx = _ctx;
        }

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
            RequestSubmitRating _request = new RequestSubmitRating(_ctx);

            // Both parameters are strings; the callers pass agendaid and selectedrating + "".
            response = _request.requestInit(params[0], params[1]);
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

            // An empty response changes nothing and shows no message.
            if (response.equals("")) {
            } else {

                try {
                    JSONObject jo = new JSONObject(response);
                    String status = jo.getString("status");

                    // On status "1" the page strip and ratingFloat take selectedrating as it is
                    // now, which matches the sent value unless a dialog was opened or tapped while
                    // the request ran. A value of 0 matches no branch, so ratingFloat stays as it
                    // was, but the message still reads "0/5".
                    if (status.equals("1")) {

                        if (selectedrating == 1) {
                            setSelectedRating(rl_rating_images, 0);
                            ratingFloat = selectedrating;
                        } else if (selectedrating == 2) {
                            setSelectedRating(rl_rating_images, 1);
                            ratingFloat = selectedrating;
                        } else if (selectedrating == 3) {
                            setSelectedRating(rl_rating_images, 2);
                            ratingFloat = selectedrating;
                        } else if (selectedrating == 4) {
                            setSelectedRating(rl_rating_images, 3);
                            ratingFloat = selectedrating;
                        } else if (selectedrating == 5) {
                            setSelectedRating(rl_rating_images, 4);
                            ratingFloat = selectedrating;
                        }

                        // For a title "Keynote" and rating 4 the alert reads "Rated Keynote with
                        // 4/5 rating!".
                        CMethods.showAlertDialogueOK(AgendaDetailsActivity.this, "Rated", "Rated "+ agendtitle + " with " + selectedrating +"/5 rating!");
                    } else {
                        // Failure statuses show the server's "msg"; a missing "msg" key throws
                        // JSONException, which is only printed.
                        String msg = jo.getString("msg");
                        CMethods.ShowToast(_ctx, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }
    //ASyncTask Ends Here
}
