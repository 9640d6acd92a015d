/*
 * Shows a quiz's description, or its status when the quiz is not active, using values passed in
 * the intent, and fetches the quiz as soon as the screen opens. GetQuizAsyncTask and
 * StartQuizAsyncTask both send the quiz id through RequestGetQuiz. The first only reveals the
 * start button on success. The second passes the returned data, id and time allowed on to
 * QuizAnsweringActivity. Both tasks read the id and timeavailable fields that onCreate fills, so
 * onCreate must run before either task starts. A separate path feeds image URLs from loadData into
 * preloadImages, which loads them one after another.
 */
package com.garvenor.mid_dermacon.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvenor.mid_dermacon.R;
import com.garvenor.mid_dermacon.helperclasses.CMethods;
import com.garvenor.mid_dermacon.helperclasses.Logger;
import com.garvenor.mid_dermacon.http.RequestGetQuiz;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuizInstructionsActivity extends AppCompatActivity {

    TextView txt_start, txt_desc;
    /**
     * Copied from intent extras in onCreate; id and timeavailable are later read by the tasks'
     * background and post-execute steps.
     */
    String id, description, timeavailable, title, status;
    /**
     * Image URLs that loadData appends in array order; preloadImages walks this list by index.
     */
    ArrayList<String> _images;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_instructions);

        TextView txt_toolbar_title = (TextView) findViewById(R.id.txt_toolbar_title);
        ImageView img_back = (ImageView)findViewById(R.id.img_back);

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        _images = new ArrayList<>();

        id = getIntent().getStringExtra("id");
        description = getIntent().getStringExtra("description");
        timeavailable = getIntent().getStringExtra("timeavailable");
        title = getIntent().getStringExtra("title");
        status = getIntent().getStringExtra("status");

        txt_toolbar_title.setText(title);

        txt_start = (TextView)findViewById(R.id.txt_start);
        txt_desc = (TextView)findViewById(R.id.txt_desc);


        // Status is compared case-insensitively. Any other value is shown with its first letter
        // raised, e.g. "closed" becomes "Closed". substring(0,1) needs a non-empty status.
        if(status.toLowerCase().equals("active")) {
            txt_desc.setText(description);
        } else {
            String upperString = status.substring(0,1).toUpperCase() + status.substring(1);
            txt_desc.setText(upperString);
        }

        txt_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh task on each tap, because an AsyncTask instance can be executed only
                // once; a second execute on the same instance throws IllegalStateException.
                StartQuizAsyncTask _task = new StartQuizAsyncTask(QuizInstructionsActivity.this);
                _task.execute();
            }
        });

        // Starts the fetch at once; txt_start is only set visible in this task's success branch.
        GetQuizAsyncTask _task = new GetQuizAsyncTask(QuizInstructionsActivity.this);
        _task.execute();
    }

    /**
     * Loads the image at index and, only once that bitmap arrives, moves on to the next. For three
     * URLs the chain goes 0, 1, 2 and stops because 3 is not below the size. A failed load ends
     * the chain, so later images are not requested. index must be within _images.
     */
    public void preloadImages(final int index){
        Target _target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                Logger.log("onBitmapLoaded");
                int tmpindex = index+1;
                if(tmpindex < _images.size())
                    preloadImages(tmpindex);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                Logger.log("onBitmapFailed");
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                Logger.log("onPrepareLoad");
            }
        };
        Picasso.with(QuizInstructionsActivity.this).load(_images.get(index)).into(_target);

    }
    /**
     * Fetches the quiz for id while a loader blocks the screen, then either reveals the start
     * button or shows the server's message.
     */
    class GetQuizAsyncTask extends AsyncTask<String, String, String> {
        Context _ctx;
        ProgressDialog pd;
        String response;

        public GetQuizAsyncTask(Context _ctx) {
            this._ctx = _ctx;
        }


        @Override
        protected void onPreExecute() {
            // The loader is made non-cancelable so the user cannot act on the screen until
            // onPostExecute dismisses it.
            pd = CMethods.ShowAnimatedLoader(_ctx);

            pd.setMessage("Please wait...");
            pd.setCancelable(false);
            pd.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            RequestGetQuiz _request = new RequestGetQuiz(_ctx);
            // The reply is kept in a field rather than returned; doInBackground returns null and
            // onPostExecute reads response.
            response = _request.requestInit(id);
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {

        }

        @Override
        protected void onPostExecute(final String file_url) {
            if (pd.isShowing()) {
                pd.dismiss();
            }

            // An empty reply skips all handling: the loader is gone and nothing else is shown.
            if (!response.equals("")) {
                try {
                    JSONObject jo = new JSONObject(response);

                    // status arrives as a string and must be exactly "1" for success.
                    if (jo.getString("status").equals("1")) {

                        txt_start.setVisibility(View.VISIBLE);
                        // The value is not kept. getString still throws JSONException when "data"
                        // is absent, which sends control to the toast in the catch block.
                        jo.getString("data");
                    } else {
                        String msg = jo.getString("msg");
                        final Dialog dialog = new Dialog(_ctx);
                        dialog.setContentView(R.layout.alert_dialogue_ok);
                        dialog.setTitle(null);
                        // Not cancelable, so the OK button is the only way out, and it also closes
                        // this activity.
                        dialog.setCancelable(false);

                        TextView txt_title = (TextView)dialog.findViewById(R.id.txt_title);
                        TextView txt_subtitle = (TextView)dialog.findViewById(R.id.txt_subtitle);
                        TextView txt_ok = (TextView)dialog.findViewById(R.id.txt_ok);

                        txt_title.setText("Message");
                        txt_subtitle.setText(msg);

                        txt_ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                finish();
                            }
                        });

                        // A transparent window background lets the layout's own shape show instead
                        // of the default dialog frame.
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.getWindow().getAttributes().windowAnimations = R.style.PassChangeDialogAnimation;
                        dialog.show();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    // Parse errors reach the user as a toast of the exception text.
                    CMethods.ShowToast(_ctx, e.toString());
                }
            }
        }
    }

    /**
     * Expects a JSON array of objects that each carry an "image" URL. An empty array adds nothing
     * and starts no loading. Any exception, including a missing key, is shown as a toast, after
     * which the images added so far stay in _images.
     */
    public void loadData(String response) {
        try {

            JSONArray ja_sepeakers = new JSONArray(response);

            if(ja_sepeakers.length() != 0) {
                for(int i = 0; i < ja_sepeakers.length(); i++ ) {
                    // Each element is turned back into text and parsed again as its own
                    // JSONObject.
                    JSONObject jo_speaker = new JSONObject(ja_sepeakers.get(i).toString());
                    String image = jo_speaker.getString("image");

                    _images.add(image);
                }

                // The chain always starts at index 0, so URLs already in _images from an earlier
                // call are loaded again before the new ones.
                preloadImages(0);
            }

        } catch (Exception ex) {
            CMethods.ShowToast(this, ex.toString());
        }
    }

    /**
     * Same request and loader as GetQuizAsyncTask, run when the start button is tapped. On success
     * it opens the answering screen with the returned data.
     */
    class StartQuizAsyncTask extends AsyncTask<String, String, String> {
        Context _ctx;
        ProgressDialog pd;
        String response;

        public StartQuizAsyncTask(Context _ctx) {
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
            RequestGetQuiz _request = new RequestGetQuiz(_ctx);
            response = _request.requestInit(id);
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {

        }

        @Override
        protected void onPostExecute(final String file_url) {
            if (pd.isShowing()) {
                pd.dismiss();
            }

            if (!response.equals("")) {
                try {
                    JSONObject jo = new JSONObject(response);

                    if (jo.getString("status").equals("1")) {

                        String data = jo.getString("data");
                        // QuizAnsweringActivity receives the raw "data" string plus the id and
                        // timeavailable taken from this screen's intent.
                        Intent intent = new Intent(QuizInstructionsActivity.this, QuizAnsweringActivity.class);
                        intent.putExtra("data", data);
                        intent.putExtra("id", id);
                        intent.putExtra("timeavailable", timeavailable);
                        startActivity(intent);
                        // Finishing here means going back from the answering screen does not
                        // return to these instructions.
                        finish();
                    } else {
                        String msg = jo.getString("msg");
                        final Dialog dialog = new Dialog(_ctx);
                        dialog.setContentView(R.layout.alert_dialogue_ok);
                        dialog.setTitle(null);
                        dialog.setCancelable(false);

                        TextView txt_title = (TextView)dialog.findViewById(R.id.txt_title);
                        TextView txt_subtitle = (TextView)dialog.findViewById(R.id.txt_subtitle);
                        TextView txt_ok = (TextView)dialog.findViewById(R.id.txt_ok);

                        txt_title.setText("Message");
                        txt_subtitle.setText(msg);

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
                    e.printStackTrace();
                    CMethods.ShowToast(_ctx, e.toString());
                }
            }
        }
    }
}
