package cn.briletia.martin.util;

import android.graphics.Color;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import cn.briletia.common.AppContext;

/**
 * 服务端下发的颜色字符串（如 "#FF6600"、"#80FF6600"，可省略 #）转成颜色值
 */
public class ColorUtil {

    /**
     * 解析颜色，为空或格式不对时返回 defaultColor
     */
    public static int parseColor(String color, int defaultColor) {
        if (TextUtils.isEmpty(color)) {
            return defaultColor;
        }
        String value = color.trim();
        if (!value.startsWith("#")) {
            value = "#" + value;
        }
        try {
            return Color.parseColor(value);
        } catch (IllegalArgumentException e) {
            return defaultColor;
        }
    }

    public static int parseColorOrDefault(String color, int defaultColor) {
        return parseColor(color, defaultColor);
    }

    /**
     * 颜色资源 colorRes 换上透明度 alpha（0~255）后的颜色值
     */
    public static int toHexColorOrDefault(int alpha, int colorRes) {
        int color = ContextCompat.getColor(AppContext.getContext(), colorRes);
        int a = Math.max(0, Math.min(255, alpha));
        return (a << 24) | (color & 0x00FFFFFF);
    }
}
