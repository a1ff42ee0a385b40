/*
 * The concrete captcha, built through create, which runs init at once, so config errors throw from
 * create itself. prepare is empty, so SuccessTask's call to it does nothing here, and the
 * overrides only delegate to BaseCaptcha.
 */
package cn.zenbedex.captchalib;

import android.app.Activity;

import cn.zenbedex.captchalib.config.ConfigHolder;
import cn.zenbedex.captchalib.core.Endpoints;
import cn.zenbedex.captchalib.util.DebugLog;

public class DefaultCaptcha extends BaseCaptcha {
    private DefaultCaptcha() {
    }

    @Override
    protected void prepare() {
    }

    public static DefaultCaptcha create(Activity activity, CaptchaConfig config, CaptchaListener listener) {
        DefaultCaptcha defaultCaptcha = new DefaultCaptcha();
        defaultCaptcha.init(activity, config, listener);
        return defaultCaptcha;
    }

    private void saveResult(String host, String page, int serverMode) {
        if (this.state != null) {
            DebugLog.record(ConfigHolder.class.getName(), 0, host);
            DebugLog.record(ConfigHolder.class.getName(), 1, page);
            ConfigHolder.setEndpoint(host, page);
            String baseUrl = ConfigHolder.getPageUrl().split(Endpoints.PATH_SEPARATOR)[0];
            this.state.setBaseUrl(baseUrl);
            this.state.setServerMode(serverMode);
        }
    }

    @Override
    protected void releaseDialog() {
        super.releaseDialog();
    }

    @Override
    protected void abort(int code) {
        super.abort(code);
    }

    @Override
    public void start() {
        super.start();
    }
}
