/*
 * Shows one news item with its title, content, author, formatted date and image, plus a play icon
 * for video items. The intent's "from" extra picks where the item comes from. From the news list,
 * a serialized ListItemNews is shown directly. From a push notification, the item is fetched by
 * element id and the notification may be marked read. In every other case, the element id is taken
 * from a serialized ListItemNotifications. Every path ends in setContentToViews.
 */
package com.garvenor.mid_dermacon.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvenor.mid_dermacon.R;
import com.garvenor.mid_dermacon.adapters.ListItemNews;
import com.garvenor.mid_dermacon.adapters.ListItemNotifications;
import com.garvenor.mid_dermacon.analytics.AnalyticsUtil;
import com.garvenor.mid_dermacon.helperclasses.CMethods;
import com.garvenor.mid_dermacon.helperclasses.Logger;
import com.garvenor.mid_dermacon.helperclasses.PicassoImageHandler;
import com.garvenor.mid_dermacon.http.RequestNewsDescription;
import com.garvenor.mid_dermacon.http.RequestNotificationReadUnread;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity class to show news description
 */
public class NewsDescriptionActivity extends AppCompatActivity {

    private ImageView ivNews, ivBack, ivVideoIcon;
    private TextView tvTitle, tvSubTitle, tvDate, tvPostedBy, tvToolbarTitle;

