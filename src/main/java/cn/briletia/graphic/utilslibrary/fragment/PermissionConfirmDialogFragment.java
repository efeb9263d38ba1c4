/*
 * Shows a message explaining why a runtime permission is needed. On OK it asks the parent fragment
 * to request the permission that matches a numeric code, and on Cancel it can finish the hosting
 * activity. newInstance stores the message, the code and the close flag in the arguments bundle.
 * onCreateDialog reads them back into the fields the two button listeners consult. The dialog must
 * therefore be shown as a child of a fragment, which then receives the permission result.
 */
package cn.briletia.graphic.utilslibrary.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

public class PermissionConfirmDialogFragment extends DialogFragment {

	/**
	 * Read from the arguments in onCreateDialog. The OK listener maps 1 to camera, 2 to external
	 * storage write and 3 to audio recording; any other value makes OK only dismiss the dialog.
	 */
	private int requestCode;
    private boolean forceClose = false;

	/**
	 * Leaves forceClose false, so Cancel only dismisses the dialog.
	 */
	public static PermissionConfirmDialogFragment newInstance(String message, int requestCode) {
		return newInstance(message, requestCode, false);
	}

	// 用来向用户展示为什么需要某个权限
	public static PermissionConfirmDialogFragment newInstance(String message, int requestCode, boolean forceClose) {
		PermissionConfirmDialogFragment fragment = new PermissionConfirmDialogFragment();
		Bundle args = new Bundle();
		args.putString("message", message);
		args.putInt("requestCode", requestCode);
        args.putBoolean("forceClose", forceClose);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	@NonNull
	public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
		final Fragment parentFragment = getParentFragment();
		// The fields are reloaded from the arguments each time the dialog is built, so they hold
		// their values again after the fragment is recreated.
		requestCode = getArguments().getInt("requestCode");
        forceClose = getArguments().getBoolean("forceClose");

		return new AlertDialog.Builder(getActivity())
				.setMessage(getArguments().getString("message"))
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (requestCode == 1) {
							// Requesting through the parent fragment sends the result to that
							// fragment's onRequestPermissionsResult, with the same code passed
							// here.
							parentFragment.requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
						}
						else if (requestCode == 2) {
							parentFragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
						}
						else if (requestCode == 3) {
							parentFragment.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 3);
						}
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// With forceClose set, Cancel ends the parent's activity; the null check
						// covers a parent that is no longer attached.
						if (forceClose) {
							Activity activity = parentFragment.getActivity();
							if (activity != null) {
								activity.finish();
							}
						}
					}
				})
				.create();
	}
}
