/*
 * Follows the app's start-up chain in Robolectric: the splash activity is launched, the intent it
 * starts is checked to open the advertisement activity, and the screen that one starts next is
 * compared with and without a logged-in user. A third test hands the advertisement activity its
 * "data" extra directly, to cover an empty list and an advert that is closed early.
 */
package com.garvenor.mid_dermacon;

import android.content.Intent;
import android.widget.ImageView;

import com.garvenor.mid_dermacon.activities.AdvertisementActivity;
import com.garvenor.mid_dermacon.activities.MainActivity;
import com.garvenor.mid_dermacon.activities.RegisterActivity;
import com.garvenor.mid_dermacon.activities.SplashScreenActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {

    /** Splash, then the server's adverts one after another, then the screen for this user. */
    private String landingScreen() throws Exception {
        SplashScreenActivity splash = launch(SplashScreenActivity.class, new Intent());
        Intent next = nextStarted(splash);
        // Fails here if the splash skips the adverts, so the landing screen compared later is
        // always the one reached through them.
        assertEquals(AdvertisementActivity.class.getName(), next.getComponent().getClassName());
        Intent after = nextStarted(launch(AdvertisementActivity.class, next));
        return after.getComponent().getClassName();
    }

    @Test
    public void newUserLandsOnRegistration() throws Exception {
        assertEquals(RegisterActivity.class.getName(), landingScreen());
    }

    @Test
    public void loggedInUserLandsOnMainScreen() throws Exception {
        // Runs before landingScreen launches the splash, so the logged-in state is already in
        // place when the chain starts.
        logIn();
        assertEquals(MainActivity.class.getName(), landingScreen());
    }

    /** No advert to show moves straight on; an advert left with Back starts nothing later. */
    @Test
    public void advertsEmptyOrLeft() throws Exception {
        // An empty JSON array as the "data" extra; this test never calls logIn, so registration is
        // the expected next screen.
        Intent none = new Intent().putExtra("data", "[]");
        assertEquals(RegisterActivity.class.getName(), nextStarted(launch(AdvertisementActivity.class, none)).getComponent().getClassName());

        Intent ads = new Intent().putExtra("data", "[{\"image\":\"http://localhost:18080/images/ad1.png\",\"display_time\":\"3\"}]");
        ActivityController<AdvertisementActivity> controller = Robolectric.buildActivity(AdvertisementActivity.class, ads).setup();
        ImageView ad = controller.get().findViewById(R.id.img_adv);
        // Waits until the view's drawable no longer comes from the placeholder resource, so the
        // advert is really on screen before it is left; 100 is passed through to waitUntil as
        // given.
        waitUntil(() -> shadowOf(ad.getDrawable()).getCreatedFromResId() != R.drawable.img_placeholder_small, 100);
        // Runs pause, stop and destroy, as leaving with Back would, before any display timer can
        // fire.
        controller.pause().stop().destroy();
        advance(5000);
        // Null means nothing was started after the destroy, even with time moved past the advert's
        // display time.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
