/*
 * Drives AdManager through a launched AppActivity. It sets ATSDK's switches (noFillPlacements,
 * playFailPlacements, placementEcpm, placementLoadDelay) to shape each load and play. Each test
 * resets the static state, steps the main looper with idle or idleFor, and then reads the screen
 * through close buttons, toasts and views. It reads what the game was told through gameCalls.
 * Tests are grouped by configure, interstitial, rewarded video, banner, draw ad and splash.
 */
package com.obvifen.ads;

import static com.obvifen.ads.AdTestSupport.closeButton;
import static com.obvifen.ads.AdTestSupport.closeButtons;
import static com.obvifen.ads.AdTestSupport.field;
import static com.obvifen.ads.AdTestSupport.gameCalls;
import static com.obvifen.ads.AdTestSupport.idle;
import static com.obvifen.ads.AdTestSupport.idleFor;
import static com.obvifen.ads.AdTestSupport.launch;
import static com.obvifen.ads.AdTestSupport.tapAd;
import static com.obvifen.ads.AdTestSupport.tapClose;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATSDK;
import com.anythink.nativead.api.ATNativeAdView;
import com.cocos.game.AppActivity;

import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    /**
     * gameCalls entries are whole script lines, so these are compared exactly.
     */
    private static final String CP_OVER = "window.onNativeCall('CPadOver', '')";
    private static final String SPLASH_OVER = "window.onNativeCall('splashOver', '')";
    /**
     * Toast texts compared exactly against ShadowToast's latest toast.
     */
    private static final String TOO_FREQUENT = "操作太频繁了，小主休息30分钟";
    private static final String NO_AD = "权重低，暂无广告，请稍后再试!";

    @Before
    public void setUp() throws Exception {
        AdTestSupport.resetAds();
        // resetAds leaves UID alone, and order ids are built from it.
        AppActivity.UID = "";
    }

    private static List<String> calls(String name) {
        // Quoting the name makes "'CPadOver'" match only that call, not another name that contains
        // it.
        return gameCalls().stream().filter(c -> c.contains("'" + name + "'")).collect(Collectors.toList());
    }

    /**
     * Searches direct children only and returns the first of the type, or null.
     */
    private static <T extends View> T child(FrameLayout root, Class<T> type) {
        for (int i = 0; i < root.getChildCount(); i++) {
            if (type.isInstance(root.getChildAt(i))) {
                return type.cast(root.getChildAt(i));
            }
        }
        return null;
    }

    // configure

    @Test
    public void configureTakesTheIdsInitsTheSdkOnceAndKeepsTheOaid() throws Exception {
        // Put into secure settings before launch, because AppActivity reads it during start.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), "oaid", "oaid-1");
        AppActivity app = launch();
        // org.json accepts the unquoted keys.
        AdManager.configure(app, new JSONObject("{appid:a2,appkey:k2,bannerid:b2,splashid:s2,"
                + "rewardid:r2,nativeid:n2,interstid:i2}"));

        assertEquals("b2", field("bannerId"));
        assertEquals("i2", field("interstitialId"));
        // Launch and configure both ran, yet the SDK version line is logged only once.
        long inits = ShadowLog.getLogsForTag("TopOn").stream().filter(l -> l.msg.startsWith("TopOn SDK version")).count();
        assertEquals(1, inits);
        assertEquals("oaid-1", AppActivity.OAID);
    }

    @Test
    public void anEmptyOaidFallsBackToTheGaid() {
        // No oaid is set, so the empty value falls back to advertising_id.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), "advertising_id", "gaid-1");
        launch();
        assertEquals("gaid-1", AppActivity.OAID);
    }

    // interstitial

    @Test
    public void interstitialShowsAndItsCloseTellsTheGame() {
        AppActivity app = launch();
        AdManager.loadInterstitial(app);
        idle();
        AdManager.showInterstitial(app);
        idle();
        assertNotNull(closeButton(app));

        tapClose(app);
        // Closing removes the ad, and CPadOver is the first call the game gets.
        assertNull(closeButton(app));
        assertEquals(1, calls("CPadOver").size());
        assertEquals(CP_OVER, gameCalls().get(0));
    }

    @Test
    public void interstitialAskedBeforeItLoadsShowsOnceLoaded() {
        AppActivity app = launch();
        AdManager.loadInterstitial(app);
        // The load is still pending, so nothing shows; the idle finishes the load and the waiting
        // show runs.
        AdManager.showInterstitial(app);
        assertNull(closeButton(app));
        idle();
        assertNotNull(closeButton(app));
    }

    @Test
    public void interstitialStaysAwayWhileAnotherAdIsUpOrAVideoPlays() {
        AppActivity app = launch();
        AdManager.loadInterstitial(app);
        idle();
        AdManager.showInterstitial(app);
        idle();
        // A second show while one is up is dropped, leaving a single close button.
        AdManager.showInterstitial(app);
        idle();
        assertEquals(1, closeButtons(app.getWindow().getDecorView()).size());

        tapClose(app);
        AdManager.loadVideoAd(app);
        idle();
        AdManager.showVideoAd(app);
        idle();
        // A show while the rewarded video plays is dropped as well.
        AdManager.showInterstitial(app);
        idle();
        assertEquals(1, closeButtons(app.getWindow().getDecorView()).size());
    }

    @Test
    public void anInterstitialThatFailsToPlayDoesNotBlockTheNextOne() {
        // The play fails, so no ad appears; the next load and show must still work, so the failed
        // play cannot leave the interstitial marked busy.
        ATSDK.playFailPlacements.add("demo-interstitial");
        AppActivity app = launch();
        AdManager.loadInterstitial(app);
        idle();
        AdManager.showInterstitial(app);
        idle();
        assertNull(closeButton(app));

        ATSDK.playFailPlacements.clear();
        AdManager.loadInterstitial(app);
        idle();
        AdManager.showInterstitial(app);
        idle();
        assertNotNull(closeButton(app));
    }

    @Test
    public void aFailedInterstitialLoadReloadsOnTheNextShow() {
        // The first load gets no fill; the show after clearing must load again and then show.
        ATSDK.noFillPlacements.add("demo-interstitial");
        AppActivity app = launch();
        AdManager.loadInterstitial(app);
        idle();
        ATSDK.noFillPlacements.clear();

        AdManager.showInterstitial(app);
        idle();
        assertNotNull(closeButton(app));
    }

    @Test
    public void eightInterstitialClicksInTwoMinutesStopTheAds() {
        AppActivity app = launch();
        AdManager.loadInterstitial(app);
        idle();
        AdManager.showInterstitial(app);
        idle();
        // Eight creative taps within two minutes bring up TOO_FREQUENT, and shows after the close
        // are refused.
        for (int i = 0; i < 8; i++) {
            tapAd(app);
        }
        assertEquals(TOO_FREQUENT, ShadowToast.getTextOfLatestToast());

        tapClose(app);
        AdManager.showInterstitial(app);
        idle();
        assertNull(closeButton(app));
    }

    @Test
    public void interstitialClicksSpreadOverMoreThanTwoMinutesAreNotCounted() {
        AppActivity app = launch();
        AdManager.loadInterstitial(app);
        idle();
        AdManager.showInterstitial(app);
        idle();
        tapAd(app);
        // 121 s passes the two-minute window, so the first tap drops out and only seven count, one
        // short of eight.
        idleFor(121_000);
        for (int i = 0; i < 7; i++) {
            tapAd(app);
        }
        assertNull(ShadowToast.getLatestToast());
    }

    // rewarded video

    @Test
    public void rewardedVideoTellsTheGameItsOrderAndItsEnd() throws Exception {
        AppActivity.UID = "user7";
        AppActivity app = launch();
        AdManager.loadVideoAd(app);
        // loadVideoAd makes TID as "topon_Ad_Tid_" followed by UID, here "topon_Ad_Tid_user7...".
        String order = AppActivity.TID;
        assertTrue(order.startsWith("topon_Ad_Tid_user7"));
        idle();

        AdManager.showVideoAd(app);
        idle();
        // A call looks like "window.onNativeCall('adVideoOrder', '{json}')"; splitting on "', '"
        // and dropping "')" leaves the JSON.
        JSONObject played = new JSONObject(calls("adVideoOrder").get(0).split("', '")[1].replace("')", ""));
        assertEquals(order, played.getString("order_no"));
        assertEquals("demo-reward", played.getString("placementId"));
        // On play, the current order moves to PRETID and a new TID is made for the next video.
        assertEquals(order, AppActivity.PRETID);
        assertFalse(order.equals(AppActivity.TID));

        // Fifteen seconds of play bring one VideoAdOver that carries the same order_no.
        idleFor(15_000);
        List<String> over = calls("VideoAdOver");
        assertEquals(1, over.size());
        assertTrue(over.get(0).contains("\"order_no\":\"" + order + "\""));
    }

    @Test
    public void rewardedVideoAskedBeforeItLoadsPlaysOnceLoaded() {
        AppActivity app = launch();
        AdManager.loadVideoAd(app);
        AdManager.showVideoAd(app);
        assertTrue(calls("adVideoOrder").isEmpty());
        idle();
        assertEquals(1, calls("adVideoOrder").size());
    }

    @Test
    public void rewardedVideoClosedBeforeTenSecondsEarnsNothing() {
        AppActivity app = launch();
        AdManager.loadVideoAd(app);
        idle();
        AdManager.showVideoAd(app);
        // Closed at 9 s, under ten seconds, so even 10 more seconds bring no VideoAdOver.
        idleFor(9_000);
        tapClose(app);
        idleFor(10_000);
        assertTrue(calls("VideoAdOver").isEmpty());
    }

    /**
     * Returns the 1-based show at which no ad appeared, or -1 if all tries played; each played
     * video is closed so the next can show.
     */
    private static int playUntilRefused(AppActivity app, int tries) {
        AdManager.loadVideoAd(app);
        idle();
        for (int i = 1; i <= tries; i++) {
            AdManager.showVideoAd(app);
            idle();
            if (closeButton(app) == null) {
                return i;
            }
            tapClose(app);
        }
        return -1;
    }

    @Test
    public void theEighthRewardedVideoInARowAtAnECpmOfAThousandIsRefused() {
        ATSDK.placementEcpm.put("demo-reward", 1000.0);
        AppActivity app = launch();
        // At eCPM 1000, seven videos play and the eighth is refused, so seven orders reach the
        // game.
        assertEquals(8, playUntilRefused(app, 12));
        assertEquals(TOO_FREQUENT, ShadowToast.getTextOfLatestToast());
        assertEquals(7, calls("adVideoOrder").size());
    }

    @Test
    public void theTenthRewardedVideoInARowAtTheSameECpmOfSixHundredIsRefused() {
        ATSDK.placementEcpm.put("demo-reward", 600.0);
        AppActivity app = launch();
        // At 600 the limit moves to the tenth.
        assertEquals(10, playUntilRefused(app, 12));
        assertEquals(TOO_FREQUENT, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rewardedVideosBelowTheLimitsKeepPlaying() {
        ATSDK.placementEcpm.put("demo-reward", 599.0);
        // At 599 no limit is hit within twelve tries.
        assertEquals(-1, playUntilRefused(launch(), 12));
    }

    @Test
    public void aFailedRewardedVideoLoadSaysNoAdAndReloadsOnTheNextShow() {
        ATSDK.noFillPlacements.add("demo-reward");
        AppActivity app = launch();
        AdManager.loadVideoAd(app);
        idle();
        // A no-fill load shows NO_AD.
        assertEquals(NO_AD, ShadowToast.getTextOfLatestToast());

        ATSDK.noFillPlacements.clear();
        // The first show after a failed load only loads again, so nothing plays; the second show
        // plays once.
        AdManager.showVideoAd(app);
        idle();
        assertNull(closeButton(app));
        AdManager.showVideoAd(app);
        idle();
        assertEquals(1, calls("adVideoOrder").size());
    }

    @Test
    public void aRewardedVideoThatFailsToPlayDoesNotBlockTheNextOne() {
        ATSDK.playFailPlacements.add("demo-reward");
        AppActivity app = launch();
        AdManager.loadVideoAd(app);
        idle();
        AdManager.showVideoAd(app);
        idle();
        assertNull(closeButton(app));

        ATSDK.playFailPlacements.clear();
        AdManager.loadVideoAd(app);
        idle();
        AdManager.showVideoAd(app);
        idle();
        assertEquals(1, calls("adVideoOrder").size());
    }

    @Test
    public void fifteenRewardedVideoClicksStopTheAds() {
        AppActivity app = launch();
        AdManager.loadVideoAd(app);
        idle();
        AdManager.showVideoAd(app);
        idle();
        // Fifteen creative taps reach the limit for rewarded video.
        for (int i = 0; i < 15; i++) {
            tapAd(app);
        }
        assertEquals(TOO_FREQUENT, ShadowToast.getTextOfLatestToast());
        tapClose(app);
        ShadowToast.reset();

        // After the limit a show only repeats the toast, and no new order reaches the game.
        AdManager.showVideoAd(app);
        idle();
        assertEquals(TOO_FREQUENT, ShadowToast.getTextOfLatestToast());
        assertEquals(1, calls("adVideoOrder").size());
    }

    // banner

    @Test
    public void bannerSitsAtTheTopAndItsCloseDestroysIt() {
        AppActivity app = launch();
        AdManager.showBanner(app);
        idle();
        ATBannerView banner = child(app.getRootLayout(), ATBannerView.class);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) banner.getLayoutParams();
        assertEquals(Gravity.TOP, params.gravity);
        // The banner is 100 dp high at the top and holds one creative.
        assertEquals(AdManager.dpToPx(app, 100), params.height);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(1, banner.getChildCount());

        tapClose(app);
        // Closing detaches the banner from its parent.
        assertNull(banner.getParent());
    }

    // draw ad

    @Test
    public void drawAdShowsAtTheBottomAndAClickOrCloseResetsIt() {
        AppActivity app = launch();
        AdManager.loadDrawAd(app);
        // loadDrawAd adds the view at once, before the load ends; a 1080 px wide screen gives a
        // bottom view 864 px high.
        ATNativeAdView view = child(app.getRootLayout(), ATNativeAdView.class);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        int width = app.getResources().getDisplayMetrics().widthPixels;
        assertEquals(Gravity.BOTTOM, params.gravity);
        assertEquals(width * 4 / 5, params.height);
        idle();

        AdManager.showDrawAd(app);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(1, view.getChildCount());
        tapAd(app);
        // A click hides and empties the view; a close does the same below.
        assertEquals(View.INVISIBLE, view.getVisibility());
        assertEquals(0, view.getChildCount());

        AdManager.showDrawAd(app);
        assertEquals(1, view.getChildCount());
        tapClose(app);
        assertEquals(View.INVISIBLE, view.getVisibility());
        assertEquals(0, view.getChildCount());
    }

    @Test
    public void drawAdAskedBeforeItLoadsShowsOnceLoaded() {
        AppActivity app = launch();
        AdManager.loadDrawAd(app);
        AdManager.showDrawAd(app);
        ATNativeAdView view = child(app.getRootLayout(), ATNativeAdView.class);
        // Stays empty until the load finishes, then the waiting show fills it.
        assertEquals(0, view.getChildCount());
        idle();
        assertEquals(1, view.getChildCount());
    }

    // splash

    @Test
    public void splashShowsInSplashActivityThenTheGameGoesOn() throws Exception {
        AppActivity app = launch();
        SplashActivity splash = AdTestSupport.openSplash(app);
        // The splash ad sits in SplashActivity's container, and the game is not told anything yet.
        assertEquals(1, closeButtons(splash.getSplashContainer()).size());
        assertTrue(gameCalls().isEmpty());

        // After 5 s the splash finishes, splashOver is sent first, and the interstitial and draw
        // ad view are set up.
        idleFor(5_000);
        assertTrue(splash.isFinishing());
        assertEquals(SPLASH_OVER, gameCalls().get(0));
        assertNotNull(field("interstitialAd"));
        assertNotNull(child(app.getRootLayout(), ATNativeAdView.class));
    }

    @Test
    public void noSplashAdLetsTheGameGoOn() throws Exception {
        // With no fill, SplashActivity never starts and splashOver is sent at once.
        ATSDK.noFillPlacements.add("demo-splash");
        AppActivity app = launch();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(SPLASH_OVER, gameCalls().get(0));
        assertNotNull(field("interstitialAd"));
        assertNotNull(child(app.getRootLayout(), ATNativeAdView.class));
    }

    @Test
    public void aSplashAdThatLoadsTooLongTimesOutAndTheGameGoesOn() {
        // An 8 s load runs past the 5 s wait, so the splash is dropped and the game goes on.
        ATSDK.placementLoadDelay.put("demo-splash", 8_000L);
        AppActivity app = launch();
        assertTrue(gameCalls().isEmpty());
        idleFor(5_000);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(SPLASH_OVER, gameCalls().get(0));
    }
}
