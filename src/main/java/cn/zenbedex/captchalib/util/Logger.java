/*
 * Debug logging that stays silent until enable is called; nothing here turns it back off.
 */
package cn.zenbedex.captchalib.util;

import android.util.Log;

public class Logger {
    public static final String TAG = "Captcha";
    private static boolean enabled;

    public static void enable() {
        enabled = true;
    }

    public static void log(String message) {
        if (enabled) {
            Log.d(TAG, String.valueOf(message));
        }
    }
}
