/*
 * Builds an empty frame layout as its root, configures the ad manager from a JSON asset, then
 * starts the splash flow. The activity stores itself in a static field so the splash activity and
 * static callers can reach it later. Those callers depend on onCreate having run, because the
 * field is null before that. Once the splash ends, SplashActivity calls loadCPDrawAd here to load
 * the further ads.
 */
package com.cocos.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.obvifen.ads.AdManager;
import com.obvifen.ads.SplashActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class AppActivity extends Activity {
    public static String OAID = "";
    public static String PRETID = "";
    public static String TID = "";
    public static String UID = "";
    private static final String AD_CONFIG = "ad_config.json";
    private static AppActivity instance;
    private FrameLayout rootLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        rootLayout = new FrameLayout(this);
        setContentView(rootLayout);
        try {
            AdManager.configure(this, readAdConfig());
        } catch (IOException | JSONException e) {
            // A missing or malformed config stops onCreate with an unchecked error, so the splash
            // is never shown.
            throw new IllegalStateException("cannot read assets/" + AD_CONFIG, e);
        }
        AdManager.showSplash(this);
    }

    private JSONObject readAdConfig() throws IOException, JSONException {
        try (InputStream in = getAssets().open(AD_CONFIG)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the asset, which ends the copy.
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            return new JSONObject(out.toString(StandardCharsets.UTF_8.name()));
        }
    }

    public static AppActivity getInstance() {
        return instance;
    }

    public FrameLayout getRootLayout() {
        return rootLayout;
    }

    public static void showSplashAd() {
        instance.startActivity(new Intent(instance, SplashActivity.class));
    }

    public void loadCPDrawAd() {
        AdManager.loadInterstitial(this);
        AdManager.loadDrawAd(this);
    }
}
