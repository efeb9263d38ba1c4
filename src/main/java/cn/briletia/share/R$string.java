/*
 * Holds the integer resource id used to look up the app name string.
 */
package cn.briletia.share;

public final class R$string {
    public static final int app_name = 2131886125;

    private R$string() {
    }
}
