/*
 * Acts as the reminder hub for one vehicle, covering insurance, inspection, recall and brand, and
 * implements VehicleRemindCallback for the view's events. onPresenterCreate reads the vehicle id
 * from the intent and finishes if the repository has no such vehicle. Otherwise it sets up the
 * title bar, shows the reminder info and registers on EventBus. onPresenterDestroy unregisters and
 * cancels the calendar and inspection jobs held in fields. View callbacks either start other
 * screens or send close or update reminder requests, with calendar entries removed or added
 * alongside. A VehicleRemindInfoChangedEvent for the same vehicle id redraws the info from the
 * repository.
 */
package cn.briletia.martin.mvp.presenter.remind;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.rx.JobSet;
import cn.briletia.martin.widget.dialog.LoadingDialog;
import cn.briletia.martin.Application;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.SafePointActivity;
import cn.briletia.martin.activity.violation.vehicle.ChooseVehicleBrandCompatActivity;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.model.beans.recall.ReCallVehicle;
import cn.briletia.martin.model.beans.recall.RecallNews;
import cn.briletia.martin.model.beans.violation.vehicle.SelectedVehicleBrandInfo;
import cn.briletia.martin.model.beans.violation.vehicle.Vehicle;
import cn.briletia.martin.model.beans.violation.vehicle.VehicleInspectionInfo;
import cn.briletia.martin.model.beans.violation.vehicle.VehicleSupplementaryInfo;
import cn.briletia.martin.model.event.violation.VehicleRemindInfoChangedEvent;
import cn.briletia.martin.model.repo.VehicleRepository;
import cn.briletia.martin.mvp.callback.VehicleRemindCallback;
import cn.briletia.martin.mvp.presenter.base.BasePresenterActivity;
import cn.briletia.martin.mvp.presenter.recall.VehicleReCallQueryActivity;
import cn.briletia.martin.mvp.presenter.recall.VehicleReCallQueryResultActivity;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.martin.mvp.view.remind.VehicleRemindView;
import cn.briletia.martin.servicelog.ServiceLogger;
import cn.briletia.martin.task.vehicle.AddVehicleTask2;
import cn.briletia.martin.util.CalendarReminderManager;
import cn.briletia.martin.util.TaskUtil;
import cn.briletia.martin.widget.dialog.LoadingProgressDialog;
import cn.briletia.martin.widget.dialog.builder.ConfirmDialogBuilder;

import java.util.List;

public class VehicleRemindActivity extends BasePresenterActivity implements VehicleRemindCallback {

	/**
	 * Created only when the vehicle is found; setReminderEnabled and requestRecallNews bind their
	 * jobs to it.
	 */
	LoadingDialog dialogManager;
	private int secondaryTextColor;
	private TextView closeButton;
	/**
	 * Both jobs are kept in fields so onPresenterDestroy can cancel whichever one is still
	 * pending.
	 */
	private ApiJob calendarRequest;
	private ApiJob<VehicleSupplementaryInfo> supplementaryRequest;

	@Override
	protected BaseView createView() {
		return createRemindView();
	}

	@Override
	public void onPresenterCreate(Bundle savedInstanceState) {
		super.onPresenterCreate(savedInstanceState);

		// -1 when the extra is missing, which leads to finish if no vehicle matches.
		int vehicleId = getIntent().getIntExtra("extra_vehicle_id", -1);
		final Vehicle vehicle = VehicleRepository.getInstance().getVehicle(vehicleId);
		if (vehicle == null) {
			finish();
		} else {
			dialogManager = new LoadingDialog(this);

			VehicleRemindView view = (VehicleRemindView) mvpView;
			view.setListener(this);

			view.setTitle("爱车提醒");

			// The back button is given empty text and false, and a right-hand close button is
			// added instead.
			view.setBackButton("", false);
			secondaryTextColor = Application.getAppContext().getResources().getColor(R.color.text_color_secondary);
			closeButton = view.addRightButton("关闭", secondaryTextColor);

			closeButton.setOnClickListener(new CloseListener(this));

			((VehicleRemindView) mvpView).setVehicle(vehicle);
			((VehicleRemindView) mvpView).showRemindInfo(this, vehicle);

			// Registration happens only in this branch, after the view is set up, so events are
			// only handled once a vehicle is shown.
			EventBus.getDefault().register(this);
		}
	}

	@Override
	public void onPresenterDestroy() {
		super.onPresenterDestroy();
		EventBus.getDefault().unregister(this);

		TaskUtil.cancel(calendarRequest);
		TaskUtil.cancel(supplementaryRequest);
	}

