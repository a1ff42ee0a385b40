/*
 * Static helpers for request data: text encoding, a connectivity check, and the common form fields
 * read from a SessionState. Challenge requests carry the report fields plus the client
 * description.
 */
package cn.zenbedex.captchalib.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import cn.zenbedex.captchalib.core.SessionState;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class RequestParams {
    public static String encode(String value) {
        // NO_WRAP keeps the Base64 text on one line; a null value throws on getBytes.
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String urlEncode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run.
            throw new IllegalStateException(e);
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // No active network counts as offline; the tests set it to null to get 9001 without any
        // request.
        return network != null && network.isConnected();
    }

    public static Map<String, String> buildChallengeParams(SessionState state) {
        Map<String, String> params = buildReportParams(state);
        params.put("clientInfo", state.getClientInfo());
        return params;
    }

    public static Map<String, String> buildReportParams(SessionState state) {
        Map<String, String> params = new HashMap<>();
        params.put("appId", state.getEncodedId());
        params.put("partnerKey", state.getPartnerKey());
        params.put("sessionId", state.getSessionId());
        return params;
    }
}
