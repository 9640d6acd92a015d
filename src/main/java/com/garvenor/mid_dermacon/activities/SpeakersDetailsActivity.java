/*
 * Shows one speaker's profile from a JSON string passed in the intent, fetches that speaker's
 * sessions and current rating from the server, and lets the user submit a 1–5 star rating.
 * onCreate fills the header from the "data" extra and wires the back button, the two rating-dialog
 * triggers and the bio MORE/LESS toggle. It then sets up the session list and starts
 * GetSpeakerDetailsAsyncTask, which fills list_speakers (the list the adapter holds) and sets
 * ratingFloat. The rating dialogs read ratingFloat to preselect stars and write selectedrating,
 * which SubmitRatingAsyncTask sends; on success it copies selectedrating back into ratingFloat and
 * the on-page stars. All star highlighting goes through setSelectedRating, for both the dialog row
 * and the page row.
 */
package com.garvenor.mid_dermacon.activities;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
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
import com.garvenor.mid_dermacon.adapters.AdapterSpakerAgendas;
import com.garvenor.mid_dermacon.adapters.ListItemSpeakerAgenda;
import com.garvenor.mid_dermacon.analytics.AnalyticsUtil;
import com.garvenor.mid_dermacon.helperclasses.CMethods;
import com.garvenor.mid_dermacon.helperclasses.Logger;
import com.garvenor.mid_dermacon.helperclasses.PicassoImageHandler;
import com.garvenor.mid_dermacon.http.RequestGetSpeakerDetails;
import com.garvenor.mid_dermacon.http.RequestSubmitRateSpeaker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects two intent extras: "id", which both server requests send, and "data", a JSON object of
 * the speaker's fields that is parsed once in onCreate.
 */
public class SpeakersDetailsActivity extends AppCompatActivity {
    ImageView img_back, img_speaker_pic;
    TextView txt_toolbar_title, txt_name, txt_location, txt_degree, txt_desc, txt_desc_readmore, txt_rate_popup;
    RelativeLayout rl_degree, rl_conducting_sessions, rl_rating_images;
    String id, data;

    RecyclerView recyclerview;
    RecyclerView.LayoutManager mLayoutManager;
    RecyclerView.Adapter mAdapter;
    /**
     * The adapter is given this same list object, so the details task can append rows to it and
     * then only needs to notify the adapter.
     */
    List<ListItemSpeakerAgenda> list_speakers;

    /**
     * Holds only the row most recently built in the details loop; each built row is also added to
     * list_speakers.
     */
    ListItemSpeakerAgenda item_speaker;

