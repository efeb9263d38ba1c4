package cn.briletia.map.model;

/**
 * 标记图标的锚点（图标宽高的比例，0.5, 1 为底边中点），以及信息窗相对锚点的偏移比例。
 */
public class MarkerAnchor {
    private final float x;
    private final float y;
    private final float infoWindowOffsetX;
    private final float infoWindowOffsetY;

    public MarkerAnchor(float x, float y, float infoWindowOffsetX, float infoWindowOffsetY) {
        this.x = x;
        this.y = y;
        this.infoWindowOffsetX = infoWindowOffsetX;
        this.infoWindowOffsetY = infoWindowOffsetY;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getInfoWindowOffsetX() {
        return infoWindowOffsetX;
    }

    public float getInfoWindowOffsetY() {
        return infoWindowOffsetY;
    }
}
