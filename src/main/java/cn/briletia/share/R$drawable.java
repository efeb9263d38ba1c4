/*
 * Holds the integer resource id used to refer to the launcher drawable.
 */
package cn.briletia.share;

public final class R$drawable {
    public static final int ic_launcher = 2131231595;

    private R$drawable() {
    }
}
