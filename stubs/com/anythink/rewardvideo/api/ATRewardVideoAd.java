/*
 * Stand-in for the ad SDK's rewarded video: load() readies one ad (carrying the local
 * extra set before it) on the main looper; show() plays it over the activity for
 * PLAY_MILLIS, then rewards and closes it; its close button ends it early, unrewarded.
 * In ATSDK.playFailPlacements, show() uses the ad up and reports that it failed to play.
 */
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.ATEventInterface;
import com.anythink.core.api.ATSDK;

import java.util.Map;

public class ATRewardVideoAd {
    /**
     * Fixed play time for every ad; a real rewarded video lasts as long as its own creative.
     */
    public static final long PLAY_MILLIS = 15000;
    private final String placementId;
    private ATRewardVideoListener listener;
    private Map<String, Object> localExtra;
    private ATAdInfo readyAd;

    public ATRewardVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    public void setAdDownloadListener(ATEventInterface downloadListener) {
        // The stand-in's ads download nothing: there is nothing to tell this listener.
    }

    public void setLocalExtra(Map<String, Object> localExtra) {
        this.localExtra = localExtra;
    }

    public void load() {
        ATAdInfo loading = new ATAdInfo(placementId, localExtra);
        ATSDK.post(() -> {
            if (ATSDK.hasFill(placementId)) {
                readyAd = loading;
                listener.onRewardedVideoAdLoaded();
            } else {
                listener.onRewardedVideoAdFailed(ATSDK.noFill(placementId));
            }
        }, ATSDK.loadDelay(placementId));
    }

    public boolean isAdReady() {
        return readyAd != null;
    }

    public ATAdStatusInfo checkAdStatus() {
        return new ATAdStatusInfo(readyAd);
    }

    public void show(Activity activity) {
        if (readyAd == null) {
            return;
        }
        ATAdInfo info = readyAd;
        readyAd = null;
        if (ATSDK.failsToPlay(placementId)) {
            ATSDK.post(() -> listener.onRewardedVideoAdPlayFailed(ATSDK.playFailed(placementId), info), 0);
            return;
        }
        View shown = ATSDK.showOver(activity, "Rewarded video " + placementId, Color.rgb(170, 60, 0),
                () -> listener.onRewardedVideoAdPlayClicked(info), () -> listener.onRewardedVideoAdClosed(info));
        ATSDK.post(() -> listener.onRewardedVideoAdPlayStart(info), 0);
        ATSDK.post(() -> {
            if (ATSDK.dismiss(shown)) {
                listener.onRewardedVideoAdPlayEnd(info);
                listener.onReward(info);
                listener.onRewardedVideoAdClosed(info);
            }
        }, PLAY_MILLIS);
    }
}
