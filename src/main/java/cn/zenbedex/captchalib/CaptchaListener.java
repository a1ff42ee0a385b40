/*
 * Receives the attempt's outcome: a ready challenge, a failure code, or a token.
 */
package cn.zenbedex.captchalib;

public interface CaptchaListener {
    void onReady();

    void onFailed(int code, String message);

    void onSuccess(String token);
}
