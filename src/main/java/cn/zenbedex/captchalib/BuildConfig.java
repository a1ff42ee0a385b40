package cn.zenbedex.captchalib;

public final class BuildConfig {
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String ENVIRONMENT = "production";
    public static final String FLAVOR = "";
    public static final String PACKAGE_NAME = "cn.zenbedex.captchalib";
}
