/*
 * Hosts the captcha page in a Dialog. The constructor builds a CaptchaWebView, registers a
 * JsBridge whose BridgeCallbacks forward to the DialogListener, and starts loading the captcha
 * URL. onCreate places the web view, hidden, in a centred layout and scales it to fit the screen,
 * re-run by setSize. The web view's own error and timestamp events arrive through WebViewListener.
 * Callers may add the spinner with initLoading and reveal the page with playShowAnimation. They
 * must call release to tear down the bridge and web view, since dismiss only removes the spinner.
 */
package cn.zenbedex.captchalib.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import cn.zenbedex.captchalib.config.ConfigHolder;
import cn.zenbedex.captchalib.util.Logger;
import cn.zenbedex.captchalib.core.Endpoints;
import cn.zenbedex.captchalib.bridge.JsBridge;

public class CaptchaDialog extends Dialog implements CaptchaWebView.WebViewListener {

    /**
     * Requested size in dp, 350 by 380 by default; converted to pixels with the screen density.
     */
    private int width;
    private int height;
    private static final int DEFAULT_WIDTH = 350;
    private static final int DEFAULT_HEIGHT = 380;
    /**
     * Gap in dp kept on each side between the web view and the screen edge; doubled in
     * updateLayoutSize.
     */
    private static final float PADDING = 20F;
    /**
     * Package-private so BridgeCallbacks and CancelListener read it directly; release sets it to
     * null, which silences every callback.
     */
    DialogListener listener;
    private LoadingView loading;
    /**
     * Package-private so InitialScaleTask can reach it; null after release.
     */
    CaptchaWebView webView;
    private JsBridge bridge;

    public CaptchaDialog(Context context, String ssoUrl) {
        this(context, ssoUrl, DEFAULT_WIDTH, DEFAULT_HEIGHT);
    }

