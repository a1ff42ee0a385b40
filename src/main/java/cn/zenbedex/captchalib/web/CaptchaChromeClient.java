/*
 * Sends each page console line to Logger as source:line message; returning true marks the line as
 * handled by this client.
 */
package cn.zenbedex.captchalib.web;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

import cn.zenbedex.captchalib.util.Logger;

public class CaptchaChromeClient extends WebChromeClient {
    @Override
    public boolean onConsoleMessage(ConsoleMessage message) {
        Logger.log(message.sourceId() + ":" + message.lineNumber() + " " + message.message());
        return true;
    }
}
