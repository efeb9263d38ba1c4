/*
 * Lets the user enter a bar code value, filled in beforehand from the LICENSEBARCODE extra, and
 * returns it under LICENSEBARCODE_RESULT with RESULT_OK. A blank entry shows a prompt and keeps
 * the screen open.
 */
package cn.briletia.violation.mvp.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.license.view.PlateNumberInputView;
import cn.briletia.common.util.StringUtils;
import cn.briletia.common.widget.DialogHelper;
import cn.briletia.martin.R;
import cn.briletia.martin.mvp.presenter.base.RewriteLifecycleActivity;

public class InputDriverLicenseBarCodeActivity extends RewriteLifecycleActivity<PlateNumberInputView> {
    public static final String LICENSEBARCODE = "license_bar_code";
    public static final String LICENSEBARCODE_RESULT = "driver_license_bar_code";
    private DialogHelper messageHelper;

    /**
     * Callers use this so the extra key matches what _onCreate reads; request_code comes back in
     * the caller's onActivityResult.
     */
    public static void startForResult(Activity activity, int request_code, String car_number) {
        Intent intent = new Intent(activity, InputDriverLicenseBarCodeActivity.class);
        intent.putExtra(LICENSEBARCODE, car_number);
        activity.startActivityForResult(intent, request_code);
    }

    @Override
    protected void _onClick(View v) {
        // The base handling runs for every click before the confirm case is checked.
        super._onClick(v);
        switch (v.getId()) {
            case R.id.btn_input_confirm:
                String car_number = mViewIns.getPlateNumber();
                // Only a non-blank value is returned; otherwise a prompt is shown and the screen
                // stays open.
                if (StringUtils.isNotBlank(car_number)) {
                    Intent intent = new Intent();
                    intent.putExtra(LICENSEBARCODE_RESULT, car_number);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    messageHelper.showMessage(getString(R.string.witness_input_car_number), true);
                }
                break;
        }
    }

    @Override
    public void _onCreate(Bundle savedInstanceState) {
        super._onCreate(savedInstanceState);
        messageHelper = new DialogHelper(this);

        mViewIns.setClickListeners(this, R.id.btn_input_confirm);
        // A missing or blank extra leaves the input as the view sets it up.
        String car_number = getIntent().getStringExtra(LICENSEBARCODE);
        if (StringUtils.isNotBlank(car_number)) {
            mViewIns.setPlateNumber(car_number);
        }
    }

    @Override
    protected PlateNumberInputView getViewIns() {
        return new PlateNumberInputView(this);
    }

}
