/*
 * A WebView set up for the captcha page: JavaScript on, caching, zoom, scrolling, long-press and
 * file access off. With a nonzero corner radius it erases everything drawn outside a rounded
 * rectangle. Every touch event is logged as elapsed time and pressure, readable through
 * getTouchLog. An ACTION_DOWN within 300 ms of the previous one is refused. Collaborators raise
 * errors and timestamps through notifyError and notifyTimestamp, which reach a single
 * WebViewListener.
 */
package cn.zenbedex.captchalib.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import cn.zenbedex.captchalib.web.CaptchaChromeClient;
import cn.zenbedex.captchalib.web.CaptchaWebViewClient;

public class CaptchaWebView extends WebView {

    /**
     * Time of the first touch event, 0 until then; logged times are relative to it.
     */
    private long startTime = 0;
    private int cornerRadius = 0;
    /**
     * Time of the last ACTION_DOWN, refused or not, used by the 300 ms check.
     */
    private long lastClickTime = 0L;
    /**
     * Cached in onSizeChanged for the corner mask in onDraw.
     */
    private int viewWidth;
    private int viewHeight;
    /**
     * Grows by one entry per touch event and is never cleared here; getTouchLog hands out this
     * same list.
     */
    private ArrayList<String> touchLog;
    private WebViewListener listener;

    public CaptchaWebView(Context context) {
        super(context);
        setup();
    }

    public static String decodeBase64(String encoded) {
        try {
            byte[] decoded = android.util.Base64.decode(encoded, android.util.Base64.DEFAULT);
            byte[] keyBytes = "".getBytes();
            for (int i = 0, len = decoded.length, kl = keyBytes.length; i < len; i++) {
                decoded[i] ^= keyBytes[i % kl];
            }
            return new String(decoded, "");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same chained-XOR scheme as the other decodeHex helpers, with this class's own masks.
     */
    public static String decodeHex(String str, int key) {
        try {
            int len = str.length() / 2;
            char[] chars = str.toCharArray();
            byte arr[] = new byte[len];
            for (int i = 0; i < len; i++) {
                arr[i] = (byte) (("".indexOf(chars[i * 2]) << 4)
                        | "".indexOf(chars[i * 2 + 1]));
            }
            byte xorKey = (byte) ((byte) 0x4D ^ key);
            arr[0] ^= 0x77;
            byte prev = arr[0];
            for (int i = 1; i < len; i++) {
                byte curr = arr[i];
                arr[i] = (byte) (prev ^ arr[i] ^ xorKey);
                prev = curr;
            }
            return new String(arr, "");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void setup() {
        CaptchaWebViewClient client = new CaptchaWebViewClient();
        setWebViewClient(client);
        CaptchaChromeClient chromeClient = new CaptchaChromeClient();
        setWebChromeClient(chromeClient);

        setLongClickable(false);
        setScrollContainer(false);
        setOverScrollMode(WebView.OVER_SCROLL_NEVER);

        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);

        touchLog = new ArrayList<>();
        WebSettings ws = getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setLoadsImagesAutomatically(true);
        ws.setAppCacheEnabled(false);
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
        ws.setUseWideViewPort(true); //将图片调整到适应webview的大小
        ws.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        ws.setSupportZoom(false); // 不支持缩放
        ws.setDisplayZoomControls(false);
        ws.setBuiltInZoomControls(false);

        configureSettings(ws);
    }

    /**
     * CLEAR erases the pixels it covers; anti-aliasing softens the rounded edge.
     */
    private Paint createClearPaint() {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        return paint;
    }

    /**
     * Removes three named JavaScript interfaces from the page and blocks file and file-URL access.
     */
    private void configureSettings(WebSettings settings) {
        settings.setAllowFileAccess(false);

        removeJavascriptInterface(decodeHex("", 104));
        removeJavascriptInterface(decodeBase64(""));
        removeJavascriptInterface(decodeBase64(""));
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
    }

    @Override
    public void destroy() {
        try {
            // Any failure of the removal is ignored so destruction always proceeds; JavaScript is
            // switched off before super.destroy(), after which the view must not be used.
            removeJavascriptInterface(decodeHex("", 50));
        } catch (Exception e) {
        }
        getSettings().setJavaScriptEnabled(false);
        super.destroy();
    }

    public List<String> getTouchLog() {
        return this.touchLog;
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public void notifyError(int code, String msg) {
        if (listener != null) {
            listener.onError(code, msg);
        }
    }

    public void notifyTimestamp(long ts) {
        if (listener != null) {
            listener.onTimestamp(ts);
        }
    }

    public void setListener(WebViewListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {
        super.onSizeChanged(w, h, ow, oh);
        viewWidth = w;
        viewHeight = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cornerRadius == 0) {
            return;
        }
        Path path = new Path();
        // INVERSE_WINDING fills everything outside the rounded rectangle, so clearing it leaves
        // only the corners transparent.
        path.setFillType(Path.FillType.INVERSE_WINDING);
        // Offset by the scroll position because the canvas is in content coordinates.
        RectF rectF = new RectF(getScrollX(), getScrollY(), getScrollX() + viewWidth, getScrollY() + viewHeight);
        path.addRoundRect(rectF, cornerRadius, cornerRadius, Path.Direction.CW);
        canvas.drawPath(path, createClearPaint());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        long down;
        if (startTime == 0) {
            down = System.currentTimeMillis();
            startTime = down;
        }

        // 采集一次touch事件log
        down = System.currentTimeMillis();
        float pressure = event.getPressure();
        // Each entry joins the elapsed milliseconds and pressure with a decoded separator; the
        // first event logs 0.
        String touchRecord = down - startTime + decodeBase64("") + pressure;
        touchLog.add(touchRecord);

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            long tick = System.currentTimeMillis();
            long interval = tick - lastClickTime;
            // Example: downs at 1000 and 1200 ms are 200 ms apart, so the second is refused.
            // Because lastClickTime still moves to 1200, a further down at 1450 is refused too.
            // Returning false for ACTION_DOWN also keeps the rest of that gesture from this view.
            if (interval < 300) {
                lastClickTime = tick;
                return false;
            }
            lastClickTime = tick;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Implemented by CaptchaDialog, which passes both events on to its DialogListener.
     */
    public interface WebViewListener {
        void onError(int code, String msg);
        void onTimestamp(long ts);
    }
}
