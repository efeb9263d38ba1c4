package cn.briletia.graphic.utils.system;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * Screen brightness: the system mode and level, and the level of one window.
 */
public final class BrightnessUtils {
    private BrightnessUtils() {
    }

    /**
     * 1 is automatic brightness, 0 manual.
     */
    public static int getBrightnessMode(Context context) {
        return Settings.System.getInt(context.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }

    /**
     * 0 to 255.
     */
    public static int getScreenBrightness(Context context) {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
    }

    /**
     * Sets the window's brightness, 0 to 255; a negative level hands it back to the system.
     */
    public static void setScreenBrightness(Activity activity, int brightness) {
        if (activity == null) return;
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.screenBrightness = brightness < 0
                ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
                : Math.min(brightness, 255) / 255F;
        activity.getWindow().setAttributes(params);
    }
}
