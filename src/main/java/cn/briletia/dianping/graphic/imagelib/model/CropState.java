package cn.briletia.dianping.graphic.imagelib.model;

/**
 * Scale and translation of one image in the crop view, kept so the crop can be restored when the
 * image is selected again.
 */
public class CropState {
    private float scale = 1.0F;
    private float[] translation = new float[]{0F, 0F};

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float[] getTranslation() {
        return translation;
    }

    public void setTranslation(float[] translation) {
        this.translation = translation;
    }
}
