/*
 * Shows the splash ad in its own frame container. When onSplashFinished is called, it closes
 * itself, has the main activity load the next ads, and tells the game script splashOver on the
 * game thread.
 */
package com.obvifen.ads;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.cocos.game.AppActivity;
import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;

public class SplashActivity extends Activity {
    private FrameLayout splashContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        splashContainer = new FrameLayout(this);
        setContentView(splashContainer);
        AdManager.setSplashListenerAndShow(this);
    }

    public FrameLayout getSplashContainer() {
        return splashContainer;
    }

    public void onSplashFinished() {
        finish();
        // Depends on AppActivity having been created; getInstance is null otherwise.
        AppActivity.getInstance().loadCPDrawAd();
        CocosHelper.runOnGameThread(() -> CocosJavascriptJavaBridge.evalString("window.onNativeCall('splashOver', '')"));
    }
}
