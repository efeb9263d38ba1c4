package cn.briletia.graphic.effects.core.camera.param;

/**
 * Zoom of the camera preview, from 0 (none) to 1 (the camera's largest zoom).
 */
public class ZoomParam {
    public float level = 0F;
    public float secondaryLevel = 0F;
}
