/*
 * Passes events from the dialog page back to its BaseCaptcha. The result and error callbacks are
 * posted to ThreadPool as tasks instead of being handled inline. Data delivery and page load each
 * set a flag in SessionState, so the challenge data is pushed into the page once.
 */
package cn.zenbedex.captchalib;

import cn.zenbedex.captchalib.config.ConfigHolder;
import cn.zenbedex.captchalib.event.EventReporter;
import cn.zenbedex.captchalib.net.HttpClient;
import cn.zenbedex.captchalib.ui.CaptchaDialog;
import cn.zenbedex.captchalib.util.RequestParams;
import cn.zenbedex.captchalib.util.ThreadPool;

import java.util.Map;

class DialogCallback implements CaptchaDialog.DialogListener {
    final BaseCaptcha base;

    DialogCallback(BaseCaptcha base) {
        this.base = base;
    }

    @Override
    public String getValue() {
        // Marks the data as delivered so that a later refreshDialog does not push it again; with
        // no data, the page gets "".
        if (this.base.state.hasChallengeData()) {
            this.base.state.setDataDelivered(true);
            String data = this.base.state.getChallengeData();
            this.base.tracker.add(EventReporter.STAGE_VERIFY, BaseCaptcha.decodeBase64Xor("") + data, true).report();
            return data;
        }
        this.base.tracker.add(EventReporter.STAGE_VERIFY, BaseCaptcha.decodeBase64Xor(""), false).report();
        return "";
    }

    @Override
    public void onResult(String token) {
        ThreadPool.post(new SuccessTask(this, token));
    }

    @Override
    public void onError(int code, String message) {
        ThreadPool.post(new ErrorTask(this, code, message));
    }

    @Override
    public void onTimestamp(long timestamp) {
        Map<String, String> params = RequestParams.buildReportParams(this.base.state);
        params.put(BaseCaptcha.decodeScrambled("", 64), "" + timestamp);
        // A null callback means the reply to this report is never handled.
        HttpClient.request(ConfigHolder.getReportUrl(), params, null);
    }

    @Override
    public void onShown() {
        this.base.tracker.add(EventReporter.STAGE_VERIFY, BaseCaptcha.decodeBase64Xor(""), true);
        ThreadPool.post(new ShowDialogTask(this));
    }

    @Override
    public void onPassed() {
        this.base.tracker.add(EventReporter.STAGE_PAGE_LOADED, BaseCaptcha.decodeBase64Xor(""), true);
        this.base.state.setPageLoaded(true);
        // Mirrors the check in onResponse, so the data is pushed by whichever of the two happens
        // second.
        if (this.base.state.hasChallengeData() && !this.base.state.isDataDelivered()) {
            this.base.refreshDialog();
        }
    }
}
