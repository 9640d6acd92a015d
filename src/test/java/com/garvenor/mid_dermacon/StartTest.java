package com.garvenor.mid_dermacon;

import android.content.Intent;

import com.garvenor.mid_dermacon.activities.AdvertisementActivity;
import com.garvenor.mid_dermacon.activities.MainActivity;
import com.garvenor.mid_dermacon.activities.RegisterActivity;
import com.garvenor.mid_dermacon.activities.SplashScreenActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StartTest extends AppTest {

    /** Splash, then the server's adverts one after another, then the screen for this user. */
    private String landingScreen() throws Exception {
        SplashScreenActivity splash = launch(SplashScreenActivity.class, new Intent());
        Intent next = nextStarted(splash);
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
        logIn();
        assertEquals(MainActivity.class.getName(), landingScreen());
    }
}