    /**
     * selectedrating is what Submit sends: the shown rating when a dialog opens, then the star
     * tapped; ratingFloat holds the last rating from the server or the last successful submit.
     */
    int overview_flag = 0, selectedrating = 0;
    /**
     * The collapsed height of the bio in lines, used both at setup and when LESS is tapped.
     */
    int viewMoreLinesCount = 4;
    /**
     * Stays 0 until the details task parses the server's rating, so a dialog opened before that
     * shows no lit star and submits "0" unless a star is tapped.
     */
    float ratingFloat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speakers_details);

        txt_toolbar_title = (TextView) findViewById(R.id.txt_toolbar_title);
        txt_toolbar_title.setText("SPEAKER'S BIO");

        img_back = (ImageView) findViewById(R.id.img_back);
        img_speaker_pic = (ImageView) findViewById(R.id.img_speaker_pic);
        txt_name = (TextView) findViewById(R.id.txt_name);
        txt_location = (TextView) findViewById(R.id.txt_location);
        txt_degree = (TextView) findViewById(R.id.txt_degree);
        txt_desc = (TextView) findViewById(R.id.txt_desc);
        txt_desc_readmore = (TextView) findViewById(R.id.txt_desc_readmore);
        rl_degree = (RelativeLayout) findViewById(R.id.rl_degree);
        rl_conducting_sessions = (RelativeLayout) findViewById(R.id.rl_conducting_sessions);
        rl_rating_images = (RelativeLayout) findViewById(R.id.rl_rating_images);
        txt_rate_popup = (TextView) findViewById(R.id.txt_rate_popup);

        id = getIntent().getStringExtra("id");
        data = getIntent().getStringExtra("data");

        // Every required getString call runs before any view is set, so a missing key such as
        // "bio" throws before anything is shown and leaves all header views at their layout
        // defaults; the failure is only logged.
        try {
            JSONObject jo_speakers = new JSONObject(data);

            String speaker_id = jo_speakers.getString("id");
            String name = jo_speakers.getString("name");
            String profile = jo_speakers.getString("profile");
            String location = jo_speakers.getString("location");
            String mobile_no = jo_speakers.getString("mobile_no");
            String email = jo_speakers.getString("email");
            String image = jo_speakers.getString("image");
            String bio = jo_speakers.getString("bio");
            String topic = "";
            String from = "";
            String to = "";
            if (jo_speakers.has("topic"))
                topic = jo_speakers.getString("topic");
            if (jo_speakers.has("from"))
                from = jo_speakers.getString("from");
            if (jo_speakers.has("to"))
                to = jo_speakers.getString("to");

            // An empty bio hides both the text and its MORE link, so the toggle cannot be tapped
            // on an empty view.
            if (bio.equals("")) {
                txt_desc.setVisibility(View.GONE);
                txt_desc_readmore.setVisibility(View.GONE);
            } else {
                txt_desc.setVisibility(View.VISIBLE);
                txt_desc_readmore.setVisibility(View.VISIBLE);

                txt_desc.setText(bio);
            }

            txt_name.setText(name);
            txt_location.setText(location);
            txt_degree.setText(profile);
            // The placeholder shows until the image at the given URL is loaded into the speaker
            // picture.
            PicassoImageHandler.getSharedInstance(SpeakersDetailsActivity.this).load(image).placeholder(R.drawable.img_placeholder_small).into(img_speaker_pic);

            // Reached only when all fields parsed, so the degree row appears only for a complete
            // speaker object.
            rl_degree.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            Logger.log(e.toString());
        }

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Tapping the page's star row opens a fresh rating dialog; each tap inflates new views, so
        // the listeners below bind to that dialog's own stars and label.
        rl_rating_images.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(SpeakersDetailsActivity.this);
                dialog.setContentView(R.layout.dialogue_rating);
                dialog.setTitle(null);

                TextView txt_submit = (TextView) dialog.findViewById(R.id.txt_submit);
                final TextView txt_cancel = (TextView) dialog.findViewById(R.id.txt_cancel);
                final TextView txt_rating_label = (TextView) dialog.findViewById(R.id.txt_rating_label);
                final RelativeLayout rl_rating = (RelativeLayout) dialog.findViewById(R.id.rl_rating);

                ImageView img_rating1 = (ImageView) dialog.findViewById(R.id.img_rating1);
                ImageView img_rating2 = (ImageView) dialog.findViewById(R.id.img_rating2);
                ImageView img_rating3 = (ImageView) dialog.findViewById(R.id.img_rating3);
                ImageView img_rating4 = (ImageView) dialog.findViewById(R.id.img_rating4);
                ImageView img_rating5 = (ImageView) dialog.findViewById(R.id.img_rating5);

                // Pre-highlights the dialog's stars from the last known rating (from the server or
                // the last successful submit), which Submit sends unless a star is tapped.
                selectedrating = (int) ratingFloat;
                // Rating n lights stars up to index n-1, because setSelectedRating lights every
                // child whose index is at most pos; e.g. 3 gives pos 2 and three lit stars. A
                // rating that is not a whole 1–5, such as 3.5, matches no branch, so the stars
                // keep their layout state and the label keeps its layout text, while
                // selectedrating becomes 3 by truncation.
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

                // The dialog is dismissed before the task starts, so the task's loader appears
                // over the activity rather than over the dialog.
                txt_submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        SubmitRatingAsyncTask _task = new SubmitRatingAsyncTask(SpeakersDetailsActivity.this);
                        // Sends the speaker id from the intent and the rating as a string, e.g. "4".
                        _task.execute(id, selectedrating + "");
                    }
                });

                // Cancel leaves selectedrating at any star tapped so far; the next dialog resets
                // it from ratingFloat on opening.
                txt_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // Each star tap lights the stars up to and including itself and stores its 1-based
                // value, e.g. the fourth star gives pos 3 and selectedrating 4 with the label
                // "4/5".
                img_rating1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setSelectedRating(rl_rating, 0);
                        selectedrating = 1;
                        txt_rating_label.setText(selectedrating + "/5");
                    }
                });

                img_rating2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setSelectedRating(rl_rating, 1);
                        selectedrating = 2;
                        txt_rating_label.setText(selectedrating + "/5");
                    }
                });

                img_rating3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setSelectedRating(rl_rating, 2);
                        selectedrating = 3;
                        txt_rating_label.setText(selectedrating + "/5");
                    }
                });

                img_rating4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setSelectedRating(rl_rating, 3);
                        selectedrating = 4;
                        txt_rating_label.setText(selectedrating + "/5");
                    }
                });

                img_rating5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setSelectedRating(rl_rating, 4);
                        selectedrating = 5;
                        txt_rating_label.setText(selectedrating + "/5");
                    }
                });

                // The transparent window background lets the layout's own shape show, and the
                // animation style is set before show() so that it is used for this dialog.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().getAttributes().windowAnimations = R.style.PassChangeDialogAnimation;

                dialog.show();
            }
        });

        // Builds the same dialog with the same preselection and listeners as the star-row handler
        // above, so the two entry points behave alike only while both copies match.
        txt_rate_popup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(SpeakersDetailsActivity.this);
                dialog.setContentView(R.layout.dialogue_rating);
                dialog.setTitle(null);

                TextView txt_submit = (TextView) dialog.findViewById(R.id.txt_submit);
                final TextView txt_cancel = (TextView) dialog.findViewById(R.id.txt_cancel);
                final TextView txt_rating_label = (TextView) dialog.findViewById(R.id.txt_rating_label);
                final RelativeLayout rl_rating = (RelativeLayout) dialog.findViewById(R.id.rl_rating);

                ImageView img_rating1 = (ImageView) dialog.findViewById(R.id.img_rating1);
                ImageView img_rating2 = (ImageView) dialog.findViewById(R.id.img_rating2);
                ImageView img_rating3 = (ImageView) dialog.findViewById(R.id.img_rating3);
                ImageView img_rating4 = (ImageView) dialog.findViewById(R.id.img_rating4);
                ImageView img_rating5 = (ImageView) dialog.findViewById(R.id.img_rating5);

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
                    public void onClick(View v) {
                        dialog.dismiss();
                        SubmitRatingAsyncTask _task = new SubmitRatingAsyncTask(SpeakersDetailsActivity.this);
                        _task.execute(id, selectedrating + "");
                    }
                });

                txt_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                img_rating1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setSelectedRating(rl_rating, 0);
                        selectedrating = 1;
                        txt_rating_label.setText(selectedrating + "/5");
                    }
                });

                img_rating2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setSelectedRating(rl_rating, 1);
                        selectedrating = 2;
                        txt_rating_label.setText(selectedrating + "/5");
                    }
                });

                img_rating3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setSelectedRating(rl_rating, 2);
                        selectedrating = 3;
                        txt_rating_label.setText(selectedrating + "/5");
                    }
                });

                img_rating4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setSelectedRating(rl_rating, 3);
                        selectedrating = 4;
                        txt_rating_label.setText(selectedrating + "/5");
                    }
                });

                img_rating5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setSelectedRating(rl_rating, 4);
                        selectedrating = 5;
                        txt_rating_label.setText(selectedrating + "/5");
                    }
                });

                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().getAttributes().windowAnimations = R.style.PassChangeDialogAnimation;

                dialog.show();
            }
        });

        // Collapses the bio to four lines at once, without animation; overview_flag 0 marks this
        // collapsed state for the toggle below.
        collapseTextView(txt_desc, viewMoreLinesCount);

        txt_desc_readmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips between expanded and collapsed on each tap, keeping overview_flag and the
                // link text ("LESS" when expanded, "MORE" when collapsed) in step.
                if (overview_flag == 0) {
                    overview_flag = 1;

                    expandTextView(txt_desc);
                    txt_desc_readmore.setText("LESS");
                } else {
                    overview_flag = 0;

                    collapseTextViewWithAnimation(txt_desc, viewMoreLinesCount);
                    txt_desc_readmore.setText("MORE");
                }
            }
        });

        // The list and its adapter are attached before the details task starts, so its later
        // notifyDataSetChanged reaches an adapter already on screen.
        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        list_speakers = new ArrayList<ListItemSpeakerAgenda>();

        mLayoutManager = new LinearLayoutManager(this);
        recyclerview.setLayoutManager(mLayoutManager);

        mAdapter = new AdapterSpakerAgendas(SpeakersDetailsActivity.this, list_speakers);
        recyclerview.setAdapter(mAdapter);

        // Runs after all views and listeners are set, because onPostExecute writes to the list,
        // the sessions section and the page's star row.
        GetSpeakerDetailsAsyncTask _task = new GetSpeakerDetailsAsyncTask(SpeakersDetailsActivity.this);
        _task.execute();

        AnalyticsUtil.setScreenName(SpeakersDetailsActivity.this, AnalyticsUtil.SCREEN_SPEAKER_DETAILS);
    }

    /**
     * Animates the TextView's maxLines property through its setter, from the current value to
     * tv.getLineCount(), over 500 ms.
     */
    private void expandTextView(TextView tv) {
        ObjectAnimator animation = ObjectAnimator.ofInt(tv, "maxLines", tv.getLineCount());
        animation.setDuration(500).start();
    }

    /**
     * Animates maxLines back down to numLines over 200 ms, so collapsing is quicker than
     * expanding.
     */
    private void collapseTextViewWithAnimation(TextView tv, int numLines) {
        ObjectAnimator animation = ObjectAnimator.ofInt(tv, "maxLines", numLines);
        animation.setDuration(200).start();
    }

    /**
     * Sets the limit directly with no animation, for the first layout where nothing should move.
     */
    private void collapseTextView(TextView tv, int numLines) {
        tv.setMaxLines(numLines);
    }

    /**
     * Lights the children at indices 0..pos and dims the rest, e.g. pos 2 with five children
     * lights 0, 1 and 2 and dims 3 and 4; pos -1 dims all and any pos past the end lights all.
     * Every child of the layout is cast to ImageView, so both star rows must contain only image
     * children.
     */
    public void setSelectedRating(RelativeLayout rl_rating, int pos) {
        int childcount = rl_rating.getChildCount();

        for (int i = 0; i < childcount; i++) {
            ImageView v = (ImageView) rl_rating.getChildAt(i);

            if (i <= pos) {
                v.setImageResource(R.drawable.select_star);
            } else {
                v.setImageResource(R.drawable.unselect_star);
            }
        }
    }

    /**
     * Loads the speaker's sessions and rating, taking the speaker id from the activity's id field
     * rather than from the execute parameters.
     */
    class GetSpeakerDetailsAsyncTask extends AsyncTask<String, String, String> {
        String response;
        Context _ctx;

        ProgressDialog pd;

        public GetSpeakerDetailsAsyncTask(Context _ctx) {
            this._ctx = _ctx;
        }

        @Override
        protected void onPreExecute() {
            // The loader cannot be cancelled, so it stays up until onPostExecute dismisses it.
            pd = CMethods.ShowAnimatedLoader(_ctx);
            pd.setMessage("Please wait...");
            pd.setCancelable(false);
            pd.show();

            super.onPreExecute();
        }

        /**
         * Runs off the main thread and keeps the raw reply in the response field for
         * onPostExecute; the returned value is always null.
         */
        @Override
        protected String doInBackground(String... params) {
            RequestGetSpeakerDetails _request = new RequestGetSpeakerDetails(_ctx);
            response = _request.requestInit(id);

            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
        }

        @Override
        protected void onPostExecute(String file_url) {
            if (pd.isShowing())
                pd.dismiss();

            // An empty reply only dismisses the loader, leaving the list empty and the stars
            // unchanged.
            if (!response.equals("")) {
                try {
                    JSONObject jo = new JSONObject(response);

                    // Status "1" means success; any other status shows the server's "msg" text as
                    // a toast.
                    if (jo.getString("status").equals("1")) {
                        JSONArray ja_items = new JSONArray(jo.getString("topics"));

                        for (int j = 0; j < ja_items.length(); j++) {
                            // Each array item is turned back into text and parsed as its own
                            // JSONObject before its fields are read.
                            JSONObject jo_agenda = new JSONObject(ja_items.get(j).toString());

                            String topic = jo_agenda.getString("topic");
                            String from = jo_agenda.getString("from");
                            String to = jo_agenda.getString("to");
                            String agenda = jo_agenda.getString("agenda");
                            String location = jo_agenda.getString("location");
                            String agenda_id = jo_agenda.getString("agenda_id");

                            // Builds a row from agenda, location, an empty third value, topic and
                            // a time range joined with a hyphen, e.g. from "10:00" and to "11:00"
                            // give "10:00-11:00".
                            item_speaker = new ListItemSpeakerAgenda(agenda, location, "", topic, from + "-" + to);
                            list_speakers.add(item_speaker);
                        }

                        // One notify after the loop redraws all appended rows together; the list
                        // is not cleared first, so rows add to the empty list created in onCreate.
                        mAdapter.notifyDataSetChanged();

                        // The sessions section shows only when at least one row was added.
                        if (list_speakers.size() > 0)
                            rl_conducting_sessions.setVisibility(View.VISIBLE);
                        else
                            rl_conducting_sessions.setVisibility(View.GONE);

                        // The rating is parsed as a float and lights stars only when it equals a
                        // whole 1–5, e.g. "4" gives pos 3; 0 or a fractional value leaves the page
                        // row unchanged, though ratingFloat still holds the value for the dialogs.
                        String str_rating = jo.getString("rating");

                        ratingFloat = Float.parseFloat(str_rating);

                        if (ratingFloat == 1)
                            setSelectedRating(rl_rating_images, 0);
                        else if (ratingFloat == 2)
                            setSelectedRating(rl_rating_images, 1);
                        else if (ratingFloat == 3)
                            setSelectedRating(rl_rating_images, 2);
                        else if (ratingFloat == 4)
                            setSelectedRating(rl_rating_images, 3);
                        else if (ratingFloat == 5)
                            setSelectedRating(rl_rating_images, 4);

                    } else {
                        String msg = jo.getString("msg");

                        CMethods.ShowToast(SpeakersDetailsActivity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends a rating using the execute parameters: params[0] is the speaker id and params[1] the
     * rating as text.
     */
    class SubmitRatingAsyncTask extends AsyncTask<String, String, String> {
        String response;
        Context _ctx;

        ProgressDialog pd;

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
            RequestSubmitRateSpeaker _request = new RequestSubmitRateSpeaker(_ctx);
            // Blocks this background thread until the reply arrives; the reply is stored for
            // onPostExecute.
            response = _request.requestInit(params[0], params[1]);

            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
        }

        @Override
        protected void onPostExecute(String file_url) {
            if (pd.isShowing())
                pd.dismiss();

            if (!response.equals("")) {
                try {
                    JSONObject jo = new JSONObject(response);

                    // On success, the page stars and ratingFloat follow the selectedrating field
                    // as it stands when the reply arrives, so a later dialog opens on the new
                    // rating; a value outside 1–5 changes neither.
                    if (jo.getString("status").equals("1")) {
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

                        // Confirms with the shown speaker name, e.g. "Rated <name> with 4/5
                        // rating!".
                        CMethods.showAlertDialogueOK(SpeakersDetailsActivity.this, "Rated", "Rated " + txt_name.getText() + " with " + selectedrating + "/5 rating!");
                    } else {
                        // On failure, ratingFloat and the page stars keep their previous values,
                        // and only the server's message is shown.
                        String msg = jo.getString("msg");

                        CMethods.ShowToast(_ctx, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
