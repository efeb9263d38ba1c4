/*
 * Shows a dialog asking the user to grant the runtime permissions they still lack.
 * showPermissionDialogWithTitle keeps only the requested permissions that are not yet granted. It
 * adds an icon-and-label row for each one that is among six known permissions. It then picks the
 * message: the caller's title when not blank, the permission-specific text when exactly one
 * permission is missing, and a general text otherwise. The positive button runs the caller's
 * listener, and the negative button forwards to the caller's cancel listener. The two shorter
 * methods pass no title, and the no-cancel one also passes no cancel listener. The dialog requests
 * nothing itself; granting is left to the positive button's listener.
 */
package cn.briletia.martin.util;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import cn.briletia.common.AppContext;
import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.widget.dialog.MessageDialog;

import java.util.ArrayList;
import java.util.List;

public class PermissionDialog {

    private static boolean hasPermission(String permission) {
        // Uses the application context, so the check works without an activity.
        return ContextCompat.checkSelfPermission(AppContext.getContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    private static View createPermissionItemView(LinearLayout layout, int imgRes, String text) {
        // The layout is passed for layout parameters but not attached. The caller adds the row
        // itself.
        View view = LayoutInflater.from(AppContext.getContext()).inflate(R.layout.item_dialog_permission, layout, false);
        ImageView image = view.findViewById(R.id.iv_item_dialog_permission_image);
        TextView textView = view.findViewById(R.id.tv_item_dialog_permission_text);
        image.setImageResource(imgRes);
        textView.setText(text);
        return view;
    }

    @Nullable
    private static View createPermissionView(LinearLayout layout, String permission) {
        // Switching on a String throws NullPointerException for a null permission. An unknown
        // permission returns null and gets no row.
        switch (permission) {
            case Manifest.permission.READ_PHONE_STATE:
                return createPermissionItemView(layout, R.drawable.icon_permission_phone, "设备信息");
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                return createPermissionItemView(layout, R.drawable.icon_permission_storage, "存储空间");
            case Manifest.permission.RECORD_AUDIO:
                return createPermissionItemView(layout, R.drawable.icon_permission_voice, "录音");
            case Manifest.permission.CAMERA:
                return createPermissionItemView(layout, R.drawable.icon_permission_camera, "相机");
            case Manifest.permission.ACCESS_FINE_LOCATION:
                return createPermissionItemView(layout, R.drawable.icon_permission_position, "地理定位");
            case Manifest.permission.WRITE_CALENDAR:
                return createPermissionItemView(layout, R.drawable.icon_permission_calendar, "日历");
            default:
                return null;
        }
    }

    private static String getPermissionDescription(String permission) {
        switch (permission) {
            case Manifest.permission.READ_PHONE_STATE:
                return "请您允许微车获取您的设备信息，以便于我们为您提供优质内容";
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                return "请您允许微车获取存储空间权限，以便于存储您的应用数据";
            case Manifest.permission.RECORD_AUDIO:
                return "该功能需要使用您设备的录音功能，请您允许微车的权限请求";
            case Manifest.permission.CAMERA:
                return "该功能需要使用您设备的相机功能，请您允许微车的权限请求";
            case Manifest.permission.ACCESS_FINE_LOCATION:
                return "该功能需要使用您设备的定位服务，请允许微车的权限请求";
            case Manifest.permission.WRITE_CALENDAR:
                return "该功能需要使用您设备的日历服务，请允许微车的权限请求";
            default:
                // The fallback text is identical to the message used when several permissions are
                // missing.
                return "为了提供优质的车主服务，需要您为微车开启以下基础权限";
        }
    }

    public static void showPermissionDialog(Activity activity,
                                            DialogInterface.OnClickListener dismissListener,
                                            DialogInterface.OnCancelListener cancelListener,
                                            String... permissions) {
        showPermissionDialogWithTitle(activity, null, dismissListener, cancelListener, permissions);
    }

    public static void showPermissionDialogNoCancel(Activity activity,
                                                    DialogInterface.OnClickListener dismissListener,
                                                    String... permissions) {
        showPermissionDialogWithTitle(activity, null, dismissListener, null, permissions);
    }

    public static void showPermissionDialogWithTitle(Activity activity,
                                                     String title,
                                                     DialogInterface.OnClickListener dismissListener,
                                                     DialogInterface.OnCancelListener cancelListener,
                                                     String... permissions) {
        LinearLayout contentView = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.dialog_permission, null, false);
        TextView message = contentView.findViewById(R.id.tv_dialog_permission_message);
        LinearLayout permissionView = contentView.findViewById(R.id.ll_dialog_permission_permissions);
        List<String> requirePermissions = new ArrayList<>();
        // Example: requesting CAMERA and RECORD_AUDIO with CAMERA already granted leaves one
        // missing. That shows the recording-specific message and a single row. If every permission
        // is granted, the dialog still appears, with no rows and the general message.
        for (String permission : permissions) {
            if (!hasPermission(permission)) {
                // Unknown permissions still count here, so they affect the one-or-many choice of
                // message even without a row.
                requirePermissions.add(permission);
                View view = createPermissionView(permissionView, permission);
                if (view != null) {
                    permissionView.addView(view);
                }
            }
        }
        if (StringUtils.isBlank(title)) {
            if (requirePermissions.size() == 1) {
                title = getPermissionDescription(requirePermissions.get(0));
            } else {
                title = "为了提供优质的车主服务，需要您为微车开启以下基础权限";
            }
        }
        message.setText(title);
        MessageDialog dialog = new MessageDialog.Builder(activity)
                .setCustomView(contentView)
                .setTitle("权限申请")
                .setPositiveButton("去授权", dismissListener)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (cancelListener != null) {
                            cancelListener.onCancel(dialogInterface);
                        }
                    }
                }).create();
        dialog.setCanceledOnTouchOutside(false);
        // The dialog cannot be dismissed by touching outside or by cancelling, so the user must
        // pick a button.
        dialog.setCancelable(false);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
    }

}
