/*
 * Holds every option for the SDK as plain mutable fields, filled through MobRiskSdk.Builder and
 * passed whole to MobRiskSdk.initWithConfig, which stores it statically and hands it to
 * EventSender, SdkBridge and NoopReporter, while SdkLauncher.start later reads the app id, app
 * key, retry limit, flags and partner code from it. Fields start at Java defaults (false, 0, null)
 * except enabled, which starts true. The tracking and stopped flags can only be switched on, since
 * no method clears them. Several getters read another field under a second name or negate it, so
 * one stored value can surface through two accessors.
 */
package cn.zenbedex.mobrisk;

import android.content.Context;

import cn.zenbedex.mobrisk.util.ContextHolder;

public class Config {

    /**
     * Set by Config.setEventListener or by Builder.setEventListener, which stores it and then
     * throws; MobRiskSdk.registerListener routes to SdkBridge instead and does not touch this
     * field.
     */
    private EventListener eventListener;
    private String channel;
    private String userAgent;
    private String deviceId;
    /**
     * Used twice: initWithConfig passes it to EventSender.sendEvent, and
     * SdkLauncher.configurePartner compares it against the partner constants to pick an option
     * pair; a null value makes that comparison throw inside start's try block.
     */
    private String partnerCode;
    private String legacyKey;
    private boolean offlineMode;
    /**
     * isWifiDisabled returns the negation, so with the default false the Wi-Fi option reads as
     * disabled until setCollectWifi(true) is called.
     */
    private boolean collectWifi;
    /**
     * isSensorDisabled returns the negation of this flag, so sensors read as disabled by default.
     */
    private boolean collectSensors;
    /**
     * Only enableSensorTracking sets this, and only to true; it is separate from collectSensors,
     * which has its own setter.
     */
    private boolean sensorTracking;
    private boolean locationDisabled;
    private String serverUrl;
    /**
     * Forwarded by SdkLauncher.start to the reflected instance right after the app id.
     */
    private String appKey;
    private boolean cacheEnabled;
    private int retryCount;
    /**
     * SdkLauncher forwards this only when it is greater than zero, so 0 or a negative value means
     * the launched instance is never given a retry limit.
     */
    private int maxRetries;
    private String appVersion;
    private boolean debugMode;
    /**
     * The only field with a non-default start value: it stays true unless setEnabled(false) is
     * called, and SdkLauncher passes it on either way.
     */
    private boolean enabled = true;
    private boolean dataUploadEnabled;

    public boolean isCollectSensors() {
        return collectSensors;
    }

    /**
     * Same value as getInterval, which reads the same field.
     */
    public int getHeartbeatSeconds() {
        return heartbeatSeconds;
    }

    public boolean isSensorTracking() {
        return sensorTracking;
    }

    private String bizId;
    private String appId;
    /**
     * Also exposed as isTestEnvEnabled; both read this one flag.
     */
    private boolean sandboxed;
    private boolean secure;
    private int environment;
    private boolean pageTracking;
    private boolean batteryTracking;
    private boolean appTracking;
    private boolean networkTracking;
    private boolean storageTracking;
    /**
     * One-way flag set by markStopped or Builder.stop; nothing here reads it except isStopped.
     */
    private boolean stopped;
    private int heartbeatSeconds;

