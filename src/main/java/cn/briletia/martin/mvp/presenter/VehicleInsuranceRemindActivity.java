/*
 * Insurance counterpart of the inspection reminder screen, built on BaseActivity hooks.
 * getRxTransformer decides whether vehicles load first, and then initViews or onDataLoaded calls
 * loadVehicle. loadVehicle binds the vehicle's insurance info and matches its company name against
 * InsuranceCompany.getAll to find selectedCompany, which the call dialog uses for the logo and
 * phone number. The push switch flips the flag and the calendar reminders, then sends the
 * insurance info, with InsuranceSuccessListener and InsuranceErrorListener attached to the
 * request. Editing opens EditInsuranceActivity with request code 11, and an OK result reloads the
 * vehicle.
 */
package cn.briletia.martin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.briletia.common.net.task.RequestTask;
import cn.briletia.common.rx.JobSet;
import cn.briletia.common.widget.DialogHelper;
import cn.briletia.martin.Application;
import cn.briletia.martin.R;
import cn.briletia.martin.net.OrderRequestFactory;
import cn.briletia.martin.model.beans.life.InsuranceCompany;
import cn.briletia.martin.model.beans.main.service.SimpleService;
import cn.briletia.martin.model.beans.violation.vehicle.Vehicle;
import cn.briletia.martin.model.beans.violation.vehicle.VehicleInsuranceInfo;
import cn.briletia.martin.model.beans.violation.vehicle.VehicleSupplementaryInfo;
import cn.briletia.martin.model.repo.VehicleRepo;
import cn.briletia.martin.mvp.presenter.base.BaseActivity;
import cn.briletia.martin.mvp.view.InsuranceRemindView;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.martin.servicelog.ServiceLogger;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.martin.util.CalendarHelper;
import cn.briletia.martin.widget.ListDialog;

import java.util.List;

/**
 * Handles the push switch itself; clicks arrive through onViewClick.
 */
public class VehicleInsuranceRemindActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    Vehicle vehicle;
    /**
     * The vehicle's own insurance object, bound and sent without being copied.
     */
    VehicleInsuranceInfo insuranceInfo;
    private List<InsuranceCompany> insuranceCompanies;
    /**
     * Set in getRxTransformer and read by initViews and onDataLoaded to pick which one binds the
     * vehicle.
     */
    private boolean fromLocal = false;

    @Override
    public void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);

        // Assigns the field declared further down, which every dialog on this screen uses.
        dialogHelper = new DialogHelper(this);

        ((InsuranceRemindView) mvpView).setClickListener((View.OnClickListener) this,
                new int[]{R.id.tv_edit_info,
                R.id.tv_call_insurance_company,
                R.id.iv_remind_question,
                R.id.tv_show_remind_guide,
                R.id.insurance_intro_1,
                R.id.insurance_intro_2,
                R.id.insurance_intro_3,
                R.id.insurance_intro_4,
                R.id.iv_insurance_ad});
        ((InsuranceRemindView) mvpView).setOnCheckedChangeListener(this);

        // Binds at once only when the vehicle list was already in memory.
        if (fromLocal) {
            loadVehicle();
        }
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.tv_edit_info:
                editInsurance();
                break;
            case R.id.iv_remind_question:
                showRemindHint();
                break;
            // Opens the push-guide page with a title taken from resources.
            case R.id.tv_show_remind_guide:
                RedirectUtils.redirect(this, "http://u.shortlink.example/14P",
                        getResources().getString(R.string.open_push_guide_title));
                break;
            case R.id.tv_call_insurance_company:
                showCallDialog();
                break;
            // Each intro item opens its own fixed page.
            case R.id.insurance_intro_1:
                RedirectUtils.redirect(this, "http://u.shortlink.example/14O");
                break;
            case R.id.insurance_intro_2:
                RedirectUtils.redirect(this, "http://u.shortlink.example/14M");
                break;
            case R.id.insurance_intro_3:
                RedirectUtils.redirect(this, "http://u.shortlink.example/14L");
                break;
            case R.id.insurance_intro_4:
                RedirectUtils.redirect(this, "http://u.shortlink.example/14N");
                break;
            case R.id.iv_insurance_ad:
                openAd();
                break;
            default:
                super.onViewClick(v);
                break;
        }
    }

    @Override
    public JobSet getRxTransformer() {
        // Setting fromLocal here is a side effect the later callbacks rely on. A null return means
        // no load job is needed.
        fromLocal = VehicleRepo.getInstance().isLoaded();
        return fromLocal ? null : JobSet.create().add(VehicleRepo.getInstance().loadVehicles());
    }

    @Override
    public void onDataLoaded(List data) {
        super.onDataLoaded(data);

        // The vehicles came from the load job, so this is the first point where the vehicle can be
        // found.
        if (!fromLocal)
            loadVehicle();
    }

    protected InsuranceRemindView createView() {
        return new InsuranceRemindView(this);
    }

    /**
     * Returns the same InsuranceRemindView as createView, which the casts of mvpView in this class
     * expect.
     */
    @Override
    protected BaseView createBaseView() {
        return createView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 11 comes from editInsurance. Reloading re-reads the info and matches the
        // company again.
        if (requestCode == 11 && resultCode == RESULT_OK) {
            loadVehicle();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A static dialog listing when insurance reminders fire.
     */
    private void showRemindHint() {
        ListDialog dialog = new ListDialog(this);
        dialog.setTitle("提醒时间");
        dialog.setMessage("到期前30天、10天、1天会提醒您");
        dialog.setPositiveButton("我知道了", null);
        dialogHelper.showDialog(dialog, true);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only a real change sends a request, so a switch already matching the flag does nothing.
        if (insuranceInfo.isInsurance_push() != isChecked) {
            insuranceInfo.setInsurance_push(isChecked);

            if (isChecked) {
                CalendarHelper.getInstance(Application.getAppContext()).addReminders(vehicle, insuranceInfo);
            } else {
                CalendarHelper.getInstance(Application.getAppContext()).removeReminders(insuranceInfo.getCalendar_ids());
            }

            // Sends null for inspection and 0 in the registration-date slot, carrying only the
            // insurance info.
            RequestTask<VehicleSupplementaryInfo> requestTask = new RequestTask<>(OrderRequestFactory.createUpdateRequest(vehicle.getVehicle_id(), null, insuranceInfo, 0));
            requestTask.setShowErrorMessage(true);
            // Errors are shown to the user; success shows nothing.
            requestTask.setShowSuccessMessage(false);

            requestTask.setCallback(new InsuranceSuccessListener(this));
            // The error listener gets the state that was requested, so it knows which change to
            // undo.
            requestTask.addCallback(new InsuranceErrorListener(this, isChecked));
            requestTask.execute();
        }
    }

    /**
     * Set by loadVehicle; null when no company name matches the stored one.
     */
    InsuranceCompany selectedCompany;

    /**
     * extra_is_edit marks this as an edit of existing info for the edit screen.
     */
    private void editInsurance() {
        Intent intent = new Intent(this, EditInsuranceActivity.class);
        intent.putExtra("extra_vehicle_id", vehicle.getVehicle_id());
        intent.putExtra("extra_is_edit", true);
        startActivityForResult(intent, 11);
    }

    /**
     * The screen closes when the vehicle or its insurance info cannot be found. A missing id extra
     * gives -1.
     */
    private void loadVehicle() {
        int id = getIntent().getIntExtra("extra_vehicle_id", -1);
        vehicle = VehicleRepo.getInstance().getVehicle(id);

        if (vehicle == null) {
            finish();
            return;
        } else {
            insuranceInfo = vehicle.getInsurance_info();
            if (insuranceInfo == null) {
                finish();
                return;
            }
        }

        // The match is redone on every load, so a company changed on the edit screen is picked up
        // after the result comes back.
        insuranceCompanies = InsuranceCompany.getAll();
        selectedCompany = null;

        // Finds the first company whose name equals the stored company name exactly. If none
        // matches, selectedCompany stays null.
        for (InsuranceCompany company : insuranceCompanies) {
            if (company.getName().equals(insuranceInfo.getInsurance_company())) {
                selectedCompany = company;
                break;
            }
        }

        ((InsuranceRemindView) mvpView).setInsuranceInfo(insuranceInfo, selectedCompany);
    }

    /**
     * When no company matched, the inflated layout's own contents stay as they are.
     */
    private void showCallDialog() {
        View content = getLayoutInflater().inflate(R.layout.view_call_insurance_company, null);
        ImageView logo = (ImageView) content.findViewById(R.id.iv_logo);
        TextView tvPhone = (TextView) content.findViewById(R.id.tv_name_phone);

        if (selectedCompany != null) {
            logo.setImageResource(selectedCompany.getLogoRes());
            tvPhone.setText(selectedCompany.getName() + " " + selectedCompany.getPhone());
        }

        ListDialog dialog = new ListDialog(this);
        dialog.setTitle("快速报险");
        dialog.setNegativeButton("取消", null);
        dialog.setCustomView(content);
        // The dial action goes to CallCompanyListener, which receives this activity.
        dialog.setPositiveButton("拨打", new CallCompanyListener(this));
        dialogHelper.showDialog(dialog, true);
    }

    private DialogHelper dialogHelper;

    /**
     * Logs the event first, then opens the ad's url only when the view holds a service.
     */
    private void openAd() {

        ServiceLogger.getInstance(Application.getAppContext()).log("1557");

        SimpleService ad = ((InsuranceRemindView) mvpView).getAdService();
        if (ad != null)
            RedirectUtils.redirect(this, ad.getUrl());
    }

}
