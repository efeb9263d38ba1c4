/*
 * Gates insurance submission in EditInsuranceActivity on both calendar permissions.
 * requestCalendarPermissionWithCheck submits at once when both permissions are held. Otherwise it
 * hands the activity a rationale request or asks the system directly. The activity must forward
 * its permission result to onRequestPermissionsResult, which submits on a grant and otherwise
 * calls onNeverAskAgain or onPermissionDenied.
 */
package cn.briletia.violation.mvp.presenter.remind;

import android.Manifest;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class EditInsurancePermissions {
    /**
     * Echoed back to onRequestPermissionsResult. The direct request and proceed() must send this
     * same value, or the result falls to the default branch and is ignored.
     */
    private static final int REQUEST_CALENDAR_PERMISSION = 4;

    private static final String[] calendarPermissions = new String[]{Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR};

    static void requestCalendarPermissionWithCheck(@NonNull EditInsuranceActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, calendarPermissions)) {
            target.submitInsurance();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, calendarPermissions)) {
                target.onShowRationale(new EditInsurancePermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, calendarPermissions, REQUEST_CALENDAR_PERMISSION);
            }
        }
    }

    static void onRequestPermissionsResult(@NonNull EditInsuranceActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CALENDAR_PERMISSION:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.submitInsurance();
                } else {
                    // After a denial, a false rationale flag is taken as never-ask-again, so that
                    // callback is used instead of onPermissionDenied.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, calendarPermissions)) {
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

    /**
     * Given to onShowRationale so the activity can continue or abort. It holds the activity
     * weakly, and both methods do nothing if the activity has been collected.
     */
    private static final class EditInsurancePermissionRequest implements PermissionRequest {
        private final WeakReference<EditInsuranceActivity> activityRef;

        private EditInsurancePermissionRequest(@NonNull EditInsuranceActivity target) {
            this.activityRef = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            EditInsuranceActivity target = activityRef.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, EditInsurancePermissions.calendarPermissions, EditInsurancePermissions.REQUEST_CALENDAR_PERMISSION);
        }

        @Override
        public void cancel() {
            EditInsuranceActivity target = activityRef.get();
            if (target == null) return;
            target.onPermissionDenied();
        }
    }
}
