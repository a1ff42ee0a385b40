package cn.zenbedex.captchalib;

public class CaptchaConfig {
    String appId;
    boolean appendServerMessage;
    boolean cancelOnTouchOutside;
    String customTheme;
    int displayMode;
    boolean invisibleMode;
    String partnerKey;
    String platform;
    boolean preload;
    boolean retryOnFail;
    int timeout;
    String userAgent;
    boolean debugLog;
    int retryCount;
    boolean silentMode;
    boolean skipDeviceInfo;

    private CaptchaConfig() {
    }

    public static class Builder {
        private String appId = "";
        private boolean appendServerMessage = false;
        private boolean cancelOnTouchOutside = false;
        private String customTheme = null;
        private boolean debugLog = false;
        private int displayMode = 4;
        private boolean invisibleMode;
        private String partnerKey = "";
        private String platform = "";
        private boolean preload;
        private boolean retryOnFail = false;
        private int retryCount = 1;
        private boolean silentMode;
        private boolean skipDeviceInfo = false;
        private String userAgent = "";
        private int timeout = 5000;

        public CaptchaConfig build() {
            CaptchaConfig captchaConfig = new CaptchaConfig();
            captchaConfig.appId = this.appId;
            captchaConfig.cancelOnTouchOutside = this.cancelOnTouchOutside;
            captchaConfig.partnerKey = this.partnerKey;
            captchaConfig.timeout = this.timeout;
            captchaConfig.debugLog = this.debugLog;
            captchaConfig.retryOnFail = this.retryOnFail;
            captchaConfig.retryCount = this.retryCount;
            captchaConfig.silentMode = this.silentMode;
            captchaConfig.invisibleMode = this.invisibleMode;
            captchaConfig.preload = this.preload;
            captchaConfig.appendServerMessage = this.appendServerMessage;
            captchaConfig.skipDeviceInfo = this.skipDeviceInfo;
            captchaConfig.userAgent = this.userAgent;
            captchaConfig.displayMode = this.displayMode;
            captchaConfig.customTheme = this.customTheme;
            captchaConfig.platform = this.platform;
            return captchaConfig;
        }

        public Builder platform(String str) {
            this.platform = str;
            return this;
        }

        public Builder retryOnFail(boolean z) {
            this.retryOnFail = z;
            return this;
        }

        public Builder invisibleMode(boolean z) {
            this.invisibleMode = z;
            return this;
        }

        public Builder preload(boolean z) {
            this.preload = z;
            return this;
        }

        public Builder appId(String str) {
            this.appId = str;
            return this;
        }

        public Builder customTheme(String str) {
            this.customTheme = str;
            return this;
        }

        public Builder appendServerMessage(boolean z) {
            this.appendServerMessage = z;
            return this;
        }

        public Builder skipDeviceInfo(boolean z) {
            this.skipDeviceInfo = z;
            return this;
        }

        public Builder debugLog(boolean z) {
            this.debugLog = z;
            return this;
        }

        public Builder partnerKey(String str) {
            this.partnerKey = str;
            return this;
        }

        public Builder retryCount(int i) {
            this.retryCount = i;
            return this;
        }

        public Builder silentMode(boolean z) {
            this.silentMode = z;
            return this;
        }

        public Builder cancelOnTouchOutside(boolean z) {
            this.cancelOnTouchOutside = z;
            return this;
        }

        public Builder userAgent(String str) {
            this.userAgent = str;
            return this;
        }

        public Builder displayMode(int i) {
            this.displayMode = i;
            return this;
        }

        public Builder timeout(int i) {
            this.timeout = i;
            return this;
        }
    }
}
