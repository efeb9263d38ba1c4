/*
 * Treats null, empty and whitespace-only strings as blank.
 */
package cn.briletia.share.image;

public class StringUtil {
    public static boolean isNotBlank(String data) {
        return data != null && data.trim().length() > 0;
    }
}
