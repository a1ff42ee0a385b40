/*
 * Turns a numeric result code into the text the listener gets; the tests pair a 503 answer with
 * code 2600 and its busy text.
 */
package cn.zenbedex.captchalib.core;

public class ErrorMessages {
    public static String get(int code) {
        switch (code) {
            case 1001:
                return "Verification cancelled";
            case 2113:
                return "Verification page closed";
            case 2600:
                return "Server busy, please try again later";
            case 4000:
                return "A visible check is needed";
            case 9001:
                return "No network connection";
            case 9003:
                return "Network or server answer error";
            case 9004:
                return "Verification timed out";
            default:
                // Any other code still gets a message with its number kept in it, so 42 gives
                // Verification failed (42).
                return "Verification failed (" + code + ")";
        }
    }
}
