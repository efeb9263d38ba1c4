package cn.briletia.dianping.graphic.cameralibrary.engine.model;

/**
 * Aspect ratios of the picture, named width:height of the picture held upright.
 */
public enum AspectRatio {
    RATIO_1_1(1.0F),
    RATIO_4_3(4.0F / 3.0F),
    RATIO_3_4(3.0F / 4.0F);

    /**
     * 高宽比
     */
    private final float heightToWidth;

    AspectRatio(float heightToWidth) {
        this.heightToWidth = heightToWidth;
    }

    public float getHeightToWidth() {
        return heightToWidth;
    }

    /**
     * 下一个比例，循环切换
     */
    public AspectRatio next() {
        AspectRatio[] values = values();
        return values[(ordinal() + 1) % values.length];
    }
}
