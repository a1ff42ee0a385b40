/*
 * Formats one indexed value as owner[index] = value and logs it through Logger.
 */
package cn.zenbedex.captchalib.util;

public class DebugLog {
    public static void record(String owner, int index, String value) {
        Logger.log(owner + "[" + index + "] = " + value);
    }
}
