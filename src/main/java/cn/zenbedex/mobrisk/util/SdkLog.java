/*
 * Always-on logging under one tag; a null message is logged as the text null.
 */
package cn.zenbedex.mobrisk.util;

import android.util.Log;

public class SdkLog {
    public static final String TAG = "MobRisk";

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void debug(String message) {
        Log.d(TAG, String.valueOf(message));
    }
}
