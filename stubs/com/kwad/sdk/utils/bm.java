/* Stand-in for an ad SDK's UI-thread helper: posts to the main looper. */
package com.kwad.sdk.utils;

import android.os.Handler;
import android.os.Looper;

public class bm {
    public static void runOnUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
