/*
 * Keeps the state of one captcha run. The caller's ids and display settings stay across runs,
 * while the per-run id, challenge and page flags are cleared by resetSession. The two JSON getters
 * turn this state into outgoing text: getClientInfo describes the device for the server, and
 * getChallengeData merges the stored challenge with the display settings for the page.
 * RequestParams reads the session id, partner key and encoded id from here to build each request.
 */
package cn.zenbedex.captchalib.core;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionState {
    /**
     * Set to a random UUID at construction, so even the first run has an id to send before any
     * reset.
     */
    private String sessionId = UUID.randomUUID().toString();
    private String appId;
    private String partnerKey;
    /**
     * RequestParams sends this value, not appId, under the appId parameter.
     */
    private String encodedId;
    private String baseUrl;
    private String deviceInfo;
    private String userAgent;
    private String customTheme;
    private int serverMode;
    private int displayMode;
    private int density;
    private int retryCount;
    private boolean retryOnFail;
    private boolean preload;
    private int dialogWidth;
    private int dialogHeight;
    private JSONObject challenge;
    private boolean challengeReady;
    private boolean pageLoaded;
    private boolean dataDelivered;

    /** Starts a new session: a new id, and no challenge, page or delivery yet. */
    public void resetSession() {
        // Only the per-run fields are cleared; the app id, keys and display settings stay for the
        // next run.
        sessionId = UUID.randomUUID().toString();
        challenge = null;
        challengeReady = false;
        pageLoaded = false;
        dataDelivered = false;
    }

    public boolean hasChallengeData() {
        // Needs both the flag and an object, so a challenge stored without the flag counts as
        // none, and so does a flag set after the challenge was cleared.
        return challengeReady && challenge != null;
    }

    /** The challenge with the display settings the page needs, as JSON text. */
    public String getChallengeData() {
        try {
            // Copies the challenge through its text so the display keys added below never land in
            // the stored object; with no challenge, the page gets only those keys.
            JSONObject data = challenge == null ? new JSONObject() : new JSONObject(challenge.toString());
            data.put("displayMode", displayMode);
            // org.json's put drops a key whose value is null, so an unset theme or base URL is
            // left out rather than sent as null.
            data.put("customTheme", customTheme);
            data.put("baseUrl", baseUrl);
            data.put("retryOnFail", retryOnFail);
            data.put("retryCount", retryCount);
            return data.toString();
        } catch (JSONException e) {
            // The checked JSONException is rethrown unchecked, so callers of this getter need no
            // catch block.
            throw new IllegalStateException(e);
        }
    }

    /** What the client tells the server of itself, as JSON text. */
    public String getClientInfo() {
        try {
            JSONObject info = new JSONObject();
            info.put("deviceInfo", deviceInfo);
            info.put("density", density);
            info.put("userAgent", userAgent);
            info.put("version", Endpoints.VERSION);
            return info.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getPartnerKey() {
        return partnerKey;
    }

    public void setPartnerKey(String partnerKey) {
        this.partnerKey = partnerKey;
    }

    public String getEncodedId() {
        return encodedId;
    }

    public void setEncodedId(String encodedId) {
        this.encodedId = encodedId;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setCustomTheme(String customTheme) {
        this.customTheme = customTheme;
    }

    public void setServerMode(int serverMode) {
        this.serverMode = serverMode;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    public void setDensity(int density) {
        this.density = density;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setRetryOnFail(boolean retryOnFail) {
        this.retryOnFail = retryOnFail;
    }

    public void setPreload(boolean preload) {
        this.preload = preload;
    }

    public int getDialogWidth() {
        return dialogWidth;
    }

    public void setDialogWidth(int dialogWidth) {
        this.dialogWidth = dialogWidth;
    }

    public int getDialogHeight() {
        return dialogHeight;
    }

    public void setDialogHeight(int dialogHeight) {
        this.dialogHeight = dialogHeight;
    }

    public void setChallenge(JSONObject challenge) {
        this.challenge = challenge;
    }

    public void setChallengeReady(boolean challengeReady) {
        this.challengeReady = challengeReady;
    }

    public boolean isPageLoaded() {
        return pageLoaded;
    }

    public void setPageLoaded(boolean pageLoaded) {
        this.pageLoaded = pageLoaded;
    }

    public boolean isDataDelivered() {
        return dataDelivered;
    }

    public void setDataDelivered(boolean dataDelivered) {
        this.dataDelivered = dataDelivered;
    }
}
