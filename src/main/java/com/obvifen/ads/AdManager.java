/*
 * Runs the game's splash, rewarded video, interstitial, banner and native ads through the TopOn
 * SDK and reports their outcomes to the Cocos JavaScript layer. configure stores the app and
 * placement ids and starts the SDK once. Each load method builds its ad object on the first call
 * and reuses it after that. A show method either displays a ready ad or sets a pending flag, and
 * the matching loaded callback turns that flag into a show. All state is static and shared: idle,
 * showing and pending flags keep shows from overlapping, click counters can switch off canShowAd,
 * and eCPM streaks can refuse a video; results reach JavaScript through window.onNativeCall on the
 * game thread.
 */
package com.obvifen.ads;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.anythink.banner.api.ATBannerExListener;
import com.anythink.banner.api.ATBannerView;
import com.anythink.china.api.ATAppDownloadListener;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdSourceStatusListener;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.ATEventInterface;
import com.anythink.core.api.ATNetworkConfirmInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;
import com.anythink.core.api.DeviceInfoCallback;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.anythink.nativead.api.ATNative;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.ATNativeDislikeListener;
import com.anythink.nativead.api.ATNativeEventExListener;
import com.anythink.nativead.api.ATNativeNetworkListener;
import com.anythink.nativead.api.ATNativePrepareExInfo;
import com.anythink.nativead.api.NativeAd;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.anythink.splashad.api.ATSplashAd;
import com.anythink.splashad.api.ATSplashAdExtraInfo;
import com.anythink.splashad.api.ATSplashExListener;
import com.cocos.game.AppActivity;
import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.kwad.sdk.utils.bm;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdManager {
    /**
     * Counts consecutive showVideoAd attempts whose top eCPM was at least highEcpmThreshold; any
     * lower eCPM resets it to 0.
     */
    private static int                  highEcpmStreak       = 0;
    /**
     * eCPM of the last rewarded video that was actually shown; refused attempts do not update it.
     */
    private static double               lastEcpm             = 0.0;
    /**
     * Counts consecutive shows at the same eCPM (at least minSameEcpm), compared against lastEcpm.
     */
    private static int                  sameEcpmStreak       = 0;
    /**
     * Set when a rewarded video starts playing; the close callback measures the watched time from
     * it.
     */
    private static long                 videoPlayStartTime;
    /**
     * Click counter shared by interstitial and rewarded-video clicks; it counts within a window
     * that opens at firstCpClickTime.
     */
    private static int                  cpClickCount         = 0;
    private static long                 firstCpClickTime     = 0;
    /**
     * Play and click totals are only ever incremented here, so they cover the whole process
     * lifetime.
     */
    private static int                  videoPlayCount       = 0;
    private static int                  playClickCount       = 0;
    /**
     * Once false, nothing in this class sets it back to true; both showInterstitial and
     * showVideoAd refuse while it is false.
     */
    private static boolean              canShowAd            = true;
    /**
     * False while a native draw ad is on screen; resetDrawAd sets it back to true.
     */
    private static boolean              nativeAdIdle         = true;
    /**
     * False while an interstitial or a draw ad is on screen, so showInterstitial refuses in both
     * cases.
     */
    private static boolean              cpAdIdle             = true;
    /**
     * Load-failure flags: the next show call reloads instead of showing, then clears the flag.
     */
    private static boolean              cpLoadFailed;
    private static boolean              videoLoadFailed;
    /**
     * True from rewardVideoAd.show until close or play failure; it also blocks interstitials.
     */
    private static boolean              videoShowing;
    /**
     * Pending flags record that a show was asked for while no ad was ready; the matching loaded
     * callback reads them.
     */
    private static boolean              videoShowPending;
    private static boolean              drawShowPending;
    private static boolean              cpShowPending;
    /**
     * Guards initSdk, so the SDK is initialised at most once even if configure runs again.
     */
    private static boolean              initialized;
    private static String               LOG_TAG              = "TopOn";
    /**
     * configure replaces these defaults; the ad objects read their placement id only when first
     * constructed, so later changes do not reach existing objects.
     */
    private static String               appId                = "YOUR_TOPON_APP_ID";
    private static String               appKey               = "YOUR_TOPON_APP_KEY";
    private static String               splashId             = "YOUR_SPLASH_PLACEMENT_ID";
    private static String               rewardId             = "YOUR_REWARD_PLACEMENT_ID";
    private static String               interstitialId       = "YOUR_INTERSTITIAL_PLACEMENT_ID";
    private static String               bannerId             = "YOUR_BANNER_PLACEMENT_ID";
    private static String               nativeId             = "YOUR_NATIVE_PLACEMENT_ID";
    private static ATSplashAd           splashAd;
    private static ATRewardVideoAd      rewardVideoAd;
    private static ATInterstitial       interstitialAd;
    private static ATBannerView         bannerView;
    private static ATNativeAdView       nativeAdView;
    // 模板广告
    private static ATNative             nativeLoader;
    private static NativeAd             drawNativeAd;
    /**
     * Limits for showVideoAd: eight high-eCPM attempts in a row at 1000 or more, or nine repeats
     * of the same eCPM at 600 or more.
     */
    private static int                  maxHighEcpmStreak    = 8;
    private static int                  highEcpmThreshold    = 1000;
    private static int                  maxSameEcpmStreak    = 9;
    private static int                  minSameEcpm          = 600;
    /**
     * Minimum watched time of 10 000 ms before a closed video is reported as finished.
     */
    private static long                 minVideoPlayMillis   = 1000 * 10;
    /**
     * Click window of 120 000 ms, within which maxCpClicks clicks switch off canShowAd.
     */
    private static int                  cpClickWindowMillis  = 1000 * 120;
    private static int                  maxCpClicks          = 8;
    /**
     * After 30 plays, a click-to-play ratio above 0.15 blocks ads; 15 video clicks block ads at
     * any play count.
     */
    private static int                  maxPlayCount         = 30;
    private static int                  maxPlayClicks        = 15;
    private static float                maxClickRatio        = 0.15f;

    /**
     * Drops a queued interstitial show, so the next onInterstitialAdLoaded will not display it.
     */
    public static void clearCpShowPending() {
        cpShowPending = false;
    }

    /**
     * Frees both the native and interstitial slots, destroys the current native ad, hides its
     * container (kept attached for reuse) and requests the next ad. Both the click and
     * close-button callbacks of a shown draw ad call this.
     */
    public static void resetDrawAd(final AppActivity activity) {
        nativeAdIdle = true;
        cpAdIdle = true;
        if (drawNativeAd != null) {
            drawNativeAd.destory();
            drawNativeAd = null;
        }
        if (nativeAdView != null) {
            nativeAdView.setVisibility(View.INVISIBLE);
        }
        loadDrawAd(activity);
    }

    /**
     * Adding 0.5 before truncating rounds positive values to the nearest pixel: 100 dp at density
     * 2.625 gives 262.5 + 0.5 = 263.0, so 263.
     */
    public static int dpToPx(AppActivity activity, float dp) {
        float density = activity.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    private static void initSdk(@NonNull Context context) {
        Log.i(LOG_TAG, "doInit");
        if (!initialized) {
            // SDK network debug logging is switched on before init.
            ATSDK.setNetworkLogDebug(true);
            ATSDK.init(context, appId, appKey);
            Log.i(LOG_TAG, "TopOn SDK version: " + ATSDK.getSDKVersionName());
            ATSDK.integrationChecking(context);
            // 读取测试设备信息，记录 OAID（为空时使用 GAID）
            ATSDK.testModeDeviceInfo(context, new DeviceInfoCallback() {
                @Override
                public void deviceInfo(String s) {
                    // getString throws if a key is missing; the exception is printed and
                    // AppActivity.OAID keeps its previous value.
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        String oaid = jsonObject.getString("OAID");
                        if (oaid.length() > 0) {
                            AppActivity.OAID = oaid;
                        } else {
                            AppActivity.OAID = jsonObject.getString("GAID");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.i(LOG_TAG, "deviceInfo: " + s);
                }
            });
            initialized = true;
        }
    }

    /**
     * Reads the seven keys from the JSON result and then initialises the SDK. A missing key throws
     * JSONException partway through, which leaves the ids read so far updated and the SDK not
     * initialised.
     */
    public static void configure(Context context, JSONObject result) throws JSONException {
        appId = result.getString("appid");
        appKey = result.getString("appkey");
        bannerId = result.getString("bannerid");
        splashId = result.getString("splashid");
        rewardId = result.getString("rewardid");
        nativeId = result.getString("nativeid");
        interstitialId = result.getString("interstid");
        initSdk(context);
    }

    //加载插屏广告
    public static void loadInterstitial(final Activity activity) {
        // The interstitial object and its listener are created only once and keep the activity
        // from that first call; every later call just requests another load.
        Log.i(LOG_TAG, "loadingCPAd...............");
        if (interstitialAd == null) {
            interstitialAd = new ATInterstitial(activity, interstitialId);
            interstitialAd.setAdListener(new ATInterstitialListener() {
                @Override
                public void onInterstitialAdLoaded() {
                    Log.i(LOG_TAG, "loadedCPAd...............");
                    // A show that showInterstitial queued while no ad was ready is carried out
                    // now; the flag is cleared either way.
                    if (cpShowPending) {
                        showInterstitial(activity);
                    }
                    cpShowPending = false;
                }

                @Override
                public void onInterstitialAdLoadFail(AdError adError) {
                    Log.e(LOG_TAG, "onInterstitialAdLoadFail:" + adError.getFullErrorInfo());
                    // Frees the slot and records the failure, so the next showInterstitial reloads
                    // with a show queued instead of calling show.
                    cpAdIdle = true;
                    cpShowPending = false;
                    cpLoadFailed = true;
                }

                @Override
                public void onInterstitialAdClicked(ATAdInfo entity) {
                    // Example: the first click opens the window, and the eighth click within 120
                    // 000 ms shows the toast and sets canShowAd to false. A click after the window
                    // resets the count to 0 without counting itself, so the next click opens a new
                    // window.
                    if (cpClickCount == 0) {
                        firstCpClickTime = System.currentTimeMillis();
                    }
                    cpClickCount++;
                    if (System.currentTimeMillis() - firstCpClickTime <= cpClickWindowMillis) {
                        if (cpClickCount >= maxCpClicks) {
                            showTooFrequentToast(activity);
                            canShowAd = false;
                        }
                    } else {
                        cpClickCount = 0;
                    }
                }

                @Override
                public void onInterstitialAdShow(ATAdInfo entity) {
                    // Reloads as soon as an ad is shown, so the next showInterstitial can usually
                    // show at once.
                    loadInterstitial(activity);
                }

                @Override
                public void onInterstitialAdClose(ATAdInfo entity) {
                    // Frees the slot and tells JavaScript 'CPadOver'; the script is evaluated from
                    // a Runnable posted to the game thread.
                    cpAdIdle = true;
                    Log.e(LOG_TAG, "onInterstitialAdClose:");
                    CocosHelper.runOnGameThread(new Runnable() {
                        @Override
                        public void run() {
                            CocosJavascriptJavaBridge.evalString("window.onNativeCall('CPadOver', '')");
                        }
                    });
                }

                @Override
                public void onInterstitialAdVideoStart(ATAdInfo entity) {

                }

                @Override
                public void onInterstitialAdVideoEnd(ATAdInfo entity) {

                }

                @Override
                public void onInterstitialAdVideoError(AdError adError) {
                    Log.e(LOG_TAG, "onInterstitialAdVideoError:" + adError.getFullErrorInfo());
                    // A video error also frees the slot, so later interstitials are not blocked.
                    cpAdIdle = true;
                }
            });
        }
        interstitialAd.load();
    }

    // 加载模板广告
    public static void loadDrawAd(final AppActivity activity) {
        Log.i(LOG_TAG, "loadingDrawAd............");
        // The native container is full screen width and four fifths as tall: a 1080 px wide screen
        // gives 1080 * 4 / 5 = 864 px.
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = width * 4 / 5;
        if (nativeLoader == null) {
            // The loader is built once and keeps the activity from that first call; its loaded
            // callback shows a draw ad that showDrawAd queued.
            nativeLoader = new ATNative(activity, nativeId, new ATNativeNetworkListener() {
                @Override
                public void onNativeAdLoaded() {
                    Log.i(LOG_TAG, "onNativeAdLoaded");
                    if (drawShowPending) {
                        showDrawAd(activity);
                        drawShowPending = false;
                    }
                }

                @Override
                public void onNativeAdLoadFail(AdError adError) {
                    Log.i(LOG_TAG, "onNativeAdLoadFail:" + adError.getFullErrorInfo());
                }
            });
        }
        // A new ad request is made on every call, including each call from resetDrawAd.
        nativeLoader.makeAdRequest();
        // The container view is created and attached to the bottom of the root layout only once;
        // later ads render into the same view.
        if (nativeAdView == null) {
            // 1、创建好ATNativeAdView,用于展示广告素材
            nativeAdView = new ATNativeAdView(activity);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
            layoutParams.gravity = Gravity.BOTTOM;
            activity.getRootLayout().addView(nativeAdView, layoutParams);
        }
    }

    public static void loadVideoAd(final Activity activity) {
        Log.i(LOG_TAG, "loadingVideoAd...............");
        // Created once; the listener keeps the activity from the first call.
        if (rewardVideoAd == null) {
            rewardVideoAd = new ATRewardVideoAd(activity, rewardId);
            // An empty ATEventInterface is set as the download listener, so download events run no
            // code here.
            rewardVideoAd.setAdDownloadListener(new ATEventInterface() {
            });
            rewardVideoAd.setAdListener(new ATRewardVideoListener() {
                @Override
                public void onRewardedVideoAdLoaded() {
                    // Shows a video that showVideoAd queued while nothing was ready.
                    if (videoShowPending) {
                        videoShowPending = false;
                        showVideoAd(activity);
                    }
                }

                @Override
                public void onRewardedVideoAdFailed(AdError errorCode) {
                    Log.e(LOG_TAG, "onRewardedVideoAdFailed:" + errorCode.getFullErrorInfo());
                    // Clears the showing and pending flags and marks the failure, so the next
                    // showVideoAd reloads instead of showing; the user is told no ad is available.
                    videoShowing = false;
                    videoShowPending = false;
                    videoLoadFailed = true;
                    showNoAdToast(activity);
                }

                @Override
                public void onRewardedVideoAdPlayStart(ATAdInfo entity) {
                    // Counts the play and records its start time. PRETID keeps the order id this
                    // ad was loaded with, because the loadVideoAd call at the end of this callback
                    // assigns a new TID for the next load.
                    videoPlayCount++;
                    videoPlayStartTime = System.currentTimeMillis();
                    AppActivity.PRETID = AppActivity.TID;
                    // Reads back the user_custom_data that loadVideoAd placed in the local extra
                    // map.
                    String customData = (String) entity.getLocalExtra().get("user_custom_data");
                    Log.e(LOG_TAG, "onRewardedVideoAdPlayStart:" + customData);
                    try {
                        double value = entity.getPublisherRevenue();
                        double ecpm = entity.getEcpm();
                        int lv = entity.getEcpmLevel();
                        int isBid = entity.isHeaderBiddingAdsource();
                        // Revenue, eCPM, level, bidding flag, network ids and show id are sent to
                        // JavaScript as 'adVideoOrder' when play starts.
                        final JSONObject jsonObject = new JSONObject();
                        jsonObject.put("order_no", customData);
                        jsonObject.put("ecpm", ecpm);
                        jsonObject.put("money", value);
                        jsonObject.put("ecpmLv", lv);
                        jsonObject.put("bid", isBid);
                        jsonObject.put("firmId", entity.getNetworkFirmId());
                        jsonObject.put("placementId", entity.getNetworkPlacementId());
                        jsonObject.put("showId", entity.getShowId());
                        jsonObject.put("order_no", entity.getRewardUserCustomData());
                        CocosHelper.runOnGameThread(new Runnable() {
                            @Override
                            public void run() {
                                CocosJavascriptJavaBridge.evalString("window.onNativeCall('adVideoOrder', '" + jsonObject.toString() + "')");
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Preloads the next video while this one plays.
                    loadVideoAd(activity);
                }

                @Override
                public void onRewardedVideoAdPlayEnd(ATAdInfo entity) {

                }

                @Override
                public void onRewardedVideoAdPlayFailed(AdError errorCode, ATAdInfo entity) {
                    Log.e(LOG_TAG, "onRewardedVideoAdPlayFailed:" + errorCode.getFullErrorInfo());
                    // Clearing videoShowing keeps a failed play from blocking later video and
                    // interstitial shows.
                    videoShowing = false;
                }

                @Override
                public void onRewardedVideoAdClosed(ATAdInfo entity) {
                    videoShowing = false;
                    Log.e(LOG_TAG, "onRewardedVideoAdClosed:" + entity.getRewardUserCustomData());
                    // Reports only if at least 10 000 ms passed since play start: closing at 9 500
                    // ms sends nothing to JavaScript, while closing at 12 000 ms sends
                    // 'VideoAdOver' with the revenue details and order number.
                    if (System.currentTimeMillis() - videoPlayStartTime >= minVideoPlayMillis) {
                        try {
                            double value = entity.getPublisherRevenue();
                            double ecpm = entity.getEcpm();
                            int lv = entity.getEcpmLevel();
                            int isBid = entity.isHeaderBiddingAdsource();
                            final JSONObject jsonObject = new JSONObject();
                            jsonObject.put("ecpm", ecpm);
                            jsonObject.put("money", value);
                            jsonObject.put("ecpmLv", lv);
                            jsonObject.put("bid", isBid);
                            jsonObject.put("firmId", entity.getNetworkFirmId());
                            jsonObject.put("placementId", entity.getNetworkPlacementId());
                            jsonObject.put("showId", entity.getShowId());
                            jsonObject.put("order_no", entity.getRewardUserCustomData());
                            CocosHelper.runOnGameThread(new Runnable() {
                                @Override
                                public void run() {
                                    CocosJavascriptJavaBridge.evalString("window.onNativeCall('VideoAdOver', '" + jsonObject.toString() + "')");
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Nothing is done in onReward; completion is reported from
                // onRewardedVideoAdClosed, based on watched time.
                @Override
                public void onReward(ATAdInfo entity) {
                }

                @Override
                public void onRewardedVideoAdPlayClicked(ATAdInfo entity) {
                    // Video clicks add to playClickCount and also share the cpClickCount window
                    // with interstitial clicks; reaching maxCpClicks here sets canShowAd to false
                    // without a toast.
                    playClickCount++;
                    if (cpClickCount == 0) {
                        firstCpClickTime = System.currentTimeMillis();
                    }
                    cpClickCount++;
                    if (System.currentTimeMillis() - firstCpClickTime <= cpClickWindowMillis) {
                        if (cpClickCount >= maxCpClicks) {
                            canShowAd = false;
                        }
                    } else {
                        cpClickCount = 0;
                    }
                    // Ratio check only once 30 plays are counted: 5 clicks in 30 plays is about
                    // 0.167 > 0.15, so ads are blocked, while 4 clicks (about 0.133) pass.
                    if (videoPlayCount >= maxPlayCount) {
                        if (playClickCount * 1.0 / videoPlayCount > maxClickRatio) {
                            showTooFrequentToast(activity);
                            canShowAd = false;
                        }
                    }
                    // Fifteen video clicks block ads whatever the play count.
                    if (playClickCount >= maxPlayClicks) {
                        showTooFrequentToast(activity);
                        canShowAd = false;
                    }
                }
            });
        }
        // A fresh order id is built before every load by joining the prefix, UID and the current
        // millisecond count with no separator.
        AppActivity.TID = "topon_Ad_Tid_" + AppActivity.UID + System.currentTimeMillis();
        Log.e(LOG_TAG, "订单id:" + AppActivity.TID);
        Map<String, Object> localMap = new HashMap<>();
        localMap.put("user_id", AppActivity.UID);
        localMap.put("user_custom_data", AppActivity.TID);
        // The SDK keeps this map with the loaded ad, and the play-start callback reads
        // user_custom_data back through getLocalExtra.
        rewardVideoAd.setLocalExtra(localMap);
        rewardVideoAd.load();
    }

    /**
     * Each call creates a new banner view, attaches it across the top of the root layout at 100 dp
     * high, and replaces the static reference.
     */
    public static void showBanner(final AppActivity activity) {
        Log.i(LOG_TAG, "showBannerAd");

        // Create an instance of ATBannerView
        bannerView = new ATBannerView(activity);
        // Set the placement ID
        bannerView.setPlacementId(bannerId);
        // set banner listener
        bannerView.setBannerAdListener(new ATBannerExListener() {
            @Override
            public void onDeeplinkCallback(boolean isDeeplink, ATAdInfo adInfo, boolean isSuccess) {
                Log.i(LOG_TAG, "onDeeplinkCallback:" + adInfo.toString() + "--status:" + isSuccess);
            }

            @Override
            public void onDownloadConfirm(Context context, ATAdInfo adInfo, ATNetworkConfirmInfo networkConfirmInfo) {
            }

            @Override
            public void onBannerLoaded() {
                Log.i(LOG_TAG, "onBannerLoaded");
            }

            @Override
            public void onBannerFailed(AdError errorCode) {
                Log.i(LOG_TAG, "onBannerFailed: " + errorCode.getFullErrorInfo());
            }

            @Override
            public void onBannerClicked(ATAdInfo entity) {
                Log.i(LOG_TAG, "onBannerClicked:" + entity.toString());
            }

            @Override
            public void onBannerShow(ATAdInfo entity) {
                Log.i(LOG_TAG, "onBannerShow:" + entity.toString());
            }

            @Override
            public void onBannerClose(ATAdInfo entity) {
                // Closing destroys the view; it stays attached to the layout and referenced by
                // bannerView.
                if (bannerView != null)
                    bannerView.destroy();
                Log.i(LOG_TAG, "onBannerClose:" + entity.toString());
            }

            @Override
            public void onBannerAutoRefreshed(ATAdInfo entity) {
                Log.i(LOG_TAG, "onBannerAutoRefreshed:" + entity.toString());
            }

            @Override
            public void onBannerAutoRefreshFail(AdError errorCode) {
                Log.i(LOG_TAG, "onBannerAutoRefreshFail: " + errorCode.getFullErrorInfo());
            }
        });
        // Download progress events are only logged.
        bannerView.setAdDownloadListener(new ATAppDownloadListener() {
            @Override
            public void onDownloadStart(ATAdInfo entity, long totalBytes, long currBytes, String fileName, String appName) {
                Log.i(LOG_TAG, "ATAdInfo:" + entity.toString() + "\nonDownloadStart: totalBytes: " + totalBytes + "\ncurrBytes:" + currBytes + "\nfileName:" + fileName + "\nappName:" + appName);
            }

            @Override
            public void onDownloadUpdate(ATAdInfo entity, long totalBytes, long currBytes, String fileName, String appName) {
                Log.i(LOG_TAG, "ATAdInfo:" + entity.toString() + "\nonDownloadUpdate: totalBytes: " + totalBytes + "\ncurrBytes:" + currBytes + "\nfileName:" + fileName + "\nappName:" + appName);
            }

            @Override
            public void onDownloadPause(ATAdInfo entity, long totalBytes, long currBytes, String fileName, String appName) {
                Log.i(LOG_TAG, "ATAdInfo:" + entity.toString() + "\nonDownloadPause: totalBytes: " + totalBytes + "\ncurrBytes:" + currBytes + "\nfileName:" + fileName + "\nappName:" + appName);
            }

            @Override
            public void onDownloadFail(ATAdInfo entity, long totalBytes, long currBytes, String fileName, String appName) {
                Log.i(LOG_TAG, "ATAdInfo:" + entity.toString() + "\nonDownloadFail: totalBytes: " + totalBytes + "\ncurrBytes:" + currBytes + "\nfileName:" + fileName + "\nappName:" + appName);
            }

            @Override
            public void onDownloadFinish(ATAdInfo entity, long totalBytes, String fileName, String appName) {
                Log.i(LOG_TAG, "ATAdInfo:" + entity.toString() + "\nonDownloadFinish: totalBytes: " + totalBytes + "\nfileName:" + fileName + "\nappName:" + appName);
            }

            @Override
            public void onInstalled(ATAdInfo entity, String fileName, String appName) {
                Log.i(LOG_TAG, "ATAdInfo:" + entity.toString() + "\nonInstalled:" + "\nfileName:" + fileName + "\nappName:" + appName);
            }
        });

        // Bidding and load attempts for each ad source are only logged.
        bannerView.setAdSourceStatusListener(new ATAdSourceStatusListener() {
            @Override
            public void onAdSourceBiddingAttempt(ATAdInfo entity) {
                Log.i(LOG_TAG, "onAdSourceBiddingAttempt: " + entity.toString());
            }

            @Override
            public void onAdSourceBiddingFilled(ATAdInfo entity) {
                Log.i(LOG_TAG, "onAdSourceBiddingFilled: " + entity.toString());
            }

            @Override
            public void onAdSourceBiddingFail(ATAdInfo entity, AdError errorCode) {
                Log.i(LOG_TAG, "onAdSourceBiddingFail Info: " + entity.toString());
                Log.i(LOG_TAG, "onAdSourceBiddingFail error: " + errorCode.getFullErrorInfo());
            }

            @Override
            public void onAdSourceAttempt(ATAdInfo entity) {
                Log.i(LOG_TAG, "onAdSourceAttempt: " + entity.toString());
            }

            @Override
            public void onAdSourceLoadFilled(ATAdInfo entity) {
                Log.i(LOG_TAG, "onAdSourceLoadFilled: " + entity.toString());
            }

            @Override
            public void onAdSourceLoadFail(ATAdInfo entity, AdError errorCode) {
                Log.i(LOG_TAG, "onAdSourceLoadFail Info: " + entity.toString());
                Log.i(LOG_TAG, "onAdSourceLoadFail error: " + errorCode.getFullErrorInfo());
            }
        });

        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = AdManager.dpToPx(activity, 100);
        Log.i(LOG_TAG, "addview");
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        layoutParams.gravity = Gravity.TOP;
        activity.getRootLayout().addView(bannerView, layoutParams);
        Log.i(LOG_TAG, "loadad");
        // The view is attached before loadAd and made visible right away; the SDK fills it once
        // the ad loads.
        bannerView.loadAd();
        Log.i(LOG_TAG, "visible");
        bannerView.setVisibility(View.VISIBLE);
    }

    /**
     * Checks, in order: slot busy or video showing, then canShowAd, then a previous load failure,
     * then readiness. Unless a load has failed, interstitialAd must already have been created by
     * loadInterstitial.
     */
    public static void showInterstitial(Activity activity) {
        Log.i(LOG_TAG, "showCPAd" + cpAdIdle + videoShowing + canShowAd);
        if (!cpAdIdle || videoShowing) {
            Log.i(LOG_TAG, "can't showCPAd" + !cpAdIdle + videoShowing);
        } else {
            if (!canShowAd) {
                Log.i(LOG_TAG, "can't canShowAd" + !canShowAd);
            } else {
                Log.i(LOG_TAG, "loadCPError:" + cpLoadFailed);
                if (cpLoadFailed) {
                    // After a failed load, a reload is started with the show queued, so
                    // onInterstitialAdLoaded displays it.
                    cpShowPending = true;
                    cpLoadFailed = false;
                    loadInterstitial(activity);
                } else {
                    // Not ready yet: the show is queued for onInterstitialAdLoaded, and no new
                    // load is requested here.
                    if (!interstitialAd.isAdReady()) {
                        cpShowPending = true;
                        return;
                    }
                    // The slot is marked busy before show; onInterstitialAdClose or a video error
                    // frees it.
                    cpAdIdle = false;
                    interstitialAd.show(activity);
                }
            }
        }
    }

    /**
     * Needs loadDrawAd to have run first, because nativeLoader and nativeAdView are used without
     * null checks. If no ad is ready, the show is queued for onNativeAdLoaded.
     */
    public static void showDrawAd(final AppActivity activity) {
        if (!nativeAdIdle) {
            return;
        }
        // 2、查看是否有广告ready。
        if (!nativeLoader.checkAdStatus().isReady()) {
            // 3、没有广告则等加载完成后再展示
            drawShowPending = true;
            return;
        }
        // 设置广告播放素材
        Log.i(LOG_TAG, "ready");
        // Both flags are cleared, so interstitials are refused while the draw ad is on screen,
        // until resetDrawAd.
        nativeAdIdle = false;
        cpAdIdle = false;
        NativeAd nativeAd = nativeLoader.getNativeAd();
        if (nativeAd != null) {
            Log.i(LOG_TAG, "nativeAd");
            // The previous native ad is destroyed before the new one replaces it.
            if (drawNativeAd != null) {
                drawNativeAd.destory();
            }
            Log.i(LOG_TAG, "mNativeAd");
            drawNativeAd = nativeAd;
            nativeAd.setNativeEventListener(new ATNativeEventExListener() {
                @Override
                public void onDeeplinkCallback(ATNativeAdView view, ATAdInfo adinfo, boolean isSuccess) {
                    Log.i(LOG_TAG, "onDeeplinkCallback:" + adinfo.toString() + "--status:" + isSuccess);
                }

                @Override
                public void onAdImpressed(ATNativeAdView view, ATAdInfo entity) {
                    Log.i(LOG_TAG, "native ad onAdImpressed:\n" + entity.toString());
                }

                @Override
                public void onAdClicked(ATNativeAdView view, ATAdInfo entity) {
                    Log.i(LOG_TAG, "native ad onAdClicked:\n" + entity.toString());
                    // A click frees the slot, destroys this ad and loads the next through
                    // resetDrawAd.
                    nativeAdIdle = true;
                    resetDrawAd(activity);
                }

                @Override
                public void onAdVideoStart(ATNativeAdView view) {
                    Log.i(LOG_TAG, "native ad onAdVideoStart");
                }

                @Override
                public void onAdVideoEnd(ATNativeAdView view) {
                    Log.i(LOG_TAG, "native ad onAdVideoEnd");
                }

                @Override
                public void onAdVideoProgress(ATNativeAdView view, int progress) {
                    Log.i(LOG_TAG, "native ad onAdVideoProgress:" + progress);
                }
            });

            drawNativeAd.setDislikeCallbackListener(new ATNativeDislikeListener() {
                @Override
                public void onAdCloseButtonClick(ATNativeAdView view, ATAdInfo entity) {
                    Log.i(LOG_TAG, "native ad onAdCloseButtonClick");
                    // The close button does the same reset and reload as a click.
                    resetDrawAd(activity);
                }
            });
            try {
                ATNativePrepareExInfo atNativePrepareExInfo = new ATNativePrepareExInfo();
                // 5、将广告素材展示在ATNativeAdView上
                Log.i(LOG_TAG, "renderAdContainer");
                // Renders into the shared container and binds it for impressions and clicks; any
                // exception is printed and the container is not made visible.
                drawNativeAd.renderAdContainer(nativeAdView, null);
                drawNativeAd.prepare(nativeAdView, atNativePrepareExInfo);
                nativeAdView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a new splash ad on each call and starts loading it; onAdLoaded hands over to
     * AppActivity.showSplashAd. On timeout or no fill, loadCPDrawAd runs and JavaScript gets
     * 'splashOver', so the game continues without a splash.
     */
    public static void showSplash(final AppActivity activity) {
        Log.i(LOG_TAG, "showSplash");
        splashAd = new ATSplashAd(activity, splashId, new ATSplashExListener() {
            @Override
            public void onDeeplinkCallback(ATAdInfo atAdInfo, boolean isSuccess) {
            }

            @Override
            public void onAdLoaded(boolean isTimeout) {
                AppActivity.showSplashAd();
            }

            @Override
            public void onAdLoadTimeout() {
                // 开屏加载超时
                Log.i(LOG_TAG, "onAdLoadTimeout");
                activity.loadCPDrawAd();
                CocosHelper.runOnGameThread(new Runnable() {
                    @Override
                    public void run() {
                        CocosJavascriptJavaBridge.evalString("window.onNativeCall('splashOver', '')");
                    }
                });
            }

            @Override
            public void onNoAdError(AdError message) {
                // 获取开屏广告失败
                Log.i(LOG_TAG, "onNoAdError");
                activity.loadCPDrawAd();
                CocosHelper.runOnGameThread(new Runnable() {
                    @Override
                    public void run() {
                        CocosJavascriptJavaBridge.evalString("window.onNativeCall('splashOver', '')");
                    }
                });
            }

            @Override
            public void onAdClick(ATAdInfo entity) {
                // 开屏广告被点击

            }

            @Override
            public void onAdShow(ATAdInfo entity) {
                // 开屏广告进入展示
            }

            @Override
            public void onAdDismiss(ATAdInfo entity, ATSplashAdExtraInfo extraInfo) {
                // 开屏广告被关闭
                Log.i(LOG_TAG, "onAdDismiss");
            }

            @Override
            public void onDownloadConfirm(Context context, ATAdInfo adInfo, ATNetworkConfirmInfo networkInfo) {
            }

        }, 5000, "");
        // 5000 为最大超时参数，单位 ms
        splashAd.loadAd();
    }

    /**
     * Needs showSplash to have created splashAd. It replaces that listener, so the game-activity
     * callbacks no longer fire, and it shows the ad in the splash container. SplashActivity
     * finishes on no ad, dismissal or timeout.
     */
    public static void setSplashListenerAndShow(final SplashActivity splashActivity) {
        ATSplashExListener splashExListener = new ATSplashExListener() {

            @Override
            public void onDeeplinkCallback(ATAdInfo adInfo, boolean isSuccess) {

            }

            @Override
            public void onDownloadConfirm(Context context, ATAdInfo adInfo, ATNetworkConfirmInfo networkConfirmInfo) {

            }

            @Override
            public void onAdLoaded(boolean isTimeout) {

            }

            @Override
            public void onNoAdError(AdError adError) {
                splashActivity.onSplashFinished();
            }

            @Override
            public void onAdShow(ATAdInfo atAdInfo) {
            }

            @Override
            public void onAdClick(ATAdInfo atAdInfo) {

            }

            @Override
            public void onAdDismiss(ATAdInfo atAdInfo, ATSplashAdExtraInfo atSplashAdExtraInfo) {
                splashActivity.onSplashFinished();
            }

            @Override
            public void onAdLoadTimeout() {
                splashActivity.onSplashFinished();
            }
        };
        splashAd.setAdListener(splashExListener);
        splashAd.show(splashActivity, splashActivity.getSplashContainer());
    }

    /**
     * The toast tells the user they are acting too often and to rest for 30 minutes; it is built
     * in a Runnable passed to bm.runOnUiThread.
     */
    public static void showTooFrequentToast(final Activity activity) {
        bm.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, "操作太频繁了，小主休息30分钟", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 展示激励视频；根据当前 eCPM 连续过高或连续相同的次数进行限制
     */
    public static void showVideoAd(final Activity activity) {
        // Checks, in order: a video already showing (silent return), canShowAd, a previous load
        // failure, then readiness. After a failure it only reloads and queues nothing, so the
        // caller must ask again.
        if (videoShowing) {
            return;
        }
        Log.i(LOG_TAG, "showVideoAd");

        if (!canShowAd) {
            showTooFrequentToast(activity);
            return;
        }

        if (videoLoadFailed) {
            loadVideoAd(activity);
            videoLoadFailed = false;
            return;
        }
        // rewardVideoAd must exist, so loadVideoAd has to have been called before.
        if (!rewardVideoAd.isAdReady()) {
            videoShowPending = true;
            return;
        }
        ATAdStatusInfo atAdStatusInfo = rewardVideoAd.checkAdStatus();
        // The check uses the eCPM of the top-ranked ready ad.
        double ecpm = atAdStatusInfo.getATTopAdInfo().getEcpm();
        // Example: with eCPM 1200 on eight calls in a row, the streak reaches 8 on the eighth call
        // and it is refused. Every further high call raises the streak and is refused too, until a
        // call sees less than 1000.
        if (ecpm >= highEcpmThreshold) {
            highEcpmStreak++;
        } else {
            highEcpmStreak = 0;
        }
        if (highEcpmStreak >= maxHighEcpmStreak) {
            showTooFrequentToast(activity);
            return;
        }
        // Exact double equality with the last shown eCPM: if 650 keeps coming back, the first show
        // sets lastEcpm to 650 and each repeat adds one. The ninth repeat is refused, and lastEcpm
        // stays 650 because refused calls return before it is updated.
        if (lastEcpm == ecpm && ecpm >= minSameEcpm) {
            sameEcpmStreak++;
        } else {
            sameEcpmStreak = 0;
        }
        if (sameEcpmStreak >= maxSameEcpmStreak) {
            showTooFrequentToast(activity);
            return;
        }
        lastEcpm = ecpm;
        // Set before show so a second call during the video returns at once.
        videoShowing = true;
        rewardVideoAd.show(activity);
    }

    /**
     * The Runnable passed to bm.runOnUiThread shows a short toast saying the weight is low, no ad
     * is available, and to try again later.
     */
    public static void showNoAdToast(final Activity activity) {
        bm.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, "权重低，暂无广告，请稍后再试!", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
