/*
 * Price-inquiry screen that sends a quote request to chosen dealers, by vehicle type, by vehicle
 * model or as a driving-test inquiry, and lets the user add or remove the model in the garage.
 * _onCreate reads the intent into inquiryMode and the vehicle, then binds the views. Once
 * initialized, the dealer list is loaded: by model through a task, or by type through an ApiJob.
 * Either path fills the shared dealers list and replaces the vehicle with the server's copy.
 * Submitting validates the form into an order and posts it behind a status dialog; the garage
 * checkbox adds or deletes the model, posts the updated model on EventBus and reverts the box on
 * failure.
 */
package cn.briletia.martin.mvp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.rx.Result;
import cn.briletia.common.task.BaseTask;
import cn.briletia.common.util.StringUtils;
import cn.briletia.common.widget.DialogHelper;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.life.quote.InterestingVehicleActivity;
import cn.briletia.martin.activity.life.quote.QuoteStatusDialog;
import cn.briletia.martin.cache.CarQuoteCache;
import cn.briletia.martin.model.json.carquoter.CarQuoteDealer;
import cn.briletia.martin.model.beans.life.quote.CarQuoteOrder;
import cn.briletia.martin.model.beans.life.quote.CarQuoteVehicleModel;
import cn.briletia.martin.model.beans.life.quote.CarQuoteVehicleType;
import cn.briletia.martin.model.beans.life.quote.QuoteModelDealersResp;
import cn.briletia.martin.model.beans.life.quote.QuoteVehicleTypeDealersResp;
import cn.briletia.martin.mvp.presenter.base.RewriteLifecycleActivity;
import cn.briletia.martin.mvp.quote.InquiryMode;
import cn.briletia.martin.mvp.view.VehicleQuoteInquiryView;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.servicelog.LogManager;
import cn.briletia.martin.task.request.AddTask;
import cn.briletia.martin.task.request.DeleteTask;
import cn.briletia.martin.task.request.QuoteModelDealersTask;
import cn.briletia.martin.util.TaskUtils;
import cn.briletia.martin.widget.dialog.LoadingDialog;
import cn.briletia.location.manager.LocationManager2;

import org.greenrobot.eventbus.EventBus;
import rx.functions.Action1;

import java.util.ArrayList;
import java.util.List;

