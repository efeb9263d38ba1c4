/*
 * Refreshes the city screen's location once fine location permission is held, asking for it with
 * request code 1 when missing and refreshing from the result callback.
 */
package cn.briletia.martin.mvp.presenter;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class ChooseCityPermissionHelper {
    private static final String[] locationPermissions = new String[]{"android.permission.ACCESS_FINE_LOCATION"};

    static void onLocationPermissionResult(@NonNull ChooseCityActivity activity, int requestCode, int[] grantResults) {
        // The code must match the 1 passed to requestPermissions, and every grant result must
        // pass.
        if (requestCode == 1 && PermissionUtils.verifyPermissions(grantResults)) {
            activity.refreshLocation();
        }
    }

    static void requestLocationPermission(@NonNull ChooseCityActivity activity) {
        String[] permissions = locationPermissions;
        if (PermissionUtils.hasSelfPermissions(activity, permissions)) {
            activity.refreshLocation();
        } else {
            ActivityCompat.requestPermissions(activity, permissions, 1);
        }
    }
}
