package cn.zenbedex.captchalib;

public interface CaptchaListener {
    void onReady();

    void onFailed(int i, String str);

    void onSuccess(String str);
}
