/*
 * Walks the user through a poll one question at a time and posts all chosen options in a single
 * request. onCreate reads a JSON array of questions and a poll id from the launching intent,
 * loadData parses the array into list_quiz, and showQuestion binds one entry to the six option
 * rows. Tapping a row stores its option number in answer. The submit button appends that number to
 * list_selectedopt, advances questionCounter, and either shows the next question or, after the
 * last one, builds the answer array and runs SubmitPollAsyncTask. The task sends the request off
 * the main thread and shows a success or failure dialog whose OK button closes the screen.
 */
package com.garvenor.mid_dermacon.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvenor.mid_dermacon.R;
import com.garvenor.mid_dermacon.adapters.ListItemQuiz;
import com.garvenor.mid_dermacon.analytics.AnalyticsUtil;
import com.garvenor.mid_dermacon.helperclasses.CMethods;
import com.garvenor.mid_dermacon.helperclasses.Logger;
import com.garvenor.mid_dermacon.helperclasses.SharedPreferenceManager;
import com.garvenor.mid_dermacon.http.RequestSubmitPoll;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PollAnsweringActivity extends AppCompatActivity {

    public ImageView img_back;
    public ImageView img_banner;
    public TextView txt_question;
    TextView txt_toolbar_title;
    public TextView txt_opt1;
    public TextView txt_opt2;
    public TextView txt_opt3;
    public TextView txt_opt4;
    public TextView txt_opt5;
    public TextView txt_opt6;
    public TextView txt_submit;
    public RelativeLayout rl1;
    public RelativeLayout rl2;
    public RelativeLayout rl3;
    public RelativeLayout rl4;
    public RelativeLayout rl5;
    public RelativeLayout rl6;
    ImageView img_opt1;
    ImageView img_opt2;
    ImageView img_opt3;
    ImageView img_opt4;
    ImageView img_opt5;
    ImageView img_opt6;
    TextView divider1;
    TextView divider2;
    TextView divider3;
    TextView divider4;
    TextView divider5;
    TextView divider6;
    /**
     * Parsed questions in the order of the incoming array; an index here lines up with the same
     * index in list_selectedopt and with the index passed to showQuestion.
     */
    List<ListItemQuiz> list_quiz;
    ListItemQuiz item_quiz;
    SharedPreferenceManager spm;
    Context ctx;
    /**
     * Raw JSON array text from the intent extra "data". Each element must carry id, question,
     * option_1 to option_6 and image, or getString throws and loadData shows the error as a toast.
     */
    String data;
    /**
     * Poll id from the intent extra "id", sent as the first request parameter on the final submit.
     */
    String quizid;
    /**
     * One option number per answered question, appended in answer order, so entry i belongs to
     * list_quiz entry i; its size always equals questionCounter because both change together.
     */
    List<String> list_selectedopt;
    /**
     * Index of the question now shown; it reaches list_quiz.size() once the last question is
     * answered.
     */
    int questionCounter = 0;
    /**
     * Option number of the row last tapped for the current question, "1" to "6", or empty while
     * none is picked; the submit button treats empty as no answer.
     */
    String answer = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poll_answering);

        ctx = this;
        spm = new SharedPreferenceManager(this);

        img_banner = (ImageView) findViewById(R.id.img_banner);
        img_back = (ImageView) findViewById(R.id.img_back);
        txt_question = (TextView) findViewById(R.id.txt_question);
        txt_toolbar_title = (TextView) findViewById(R.id.txt_toolbar_title);
        txt_opt1 = (TextView) findViewById(R.id.txt_opt1);
        txt_opt2 = (TextView) findViewById(R.id.txt_opt2);
        txt_opt3 = (TextView) findViewById(R.id.txt_opt3);
        txt_opt4 = (TextView) findViewById(R.id.txt_opt4);
        txt_opt5 = (TextView) findViewById(R.id.txt_opt5);
        txt_opt6 = (TextView) findViewById(R.id.txt_opt6);
        txt_submit = (TextView) findViewById(R.id.txt_submit);

        rl1 = (RelativeLayout) findViewById(R.id.rl1);
        rl2 = (RelativeLayout) findViewById(R.id.rl2);
        rl3 = (RelativeLayout) findViewById(R.id.rl3);
        rl4 = (RelativeLayout) findViewById(R.id.rl4);
        rl5 = (RelativeLayout) findViewById(R.id.rl5);
        rl6 = (RelativeLayout) findViewById(R.id.rl6);

        img_opt1 = (ImageView) findViewById(R.id.img_opt1);
        img_opt2 = (ImageView) findViewById(R.id.img_opt2);
        img_opt3 = (ImageView) findViewById(R.id.img_opt3);
        img_opt4 = (ImageView) findViewById(R.id.img_opt4);
        img_opt5 = (ImageView) findViewById(R.id.img_opt5);
        img_opt6 = (ImageView) findViewById(R.id.img_opt6);

        divider1 = (TextView) findViewById(R.id.divider1);
        divider2 = (TextView) findViewById(R.id.divider2);
        divider3 = (TextView) findViewById(R.id.divider3);
        divider4 = (TextView) findViewById(R.id.divider4);
        divider5 = (TextView) findViewById(R.id.divider5);
        divider6 = (TextView) findViewById(R.id.divider6);

        list_quiz = new ArrayList<>();
        list_selectedopt = new ArrayList<>();

        // Both extras are read before loadData runs, because loadData parses data; if the data
        // extra is absent the parse fails inside loadData's try and ends as a toast.
        data = getIntent().getStringExtra("data");
        quizid = getIntent().getStringExtra("id");

        //click listeners
        txt_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty answer means no row was tapped since this question was shown, so
                // nothing advances and an alert asks for a choice.
                if (!answer.equals("")) {

                    // The answer is stored and the counter advanced before the bounds check. With
                    // three questions, the third submit makes questionCounter 3, which equals
                    // size, so the poll is sent instead of calling showQuestion(3), which would
                    // throw.
                    list_selectedopt.add(answer);
                    questionCounter++;
                    // Clearing answer here pairs with the tick reset at the end of showQuestion,
                    // so the next question starts with nothing chosen.
                    answer = "";
                    if (questionCounter >= list_quiz.size()) {
                        //sumbit quiz
                        try {
                            // Builds entries shaped as {"answer":"2","question_id":...} by index.
                            // Here list_selectedopt holds at least list_quiz.size() entries, so
                            // get(i) stays in range.
                            JSONArray ja = new JSONArray();
                            for (int i = 0; i < list_quiz.size(); i++) {
                                JSONObject jo = new JSONObject();
                                jo.put("answer", list_selectedopt.get(i));
                                jo.put("question_id", list_quiz.get(i).getId());
                                ja.put(jo);
                            }

                            //Sumbitting quiz
                            SubmitPollAsyncTask _task = new SubmitPollAsyncTask(PollAnsweringActivity.this);
                            // The poll id and the serialized array become params[0] and params[1]
                            // of doInBackground.
                            _task.execute(quizid, ja.toString());

                        } catch (Exception ex) {
                            // A failure while building the array is shown as a toast with the
                            // exception text, and no request is started.
                            CMethods.ShowToast(PollAnsweringActivity.this, ex.toString());
                        }
                    } else {
                        showQuestion(questionCounter);
                    }


                } else {
                    CMethods.showAlertDialogueOK(PollAnsweringActivity.this, "Quiz", "Please select answer and submit");
                }
            }
        });
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the screen without sending; the answers gathered so far live only in this
                // activity's fields.
                finish();
            }
        });

        //Calling to load data
        loadData();
        //analytics
        AnalyticsUtil.setScreenName(this, AnalyticsUtil.SCREEN_QUIZ_ANSWERS);
    }

    /**
     * Rebuilds list_quiz from data and shows the first question; clearing first keeps a repeat
     * call from adding the same questions twice. An empty array leaves the list empty and shows
     * nothing. A parse error, such as a missing key, stops at the failing element and is toasted,
     * leaving the elements before it in the list without any being shown.
     */
    public void loadData() {
        list_quiz.clear();
        try {
            JSONArray ja_sepeakers = new JSONArray(data);
            if (ja_sepeakers.length() != 0) {
                for (int i = 0; i < ja_sepeakers.length(); i++) {
                    // Each element is turned back into text and re-parsed as a JSONObject, so an
                    // element that is not an object fails here.
                    JSONObject jo_speakers = new JSONObject(ja_sepeakers.get(i).toString());
                    String id = jo_speakers.getString("id");
                    String question = jo_speakers.getString("question");
                    String option_1 = jo_speakers.getString("option_1");
                    String option_2 = jo_speakers.getString("option_2");
                    String option_3 = jo_speakers.getString("option_3");
                    String option_4 = jo_speakers.getString("option_4");
                    String option_5 = jo_speakers.getString("option_5");
                    String option_6 = jo_speakers.getString("option_6");
                    String image = jo_speakers.getString("image");

                    item_quiz = new ListItemQuiz(id, image, question, option_1, option_2, option_3, option_4, option_5, option_6);
                    list_quiz.add(item_quiz);
                }
                // Reached only when at least one element was parsed, so index 0 exists.
                showQuestion(0);

            }
        } catch (Exception ex) {
            CMethods.ShowToast(PollAnsweringActivity.this, ex.toString());
        }
    }

    /**
     * Binds the question at index to the screen, hides the rows whose option text is empty,
     * rewires the six row listeners for this question and clears all ticks. The index must be
     * within list_quiz or get throws. The toolbar shows index + 1, so index 0 reads "Question 1".
     */
    public void showQuestion(int index) {

        ListItemQuiz quiz = list_quiz.get(index);

        //Bind data
        txt_question.setText(quiz.getQuestion());
        // The letters A to F are only display prefixes; the value recorded for a row is its tag
        // "1" to "6", not the letter.
        txt_opt1.setText("A: " + quiz.getOpt1());
        txt_opt2.setText("B: " + quiz.getOpt2());
        txt_opt3.setText("C: " + quiz.getOpt3());
        txt_opt4.setText("D: " + quiz.getOpt4());
        txt_opt5.setText("E: " + quiz.getOpt5());
        txt_opt6.setText("F: " + quiz.getOpt6());

        // An empty image value hides the banner and animates the text at once; otherwise the text
        // animates only after Picasso has loaded the picture.
        if (quiz.getPic().equals("")) {
            img_banner.setVisibility(View.GONE);

            //Animating question and options
            txt_question.startAnimation(AnimationUtils.loadAnimation(ctx, android.R.anim.slide_in_left));
            txt_opt1.startAnimation(AnimationUtils.loadAnimation(ctx, android.R.anim.slide_in_left));
            txt_opt2.startAnimation(AnimationUtils.loadAnimation(ctx, android.R.anim.slide_in_left));
            txt_opt3.startAnimation(AnimationUtils.loadAnimation(ctx, android.R.anim.slide_in_left));
            txt_opt4.startAnimation(AnimationUtils.loadAnimation(ctx, android.R.anim.slide_in_left));
            txt_opt5.startAnimation(AnimationUtils.loadAnimation(ctx, android.R.anim.slide_in_left));
            txt_opt6.startAnimation(AnimationUtils.loadAnimation(ctx, android.R.anim.slide_in_left));

        } else {
            img_banner.setVisibility(View.VISIBLE);
            //load picture
            final ProgressDialog pd = CMethods.ShowAnimatedLoader(ctx);

            Picasso.with(this)
                    .load(quiz.getPic())
                    .placeholder(R.drawable.img_placeholder_small)
                    .into(img_banner, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            Logger.log("Images load complete");

                            //Animating question and options
                            txt_question.startAnimation(AnimationUtils.loadAnimation(ctx, android.R.anim.slide_in_left));
                            txt_opt1.startAnimation(AnimationUtils.loadAnimation(ctx, android.R.anim.slide_in_left));
                            txt_opt2.startAnimation(AnimationUtils.loadAnimation(ctx, android.R.anim.slide_in_left));
                            txt_opt3.startAnimation(AnimationUtils.loadAnimation(ctx, android.R.anim.slide_in_left));
                            txt_opt4.startAnimation(AnimationUtils.loadAnimation(ctx, android.R.anim.slide_in_left));
                            txt_opt5.startAnimation(AnimationUtils.loadAnimation(ctx, android.R.anim.slide_in_left));
                            txt_opt6.startAnimation(AnimationUtils.loadAnimation(ctx, android.R.anim.slide_in_left));

                            pd.dismiss();
                        }

                        @Override
                        public void onError() {
                            // On failure only the loader closes; the question and options are not
                            // animated.
                            pd.dismiss();
                        }
                    });
        }
        //End Picture

        if (quiz.getOpt1().equals("")) {
            // An empty option hides both its row and its divider, and a filled one makes them
            // visible again. This undoes any hiding left over from a previous question that had
            // fewer options.
            rl1.setVisibility(View.GONE);
            divider1.setVisibility(View.GONE);
        } else {
            rl1.setVisibility(View.VISIBLE);
            divider1.setVisibility(View.VISIBLE);
        }

        if (quiz.getOpt2().equals("")) {
            rl2.setVisibility(View.GONE);
            divider2.setVisibility(View.GONE);
        } else {
            rl2.setVisibility(View.VISIBLE);
            divider2.setVisibility(View.VISIBLE);
        }

        if (quiz.getOpt3().equals("")) {
            rl3.setVisibility(View.GONE);
            divider3.setVisibility(View.GONE);
        } else {
            rl3.setVisibility(View.VISIBLE);
            divider3.setVisibility(View.VISIBLE);
        }

        if (quiz.getOpt4().equals("")) {
            rl4.setVisibility(View.GONE);
            divider4.setVisibility(View.GONE);
        } else {
            rl4.setVisibility(View.VISIBLE);
            divider4.setVisibility(View.VISIBLE);
        }

        if (quiz.getOpt5().equals("")) {
            rl5.setVisibility(View.GONE);
            divider5.setVisibility(View.GONE);
        } else {
            rl5.setVisibility(View.VISIBLE);
            divider5.setVisibility(View.VISIBLE);
        }

        if (quiz.getOpt6().equals("")) {
            rl6.setVisibility(View.GONE);
            divider6.setVisibility(View.GONE);
        } else {
            rl6.setVisibility(View.VISIBLE);
            divider6.setVisibility(View.VISIBLE);
        }

        //Click listening
        rl1.setTag(R.id.id1, quiz.getId());
        // Tag key id1 holds the question id and id2 holds the option number. setTag with a key
        // needs an application resource id, which R.id values are. The listener reads the option
        // number back into answer.
        rl1.setTag(R.id.id2, "1");
        // setOnClickListener replaces the listener set for the previous question, so each row
        // keeps exactly one listener across calls.
        rl1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String qid = v.getTag(R.id.id1).toString();
                // answer becomes "1" for this row. A later tap on another row before submit
                // overwrites it, so only the last tap counts, and the ticks below mark only this
                // row.
                answer = v.getTag(R.id.id2).toString();
                img_opt1.setImageResource(R.drawable.icon_add_tick_selected);
                img_opt2.setImageResource(R.drawable.icon_agenda_add_tick_unselected);
                img_opt3.setImageResource(R.drawable.icon_agenda_add_tick_unselected);
                img_opt4.setImageResource(R.drawable.icon_agenda_add_tick_unselected);
                img_opt5.setImageResource(R.drawable.icon_agenda_add_tick_unselected);
                img_opt6.setImageResource(R.drawable.icon_agenda_add_tick_unselected);
            }
        });
        rl2.setTag(R.id.id1, quiz.getId());
        rl2.setTag(R.id.id2, "2");
        rl2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String qid = v.getTag(R.id.id1).toString();
                answer = v.getTag(R.id.id2).toString();
                img_opt1.setImageResource(R.drawable.icon_agenda_add_tick_unselected);
                img_opt2.setImageResource(R.drawable.icon_add_tick_selected);
                img_opt3.setImageResource(R.drawable.icon_agenda_add_tick_unselected);
                img_opt4.setImageResource(R.drawable.icon_agenda_add_tick_unselected);
                img_opt5.setImageResource(R.drawable.icon_agenda_add_tick_unselected);
                img_opt6.setImageResource(R.drawable.icon_agenda_add_tick_unselected);
            }
        });
        rl3.setTag(R.id.id1, quiz.getId());
        rl3.setTag(R.id.id2, "3");
        rl3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String qid = v.getTag(R.id.id1).toString();
                answer = v.getTag(R.id.id2).toString();
                img_opt1.setImageResource(R.drawable.icon_agenda_add_tick_unselected);
                img_opt2.setImageResource(R.drawable.icon_agenda_add_tick_unselected);
                img_opt3.setImageResource(R.drawable.icon_add_tick_selected);
                img_opt4.setImageResource(R.drawable.icon_agenda_add_tick_unselected);
                img_opt5.setImageResource(R.drawable.icon_agenda_add_tick_unselected);
                img_opt6.setImageResource(R.drawable.icon_agenda_add_tick_unselected);
            }
        });
        rl4.setTag(R.id.id1, quiz.getId());
        rl4.setTag(R.id.id2, "4");
        rl4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String qid = v.getTag(R.id.id1).toString();
                answer = v.getTag(R.id.id2).toString();
                img_opt1.setImageResource(R.drawable.icon_agenda_add_tick_unselected);
                img_opt2.setImageResource(R.drawable.icon_agenda_add_tick_unselected);
                img_opt3.setImageResource(R.drawable.icon_agenda_add_tick_unselected);
                img_opt4.setImageResource(R.drawable.icon_add_tick_selected);
                img_opt5.setImageResource(R.drawable.icon_agenda_add_tick_unselected);
                img_opt6.setImageResource(R.drawable.icon_agenda_add_tick_unselected);
            }
        });
        rl5.setTag(R.id.id1, quiz.getId());
        rl5.setTag(R.id.id2, "5");
        rl5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String qid = v.getTag(R.id.id1).toString();
                answer = v.getTag(R.id.id2).toString();
                img_opt1.setImageResource(R.drawable.icon_agenda_add_tick_unselected);
                img_opt2.setImageResource(R.drawable.icon_agenda_add_tick_unselected);
                img_opt3.setImageResource(R.drawable.icon_agenda_add_tick_unselected);
                img_opt4.setImageResource(R.drawable.icon_agenda_add_tick_unselected);
                img_opt5.setImageResource(R.drawable.icon_add_tick_selected);
                img_opt6.setImageResource(R.drawable.icon_agenda_add_tick_unselected);
            }
        });
        rl6.setTag(R.id.id1, quiz.getId());
        rl6.setTag(R.id.id2, "6");
        rl6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String qid = v.getTag(R.id.id1).toString();
                answer = v.getTag(R.id.id2).toString();
                img_opt1.setImageResource(R.drawable.icon_agenda_add_tick_unselected);
                img_opt2.setImageResource(R.drawable.icon_agenda_add_tick_unselected);
                img_opt3.setImageResource(R.drawable.icon_agenda_add_tick_unselected);
                img_opt4.setImageResource(R.drawable.icon_agenda_add_tick_unselected);
                img_opt5.setImageResource(R.drawable.icon_agenda_add_tick_unselected);
                img_opt6.setImageResource(R.drawable.icon_add_tick_selected);
            }
        });

        //modify title
        txt_toolbar_title.setText("Question " + (index + 1));

        //reseting
        img_opt1.setImageResource(R.drawable.icon_agenda_add_tick_unselected);
        // Ticks are cleared after the listeners are attached, so a new question shows no choice.
        // This matches the empty answer left by the submit handler.
        img_opt2.setImageResource(R.drawable.icon_agenda_add_tick_unselected);
        img_opt3.setImageResource(R.drawable.icon_agenda_add_tick_unselected);
        img_opt4.setImageResource(R.drawable.icon_agenda_add_tick_unselected);
        img_opt5.setImageResource(R.drawable.icon_agenda_add_tick_unselected);
        img_opt6.setImageResource(R.drawable.icon_agenda_add_tick_unselected);
    }

    /**
     * Shows a Yes/No confirmation. Yes closes the dialog and runs SubmitPollAsyncTask with
     * questionid and answer as its two parameters; No only closes it. The ctx and answer
     * parameters shadow the fields of the same names.
     */
    public void alertDialogueYesNo(Context ctx, final String questionid, final String answer) {
        final Dialog dialog = new Dialog(ctx);
        dialog.setContentView(R.layout.alert_dialogue_yesno);
        dialog.setTitle(null);
        TextView txt_title = (TextView) dialog.findViewById(R.id.txt_title);
        TextView txt_subtitle = (TextView) dialog.findViewById(R.id.txt_subtitle);
        TextView txt_yes = (TextView) dialog.findViewById(R.id.txt_yes);
        TextView txt_no = (TextView) dialog.findViewById(R.id.txt_no);

        //Binding data
        txt_title.setText("Confirmation");
        txt_subtitle.setText("Are you sure you want to sumbit this answer?");

        //Click listening
        txt_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                SubmitPollAsyncTask _task = new SubmitPollAsyncTask(PollAnsweringActivity.this);
                _task.execute(questionid, answer);
            }
        });
        txt_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The transparent window background leaves only the layout's own drawing visible, and the
        // window animation style is set before show so it applies when the dialog opens.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.PassChangeDialogAnimation;
        dialog.show();
    }

    /**
     * Sends the poll off the main thread. onPreExecute shows a blocking loader, doInBackground
     * makes the request, and onPostExecute closes the loader and shows the result dialog. As an
     * inner class it can call the enclosing activity's finish from that dialog.
     */
    class SubmitPollAsyncTask extends AsyncTask<String, String, String> {

        /**
         * Context used for the request object, the loader and both result dialogs.
         */
        Context _ctx;
        ProgressDialog pd;
        /**
         * The response text is kept in this field rather than returned, so onPostExecute reads it
         * from here and ignores its own parameter, which is always null.
         */
        String response;

        public SubmitPollAsyncTask(Context _ctx) {
            this._ctx = _ctx;
        }

        @Override
        protected void onPreExecute() {
            pd = CMethods.ShowAnimatedLoader(_ctx);
            pd.setMessage("Please wait...");
            // The loader is not cancelable, so the back key cannot dismiss it while the request
            // runs.
            pd.setCancelable(false);
            pd.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            RequestSubmitPoll _request = new RequestSubmitPoll(_ctx);
            // Both parameters are forwarded as given: the poll id and answer array from the submit
            // button, or the question id and answer from alertDialogueYesNo.
            response = _request.requestInit(params[0], params[1]); //quiz id and answers
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
        }

        @Override
        protected void onPostExecute(String file_url) {
            // The isShowing check keeps dismiss from being called on a loader that is already
            // closed.
            if (pd.isShowing()) {
                pd.dismiss();
            }

            // An empty response skips every dialog, so the user sees only the loader close. A
            // response without a "status" key throws and is toasted below.
            if (!response.equals("")) {
                try {
                    JSONObject jo = new JSONObject(response);
                    // Status "1" means success. Any other status must carry a "msg" key, or
                    // getString throws and the catch below toasts the error instead of a dialog.
                    if (jo.getString("status").equals("1")) {
                        //Creating success dialogue
                        final Dialog dialog = new Dialog(_ctx);
                        dialog.setContentView(R.layout.alert_dialogue_ok);
                        dialog.setTitle(null);
                        // Only OK, which finishes the activity, closes it, so the answers go once.
                        dialog.setCancelable(false);
                        TextView txt_title = (TextView) dialog.findViewById(R.id.txt_title);
                        TextView txt_subtitle = (TextView) dialog.findViewById(R.id.txt_subtitle);
                        TextView txt_ok = (TextView) dialog.findViewById(R.id.txt_ok);

                        //Binding data
                        txt_title.setText("Success");
                        txt_subtitle.setText("Thanks for participating, your answers have been submitted successfully!");

                        //Click listening
                        txt_ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                finish();
                            }
                        });

                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.getWindow().getAttributes().windowAnimations = R.style.PassChangeDialogAnimation;
                        dialog.show();
                    } else {
                        String msg = jo.getString("msg");
                        //Creating failed dialogue
                        final Dialog dialog = new Dialog(_ctx);
                        dialog.setContentView(R.layout.alert_dialogue_ok);
                        dialog.setTitle(null);
                        // Only OK, which finishes the activity, closes it, so the answers go once.
                        dialog.setCancelable(false);
                        TextView txt_title = (TextView) dialog.findViewById(R.id.txt_title);
                        TextView txt_subtitle = (TextView) dialog.findViewById(R.id.txt_subtitle);
                        TextView txt_ok = (TextView) dialog.findViewById(R.id.txt_ok);

                        //Binding data
                        txt_title.setText("Failed");
                        // The failure text shown is the server's "msg" value, unchanged.
                        txt_subtitle.setText(msg);

                        //Click listening
                        txt_ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                finish();
                            }
                        });

                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.getWindow().getAttributes().windowAnimations = R.style.PassChangeDialogAnimation;
                        dialog.show();
                    }
                } catch (JSONException e) {
                    // A parse error, such as a missing "status" or "msg" key, ends here as a toast
                    // with the exception text, and the activity stays open.
                    e.printStackTrace();
                    CMethods.ShowToast(_ctx, e.toString());
                }
            }
        }
    }
}
