package cn.briletia.martin.mvp.presenter.remind;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.rx.JobSet;
import cn.briletia.common.widget.DialogHelper;
import cn.briletia.martin.Application;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.violation.vehicle.InspectionInsuranceExplainDialog;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.model.beans.violation.vehicle.Vehicle;
import cn.briletia.martin.model.beans.violation.vehicle.VehicleInsuranceInfo;
import cn.briletia.martin.model.repo.VehicleRepository;
import cn.briletia.martin.mvp.presenter.base.BasePresenterActivity;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.martin.mvp.view.remind.EditInsuranceView;
import cn.briletia.martin.util.CalendarReminderManager;
import cn.briletia.martin.util.DialogUtils;
import cn.briletia.martin.util.StringUtils2;

import java.util.List;

/**
 * Edits a copy of one vehicle's insurance info, uploads it, then either returns to the caller
 * (edit mode) or opens the insurance reminder screen (create mode).
 */
public class EditInsuranceActivity extends BasePresenterActivity {

    boolean isEdit = false;
    Vehicle vehicle;
    private DialogHelper dialogHelper;
    VehicleInsuranceInfo insuranceInfo;

    @Override
    protected BaseView createView() {
        return createInsuranceView();
    }

    protected EditInsuranceView createInsuranceView() {
        return new EditInsuranceView(this);
    }

    @Override
    protected int getExitAnim() {
        return R.anim.slide_out_to_right;
    }

    private boolean dataReady = false;

    @Override
    public JobSet createLoadRequest() {
        // Records whether the repository was already loaded; initialize and onListLoaded both read
        // this flag so loadInsuranceInfo runs exactly once, whichever path supplies the data.
        dataReady = VehicleRepository.getInstance().isLoaded();
        return dataReady ? null : JobSet.create().add(VehicleRepository.getInstance().loadVehicles());
    }

    @Override
    public void onListLoaded(List list) {
        super.onListLoaded(list);
        // Only when a load was actually requested; if data was ready, initialize already loaded
        // the info.
        if (!dataReady) {
            loadInsuranceInfo();
        }
    }

    @Override
    public void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        dialogHelper = new DialogHelper(this);

        ((EditInsuranceView) contentView).setClickListeners(this, R.id.select_insurance_time, R.id.select_insurance_company, R.id.iv_insurance_time_explain, R.id.btn_save);
        if (dataReady) {
            loadInsuranceInfo();
        }
    }

    private void loadInsuranceInfo() {
        // Read here rather than in initialize because this may run later, after the vehicle list
        // arrives.
        isEdit = getIntent().getBooleanExtra("extra_is_edit", false);
        int vehicleId = getIntent().getIntExtra("extra_vehicle_id", -1);
        vehicle = VehicleRepository.getInstance().getVehicle(vehicleId);
        // An unknown id (including the -1 default) closes the screen; every other method assumes
        // vehicle is non-null.
        if (vehicle == null) {
            finish();
        } else {
            VehicleInsuranceInfo entry = vehicle.getInsurance_info();
            if (entry != null) {
                // Works on a copy so the stored vehicle stays unchanged until the upload succeeds
                // or the user leaves.
                insuranceInfo = entry.getCopy();
            } else {
                insuranceInfo = new VehicleInsuranceInfo();
            }
            ((EditInsuranceView) contentView).setInsuranceInfo(insuranceInfo);
        }
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.select_insurance_time:
                showInsuranceTimePicker();
                break;
            case R.id.iv_insurance_time_explain:
                showExplainDialog();
                break;
            case R.id.select_insurance_company:
                openCompanyList();
                break;
            case R.id.btn_save:
                submitInsurance();
                break;
            default:
                super.onViewClick(v);
        }
    }

    private void showExplainDialog() {
        InspectionInsuranceExplainDialog dialog = new InspectionInsuranceExplainDialog(this, InspectionInsuranceExplainDialog.Type.TYPE_INSURANCE);
        dialogHelper.showDialog(dialog, true);
    }


    private void submitInsurance() {
        // Zero means no expiry date has been chosen yet.
        if (insuranceInfo.getNext_insurance_time() == 0) {
            dialogHelper.showMessage("请选择保险到期时间", true);
        } else if (StringUtils2.isEmpty(insuranceInfo.getInsurance_company())) {
            dialogHelper.showMessage("请选择保险公司", true);
        } else {
            //日历
            CalendarReminderManager.getInstance(Application.getAppContext()).addReminder(vehicle, insuranceInfo);
            //上传
            ApiJob request = new ApiJob(ApiRequests.updateSupplementaryInfo(vehicle.getVehicle_id(), null, insuranceInfo, 0));
            // Unlike the inspection calculation, this request shows its own loading dialog.
            request.getOptions().setShowErrorToast(true).setShowLoading(true).setLoadingDialog(new cn.briletia.martin.widget.dialog.LoadingDialog(this));
            dialogHelper.attachRequest(request);
            request.setListener(new SaveSuccessListener(this));
            request.addCallback(new SaveFailListener(this));
            request.execute();
        }
    }

    /**
     * Called from the save listeners once the upload finishes.
     */
    final void openRemindOrFinish() {
        if (isEdit) {//编辑模式跳转结束
            setResult(RESULT_OK);
            finish();
        } else {//创建模式，跳转提醒设置
            Intent it = new Intent(this, VehicleInsuranceRemindActivity.class);
            it.putExtra("extra_vehicle_id", vehicle.getVehicle_id());
            startActivity(it);
            finish();
        }
    }

    private void openCompanyList() {
        Intent it = new Intent(this, InsuranceCompanyListActivity.class);
        it.putExtra("extra_cnsurance_company_name", insuranceInfo.getInsurance_company());
        // Request code 12 must match the case in onActivityResult.
        startActivityForResult(it, 12);
    }

    private void showInsuranceTimePicker() {
        // The stored time is in seconds; the picker expects milliseconds, e.g. 1500000000 becomes
        // 1500000000000.
        DialogUtils.showDatePicker(this, insuranceInfo.getNext_insurance_time() * 1000L, new InsuranceTimeSelectListener(this), true);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 12:
                if (resultCode == RESULT_OK) {
                    // The key is spelled as InsuranceCompanyListActivity writes it; both sides
                    // must use the same string.
                    String companyName = data.getStringExtra("extra_cnsurance_company_name");
                    insuranceInfo.setInsurance_company(companyName);
                    ((EditInsuranceView) contentView).setInsuranceInfo(insuranceInfo);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }
}