public class VehicleQuoteInquiryActivity
        extends RewriteLifecycleActivity<VehicleQuoteInquiryView>
        implements CompoundButton.OnCheckedChangeListener {

    public static final String EXTRAS_VEHICLE_TYPE = "EXTRAS_VEHICLE_TYPE";
    public static final String EXTRAS_VEHICLE_MODEL = "EXTRAS_VEHICLE_MODEL";
    /**
     * Holds an InquiryMode int value; when it is absent, parseIntent falls back to UNKNOWN's value
     * and closes the screen.
     */
    public static final String EXTRAS_INJUIRY_MODE = "EXTRAS_INJUIRY_MODE";

    /** 经销商列表相关数据. */
    private QuoteModelDealersTask dealerListTask;
    /**
     * Last dealer list that loaded. It is refilled in place by clear and addAll, and buildOrder
     * refuses to build an order while it is empty, so no inquiry can be sent before a load
     * succeeds.
     */
    private List<CarQuoteDealer> dealers = new ArrayList<>();

    /** 询价任务. */
    private ApiJob<CarQuoteOrder> orderRequest;
    private ApiJob<QuoteVehicleTypeDealersResp> vehicleTypeDealersRequest;
    private BaseTask removeFromGarageTask;
    private BaseTask addToGarageTask;

    /**
     * Created in initInquiryViews and bound only to the type-dealer request, so
     * loadVehicleTypeDealers must run after the views are initialized.
     */
    private DialogHelper jobTracker;
    /**
     * A new dialog is built on every submission in showInquiryDialog; the order callbacks write
     * their result state into it.
     */
    private QuoteStatusDialog inquiryDialog;

    private CarQuoteVehicleType vehicleType;
    private CarQuoteVehicleModel vehicleModel;

    /**
     * Stays UNKNOWN only when the intent carries no valid mode; in that case _onCreate stops
     * before any view is bound.
     */
    private InquiryMode inquiryMode = InquiryMode.UNKNOWN;

    /**
     * 提交询价.
     */
    private void submitOrder(CarQuoteOrder order) {
        orderRequest = new ApiJob<>(ApiRequests.createCarQuoteOrder(order));
        orderRequest.setOnSuccess(new Action1<CarQuoteOrder>() {
            @Override
            public void call(CarQuoteOrder order) {
                // Only in model mode does a successful order also mark the model as in the garage.
                // It posts the model and sets the checkbox without triggering a garage add.
                if (inquiryMode == InquiryMode.MODE_VEHICLE_MODEL) {
                    vehicleModel.setIn_garage(true);
                    EventBus.getDefault().post(vehicleModel);
                    refreshGarageButton(true);
                }
                boolean hasSimilarBrand = order.isHas_similar_sub_brands();
                // The dialog shows state 1 when the order reports similar sub-brands and 2
                // otherwise; a failed request shows -1, and 0 is shown while the request is
                // pending.
                inquiryDialog.showState(hasSimilarBrand ? 1 : 2);
            }
        }).setOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                inquiryDialog.showState(-1);
            }
        });
        // The dialog has to exist before showState(0) and before execute, because both callbacks
        // write into inquiryDialog.
        showInquiryDialog();
        inquiryDialog.showState(0);
        orderRequest.execute();
    }

    @Override protected VehicleQuoteInquiryView getViewIns() {
        return new VehicleQuoteInquiryView(this);
    }

    @Override
    protected void _onClick(View v) {
        super._onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // Tapping the dealer header reloads the list, which is the retry path after showError.
            case R.id.tv_dealer_header_title:
                loadDealers();
                break;
            case R.id.btn_submit_inquiry:
            case R.id.btn_confirm:
                submitInquiry();
                break;
            case R.id.rl_btn_right:
                finish();
                break;
            case R.id.tv_title_right:
                openInterestingVehicles();
                break;
        }
    }

    /**
     * 打开感兴趣的车系界面.
     */
    private void openInterestingVehicles() {
        LogManager.getInstance(this).logEvent("1535");
        Intent intent = new Intent(this, InterestingVehicleActivity.class);
        // Driving-test mode counts as "not by type" here, so it sends the model id under the model
        // key.
        boolean byVehicleType = inquiryMode == InquiryMode.MODE_VEHICLE_TYPE;
        intent.putExtra(byVehicleType ? "extra_vehicle_type_id" : "extra_vehicle_model_id",
                byVehicleType ? vehicleType.getVehicle_type_id() : vehicleModel.getVehicle_model_id());
        startActivity(intent);
    }

    @Override
    public void _onCreate(Bundle savedInstanceState) {
        super._onCreate(savedInstanceState);
        parseIntent();
        // parseIntent already called finish() for an unknown mode; returning here also skips
        // binding views and page logging, which both need a vehicle.
        if (inquiryMode == InquiryMode.UNKNOWN) {
            return;
        }
        initInquiryViews();
        logPageView();
    }

    @Override
    public void _onCreateAndInitialized(List<Result> bundleCondition) {
        super._onCreateAndInitialized(bundleCondition);
        // For UNKNOWN, loadDealers matches no case, so nothing is requested.
        loadDealers();
    }

    @Override
    public void _onDestroy() {
        // Cancels every request this screen may have started, before the base class tears down.
        TaskUtils.cancelTask(dealerListTask);
        TaskUtils.cancelJob(orderRequest);
        TaskUtils.cancelJob(vehicleTypeDealersRequest);
        TaskUtils.cancelTask(removeFromGarageTask);
        TaskUtils.cancelTask(addToGarageTask);
        super._onDestroy();
    }

    @Override public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The collect tip appears once the window is attached and is dismissed by the first
        // checkbox change in onCheckedChanged.
        mViewIns.showCollectTip();
    }

    /**
     * Detaches the checked listener while setting the state so this programmatic change does not
     * call onCheckedChanged and start another add or delete request.
     */
    private void refreshGarageButton(boolean isInGarage) {
        mViewIns.setCheckedListeners(null, R.id.tv_garage);
        mViewIns.setCollectChecked(isInGarage);
        mViewIns.setCheckedListeners(this, R.id.tv_garage);
    }

    private void initInquiryViews() {
        jobTracker = new DialogHelper(this);

        mViewIns.setInquiryMode(inquiryMode);
        mViewIns.bindVehicle(vehicleType, vehicleModel);
        mViewIns.setClickListeners(this, R.id.tv_dealer_header_title, R.id.btn_submit_inquiry);
        // Type mode has no model to read a garage state from, so the checkbox keeps its default
        // there.
        if (inquiryMode != InquiryMode.MODE_VEHICLE_TYPE) {
            mViewIns.setCollectChecked(vehicleModel.isIn_garage());
        }
        mViewIns.setCheckedListeners(this, R.id.tv_garage);
    }

    @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        mViewIns.dismissTip();

        toggleGarage(isChecked);
    }

    private void toggleGarage(boolean isChecked) {
        // The garage entry is keyed by the model id, so both adding and deleting act on the
        // current vehicleModel.
        final int garageId = vehicleModel.getVehicle_model_id();
        if (!isChecked) {
            removeFromGarageTask = new DeleteTask(this, garageId);
            removeFromGarageTask.setCallback(new BaseTask.TaskListener() {
                @Override
                public void onSuccess(BaseTask task, Object obj) {
                    // The cached vehicle is dropped only after the server confirms the delete.
                    CarQuoteCache.getInstance().removeVehicle(garageId);
                    vehicleModel.setIn_garage(false);
                    EventBus.getDefault().post(vehicleModel);
                }

                @Override
                public void onFail(BaseTask task, Object obj) {
                    // Delete failed, so the box goes back to checked; the add branch below reverts
                    // to unchecked the same way.
                    refreshGarageButton(true);
                }
            });
            removeFromGarageTask.execute();
        } else {
            // Driving-test inquiries log their own event id when a model is added to the garage.
            boolean isByDrivingTest = inquiryMode == InquiryMode.DRIVING_TEST;
            LogManager.getInstance(this).logEvent(
                    isByDrivingTest ? "1547" :
                                    "1546");
            int cityId = LocationManager2.getInstance().getCurrentCity().getId();
            addToGarageTask = new AddTask(this, garageId, cityId);
            addToGarageTask.setCallback(new BaseTask.TaskListener() {
                @Override
                public void onSuccess(BaseTask task, Object obj) {
                    vehicleModel.setIn_garage(true);
                    EventBus.getDefault().post(vehicleModel);
                }

                @Override
                public void onFail(BaseTask task, Object obj) {
                    refreshGarageButton(false);
                }
            });
            addToGarageTask.execute();
        }
    }

    /**
     * 创建询价订单.
     *
     * @return 询价订单，询价参数异常则返回null.
     */
    private CarQuoteOrder buildOrder() {
        String name = mViewIns.getOrderName();
        String phone = mViewIns.getOrderPhone();

        // With no dealers loaded the order is dropped silently, with no toast, unlike the form
        // checks below.
        if (dealers.size() <= 0) {
            return null;
        }
        if (StringUtils.isBlank(name)) {
            ToastUtils.makeText(this, "请填写姓名").show();
            return null;
        }
        if (!StringUtils.isMobileNumber(phone)) {
            ToastUtils.makeText(this, "请输入正确的手机号").show();
            return null;
        }

        // 判断是否选择了经销商.
        List<Integer> checkedDealerIds = mViewIns.getCheckedDealerIds();
        int dealerSize = checkedDealerIds.size();
        if (dealerSize <= 0) {
            ToastUtils.makeText(this, "请选择询问的经销商").show();
            return null;
        }

        // 组装请求参数.
        CarQuoteOrder order = new CarQuoteOrder();
        int cityId = LocationManager2.getInstance().getCurrentCity().getId();
        // The id that does not apply to the mode stays -1. For example, in type mode with type id
        // 12 the order carries type 12 and model -1; model and driving-test modes carry type -1.
        int vehicleTypeId = -1, vehicleModelId = -1;

        if (inquiryMode == InquiryMode.MODE_VEHICLE_TYPE) {
            vehicleTypeId = vehicleType.getVehicle_type_id();
        }

        if (inquiryMode == InquiryMode.MODE_VEHICLE_MODEL || inquiryMode == InquiryMode.DRIVING_TEST) {
            vehicleModelId = vehicleModel.getVehicle_model_id();
        }

        order.setCity_id(cityId);
        order.setDealer_ids(checkedDealerIds);
        order.setName(name);
        order.setPhone(phone);
        order.setVehicle_type_id(vehicleTypeId);
        order.setVehicle_model_id(vehicleModelId);
        // The mode's int value tells the server which kind of inquiry this is.
        order.setOrder_type(inquiryMode.getValue());
        return order;
    }

    /**
     * 提交询价请求.
     */
    private void submitInquiry() {
        // The event is logged per mode before validation, so it is recorded even when buildOrder
        // rejects the form.
        switch (inquiryMode) {
            case MODE_VEHICLE_TYPE:
                LogManager.getInstance(this).logEvent("1332");
                break;
            case MODE_VEHICLE_MODEL:
                LogManager.getInstance(this).logEvent("1160");
                break;
            case DRIVING_TEST:
                LogManager.getInstance(this).logEvent("1162");
                break;
        }

        CarQuoteOrder order = buildOrder();
        if (order != null) {
            submitOrder(order);
        }
    }

    /**
     * 解析意图参数.
     */
    private void parseIntent() {
        // 根据intent对比判断询价方式（按车型、按车系、试驾询价）.
        Intent it = getIntent();
        int defaultMode = InquiryMode.UNKNOWN.getValue();
        // An absent extra yields UNKNOWN's value, which maps back to UNKNOWN.
        inquiryMode = InquiryMode.valueOf(it.getIntExtra(EXTRAS_INJUIRY_MODE, defaultMode));
        if (inquiryMode == InquiryMode.UNKNOWN) {
            // finish() does not stop _onCreate, which returns itself before initInquiryViews and
            // logPageView.
            finish();
            return;
        }

        vehicleType = (CarQuoteVehicleType) it.getSerializableExtra(EXTRAS_VEHICLE_TYPE);
        vehicleModel = (CarQuoteVehicleModel) it.getSerializableExtra(EXTRAS_VEHICLE_MODEL);

        // 根据传递的参数修正询价方式，试驾询价保持不变.
        boolean byModel = vehicleModel != null;
        // The mode is recomputed from which extra is present, so a model extra always means model
        // mode and its absence means type mode. For example, an intent saying model mode with no
        // model becomes type mode. Only driving test is kept as given.
        if (inquiryMode != InquiryMode.DRIVING_TEST) {
            inquiryMode = byModel ? InquiryMode.MODE_VEHICLE_MODEL : InquiryMode.MODE_VEHICLE_TYPE;
        }
    }

    /**
     * 根据询价方式来加载不同的经销商列表.
     */
    private void loadDealers() {
        // UNKNOWN has no case, so no dealer request is made.
        switch (inquiryMode) {
            case MODE_VEHICLE_TYPE:
                loadVehicleTypeDealers();
                break;
            case MODE_VEHICLE_MODEL:
            case DRIVING_TEST:
                loadVehicleModelDealers();
                break;
        }
    }

    /**
     * 根据车系id来获取经销商列表.
     */
    private void loadVehicleModelDealers() {
        int cityId = LocationManager2.getInstance().getCurrentCity().getId();
        int vehicleModelId = vehicleModel.getVehicle_model_id();
        dealerListTask = new QuoteModelDealersTask(this, vehicleModelId, cityId, false);
        dealerListTask.setCallback(new BaseTask.TaskListener() {
            @Override
            public void onSuccess(BaseTask task, Object obj) {
                // The response is read from the task itself rather than from the callback
                // argument.
                QuoteModelDealersResp resp = dealerListTask.getDealers();
                // The server's model replaces the one from the intent, so later garage toggles and
                // orders use its id and in-garage state.
                vehicleModel = resp.getVehicle_model();
                List<CarQuoteDealer> dealerList = resp.getDealers();
                dealers.clear();
                dealers.addAll(dealerList);
                // Model mode passes a null type, and the type path below passes a null model; the
                // view tells the two apart by which argument is set.
                mViewIns.showDealers(null, vehicleModel, dealerList);
            }

            @Override
            public void onFail(BaseTask task, Object obj) {
                mViewIns.showError();
            }
        });
        dealerListTask.execute();
    }

    /**
     * 根据车型Id来获取经销商列表.
     */
    private void loadVehicleTypeDealers() {
        // Without a type nothing loads, dealers stays empty, and any submit is dropped by
        // buildOrder.
        if (vehicleType == null) {
            return;
        }

        int cityId = LocationManager2.getInstance().getCurrentCity().getId();
        int vehicleTypeId = vehicleType.getVehicle_type_id();
        vehicleTypeDealersRequest = new ApiJob<>(ApiRequests.getVehicleTypeDealers(cityId, vehicleTypeId));
        // This request shows its own loading dialog, and jobTracker is bound to it; the
        // model-dealer task is not tracked this way.
        vehicleTypeDealersRequest.getStatusConfig()
                .setShowLoading(true)
                .setLoadingDialog(new LoadingDialog(this));
        jobTracker.bindJob(vehicleTypeDealersRequest);
        vehicleTypeDealersRequest.setOnSuccess(new Action1<QuoteVehicleTypeDealersResp>() {
            @Override
            public void call(QuoteVehicleTypeDealersResp resp) {
                // As in the model path, the server's type replaces the intent's copy before the
                // dealers are shown.
                vehicleType = resp.getVehicle_type();
                List<CarQuoteDealer> dealerList = resp.getDealers();
                dealers.clear();
                dealers.addAll(dealerList);
                mViewIns.showDealers(vehicleType, null, dealerList);
            }
        });

        vehicleTypeDealersRequest.setOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                mViewIns.showError();
            }
        }).execute();
    }

    /**
     * 打开页面时的埋点.
     */
    private void logPageView() {
        // Stays null only for UNKNOWN, which never reaches here because _onCreate returns first.
        String eventId = null;
        switch (inquiryMode) {
            case MODE_VEHICLE_TYPE:
                eventId = "1550";
                break;
            case MODE_VEHICLE_MODEL:
                eventId = "1159";
                break;
            case DRIVING_TEST:
                eventId = "1161";
                break;
        }
        LogManager.getInstance(this).logEvent(eventId);
    }

    private void showInquiryDialog() {
        // The dialog receives the mode's int value, and its confirm action is routed back to this
        // activity.
        inquiryDialog = new QuoteStatusDialog(this, inquiryMode.getValue());
        inquiryDialog.setConfirmListener(this);
        inquiryDialog.show();
    }
}
