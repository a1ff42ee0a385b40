/*
 * Holds the string constants that EventSender and SdkBridge use as map keys, event names, call
 * targets and URLs, plus a literal version string. Every other field is built once, during static
 * initialization, by one of two private decoders. The decoders run in declaration order, so a
 * field can only build on fields declared above it, as combinedValue does with secretSuffix. A
 * decoder that fails returns null, so any decoded field may be null, and concatenating it then
 * adds the text "null".
 */
package cn.zenbedex.mobrisk.config;

import android.util.Base64;

public class Constants {
    public static final String sdkIdentifier = decodeHexXor("", 106);
    public static final String keyDeviceId = decodeHexXor("", 33);
    public static final String keyTimestamp = decodeBase64Xor("");
    public static final String keyAppName = decodeBase64Xor("");
    public static final String keyNetwork = decodeHexXor("", 39);
    public static final String eventFull = decodeHexXor("", 16);
    public static final String keyScreen = decodeBase64Xor("");
    public static final String keyOs = decodeBase64Xor("");
    public static final String suffixMain = decodeHexXor("", 123);
    public static final String suffixSeparator = decodeHexXor("", 35);
    public static final String pathPrimary = decodeHexXor("", 117);
    public static final String urlPrimary = decodeBase64Xor("");
    public static final String urlSecondary = decodeBase64Xor("");
    public static final String urlTertiary = decodeBase64Xor("");
    public static final String urlFallback = decodeBase64Xor("");
    public static final String extraKey = decodeBase64Xor("");
    public static final String extraValue = decodeBase64Xor("");
    public static final String extraName = decodeHexXor("", 12);
    public static final String extraPath = decodeBase64Xor("");
    public static final String extraLabel = decodeBase64Xor("");
    public static final String extraTag = decodeHexXor("", 47);
    public static final String extraMode = decodeHexXor("", 30);
    public static final String extraEntry = decodeBase64Xor("");
    private static final String secretSuffix = decodeHexXor("", 0);
    /**
     * This relies on secretSuffix being initialized on the line above; if it were declared below,
     * it would still be null here.
     */
    public static final String combinedValue = decodeHexXor("", 18) + secretSuffix;
    public static final String keyErrorType = decodeBase64Xor("");
    public static final String keyStackTrace = decodeHexXor("", 127);
    public static final String keyErrorMessage = decodeBase64Xor("");
    /**
     * This is the only literal field; as a compile-time constant, it is inlined into any class
     * that reads it.
     */
    public static final String sdkVersion = "1.0.0";

    // Decodes Base64 text and XORs it with a repeating key.
    private static String decodeBase64Xor(String input) {
        try {
            byte[] data = Base64.decode(input, Base64.DEFAULT);
            byte[] key = "".getBytes();
            for (int i = 0; i < data.length; i++) {
                // The key index wraps with the modulo, so the key repeats from its start across
                // longer data.
                data[i] ^= key[i % key.length];
            }
            return new String(data,"");
        } catch (Exception e) {
            // Bad input, key or charset all give null silently, with no log, unlike decodeHexXor
            // below.
            return null;
        }
    }

    // Decodes hex text, then undoes a chained XOR seeded by the key.
    private static String decodeHexXor(String hexStr, int key) {
        try {
            // Two hex characters make one byte, and integer division drops a trailing odd
            // character.
            int length = hexStr.length() / 2;
            char[] hexChars = hexStr.toCharArray();
            byte[] data = new byte[length];
            for (int i = 0; i < length; i++) {
                // A character's position in the lookup string is its nibble; indexOf gives -1 for
                // an unknown character, which garbles the byte rather than throwing.
                int high = "".indexOf(hexChars[i * 2]) << 4;
                int low = "".indexOf(hexChars[i * 2 + 1]);
                data[i] = (byte) (high | low);
            }
            // The key and first-byte masks are fixed per copy of this method and differ in
            // EventSender and SdkBridge, so an encoded argument only decodes correctly in its own
            // class.
            byte keyByte = (byte) (key ^ 0x61);
            data[0] = (byte) (data[0] ^ 0x74);
            byte prev = data[0];
            for (int i = 1; i < length; i++) {
                byte current = data[i];
                // Each byte is XORed with the previous raw byte and keyByte, except that the
                // second uses the already unmasked first byte; e.g. raw bytes 0x10, 0x20 with
                // keyByte 0x05 give 0x10^0x74=0x64, then 0x64^0x20^0x05=0x41.
                data[i] = (byte) (prev ^ data[i] ^ keyByte);
                // Stores the raw byte saved before overwrite, not the output, for the next step.
                prev = current;
            }
            return new String(data,"");
        } catch (Exception e) {
            // Failures print a stack trace before returning null.
            e.printStackTrace();
            return null;
        }
    }
}
