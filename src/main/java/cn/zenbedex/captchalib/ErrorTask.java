/*
 * Carries a dialog error to the listener. It tears the dialog down and records the event as passed
 * for codes 2114 and 1001 and as failed for all others. The listener still gets a failure in both
 * cases.
 */
package cn.zenbedex.captchalib;

import cn.zenbedex.captchalib.event.EventReporter;

class ErrorTask implements Runnable {
    final int code;
    final DialogCallback parent;
    final String message;

    ErrorTask(DialogCallback parent, int code, String message) {
        this.parent = parent;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
        this.parent.base.abort(this.code);
        if (this.code == 2114 || this.code == 1001) {
            this.parent.base.tracker.add(EventReporter.STAGE_VERIFY, BaseCaptcha.decodeScrambled("", 75) + this.code, true).report();
        } else {
            this.parent.base.tracker.add(EventReporter.STAGE_VERIFY, BaseCaptcha.decodeBase64Xor("") + this.code, false).report();
        }
        this.parent.base.notifyFailure(this.code, this.message);
    }
}
