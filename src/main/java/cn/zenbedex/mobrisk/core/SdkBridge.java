/*
 * Connects MobRiskSdk's Config and EventListener to classes loaded by name, through ReflectUtil
 * and a dynamic proxy. collectInfo fetches a device value reflectively and returns error JSON text
 * instead when that fails. registerListener wraps a listener in a proxy backed by
 * CallbackInvocationHandler and registers it. reportData copies Config settings into a map and
 * passes it, with a debug mode string, to a reflective call. collectInfo and registerListener turn
 * failures into JSON from buildErrorJson and log it. reportData rethrows only
 * IllegalArgumentException and drops every other Throwable.
 */
package cn.zenbedex.mobrisk.core;

import android.text.TextUtils;
import android.util.Base64;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import cn.zenbedex.mobrisk.Config;
import cn.zenbedex.mobrisk.EventListener;
import cn.zenbedex.mobrisk.MobRiskSdk;
import cn.zenbedex.mobrisk.config.Constants;
import cn.zenbedex.mobrisk.proxy.CallbackInvocationHandler;
import cn.zenbedex.mobrisk.util.ContextHolder;
import cn.zenbedex.mobrisk.util.ReflectUtil;
import cn.zenbedex.mobrisk.util.SdkLog;

public class SdkBridge {

    // Decodes Base64 text and XORs it with a repeating key.
    private static String decodeBase64Xor(String input) {
        try {
            byte[] data = Base64.decode(input, Base64.DEFAULT);
            byte[] key = "".getBytes();
            for (int i = 0; i < data.length; i++) {
                data[i] ^= key[i % key.length];
            }
            return new String(data,"");
        } catch (Exception e) {
            // Any failure yields null with no log, so a null key or class name reaches the caller.
            return null;
        }
    }

    /**
     * A caller can only tell failure from a real value by content, because both come back as a
     * String.
     */
    public static String collectInfo() {
        String deviceId;
        try {
            // The cast assumes the reflective call returns a String; any other type throws
            // ClassCastException, which is caught below like any other failure.
            deviceId = (String) ReflectUtil.invokeByClassName(decodeBase64Xor(""), null, decodeBase64Xor(""), ContextHolder.getContext());
        } catch (Throwable e) {
            // buildErrorJson never returns null, so this is at least the text of an empty JSON
            // object.
            deviceId = String.valueOf(buildErrorJson(e));
            SdkLog.error(decodeBase64Xor("") + deviceId);
        }
        return deviceId;
    }

    /**
     * Returns null for an empty type, which reportData stores as a null map value. PARAM_TYPE_NAME
     * gets eventFull plus suffixMain with no separator, while other matches get their field plus
     * suffixSeparator. For example, PARTNER_TYPE_C gives keyNetwork + suffixSeparator.
     */
    private static String resolveEventName(String eventType) {
        if (TextUtils.isEmpty(eventType)) {
            return null;
        }
        String eventName;
        if (eventType.equals(MobRiskSdk.PARAM_TYPE_NAME)) {
            eventName = Constants.eventFull + Constants.suffixMain;
        } else {
            if (eventType.equals(MobRiskSdk.PARTNER_TYPE_B)) {
                eventName = Constants.keyTimestamp;
            } else if (eventType.equals(MobRiskSdk.PARTNER_TYPE_C)) {
                eventName = Constants.keyNetwork;
            } else if (eventType.equals(Constants.keyDeviceId)) {
                eventName = Constants.keyOs;
            } else if (eventType.equals(MobRiskSdk.PARTNER_TYPE_A)) {
                eventName = Constants.keyAppName;
            } else if (eventType.equals(MobRiskSdk.PARTNER_NONE)) {
                eventName = Constants.keyScreen;
            } else {
                eventName = "";
            }
            // This is also false when the chosen field decoded to null, so null is returned
            // without a separator, as is the unmatched case's empty value.
            if (!TextUtils.isEmpty(eventName)) {
                eventName += Constants.suffixSeparator;
            }
        }
        return eventName;
    }

