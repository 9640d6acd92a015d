/*
 * Shows a list of quiz questions, each with an optional banner picture and up to six lettered
 * answer options, and sends the option the user taps to the server. onBindViewHolder fills a card
 * and tags every option image with the question id and its option number. A tap reads those tags
 * back and opens a yes/no confirmation dialog. Confirming starts SubmitQuizAsyncTask, which shows
 * a blocking loader, sends the question id and option through RequestSubmitQuiz off the main
 * thread, then reads the JSON reply on the main thread. An accepted answer shows a success alert
 * and asks MainActivity to reload the quiz.
 */
package com.garvenor.mid_dermacon.adapters;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvenor.mid_dermacon.R;
import com.garvenor.mid_dermacon.activities.MainActivity;
import com.garvenor.mid_dermacon.helperclasses.CMethods;
import com.garvenor.mid_dermacon.helperclasses.PicassoImageHandler;
import com.garvenor.mid_dermacon.http.RequestSubmitQuiz;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AdapterQuiz extends RecyclerView.Adapter<AdapterQuiz.ViewHolder> {

    /**
     * The caller's list is kept by reference, so the adapter reads whatever the list holds at bind
     * time.
     */
    List<ListItemQuiz> mItems;
    /**
     * Used for image loading, the submit task, alerts and toasts, and the MainActivity cast after
     * a successful submit.
     */
    Context mContext;

    public AdapterQuiz(Context ctx, List<ListItemQuiz> mItems ) {
        this.mContext = ctx;
        this.mItems = mItems;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.itemcard_quiz, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(AdapterQuiz.ViewHolder viewHolder, int position) {
        // Each part of the card is set on every bind, in both the shown and hidden branches,
        // because a recycled holder keeps the visibility and listeners of the row it showed
        // before.
        ListItemQuiz nature =  mItems.get(position);
        viewHolder.txt_question.setText(nature.getQuestion());
        viewHolder.txt_opt1.setText("A: "+nature.getOpt1());
        viewHolder.txt_opt2.setText("B: "+nature.getOpt2());
        viewHolder.txt_opt3.setText("C: "+nature.getOpt3());
        viewHolder.txt_opt4.setText("D: "+nature.getOpt4());
        viewHolder.txt_opt5.setText("E: "+nature.getOpt5());
        viewHolder.txt_opt6.setText("F: "+nature.getOpt6());


        // An empty picture string hides the banner entirely. Any other value is loaded through the
        // shared Picasso instance, with a small placeholder shown until the image arrives.
        if(nature.getPic().equals(""))
            viewHolder.img_banner.setVisibility(View.GONE);
        else {
            viewHolder.img_banner.setVisibility(View.VISIBLE);
            PicassoImageHandler.getSharedInstance(mContext)
                    .load(nature.getPic())
                    .placeholder(R.drawable.img_placeholder_small)
                    .into(viewHolder.img_banner);
        }


        // Each option row and its divider are hidden when that option's text is empty. The six
        // checks are independent, so a question with texts only for A to D shows four rows, and an
        // empty option in the middle is hidden too.
        if(nature.getOpt1().equals("")) {
            viewHolder.rl1.setVisibility(View.GONE);
            viewHolder.divider1.setVisibility(View.GONE);
        }
        else {
            viewHolder.rl1.setVisibility(View.VISIBLE);
            viewHolder.divider1.setVisibility(View.VISIBLE);
        }


        if(nature.getOpt2().equals("")) {
            viewHolder.rl2.setVisibility(View.GONE);
            viewHolder.divider2.setVisibility(View.GONE);
        }
        else {
            viewHolder.rl2.setVisibility(View.VISIBLE);
            viewHolder.divider2.setVisibility(View.VISIBLE);
        }

        if(nature.getOpt3().equals("")) {
            viewHolder.rl3.setVisibility(View.GONE);
            viewHolder.divider3.setVisibility(View.GONE);
        }
        else {
            viewHolder.rl3.setVisibility(View.VISIBLE);
            viewHolder.divider3.setVisibility(View.VISIBLE);
        }


        if(nature.getOpt4().equals("")) {
            viewHolder.rl4.setVisibility(View.GONE);
            viewHolder.divider4.setVisibility(View.GONE);
        }
        else {
            viewHolder.rl4.setVisibility(View.VISIBLE);
            viewHolder.divider4.setVisibility(View.VISIBLE);
        }

        if(nature.getOpt5().equals("")) {
            viewHolder.rl5.setVisibility(View.GONE);
            viewHolder.divider5.setVisibility(View.GONE);
        }
        else {
            viewHolder.rl5.setVisibility(View.VISIBLE);
            viewHolder.divider5.setVisibility(View.VISIBLE);
        }

        if(nature.getOpt6().equals("")) {
            viewHolder.rl6.setVisibility(View.GONE);
            viewHolder.divider6.setVisibility(View.GONE);
        }
        else {
            viewHolder.rl6.setVisibility(View.VISIBLE);
            viewHolder.divider6.setVisibility(View.VISIBLE);
        }


        // The question id and the option number, "1" to "6", are stored as view tags under two id
        // keys. The listener reads them back from the clicked view, so they always match the row
        // that view was last bound to.
        viewHolder.img_opt1.setTag(R.id.id1, nature.getId());
        viewHolder.img_opt1.setTag(R.id.id2, "1");
        viewHolder.img_opt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both tags are turned into strings. For a question id of 42, tapping option C
                // gives questionid "42" and answer "3".
                String questionid = v.getTag(R.id.id1).toString();
                String answer = v.getTag(R.id.id2).toString();
                alertDialogueYesNo(mContext, questionid, answer);
            }
        });

        viewHolder.img_opt2.setTag(R.id.id1, nature.getId());
        viewHolder.img_opt2.setTag(R.id.id2, "2");
        viewHolder.img_opt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String questionid = v.getTag(R.id.id1).toString();
                String answer = v.getTag(R.id.id2).toString();
                alertDialogueYesNo(mContext, questionid, answer);
            }
        });

        viewHolder.img_opt3.setTag(R.id.id1, nature.getId());
        viewHolder.img_opt3.setTag(R.id.id2, "3");
        viewHolder.img_opt3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String questionid = v.getTag(R.id.id1).toString();
                String answer = v.getTag(R.id.id2).toString();
                alertDialogueYesNo(mContext, questionid, answer);
            }
        });

        viewHolder.img_opt4.setTag(R.id.id1, nature.getId());
        viewHolder.img_opt4.setTag(R.id.id2, "4");
        viewHolder.img_opt4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String questionid = v.getTag(R.id.id1).toString();
                String answer = v.getTag(R.id.id2).toString();
                alertDialogueYesNo(mContext, questionid, answer);
            }
        });

        viewHolder.img_opt5.setTag(R.id.id1, nature.getId());
        viewHolder.img_opt5.setTag(R.id.id2, "5");
        viewHolder.img_opt5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String questionid = v.getTag(R.id.id1).toString();
                String answer = v.getTag(R.id.id2).toString();
                alertDialogueYesNo(mContext, questionid, answer);
            }
        });

        viewHolder.img_opt6.setTag(R.id.id1, nature.getId());
        viewHolder.img_opt6.setTag(R.id.id2, "6");
        viewHolder.img_opt6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String questionid = v.getTag(R.id.id1).toString();
                String answer = v.getTag(R.id.id2).toString();
                alertDialogueYesNo(mContext, questionid, answer);
            }
        });
    }

    @Override
    public int getItemCount() {
        // There is one card per question in the backing list.
        return mItems.size();
    }

    /**
     * Looks up the card's views once per inflation. The six sets of text, row, image and divider
     * views match options A to F by their number.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView txt_question, txt_opt1, txt_opt2, txt_opt3, txt_opt4, txt_opt5, txt_opt6;
        public ImageView img_banner;
        public RelativeLayout rl1, rl2, rl3, rl4, rl5, rl6;

        ImageView img_opt1, img_opt2, img_opt3, img_opt4, img_opt5, img_opt6;
        TextView divider1, divider2, divider3, divider4, divider5, divider6;
        public ViewHolder(View itemView) {
            super(itemView);
            img_banner = itemView.findViewById(R.id.img_banner);
            txt_question = itemView.findViewById(R.id.txt_question);
            txt_opt1 = itemView.findViewById(R.id.txt_opt1);
            txt_opt2 = itemView.findViewById(R.id.txt_opt2);
            txt_opt3 = itemView.findViewById(R.id.txt_opt3);
            txt_opt4 = itemView.findViewById(R.id.txt_opt4);
            txt_opt5 = itemView.findViewById(R.id.txt_opt5);
            txt_opt6 = itemView.findViewById(R.id.txt_opt6);

            rl1 = itemView.findViewById(R.id.rl1);
            rl2 = itemView.findViewById(R.id.rl2);
            rl3 = itemView.findViewById(R.id.rl3);
            rl4 = itemView.findViewById(R.id.rl4);
            rl5 = itemView.findViewById(R.id.rl5);
            rl6 = itemView.findViewById(R.id.rl6);

            img_opt1 = itemView.findViewById(R.id.img_opt1);
            img_opt2 = itemView.findViewById(R.id.img_opt2);
            img_opt3 = itemView.findViewById(R.id.img_opt3);
            img_opt4 = itemView.findViewById(R.id.img_opt4);
            img_opt5 = itemView.findViewById(R.id.img_opt5);
            img_opt6 = itemView.findViewById(R.id.img_opt6);

            divider1 = itemView.findViewById(R.id.divider1);
            divider2 = itemView.findViewById(R.id.divider2);
            divider3 = itemView.findViewById(R.id.divider3);
            divider4 = itemView.findViewById(R.id.divider4);
            divider5 = itemView.findViewById(R.id.divider5);
            divider6 = itemView.findViewById(R.id.divider6);
        }
    }

    /**
     * Builds a custom yes/no dialog from the alert_dialogue_yesno layout. Only the yes button
     * starts a submission, and both buttons dismiss the dialog first, so it is gone before the
     * loader appears. The dialog uses ctx, while the task is built with mContext.
     */
    public void alertDialogueYesNo(Context ctx, final String questionid,final String answer) {
        final Dialog dialog = new Dialog(ctx);
        dialog.setContentView(R.layout.alert_dialogue_yesno);
        dialog.setTitle(null);
        TextView txt_title = dialog.findViewById(R.id.txt_title);
        TextView txt_subtitle = dialog.findViewById(R.id.txt_subtitle);
        TextView txt_yes = dialog.findViewById(R.id.txt_yes);
        TextView txt_no = dialog.findViewById(R.id.txt_no);
        txt_title.setText("Confirmation");
        txt_subtitle.setText("Are you sure you want to sumbit this answer?");

        txt_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                SubmitQuizAsyncTask _task = new SubmitQuizAsyncTask(mContext);
                _task.execute(questionid, answer);
            }
        });

        txt_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame. The animation style is set on the window attributes before show().
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.PassChangeDialogAnimation;
        dialog.show();
    }


    /**
     * Submits one answer. An AsyncTask instance can be executed only once, so each confirmation
     * creates a new task. The server reply is kept in the response field, not returned as the
     * result.
     */
    class SubmitQuizAsyncTask extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        String response;
        ImageView img_add;

        Context _ctx;
        public SubmitQuizAsyncTask(Context _ctx) {
            this._ctx = _ctx;
        }

        @Override
        protected void onPreExecute() {
            // The loader cannot be cancelled, so it stays on screen until onPostExecute dismisses
            // it.
            pd = CMethods.ShowAnimatedLoader(_ctx);
            pd.setMessage("Please wait...");
            pd.setCancelable(false);
            pd.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            // params[0] is the question id and params[1] the option number, in the order
            // alertDialogueYesNo passes them to execute. The request runs on the background
            // thread.
            RequestSubmitQuiz _request = new RequestSubmitQuiz(_ctx);
            response =  _request.requestInit(params[0], params[1]);

            // The return value is unused. onPostExecute reads the response field instead, which
            // AsyncTask makes visible on the main thread once doInBackground has finished.
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {

        }

        @Override
        protected void onPostExecute(final String result) {

            // The isShowing check means the dismiss is only called on a loader that is still
            // shown.
            if (pd.isShowing()) {
                pd.dismiss();
            }

            // An empty reply gives no feedback at all. Otherwise the reply is JSON where status
            // "1" means accepted and any other status shows "msg" as a toast. A missing key or an
            // unparsable body throws JSONException, which is toasted too.
            if(!response.equals("")) {
                try {

                    JSONObject jo = new JSONObject(response);
                    // Only the exact text "1" counts as success. Android's JSONObject.getString
                    // turns a numeric 1 into "1", so both forms are accepted.
                    if(jo.getString("status").equals("1")) {
                            // The reload runs after the success alert is shown. It requires
                            // mContext to be a MainActivity instance because of the cast.
                            CMethods.showAlertDialogueOK(mContext, "Success", "Your answer submitted successfully");
                            ((MainActivity)mContext).reloadQuiz();
                    }
                    else {
                        // A non-success reply without a msg key throws JSONException. The catch
                        // below then toasts the exception text instead.
                        String msg = jo.getString("msg");
                        CMethods.ShowToast(mContext, msg);
                    }


                } catch (JSONException e) {

                    e.printStackTrace();
                    CMethods.ShowToast(mContext, e.toString());
                }
            }
        }
    }
}
