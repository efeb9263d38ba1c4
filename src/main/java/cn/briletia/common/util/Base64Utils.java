/*
 * Thin wrappers over android.util.Base64 with the DEFAULT flag. Strings are converted with the
 * platform default charset.
 */
package cn.briletia.common.util;

import android.util.Base64;

/**
 * Use this class to encode and decode Base64.
 */
public final class Base64Utils {

    public static byte[] decodeToBytes(String src) {
        return decode(src.getBytes());
    }

    public static byte[] decode(byte[] src) {
        // Malformed input makes Base64.decode throw IllegalArgumentException.
        return Base64.decode(src, Base64.DEFAULT);
    }

    public static String decodeToString(String src) {
        return new String(decode(src.getBytes()));
    }

    public static byte[] encodeToBytes(String src) {
        return encode(src.getBytes());
    }

    public static byte[] encode(byte[] src) {
        // DEFAULT output wraps long lines and ends with a line break.
        return Base64.encode(src, Base64.DEFAULT);
    }

    public static String encodeToString(String src) {
        return new String(encode(src.getBytes()));
    }

    public static String encodeToString(byte[] src) {
        return new String(encode(src));
    }
}