	@Override
	public JobSet createRequest() {
		// Always reloads the repository, whereas the insurance screen skips the load when data is
		// already present.
		return JobSet.create().add(VehicleRepository.getInstance().createLoadTask());
	}

	@Override
	public void onInsuranceClicked(Vehicle vehicle, boolean insuranceFilled) {
		ServiceLogger.getInstance(Application.getAppContext()).log("1688");
		// Opens VehicleInsuranceRemindActivity when insuranceFilled is false and
		// EditInsuranceActivity when it is true; both receive the same vehicle id extra.
		if (!insuranceFilled) {
			Intent intent = new Intent(this, VehicleInsuranceRemindActivity.class);
			intent.putExtra("extra_vehicle_id", vehicle.getVehicle_id());
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, EditInsuranceActivity.class);
			intent.putExtra("extra_vehicle_id", vehicle.getVehicle_id());
			startActivity(intent);
		}
	}

	@Override
	public void onInsuranceSwitched(final Vehicle vehicle) {
		// The insurance switch goes through the shared close path with isInspection false; the log
		// call runs after the request has started.
		setReminderEnabled(vehicle, false);

		ServiceLogger.getInstance(this).log("2077");
	}

	@Override
	public void onInspectionClicked(Vehicle vehicle, boolean calculated) {
		ServiceLogger.getInstance(Application.getAppContext()).log("1689");
		if (!calculated) {
			Intent intent = new Intent(this, VehicleInspectionRemindActivity.class);
			intent.putExtra("extra_vehicle_id", vehicle.getVehicle_id());
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, VehicleInspectionCalculateActivity.class);
			intent.putExtra("extra_vehicle_id", vehicle.getVehicle_id());
			startActivity(intent);
		}
	}

	@Override
	public void onInspectionSwitched(Vehicle vehicle) {
		setReminderEnabled(vehicle, true);
	}

	@Override
	public void onRecallQueryClicked(Vehicle vehicle) {
		Intent intent = new Intent(this, VehicleReCallQueryActivity.class);
		intent.putExtra("extra_key_need_check_notifacation", false);
		startActivity(intent);
	}

	@Override
	public void onBrandClicked(Vehicle vehicle) {
		openBrandChooser(vehicle);
	}

	@Override
	public void onRecallResultClicked(Vehicle vehicle) {
		// Each condition is checked in order, so a null vehicle or null recall info stops before
		// any dereference; a recall status of 1 also opens nothing.
		if(vehicle != null && vehicle.getVehicle_recall_info() != null && vehicle.getVehicle_recall_info().is_recall()
				&& vehicle.getVehicle_recall_info().getRecall_status() != 1) {
			Intent intent = new Intent(this, SafePointActivity.class);
			// SafePointActivity receives the recall vehicle and the class of the result screen to
			// open.
			intent.putExtra("extra_key_query_recall_vehicle", new ReCallVehicle(vehicle));
			intent.putExtra("extra_intent_class", VehicleReCallQueryResultActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void showRecallDismissDialog(final Vehicle vehicle) {
		Dialog dialog = new ConfirmDialogBuilder(this).setTitle("温馨提示")
				.setMessage("本次召回信息我已经了解，不用再提醒该条召回信息，请继续为我查询新的召回信息")
				.setNegativeButton("仍需提醒", new RecallRemindListener(this))
				.setPositiveButton("不再提醒", new RecallDismissListener(this, vehicle))
				.create();

		dialog.show();
		// Set after show, so tapping outside the dialog dismisses it without calling either
		// listener.
		dialog.setCanceledOnTouchOutside(true);
	}

	@Subscribe
	public void onRemindInfoChanged(VehicleRemindInfoChangedEvent event) {
		// The event may be for any vehicle; only one matching this screen's intent id causes a
		// redraw, using a fresh repository lookup.
		int vehid = getIntent().getIntExtra("extra_vehicle_id", -1);
		if (vehid == event.vehicleId) {
			VehicleRemindView view = (VehicleRemindView) mvpView;
			view.showRemindInfo(this, VehicleRepository.getInstance().getVehicle(vehid));
		}
	}

	protected VehicleRemindView createRemindView() {
		return new VehicleRemindView(this);
	}

	@Override protected void onViewClick(View view) {
		switch (view.getId()) {
		}
	}

	@Override
	protected int getExitAnimation() {
		return R.anim.slide_out_to_bottom;
	}

	@Override
	protected int getEnterAnimation() {
		return R.anim.slide_in_from_right;
	}

	// Removes the calendar reminders and turns off the insurance or inspection remind on the server
	private void setReminderEnabled(Vehicle vehicle, boolean isInspection) {
		if (vehicle == null) return;

		// The nested tests require inspection info for an inspection close and insurance info for
		// an insurance close. For example, isInspection false with null insurance info does
		// nothing at all.
		if (!isInspection || vehicle.getInspection_info() != null) {
			if (isInspection || vehicle.getInsurance_info() != null) {
				CalendarReminderManager.getInstance(Application.getAppContext()).removeReminders(isInspection
						? vehicle.getInspection_info().getCalendar_ids()
						: vehicle.getInsurance_info().getCalendar_ids());
				// Passes isInspection and its negation, so exactly one of these two flags is set;
				// the recall flag is false and the news id is 0.
				ApiRequest req = ApiRequests.closeRemind(vehicle.getVehicle_id(),
						isInspection, !isInspection, false, 0);

				calendarRequest = new ApiJob(req);
				calendarRequest.setSuccessListener(new CalendarRequestSuccessListener(this, isInspection, vehicle))
						.setFailureListener(new CalendarRequestErrorListener(this));

				calendarRequest.setShowProgress(false);
				// The job is bound to the dialog manager before the loading dialog is shown and
				// before the job starts.
				dialogManager.bindRequest(calendarRequest);
				dialogManager.showDialog(new LoadingProgressDialog(this), true);
				calendarRequest.start();
			}
		}
	}

	final void requestInspectionReminder(Vehicle vehicle, boolean isInspection) {
		// Returns without any calendar change or request when the vehicle or its inspection info
		// is missing.
		if (vehicle == null || vehicle.getInspection_info() == null) return;
		VehicleInspectionInfo inspectionInfo = vehicle.getInspection_info();
		// The calendar entry is added before the server call; the error listener receives
		// inspectionInfo and isInspection.
		CalendarReminderManager.getInstance(Application.getAppContext()).addInspectionReminder(vehicle, inspectionInfo);
		ApiRequest request = ApiRequests.updateRemindInfo(vehicle.getVehicle_id(), inspectionInfo, null, 0);
		supplementaryRequest = new ApiJob(request);

		supplementaryRequest.setAsync(true);
		supplementaryRequest.setShowProgress(false);
		supplementaryRequest.setSuccessListener(new InspectionSuccessListener(this, vehicle, isInspection));
		supplementaryRequest.setFailureListener(new InspectionErrorListener(this, inspectionInfo, isInspection));
		supplementaryRequest.start();
	}

	final void requestRecallNews(Vehicle vehicle) {
		// Uses 0 when there are no recall news, and otherwise the id of the first entry. The
		// recall info itself is dereferenced without a check, so the vehicle must carry it.
		int news_id = 0;
		List<RecallNews> news = vehicle.getVehicle_recall_info().getRecall_news();
		if(news != null && news.size() > 0) news_id = news.get(0).getNews_id();

		ApiRequest request = ApiRequests.closeRemind(vehicle.getVehicle_id(), false, false, true, news_id);
		ApiJob n = new ApiJob(request);
		// Unlike setReminderEnabled, the loading dialog here is set on the job's own dialog
		// config.
		n.getDialogConfig().setLoadingDialog(new LoadingProgressDialog(this));
		dialogManager.bindRequest(n);
		n.setSuccessListener(new RecallNewsListener(this, vehicle)).start();
	}

	private void openBrandChooser(Vehicle vehicle) {
		Intent intent = new Intent(this, ChooseVehicleBrandCompatActivity.class);
		intent.putExtra("extra_vehicle_id", vehicle.getVehicle_id());
		// 0x65 is 101 and is matched in onActivityResult below.
		startActivityForResult(intent, 0x65);
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0x65 && resultCode == RESULT_OK && data != null) {

			SelectedVehicleBrandInfo result = (SelectedVehicleBrandInfo)
					data.getSerializableExtra("extra_result_selected_info");
			// A null result returns before super.onActivityResult is reached.
			if (result == null) return;

			// Looks up the vehicle by the id in the result, not the one passed to
			// openBrandChooser; it is dereferenced directly, so that id must resolve.
			Vehicle brandedVehicle = VehicleRepository.getInstance().getVehicle(result.getVehicleId());
			brandedVehicle.setVehicle_type(result.getVehicleType());
			brandedVehicle.setVehicle_brand(result.getVehicleBrand());
			brandedVehicle.setVehicle_sub_type(result.getVehicleSubType());

			AddVehicleTask2 addVehicleTask = new AddVehicleTask2(this, brandedVehicle);
			addVehicleTask.setResultMessage(1, "");

			// Sends the vehicle with its new type, brand and sub-type through AddVehicleTask2;
			// BrandUpdateListener receives the outcome.
			addVehicleTask.setCallback(new BrandUpdateListener(this)).execute();

		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
