/*
 * Runs one captcha attempt from setup to a single outcome. init copies the config into a fresh
 * SessionState and the shared ConfigHolder. start throttles repeat calls, checks the thread and
 * the network, arms a timeout and sends the challenge request while building the dialog. The reply
 * reaches onResponse, which either hands over a token at once or stores challenge data for the
 * dialog page. Network, server, dialog and timeout failures all go through abort and then a
 * listener failure. Each shown path checks and sets finished, so the listener gets one success or
 * failure per start.
 */
package cn.zenbedex.captchalib;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;

import cn.zenbedex.captchalib.config.ConfigHolder;
import cn.zenbedex.captchalib.core.Endpoints;
import cn.zenbedex.captchalib.core.ErrorMessages;
import cn.zenbedex.captchalib.core.SessionState;
import cn.zenbedex.captchalib.event.EventReporter;
import cn.zenbedex.captchalib.net.HttpClient;
import cn.zenbedex.captchalib.ui.CaptchaDialog;
import cn.zenbedex.captchalib.util.Logger;
import cn.zenbedex.captchalib.util.RequestParams;
import cn.zenbedex.captchalib.util.ThreadPool;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseCaptcha implements HttpClient.HttpCallback {
    private static final int BASE_DELAY_MS = 200;
    /**
     * start and startWithToken ignore a call made within 1000 ms of the last request actually
     * sent.
     */
    private static final int MIN_INTERVAL_MS = 1000;
    /**
     * When the config's platform equals this value, applyConfig picks server mode 0 and the fixed
     * endpoints.
     */
    private static final String PLATFORM_KEY = decodeBase64Xor("");
    private static final String TOKEN_KEY = decodeBase64Xor("");
    private static final String VERSION_KEY = decodeScrambled("", 33);
    protected Activity activity;
    boolean appendServerMessage = false;
    private boolean cancelOnTouchOutside = false;
    protected boolean dialogShown = false;
    CaptchaDialog dialog;
    private boolean skipDeviceInfo = false;
    private volatile boolean deviceInfoAvailable = true;
    /**
     * Set by every path that reports a success or failure, and read before reporting, so one
     * attempt cannot report twice.
     */
    protected volatile boolean finished = false;
    /**
     * Updated only after a request goes out, so a start refused by checkPreconditions does not
     * block the next call.
     */
    private long lastRequestTime;
    protected CaptchaListener listener;
    private boolean silentMode;
    protected boolean invisibleMode;
    /**
     * One shared instance, so ThreadPool.remove in cancelTimeout can find and cancel the posted
     * timeout.
     */
    private Runnable timeoutTask = new TimeoutTask(this);
    /**
     * Filled from each server reply; appended to failure text when appendServerMessage is set.
     */
    String serverMessage = null;
    protected EventReporter tracker;
    protected SessionState state;

    protected abstract void prepare();

    /**
     * Does nothing when there is no listener or the attempt is already finished; with no listener,
     * finished stays false.
     */
    final void notifyFailure(int code, String message) {
        if (this.listener != null && !this.finished) {
            if (this.appendServerMessage && this.serverMessage != null) {
                message = message + this.serverMessage;
            }
            this.listener.onFailed(code, message);
            this.finished = true;
        }
    }

    private void applyConfig(CaptchaConfig captchaConfig) {
        // A null platform would throw here; the Builder's default of "" avoids that and selects
        // mode 1.
        if (captchaConfig.platform.equals(PLATFORM_KEY)) {
            this.state.setServerMode(0);
            ConfigHolder.setEndpoint(Endpoints.FIXED_HOST + Endpoints.FIXED_PATH, Endpoints.FIXED_PAGE);
        } else {
            this.state.setServerMode(1);
            ConfigHolder.setEndpoint(ConfigHolder.getDefaultHost(), ConfigHolder.getDefaultPath());
        }
        if (!this.skipDeviceInfo) {
            // The device-info provider is looked up by class name and invoked as a static method
            // with the activity. Any Throwable, such as a missing class, only marks device info
            // unavailable, and setup continues.
            try {
                String deviceInfo = (String) Class.forName(decodeBase64Xor("")).getDeclaredMethod(decodeBase64Xor(""), Context.class).invoke(null, this.activity);
                Logger.log(decodeBase64Xor("") + deviceInfo);
                this.state.setDeviceInfo(deviceInfo);
            } catch (Throwable th) {
                this.deviceInfoAvailable = false;
            }
        }
        // The base URL is the part of the page URL before the first path separator.
        this.state.setBaseUrl(ConfigHolder.getPageUrl().split(Endpoints.PATH_SEPARATOR)[0]);
        this.state.setEncodedId(RequestParams.encode(this.state.getAppId()));
        Logger.log(decodeBase64Xor(""));
    }

    private boolean checkPreconditions() {
        // The thread names are compared, and any thread other than the main one throws.
        if (!Thread.currentThread().getName().equals(Looper.getMainLooper().getThread().getName())) {
            throw new IllegalThreadStateException(decodeScrambled("", 108));
        } else if (RequestParams.isNetworkAvailable(this.activity)) {
            if (!this.silentMode) {
                scheduleTimeout();
            }
            return true;
        } else {
            notifyFailure(9001, ErrorMessages.get(9001));
            return false;
        }
    }

    private void showDialog() {
        // Skipped only when silent and invisible mode are both on. In invisible mode alone the
        // dialog is built but left hidden until onResponse needs it.
        if (!this.silentMode || !this.invisibleMode) {
            this.tracker.add(EventReporter.STAGE_DIALOG_CREATE, decodeBase64Xor(""), true);
            this.dialog = new CaptchaDialog(this.activity, ConfigHolder.getPageUrl());
            this.dialog.setListener(new DialogCallback(this));
            if (!this.invisibleMode) {
                this.dialog.show();
                this.dialog.initLoading();
                this.tracker.add(EventReporter.STAGE_DIALOG_SHOW, "", true);
            }
            this.dialog.setCanceledOnTouchOutside(this.cancelOnTouchOutside);
        }
    }

    /**
     * Called from onResponse and from DialogCallback.onPassed, whichever comes second. The data
     * can only run once both the page has loaded and the challenge has arrived.
     */
    final void refreshDialog() {
        if (this.dialog != null) {
            this.dialog.evaluateScript(this.state.getChallengeData());
        }
    }

    private void initFromConfig(CaptchaConfig captchaConfig) {
        // appId is checked first and partnerKey second; either one empty throws
        // IllegalArgumentException.
        if (!TextUtils.isEmpty(captchaConfig.appId)) {
            this.state.setAppId(captchaConfig.appId);
            if (!TextUtils.isEmpty(captchaConfig.partnerKey)) {
                this.state.setPartnerKey(captchaConfig.partnerKey);
                int timeout = captchaConfig.timeout;
                // Only values from 3000 to 5000 are applied. For example 8000 is ignored and
                // ConfigHolder keeps its own value, while the Builder default of 5000 passes.
                if (timeout >= 3000 && timeout <= 5000) {
                    ConfigHolder.setTimeout(timeout);
                }
                this.state.setRetryOnFail(captchaConfig.retryOnFail);
                this.state.setRetryCount(captchaConfig.retryCount);
                this.state.setPreload(captchaConfig.preload);
                ConfigHolder.setRetryCount(captchaConfig.retryCount);
                this.cancelOnTouchOutside = captchaConfig.cancelOnTouchOutside;
                this.silentMode = captchaConfig.silentMode;
                this.appendServerMessage = captchaConfig.appendServerMessage;
                this.skipDeviceInfo = captchaConfig.skipDeviceInfo;
                this.state.setUserAgent(captchaConfig.userAgent);
                this.state.setDisplayMode(captchaConfig.displayMode);
                this.state.setCustomTheme(captchaConfig.customTheme);
                DisplayMetrics displayMetrics = new DisplayMetrics();
                this.activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                // The density is rounded to a whole number, so 2.75 becomes 3.
                this.state.setDensity(Math.round(displayMetrics.density));
                ConfigHolder.setDisplayMode(captchaConfig.displayMode);
                // Runs last because it encodes the appId stored above and uses the activity set in
                // init.
                applyConfig(captchaConfig);
                return;
            }
            throw new IllegalArgumentException(decodeBase64Xor(""));
        }
        throw new IllegalArgumentException(decodeBase64Xor(""));
    }

    // Base64-decodes the input and XORs it with a repeating key.
    public static String decodeBase64Xor(String str) {
        // Key byte i % keyLength is applied to byte i, and any exception on the way returns null
        // instead of throwing.
        int i = 0;
        try {
            byte[] decode = Base64.decode(str, 0);
            int length = decode.length;
            byte[] bytes = "".getBytes();
            int length2 = bytes.length;
            while (i < length) {
                decode[i] = (byte) (decode[i] ^ bytes[i % length2]);
                i++;
            }
            return new String(decode, "");
        } catch (Exception e) {
            return null;
        }
    }

    // Decodes a hex string whose bytes are chained to each other by XOR.
    public static String decodeScrambled(String str, int i) {
        try {
            // Each byte comes from two characters, so an odd trailing character is dropped. Each
            // character's nibble is its index in the lookup alphabet.
            int length = str.length() / 2;
            char[] charArray = str.toCharArray();
            byte[] bArr = new byte[length];
            for (int i2 = 0; i2 < length; i2++) {
                bArr[i2] = (byte) (("".indexOf(charArray[i2 * 2]) << 4) | "".indexOf(charArray[(i2 * 2) + 1]));
            }
            // The mask comes from the second argument; for example i = 33 gives 33 ^ 127 = 94.
            byte b = (byte) (i ^ 127);
            bArr[0] = (byte) (77 ^ bArr[0]);
            byte b2 = bArr[0];
            // Each byte is XORed with the previous encoded byte, kept in b2 before overwriting,
            // and with the mask.
            for (int i3 = 1; i3 < length; i3++) {
                byte b3 = bArr[i3];
                bArr[i3] = (byte) (bArr[i3] ^ b2 ^ b);
                b2 = b3;
            }
            return new String(bArr, "");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Applies the width and height that onResponse stored: 350 wide, and 320 or 380 high.
     */
    private void updateDialogInfo() {
        if (this.dialog != null) {
            Logger.log(decodeScrambled("", 95) + this.state.getDialogWidth() + decodeScrambled("", 4) + this.state.getDialogHeight());
            this.dialog.setSize(this.state.getDialogWidth(), this.state.getDialogHeight());
        }
    }

    /**
     * Runs through ShowDialogTask after the dialog page reports it is shown. Setting dialogShown
     * stops the pending TimeoutTask from failing the attempt.
     */
    final void onDialogShown() {
        updateDialogInfo();
        if (this.dialog != null && this.activity != null && !this.activity.isDestroyed() && !this.activity.isFinishing()) {
            this.dialog.playShowAnimation();
            this.dialogShown = true;
            if (!this.invisibleMode) {
                // After 100 ms, RefreshTask hides the loading indicator.
                ThreadPool.postDelayed(new RefreshTask(this), 100);
            }
        }
    }

    /**
     * Besides cancelling the timeout, this also dismisses the dialog if it is showing and the
     * activity is still alive.
     */
    final void cancelTimeout() {
        if (this.dialog != null && this.activity != null && this.dialog.isShowing() && !this.activity.isFinishing() && !this.activity.isDestroyed()) {
            this.dialog.dismiss();
        }
        ThreadPool.remove(this.timeoutTask);
    }

    protected void releaseDialog() {
        if (this.dialog != null) {
            this.dialog.release();
            this.dialog = null;
        }
    }

    @Override
    public void onResponse(String response) {
        Logger.log(decodeScrambled("", 36));
        Logger.log(response);
        if (TextUtils.isEmpty(response)) {
            // An empty body is recorded and reported as failure 9003.
            this.tracker.add(EventReporter.STAGE_RESPONSE, decodeScrambled("", 107), true).add(EventReporter.STAGE_RESULT, "", false).report();
            abort(9003);
            notifyFailure(9003, ErrorMessages.get(9003));
            return;
        }
        try {
            JSONObject json = new JSONObject(response);
            // A code field that is missing falls back to a default text before it is parsed.
            String codeText = json.optString(decodeBase64Xor(""), decodeScrambled("", 87));
            String message = json.optString(decodeBase64Xor(""), "");
            this.serverMessage = json.optString(decodeScrambled("", 44), "");
            this.tracker.setServerMessage(this.serverMessage);
            int code = Integer.parseInt(codeText);
            if (200 == code) {
                // Code 200 with the flag false and a non-empty token is a direct pass. The
                // listener gets the token without any challenge being shown.
                if (!json.optBoolean(decodeScrambled("", 3), true)) {
                    String token = json.optString(decodeScrambled("", 91));
                    if (!TextUtils.isEmpty(token)) {
                        this.tracker.add(EventReporter.STAGE_RESPONSE, "", true).add(EventReporter.STAGE_RESULT, "", true).report();
                        cancelTimeout();
                        releaseDialog();
                        if (this.listener == null || this.finished) {
                            return;
                        }
                        this.finished = true;
                        this.listener.onSuccess(token);
                        return;
                    }
                }
                // Silent mode cannot show a challenge, so a reply that needs one ends as failure
                // 4000.
                if (this.silentMode) {
                    abort(1001);
                    this.tracker.add(EventReporter.STAGE_RESPONSE, "", true);
                    this.tracker.report();
                    notifyFailure(4000, ErrorMessages.get(4000));
                    return;
                }
                // In invisible mode the dialog was built hidden and is first shown here.
                if (this.dialog != null && !this.dialog.isShowing()) {
                    this.dialog.show();
                }
                JSONObject challenge = json.optJSONObject(decodeScrambled("", 4));
                if (challenge != null) {
                    // A flag value of 1 selects a 380 px dialog height; anything else gives 320.
                    int height = challenge.optInt(decodeBase64Xor("")) == 1 ? 380 : 320;
                    this.tracker.add(EventReporter.STAGE_RESPONSE, decodeBase64Xor(""), true);
                    this.state.setDialogWidth(350);
                    this.state.setDialogHeight(height);
                    this.state.setChallengeReady(true);
                    this.state.setChallenge(challenge);
                    // If the page loaded before the reply arrived, the data is pushed now;
                    // otherwise onPassed will push it later.
                    if (this.state.isPageLoaded() && !this.state.isDataDelivered()) {
                        refreshDialog();
                    }
                    if (this.listener != null && !this.finished) {
                        this.listener.onReady();
                    }
                } else {
                    abort(9003);
                    this.tracker.add(EventReporter.STAGE_RESPONSE, "", false).report();
                    notifyFailure(9003, ErrorMessages.get(9003));
                }
            } else {
                // A server error code is shifted by 2000, so a server code 403 reaches the
                // listener as 2403 with the server's own message.
                int errorCode = code + 2000;
                abort(9003);
                this.tracker.add(EventReporter.STAGE_RESPONSE, String.valueOf(errorCode), false).report();
                notifyFailure(errorCode, message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            abort(9003);
            this.tracker.add(EventReporter.STAGE_RESPONSE, decodeBase64Xor(""), false).report();
            notifyFailure(9003, ErrorMessages.get(9003));
        }
    }

    @Override
    public void onNetworkError(int code, String message) {
        int errorCode;
        // HTTP 503 maps to 2600; every other network error maps to 9003.
        if (code == 503) {
            errorCode = 2600;
        } else {
            errorCode = 9003;
        }
        abort(errorCode);
        this.tracker.add(EventReporter.STAGE_RESPONSE, String.valueOf(code), false).add(EventReporter.STAGE_RESULT, "", false).report();
        notifyFailure(errorCode, ErrorMessages.get(errorCode));
    }

    protected void requestChallenge() {
        // The session is reset before the tracker and the request parameters read the session id,
        // so both use the new id.
        this.state.resetSession();
        this.tracker.setSessionId(this.state.getSessionId());
        Map<String, String> params = RequestParams.buildChallengeParams(this.state);
        this.tracker.add(EventReporter.STAGE_REQUEST, decodeScrambled("", 49), true);
        // The request is sent before the dialog is built, so the dialog is created while the reply
        // is pending.
        HttpClient.request(ConfigHolder.getChallengeUrl(), params, this);
        showDialog();
    }

    public void scheduleTimeout() {
        // If the dialog has not reported itself shown within 6000 ms, TimeoutTask fails the
        // attempt with 9004.
        ThreadPool.postDelayed(this.timeoutTask, 6000);
    }

    /**
     * The code is not used here; every caller gets the same timeout cancel and dialog release.
     */
    protected void abort(int code) {
        cancelTimeout();
        if (this.dialog != null) {
            this.dialog.release();
            this.dialog = null;
        }
    }

    protected void init(Activity activity, CaptchaConfig captchaConfig, CaptchaListener captchaListener) {
        this.state = new SessionState();
        this.activity = activity;
        this.listener = captchaListener;
        // Logging is turned on before the version line below, so that line is recorded when
        // debugLog is set.
        if (captchaConfig.debugLog) {
            Logger.enable();
        }
        this.invisibleMode = captchaConfig.invisibleMode;
        Logger.log(decodeBase64Xor("") + Endpoints.VERSION);
        initFromConfig(captchaConfig);
    }

    public void start() {
        if (SystemClock.elapsedRealtime() - this.lastRequestTime > MIN_INTERVAL_MS) {
            // Both flags are reset before checkPreconditions, so a 9001 network failure can still
            // reach the listener.
            this.finished = false;
            this.dialogShown = false;
            // The tracker is built with the previous session id; requestChallenge resets the
            // session and then updates the tracker's id.
            this.tracker = EventReporter.create(this.state.getSessionId(), this.state.getPartnerKey(), this.state.getAppId());
            if (checkPreconditions()) {
                this.tracker.add(EventReporter.STAGE_START, decodeScrambled("", 48), true);
                requestChallenge();
                this.lastRequestTime = SystemClock.elapsedRealtime();
            }
        }
    }

    @Deprecated
    public void startWithToken(String token) {
        if (SystemClock.elapsedRealtime() - this.lastRequestTime > MIN_INTERVAL_MS) {
            this.finished = false;
            this.dialogShown = false;
            // Unlike start, the session is reset here before the tracker is created.
            this.state.resetSession();
            this.tracker = EventReporter.create(this.state.getSessionId(), this.state.getPartnerKey(), this.state.getAppId());
            if (checkPreconditions()) {
                this.tracker.add(EventReporter.STAGE_START, decodeScrambled("", 99), true);
                // Sends four parameters, including the caller's token, to the token URL rather
                // than the challenge URL.
                Map<String, String> params = new HashMap<>(4);
                params.put(decodeBase64Xor(""), this.state.getAppId());
                params.put(decodeBase64Xor(""), this.state.getPartnerKey());
                params.put(decodeScrambled("", 38), token);
                params.put(decodeBase64Xor(""), this.state.getClientInfo());
                this.tracker.add(EventReporter.STAGE_REQUEST, decodeScrambled("", 70), true);
                HttpClient.request(ConfigHolder.getTokenUrl(), params, this);
                showDialog();
                this.lastRequestTime = SystemClock.elapsedRealtime();
            }
        }
    }
}
