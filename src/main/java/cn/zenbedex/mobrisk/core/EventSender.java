/*
 * Maps a partner or parameter type to one of the URL or path fields in Constants. It hands that
 * value, and then the context, SDK identifier and AppInfo, to two methods looked up by class name
 * through ReflectUtil. sendEvent returns silently for an empty type. For a type matching none of
 * the five MobRiskSdk constants, it logs an error and returns. Both reflective calls share one try
 * block, so a failure in the first skips the second, and every Throwable is swallowed, leaving
 * callers no signal of success or failure.
 */
package cn.zenbedex.mobrisk.core;

import android.text.TextUtils;
import android.util.Base64;

import cn.zenbedex.mobrisk.MobRiskSdk;
import cn.zenbedex.mobrisk.config.Constants;
import cn.zenbedex.mobrisk.util.AppInfo;
import cn.zenbedex.mobrisk.util.ContextHolder;
import cn.zenbedex.mobrisk.util.ReflectUtil;
import cn.zenbedex.mobrisk.util.SdkLog;

public class EventSender {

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
            return null;
        }
    }

    // Decodes hex text, then undoes a chained XOR seeded by the key.
    private static String decodeHexXor(String hexStr, int key) {
        try {
            int length = hexStr.length() / 2;
            char[] hexChars = hexStr.toCharArray();
            byte[] data = new byte[length];
            for (int i = 0; i < length; i++) {
                int high = "".indexOf(hexChars[i * 2]) << 4;
                int low = "".indexOf(hexChars[i * 2 + 1]);
                data[i] = (byte) (high | low);
            }
            // These masks differ from the copies in Constants and SdkBridge, so strings encoded
            // for another class do not decode here.
            byte keyByte = (byte) (key ^ 0x32);
            data[0] = (byte) (data[0] ^ 0x11);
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

    public static void sendEvent(String type) {
        if (TextUtils.isEmpty(type)) {
            return;
        }
        String url = null;
        // Checks run in order and stop at the first match; PARTNER_TYPE_B takes pathPrimary and
        // PARAM_TYPE_NAME takes urlTertiary.
        if (type.equals(MobRiskSdk.PARTNER_TYPE_A)) {
            url = Constants.urlPrimary;
        } else if (type.equals(MobRiskSdk.PARTNER_TYPE_B)) {
            url = Constants.pathPrimary;
        } else if (type.equals(MobRiskSdk.PARAM_TYPE_NAME)) {
            url = Constants.urlTertiary;
        } else if (type.equals(MobRiskSdk.PARTNER_TYPE_C)) {
            url = Constants.urlSecondary;
        } else if (type.equals(MobRiskSdk.PARTNER_NONE)) {
            url = Constants.urlFallback;
        }
        // This is also reached when the matched Constants field itself decoded to null.
        if (url == null) {
            // The unmatched type is appended to the decoded prefix so the log shows what was
            // passed.
            SdkLog.error(decodeHexXor("", 1) + type);
            return;
        }
        // Catching Throwable also absorbs linkage errors and missing classes from the name-based
        // lookups.
        try {
            // The chosen url is the only trailing argument; this call runs first, and if it
            // throws, the second call never happens.
            ReflectUtil.invokeByClassName(decodeBase64Xor(""), null, decodeBase64Xor(""), url);
            // The context is read from ContextHolder twice, once as a direct argument and once to
            // build AppInfo, alongside a literal 0 and the SDK identifier.
            ReflectUtil.invokeByClassName(decodeBase64Xor(""), null, decodeBase64Xor(""), ContextHolder.getContext(), 0, Constants.sdkIdentifier, AppInfo.from(ContextHolder.getContext()));
        } catch (Throwable ignored) {
        }
    }
}
