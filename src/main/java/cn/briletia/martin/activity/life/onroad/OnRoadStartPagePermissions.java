/*
 * Gates OnRoadStartPage's on-road mode behind the fine location permission.
 * requestLocationWithCheck starts the mode at once when the permission is held, gives the page a
 * rationale request when the system says one should be shown, and otherwise asks the system
 * directly. The page must pass its permission result to onRequestPermissionsResult to finish the
 * flow. Request code 9 links each request to that handler.
 */
package cn.briletia.martin.activity.life.onroad;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class OnRoadStartPagePermissions {
    private static final String[] LOCATION_PERMISSIONS = new String[]{"android.permission.ACCESS_FINE_LOCATION"};

    static void requestLocationWithCheck(@NonNull OnRoadStartPage target) {
        if (PermissionUtils.hasSelfPermissions(target, LOCATION_PERMISSIONS)) {
            target.startOnRoadMode();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, LOCATION_PERMISSIONS)) {
            target.onShowRationale(new OnRoadStartPagePermissions.OnRoadStartPagePermissionRequest(target));
        } else {
            // Code 9 must match the case in onRequestPermissionsResult and the code used by
            // proceed, or the grant result is ignored.
            ActivityCompat.requestPermissions(target, LOCATION_PERMISSIONS, 9);
        }
    }

    static void onRequestPermissionsResult(@NonNull OnRoadStartPage target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 9:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.startOnRoadMode();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, LOCATION_PERMISSIONS)) {
                    target.onNeverAskAgain();
                } else {
                    target.onPermissionDenied();
                }
            default:
        }
    }

    private static final class OnRoadStartPagePermissionRequest implements PermissionRequest {
        /**
         * Held weakly so a pending rationale does not keep the page alive; once the page is
         * collected, proceed and cancel do nothing.
         */
        private final WeakReference<OnRoadStartPage> pageRef;

        private OnRoadStartPagePermissionRequest(@NonNull OnRoadStartPage page) {
            this.pageRef = new WeakReference(page);
        }

        public void proceed() {
            OnRoadStartPage page = this.pageRef.get();
            if (page == null) {
                return;
            }

            ActivityCompat.requestPermissions(page, OnRoadStartPagePermissions.LOCATION_PERMISSIONS, 9);
        }

        public void cancel() {
            OnRoadStartPage page = this.pageRef.get();
            if (page == null) {
                return;
            }

            page.onPermissionDenied();
        }
    }
}
