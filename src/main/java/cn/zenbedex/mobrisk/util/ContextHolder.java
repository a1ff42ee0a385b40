/*
 * Keeps the application context, not the given object, in a static field; getContext returns null
 * until init runs.
 */
package cn.zenbedex.mobrisk.util;

import android.app.Application;
import android.content.Context;

public class ContextHolder {
    private static Context context;

    public static void init(Application application) {
        context = application.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
