/*
 * Drives the camera and location permission flows for a WebViewActivity. Each request method
 * either goes ahead at once when the permissions are held, hands the activity a PermissionRequest
 * so it can show a rationale, or asks the system using its own request code. The activity must
 * pass its permission results to handlePermissionsResult, which matches the code (18 for camera,
 * 19 for location) and calls the granted, never-ask-again or denied callback. The rationale
 * objects hold the activity weakly, so a proceed or cancel after the activity is gone does
 * nothing.
 */
package cn.briletia.martin.activity.web;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class WebViewActivityPermissions {
	// Request code 18
	private static final String[] CAMERA_PERMISSIONS = new String[] {
		"android.permission.CAMERA",
		"android.permission.WRITE_EXTERNAL_STORAGE"
	};

	// Request code 19
	private static final String[] LOCATION_PERMISSIONS = new String[] {
		"android.permission.ACCESS_FINE_LOCATION"
	};

	/**
	 * Camera flow: when both camera and storage are held, checkCameraPermission runs directly.
	 * Otherwise a rationale is offered first, and the system dialog opens under code 18 only when
	 * there is no rationale to show.
	 */
	static void requestCameraPermission(@NonNull WebViewActivity target) {
		String[] permissions = CAMERA_PERMISSIONS;

		if (PermissionUtils.hasSelfPermissions(target, permissions)) {
			target.checkCameraPermission();
		} else if (PermissionUtils.shouldShowRequestPermissionRationale(target, permissions)) {
			target.onShowRationale(new CameraPermissionRequest(target));
		} else {
			ActivityCompat.requestPermissions(target, permissions, 18);
		}
	}

	/**
	 * After a refusal, a false rationale check means the user has blocked further prompts, so the
	 * never-ask-again callback is chosen over the plain denied one.
	 */
	static void handlePermissionsResult(@NonNull WebViewActivity target, int requestCode, int[] grantResults) {
		switch (requestCode) {
			case 18:
				if (PermissionUtils.verifyPermissions(grantResults)) {
					target.checkCameraPermission();
				} else {
					if (!PermissionUtils.shouldShowRequestPermissionRationale(target, CAMERA_PERMISSIONS)) {
						target.onNeverAskAgain();
					} else {
						target.onPermissionDenied();
					}
				}
				break;
			case 19:
				if (PermissionUtils.verifyPermissions(grantResults)) {
					target.refreshLocation();
				} else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, LOCATION_PERMISSIONS)) {
					target.onLocationNeverAskAgain();
				} else {
					target.onLocationPermissionDenied();
				}
			default:
				break;
		}

	}

	/**
	 * Same three-way choice as the camera flow, with refreshLocation as the granted action and
	 * code 19 for the system request.
	 */
	static void requestLocationPermission(@NonNull WebViewActivity target) {
		String[] permissions = LOCATION_PERMISSIONS;

		if (PermissionUtils.hasSelfPermissions(target, permissions)) {
			target.refreshLocation();
		} else if (PermissionUtils.shouldShowRequestPermissionRationale(target, permissions)) {
			target.OnShowLocationRationale(new LocationPermissionRequest(target));
		} else {
			ActivityCompat.requestPermissions(target, permissions, 19);
		}

	}

	/**
	 * Rationale callback: proceed sends the code 18 request again, and cancel reports a denial.
	 * Both return quietly if the activity has been collected.
	 */
	private static final class CameraPermissionRequest implements PermissionRequest {
		private final WeakReference<WebViewActivity> activityRef;

		private CameraPermissionRequest(@NonNull WebViewActivity activity) {
			this.activityRef = new WeakReference<WebViewActivity>(activity);
		}

		@Override
		public void proceed() {
			WebViewActivity webViewActivity = this.activityRef.get();
			if(webViewActivity == null) {
				return;
			}

			ActivityCompat.requestPermissions(webViewActivity, WebViewActivityPermissions.CAMERA_PERMISSIONS, 18);
		}
		
		@Override
		public void cancel() {
			WebViewActivity webViewActivity = this.activityRef.get();
			if(webViewActivity == null) {
				return;
			}

			webViewActivity.onPermissionDenied();
		}
	}

	private static final class LocationPermissionRequest implements PermissionRequest {
		private final WeakReference<WebViewActivity> activityRef;

		private LocationPermissionRequest(@NonNull WebViewActivity activity) {
			this.activityRef = new WeakReference<WebViewActivity>(activity);
		}

		@Override
		public void proceed() {
			WebViewActivity target = this.activityRef.get();
			if (target == null) {
				return;
			}

			ActivityCompat.requestPermissions(target, WebViewActivityPermissions.LOCATION_PERMISSIONS, 19);
		}

		@Override
		public void cancel() {
			WebViewActivity target = this.activityRef.get();
			if (target == null) {
				return;
			}

			target.onLocationPermissionDenied();
		}
	}
}
