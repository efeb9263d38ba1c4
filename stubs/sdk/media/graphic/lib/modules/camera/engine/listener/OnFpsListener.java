package media.graphic.lib.modules.camera.engine.listener;

/**
 * Stand-in for the camera library's frame-rate listener (see PreviewRenderer).
 */
public interface OnFpsListener {
    void onFpsUpdate(float fps);
}
