/*
 * Gates camera and external-storage write access for the scanner screen before its camera starts.
 * requestCameraAndStorage has three outcomes. It starts the camera when both permissions are held.
 * It passes a rationale request to the activity when the system advises one. Otherwise it asks
 * with request code 8. handlePermissionResult must receive the activity's permission callback and
 * acts only on code 8: it starts the camera, reports never-ask-again, or reports a plain denial.
 * The rationale request keeps only a weak reference to the activity.
 */
package cn.briletia.oil.activity;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class ScannerPermissionHelper {
    private static final String[] CAMERA_STORAGE_PERMISSIONS = new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"};

    static void requestCameraAndStorage(@NonNull OilScannerActivity activity) {
        String[] permissions = CAMERA_STORAGE_PERMISSIONS;
        if (PermissionUtils.hasSelfPermissions(activity, permissions)) {
            activity.startCamera();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(activity, permissions)) {
            activity.onShowRationale(new ScannerPermissionRequest(activity));
        } else {
            ActivityCompat.requestPermissions(activity, permissions, 8);
        }
    }

    static void handlePermissionResult(@NonNull OilScannerActivity activity, int requestCode, int[] grantResults) {
        if (requestCode == 8) {
            // Both permissions must be granted; granting only the camera still takes a denial
            // branch.
            if (PermissionUtils.verifyPermissions(grantResults)) {
                activity.startCamera();
            } else if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, CAMERA_STORAGE_PERMISSIONS)) {
                activity.onNeverAskAgain();
            } else {
                activity.onPermissionDenied();
            }
        }
    }

    private static final class ScannerPermissionRequest implements PermissionRequest {
        private final WeakReference<OilScannerActivity> activityRef;

        @Override
        public void proceed() {
            OilScannerActivity activity = this.activityRef.get();
            if (activity != null) {
                // proceed reuses request code 8 so the answer reaches handlePermissionResult. Once
                // the activity is collected, proceed and cancel do nothing.
                ActivityCompat.requestPermissions(activity, ScannerPermissionHelper.CAMERA_STORAGE_PERMISSIONS, 8);
            }
        }

        @Override
        public void cancel() {
            OilScannerActivity activity = this.activityRef.get();
            if (activity != null) {
                activity.onPermissionDenied();
            }
        }

        private ScannerPermissionRequest(@NonNull OilScannerActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }
    }
}
