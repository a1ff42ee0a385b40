/* Stand-in for the ad SDK's native loader: makeAdRequest() readies one ad on the main looper. */
package com.anythink.nativead.api;

import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.ATSDK;

public class ATNative {
    private final Context context;
    private final String placementId;
    private final ATNativeNetworkListener listener;
    private NativeAd readyAd;

    public ATNative(Context context, String placementId, ATNativeNetworkListener listener) {
        this.context = context;
        this.placementId = placementId;
        this.listener = listener;
    }

    public void makeAdRequest() {
        ATSDK.post(() -> {
            if (ATSDK.hasFill(placementId)) {
                readyAd = new NativeAd(context, new ATAdInfo(placementId, null));
                listener.onNativeAdLoaded();
            } else {
                listener.onNativeAdLoadFail(ATSDK.noFill(placementId));
            }
        }, ATSDK.loadDelay(placementId));
    }

    public ATAdStatusInfo checkAdStatus() {
        return new ATAdStatusInfo(readyAd == null ? null : readyAd.info);
    }

    public NativeAd getNativeAd() {
        NativeAd ad = readyAd;
        readyAd = null;
        return ad;
    }
}
