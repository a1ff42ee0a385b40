/*
 * Holds the captcha settings in static fields, so every caller and every test shares them until
 * they are set again. Each server URL is built on demand from the current host plus a fixed
 * suffix, so one setEndpoint call moves the page, challenge, token and report URLs together.
 * HttpClient reads the timeout and the retry count again on each request.
 */
package cn.zenbedex.captchalib.config;

import cn.zenbedex.captchalib.core.Endpoints;

public class ConfigHolder {
    private static final String DEFAULT_HOST = "https://api.zenbedex.cn" + Endpoints.FIXED_PATH;
    private static final String DEFAULT_PATH = "/index.html";
    private static String host = DEFAULT_HOST;
    private static String page = DEFAULT_PATH;
    /**
     * Milliseconds; HttpClient uses it as both the connect timeout and the read timeout.
     */
    private static int timeout = 5000;
    private static int retryCount = 1;
    private static int displayMode;
    private static boolean rounded;

    public static void setEndpoint(String host, String page) {
        ConfigHolder.host = host;
        ConfigHolder.page = page;
    }

    public static String getPageUrl() {
        return host + page;
    }

    public static String getChallengeUrl() {
        return host + "/challenge";
    }

    public static String getTokenUrl() {
        return host + "/token";
    }

    public static String getReportUrl() {
        return host + "/report";
    }

    public static String getDefaultHost() {
        return DEFAULT_HOST;
    }

    public static String getDefaultPath() {
        return DEFAULT_PATH;
    }

    public static void setTimeout(int timeout) {
        ConfigHolder.timeout = timeout;
    }

    public static int getTimeout() {
        return timeout;
    }

    public static void setRetryCount(int retryCount) {
        ConfigHolder.retryCount = retryCount;
    }

    public static int getRetryCount() {
        return retryCount;
    }

    public static void setDisplayMode(int displayMode) {
        ConfigHolder.displayMode = displayMode;
    }

    /** The page asked for the rounded look: corners take the display mode's radius. */
    public static void applyType() {
        rounded = true;
    }

    public static int getCornerRadius() {
        // Zero until applyType has run; after that the radius is whatever displayMode holds, and
        // nothing here sets rounded back to false.
        return rounded ? displayMode : 0;
    }
}
