/*
 * Dialog for the dialog_vehicle_create_choose_method layout; it applies the shared Dialogs style
 * once attached to its window and can be closed by tapping outside.
 */
package cn.briletia.violation.activity.vehicle;

import android.content.Context;

import cn.briletia.martin.activity.base.BaseDialog;
import cn.briletia.martin.util.Dialogs;

import com.kwad.sdk.R;

public class VehicleInfoDialog extends BaseDialog {
    public VehicleInfoDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.dialog_vehicle_create_choose_method;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Dialogs.applyDialogStyle(this);
    }

    @Override
    public void show() {
        super.show();
        setCanceledOnTouchOutside(true);
    }
}
