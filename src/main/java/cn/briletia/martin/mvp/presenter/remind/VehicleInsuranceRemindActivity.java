/*
 * Shows one vehicle's insurance reminder screen and keeps its reminder switch in step with the
 * device calendar and the server. The vehicle id comes from the intent, and the vehicle is read
 * from VehicleRepository; if the vehicle or its insurance info is missing, the screen closes.
 * fromLocal, set in createRequest, decides whether loadInsuranceInfo runs from onPresenterCreate
 * (repository already loaded) or from onListLoaded (after the load job). Clicks open the edit
 * screen, info dialogs or web pages, and an edit that returns RESULT_OK reloads the data.
 */
package cn.briletia.martin.mvp.presenter.remind;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.rx.JobSet;
import cn.briletia.martin.widget.dialog.LoadingDialog;
import cn.briletia.martin.Application;
import cn.briletia.martin.R;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.model.beans.life.InsuranceCompany;
import cn.briletia.martin.model.beans.main.service.SimpleService;
import cn.briletia.martin.model.beans.violation.vehicle.Vehicle;
import cn.briletia.martin.model.beans.violation.vehicle.VehicleInsuranceInfo;
import cn.briletia.martin.model.repo.VehicleRepository;
import cn.briletia.martin.mvp.presenter.base.BasePresenterActivity;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.martin.mvp.view.remind.InsuranceRemindView;
import cn.briletia.martin.servicelog.ServiceLogger;
import cn.briletia.martin.util.CalendarReminderManager;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.martin.widget.dialog.MessageDialog;

import java.util.List;

public class VehicleInsuranceRemindActivity extends BasePresenterActivity implements CompoundButton.OnCheckedChangeListener {

	/**
	 * Shows the call and remind dialogs; both pass true as the second argument to showDialog.
	 */
	private LoadingDialog dialogHelper;

	/**
	 * Set only by loadInsuranceInfo. onCheckedChanged and openEditInsurance use them without null
	 * checks, so they rely on that load having succeeded; a failed load calls finish instead.
	 */
	VehicleInsuranceInfo insuranceInfo;
	Vehicle vehicle;

	private List<InsuranceCompany> insuranceCompanies;
	InsuranceCompany selectedCompany;

	/**
	 * Records whether the repository was already loaded when createRequest ran. This makes exactly
	 * one of onPresenterCreate or onListLoaded call loadInsuranceInfo.
	 */
	private boolean fromLocal = false;

	@Override
	protected BaseView createView() {
		return createInsuranceView();
	}

	protected InsuranceRemindView createInsuranceView() {
		return new InsuranceRemindView(this);
	}

	@Override
	protected int getExitAnimation() {
		return R.anim.slide_out_to_right;
	}

	@Override
	public JobSet createRequest() {

		// This value is kept because later callbacks need to know which path was taken, not only
		// what to return here.
		fromLocal = VehicleRepository.getInstance().isLoaded();

		// Vehicles already loaded: nothing to request
		return fromLocal ? null : JobSet.create().add(VehicleRepository.getInstance().createLoadTask());
	}

	@Override
	public void onListLoaded(List result) {
		super.onListLoaded(result);
		// On the network path the vehicle only becomes available once the load job has delivered
		// its list.
		if (!fromLocal) {
			loadInsuranceInfo();
		}
	}

	@Override
	public void onPresenterCreate(Bundle savedInstanceState) {
		super.onPresenterCreate(savedInstanceState);
		dialogHelper = new LoadingDialog(this);

		InsuranceRemindView view = (InsuranceRemindView) mvpView;
		// These ids are the cases handled in onViewClick's switch; any other id falls through to
		// super.onViewClick.
		view.setClickListener((View.OnClickListener) this, R.id.tv_edit_info, R.id.tv_call_insurance_company, R.id.iv_remind_question,
				R.id.tv_show_remind_guide,
				R.id.insurance_intro_1, R.id.insurance_intro_2,
				R.id.insurance_intro_3, R.id.insurance_intro_4,
				R.id.iv_insurance_ad);
		view.setOnCheckedChangeListener(this);

		// On the local path the repository already holds the vehicle, so the view is filled right
		// away.
		if (fromLocal) {
			loadInsuranceInfo();
		}
	}

