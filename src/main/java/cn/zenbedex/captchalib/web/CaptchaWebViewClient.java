/*
 * Passes page events on to the CaptchaWebView: a finished load becomes the current wall-clock
 * time, and any load error, whatever its code, becomes 9003. Both casts assume this client is set
 * on a CaptchaWebView.
 */
package cn.zenbedex.captchalib.web;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.zenbedex.captchalib.core.ErrorMessages;
import cn.zenbedex.captchalib.ui.CaptchaWebView;

public class CaptchaWebViewClient extends WebViewClient {
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        ((CaptchaWebView) view).notifyTimestamp(System.currentTimeMillis());
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        ((CaptchaWebView) view).notifyError(9003, ErrorMessages.get(9003));
    }
}
