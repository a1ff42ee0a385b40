/*
 * Fails an attempt whose dialog never reported itself shown within the timeout window. It is
 * cancelled through cancelTimeout and ignored once the attempt is finished or shown.
 */
package cn.zenbedex.captchalib;

import cn.zenbedex.captchalib.core.ErrorMessages;
import cn.zenbedex.captchalib.event.EventReporter;

class TimeoutTask implements Runnable {
    final BaseCaptcha owner;

    TimeoutTask(BaseCaptcha owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (!this.owner.finished && !this.owner.dialogShown) {
            this.owner.abort(9004);
            // finished is set before the message is built, so notifyFailure would return at once;
            // the message and server text are therefore built here instead.
            this.owner.finished = true;
            if (this.owner.listener != null) {
                this.owner.tracker.add(EventReporter.STAGE_RESULT, BaseCaptcha.decodeBase64Xor(""), false).report();
                String message = ErrorMessages.get(9004);
                if (this.owner.appendServerMessage && this.owner.serverMessage != null) {
                    message = message + this.owner.serverMessage;
                }
                this.owner.listener.onFailed(9004, message);
            }
        }
    }
}
