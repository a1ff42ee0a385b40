package cn.zenbedex.captchalib;

import cn.zenbedex.captchalib.event.EventReporter;

class RefreshTask implements Runnable {
    final BaseCaptcha owner;

    RefreshTask(BaseCaptcha owner2) {
        this.owner = owner2;
    }

    @Override
    public void run() {
        if (this.owner.dialog != null) {
            this.owner.dialog.cancelLoading();
            this.owner.tracker.add(EventReporter.STAGE_DIALOG_LOADED, "", Boolean.valueOf(true));
        }
    }
}
