/*
 * Lets the user ask dealers for a quote on a vehicle type or model, optionally as a driving test,
 * and add the model to or remove it from the garage. parseIntent fixes the inquiry mode at start;
 * if it stays UNKNOWN the activity finishes and onInitialize stops before any views are set up.
 * onDataReady and the retry button call loadData, which fetches dealers for the type through an
 * ApiJob or for the model through ModelDealersTask. Submitting validates the form in buildOrder,
 * then sendOrder shows an InquiryOrderDialog and posts the order. release cancels every request
 * and task field that may still be running.
 */
package cn.briletia.martin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import cn.briletia.common.async.ErrorMessages;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.martin.widget.dialog.LoadingDialog;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.map.city.CityManager;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.life.quote.InquiryOrderDialog;
import cn.briletia.martin.activity.life.quote.InterestingVehicleActivity;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.model.json.carquoter.CarQuoteDealer;
import cn.briletia.martin.model.beans.life.quote.CarQuoteOrder;
import cn.briletia.martin.model.beans.life.quote.CarQuoteVehicleModel;
import cn.briletia.martin.model.beans.life.quote.CarQuoteVehicleType;
import cn.briletia.martin.model.beans.life.quote.QuoteVehicleTypeDealersResp;
import cn.briletia.martin.mvp.presenter.base.BasePresenterActivity;
import cn.briletia.martin.mvp.quote.InquiryMode;
import cn.briletia.martin.mvp.view.VehicleQuoteView;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.martin.servicelog.ServiceLogger;
import cn.briletia.martin.task.quote.AddGarageVehicleTask;
import cn.briletia.martin.task.quote.ModelDealersTask;
import cn.briletia.martin.task.quote.RemoveGarageVehicleTask;
import cn.briletia.martin.util.StringUtils2;
import cn.briletia.martin.util.TaskUtil;

import java.util.ArrayList;
import java.util.List;

public class VehicleQuoteInquiryActivity extends BasePresenterActivity implements CompoundButton.OnCheckedChangeListener {
    InquiryOrderDialog orderDialog;
    ModelDealersTask modelTask;
    CarQuoteVehicleType vehicleType;
    CarQuoteVehicleModel vehicleModel;
    /**
     * buildOrder returns null without any message while this list is empty.
     */
    List<CarQuoteDealer> dealers = new ArrayList<>();
    /**
     * Starts as UNKNOWN in the constructor; parseIntent replaces it with the final mode.
     */
    InquiryMode inquiryMode;
    private LoadingDialog loadingDialog;
    private ApiJob<CarQuoteOrder> orderRequest;
    private ApiJob<QuoteVehicleTypeDealersResp> typeDealersRequest;
    /**
     * Holds the garage removal task, while similarCarTask holds the garage add task, so release
     * can cancel either one.
     */
    private ErrorMessages dealerLoadTask;
    private ErrorMessages similarCarTask;

    public VehicleQuoteInquiryActivity() {
        this.inquiryMode = InquiryMode.UNKNOWN;
    }

    @Override
    protected BaseView createView() {
        return this.createVehicleQuoteView();
    }

    @Override
    public void onDataReady(List list) {
        super.onDataReady(list);
        this.loadData();
    }

    @Override
    public void onInitialize(Bundle bundle) {
        super.onInitialize(bundle);
        this.parseIntent();
        // For UNKNOWN, parseIntent has already called finish; returning here skips the views and
        // the page-view logging.
        if (this.inquiryMode == InquiryMode.UNKNOWN) {
            return;
        }
        this.initViews();
        this.logPageView();
    }

