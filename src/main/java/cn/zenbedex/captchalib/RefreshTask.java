/*
 * Hides the dialog's loading indicator and records the loaded stage; it does nothing if the dialog
 * has already been released.
 */
package cn.zenbedex.captchalib;

import cn.zenbedex.captchalib.event.EventReporter;

class RefreshTask implements Runnable {
    final BaseCaptcha owner;

    RefreshTask(BaseCaptcha owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (this.owner.dialog != null) {
            this.owner.dialog.cancelLoading();
            this.owner.tracker.add(EventReporter.STAGE_DIALOG_LOADED, "", true);
        }
    }
}
