/*
 * Static entry point: init turns a Context into its Application, takes the Builder's Config and
 * delegates to initWithConfig, which checks its arguments, sets up ContextHolder, keeps the config
 * in a static field and passes it to EventSender, SdkBridge and NoopReporter before logging the
 * version. start must come after init, because it hands that static config to SdkLauncher. Builder
 * wraps one new Config and each of its setters returns the builder for chaining. The public string
 * constants are produced once at class load by the two private decoders, which yield null when
 * decoding fails.
 */
package cn.zenbedex.mobrisk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Base64;

import cn.zenbedex.mobrisk.core.EventSender;
import cn.zenbedex.mobrisk.core.NoopReporter;
import cn.zenbedex.mobrisk.core.SdkBridge;
import cn.zenbedex.mobrisk.core.SdkLauncher;
import cn.zenbedex.mobrisk.config.Constants;
import cn.zenbedex.mobrisk.util.ContextHolder;
import cn.zenbedex.mobrisk.util.SdkLog;

public class MobRiskSdk {

    /**
     * Decoded once when the class loads; SdkLauncher.configurePartner compares a config's partner
     * code against PARTNER_TYPE_A, B and C, and a constant whose decoding failed is null.
     */
    public static final String PARTNER_NONE = decodeBase64("");
    public static final String PARTNER_TYPE_B = decodeHex("", 19);
    public static final String PARTNER_TYPE_A = decodeBase64("");
    public static final String PARTNER_TYPE_C = decodeHex("", 109);
    public static final String PARAM_TYPE_NAME = decodeBase64("");
    public static final String PARAM_SIGNATURE = decodeBase64("");
    public static final String PARAM_TOKEN = decodeBase64("");
    public static final String PARAM_VERSION = decodeHex("", 93);


    /**
     * Null until initWithConfig runs; a second init replaces it, and start always reads whatever
     * was stored last.
     */
    private static Config config;

    /**
     * Takes its value from SdkBridge.collectInfo, not from the deviceId held in Config.
     */
    public static String getDeviceId() {
        return SdkBridge.collectInfo();
    }

    public static void registerListener(EventListener listener) {
        SdkBridge.registerListener(listener);
    }

    /**
     * Same as registerListener.
     */
    public static void addListener(EventListener listener) {
        MobRiskSdk.registerListener(listener);
    }

    public static String getVersion() {
        return Constants.sdkVersion;
    }

    /**
     * Both argument checks throw before any state changes, so a rejected call leaves ContextHolder
     * and the stored config untouched.
     */
    @Deprecated
    public static void initWithConfig(Application application, Config config) {
        if (application == null) {
            throw new IllegalArgumentException(decodeBase64(""));
        }
        if (config == null) {
            throw new IllegalArgumentException(decodeBase64(""));
        }
        // Runs before the calls below so that anything reading Config.getContext, which goes
        // through ContextHolder, sees this application.
        ContextHolder.init(application);
        // Stored before reporting so that a later start call can reach the same object.
        MobRiskSdk.config = config;
        EventSender.sendEvent(config.getPartnerCode());
        SdkBridge.reportData(config);
        NoopReporter.handleReport(config);
        SdkLog.debug(decodeHex("", 41) + Constants.sdkVersion);
    }

    /**
     * Accepts an Application directly or takes it from an Activity; any other Context, and a null
     * context (instanceof is false), ends in IllegalArgumentException, after the builder has
     * already been checked.
     */
    public static void init(Context context, Builder builder) {
        if (builder == null) {
            throw new IllegalArgumentException(decodeBase64(""));
        }

        Application application;
        if (context instanceof Application) {
            application = (Application) context;
        }
        else {
            if (!(context instanceof Activity)) {
                throw new IllegalArgumentException(decodeBase64(""));
            }

            application = ((Activity) context).getApplication();
        }

        MobRiskSdk.initWithConfig(application, builder.getConfig());
    }

    /**
     * Passes the static config as it stands; if init was never called it is null, and
     * SdkLauncher's catch block absorbs the exception raised when it is read.
     */
    public static void start(Activity activity, ResultCallback callback) {
        SdkLauncher.start(activity, MobRiskSdk.config, callback);
    }

    // Decodes a Base64 string XOR-ed with a fixed key.
    private static String decodeBase64(String text) {
        try {
            byte[] byteArray = Base64.decode(text, Base64.DEFAULT);
            int length = byteArray.length;
            byte[] key = "".getBytes();
            int keyLength = key.length;
            for(int index = 0; index < length; ++index) {
                byteArray[index] = (byte)(byteArray[index] ^ key[index % keyLength]);
            }
            return new String(byteArray, "");
        }
        catch(Exception e) {
            return null;
        }
    }

