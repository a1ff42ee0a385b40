/*
 * start stamps the time and clears any result. stop then builds the result once from the elapsed
 * time, the size and the touch log, and later stop calls keep that result until start runs again.
 * After release, stop leaves the result as it was.
 */
package cn.zenbedex.captchalib.web;

import android.os.SystemClock;

import cn.zenbedex.captchalib.ui.CaptchaWebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** One pass of the page's check: its time, its size and the touches on the web view. */
public class CaptchaSession {
    private CaptchaWebView webView;
    private long startTime;
    private int width;
    private int height;
    private String result;

    public CaptchaSession(CaptchaWebView webView) {
        this.webView = webView;
    }

    public void start() {
        // elapsedRealtime is monotonic, so wall-clock changes don't skew the duration; the bridge
        // test advances it 1500 ms and reads a duration of 1500.
        startTime = SystemClock.elapsedRealtime();
        result = null;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void stop() {
        if (result != null || webView == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("duration", SystemClock.elapsedRealtime() - startTime);
            json.put("width", width);
            json.put("height", height);
            json.put("touches", new JSONArray(webView.getTouchLog()));
            result = json.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getResult() {
        return result;
    }

    public void release() {
        webView = null;
    }
}
