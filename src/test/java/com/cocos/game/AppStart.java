package com.cocos.game;

import com.obvifen.ads.AdManager;
import com.obvifen.ads.AdTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start (README: mvn -q test -Dtest=AppStart): AppActivity launched under Robolectric,
 * the splash flow, then, as the game would, a banner, an interstitial, a rewarded video and a
 * draw ad; prints what the game receives.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void run() throws Exception {
        AdTestSupport.resetAds();
        AppActivity app = AdTestSupport.launch();
        AdTestSupport.openSplash(app);
        // Five seconds lets the splash run to its end and the game receive splashOver.
        AdTestSupport.idleFor(5000);

        AdManager.showBanner(app);
        AdManager.showInterstitial(app);
        AdTestSupport.idle();
        // Closing sends CPadOver to the game and takes the interstitial off screen.
        AdTestSupport.tapClose(app);

        AdManager.loadVideoAd(app);
        AdTestSupport.idle();
        AdManager.showVideoAd(app);
        // Fifteen seconds passes the ten-second mark the reward needs, so VideoAdOver is printed.
        AdTestSupport.idleFor(15000);

        AdManager.showDrawAd(app);
        AdTestSupport.idle();

        for (int i = 0; i < app.getRootLayout().getChildCount(); i++) {
            android.view.View ad = app.getRootLayout().getChildAt(i);
            System.out.println("on screen: " + ad.getClass().getSimpleName() + (ad.isShown() ? "" : " (hidden)"));
        }
        System.out.println("OAID: '" + AppActivity.OAID + "', order id: " + AppActivity.PRETID);
        for (String call : AdTestSupport.gameCalls()) {
            System.out.println("game received: " + call);
        }
    }
}
