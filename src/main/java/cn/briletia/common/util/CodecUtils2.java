/*
 * Hex digests built on MessageDigest: MD5 of a file, a UTF-8 string or a byte array, and SHA-1 of
 * bytes, each hex-encoded with Hex.encodeHex. Every method logs any exception and returns null
 * instead of throwing; digest delegates to sha1Bytes.
 */
package cn.briletia.common.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class CodecUtils2 {
    /**
     * 以16进制字符输出md5值
     */
    public static String md5File(File file) {
        // The input stream is closed when the method returns. The whole file is memory-mapped, so a
        // file longer than Integer.MAX_VALUE bytes makes map throw, and the method returns null.
        try (FileInputStream fileInput = new FileInputStream(file)) {
            // Maps the whole file read-only so the digest reads it without an explicit read loop.
            MappedByteBuffer byteBuffer = fileInput.getChannel().map(
                    FileChannel.MapMode.READ_ONLY, 0, file.length());
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(byteBuffer);

            return new String(Hex.encodeHex(messageDigest.digest()));
        } catch (Exception e) {
            Log.e("CodecUtils", "", e);
            return null;
        }
    }

    /**
     * 字符串取 MD5
     */
    public static String md5String(String string) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // A null string throws inside the try, so the method returns null; non-ASCII text is
            // hashed by its UTF-8 bytes.
            byte[] digest = messageDigest.digest(string.getBytes(StandardCharsets.UTF_8));

            return new String(Hex.encodeHex(digest));
        } catch (Exception e) {
            Log.e("CodecUtils", "", e);
            return null;
        }
    }

    /**
     * 以16进制字符输出md5值
     */
    public static String md5Bytes(byte[] bytes) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // A null array likewise ends in the catch and returns null.
            byte[] digest = messageDigest.digest(bytes);

            return new String(Hex.encodeHex(digest));
        } catch (Exception e) {
            Log.e("CodecUtils", "", e);
            return null;
        }
    }

    /**
     * 以16进制字符输出sha1值
     */
    public static String sha1Bytes(byte[] bytes) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
            byte[] digest = messageDigest.digest(bytes);

            return new String(Hex.encodeHex(digest));
        } catch (Exception e) {
            Log.e("CodecUtils", "", e);
            return null;
        }
    }

    /**
     * 签名用摘要：UTF-8 字节的 sha1，40 个十六进制字符；null 视为空串。
     */
    public static String digest(String string) {
        // Unlike md5String, a null input is hashed as the empty string instead of returning null.
        return sha1Bytes((string == null ? "" : string).getBytes(StandardCharsets.UTF_8));
    }
}