    public int getMaxRetries() {
        return maxRetries;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isDataUploadEnabled() {
        return dataUploadEnabled;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public String getAppId() {
        return appId;
    }

    public boolean isAppTracking() {
        return appTracking;
    }

    public boolean isNetworkTracking() {
        return networkTracking;
    }

    public boolean isStorageTracking() {
        return storageTracking;
    }

    public boolean isSandboxed() {
        return sandboxed;
    }

    public boolean isSecure() {
        return secure;
    }

    public boolean isLocationDisabled() {
        return locationDisabled;
    }

    public int getEnvironment() {
        return environment;
    }


    /**
     * Leaves every field at its declared default, so a Config built here and never changed reports
     * enabled as true, everything else false, 0 or null.
     */
    public Config() {
    }

    public void setCollectWifi(boolean collectWifi) {
        this.collectWifi = collectWifi;
    }

    public void setCollectSensors(boolean collectSensors) {
        this.collectSensors = collectSensors;
    }

    public boolean isStopped() {
        return this.stopped;
    }

    public void setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setDataUploadEnabled(boolean dataUploadEnabled) {
        this.dataUploadEnabled = dataUploadEnabled;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }
    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * One-way switch: there is no setter that turns page tracking back off, which holds for all
     * the enable methods below.
     */
    public void enablePageTracking() {
        this.pageTracking = true;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void enableBatteryTracking() {
        this.batteryTracking = true;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void enableSensorTracking() {
        this.sensorTracking = true;
    }

    public void setPartnerCode(String partnerCode) {
        this.partnerCode = partnerCode;
    }

    public void enableAppTracking() {
        this.appTracking = true;
    }

    @Deprecated
    public void setLegacyKey(String legacyKey) {
        this.legacyKey = legacyKey;
    }

    public void enableNetworkTracking() {
        this.networkTracking = true;
    }

    public void setHeartbeatSeconds(int heartbeatSeconds) {
        this.heartbeatSeconds = heartbeatSeconds;
    }

    public void enableStorageTracking() {
        this.storageTracking = true;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * Only records the flag; no stop action is taken here.
     */
    public void markStopped() {
        this.stopped = true;
    }

    public void setEnvironment(int environment) {
        this.environment = environment;
    }

    public void setBizId(String bizId) {
        this.bizId = bizId;
    }

    public void setSandboxed(boolean sandboxed) {
        this.sandboxed = sandboxed;
    }

    public void setOfflineMode(boolean offlineMode) {
        this.offlineMode = offlineMode;
    }

    public void setSecure(boolean secure) {
        this.secure = secure;
    }

    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    public void setLocationDisabled(boolean locationDisabled) {
        this.locationDisabled = locationDisabled;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getAppKey() {
        return appKey;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public EventListener getEventListener() {
        return eventListener;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public String getChannel() {
        return channel;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getPartnerCode() {
        return partnerCode;
    }

    @Deprecated
    public String getLegacyKey() {
        return legacyKey;
    }

    public boolean isPageTracking() {
        return pageTracking;
    }

    public String getBizId() {
        return bizId;
    }

    public boolean isOfflineMode() {
        return offlineMode;
    }

    public boolean isBatteryTracking() {
        return batteryTracking;
    }

    public boolean isCollectWifi() {
        return collectWifi;
    }

    // Read by SdkBridge.reportData; nothing sets them yet.
    private String region;
    private String regionOverride;
    private String extraInfo;
    private int timeout;
    private boolean bluetoothDisabled;
    private boolean appListDisabled;
    private boolean runningAppsDisabled;
    private boolean phoneInfoDisabled;
    private boolean keepAliveEnabled;
    private boolean macDisabled;
    private String debugModeName;

    /**
     * Not stored in this object: it reads ContextHolder each time, which initWithConfig fills
     * before passing the config to anything else.
     */
    public Context getContext() {
        return ContextHolder.getContext();
    }

    /**
     * Second name for partnerCode; it returns the same value as getPartnerCode.
     */
    public String getPartnerType() {
        return partnerCode;
    }

    /**
     * Derived, not stored: returns !collectWifi, so setCollectWifi(true) makes this false.
     */
    public boolean isWifiDisabled() {
        return !collectWifi;
    }

    public boolean isSensorDisabled() {
        return !collectSensors;
    }

    /**
     * Second name for heartbeatSeconds.
     */
    public int getInterval() {
        return heartbeatSeconds;
    }

    /**
     * Reports the sandboxed flag under another name.
     */
    public boolean isTestEnvEnabled() {
        return sandboxed;
    }

    /**
     * Returns deviceId, the value given to setDeviceId.
     */
    public String getCustomId() {
        return deviceId;
    }

    public String getRegion() {
        return region;
    }

    public String getRegionOverride() {
        return regionOverride;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public int getTimeout() {
        return timeout;
    }

    public boolean isBluetoothDisabled() {
        return bluetoothDisabled;
    }

    public boolean isAppListDisabled() {
        return appListDisabled;
    }

    public boolean isRunningAppsDisabled() {
        return runningAppsDisabled;
    }

    public boolean isPhoneInfoDisabled() {
        return phoneInfoDisabled;
    }

    public boolean isKeepAliveEnabled() {
        return keepAliveEnabled;
    }

    public boolean isMacDisabled() {
        return macDisabled;
    }

    /**
     * Returns the debugModeName string, which is unrelated to the boolean behind isDebugMode, so
     * setDebugMode has no effect on this value.
     */
    public String getDebugMode() {
        return debugModeName;
    }
}
