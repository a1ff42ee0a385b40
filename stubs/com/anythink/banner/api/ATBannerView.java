/*
 * Stand-in for the ad SDK's banner view: loadAd() fills it with a plain creative on the
 * main looper; a tap on the creative is a click, its button closes the banner.
 */
package com.anythink.banner.api;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdSourceStatusListener;
import com.anythink.core.api.ATEventInterface;
import com.anythink.core.api.ATSDK;

public class ATBannerView extends FrameLayout {
    private String placementId;
    private ATBannerExListener listener;
    private ATAdSourceStatusListener sourceStatusListener;

    public ATBannerView(Context context) {
        super(context);
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setBannerAdListener(ATBannerExListener listener) {
        this.listener = listener;
    }

    public void setAdDownloadListener(ATEventInterface downloadListener) {
        // The stand-in's ads download nothing: there is nothing to tell this listener.
    }

    public void setAdSourceStatusListener(ATAdSourceStatusListener sourceStatusListener) {
        this.sourceStatusListener = sourceStatusListener;
    }

    public void loadAd() {
        ATSDK.post(() -> {
            if (listener == null) {
                return;
            }
            ATAdInfo info = new ATAdInfo(placementId, null);
            if (sourceStatusListener != null) {
                sourceStatusListener.onAdSourceAttempt(info);
            }
            if (!ATSDK.hasFill(placementId)) {
                if (sourceStatusListener != null) {
                    sourceStatusListener.onAdSourceLoadFail(info, ATSDK.noFill(placementId));
                }
                listener.onBannerFailed(ATSDK.noFill(placementId));
                return;
            }
            if (sourceStatusListener != null) {
                sourceStatusListener.onAdSourceLoadFilled(info);
            }
            removeAllViews();
            addView(ATSDK.adView(getContext(), "Banner " + placementId, Color.rgb(0, 90, 160),
                    () -> listener.onBannerClicked(info), () -> listener.onBannerClose(info)));
            listener.onBannerLoaded();
            // Show is reported right after the load here, whether or not the view is on screen,
            // while the SDK reports it when the banner's impression happens.
            listener.onBannerShow(info);
        }, ATSDK.loadDelay(placementId));
    }

    public void destroy() {
        removeAllViews();
        ATSDK.dismiss(this);
        listener = null;
    }
}
