/*
 * Runs a timed quiz or poll. It reads a JSON array of questions from the launching intent, shows
 * them one at a time with up to six options, and counts down each one with a Runnable that reposts
 * itself on a Handler. The tap handlers, the submit button and the ticker all share the same
 * state: the selected answer, the seconds taken, the remaining milliseconds and the question
 * index. Each question ends when the user submits or time runs out, and its answer and seconds go
 * into two lists that run in step with the question list. After the last question these become a
 * JSON array sent by SubmitQuizAsyncTask, whose result dialog closes the screen; onPause and
 * onResume stop the ticker and charge the time spent away.
 */
package com.garvenor.mid_dermacon.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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
import com.garvenor.mid_dermacon.http.RequestSubmitQuiz;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuizAnsweringActivity extends AppCompatActivity {
    /**
     * One row per option; tapping a row selects that option. A row is hidden when its option text
     * is empty.
     */
    public RelativeLayout rl1, rl2, rl3, rl4, rl5, rl6;
    public TextView txt_question, txt_opt1, txt_opt2, txt_opt3, txt_opt4, txt_opt5, txt_opt6, txt_submit, txt_counter;
    TextView divider1, divider2, divider3, divider4, divider5, divider6;
    public ImageView img_banner, img_opt1, img_opt2, img_opt3, img_opt4, img_opt5, img_opt6;
    TextView txt_toolbar_title;
    Context ctx;
    SharedPreferenceManager spm;
    /**
     * The number, "1" to "6", of the option the user tapped for the current question. An empty
     * string means nothing is selected yet, and it is reset after every question.
     */
    String answer;
    Handler handler;
    Runnable counterRunnable;
    /**
     * Seconds allowed per question. It is overwritten from the intent only for quizzes, so polls
     * keep this default of 10.
     */
    long timeavailable = 10;
    /**
     * Index in list_quiz of the question on screen. It rises by one per finished question, and
     * reaching list_quiz.size() triggers submission.
     */
    int questionCounter = 0;
    /**
     * Milliseconds left on the current question. Each tick lowers it by countDownInterval, and it
     * is refilled to timeavailable * countDownInterval for every new question.
     */
    long millisInFuture;
    /**
     * Also serves as the factor that turns seconds into milliseconds, both here and in onResume.
     */
    long countDownInterval = 1000;//1 sec
    /**
     * Number of ticks, which is whole seconds, counted on the current question. It is stored as a
     * string alongside the answer.
     */
    long timetaken = 0;
    ListItemQuiz item_quiz;
    List<ListItemQuiz> list_quiz;
    /**
     * Both lists get exactly one entry per finished question, so index i in them matches list_quiz
     * index i when the submission JSON is built.
     */
    List<String> list_selectedopt, list_timetaken;
    /**
     * Wall-clock time at the last onPause, read by onResume to work out how long the screen was
     * away.
     */
    long timeinmillis;
    /**
     * Set by onPause so that onResume adjusts the clock only after a real pause, not on the first
     * resume that follows onCreate.
     */
    boolean onpausecalled = false;
    String data,quizid;
    boolean ispoll=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_answering);
        ctx = this;
        handler = new Handler();
        spm = new SharedPreferenceManager(this);
        answer = "";

        img_banner = (ImageView) findViewById(R.id.img_banner);
        txt_question = (TextView) findViewById(R.id.txt_question);
        txt_toolbar_title = (TextView) findViewById(R.id.txt_toolbar_title);
        txt_opt1 = (TextView) findViewById(R.id.txt_opt1);
        txt_opt2 = (TextView) findViewById(R.id.txt_opt2);
        txt_opt3 = (TextView) findViewById(R.id.txt_opt3);
        txt_opt4 = (TextView) findViewById(R.id.txt_opt4);
        txt_opt5 = (TextView) findViewById(R.id.txt_opt5);
        txt_opt6 = (TextView) findViewById(R.id.txt_opt6);
        txt_submit = (TextView) findViewById(R.id.txt_submit);
        txt_counter = (TextView) findViewById(R.id.txt_counter);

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
        list_timetaken = new ArrayList<>();
        // Only the presence of the extra matters; its value is never read.
        if (getIntent().hasExtra("ispoll")) {
            ispoll = true;
        }
        data = getIntent().getStringExtra("data");
        quizid = getIntent().getStringExtra("id");
        if (!ispoll) {
            // Long.parseLong throws NumberFormatException if this extra is missing or not numeric,
            // so a quiz launch must supply it.
            timeavailable = Long.parseLong(getIntent().getStringExtra("timeavailable"));
        }
        // For example, 10 seconds becomes 10 * 1000 = 10000 ms for the first question.
        millisInFuture = timeavailable * countDownInterval;

        // Ticks once per second; when time runs out the current answer is recorded and the next question shown
        counterRunnable = new Runnable() {
            @Override
            public void run() {
                // Time is up. The current answer is recorded as it stands, which may be "" if
                // nothing was tapped, unlike the submit button, which refuses an empty answer.
                if (millisInFuture <= 0) {
                    Logger.log("done");
                    list_selectedopt.add(answer);
                    list_timetaken.add(timetaken + "");
                    timetaken = 0;
                    answer = "";
                    txt_counter.setText("0 sec");
                    questionCounter++;
                    millisInFuture = timeavailable * countDownInterval;
                    // That was the last question, so the ticker is not reposted and the answers
                    // are submitted.
                    if (questionCounter >= list_quiz.size()) {
                        handler.removeCallbacks(this);
                        try {
                            // Builds one object per question from the three lists at the same
                            // index, in question order.
                            JSONArray ja = new JSONArray();
                            for (int i = 0; i < list_quiz.size(); i++) {
                                JSONObject jo = new JSONObject();
                                jo.put("answer", list_selectedopt.get(i));
                                jo.put("question_id", list_quiz.get(i).getId());
                                jo.put("answer_time", list_timetaken.get(i));
                                ja.put(jo);
                            }
                            SubmitQuizAsyncTask _task = new SubmitQuizAsyncTask(QuizAnsweringActivity.this);
                            // The task receives the quiz id first and the serialised answers
                            // second.
                            _task.execute(quizid, ja.toString());
                        } catch (Exception ex) {
                            CMethods.ShowToast(QuizAnsweringActivity.this, ex.toString());
                        }
                    } else {
                        showQuestion(questionCounter);
                    }
                } else {
                    // Seconds are read before the decrement. With 10000 ms left, this tick shows
                    // "10 sec", leaves 9000 ms and counts 1 second taken. The tenth tick shows "1
                    // sec" and leaves 0, so the eleventh tick, about 11 s after the question
                    // appeared, records the answer with 10 seconds taken.
                    long sec = millisInFuture / 1000;
                    Logger.log(Long.toString(sec) + " seconds remain");
                    txt_counter.setText(Long.toString(sec) + " sec");
                    millisInFuture = millisInFuture - countDownInterval;
                    timetaken = timetaken + 1;
                    // The chain continues only through this repost; the time-up branch never
                    // reposts, so the next question's showQuestion starts a fresh chain.
                    handler.postDelayed(this, countDownInterval);
                }
            }
        };

        txt_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An answer is required here; only the timeout path may record an empty one.
                if (!answer.equals("")) {
                    list_selectedopt.add(answer);
                    list_timetaken.add(timetaken + "");
                    // The pending tick is removed before showQuestion posts a new one, otherwise
                    // two chains would tick and the clock would run twice as fast.
                    handler.removeCallbacks(counterRunnable);
                    questionCounter++;
                    millisInFuture = timeavailable * countDownInterval;
                    answer = "";
                    timetaken = 0;
                    if (questionCounter >= list_quiz.size()) {
                        handler.removeCallbacks(counterRunnable);
                        try {
                            JSONArray ja = new JSONArray();
                            for (int i = 0; i < list_quiz.size(); i++) {
                                JSONObject jo = new JSONObject();
                                jo.put("answer", list_selectedopt.get(i));
                                jo.put("question_id", list_quiz.get(i).getId());
                                jo.put("answer_time", list_timetaken.get(i));
                                ja.put(jo);
                            }
                            SubmitQuizAsyncTask _task = new SubmitQuizAsyncTask(QuizAnsweringActivity.this);
                            _task.execute(quizid, ja.toString());
                        } catch (Exception ex) {
                            CMethods.ShowToast(QuizAnsweringActivity.this, ex.toString());
                        }
                    } else {
                        showQuestion(questionCounter);
                    }
                } else {
                    CMethods.showAlertDialogueOK(QuizAnsweringActivity.this, "Quiz", "Please select answer and submit");
                }

            }
        });

        loadData();

        AnalyticsUtil.setScreenName(this, AnalyticsUtil.SCREEN_QUIZ_ANSWERS);
    }

    /**
     * Rebuilds list_quiz from the intent's JSON string and shows the first question. Every
     * question needs all of id, question, option_1 to option_6 and image; getString throws on a
     * missing key, which aborts the load with a toast, leaves earlier questions in the list and
     * shows nothing. An empty array also shows nothing and starts no timer.
     */
    public void loadData() {
        list_quiz.clear();
        try {
            JSONArray ja_sepeakers = new JSONArray(data);
            if (ja_sepeakers.length() != 0) {
                for (int i = 0; i < ja_sepeakers.length(); i++) {
                    // Each element is turned back into text and parsed again as its own
                    // JSONObject.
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
                // Showing the first question is what starts the countdown, so no timer runs until
                // this point.
                showQuestion(0);
            }
        } catch (Exception ex) {
            CMethods.ShowToast(this, ex.toString());
        }
    }

    /**
     * Fills the screen with the question at index, prepares its option rows and starts its
     * countdown. index must be a valid position in list_quiz. The countdown starts either at once
     * or after the image callback, as the comment below describes.
     */
    public void showQuestion(int index) {
        final ListItemQuiz nature = list_quiz.get(index);
        txt_question.setText(nature.getQuestion());
        // Options are labelled A to F in order, but the answer that gets stored is the digit 1 to
        // 6 from the row tag.
        txt_opt1.setText("A: " +nature.getOpt1());
        txt_opt2.setText("B: " +nature.getOpt2());
        txt_opt3.setText("C: " +nature.getOpt3());
        txt_opt4.setText("D: " +nature.getOpt4());
        txt_opt5.setText("E: " +nature.getOpt5());
        txt_opt6.setText("F: " +nature.getOpt6());
        // With no image URL, the banner is hidden and the countdown starts right away. With an
        // image, the countdown starts only once it has loaded or failed to load.
        if (nature.getPic().equals("")) {
            img_banner.setVisibility(View.GONE);
            handler.postDelayed(counterRunnable, countDownInterval);
            txt_question.startAnimation(AnimationUtils.loadAnimation(ctx, android.R.anim.slide_in_left));
            txt_opt1.startAnimation(AnimationUtils.loadAnimation(ctx, android.R.anim.slide_in_left));
            txt_opt2.startAnimation(AnimationUtils.loadAnimation(ctx, android.R.anim.slide_in_left));
            txt_opt3.startAnimation(AnimationUtils.loadAnimation(ctx, android.R.anim.slide_in_left));
            txt_opt4.startAnimation(AnimationUtils.loadAnimation(ctx, android.R.anim.slide_in_left));
            txt_opt5.startAnimation(AnimationUtils.loadAnimation(ctx, android.R.anim.slide_in_left));
            txt_opt6.startAnimation(AnimationUtils.loadAnimation(ctx, android.R.anim.slide_in_left));
        } else {
            img_banner.setVisibility(View.VISIBLE);
            final ProgressDialog pd = CMethods.ShowAnimatedLoader(ctx);
            // The countdown only starts once the question image has loaded
            Picasso.with(this).load(nature.getPic()).placeholder(R.drawable.img_placeholder_small).into(img_banner, new Callback() {
                @Override
                public void onSuccess() {
                    Logger.log("Images load complete");
                    handler.postDelayed(counterRunnable, countDownInterval);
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
                    // Without its picture the question still runs against the clock.
                    handler.postDelayed(counterRunnable, countDownInterval);
                    pd.dismiss();
                }
            });
        }

        // An empty option hides its row and its divider. Every row is set either way, because the
        // rows are reused from question to question and may have been hidden by an earlier one.
        if (nature.getOpt1().equals("")) {
            rl1.setVisibility(View.GONE);
            divider1.setVisibility(View.GONE);
        } else {
            rl1.setVisibility(View.VISIBLE);
            divider1.setVisibility(View.VISIBLE);
        }
        if (nature.getOpt2().equals("")) {
            rl2.setVisibility(View.GONE);
            divider2.setVisibility(View.GONE);
        } else {
            rl2.setVisibility(View.VISIBLE);
            divider2.setVisibility(View.VISIBLE);
        }
        if (nature.getOpt3().equals("")) {
            rl3.setVisibility(View.GONE);
            divider3.setVisibility(View.GONE);
        } else {
            rl3.setVisibility(View.VISIBLE);
            divider3.setVisibility(View.VISIBLE);
        }
        if (nature.getOpt4().equals("")) {
            rl4.setVisibility(View.GONE);
            divider4.setVisibility(View.GONE);
        } else {
            rl4.setVisibility(View.VISIBLE);
            divider4.setVisibility(View.VISIBLE);
        }
        if (nature.getOpt5().equals("")) {
            rl5.setVisibility(View.GONE);
            divider5.setVisibility(View.GONE);
        } else {
            rl5.setVisibility(View.VISIBLE);
            divider5.setVisibility(View.VISIBLE);
        }
        if (nature.getOpt6().equals("")) {
            rl6.setVisibility(View.GONE);
            divider6.setVisibility(View.GONE);
        } else {
            rl6.setVisibility(View.VISIBLE);
            divider6.setVisibility(View.VISIBLE);
        }

        // Tag id1 holds the question id and id2 holds the option number. Each click listener reads
        // id2 into answer and marks only its own tick icon as selected.
        rl1.setTag(R.id.id1, nature.getId());
        rl1.setTag(R.id.id2, "1");
        rl1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String qid = v.getTag(R.id.id1).toString();
                // Tapping again simply replaces the answer; the last tap before submit or timeout
                // wins.
                answer = v.getTag(R.id.id2).toString();
                img_opt1.setImageResource(R.drawable.icon_add_tick_selected);
                img_opt2.setImageResource(R.drawable.icon_agenda_add_tick_unselected);
                img_opt3.setImageResource(R.drawable.icon_agenda_add_tick_unselected);
                img_opt4.setImageResource(R.drawable.icon_agenda_add_tick_unselected);
                img_opt5.setImageResource(R.drawable.icon_agenda_add_tick_unselected);
                img_opt6.setImageResource(R.drawable.icon_agenda_add_tick_unselected);
            }
        });

        rl2.setTag(R.id.id1, nature.getId());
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
        rl3.setTag(R.id.id1, nature.getId());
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
        rl4.setTag(R.id.id1, nature.getId());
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

        rl5.setTag(R.id.id1, nature.getId());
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

        rl6.setTag(R.id.id1, nature.getId());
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

        // The counter label shows the full time right away, before the first tick, which posts one
        // second later.
        txt_counter.setText(timeavailable + " sec");

        txt_toolbar_title.setText("Question " + (index + 1));

        // Every tick is cleared so that a selection from the previous question does not carry
        // over; this matches answer having been reset to "".
        img_opt1.setImageResource(R.drawable.icon_agenda_add_tick_unselected);
        img_opt2.setImageResource(R.drawable.icon_agenda_add_tick_unselected);
        img_opt3.setImageResource(R.drawable.icon_agenda_add_tick_unselected);
        img_opt4.setImageResource(R.drawable.icon_agenda_add_tick_unselected);
        img_opt5.setImageResource(R.drawable.icon_agenda_add_tick_unselected);
        img_opt6.setImageResource(R.drawable.icon_agenda_add_tick_unselected);
    }

    /**
     * Shows a Yes/No confirmation. Yes starts SubmitQuizAsyncTask with questionid and answer as
     * its two parameters, and No only closes the dialog.
     */
    public void alertDialogueYesNo(Context ctx, final String questionid, final String answer) {
        final Dialog dialog = new Dialog(ctx);
        dialog.setContentView(R.layout.alert_dialogue_yesno);
        dialog.setTitle(null);
        TextView txt_title, txt_subtitle, txt_yes, txt_no;
        txt_title = (TextView) dialog.findViewById(R.id.txt_title);
        txt_subtitle = (TextView) dialog.findViewById(R.id.txt_subtitle);
        txt_yes = (TextView) dialog.findViewById(R.id.txt_yes);
        txt_no = (TextView) dialog.findViewById(R.id.txt_no);
        txt_title.setText("Confirmation");
        txt_subtitle.setText("Are you sure you want to sumbit this answer?");
        txt_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                SubmitQuizAsyncTask _task = new SubmitQuizAsyncTask(QuizAnsweringActivity.this);
                // These become params[0] and params[1] of requestInit, the same slots that
                // otherwise carry the quiz id and the answers JSON.
                _task.execute(questionid, answer);
            }
        });
        txt_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.PassChangeDialogAnimation;
        dialog.show();

    }

    /**
     * Replaces the default back action with a Yes/No dialog, so back alone never leaves the quiz;
     * only Yes finishes the activity. Nothing here stops the countdown, so it keeps running while
     * the dialog is open.
     */
    @Override
    public void onBackPressed() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.alert_dialogue_yesno);
        dialog.setTitle(null);
        TextView txt_title, txt_subtitle, txt_yes, txt_no;
        txt_title = (TextView) dialog.findViewById(R.id.txt_title);
        txt_subtitle = (TextView) dialog.findViewById(R.id.txt_subtitle);
        txt_yes = (TextView) dialog.findViewById(R.id.txt_yes);
        txt_no = (TextView) dialog.findViewById(R.id.txt_no);
        txt_title.setText("Message");
        txt_subtitle.setText("Exiting this page will end Quiz, are you sure you want to exit ?");
        txt_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                QuizAnsweringActivity.this.finish();
            }
        });
        txt_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.PassChangeDialogAnimation;
        dialog.show();
    }

    /**
     * Stops the ticker and records the wall-clock time, so onResume can charge the time spent away
     * to the current question.
     */
    @Override
    protected void onPause() {
        super.onPause();
        onpausecalled = true;
        handler.removeCallbacks(counterRunnable);
        Calendar c = Calendar.getInstance();
        timeinmillis = c.getTimeInMillis();
        Logger.log("pause at: " + timeinmillis);
    }

    /**
     * After a real pause, the whole seconds spent away are taken off the current question and the
     * ticker is restarted.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (onpausecalled) {
            onpausecalled = false;
            // Time spent in the background still counts against the current question
            Calendar c = Calendar.getInstance();
            long resumedmillis = c.getTimeInMillis();
            Logger.log("resumed at: " + resumedmillis);
            // For example, with 7000 ms left and 3900 ms away, integer division gives 3 s and 4000
            // ms remain. If the time away is at least what was left, millisInFuture drops to zero
            // or below, and the next tick treats the question as timed out.
            long diff = resumedmillis - timeinmillis;
            long elapsedtimeinsec = diff / 1000;
            Logger.log(elapsedtimeinsec + " elapsed");
            millisInFuture = millisInFuture - (1000 * elapsedtimeinsec);
            // Once the last question is recorded, the quiz has been submitted and the clock stays
            // stopped.
            if (questionCounter < list_quiz.size()) {
                handler.postDelayed(counterRunnable, countDownInterval);
            }
        }
    }

    /**
     * Posts the two parameters through RequestSubmitQuiz off the main thread. It then shows a
     * result dialog whose OK button finishes the activity, whether the server reports success or
     * failure; an unreadable reply is toasted.
     */
    class SubmitQuizAsyncTask extends AsyncTask<String, String, String> {
        /**
         * Loader shown for the length of the request and dismissed in onPostExecute.
         */
        ProgressDialog pd;
        /**
         * Written by doInBackground and read by onPostExecute. The result passed between them is
         * always null, so the reply travels only through this field.
         */
        String response;
        Context _ctx;

        public SubmitQuizAsyncTask(Context _ctx) {
            this._ctx = _ctx;
        }

        @Override
        protected void onPreExecute() {
            pd = CMethods.ShowAnimatedLoader(_ctx);
            pd.setMessage("Please wait...");
            // The loader cannot be dismissed by the user while the request runs.
            pd.setCancelable(false);
            pd.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            RequestSubmitQuiz _request = new RequestSubmitQuiz(_ctx);
            response = _request.requestInit(params[0], params[1]);
            // The return value is unused; the reply is kept in response instead.
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
        }

        @Override
        protected void onPostExecute(String file_url) {
            // Dismissed first, so the loader never covers the result dialog or the toast.
            if (pd.isShowing()) {
                pd.dismiss();
            }

            // An empty reply shows nothing and leaves the activity open.
            if (!response.equals("")) {
                try {
                    JSONObject jo = new JSONObject(response);
                    // A status of "1" counts as success. Any other status shows the reply's msg
                    // text under "Failed".
                    if (jo.getString("status").equals("1")) {
                        final Dialog dialog = new Dialog(_ctx);
                        dialog.setContentView(R.layout.alert_dialogue_ok);
                        dialog.setTitle(null);
                        // Only OK, which finishes the activity, closes it, so the answers go once.
                        dialog.setCancelable(false);
                        TextView txt_title, txt_subtitle, txt_ok;
                        txt_title = (TextView) dialog.findViewById(R.id.txt_title);
                        txt_subtitle = (TextView) dialog.findViewById(R.id.txt_subtitle);
                        txt_ok = (TextView) dialog.findViewById(R.id.txt_ok);
                        txt_title.setText("Success");
                        txt_subtitle.setText("Thanks for participating, your answers have been submitted successfully!");
                        txt_ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                QuizAnsweringActivity.this.finish();
                            }
                        });
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.getWindow().getAttributes().windowAnimations = R.style.PassChangeDialogAnimation;
                        dialog.show();
                    } else {
                        // getString throws if msg is absent, which sends control to the toast
                        // below instead of showing a dialog.
                        String msg = jo.getString("msg");
                        final Dialog dialog = new Dialog(_ctx);
                        dialog.setContentView(R.layout.alert_dialogue_ok);
                        dialog.setTitle(null);
                        // Only OK, which finishes the activity, closes it, so the answers go once.
                        dialog.setCancelable(false);
                        TextView txt_title, txt_subtitle, txt_ok;
                        txt_title = (TextView) dialog.findViewById(R.id.txt_title);
                        txt_subtitle = (TextView) dialog.findViewById(R.id.txt_subtitle);
                        txt_ok = (TextView) dialog.findViewById(R.id.txt_ok);
                        txt_title.setText("Failed");
                        txt_subtitle.setText(msg);
                        txt_ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                QuizAnsweringActivity.this.finish();
                            }
                        });
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.getWindow().getAttributes().windowAnimations = R.style.PassChangeDialogAnimation;
                        dialog.show();
                    }

                } catch (JSONException e) {
                    // A reply that is not JSON, or lacks status, is reported only as a toast, and
                    // the activity stays open.
                    e.printStackTrace();
                    CMethods.ShowToast(_ctx, e.toString());
                }
            }
        }
    }


}
