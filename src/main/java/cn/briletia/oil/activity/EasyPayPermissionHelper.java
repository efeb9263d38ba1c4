/*
 * Gates location access for the easy-pay screen before it asks for a position. requestFineLocation
 * has three outcomes. It calls requestLocation at once when fine location is held. It passes a
 * rationale request to the activity when the system advises one. Otherwise it asks the system with
 * request code 7. The activity must forward its permission result to handlePermissionResult, which
 * acts only on the same code 7. The rationale request holds the activity weakly, so a pending
 * dialog does not keep a finished screen alive.
 */
package cn.briletia.oil.activity;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class EasyPayPermissionHelper {
    private static final String[] LOCATION_PERMISSIONS = new String[]{"android.permission.ACCESS_FINE_LOCATION"};

    static void requestFineLocation(@NonNull OilEasyPayActivity activity) {
        String[] permissions = LOCATION_PERMISSIONS;
        if (PermissionUtils.hasSelfPermissions(activity, permissions)) {
            activity.requestLocation();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(activity, permissions)) {
            activity.onShowRationale(new EasyPayPermissionRequest(activity));
        } else {
            ActivityCompat.requestPermissions(activity, permissions, 7);
        }
    }

    static void handlePermissionResult(@NonNull OilEasyPayActivity activity, int requestCode, int[] grantResults) {
        // Results for other request codes are ignored, so this can be called for every permission
        // callback the activity receives.
        if (requestCode == 7) {
            if (PermissionUtils.verifyPermissions(grantResults)) {
                activity.requestLocation();
            } else if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, LOCATION_PERMISSIONS)) {
                activity.onNeverAskAgain();
            } else {
                activity.onPermissionDenied();
            }
        }
    }

    private static final class EasyPayPermissionRequest implements PermissionRequest {
        private final WeakReference<OilEasyPayActivity> activityRef;

        @Override
        public void proceed() {
            OilEasyPayActivity activity = this.activityRef.get();
            if (activity != null) {
                // proceed reuses request code 7 so the answer reaches handlePermissionResult. If
                // the activity has already been collected, nothing is requested.
                ActivityCompat.requestPermissions(activity, EasyPayPermissionHelper.LOCATION_PERMISSIONS, 7);
            }
        }

        @Override
        public void cancel() {
            OilEasyPayActivity activity = this.activityRef.get();
            if (activity != null) {
                activity.onPermissionDenied();
            }
        }

        private EasyPayPermissionRequest(@NonNull OilEasyPayActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }
    }
}
