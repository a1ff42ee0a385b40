package cn.zenbedex.captchalib;

class ShowDialogTask implements Runnable {
    final DialogCallback owner;

    ShowDialogTask(DialogCallback owner2) {
        this.owner = owner2;
    }

    @Override
    public void run() {
        this.owner.base.onDialogShown();
    }
}
