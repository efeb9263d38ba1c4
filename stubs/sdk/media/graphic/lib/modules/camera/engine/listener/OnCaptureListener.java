package media.graphic.lib.modules.camera.engine.listener;

import java.nio.ByteBuffer;

/**
 * Stand-in for the camera library's capture listener (the vendor camera/picker library is served
 * by no registry; see PreviewRenderer): the RGBA pixels of a taken picture.
 */
public interface OnCaptureListener {
    void onCapture(ByteBuffer buffer, int width, int height);
}
