/*
 * Gates TimeLineActivity's init behind the fine location permission. requestLocationWithCheck
 * calls init at once when the permission is held, gives the activity a rationale request when the
 * system says one should be shown, and otherwise asks the system directly. The activity must pass
 * its permission result to onRequestPermissionsResult to finish the flow. Request code 16 links
 * each request to that handler.
 */
package cn.briletia.martin.activity.life.onroad;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class TimeLinePagePermissions {
    private static final String[] LOCATION_PERMISSIONS = new String[]{"android.permission.ACCESS_FINE_LOCATION"};

    static void requestLocationWithCheck(@NonNull TimeLineActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, LOCATION_PERMISSIONS)) {
            target.init();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, LOCATION_PERMISSIONS)) {
            target.onShowRationale(new TimeLinePagePermissions.TimeLinePagePermissionRequest(target));
        } else {
            // Code 16 must match the case in onRequestPermissionsResult and the code used by
            // proceed, or the grant result is ignored.
            ActivityCompat.requestPermissions(target, LOCATION_PERMISSIONS, 16);
        }
    }

    static void onRequestPermissionsResult(@NonNull TimeLineActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 16:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.init();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, LOCATION_PERMISSIONS)) {
                    target.onNeverAskAgain();
                } else {
                    target.onPermissionDenied();
                }
            default:
        }
    }

    private static final class TimeLinePagePermissionRequest implements PermissionRequest {
        /**
         * Held weakly so a pending rationale does not keep the activity alive; once it is
         * collected, proceed and cancel do nothing.
         */
        private final WeakReference<TimeLineActivity> pageRef;

        private TimeLinePagePermissionRequest(@NonNull TimeLineActivity page) {
            this.pageRef = new WeakReference(page);
        }

        public void proceed() {
            TimeLineActivity page = this.pageRef.get();
            if (page == null) {
                return;
            }

            ActivityCompat.requestPermissions(page, TimeLinePagePermissions.LOCATION_PERMISSIONS, 16);
        }

        public void cancel() {
            TimeLineActivity page = this.pageRef.get();
            if (page == null) {
                return;
            }

            page.onPermissionDenied();
        }
    }
}
