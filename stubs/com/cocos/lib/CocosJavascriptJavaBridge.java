/* Stand-in for the Cocos engine's script bridge: the game receives each script in the log under TAG. */
package com.cocos.lib;

import android.util.Log;

public class CocosJavascriptJavaBridge {
    public static final String TAG = "CocosGame";

    /**
     * Only logs the script; the engine's evalString runs it in the game's JavaScript runtime.
     */
    public static void evalString(String script) {
        Log.i(TAG, script);
    }
}
