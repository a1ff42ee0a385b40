/*
 * Stand-in for the ad SDK's interstitial: load() readies one ad on the main looper,
 * show() puts it over the activity until its close button is tapped; in
 * ATSDK.playFailPlacements it uses the ad up and reports a video error instead.
 */
package com.anythink.interstitial.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;

public class ATInterstitial {
    private final String placementId;
    private ATInterstitialListener listener;
    private ATAdInfo readyAd;

    public ATInterstitial(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATInterstitialListener listener) {
        this.listener = listener;
    }

    public void load() {
        ATSDK.post(() -> {
            if (ATSDK.hasFill(placementId)) {
                readyAd = new ATAdInfo(placementId, null);
                listener.onInterstitialAdLoaded();
            } else {
                listener.onInterstitialAdLoadFail(ATSDK.noFill(placementId));
            }
        }, ATSDK.loadDelay(placementId));
    }

    public boolean isAdReady() {
        return readyAd != null;
    }

    public void show(Activity activity) {
        if (readyAd == null) {
            return;
        }
        ATAdInfo info = readyAd;
        readyAd = null;
        if (ATSDK.failsToPlay(placementId)) {
            ATSDK.post(() -> listener.onInterstitialAdVideoError(ATSDK.playFailed(placementId)), 0);
            return;
        }
        ATSDK.showOver(activity, "Interstitial " + placementId, Color.rgb(120, 40, 140),
                () -> listener.onInterstitialAdClicked(info), () -> listener.onInterstitialAdClose(info));
        ATSDK.post(() -> listener.onInterstitialAdShow(info), 0);
    }
}
