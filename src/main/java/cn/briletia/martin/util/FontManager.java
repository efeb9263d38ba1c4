/*
 * Loads font files from the application assets as Typeface objects and memoizes them by file name
 * in a static map; getInstance lazily creates the one instance whose application context reaches
 * the assets.
 */
package cn.briletia.martin.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class FontManager {

    private static volatile FontManager instance;
    private static final HashMap<String, Typeface> typefaceCache = new HashMap<>();
    private Context context;

    private FontManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static FontManager getInstance(Context context) {
        if (instance == null) {
            synchronized (FontManager.class) {
                if (instance == null) {
                    // Only the first caller's context is used; later arguments are ignored.
                    instance = new FontManager(context);
                }
            }
        }
        return instance;
    }

    public Typeface getTypeface(String fileName) {
        if (fileName == null) {
            return null;
        }
        Typeface typeface = typefaceCache.get(fileName);
        if (typeface != null) {
            return typeface;
        }
        try {
            typeface = Typeface.createFromAsset(context.getAssets(), fileName);
        } catch (Exception fe) {
            typeface = null;
        }
        // A failed load returns null and is not cached, so the next call retries.
        if (typeface != null) {
            typefaceCache.put(fileName, typeface);
        }

        return typeface;
    }
}
