/*
 * Shows a timed slideshow of ad images, then opens the next screen. onCreate parses the "data"
 * extra, a JSON array, into ModelAdv entries and loads the first image with loadImage. Both Glide
 * callbacks post counterRunnable on the shared handler after that entry's delay. The runnable
 * advances currentAdv and either loads the next image or calls closeAdvertisements. onDestroy
 * drops any pending post.
 */
package com.garvenor.mid_dermacon.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.garvenor.mid_dermacon.R;
import com.garvenor.mid_dermacon.analytics.AnalyticsUtil;
import com.garvenor.mid_dermacon.helperclasses.Logger;
import com.garvenor.mid_dermacon.helperclasses.SharedPreferenceManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdvertisementActivity extends AppCompatActivity {

    ImageView img_adv;
    /**
     * Parsed ads in JSON order; currentAdv indexes into this list, starting at 0.
     */
    ArrayList<ModelAdv> array_ads = new ArrayList<>();
    Handler handler = new Handler();
    SharedPreferenceManager spm;
    Context ctx;
    String data;
    int currentAdv = 0;
    Runnable counterRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advertisement);

        img_adv = (ImageView) findViewById(R.id.img_adv);

        ctx = this;
        spm=SharedPreferenceManager.getInstance(ctx);

        data = getIntent().getStringExtra("data");
        // Each entry needs string fields "display_time" (whole seconds) and "image". A failure
        // ends the loop but keeps earlier entries, so a bad second entry out of three leaves one
        // ad.
        try {
            JSONArray ja = new JSONArray(data);
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jo = new JSONObject(ja.get(i).toString());
                String display_time = jo.getString("display_time");
                String image = jo.getString("image");
                array_ads.add(new ModelAdv(image, Integer.parseInt(display_time)));
            }
        } catch (Exception ex) {
            Logger.log(ex.toString());
        }


        // With three ads, the run after index 2 makes currentAdv 3, which equals the size, so it
        // closes instead of loading.
        counterRunnable = new Runnable() {
            @Override
            public void run() {
                currentAdv++;
                if (currentAdv != array_ads.size()) {
                    loadImage(array_ads.get(currentAdv).getUrl());
                } else {
                    closeAdvertisements();
                }
            }
        };

        // With no parsed entry there is no ad to show, so the screen moves straight on.
        if (array_ads.isEmpty()) {
            closeAdvertisements();
        } else {
            loadImage(array_ads.get(currentAdv).getUrl());
        }

        AnalyticsUtil.setScreenName(this, AnalyticsUtil.SCREEN_ADVERTISEMENT);

    }


    @Override
    protected void onDestroy() {
        // A pending move to the next ad or screen goes with this screen, e.g. on Back or rotation.
        handler.removeCallbacks(counterRunnable);
        super.onDestroy();
    }

    /**
     * Failure and success both schedule the next step, so a broken image still waits its delay
     * rather than halting the slideshow. Returning false leaves Glide's normal handling of the
     * target in place.
     */
    public void loadImage(String url) {
        Glide.with(getApplicationContext())
                .load(url)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        // The delay is given in seconds and posted in milliseconds, so 5 becomes
                        // 5000 ms.
                        handler.postDelayed(counterRunnable, array_ads.get(currentAdv).getDelay() * 1000);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        handler.postDelayed(counterRunnable, array_ads.get(currentAdv).getDelay() * 1000);
                        return false;
                    }
                })
                .placeholder(R.drawable.img_placeholder_small)
                .fitCenter()
                .into(img_adv);
    }

    /**
     * A stored token equal to "" opens RegisterActivity, and any other token opens MainActivity.
     * finish() in both branches keeps Back from returning to the ads.
     */
    public void closeAdvertisements() {
        if(spm.getToken().equals(""))
        {
            //Not logged in
            Intent mainIntent = new Intent(ctx, RegisterActivity.class);
            startActivity(mainIntent);
            finish();
        }else
        {
            Intent mainIntent = new Intent(ctx, MainActivity.class);
            startActivity(mainIntent);
            finish();
        }
    }

    /**
     * Holds one ad's image URL and its display time in seconds.
     */
    public class ModelAdv {
        String url;
        int delay;

        public ModelAdv(String url, int delay) {
            this.url = url;
            this.delay = delay;
        }

        public String getUrl() {
            return url;
        }

        public int getDelay() {
            return delay;
        }
    }

}
