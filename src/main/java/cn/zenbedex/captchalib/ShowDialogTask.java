/*
 * Calls BaseCaptcha.onDialogShown from the queue after the page reports it is shown.
 */
package cn.zenbedex.captchalib;

class ShowDialogTask implements Runnable {
    final DialogCallback owner;

    ShowDialogTask(DialogCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.base.onDialogShown();
    }
}
