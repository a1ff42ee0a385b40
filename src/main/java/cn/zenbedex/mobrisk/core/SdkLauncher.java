/*
 * Starts a class loaded by name through reflection: start creates an instance, copies config
 * values onto it with ReflectUtil.invokeMethod, builds a dynamic proxy that sends listener calls
 * to a CallbackHandler wrapping the caller's ResultCallback, and takes an options object from the
 * instance. Those options, the activity and the proxy go to a static call on a second loaded
 * class, whose result gets partner-specific settings and a final call. Any exception along the way
 * is printed and swallowed, leaving started unchanged. The two decoders follow the same scheme as
 * MobRiskSdk's, with their own constants.
 */
package cn.zenbedex.mobrisk.core;

import android.app.Activity;
import android.os.SystemClock;
import android.util.Base64;

import java.lang.reflect.Proxy;

import cn.zenbedex.mobrisk.Config;
import cn.zenbedex.mobrisk.MobRiskSdk;
import cn.zenbedex.mobrisk.ResultCallback;
import cn.zenbedex.mobrisk.config.Constants;
import cn.zenbedex.mobrisk.callback.CallbackHandler;
import cn.zenbedex.mobrisk.util.ReflectUtil;

public class SdkLauncher {

    /**
     * Set to true only after the whole launch sequence finishes without throwing; nothing here
     * resets it.
     */
    public static boolean started = false;
    /**
     * Elapsed-realtime milliseconds of the latest attempt, failed ones included.
     */
    private static long lastStartTime = 0L;

    public SdkLauncher() {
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
            byte mask = (byte)(seed ^ 0x4a);
            bytes[0] = (byte)(bytes[0] ^ 4);
            byte previous = bytes[0];
            for(int index = 1; index < byteCount; ++index) {
                byte current = bytes[index];
                bytes[index] = (byte)(bytes[index] ^ previous ^ mask);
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
     * The debounce applies only once a launch has succeeded: after a success at 10000 ms, a call
     * at 10800 ms (800 ≤ 1000) returns at once and one at 11001 ms proceeds, while failed attempts
     * never block a retry. elapsedRealtime is used, so changes to the wall clock have no effect.
     */
    public static void start(Activity activity, Config config, ResultCallback callback) {
        // Ignore repeated starts within one second.
        if(SdkLauncher.started && SystemClock.elapsedRealtime() - SdkLauncher.lastStartTime <= 1000L) {
            return;
        }

        // Recorded before the try block, so it moves even when the attempt fails.
        SdkLauncher.lastStartTime = SystemClock.elapsedRealtime();
        try {
            Class<?> sdkClass = Class.forName(decodeBase64(""));
            // Needs an accessible no-argument constructor; any reflection failure lands in the
            // catch below.
            Object sdkInstance = sdkClass.newInstance();
            ReflectUtil.invokeMethod(sdkClass, sdkInstance, decodeBase64(""), config.getAppId());
            ReflectUtil.invokeMethod(sdkClass, sdkInstance, decodeHex("", 106), config.getAppKey());
            // A limit of 0 or below is not forwarded at all.
            if(config.getMaxRetries() > 0) {
                ReflectUtil.invokeMethod(sdkClass, sdkInstance, decodeHex("", 93), config.getMaxRetries());
            }

            ReflectUtil.invokeMethod(sdkClass, sdkInstance, decodeHex("", 110), config.isDebugMode());
            ReflectUtil.invokeMethod(sdkClass, sdkInstance, decodeHex("", 81), config.isDataUploadEnabled());
            ReflectUtil.invokeMethod(sdkClass, sdkInstance, decodeHex("", 72), config.isEnabled());
            ReflectUtil.invokeMethod(sdkClass, sdkInstance, decodeBase64(""), config.isSecure());
            ReflectUtil.invokeMethod(sdkClass, sdkInstance, decodeBase64(""), config.isCollectWifi());
            ReflectUtil.invokeMethod(sdkClass, sdkInstance, decodeBase64(""), config.isCollectSensors());
            ReflectUtil.invokeMethod(sdkClass, sdkInstance, decodeBase64(""), config.isSandboxed());
            ReflectUtil.invokeMethod(sdkClass, sdkInstance, decodeBase64(""), config.getAppVersion());

            Class<?> hostClass = Class.forName(decodeBase64(""));
            Class<?> listenerInterface = Class.forName(decodeBase64(""));
            // Uses the host class's loader so the listener interface resolves where the host
            // expects it; every method called on the proxy goes to CallbackHandler.
            Object listenerProxy = Proxy.newProxyInstance(hostClass.getClassLoader(), new Class[]{listenerInterface}, new CallbackHandler(callback));

            // Called after all the setters above, so the options reflect every forwarded value.
            Object sdkOptions = ReflectUtil.invokeMethod(sdkClass, sdkInstance, decodeHex("", 54));
            // Static call (null target) that receives the activity, the options and the callback
            // proxy.
            Object hostInstance = ReflectUtil.invokeMethod(hostClass, null, decodeBase64(""), activity, sdkOptions, listenerProxy);

            // Partner settings go onto the host instance before the final call below.
            SdkLauncher.configurePartner(hostInstance, config.getPartnerCode());
            ReflectUtil.invokeMethod(hostClass, hostInstance, decodeHex("", 39));
            // Reached only if no step above threw.
            SdkLauncher.started = true;
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses one pair of Constants by matching partner against the three partner constants; any
     * other code gets extraMode and extraEntry. A null partner throws here, and start's catch
     * handles it.
     */
    private static void configurePartner(Object target, String partner) {
        String option1;
        String option2;

        if(partner.equals(MobRiskSdk.PARTNER_TYPE_A)) {
            option1 = Constants.extraKey;
            option2 = Constants.extraValue;
        }
        else if(partner.equals(MobRiskSdk.PARTNER_TYPE_B)) {
            option1 = Constants.extraName;
            option2 = Constants.extraPath;
        }
        else if(partner.equals(MobRiskSdk.PARTNER_TYPE_C)) {
            option1 = Constants.extraLabel;
            option2 = Constants.extraTag;
        }
        else {
            option1 = Constants.extraMode;
            option2 = Constants.extraEntry;
        }

        // The second option of the pair comes before the first, followed by the integer 1.
        ReflectUtil.invokeByClassName(decodeBase64(""), target, decodeHex("", 6), option2, option1, 1);
    }
}
