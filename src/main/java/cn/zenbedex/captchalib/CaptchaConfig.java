/*
 * Immutable-from-outside settings for one captcha, made only through Builder because the
 * constructor is private. BaseCaptcha reads the package-private fields directly during init and
 * does all the checks there. build copies every Builder field into a new object, so one Builder
 * can produce several configs.
 */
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
        /**
         * appId and partnerKey both default to "", so init throws unless both are set.
         */
        private String appId = "";
        private boolean appendServerMessage = false;
        private boolean cancelOnTouchOutside = false;
        private String customTheme = null;
        private boolean debugLog = false;
        /**
         * Passed to SessionState and ConfigHolder as given; this builder assigns no meaning to the
         * value 4.
         */
        private int displayMode = 4;
        private boolean invisibleMode;
        private String partnerKey = "";
        /**
         * With "", applyConfig selects server mode 1 and the default endpoints unless the value
         * equals BaseCaptcha's platform constant.
         */
        private String platform = "";
        private boolean preload;
        private boolean retryOnFail = false;
        /**
         * Copied both into SessionState and into the shared ConfigHolder.
         */
        private int retryCount = 1;
        private boolean silentMode;
        private boolean skipDeviceInfo = false;
        private String userAgent = "";
        /**
         * The default of 5000 is the upper end of the 3000 to 5000 range that init accepts; other
         * values are ignored.
         */
        private int timeout = 5000;

        /**
         * build does no validation, so bad values show up only when the config is passed to init.
         */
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

        public Builder platform(String platform) {
            this.platform = platform;
            return this;
        }

        public Builder retryOnFail(boolean retryOnFail) {
            this.retryOnFail = retryOnFail;
            return this;
        }

        public Builder invisibleMode(boolean invisibleMode) {
            this.invisibleMode = invisibleMode;
            return this;
        }

        public Builder preload(boolean preload) {
            this.preload = preload;
            return this;
        }

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder customTheme(String customTheme) {
            this.customTheme = customTheme;
            return this;
        }

        public Builder appendServerMessage(boolean appendServerMessage) {
            this.appendServerMessage = appendServerMessage;
            return this;
        }

        public Builder skipDeviceInfo(boolean skipDeviceInfo) {
            this.skipDeviceInfo = skipDeviceInfo;
            return this;
        }

        public Builder debugLog(boolean debugLog) {
            this.debugLog = debugLog;
            return this;
        }

        public Builder partnerKey(String partnerKey) {
            this.partnerKey = partnerKey;
            return this;
        }

        public Builder retryCount(int retryCount) {
            this.retryCount = retryCount;
            return this;
        }

        /**
         * In silent mode no timeout is armed, and a reply that needs a visible challenge fails
         * with 4000.
         */
        public Builder silentMode(boolean silentMode) {
            this.silentMode = silentMode;
            return this;
        }

        public Builder cancelOnTouchOutside(boolean cancelOnTouchOutside) {
            this.cancelOnTouchOutside = cancelOnTouchOutside;
            return this;
        }

        public Builder userAgent(String userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        public Builder displayMode(int displayMode) {
            this.displayMode = displayMode;
            return this;
        }

        public Builder timeout(int timeout) {
            this.timeout = timeout;
            return this;
        }
    }
}
