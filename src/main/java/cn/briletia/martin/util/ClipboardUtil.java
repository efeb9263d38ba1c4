package cn.briletia.martin.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Reads a share token (口令) from the clipboard. A shared link is copied as text with the token
 * between two ￥ signs, e.g. "打开微车查看￥Ab12Cd34￥"; the server turns the token back into the link.
 */
public class ClipboardUtil {
    private static final char TOKEN_MARK = '￥';

    /**
     * True while a token read from the clipboard is being shown, so it is not read again.
     */
    public static boolean enabled = false;

    /**
     * The token of the clipboard's text; null when there is none or one is already being shown.
     */
    public static String getDecryptedClipText(Context context) {
        if (enabled) {
            return null;
        }
        return extractToken(getClipText(context));
    }

    static String extractToken(CharSequence text) {
        if (text == null) {
            return null;
        }
        String s = text.toString();
        int start = s.indexOf(TOKEN_MARK);
        int end = start < 0 ? -1 : s.indexOf(TOKEN_MARK, start + 1);
        if (end <= start + 1) {
            return null;
        }
        return s.substring(start + 1, end).trim();
    }

    private static CharSequence getClipText(Context context) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (manager == null || !manager.hasPrimaryClip()) {
            return null;
        }
        ClipData clip = manager.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return null;
        }
        return clip.getItemAt(0).coerceToText(context);
    }

    public static void clearClipboard(Context context) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (manager != null) {
            manager.setPrimaryClip(ClipData.newPlainText("", ""));
        }
    }
}
