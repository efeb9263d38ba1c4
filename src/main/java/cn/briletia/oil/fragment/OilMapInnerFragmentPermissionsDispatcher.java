package cn.briletia.oil.fragment;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * Fine-location permission flow for OilMapInnerFragment, using request code 4.
 */
final class OilMapInnerFragmentPermissionsDispatcher {
    private static final int REQUEST_LOCATION = 4;
    private static final String[] LOCATION_PERMISSIONS = new String[]{"android.permission.ACCESS_FINE_LOCATION"};

    private OilMapInnerFragmentPermissionsDispatcher() {
    }

    static void requestLocationWithPermissionCheck(@NonNull OilMapInnerFragment target) {
        FragmentActivity activity = target.getActivity();
        if (activity == null) {
            return;
        }
        if (PermissionUtils.hasSelfPermissions(activity, LOCATION_PERMISSIONS)) {
            target.requestLocation();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, LOCATION_PERMISSIONS)) {
            target.showLocationRationale(new LocationPermissionRequest(target));
        } else {
            target.requestPermissions(LOCATION_PERMISSIONS, REQUEST_LOCATION);
        }
    }

    /**
     * Results for other request codes are ignored. A denied permission leaves the map where it is.
     */
    static void onRequestPermissionsResult(@NonNull OilMapInnerFragment target, int requestCode, int[] grantResults) {
        if (requestCode == REQUEST_LOCATION && PermissionUtils.verifyPermissions(grantResults)) {
            target.requestLocation();
        }
    }

    /**
     * Holds the fragment only weakly, so a pending rationale dialog does not keep it alive.
     */
    private static final class LocationPermissionRequest implements PermissionRequest {
        private final WeakReference<OilMapInnerFragment> targetRef;

        private LocationPermissionRequest(@NonNull OilMapInnerFragment target) {
            this.targetRef = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            OilMapInnerFragment target = targetRef.get();
            if (target != null) {
                target.requestPermissions(LOCATION_PERMISSIONS, REQUEST_LOCATION);
            }
        }

        @Override
        public void cancel() {
        }
    }
}
