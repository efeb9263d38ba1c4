/*
 * Copies an indicator view's XML attributes into a given IndicatorConfig: slide mode, style,
 * colors, orientation and slider width. Nothing is read when the AttributeSet is null, leaving the
 * config unchanged, and the TypedArray is recycled after the last read.
 */
package com.zhpan.indicator.config;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zhpan.indicator.R;
import com.zhpan.indicator.utils.IndicatorUtils;

/**
 * Description : 读取XML中自定义属性配置指示器默认样式
 */

public class IndicatorAttrsReader {

    public static void read(@NonNull Context context, @Nullable AttributeSet attrs, IndicatorConfig config) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.IndicatorView);
            int slideMode = typedArray.getInt(R.styleable.IndicatorView_vpi_slide_mode, 0);
            int indicatorStyle = typedArray.getInt(R.styleable.IndicatorView_vpi_style, 0);
            // These defaults apply only to missing attributes; the two colors are stored through
            // separate setters.
            int checkedColor = typedArray.getColor(R.styleable.IndicatorView_vpi_slider_checked_color,
                    Color.parseColor("#6C6D72"));
            int normalColor = typedArray.getColor(R.styleable.IndicatorView_vpi_slider_normal_color,
                    Color.parseColor("#8C18171C"));
            int orientation = typedArray.getInt(R.styleable.IndicatorView_vpi_orientation, 0);
            // The radius defaults to 8dp in pixels.
            float indicatorRadius = typedArray.getDimension(R.styleable.IndicatorView_vpi_slider_radius,
                    IndicatorUtils.dp2px(8f));
            config.setCheckedSliderColor(checkedColor);
            config.setNormalSliderColor(normalColor);
            config.setOrientation(orientation);
            config.setIndicatorStyle(indicatorStyle);
            config.setSlideMode(slideMode);
            // The width is twice the radius for both states, e.g. a 16px radius gives 32px
            // sliders.
            config.setSliderWidth(indicatorRadius * 2, indicatorRadius * 2);
            typedArray.recycle();
        }
    }

}
