/*
 * Stand-in for the ad service's SDK entry point (the real ad SDK is not rebuilt here).
 * Ads are simulated on the main looper: a load answers "loaded" unless a test put the
 * placement in noFillPlacements; placementEcpm and placementLoadDelay let a test give a
 * placement its eCPM and its load time; an interstitial or rewarded video in
 * playFailPlacements fails to play.
 */
package com.anythink.core.api;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ATSDK {
    public static final Set<String> noFillPlacements = new HashSet<>();
    public static final Map<String, Double> placementEcpm = new HashMap<>();
    public static final Map<String, Long> placementLoadDelay = new HashMap<>();
    public static final Set<String> playFailPlacements = new HashSet<>();
    private static final String TAG = "ATSDK";
    private static boolean networkLogDebug;
    private static String appId;

    public static void setNetworkLogDebug(boolean debug) {
        networkLogDebug = debug;
    }

    public static void init(Context context, String appId, String appKey) {
        ATSDK.appId = appId;
        if (networkLogDebug) {
            Log.i(TAG, "init app " + appId + " with key " + appKey);
        }
    }

    /**
     * A fixed string here; the real SDK answers its own version name.
     */
    public static String getSDKVersionName() {
        return "stand-in-1.0";
    }

    /**
     * Only logs the app id; the real SDK checks and logs how each ad network is integrated.
     */
    public static void integrationChecking(Context context) {
        Log.i(TAG, "integration of " + context.getPackageName() + ": app " + appId);
    }

    public static void testModeDeviceInfo(Context context, DeviceInfoCallback callback) {
        ContentResolver resolver = context.getContentResolver();
        JSONObject info = new JSONObject();
        try {
            info.put("OAID", valueOrEmpty(Settings.Secure.getString(resolver, "oaid")));
            info.put("GAID", valueOrEmpty(Settings.Secure.getString(resolver, "advertising_id")));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        post(() -> callback.deviceInfo(info.toString()), 0);
    }

    private static String valueOrEmpty(String value) {
        return value == null ? "" : value;
    }

    /** Runs a stand-in ad's callback on the main looper. */
    public static void post(Runnable runnable, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }

    public static boolean hasFill(String placementId) {
        return !noFillPlacements.contains(placementId);
    }

    public static boolean failsToPlay(String placementId) {
        return playFailPlacements.contains(placementId);
    }

    public static AdError playFailed(String placementId) {
        return new AdError("4003", "placement " + placementId + " failed to play");
    }

    public static long loadDelay(String placementId) {
        return placementLoadDelay.getOrDefault(placementId, 0L);
    }

    public static AdError noFill(String placementId) {
        return new AdError("4001", "no fill for placement " + placementId);
    }

    /** The ad's creative: a tap on it is a click, a tap on its button closes it. */
    public static FrameLayout adView(Context context, String label, int color, Runnable onClick, Runnable onClose) {
        FrameLayout view = new FrameLayout(context);
        view.setBackgroundColor(color);
        view.setOnClickListener(v -> onClick.run());
        TextView text = new TextView(context);
        text.setText(label);
        text.setTextColor(Color.WHITE);
        view.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        Button close = new Button(context);
        close.setText("Close");
        close.setOnClickListener(v -> onClose.run());
        view.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return view;
    }

    /** Puts a full-screen ad over the activity; its close button takes it off once and runs onClosed. */
    public static View showOver(Activity activity, String label, int color, Runnable onClick, Runnable onClosed) {
        View[] shown = new View[1];
        shown[0] = adView(activity, label, color, onClick, () -> {
            if (dismiss(shown[0])) {
                onClosed.run();
            }
        });
        activity.addContentView(shown[0], new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return shown[0];
    }

    /** Takes a shown ad off the screen once; answers whether it was still there. */
    public static boolean dismiss(View view) {
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent == null) {
            return false;
        }
        parent.removeView(view);
        return true;
    }
}
