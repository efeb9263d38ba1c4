package cn.briletia.kizuna.mvp.presenter;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * Location permission flow for NearBySupportActivity (request code 9): refreshLocation once granted,
 * the rationale, denial and never-ask-again callbacks otherwise.
 */
final class NearByLocationPermissionsDispatcher {
    private static final int REQUEST_LOCATION = 9;
    private static final String[] LOCATION_PERMISSIONS = new String[]{
            "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

    private NearByLocationPermissionsDispatcher() {
    }

    static void requestLocationPermissionWithCheck(@NonNull NearBySupportActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, LOCATION_PERMISSIONS)) {
            target.refreshLocation();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, LOCATION_PERMISSIONS)) {
            target.onShowRationale(new LocationPermissionRequest(target));
        } else {
            target.requestPermissions(LOCATION_PERMISSIONS, REQUEST_LOCATION);
        }
    }

    static void onRequestPermissionsResult(@NonNull NearBySupportActivity target, int requestCode, int[] grantResults) {
        if (requestCode != REQUEST_LOCATION) {
            return;
        }
        if (PermissionUtils.verifyPermissions(grantResults)) {
            target.refreshLocation();
        } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, LOCATION_PERMISSIONS)) {
            target.onNeverAskAgain();
        } else {
            target.onPermissionDenied();
        }
    }

    /**
     * Holds the activity only weakly, so a pending rationale does not keep it alive.
     */
    private static final class LocationPermissionRequest implements PermissionRequest {
        private final WeakReference<NearBySupportActivity> targetRef;

        private LocationPermissionRequest(@NonNull NearBySupportActivity target) {
            this.targetRef = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            NearBySupportActivity target = targetRef.get();
            if (target != null) {
                target.requestPermissions(LOCATION_PERMISSIONS, REQUEST_LOCATION);
            }
        }

        @Override
        public void cancel() {
            NearBySupportActivity target = targetRef.get();
            if (target != null) {
                target.onPermissionDenied();
            }
        }
    }
}
