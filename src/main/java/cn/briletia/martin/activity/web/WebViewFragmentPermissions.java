/*
 * Runs the camera permission flow for a WebViewFragment, like the activity version but with code
 * 20 and only the camera permission. The held-permission check uses the host activity, while the
 * rationale check and the request itself go through the fragment. The fragment therefore receives
 * the result and must pass it to handlePermissionsResult.
 */
package cn.briletia.martin.activity.web;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class WebViewFragmentPermissions {
	// Request code 20
	private static final String[] CAMERA_PERMISSIONS = new String[] {
		"android.permission.CAMERA"
	};

	static void requestCameraPermission(@NonNull WebViewFragment target) {
		// requireActivity throws if the fragment is not attached, so this method must only be
		// called while it is.
		FragmentActivity requireActivity = target.requireActivity();
		String[] permissions = CAMERA_PERMISSIONS;

		if (PermissionUtils.hasSelfPermissions(requireActivity, permissions)) {
			target.onRefreshDone();
		} else if (PermissionUtils.shouldShowRequestPermissionRationale(target, permissions)) {
			target.showRationaleDialog(new FragmentCameraPermissionRequest(target));
		} else {
			target.requestPermissions(permissions, 20);
		}
	}

	static void handlePermissionsResult(@NonNull WebViewFragment target, int requestCode, int[] grantResults) {
		switch (requestCode) {
			case 20:
				if (PermissionUtils.verifyPermissions(grantResults)) {
					target.onRefreshDone();
				} else {
					// A refusal with no rationale to show means further prompts are blocked, so
					// onNeverAskAgain runs instead of the denial toast.
					if (!PermissionUtils.shouldShowRequestPermissionRationale(target, CAMERA_PERMISSIONS)) {
						target.onNeverAskAgain();
					} else {
						target.showPermissionDeniedToast();
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Holds the fragment weakly; proceed asks again under code 20, and cancel shows the denial
	 * toast.
	 */
	private static final class FragmentCameraPermissionRequest implements PermissionRequest {
		private final WeakReference<WebViewFragment> fragmentRef;

		private FragmentCameraPermissionRequest(@NonNull WebViewFragment fragment) {
			this.fragmentRef = new WeakReference<WebViewFragment>(fragment);
		}

		@Override
		public void proceed() {
			Fragment target = this.fragmentRef.get();
			if (target == null) {
				return;
			}
			target.requestPermissions(WebViewFragmentPermissions.CAMERA_PERMISSIONS, 20);
		}

		@Override
		public void cancel() {
			WebViewFragment target = this.fragmentRef.get();
			if (target == null) {
				return;
			}
			target.showPermissionDeniedToast();
		}
	}
}
