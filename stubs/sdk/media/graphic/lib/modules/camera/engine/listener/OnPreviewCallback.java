package media.graphic.lib.modules.camera.engine.listener;

/**
 * Stand-in for the camera library's preview listener (see PreviewRenderer): each preview frame,
 * and the end of the preview.
 */
public interface OnPreviewCallback {
    void onPreviewFrame(byte[] data);

    void onPreviewStopped();
}
