/*
 * Exposes methods that the captcha page's JavaScript can call (@JavascriptInterface) and relays
 * each call either to a CaptchaSession built on the same web view or to a BridgeListener given by
 * the owner. Session calls control capture: start begins it and passes the page's size, while
 * close and end stop it. The listener receives the page's show, get, validate and close events.
 * After release both references are null, so every page call falls back to its null-guarded
 * default.
 */
package cn.zenbedex.captchalib.bridge;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import cn.zenbedex.captchalib.config.ConfigHolder;
import cn.zenbedex.captchalib.util.Logger;
import cn.zenbedex.captchalib.web.CaptchaSession;
import cn.zenbedex.captchalib.ui.CaptchaWebView;

public class JsBridge {

    /**
     * Cleared by release; each JavaScript-facing method checks both fields so a call arriving
     * after release does nothing.
     */
    private BridgeListener listener;
    private CaptchaSession session;

    public JsBridge(CaptchaWebView webView, BridgeListener listener) {
        this.listener = listener;
        this.session = new CaptchaSession(webView);
    }

    public void release() {
        if (session != null) {
            session.release();
            session = null;
            listener = null;
        }
    }

    /**
     * Each pair of characters becomes one byte from their positions in a lookup alphabet (high
     * nibble first). The first byte is XORed with a fixed mask, and each later byte with the
     * previous encoded byte and a mask mixed from key. Any exception prints its stack trace and
     * returns null. A trailing odd character is ignored because len is length / 2.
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
            byte xorKey = (byte) ((byte) 0x59 ^ key);
            arr[0] ^= 0x61;
            // prev starts as the already-masked first byte, then follows each later byte's encoded
            // value, saved in curr before that byte is overwritten.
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

    /**
     * Base64-decodes the input, XORs each byte with a repeating key byte (index i % key length)
     * and builds a string; any exception, including malformed Base64, returns null without
     * logging.
     */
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

    @JavascriptInterface
    public void close(String msg) {
        // The session is stopped before the listener hears about the close, so capture has ended
        // by the time the owner reacts.
        Logger.log(decodeBase64("") + msg);
        if (session != null) {
            session.stop();
        }
        if (listener != null) {
            listener.onClose(msg);
        }
    }

    @JavascriptInterface
    public String get(String key) {
        Logger.log(decodeBase64(""));
        if (listener != null) {
            return listener.onGet(key);
        }
        return "";
    }

    @JavascriptInterface
    public void show(String msg) {
        Logger.log(decodeHex("", 11));
        if (listener != null) {
            listener.onShow();
        }
    }

    @JavascriptInterface
    public String onValidate(String token) {
        Logger.log(decodeHex("", 59));
        if (listener != null)
            listener.onValidate(token);
        return "";
    }

    @JavascriptInterface
    public String end(String msg) {
        Logger.log(decodeBase64(""));
        String result = "";
        if (session != null) {
            session.stop();
            result = session.getResult();
        }
        if (TextUtils.isEmpty(result)) {
            result = decodeHex("", 32);
        }
        return result;
    }

    @JavascriptInterface
    public int start(int width, int height) {
        Logger.log(decodeBase64(""));
        if (session != null) {
            session.start();
            session.setSize(width, height);
        }
        return 2;
    }

    @JavascriptInterface
    public void setType(String type) {
        Logger.log(decodeBase64("") + type);
        // The type is applied only on an exact match with the decoded constant; a null decode
        // result simply never matches.
        if (decodeHex("", 77).equals(type)) {
            ConfigHolder.applyType();
        }
    }

    /**
     * Implemented by BridgeCallbacks, which forwards each event to the CaptchaDialog's listener.
     */
    public interface BridgeListener {
        void onClose(String jsonInfo);
        void onValidate(String token);
        void onShow();
        String onGet(String info);
    }
}
