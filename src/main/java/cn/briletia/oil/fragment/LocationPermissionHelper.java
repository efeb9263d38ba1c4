package cn.briletia.oil.fragment;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import cn.briletia.map.location.LocationManager;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * Fine-location permission flow for OilListInnerFragment, using request code 5. The listener waits
 * for the answer; a refusal reports onFailed, so the list still loads at the city's position.
 */
final class LocationPermissionHelper {
    private static final int REQUEST_LOCATION = 5;
    private static final String[] LOCATION_PERMISSIONS = new String[]{"android.permission.ACCESS_FINE_LOCATION"};

    private static LocationManager.Listener pendingListener;

    private LocationPermissionHelper() {
    }

    static void requestLocation(@NonNull OilListInnerFragment target, LocationManager.Listener listener) {
        FragmentActivity activity = target.getActivity();
        if (activity == null) {
            return;
        }
        if (PermissionUtils.hasSelfPermissions(activity, LOCATION_PERMISSIONS)) {
            target.requestLocation(listener);
            return;
        }
        pendingListener = listener;
        if (PermissionUtils.shouldShowRequestPermissionRationale(target, LOCATION_PERMISSIONS)) {
            target.showLocationRationale(new LocationPermissionRequest(target));
        } else {
            target.requestPermissions(LOCATION_PERMISSIONS, REQUEST_LOCATION);
        }
    }

    static void handlePermissionResult(@NonNull OilListInnerFragment target, int requestCode, int[] grantResults) {
        if (requestCode != REQUEST_LOCATION || pendingListener == null) {
            return;
        }
        LocationManager.Listener listener = pendingListener;
        pendingListener = null;
        if (PermissionUtils.verifyPermissions(grantResults)) {
            target.requestLocation(listener);
        } else {
            listener.onFailed();
        }
    }

    /**
     * Holds the fragment only weakly, so a pending rationale dialog does not keep it alive.
     */
    private static final class LocationPermissionRequest implements PermissionRequest {
        private final WeakReference<OilListInnerFragment> targetRef;

        private LocationPermissionRequest(@NonNull OilListInnerFragment target) {
            this.targetRef = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            OilListInnerFragment target = targetRef.get();
            if (target != null) {
                target.requestPermissions(LOCATION_PERMISSIONS, REQUEST_LOCATION);
            }
        }

        @Override
        public void cancel() {
            pendingListener = null;
        }
    }
}
