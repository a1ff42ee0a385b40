/*
 * Posted by CaptchaDialog.updateLayoutSize so the computed initial scale is applied later on the
 * UI thread; it does nothing if the dialog's web view was already released.
 */
package cn.zenbedex.captchalib.ui;

class InitialScaleTask implements Runnable {

    final CaptchaDialog dialog;
    final int scale;

    InitialScaleTask(CaptchaDialog dialog, int scale) {
        this.dialog = dialog;
        this.scale = scale;
    }

    @Override
    public void run() {
        if (dialog.webView != null) {
            dialog.webView.setInitialScale(scale);
        }
    }
}
