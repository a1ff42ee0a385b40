/*
 * The form is encoded on the caller's thread before the task is queued, so later changes to the
 * map don't reach the request. An IOException is retried until retryCount retries are spent and is
 * then reported as code -1. An answer other than 200 is reported at once with its HTTP status and
 * is not retried. With a null callback, the outcome reaches no one.
 */
package cn.zenbedex.captchalib.net;

import cn.zenbedex.captchalib.config.ConfigHolder;
import cn.zenbedex.captchalib.util.RequestParams;
import cn.zenbedex.captchalib.util.ThreadPool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** Posts a form on a background thread and answers on the main thread. */
public class HttpClient {

    public interface HttpCallback {
        void onResponse(String body);

        void onNetworkError(int code, String message);
    }

    public static void request(String url, Map<String, String> params, HttpCallback callback) {
        String form = buildForm(params);
        ThreadPool.execute(() -> {
            // attempt counts finished tries. With the default retryCount of 1, try 0 fails and is
            // retried, then try 1 fails and ends it, so there are retryCount + 1 tries in all.
            for (int attempt = 0; ; attempt++) {
                try {
                    post(url, form, callback);
                    return;
                } catch (IOException e) {
                    if (attempt >= ConfigHolder.getRetryCount()) {
                        // String.valueOf turns a missing exception message into the text null
                        // rather than passing null on.
                        answerError(callback, -1, String.valueOf(e.getMessage()));
                        return;
                    }
                }
            }
        });
    }

    private static String buildForm(Map<String, String> params) {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            // Names and values are both URL-encoded as UTF-8; a null value goes out as the text
            // null.
            form.append(RequestParams.urlEncode(String.valueOf(entry.getKey()))).append('=')
                    .append(RequestParams.urlEncode(String.valueOf(entry.getValue())));
        }
        return form.toString();
    }

    private static void post(String url, String form, HttpCallback callback) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Read on each try, so a timeout changed through ConfigHolder applies from the next
            // attempt on.
            connection.setConnectTimeout(ConfigHolder.getTimeout());
            connection.setReadTimeout(ConfigHolder.getTimeout());
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            // A non-200 answer returns normally from post, so request treats it as done and never
            // retries it.
            if (status != HttpURLConnection.HTTP_OK) {
                answerError(callback, status, connection.getResponseMessage());
                return;
            }
            String body = readAll(connection.getInputStream());
            if (callback != null) {
                ThreadPool.post(() -> callback.onResponse(body));
            }
        } finally {
            // Also runs when an IOException escapes, before request decides whether to try again.
            connection.disconnect();
        }
    }

    private static void answerError(HttpCallback callback, int code, String message) {
        if (callback != null) {
            ThreadPool.post(() -> callback.onNetworkError(code, message));
        }
    }

    private static String readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n = input.read(buffer); n > 0; n = input.read(buffer)) {
                out.write(buffer, 0, n);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }
}