    private void initViews() {
        this.loadingDialog = new LoadingDialog(this);
        ((VehicleQuoteView) this.contentView).setInquiryMode(this.inquiryMode);
        ((VehicleQuoteView) this.contentView).setVehicle(this.vehicleType, this.vehicleModel);
        ((VehicleQuoteView) this.contentView).setOnClickListener((View.OnClickListener) this, new int[]{R.id.click_retry, R.id.btn_submit});
        // Skipped in vehicle type mode, where parseIntent guarantees vehicleModel is null.
        if (this.inquiryMode != InquiryMode.MODE_VEHICLE_TYPE) {
            ((VehicleQuoteView) this.contentView).setInGarage(this.vehicleModel.isIn_garage());
        }

        ((VehicleQuoteView) this.contentView).setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) this, new int[]{R.id.cb_collect});
    }

    @Override
    public void release() {
        // Every async field is cancelled before the base release; any field that was never started
        // is still null here.
        TaskUtil.cancel(this.modelTask);
        TaskUtil.cancel(this.orderRequest);
        TaskUtil.cancel(this.typeDealersRequest);
        TaskUtil.cancel(this.dealerLoadTask);
        TaskUtil.cancel(this.similarCarTask);
        super.release();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        ((VehicleQuoteView) this.contentView).onAttached();
    }

    protected VehicleQuoteView createVehicleQuoteView() {
        return new VehicleQuoteView(this);
    }

    @Override
    protected void onViewClick(View view) {
        // Base handling runs first for every id, then the ids this screen knows.
        super.onViewClick(view);
        switch (view.getId()) {
            case R.id.back:
            case R.id.close:
                this.finish();
                break;
            case R.id.btn_submit:
            // Submit and the dialog's retry both build and send a fresh order.
            case R.id.retry:
                this.submitOrder();
                break;
            case R.id.click_retry:
                this.loadData();
                break;
            case R.id.entry_similar_car:
                this.openSimilarCars();
        }

    }

    private void logPageView() {
        String eventId = null;
        // After onInitialize's early return only three modes remain, so one case always sets
        // eventId: 1550 for type, 1161 for driving test, 1159 for model.
        switch (this.inquiryMode) {
            case MODE_VEHICLE_TYPE:
                eventId = "1550";
                break;
            case DRIVING_TEST:
                eventId = "1161";
                break;
            case MODE_VEHICLE_MODEL:
                eventId = "1159";
        }

        ServiceLogger.getInstance(this).log(eventId);
    }

    private void submitOrder() {
        // The submit event is logged for the mode before validation, so it is logged even when the
        // form is rejected.
        switch (this.inquiryMode) {
            case DRIVING_TEST:
                ServiceLogger.getInstance(this).log("1162");
                break;
            case MODE_VEHICLE_MODEL:
                ServiceLogger.getInstance(this).log("1160");
                break;
            case MODE_VEHICLE_TYPE:
                ServiceLogger.getInstance(this).log("1332");
        }

        // A null order means a check failed, and nothing is sent.
        CarQuoteOrder order = this.buildOrder();
        if (order != null) {
            this.sendOrder(order);
        }

    }

    private CarQuoteOrder buildOrder() {
        CarQuoteOrder order = null;
        String name = ((VehicleQuoteView) this.contentView).getName();
        String phone = ((VehicleQuoteView) this.contentView).getPhone();
        // The checks run in order and stop at the first failure: dealers loaded, name filled,
        // phone valid, at least one dealer selected; every check except the first shows a toast.
        if (this.dealers.size() <= 0) {
            order = null;
        } else {
            if (StringUtils2.isEmpty(name)) {
                ToastUtils.makeText(this, "请填写姓名").show();
                return order;
            }

            if (!StringUtils2.isValidPhone(phone)) {
                ToastUtils.makeText(this, "请输入正确的手机号").show();
                return order;
            }

            List<Integer> dealerIds = ((VehicleQuoteView) this.contentView).getSelectedDealerIds();
            if (dealerIds.size() <= 0) {
                ToastUtils.makeText(this, "请选择询问的经销商").show();
                return order;
            }

            order = new CarQuoteOrder();
            int cityId = CityManager.getInstance().getSelectedCity().getId();
            // Only the id matching the mode is sent, the other is -1: in MODE_VEHICLE_TYPE typeId
            // is the type's id and modelId is -1, while in DRIVING_TEST or MODE_VEHICLE_MODEL
            // typeId is -1 and modelId is the model's id.
            int typeId = this.inquiryMode == InquiryMode.MODE_VEHICLE_TYPE ? this.vehicleType.getVehicle_type_id() : -1;
            int modelId = this.inquiryMode != InquiryMode.MODE_VEHICLE_MODEL && this.inquiryMode != InquiryMode.DRIVING_TEST ? -1 : this.vehicleModel.getVehicle_model_id();
            order.setCity_id(cityId);
            order.setDealer_ids(dealerIds);
            order.setName(name);
            order.setPhone(phone);
            order.setVehicle_type_id(typeId);
            order.setVehicle_model_id(modelId);
            // The order type is the mode's int value.
            order.setOrder_type(this.inquiryMode.getValue());
        }

        return order;
    }

    private void openSimilarCars() {
        ServiceLogger.getInstance(this).log("1535");
        Intent intent = new Intent(this, InterestingVehicleActivity.class);
        // The extra key and the id are chosen together: the type id under extra_vehicle_type_id in
        // type mode, otherwise the model id under extra_vehicle_model_id.
        boolean byType = this.inquiryMode == InquiryMode.MODE_VEHICLE_TYPE;
        intent.putExtra(byType ? "extra_vehicle_type_id" : "extra_vehicle_model_id", byType ? this.vehicleType.getVehicle_type_id() : this.vehicleModel.getVehicle_model_id());
        this.startActivity(intent);
    }

    private void parseIntent() {
        Intent intent = this.getIntent();
        // A missing extra defaults to UNKNOWN's value.
        this.inquiryMode = InquiryMode.valueOf(intent.getIntExtra("EXTRAS_INJUIRY_MODE", InquiryMode.UNKNOWN.getValue()));
        if (this.inquiryMode == InquiryMode.UNKNOWN) {
            this.finish();
        } else {
            this.vehicleType = (CarQuoteVehicleType) intent.getSerializableExtra("EXTRAS_VEHICLE_TYPE");
            this.vehicleModel = (CarQuoteVehicleModel) intent.getSerializableExtra("EXTRAS_VEHICLE_MODEL");
            // Any known mode other than DRIVING_TEST is recomputed from the extras: a model gives
            // MODE_VEHICLE_MODEL, no model gives MODE_VEHICLE_TYPE. Example: an intent that says
            // MODE_VEHICLE_TYPE but carries EXTRAS_VEHICLE_MODEL ends up in MODE_VEHICLE_MODEL.
            InquiryMode mode = this.vehicleModel != null ? InquiryMode.MODE_VEHICLE_MODEL : InquiryMode.MODE_VEHICLE_TYPE;
            this.inquiryMode = this.inquiryMode == InquiryMode.DRIVING_TEST ? InquiryMode.DRIVING_TEST : mode;
        }

    }

    private void loadData() {
        // Driving test loads dealers the same way as model mode, and UNKNOWN loads nothing.
        switch (this.inquiryMode) {
            case MODE_VEHICLE_TYPE:
                this.loadVehicleType();
                break;
            case DRIVING_TEST:
            case MODE_VEHICLE_MODEL:
                this.loadVehicleModel();
        }

    }

    private void loadVehicleType() {
        // No request is made when no vehicle type was passed.
        if (this.vehicleType != null) {
            int cityId = CityManager.getInstance().getSelectedCity().getId();
            int typeId = this.vehicleType.getVehicle_type_id();
            this.typeDealersRequest = new ApiJob<>(ApiRequests.getVehicleTypeDealers(cityId, typeId));
            // The job is set to show loading through its options and is also bound to
            // loadingDialog, which initViews creates and so must have run first.
            this.typeDealersRequest.getOptions().setShowLoading(true).setLoadingDialog(new LoadingDialog(this));
            this.loadingDialog.bind(this.typeDealersRequest);
            this.typeDealersRequest.setSuccessListener(new TypeDealersListener(this));
            this.typeDealersRequest.setErrorListener(new TypeDealersErrorListener(this)).execute();
        }

    }

    private void sendOrder(CarQuoteOrder order) {
        this.orderRequest = new ApiJob<>(ApiRequests.submitQuoteOrder(order));
        this.orderRequest.setSuccessListener(new OrderSuccessListener(this)).setErrorListener(new OrderErrorListener(this));
        // The dialog is created and set to state 0 before execute, so orderDialog is already
        // assigned when the request starts; each submit creates a new dialog.
        this.showOrderDialog();
        this.orderDialog.setState(0);
        this.orderRequest.execute();
    }

    private void loadVehicleModel() {
        int cityId = CityManager.getInstance().getSelectedCity().getId();
        // Needs a non-null vehicleModel, which MODE_VEHICLE_MODEL guarantees; driving test mode
        // needs the intent to carry one too.
        int modelId = this.vehicleModel.getVehicle_model_id();
        this.modelTask = new ModelDealersTask(this, cityId, modelId, false);
        this.modelTask.setCallback(new ModelDealersListener(this));
        this.modelTask.execute(new Void[0]);
    }

    private void loadByCollect(boolean checked) {
        int modelId = this.vehicleModel.getVehicle_model_id();
        // Unchecking removes the model from the garage; checking logs 1547 for a driving test or
        // 1546 otherwise, then adds the model for the selected city.
        if (!checked) {
            this.dealerLoadTask = (new RemoveGarageVehicleTask(this, modelId)).setCallback(new GarageRemoveListener(this, modelId));
            this.dealerLoadTask.execute(new Void[0]);
        } else {
            boolean isDrivingTest = this.inquiryMode == InquiryMode.DRIVING_TEST;
            ServiceLogger.getInstance(this).log(isDrivingTest ? "1547" : "1546");
            int cityId = CityManager.getInstance().getSelectedCity().getId();
            this.similarCarTask = (new AddGarageVehicleTask(this, cityId, modelId)).setCallback(new GarageAddListener(this));
            this.similarCarTask.execute(new Void[0]);
        }

    }

    private void showOrderDialog() {
        this.orderDialog = new InquiryOrderDialog(this, this.inquiryMode.getValue());
        // This activity is set as the dialog's button listener.
        this.orderDialog.setOnButtonClickListener(this);
        this.orderDialog.show();
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        ((VehicleQuoteView) this.contentView).onCollectCheckedChanged();
        this.loadByCollect(checked);
    }

    final void setCollectChecked(boolean checked) {
        // Detach the listener so that setting the state here does not trigger onCheckedChanged
        ((VehicleQuoteView) this.contentView).setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) null, new int[]{R.id.cb_collect});
        ((VehicleQuoteView) this.contentView).setInGarage(checked);
        ((VehicleQuoteView) this.contentView).setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) this, new int[]{R.id.cb_collect});
    }
}
