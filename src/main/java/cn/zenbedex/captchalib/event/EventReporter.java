/*
 * Each add call appends one JSON event holding its stage number, message, outcome and wall-clock
 * time, and returns the reporter so calls can be chained. report flattens the list into one form
 * field next to the ids and the server message. It hands the form to HttpClient without a
 * callback, so neither the answer nor a failure reaches any caller.
 */
package cn.zenbedex.captchalib.event;

import cn.zenbedex.captchalib.config.ConfigHolder;
import cn.zenbedex.captchalib.net.HttpClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Collects the stages one captcha run goes through and sends them to the report URL. */
public class EventReporter {
    public static final int STAGE_START = 1;
    public static final int STAGE_REQUEST = 2;
    public static final int STAGE_RESPONSE = 3;
    public static final int STAGE_RESULT = 4;
    public static final int STAGE_DIALOG_CREATE = 5;
    public static final int STAGE_DIALOG_SHOW = 6;
    public static final int STAGE_DIALOG_LOADED = 7;
    public static final int STAGE_VERIFY = 8;
    public static final int STAGE_PAGE_LOADED = 9;
    /**
     * Not final: setSessionId lets one reporter follow the session id after it changes.
     */
    private String sessionId;
    private final String partnerKey;
    private final String appId;
    private JSONArray events = new JSONArray();
    private String serverMessage;

    private EventReporter(String sessionId, String partnerKey, String appId) {
        this.sessionId = sessionId;
        this.partnerKey = partnerKey;
        this.appId = appId;
    }

    public static EventReporter create(String sessionId, String partnerKey, String appId) {
        return new EventReporter(sessionId, partnerKey, appId);
    }

    /**
     * Events keep the order of the calls; nothing here checks that stage is one of the constants
     * above.
     */
    public EventReporter add(int stage, String message, boolean ok) {
        try {
            JSONObject event = new JSONObject();
            event.put("stage", stage);
            event.put("message", message);
            event.put("ok", ok);
            event.put("time", System.currentTimeMillis());
            events.put(event);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return this;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setServerMessage(String serverMessage) {
        this.serverMessage = serverMessage;
    }

    public void report() {
        Map<String, String> params = new HashMap<>();
        params.put("sessionId", sessionId);
        params.put("partnerKey", partnerKey);
        params.put("appId", appId);
        // A null message still becomes a form field, which buildForm writes as the text null.
        params.put("serverMessage", serverMessage);
        params.put("events", events.toString());
        // The list text is taken first and the list replaced before the post, so the next report
        // carries only events added after this point.
        events = new JSONArray();
        HttpClient.request(ConfigHolder.getReportUrl(), params, null);
    }
}