	private void loadInsuranceInfo() {
		// A missing extra gives -1. If no vehicle comes back for the id, the screen finishes.
		int vehicleId = getIntent().getIntExtra("extra_vehicle_id", -1);
		vehicle = VehicleRepository.getInstance().getVehicle(vehicleId);
		if (vehicle == null) {
			finish();
			return;
		} else {
			insuranceInfo = vehicle.getInsurance_info();
			// A vehicle without insurance info has nothing to show here, so the screen also
			// closes.
			if (insuranceInfo == null) {
				finish();
				return;
			}
		}

		// Re-run on every load, including after an edit returns, so selectedCompany follows the
		// saved company name.
		insuranceCompanies = InsuranceCompany.getAll();
		// Matching is by exact company name; with no match selectedCompany is null.
		selectedCompany = null;
		for (InsuranceCompany company : insuranceCompanies) {
			if (company.getName().equals(insuranceInfo.getInsurance_company())) {
				selectedCompany = company;
				break;
			}
		}

		InsuranceRemindView view = (InsuranceRemindView) mvpView;
		// selectedCompany may be null here when no name matched.
		view.showInsuranceInfo(insuranceInfo, selectedCompany);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Returns early when the stored flag already equals the new state, so no calendar change
		// or request is repeated for the same value.
		if (insuranceInfo.isInsurance_push() == isChecked) return;

		// The local flag and the calendar are changed before the server answers; the failure
		// listener is given isChecked so it knows which state was attempted.
		insuranceInfo.setInsurance_push(isChecked);
		if (isChecked) CalendarReminderManager.getInstance(Application.getAppContext()).addInsuranceReminder(vehicle, insuranceInfo);
		else {
			CalendarReminderManager.getInstance(Application.getAppContext()).removeReminders(insuranceInfo.getCalendar_ids());
		}

		// Insurance info goes in the third slot and null in the second, which is the reverse of
		// the inspection update in VehicleRemindActivity.
		ApiRequest request = ApiRequests.updateRemindInfo(vehicle.getVehicle_id(), null, insuranceInfo, 0);
		ApiJob netRequest = new ApiJob(request);
		// Runs asynchronously with no progress dialog, so toggling the switch does not block the
		// screen.
		netRequest.setAsync(true);
		netRequest.setShowProgress(false);
		netRequest.setSuccessListener(new InsuranceSaveListener(this));
		netRequest.setFailureListener(new InsuranceToggleListener(this, isChecked));
		netRequest.start();
	}

	@Override
	protected void onViewClick(View v) {
		switch (v.getId()) {
			case R.id.tv_edit_info:
				openEditInsurance();
				break;
			case R.id.iv_remind_question:
				showRemindDialog();
				break;
			case R.id.tv_show_remind_guide:
				RedirectUtils.redirect(this, "http://short.example/14P", getResources().getString(R.string.open_push_guide_title));
				break;
			case R.id.tv_call_insurance_company:
				showCallDialog();
				break;
			case R.id.insurance_intro_1:
				RedirectUtils.redirect((Context) this, "http://short.example/14O");
				break;
			case R.id.insurance_intro_2:
				RedirectUtils.redirect((Context) this, "http://short.example/14M");
				break;
			case R.id.insurance_intro_3:
				RedirectUtils.redirect((Context) this, "http://short.example/14L");
				break;
			case R.id.insurance_intro_4:
				RedirectUtils.redirect((Context) this, "http://short.example/14N");
				break;
			case R.id.iv_insurance_ad:
				openAdService();
				break;
			default: super.onViewClick(v);
		}
	}

	private void openAdService() {
		ServiceLogger.getInstance(Application.getAppContext()).log("1557");
		// The click is logged even when the view has no ad service, in which case nothing opens.
		SimpleService service = ((InsuranceRemindView) mvpView).getAdService();
		if (service != null) {
			RedirectUtils.redirect((Context) this, service.getUrl());
		}
	}

	private void openEditInsurance() {
		Intent intent = new Intent(this, EditInsuranceActivity.class);
		intent.putExtra("extra_vehicle_id", vehicle.getVehicle_id());
		intent.putExtra("extra_is_edit", true);
		// Request code 11 is checked in onActivityResult to reload after a successful edit.
		startActivityForResult(intent, 11);
	}

	private void showCallDialog() {
		View view = getLayoutInflater().inflate(R.layout.view_call_insurance_company, null);
		ImageView image = (ImageView) view.findViewById(R.id.iv_logo);
		TextView tv = (TextView) view.findViewById(R.id.tv_name_phone);
		// With no matched company, the dialog keeps the layout's own logo and text.
		if (selectedCompany != null) {
			image.setImageResource(selectedCompany.getLogoRes());
			tv.setText(selectedCompany.getName() + " " + selectedCompany.getPhone());
		}

		final MessageDialog messageDialog = new MessageDialog(this);
		messageDialog.setTitle("快速报险");
		messageDialog.setNegativeButton("取消", null);
		messageDialog.setCustomView(view);
		messageDialog.setPositiveButton("拨打", new CallInsuranceListener(this));
		dialogHelper.showDialog(messageDialog, true);
	}

	private void showRemindDialog() {
		MessageDialog messageDialog = new MessageDialog(this);
		messageDialog.setTitle("提醒时间");
		messageDialog.setMessage("到期前30天、10天、1天会提醒您");
		messageDialog.setPositiveButton("我知道了", null);
		dialogHelper.showDialog(messageDialog, true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 11 && resultCode == RESULT_OK) {
			// Reloads from the repository, so the screen shows whatever the repository holds for
			// this vehicle after the edit.
			loadInsuranceInfo();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
