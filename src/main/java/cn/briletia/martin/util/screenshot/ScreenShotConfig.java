package cn.briletia.martin.util.screenshot;

import android.graphics.Color;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 一次截图的配置：截取的视图、保存路径、背景、留白、标题文字、水印位置等。
 */
public class ScreenShotConfig {
    /** 水印类型，0、1、2 时绘制水印 */
    public int type = -1;
    /** 水印位置：0 外观，1 内饰，2 视图 */
    public int position = -1;
    public View view;
    public String savePath;
    public int quality = 90;
    public int backgroundColor = Color.WHITE;
    public int backgroundResId;
    public int headerResId;
    public int padding;
    public int maxHeight;
    public int sidePadding;
    public int textSize;
    public int delay;
    public String title;
    public List<String> texts = new ArrayList<>();
    public Object extra;

    public ScreenShotConfig(View view, String savePath) {
        this.view = view;
        this.savePath = savePath;
    }

    public int getTextCount() {
        return texts == null ? 0 : texts.size();
    }

    public ScreenShotConfig setTitle(String title) {
        this.title = title;
        if (title != null) {
            texts.add(title);
        }
        return this;
    }

    public ScreenShotConfig setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public ScreenShotConfig setQuality(int quality) {
        this.quality = quality;
        return this;
    }

    /** 背景图 */
    public ScreenShotConfig setDrawableRes(int backgroundResId) {
        this.backgroundResId = backgroundResId;
        return this;
    }

    public ScreenShotConfig setDelay(int delay) {
        this.delay = delay;
        return this;
    }

    public ScreenShotConfig setTextSize(int textSize) {
        this.textSize = textSize;
        return this;
    }

    /** 上下留白 */
    public ScreenShotConfig setPadding(int padding) {
        this.padding = padding;
        return this;
    }

    /** 标题图标（水印）类型，-1 不画 */
    public ScreenShotConfig setIconType(int type) {
        this.type = type;
        return this;
    }

    /** 标题图标的最大高度 */
    public ScreenShotConfig setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        return this;
    }

    public ScreenShotConfig setPaddingLeft(int sidePadding) {
        this.sidePadding = sidePadding;
        return this;
    }
}
