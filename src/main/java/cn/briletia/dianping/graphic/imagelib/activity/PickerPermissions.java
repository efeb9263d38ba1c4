/*
 * Runs the camera and storage permission flow for PickOrCreatePhotoActivity, using
 * PermissionsDispatcher's PermissionUtils. requestCameraPermissions shows the pages at once, asks
 * the activity for a rationale, or requests both permissions with code 10. handlePermissionResult
 * maps the result back. If every permission is granted it shows the pages; a denial where no
 * rationale is expected goes to onNeverAskAgain, and any other denial goes to onPermissionDenied.
 * The rationale request holds the activity only weakly.
 */
package cn.briletia.dianping.graphic.imagelib.activity;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

@SuppressWarnings("ALL")
final class PickerPermissions {
    /**
     * Both are requested together, and a result counts as granted only when verifyPermissions
     * finds every entry granted.
     */
    private static final String[] cameraPermissions = {"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"};
    /**
     * Kept apart from code 101, which the activity uses for the return from the settings screen.
     */
    private static final int REQUEST_CAMERA = 10;

    static void requestCameraPermissions(@NonNull PickOrCreatePhotoActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, cameraPermissions)) {
            target.showPages();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, cameraPermissions)) {
            target.onShowRationale(new CameraPermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, cameraPermissions, REQUEST_CAMERA);
        }
    }

    static void handlePermissionResult(@NonNull PickOrCreatePhotoActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAMERA:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.showPages();
                } else {
                    // After a denial, a false rationale flag is read as the user having blocked
                    // further prompts.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, cameraPermissions)) {
                        target.onNeverAskAgain();
                    } else {
                        target.onPermissionDenied();
                    }
                }
                break;
            default:
                break;
        }
    }

    private static final class CameraPermissionRequest implements PermissionRequest {
        /**
         * A weak reference, so an open rationale dialog does not keep the activity alive; proceed
         * and cancel do nothing once the activity has been collected.
         */
        private final WeakReference<PickOrCreatePhotoActivity> weakTarget;

        private CameraPermissionRequest(@NonNull PickOrCreatePhotoActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            PickOrCreatePhotoActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, cameraPermissions, REQUEST_CAMERA);
        }

        @Override
        public void cancel() {
            PickOrCreatePhotoActivity target = weakTarget.get();
            if (target == null) return;
            target.onPermissionDenied();
        }
    }
}
