/*
 * Shows a message that a permission is missing, with a single OK button that finishes the activity
 * by default. The factory stores the message, the code and the close flag in the arguments, and
 * onCreateDialog reads them back before building the dialog.
 */
package cn.briletia.graphic.utilslibrary.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

public class PermissionErrorDialogFragment extends DialogFragment {

	private int requestCode;
    private boolean forceClose = false;

	// 用来给用户展示当前没有权限的提示
	public static PermissionErrorDialogFragment newInstance(String message, int requestCode) {
		// Unlike the confirm dialog, this shorter overload sets forceClose to true, so OK closes
		// the activity.
		return newInstance(message, requestCode, true);
	}

	// 用来给用户展示当前没有权限的提示
	public static PermissionErrorDialogFragment newInstance(String message, int requestCode, boolean forceClose) {
		PermissionErrorDialogFragment fragment = new PermissionErrorDialogFragment();
		Bundle args = new Bundle();
		args.putString("message", message);
		args.putInt("requestCode", requestCode);
        args.putBoolean("forceClose", forceClose);
		fragment.setArguments(args);
		return fragment;
	}

	@NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Captured once, so the listener finishes the activity the dialog was built in.
        final Activity activity = getActivity();
		requestCode = getArguments().getInt("requestCode");
		// Read again on every build, so the flag comes back from the arguments after the fragment
		// is recreated.
		forceClose = getArguments().getBoolean("forceClose");

        return new AlertDialog.Builder(activity)
				.setMessage(getArguments().getString("message"))
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // With forceClose false, OK only dismisses the dialog and the
                                // activity keeps running.
                                if (forceClose) {
                                    activity.finish();
                                }
                            }
                        })
                .create();
    }
}