    // Decodes hex text, then undoes a chained XOR seeded by the key.
    private static String decodeHexString(String hexStr, int key) {
        try {
            int length = hexStr.length() / 2;
            char[] hexChars = hexStr.toCharArray();
            byte[] data = new byte[length];
            for (int i = 0; i < length; i++) {
                int high = "".indexOf(hexChars[i * 2]) << 4;
                int low = "".indexOf(hexChars[i * 2 + 1]);
                data[i] = (byte) (high | low);
            }
            // These masks differ again from the other two classes' decoders.
            byte keyByte = (byte) (key ^ 0x7b);
            data[0] = (byte) (data[0] ^ 0x7e);
            byte prev = data[0];
            for (int i = 1; i < length; i++) {
                byte current = data[i];
                data[i] = (byte) (prev ^ data[i] ^ keyByte);
                prev = current;
            }
            return new String(data,"");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Records the message and exception class, plus the first stack frame whose class name
     * contains a fixed decoded substring; if no frame matches, that key is left out. Any failure
     * while building returns an empty object, so callers always get a non-null JSONObject.
     */
    private static JSONObject buildErrorJson(Throwable e) {
        try {
            JSONObject json = new JSONObject();
            json.put(Constants.keyErrorMessage, e.getLocalizedMessage());
            json.put(Constants.keyErrorType, e.getClass().getName());
            StackTraceElement[] stackTrace = e.getStackTrace();
            for (StackTraceElement element : stackTrace) {
                if (element.getClassName().contains(decodeBase64Xor(""))) {
                    json.put(Constants.keyStackTrace, element.toString());
                    // Only the first matching frame is kept.
                    break;
                }
            }
            return json;
        } catch (Throwable ex) {
            return new JSONObject();
        }
    }

    /**
     * A null listener skips the proxy, so null is passed to the registration call, and a failure
     * is then neither logged nor reported.
     */
    public static void registerListener(final EventListener listener) {
        try {
            // Both types are loaded by name; a missing class throws ClassNotFoundException into
            // the catch below.
            Class<?> proxyClass = Class.forName(decodeHexString("", 49));
            Class<?> listenerClass = Class.forName(decodeBase64Xor(""));
            Object listenerInstance = null;
            if (listener != null) {
                // The proxy uses proxyClass's class loader so that listenerClass resolves from the
                // same loader, and it forwards each interface call to a CallbackInvocationHandler
                // built around the listener.
                listenerInstance = Proxy.newProxyInstance(proxyClass.getClassLoader(), new Class[]{listenerClass}, new CallbackInvocationHandler(listener));
            }
            ReflectUtil.invokeMethod(proxyClass, null, decodeBase64Xor(""), listenerInstance);
        } catch (Throwable e) {
            if (listener != null) {
                JSONObject json = buildErrorJson(e);
                String jsonStr = String.valueOf(json);
                SdkLog.error(decodeHexString("", 101) + jsonStr);
                // The listener gets the failure directly, as the error JSON string, in addition to
                // the log.
                listener.onEvent(jsonStr);
            }
        }
    }

    /**
     * Context, the resolved event name, partner code and SDK identifier are always put, even when
     * null, which HashMap allows. Every other entry is added only for a non-empty string, a
     * non-zero number or a set flag, so an unset option leaves its key absent rather than sending
     * a default.
     */
    public static void reportData(Config params) {
        try {
            Class<?> clazz = Class.forName(decodeHexString("", 86));
            Map<String, Object> paramMap = new HashMap<>();
            paramMap.put(decodeHexString("", 32), params.getContext());
            paramMap.put(decodeHexString("", 60), resolveEventName(params.getPartnerType()));
            paramMap.put(decodeHexString("", 50), params.getPartnerCode());
            paramMap.put(decodeBase64Xor(""), Constants.sdkIdentifier);
            if (!TextUtils.isEmpty(params.getChannel())) {
                paramMap.put(decodeBase64Xor(""), params.getChannel());
            }
            // Both values share one key; the override wins when set.
            if (!TextUtils.isEmpty(params.getRegion())) {
                paramMap.put(decodeHexString("", 75), params.getRegion());
            }
            if (!TextUtils.isEmpty(params.getRegionOverride())) {
                paramMap.put(decodeHexString("", 75), params.getRegionOverride());
            }
            if (!TextUtils.isEmpty(params.getCustomId())) {
                paramMap.put(decodeBase64Xor(""), params.getCustomId());
            }
            if (!TextUtils.isEmpty(params.getExtraInfo())) {
                paramMap.put(decodeBase64Xor(""), params.getExtraInfo());
            }
            // Zero means unset, so only a zero value is skipped; negative values are still sent.
            if (params.getTimeout() != 0) {
                paramMap.put(decodeHexString("", 45), params.getTimeout());
            }
            if (params.getRetryCount() != 0) {
                paramMap.put(decodeHexString("", 7), params.getRetryCount());
            }
            if (params.getInterval() != 0) {
                paramMap.put(decodeBase64Xor(""), params.getInterval());
            }
            // Each disable flag is sent as false under its own key, the inverse of the Config
            // flag, and an unset flag adds nothing.
            if (params.isSensorDisabled()) {
                paramMap.put(decodeBase64Xor(""), false);
            }
            if (params.isLocationDisabled()) {
                paramMap.put(decodeHexString("", 76), false);
            }
            if (params.isWifiDisabled()) {
                paramMap.put(decodeHexString("", 124), false);
            }
            if (params.isBluetoothDisabled()) {
                paramMap.put(decodeHexString("", 119), false);
            }
            if (params.isAppListDisabled()) {
                paramMap.put(decodeBase64Xor(""), false);
            }
            if (params.isRunningAppsDisabled()) {
                paramMap.put(decodeHexString("", 115), false);
            }
            if (params.isPhoneInfoDisabled()) {
                paramMap.put(decodeHexString("", 17), false);
            }
            if (params.isKeepAliveEnabled()) {
                // Enable flags store their own value, which is always true inside these branches.
                paramMap.put(decodeHexString("", 30), params.isKeepAliveEnabled());
            }
            if (params.isTestEnvEnabled()) {
                paramMap.put(decodeBase64Xor(""), params.isTestEnvEnabled());
            }
            if (params.isMacDisabled()) {
                paramMap.put(decodeBase64Xor(""), false);
            }
            String debugMode;
            // A fixed fallback is passed when Config has no debug mode, so the reflective call
            // always gets a non-null string.
            if (!TextUtils.isEmpty(params.getDebugMode())) {
                debugMode = params.getDebugMode();
            } else {
                debugMode = "";
            }
            // The whole map is logged, including the context object; HashMap's toString order is
            // not insertion order.
            SdkLog.debug(decodeHexString("", 41) + paramMap.toString());
            ReflectUtil.invokeMethod(clazz, null, decodeBase64Xor(""), paramMap, debugMode);
        } catch (Throwable e) {
            // The rethrown exception keeps the message but gets a new stack trace and no cause.
            // Every other Throwable, including a missing class, ends the method silently.
            if (e instanceof IllegalArgumentException) {
                throw new IllegalArgumentException(e.getMessage());
            }
        }
    }
}
