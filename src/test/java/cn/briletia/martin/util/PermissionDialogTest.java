package cn.briletia.martin.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.briletia.martin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The explanation shown before a permission request: only the permissions still missing are
 * listed, and a single one gets its own text.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionDialogTest {

    @Test
    public void onlyTheMissingPermissionIsListedWithItsOwnText() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        PermissionDialog.showPermissionDialog(activity, null, null,
                Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);

        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(R.id.tv_dialog_permission_message);
        assertEquals("该功能需要使用您设备的定位服务，请允许微车的权限请求", message.getText().toString());
        LinearLayout rows = dialog.findViewById(R.id.ll_dialog_permission_permissions);
        assertEquals(1, rows.getChildCount());
        TextView row = rows.getChildAt(0).findViewById(R.id.tv_item_dialog_permission_text);
        assertEquals("地理定位", row.getText().toString());
    }
}
