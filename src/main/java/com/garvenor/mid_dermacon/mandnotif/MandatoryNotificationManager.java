/*
 * Fetches mandatory notifications as soon as it is constructed and shows them one at a time in a
 * popup dialog. The constructor starts MandatoryAdsAsyncTask, which shows a loader, downloads and
 * parses the notifications into _list, and opens the popup if at least one entry arrived. changeUI
 * draws the entry at index and stores its id, type and target in view tags, which the click
 * listeners read back. Each close or know-more click marks the shown notification read through
 * NotificationReadAsync. Quiz and poll types cast the Context to MainActivity.
 */
package com.garvenor.mid_dermacon.mandnotif;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garvenor.mid_dermacon.R;
import com.garvenor.mid_dermacon.activities.AgendaDetailsActivity;
import com.garvenor.mid_dermacon.activities.MainActivity;
import com.garvenor.mid_dermacon.activities.NewsDescriptionActivity;
import com.garvenor.mid_dermacon.helperclasses.CMethods;
import com.garvenor.mid_dermacon.helperclasses.Logger;
import com.garvenor.mid_dermacon.http.RequestGetMandatoryNotifications;
import com.garvenor.mid_dermacon.http.RequestNotificationReadUnread;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MandatoryNotificationManager {
    Context ctx;
    Dialog dialog;
    TextView txt_title,txt_info,txt_knowmore;
    ImageView img_adv_image,img_close;
    /**
     * Filled only by MandatoryAdsAsyncTask.onPostExecute; showNotificationPopup and changeUI
     * assume it holds at least one entry.
     */
    ArrayList<ListItemNotif> _list=new ArrayList<ListItemNotif>();
    /**
     * Position of the entry currently shown; the close button only advances it and nothing resets
     * it.
     */
    int index=0;
    public MandatoryNotificationManager(Context context){
        ctx=context;
        // The fetch starts here; the popup appears later, and only if the server replies with
        // status "1" and a non-empty data array.
        new MandatoryAdsAsyncTask().execute();
    }

    public void showNotificationPopup()
    {
        dialog = new Dialog(ctx);
        dialog.setContentView(R.layout.dialogue_adv);
        dialog.setTitle(null);
        // Taps outside the dialog do not close it, so the user leaves through the close/next icon
        // or the know-more button.
        dialog.setCanceledOnTouchOutside(false);
        txt_title=(TextView)dialog.findViewById(R.id.txt_title);
        txt_info=(TextView)dialog.findViewById(R.id.txt_info);
        txt_knowmore=(TextView)dialog.findViewById(R.id.txt_knowmore);
        img_adv_image=(ImageView)dialog.findViewById(R.id.img_adv_image);
        img_close=(ImageView)dialog.findViewById(R.id.img_close);

        // The first entry is drawn before the listeners run because they read their ids from the
        // tags that changeUI sets.
        changeUI(index);
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String notification_id=v.getTag(R.id.id1).toString();
                new NotificationReadAsync().execute(notification_id);
                // With 3 entries, the first two clicks move index 0→1→2; the third click makes
                // index 3, equal to the size, so the dialog closes. The shown entry is marked read
                // before each step.
                index++;
                if (index!=_list.size()){
                    changeUI(index);
                }else {
                    dialog.dismiss();
                }
            }
        });

        txt_knowmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Know-more closes the dialog whatever the type; index is not advanced, so entries
                // after the current one stay unshown.
                dialog.dismiss();
                String type=view.getTag(R.id.id1).toString();
                String data_identifier=view.getTag(R.id.id2).toString();
                String notification_id=view.getTag(R.id.id3).toString();
                new NotificationReadAsync().execute(notification_id);
                // The general type only closes the dialog and marks the notification read.
                if (type.equals(ctx.getResources().getString(R.string.type_general))){

                }else if (type.equals(ctx.getResources().getString(R.string.type_agenda))){
                    Intent intent=new Intent(ctx, AgendaDetailsActivity.class);
                    // The agenda and news screens receive the same extras: the push-notification
                    // origin marker, the type, the element id and the notification id.
                    intent.putExtra("from",ctx.getResources().getString(R.string.from_push_notification));
                    intent.putExtra("type",type);
                    intent.putExtra("elementid",data_identifier);
                    intent.putExtra("notificationid",notification_id);
                    ctx.startActivity(intent);
                }else if (type.equals(ctx.getResources().getString(R.string.type_quiz))){
                    ((MainActivity)ctx).navQuiz();
                }else if (type.equals(ctx.getResources().getString(R.string.type_poll))){
                    ((MainActivity)ctx).navPolls();
                }else if (type.equals(ctx.getResources().getString(R.string.type_weburl))){
                    // For the web URL type, data_identifier holds the server's web_url, opened by
                    // whichever app handles ACTION_VIEW.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(data_identifier));
                    ctx.startActivity(browserIntent);
                }else if (type.equals(ctx.getResources().getString(R.string.type_news))){
                    Intent intent=new Intent(ctx, NewsDescriptionActivity.class);
                    intent.putExtra("from",ctx.getResources().getString(R.string.from_push_notification));
                    intent.putExtra("type",type);
                    intent.putExtra("elementid",data_identifier);
                    intent.putExtra("notificationid",notification_id);
                    ctx.startActivity(intent);
                }
            }
        });

        // A transparent background, a custom window animation and wrap-content sizing are all
        // applied before show().
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.ScoreBoardPopUpAnimation;
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**
     * The parameter shadows the field; the caller passes the position to draw, and it must be
     * within _list.
     */
    public void changeUI(int index){
        txt_title.setText(_list.get(index).getTitle());
        txt_info.setText(_list.get(index).getText());
        txt_knowmore.setText(_list.get(index).getButton_text());
        // An empty image string hides the image view, so no placeholder appears for notifications
        // without a picture.
        if (_list.get(index).getImage().equals("")){
            img_adv_image.setVisibility(View.GONE);
        }else {
            img_adv_image.setVisibility(View.VISIBLE);
            Glide.with(ctx).load(_list.get(index).getImage()).placeholder(R.drawable.img_placeholder_small).fitCenter().into(img_adv_image);
        }

        // With 2 entries, index 0 shows the next icon and index 1 shows the cross icon, telling
        // the user the next click closes the popup.
        if (index==_list.size()-1){
            img_close.setImageResource(R.drawable.icon_notification_cross);
        }else {
            img_close.setImageResource(R.drawable.icon_notification_next);
        }

        Animation anim1= AnimationUtils.loadAnimation(ctx,R.anim.scoreboard_textview_anim);
        // The text animation plays only when moving to a later entry, not on the first display.
        if (index!=0){
            txt_title.startAnimation(anim1);
            txt_info.startAnimation(anim1);
        }

        // The tags are rewritten on every call, so both listeners always act on the entry now
        // visible.
        txt_knowmore.setTag(R.id.id1,_list.get(index).getType());
        txt_knowmore.setTag(R.id.id2,_list.get(index).getData_identifier());
        txt_knowmore.setTag(R.id.id3,_list.get(index).getId());
        img_close.setTag(R.id.id1,_list.get(index).getId());
    }

    /**
     * Does nothing when no dialog was ever created or it is already closed.
     */
    public void dismissDialogue(){
        if (dialog!=null && dialog.isShowing()){
            dialog.dismiss();
        }
    }

    /**
     * Sends the read mark for one notification id in the background; the result is only logged.
     */
    class NotificationReadAsync extends AsyncTask<String, Void, String> {

        String s_response="";

        /**
         * Marks the notification with the given id as read
         * */
        protected String doInBackground(String... id) {

            RequestNotificationReadUnread _rmsg=new RequestNotificationReadUnread(ctx);
            s_response=_rmsg.requestInit(id[0]);

            return s_response;
        }

        /**
         * After completing background task **
         */
        @Override
        protected void onPostExecute(String response) {
            JSONObject jo;
            try {
                // A failed request returns "", which throws JSONException here; it is printed and
                // otherwise ignored.
                jo = new JSONObject(response);
                String status=jo.getString("status");
                if (status.equals("1")){
                    Logger.log("Message marked Read");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }


    class MandatoryAdsAsyncTask extends AsyncTask<String, String, String> {

        String response;
        ProgressDialog pd;
        @Override
        protected void onPreExecute() {
            // The loader appears on the UI thread before the fetch starts and cannot be cancelled
            // by the user.
            pd= CMethods.ShowAnimatedLoader(ctx);
            pd.setMessage("Please wait...");
            pd.setCancelable(false);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            RequestGetMandatoryNotifications _request=new RequestGetMandatoryNotifications(ctx);
            response=_request.requestInit();
            // The result goes into the response field rather than the return value, so
            // onPostExecute reads the field and its file_url argument is always null.
            return null;
        }
        @Override
        protected void onProgressUpdate(String... progress) {

        }

        @Override
        protected void onPostExecute(String file_url) {
            //dismiss the loader once the request is done
            if (pd.isShowing()){
                pd.dismiss();
            }
            // An empty response means the request failed, so nothing is shown and no error is
            // reported.
            if (!response.equals("")){
                try {
                    JSONObject jo=new JSONObject(response);
                    String status=jo.getString("status");
                    if (status.equals("1")){
                        // id, title, msg, image and type are required. If any is missing,
                        // JSONException aborts the loop, so entries added so far stay in _list and
                        // no popup opens.
                        JSONArray ja=new JSONArray(jo.getString("data"));
                        for (int i=0;i<ja.length();i++){
                            JSONObject jo_data=new JSONObject(ja.get(i).toString());
                            String id=jo_data.getString("id");
                            String title=jo_data.getString("title");
                            String msg=jo_data.getString("msg");
                            String image=jo_data.getString("image");
                            String type=jo_data.getString("type");
                            String web_url="";
                            if (jo_data.has("web_url")){
                                web_url=jo_data.getString("web_url");
                            }
                            String element_id="";
                            if (jo_data.has("element_id")){
                                element_id=jo_data.getString("element_id");
                            }
                            // Optional fields fall back to defaults: web_url and element_id become
                            // "", and the button reads "KNOW MORE".
                            String button_text="KNOW MORE";
                            if (jo_data.has("button_text")){
                                button_text=jo_data.getString("button_text");
                            }
                            // Only the web URL type uses web_url; every other type uses
                            // element_id, so one field carries either know-more target.
                            String data_identifier;
                            if (type.equals(ctx.getResources().getString(R.string.type_weburl))){
                                data_identifier=web_url;
                            }else {
                                data_identifier=element_id;
                            }
                            _list.add(new ListItemNotif(id,title, msg, image, type,data_identifier,button_text));
                        }
                        // An empty data array opens no popup.
                        if (_list.size()>0){
                            showNotificationPopup();
                        }
                    }else {
                        // Any status other than "1" shows the server's msg in an OK alert.
                        CMethods.showAlertDialogueOK(ctx,"Error",jo.getString("msg"));
                    }
                } catch (JSONException e) {
                    Logger.log(e.toString());
                }
            }
        }
    }

    /**
     * Holds one notification: text carries the server's msg, and data_identifier carries either
     * web_url or element_id, depending on type.
     */
    public class ListItemNotif{
        private String id;
        private String title;
        private String text;
        private String image;
        private String type;
        private String data_identifier;
        private String button_text;

        public ListItemNotif(String id, String title, String text, String image, String type,String data_identifier,String button_text) {
            this.id = id;
            this.title = title;
            this.text = text;
            this.image = image;
            this.type = type;
            this.data_identifier = data_identifier;
            this.button_text = button_text;
        }

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getText() {
            return text;
        }

        public String getImage() {
            return image;
        }

        public String getType() {
            return type;
        }

        public String getData_identifier() {
            return data_identifier;
        }

        public String getButton_text() {
            return button_text;
        }
    }
}
