/*
 * Screen metric helpers built on the default display's DisplayMetrics. density and densityDpi are
 * cached in static fields once read, with -1 meaning not yet read; when metrics can't be obtained,
 * the getters return 1.5 and 160. Every dp conversion goes through dpToPx, and the size getters
 * query metrics on each call and fall back to fixed values.
 */
package cn.briletia.common.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

public class ScreenUtils {

    private static float density = -1;
    private static int densityDpi = -1;

    public static float getDensity(Context c) {
        if (density > 0f) return density;

        DisplayMetrics dm = getDisplayMetrics(c);
        if (dm != null) {
            density = dm.density;
        }
        // The fallback is returned but not stored, so a later call with working metrics still
        // caches the real value.
        return density < 0f ? 1.5f : density;
    }

    public static int getDensityDpi(Context c) {
        if (densityDpi > 0) return densityDpi;

        DisplayMetrics dm = getDisplayMetrics(c);
        if (dm != null) {
            densityDpi = dm.densityDpi;
        }
        return densityDpi < 0 ? 160 : densityDpi;
    }

    public static DisplayMetrics getDisplayMetrics(Context c) {
        try {
            DisplayMetrics dm = new DisplayMetrics();
            // Any failure, such as a missing window service, returns null so callers use their
            // fallbacks.
            WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dm);
            return dm;
        } catch (Exception e) {
            return null;
        }
    }

    public static int dpToPx(Context c, float dp) {
        // Truncates toward zero: 10 dp at density 2.75 is 27.5, returned as 27.
        return (int) (dp * getDensity(c));
    }

    public static int dipToPx(Context c, float dp) {
        return dpToPx(c, dp);
    }

    public static Point getScreenResolution(Context c) {
        return getScreenSize(c);
    }

    public static Point getScreenSize(Context c) {
        DisplayMetrics dm = getDisplayMetrics(c);
        if (dm != null) {
            return new Point(dm.widthPixels, dm.heightPixels);
        } else {
            return new Point(480, 800);
        }
    }

    public static int getScreenHeight(Context c) {
        DisplayMetrics dm = getDisplayMetrics(c);
        return dm != null ? dm.heightPixels : 800 + 1;
    }

    public static int getScreenPixels(Context c) {
        DisplayMetrics dm = getDisplayMetrics(c);
        return dm != null ? dm.widthPixels * dm.heightPixels : 480 * 800;
    }

    public static int getScreenWidth(Context c) {
        DisplayMetrics dm = getDisplayMetrics(c);
        return dm != null ? dm.widthPixels : 480 + 1;
    }

    // 获得状态栏的高度
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        // Looks up the platform dimension by name and returns it converted to whole pixels.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }

    // 测量控件高度
    public static int measureViewHeight(View view) {
        // Measuring with UNSPECIFIED on both axes lets the view report its preferred size without
        // parent limits; this overwrites the view's current measured size.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        return view.getMeasuredHeight();
    }

    // 测量控件宽度
    public static int measureViewWidth(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        return view.getMeasuredWidth();
    }


    public static int dp2px(Context c, float dp) {
        return dpToPx(c, dp);
    }

    public static int dip2px(Context c, float dp) {
        return dpToPx(c, dp);
    }
}
