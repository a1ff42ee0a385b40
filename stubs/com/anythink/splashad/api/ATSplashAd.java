/*
 * Stand-in for the ad SDK's splash ad: loadAd() answers loaded, no ad, or a timeout when
 * the placement's load time passes the fetch timeout; show() puts the ad in the container
 * for SHOW_MILLIS, or until its close button is tapped.
 */
package com.anythink.splashad.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;

public class ATSplashAd {
    public static final long SHOW_MILLIS = 5000;
    private final String placementId;
    private final int fetchTimeout;
    private ATSplashExListener listener;
    private ATAdInfo readyAd;

    /**
     * The context and the default ad-source config are ignored here, so no fallback source ever
     * loads.
     */
    public ATSplashAd(Context context, String placementId, ATSplashExListener listener, int fetchTimeout,
                      String defaultAdSourceConfig) {
        this.placementId = placementId;
        this.listener = listener;
        this.fetchTimeout = fetchTimeout;
    }

    public void setAdListener(ATSplashExListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        long delay = ATSDK.loadDelay(placementId);
        if (delay >= fetchTimeout) {
            ATSDK.post(() -> listener.onAdLoadTimeout(), fetchTimeout);
            return;
        }
        ATSDK.post(() -> {
            if (ATSDK.hasFill(placementId)) {
                readyAd = new ATAdInfo(placementId, null);
                // isTimeout is always false here: a load slower than the fetch timeout gives only
                // onAdLoadTimeout and never loads late.
                listener.onAdLoaded(false);
            } else {
                listener.onNoAdError(ATSDK.noFill(placementId));
            }
        }, delay);
    }

    public void show(Activity activity, ViewGroup container) {
        if (readyAd == null) {
            ATSDK.post(() -> listener.onNoAdError(ATSDK.noFill(placementId)), 0);
            return;
        }
        ATAdInfo info = readyAd;
        readyAd = null;
        View[] shown = new View[1];
        Runnable dismiss = () -> {
            if (ATSDK.dismiss(shown[0])) {
                listener.onAdDismiss(info, new ATSplashAdExtraInfo());
            }
        };
        shown[0] = ATSDK.adView(activity, "Splash " + placementId, Color.rgb(30, 30, 120),
                () -> listener.onAdClick(info), dismiss);
        container.addView(shown[0]);
        ATSDK.post(() -> listener.onAdShow(info), 0);
        ATSDK.post(dismiss, SHOW_MILLIS);
    }
}
