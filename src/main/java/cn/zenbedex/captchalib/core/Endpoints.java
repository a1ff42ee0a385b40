package cn.zenbedex.captchalib.core;

public class Endpoints {
    public static final String FIXED_HOST = "https://verify.zenbedex.cn";
    public static final String FIXED_PATH = "/captcha";
    public static final String FIXED_PAGE = "/mobile.html";
    /** What follows the scheme and host in every page URL. */
    public static final String PATH_SEPARATOR = FIXED_PATH;
    /**
     * Sent as "version" in the client info.
     */
    public static final String VERSION = "1.0.0";
    /**
     * Host, then /captcha, then /mobile.html, joined with no separator added.
     */
    public static final String CAPTCHA_URL = FIXED_HOST + FIXED_PATH + FIXED_PAGE;
}
