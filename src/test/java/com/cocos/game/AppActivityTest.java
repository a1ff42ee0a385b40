/*
 * Launches AppActivity and checks that its start reads the ad placement ids into AdManager's
 * statics and starts SplashActivity next.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.obvifen.ads.AdTestSupport;
import com.obvifen.ads.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    @Before
    public void setUp() throws Exception {
        // AdManager's statics outlive a test, so they are put back to a fresh-process state first.
        AdTestSupport.resetAds();
    }

    @Test
    public void startReadsAdConfigAndRequestsTheSplashAd() throws Exception {
        AppActivity activity = AdTestSupport.launch();

        assertEquals("demo-app", AdTestSupport.field("appId"));
        assertEquals("demo-splash", AdTestSupport.field("splashId"));
        assertEquals("demo-interstitial", AdTestSupport.field("interstitialId"));
        // getNextStartedActivity takes the intent off Robolectric's queue, so a second read would
        // not see it.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
    }
}
