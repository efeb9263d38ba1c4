/*
 * Gates saving an inspection in VehicleInspectionCalculateActivity on the write-calendar
 * permission. If the permission is already held, saveInspection runs at once. Otherwise the
 * activity gets a rationale request, or the system dialog is shown directly. The activity must
 * pass its permission result to onRequestPermissionsResult, which saves on a grant and otherwise
 * chooses between onNeverAskAgain and onPermissionDenied.
 */
package cn.briletia.violation.mvp.presenter.remind;

import android.Manifest;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class InspectionCalculatePermissions {
    /**
     * Request code matched in onRequestPermissionsResult. Both the direct request and proceed()
     * send it, and any other code falls through untouched.
     */
    private static final int REQUEST_CALENDAR_PERMISSION_INSPECTION = 17;

    /**
     * Only write access is requested here, unlike the insurance flow, which also requests read
     * access.
     */
    private static final String[] calendarPermission = new String[]{Manifest.permission.WRITE_CALENDAR};

    static void requestCalendarPermissionWithCheck(@NonNull VehicleInspectionCalculateActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, calendarPermission)) {
            target.saveInspection();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, calendarPermission)) {
                target.onShowRationale(new InspectionCalculatePermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, calendarPermission, REQUEST_CALENDAR_PERMISSION_INSPECTION);
            }
        }
    }

    static void onRequestPermissionsResult(@NonNull VehicleInspectionCalculateActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CALENDAR_PERMISSION_INSPECTION:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.saveInspection();
                } else {
                    // A denial with no rationale left to show is treated as never-ask-again.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, calendarPermission)) {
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

    private static final class InspectionCalculatePermissionRequest implements PermissionRequest {
        private final WeakReference<VehicleInspectionCalculateActivity> activityRef;

        private InspectionCalculatePermissionRequest(@NonNull VehicleInspectionCalculateActivity target) {
            this.activityRef = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            VehicleInspectionCalculateActivity target = activityRef.get();
            // The weakly held activity may be gone by the time the user answers the rationale, and
            // then no request is made.
            if (target == null) return;
            ActivityCompat.requestPermissions(target, InspectionCalculatePermissions.calendarPermission, InspectionCalculatePermissions.REQUEST_CALENDAR_PERMISSION_INSPECTION);
        }

        @Override
        public void cancel() {
            VehicleInspectionCalculateActivity target = activityRef.get();
            if (target == null) return;
            target.onPermissionDenied();
        }
    }
}
