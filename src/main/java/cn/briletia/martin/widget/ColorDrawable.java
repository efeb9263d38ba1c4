package cn.briletia.martin.widget;

/**
 * 纯色占位图：带固定的宽高，图片未加载时按原图尺寸占位
 */
public class ColorDrawable extends android.graphics.drawable.ColorDrawable {
    private final int width;
    private final int height;

    public ColorDrawable(int width, int height, int color) {
        super(color);
        this.width = width;
        this.height = height;
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }
}
