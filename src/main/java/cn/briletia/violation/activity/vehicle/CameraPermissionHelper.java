/*
 * Runs the camera-permission flow for TakePhotoActivity and reports each outcome through that
 * activity's callbacks. requestCameraPermission starts the preview at once when the permission is
 * already held, hands a rationale request to the activity when the system asks for one, or
 * otherwise asks the system directly. The activity must forward its permission result to
 * handlePermissionResult, which turns a grant, a permanent denial and a plain denial into
 * startPreview, onNeverAskAgain and onPermissionDenied.
 */
package cn.briletia.violation.activity.vehicle;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class CameraPermissionHelper {
    /**
     * The same code goes with every request and is checked in handlePermissionResult, so results
     * for other requests are ignored.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 14;
    private static final String[] PERMISSION_CAMERA = new String[]{"android.permission.CAMERA"};

    static void requestCameraPermission(@NonNull TakePhotoActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CAMERA)) {
            target.startPreview();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CAMERA)) {
            target.onShowRationale(new CameraPermissionHelper.CameraPermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_CAMERA, REQUEST_CAMERA_PERMISSION);
        }

    }

    static void handlePermissionResult(@NonNull TakePhotoActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAMERA_PERMISSION:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.startPreview();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CAMERA)) {
                    // Denied, and the system no longer offers a rationale, so it will not show the
                    // permission dialog again.
                    target.onNeverAskAgain();
                } else {
                    target.onPermissionDenied();
                }
            default:
        }
    }

    /**
     * Passed to onShowRationale so the activity's rationale UI can resume or drop the request. It
     * holds the activity weakly so a pending rationale does not keep it in memory, and both
     * methods do nothing once it is gone.
     */
    private static final class CameraPermissionRequest implements PermissionRequest {
        private final WeakReference<TakePhotoActivity> weakTarget;

        private CameraPermissionRequest(@NonNull TakePhotoActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        public void proceed() {
            TakePhotoActivity target = this.weakTarget.get();
            if (target == null) {
                return;
            }
            ActivityCompat.requestPermissions(target, PERMISSION_CAMERA, REQUEST_CAMERA_PERMISSION);
        }

        public void cancel() {
            TakePhotoActivity target = this.weakTarget.get();
            if (target == null) {
                return;
            }
            target.onPermissionDenied();
        }
    }
}
