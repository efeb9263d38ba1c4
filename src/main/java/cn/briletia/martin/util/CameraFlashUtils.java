package cn.briletia.martin.util;

import android.hardware.Camera;

import java.util.List;

/**
 * The flash of an open camera, as a torch that is on or off.
 */
public class CameraFlashUtils {

    public static boolean isFlashSupported(Camera camera) {
        List<String> modes = camera.getParameters().getSupportedFlashModes();
        return modes != null && modes.contains(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public static boolean isFlashOn(Camera camera) {
        return Camera.Parameters.FLASH_MODE_TORCH.equals(camera.getParameters().getFlashMode());
    }

    public static void setFlashOn(Camera camera, boolean on) {
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
    }
}