    // YouTube url of the news video
    String youtubeurl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_news_description);

        // createViews must run before setContentToViews, which uses the view fields it assigns.
        createViews();

        Intent intent = getIntent();
        // The intent must carry "from"; this line calls equals on it without checking that it
        // exists.
        if (intent.getStringExtra("from").equals(getResources().getString(R.string.from_news))) {
            // The news-list path shows the serialized item directly, with no request.
            ListItemNews newsItem  = (ListItemNews) getIntent().getSerializableExtra("newsItem");
            setContentToViews(newsItem);
        } else if(intent.getStringExtra("from").equals(getResources().getString(R.string.from_push_notification))) {
            // The views are filled later, in the task's onPostExecute.
            new GetNewsDescriptionAsync().execute(intent.getStringExtra("elementid"));

            // mark the notification as read
            if(intent.hasExtra("isread")) {
                // With an "isread" extra, the notification is marked only when it is "0"; without
                // the extra, it is always marked read.
                if(intent.getStringExtra("isread").equals("0")) {
                    new NotificationReadAsync().execute(intent.getStringExtra("notificationid"));
                }
            } else {
                new NotificationReadAsync().execute(intent.getStringExtra("notificationid"));
            }
        } else {
            // Any other origin expects a ListItemNotifications under "item" and fetches its
            // element id.
            ListItemNotifications item  = (ListItemNotifications) intent.getSerializableExtra("item");
            new GetNewsDescriptionAsync().execute(item.getElementId());
        }

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBack();
            }
        });

        ivVideoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // youtubeurl is set only for video items, and the icon is hidden otherwise.
                Intent intent = new Intent(NewsDescriptionActivity.this,TrailerYouTubePlayActivity.class);
                intent.putExtra("url",youtubeurl);
                startActivity(intent);
            }
        });
        AnalyticsUtil.setScreenName(this, AnalyticsUtil.SCREEN_NEWS_DESC);
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    private void onBack() {
        // Only a push-notification origin sends Back to MainActivity with CLEAR_TOP instead of the
        // normal back step.
        if(getIntent() != null && getIntent().hasExtra("from") && getIntent().getStringExtra("from").equals(getResources().getString(R.string.from_push_notification))) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Method to set the content to the views
     * @param newsItem the news item to show
     */
    private void setContentToViews(ListItemNews newsItem) {
        tvTitle.setText(newsItem.getTitle());
        tvSubTitle.setText(newsItem.getContent());
        tvPostedBy.setText(newsItem.getPostedBy());
        // Hyphens become slashes so a hyphenated value fits the dd/MM/yyyy HH:mm:ss pattern below.
        String date = newsItem.getScheduleDate().replace('-', '/');

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        // The value is parsed as UTC. The formatter below uses the device's default zone, so the
        // shown time is converted to local time.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date testDate = null;
        try {
            testDate = sdf.parse(date);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy hh:mm a");
        // If parsing fails, the unformatted schedule date is shown instead.
        String newFormat = testDate != null ? formatter.format(testDate) : newsItem.getScheduleDate();
        tvDate.setText(newFormat);
        tvToolbarTitle.setText(newsItem.getTitle());
        // Without a network connection, only the placeholder is loaded into the image.
        if (CMethods.isNetworkAvailable(this)) {
            PicassoImageHandler.getSharedInstance(this)
                    .load(newsItem.getImage())
                    .placeholder(R.drawable.img_placeholder_small)
                    .into(ivNews);
        } else {
            PicassoImageHandler.getSharedInstance(this)
                    .load(R.drawable.img_placeholder_small)
                    .placeholder(R.drawable.img_placeholder_small)
                    .into(ivNews);
        }

        // Only type "video" shows the play icon and stores the URL it opens.
        if (newsItem.getType().equals("video")) {
            ivVideoIcon.setVisibility(View.VISIBLE);
            youtubeurl = newsItem.getUrl();
        } else {
            ivVideoIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Method to create the views
     */
    private void createViews() {
        ivNews = (ImageView) findViewById(R.id.ivNewsDetails);
        tvTitle = (TextView) findViewById(R.id.tvNewsTitle);
        tvSubTitle = (TextView) findViewById(R.id.tvNewsSubTitle);
        tvDate = (TextView) findViewById(R.id.tvNewsPostedOn);
        tvPostedBy = (TextView) findViewById(R.id.tvNewsPostedBy);
        ivBack = (ImageView) findViewById(R.id.img_back);
        ivVideoIcon = (ImageView) findViewById(R.id.ivVideoIcon);
        tvToolbarTitle = (TextView) findViewById(R.id.txt_toolbar_title);
    }

    /**
     * Async task class to mark a notification as read on the server
     */
    class NotificationReadAsync extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... id) {
            // The raw reply is passed to onPostExecute as the task result.
            String response = new RequestNotificationReadUnread(NewsDescriptionActivity.this).requestInit(id[0]);
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            try{
                JSONObject responseObj = new JSONObject(response);
                // Success is only logged; nothing changes on screen.
                if(responseObj.getString("status").equals("1")) {
                    Logger.log("NewsDescriptionActivity:::: Message Read");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Async task class to get news description from server
     */
    class GetNewsDescriptionAsync extends AsyncTask<String, Void, String> {

        private ProgressDialog pd;

        @Override
        protected void onPreExecute() {

            pd = CMethods.ShowAnimatedLoader(NewsDescriptionActivity.this);
            pd.setMessage("Please wait...");
            pd.setCancelable(false);
            pd.show();

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... id) {
            String response = new RequestNewsDescription(NewsDescriptionActivity.this).requestInit(id[0]);
            return response;
        }

        @Override
        protected void onPostExecute(String response) {

            if (pd.isShowing()) {
                pd.dismiss();
            }

            try {
                JSONObject responseObj = new JSONObject(response);
                // On any status other than "1", the dialog closes and the views stay empty.
                if (responseObj.getString("status").equals("1")) {

                    // The item is rebuilt key by key, and each key must be present or getString
                    // throws.
                    JSONObject newsObj = responseObj.getJSONObject("data");
                    ListItemNews newsItem = new ListItemNews();
                    newsItem.setId(newsObj.getString("id"));
                    newsItem.setTitle(newsObj.getString("title"));
                    newsItem.setSynopsis(newsObj.getString("synopsis"));
                    newsItem.setContent(newsObj.getString("content"));
                    newsItem.setImage(newsObj.getString("image"));
                    newsItem.setPostedBy(newsObj.getString("author"));
                    newsItem.setScheduleDate(newsObj.getString("schedule_date"));
                    newsItem.setEventId(newsObj.getString("event_id"));
                    newsItem.setType(newsObj.getString("type"));
                    newsItem.setUrl(newsObj.getString("url"));

                    // The fetched item uses the same rendering path as the news-list item.
                    setContentToViews(newsItem);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A parse failure is shown as a toast and leaves the views unfilled.
                CMethods.ShowToast(NewsDescriptionActivity.this, e.toString());
            }

        }
    }
}