    public CaptchaDialog(Context context, String ssoUrl, int width, int height) {
        // The theme is looked up by resource name at runtime; getIdentifier yields 0 when the name
        // is absent, and Dialog then falls back to its default theme.
        super(context, context.getResources().getIdentifier(decodeHex("", 23), decodeBase64(""), context.getPackageName()));
        this.width = width;
        this.height = height;
        // Only on API 21 and 22, the web view is built from a context created with a fresh
        // Configuration instead of the caller's context.
        if (Build.VERSION.SDK_INT == 22 || Build.VERSION.SDK_INT == 21) {
            webView = new CaptchaWebView(context.createConfigurationContext(new Configuration()));
        } else {
            webView = new CaptchaWebView(context);
        }
        webView.setCornerRadius(ConfigHolder.getCornerRadius());
        bridge = new JsBridge(webView, new BridgeCallbacks(this));
        webView.setListener(this);
        webView.loadUrl(Endpoints.CAPTCHA_URL);
        webView.addJavascriptInterface(bridge, decodeBase64(""));
        // View.buildLayer throws when the view is not attached to a window, so each branch calls
        // it only after checking attachment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (webView.isAttachedToWindow()) {
                webView.buildLayer();
            }
        } else {
            if (webView.getWindowToken() != null) {
                webView.buildLayer();
            }
        }
    }

    /**
     * Same pair-to-byte and chained-XOR scheme as JsBridge.decodeHex, but with different masks, so
     * text encoded for one class does not decode in another.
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
            byte xorKey = (byte) ((byte) 0x48 ^ key);
            arr[0] ^= 0x09;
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

    @Override
    public void onError(int code, String msg) {
        if (listener != null) {
            listener.onError(code, msg);
        }
    }

    @Override
    public void onTimestamp(long ts) {
        notifyTimestamp(ts);
        if (listener != null) {
            listener.onPassed();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        cancelLoading();
    }

    public void cancelLoading() {
        if (loading != null) {
            loading.release();
            loading = null;
        }
    }

    /**
     * The bridge is released before the web view is destroyed, so the session stops and the
     * listener is dropped first; repeated calls are harmless because each field is nulled.
     */
    public void release() {
        if (bridge != null) {
            bridge.release();
            bridge = null;
        }
        if (webView != null) {
            webView.destroy();
            webView.clearAnimation();
            webView = null;
        }
        listener = null;
    }

    /**
     * Scales from 80% of the spinner's size relative to the web view up to full size, around the
     * centre, over 300 ms. For example, a 200 px spinner over an 800 px web view starts at 0.2.
     * Without a spinner it grows from 0. setFillAfter keeps the final scale. webView is used
     * unguarded, so this must run before release.
     */
    public void playShowAnimation() {
        float fromX = 0, fromY = 0;
        if (loading != null) {
            fromX = loading.getWidth();
            fromY = loading.getHeight();
        }
        ScaleAnimation animation = new ScaleAnimation(fromX / webView.getWidth() * 0.8F, 1F,
                fromY / webView.getHeight() * 0.8F, 1F,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(300);
        animation.setFillAfter(true);
        webView.startAnimation(animation);
        webView.setVisibility(View.VISIBLE);
    }

    private void notifyTimestamp(long ts) {
        if (listener != null) {
            listener.onTimestamp(ts);
        }
    }

    /**
     * The dialog becomes non-cancelable while the spinner is shown. It stays so after
     * cancelLoading, since nothing here turns cancelling back on, so CancelListener's 1001 cannot
     * fire.
     */
    public void initLoading() {
        loading = new LoadingView(getContext());
        FrameLayout.LayoutParams loadingParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        loadingParams.gravity = Gravity.CENTER;
        addContentView(loading, loadingParams);
        loading.startSpin();
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Example: density 2 and 350x380 dp give w=700, h=760 and margin=80. On a 1080x1920 screen
     * both fit, so the size stays and initialScale=(int)(100*1*2+1)=201. On 720x1280 the width gap
     * 20 is below 80, so in portrait mw=640 and mh=640/350*380≈694. Then szs≈0.914 and
     * initialScale=183.
     */
    private void updateLayoutSize() {
        if (webView == null) {
            return;
        }

        int initialScale;
        DisplayMetrics dmU = getContext().getResources().getDisplayMetrics();
        float w = width * dmU.density;
        float h = height * dmU.density;

        ViewGroup.LayoutParams param = webView.getLayoutParams();
        float mw, mh, margin = PADDING * dmU.density * 2F;

        // Landscape fits to the screen height and portrait to the width; either way the requested
        // width-to-height ratio is kept.
        boolean isOrientLR = dmU.widthPixels > dmU.heightPixels;
        if ((dmU.widthPixels - w < margin) || (dmU.heightPixels - h < margin)) {
            if (isOrientLR) {
                mh = dmU.heightPixels - margin;
                mw = mh / height * width;
            } else {
                mw = dmU.widthPixels - margin;
                mh = mw / width * height;
            }
        } else {
            mw = w;
            mh = h;
        }

        // 并不准确的计算一个适合的initial-scale值
        float szs = mw / w;
        initialScale = (int) (100 * szs * dmU.density + 1);

        if (param == null) {
            param = new ViewGroup.LayoutParams((int) mw, (int) mh);
        } else {
            param.height = (int) mh;
            param.width = (int) mw;
        }
        webView.setLayoutParams(param);
        // Posted rather than called, so the scale is applied later on the UI thread;
        // InitialScaleTask re-checks webView in case release ran in between.
        webView.post(new InitialScaleTask(this, initialScale));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getAttributes().windowAnimations = getContext().getResources().getIdentifier(decodeHex("", 86), decodeHex("", 79),
                getContext().getPackageName());
        // Hidden until playShowAnimation makes it visible.
        webView.setVisibility(View.INVISIBLE);
        RelativeLayout content = new RelativeLayout(getContext());
        content.setGravity(Gravity.CENTER);
        setContentView(content, buildLayoutParams());
        content.addView(webView);
        // 根据规定size信息更新layout大小
        updateLayoutSize();
        setOnCancelListener(new CancelListener(this));
    }

    /**
     * Uses the unclamped requested size in pixels; only the web view itself is fitted to the
     * screen.
     */
    public FrameLayout.LayoutParams buildLayoutParams() {
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        float w = width * dm.density;
        float h = height * dm.density;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) w, (int) h);
        lp.gravity = Gravity.CENTER;
        return lp;
    }

    public void setSize(int w, int h) {
        // Same size does nothing; otherwise the layout and initial scale are recomputed.
        if (w == width && h == height) {
            return;
        }
        width = w;
        height = h;
        updateLayoutSize();
    }

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    public void evaluateScript(String script) {
        Logger.log(decodeHex("", 90));
        if (webView != null) {
            // evaluateJavascript exists from KitKat and takes no result callback here; older
            // versions run the script through loadUrl. After release nothing runs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript("" + script + "", null);
            } else {
                webView.loadUrl("" + script + "");
            }
        }
    }

    /**
     * Supplied by the caller. onShown, getValue, onResult and onError are driven by the page
     * through BridgeCallbacks. onTimestamp and onPassed come from the web view, and onError also
     * fires on dialog cancel.
     */
    public interface DialogListener {
        void onError(int code, String msg);
        void onTimestamp(long ts);
        void onShown();
        String getValue();
        void onResult(String msg);
        void onPassed();
    }
}
