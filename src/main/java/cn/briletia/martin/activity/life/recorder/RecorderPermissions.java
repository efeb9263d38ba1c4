/*
 * Runs the runtime permission flow for camera, audio and storage around a DrvRecorder activity.
 * requestRecordPermissions starts the camera at once if all three are held, otherwise asks the
 * activity to show a rationale or asks the system directly; handlePermissionResult then maps the
 * system's answer to initCamera, onNeverAskAgain or onPermissionDenied.
 */
package cn.briletia.martin.activity.life.recorder;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class RecorderPermissions {
    private static final String[] REQUIRED_PERMISSIONS = new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
    static void requestRecordPermissions(@NonNull DrvRecorder target) {
        if (PermissionUtils.hasSelfPermissions(target, REQUIRED_PERMISSIONS)) {
            target.initCamera();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, REQUIRED_PERMISSIONS)) {
            target.onShowRationale(new RecorderPermissions.RecorderPermissionRequest(target));
        } else {
            // Request code 3 must match the case in handlePermissionResult and the code used by
            // proceed, or the result is ignored.
            ActivityCompat.requestPermissions(target, REQUIRED_PERMISSIONS, 3);
        }
    }

    static void handlePermissionResult(@NonNull DrvRecorder target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 3:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.initCamera();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, REQUIRED_PERMISSIONS)) {
                    target.onNeverAskAgain();
                } else {
                    target.onPermissionDenied();
                }
                break;
            default:
                break;
        }

    }

    private static final class RecorderPermissionRequest implements PermissionRequest {
        /**
         * Held weakly so a pending rationale request does not keep the activity alive; both
         * callbacks do nothing once it is gone.
         */
        private final WeakReference<DrvRecorder> weakTarget;

        private RecorderPermissionRequest(@NonNull DrvRecorder target) {
            this.weakTarget = new WeakReference(target);
        }

        @Override
        public void proceed() {
            DrvRecorder target = this.weakTarget.get();
            if(target == null) {
                return;
            }

            ActivityCompat.requestPermissions(target, RecorderPermissions.REQUIRED_PERMISSIONS, 3);
        }

        @Override
        public void cancel() {
            DrvRecorder target = this.weakTarget.get();
            if(target == null) {
                return;
            }

            target.onPermissionDenied();
        }
    }
}
