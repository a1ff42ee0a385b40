/*
 * Stand-in for the ad SDK's native ad: renderAdContainer() draws a plain creative in the
 * container, prepare() reports the impression; a tap on it is a click, its button closes it.
 */
package com.anythink.nativead.api;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;

public class NativeAd {
    final ATAdInfo info;
    private final Context context;
    private ATNativeEventExListener eventListener;
    private ATNativeDislikeListener dislikeListener;
    private ATNativeAdView container;

    NativeAd(Context context, ATAdInfo info) {
        this.context = context;
        this.info = info;
    }

    public void setNativeEventListener(ATNativeEventExListener eventListener) {
        this.eventListener = eventListener;
    }

    public void setDislikeCallbackListener(ATNativeDislikeListener dislikeListener) {
        this.dislikeListener = dislikeListener;
    }

    /**
     * The self-render view is ignored and a plain creative is drawn instead; the SDK shows that
     * view in the container.
     */
    public void renderAdContainer(ATNativeAdView view, View selfRenderView) {
        container = view;
        view.removeAllViews();
        view.addView(ATSDK.adView(context, "Native " + info.getNetworkPlacementId(), Color.rgb(0, 120, 60),
                () -> eventListener.onAdClicked(view, info), () -> dislikeListener.onAdCloseButtonClick(view, info)));
    }

    /**
     * The prepare info is ignored here.
     */
    public void prepare(ATNativeAdView view, ATNativePrepareExInfo prepareInfo) {
        ATSDK.post(() -> {
            if (eventListener != null) {
                eventListener.onAdImpressed(view, info);
            }
        }, 0);
    }

    public void destory() {
        if (container != null) {
            container.removeAllViews();
            container = null;
        }
        eventListener = null;
        dislikeListener = null;
    }
}
