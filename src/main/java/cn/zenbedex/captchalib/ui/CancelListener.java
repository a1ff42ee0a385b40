/*
 * Reports a cancelled dialog to the dialog's listener as error 1001, using the message from
 * ErrorMessages; without a listener nothing happens.
 */
package cn.zenbedex.captchalib.ui;

import android.content.DialogInterface;

import cn.zenbedex.captchalib.core.ErrorMessages;

class CancelListener implements DialogInterface.OnCancelListener {

    final CaptchaDialog dialog;

    CancelListener(CaptchaDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (this.dialog.listener != null) {
            this.dialog.listener.onError(1001, ErrorMessages.get(1001));
        }
    }
}
