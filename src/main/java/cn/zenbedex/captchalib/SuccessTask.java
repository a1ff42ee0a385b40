/*
 * Delivers a token from the dialog page. The timeout is cancelled and the dialog dismissed, then
 * the prepare hook runs. finished is set before onSuccess, so any callback made during onSuccess
 * sees the attempt as finished. The dialog is dismissed here but not released.
 */
package cn.zenbedex.captchalib;

import cn.zenbedex.captchalib.event.EventReporter;

class SuccessTask implements Runnable {
    final DialogCallback parent;
    final String token;

    SuccessTask(DialogCallback parent, String token) {
        this.parent = parent;
        this.token = token;
    }

    @Override
    public void run() {
        this.parent.base.cancelTimeout();
        this.parent.base.prepare();
        if (this.parent.base.listener != null && !this.parent.base.finished) {
            this.parent.base.tracker.add(EventReporter.STAGE_VERIFY, BaseCaptcha.decodeScrambled("", 89), true).report();
            this.parent.base.finished = true;
            this.parent.base.listener.onSuccess(this.token);
        }
    }
}