    // Decodes a hex string whose bytes are XOR-chained with the previous byte and a seed.
    private static String decodeHex(String text, int seed) {
        try {
            int byteCount = text.length() / 2;
            char[] chars = text.toCharArray();
            byte[] bytes = new byte[byteCount];
            for(int index = 0; index < byteCount; ++index) {
                bytes[index] = (byte)("".indexOf(chars[index * 2]) << 4 | "".indexOf(chars[index * 2 + 1]));
            }
            byte mask = (byte)(seed ^ 0x60);
            // The first byte has its own fixed XOR and is not chained.
            bytes[0] = (byte)(bytes[0] ^ 106);
            byte previous = bytes[0];
            for(int index = 1; index < byteCount; ++index) {
                byte current = bytes[index];
                bytes[index] = (byte)(bytes[index] ^ previous ^ mask);
                // Keeps the still-encoded byte, so each byte is undone with the previous input
                // byte rather than the previous decoded one.
                previous = current;
            }
            return new String(bytes, "");
        }
        catch(Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Owns a single Config created up front; getConfig returns that same object, and
     * initWithConfig stores the reference, so builder calls made after init still change the
     * config in use.
     */
    public static class Builder {

        private Config config;

        public Builder() {
            this.config = new Config();
        }

        /**
         * Takes a boxed Boolean; passing null throws NullPointerException during unboxing.
         */
        public Builder setDebugMode(Boolean debugMode) {
            this.config.setDebugMode(debugMode.booleanValue());
            return this;
        }

        /**
         * Second name for setAppId.
         */
        public Builder useAppId(String appId) {
            return this.setAppId(appId);
        }
        public Builder setAppId(String appId) {
            this.config.setAppId(appId);
            return this;
        }
        public Builder setSandboxed(boolean sandboxed) {
            this.config.setSandboxed(sandboxed);
            return this;
        }
        public Builder setSecure(boolean secure) {
            this.config.setSecure(secure);
            return this;
        }
        public Builder setLocationDisabled(boolean locationDisabled) {
            this.config.setLocationDisabled(locationDisabled);
            return this;
        }
        public Builder setEnvironment(int environment) {
            this.config.setEnvironment(environment);
            return this;
        }
        public Builder setCacheEnabled(boolean cacheEnabled) {
            this.config.setCacheEnabled(cacheEnabled);
            return this;
        }
        public Builder setServerUrl(String serverUrl) {
            this.config.setServerUrl(serverUrl);
            return this;
        }
        public Builder setAppKey(String appKey) {
            this.config.setAppKey(appKey);
            return this;
        }
        public Builder setRetryCount(int retryCount) {
            this.config.setRetryCount(retryCount);
            return this;
        }
        public Config getConfig() {
            return this.config;
        }

        /**
         * Stores the listener and then always throws IllegalArgumentException with
         * Constants.combinedValue, so it can never continue a chain even though the listener is
         * already set.
         */
        @Deprecated
        public Builder setEventListener(EventListener listener) {
            this.config.setEventListener(listener);
            throw new IllegalArgumentException(Constants.combinedValue);
        }

        public Builder setUserAgent(String userAgent) {
            this.config.setUserAgent(userAgent);
            return this;
        }
        public Builder setChannel(String channel) {
            this.config.setChannel(channel);
            return this;
        }
        public Builder setDeviceId(String deviceId) {
            this.config.setDeviceId(deviceId);
            return this;
        }
        public Builder setPartnerCode(String partnerCode) {
            this.config.setPartnerCode(partnerCode);
            return this;
        }

        @Deprecated
        public Builder setLegacyKey(String legacyKey) {
            this.config.setLegacyKey(legacyKey);
            return this;
        }
        public Builder enablePageTracking() {
            this.config.enablePageTracking();
            return this;
        }
        public Builder enableBatteryTracking() {
            this.config.enableBatteryTracking();
            return this;
        }
        public Builder enableSensorTracking() {
            this.config.enableSensorTracking();
            return this;
        }
        public Builder enableAppTracking() {
            this.config.enableAppTracking();
            return this;
        }
        public Builder enableNetworkTracking() {
            this.config.enableNetworkTracking();
            return this;
        }
        public Builder enableStorageTracking() {
            this.config.enableStorageTracking();
            return this;
        }
        /**
         * Only marks the config as stopped; nothing is halted by this call.
         */
        public Builder stop() {
            this.config.markStopped();
            return this;
        }
        public Builder setOfflineMode(boolean offlineMode) {
            this.config.setOfflineMode(offlineMode);
            return this;
        }
        public Builder setCollectWifi(boolean collectWifi) {
            this.config.setCollectWifi(collectWifi);
            return this;
        }
        public Builder setCollectSensors(boolean collectSensors) {
            this.config.setCollectSensors(collectSensors);
            return this;
        }
        public Builder setHeartbeatSeconds(int heartbeatSeconds) {
            this.config.setHeartbeatSeconds(heartbeatSeconds);
            return this;
        }
        public Builder setMaxRetries(int maxRetries) {
            this.config.setMaxRetries(maxRetries);
            return this;
        }
        public Builder setAppVersion(String appVersion) {
            this.config.setAppVersion(appVersion);
            return this;
        }
        public Builder setEnabled(boolean enabled) {
            this.config.setEnabled(enabled);
            return this;
        }
        public Builder setDataUploadEnabled(boolean dataUploadEnabled) {
            this.config.setDataUploadEnabled(dataUploadEnabled);
            return this;
        }
    }

}
