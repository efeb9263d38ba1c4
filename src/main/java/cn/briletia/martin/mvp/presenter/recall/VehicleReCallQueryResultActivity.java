/*
 * Shows the recall result for the ReCallVehicle passed in the intent and writes the outcome back
 * to the user's cached vehicle. loadFromIntent reads the precise flag and the vehicle, then
 * requestRecallResult chooses a VIN-based or model-based request and runs it on a client built
 * from the shared provider. updateVehicleRecall copies the recall status into the matching cached
 * vehicle and posts a change event, and showResult renders the result and wires the action
 * buttons. Button handlers retry, go home, share, open a precise query, or go to adding the
 * vehicle; adding the vehicle also tells the query screen not to show its reminder dialog.
 */
package cn.briletia.martin.mvp.presenter.recall;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.briletia.common.net.client.HttpClientProvider;
import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.rx.JobSet;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.SafePointActivity;
import cn.briletia.martin.activity.violation.vehicle.AddVehicleActivity;
import cn.briletia.martin.activity.web.WebViewActivity;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.model.beans.recall.ReCallResult;
import cn.briletia.martin.model.beans.recall.ReCallVehicle;
import cn.briletia.martin.model.beans.violation.vehicle.Vehicle;
import cn.briletia.martin.model.beans.violation.vehicle.VehicleRecallInfo;
import cn.briletia.martin.model.event.recall.ReminderToggleEvent;
import cn.briletia.martin.model.event.violation.VehicleRemindInfoChangedEvent;
import cn.briletia.martin.model.repo.VehicleRepository;
import cn.briletia.martin.mvp.adapter.RecallShareAdapter;
import cn.briletia.martin.mvp.presenter.MainActivity;
import cn.briletia.martin.mvp.presenter.base.BasePresenterActivity;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.martin.mvp.view.recall.VehicleReCallResultView;
import cn.briletia.martin.servicelog.ServiceLogger;
import cn.briletia.martin.util.CallbackRegistry;
import cn.briletia.martin.util.ShareHelper;
import cn.briletia.martin.util.StringUtils2;
import cn.briletia.martin.widget.dialog.ShareDialog;

import org.greenrobot.eventbus.EventBus;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.ab;

public class VehicleReCallQueryResultActivity extends BasePresenterActivity {
    /**
     * Kept for result logging and as the share payload; it stays null until showResult runs.
     */
    ReCallResult result;
    private ReCallVehicle vehicle;

    /**
     * Read from each incoming intent and defaults to false.
     */
    boolean isPreciseQuery;

    private VehicleRepository vehicleRepo;


    @Override
    protected BaseView createPresenterView() {
        return createView();
    }
    @Override
    public void onPresenterCreate(Bundle savedInstanceState) {
        super.onPresenterCreate(savedInstanceState);

        registerPageCallback();
        // Runs before setPreciseQuery so the view receives the flag taken from the intent.
        loadFromIntent(getIntent());
        ((VehicleReCallResultView) presenterView).setOnClickListener(this, R.id.tv_finish, R.id.tv_retry);
        ((VehicleReCallResultView) presenterView).setPreciseQuery(isPreciseQuery);
    }

    @Override
    public JobSet createInitTask() {
        vehicleRepo = VehicleRepository.getInstance();
        // The cached vehicles are loaded so updateVehicleRecall can find the queried vehicle by
        // its id.
        return JobSet.create().add(vehicleRepo.loadVehiclesTask());
    }

    @Override
    public void onInitFinished(List vehicles) {
        super.onInitFinished(vehicles);
    }

    @Override
    protected Class getHomeActivityClass() {
        return MainActivity.class;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent re-reads the flag and re-requests. If it carries no ReCallVehicle, the
        // previous vehicle is queried again.
        loadFromIntent(intent);
    }

    private void loadFromIntent(Intent data) {
        if (data != null) {
            isPreciseQuery = data.getBooleanExtra("extra_key_is_precise", false);
            Serializable vehicleObject = data.getSerializableExtra("extra_key_query_recall_vehicle");
            // Any other payload leaves vehicle as it was; on first launch it stays null and
            // requestRecallResult does nothing.
            if (vehicleObject instanceof ReCallVehicle) {
                vehicle = (ReCallVehicle) vehicleObject;
            }

            requestRecallResult();
        }
    }

    // 获取召回结果
    private void requestRecallResult() {
        // With no vehicle, neither the request nor the loading state starts.
        if (vehicle != null) {
            ((VehicleReCallResultView) presenterView).showLoading();

            ApiRequest request;
            // The precise request sends the VIN and vehicle id; the other request sends brand,
            // type and sub-type ids plus the vehicle id.
            if (isPreciseQuery) {
                request = ApiRequests.getPreciseRecallResult(vehicle.getVin(), vehicle.getVehicle_id());
            } else {
                request = ApiRequests.getRecallResult(vehicle.getBrand_id(), vehicle.getType_id(),
                        vehicle.getSub_type_id(), vehicle.getVehicle_id());
            }

            ab client = HttpClientProvider.getInstance().newClientBuilder()
                    .b(90000L, TimeUnit.MILLISECONDS).a(false).a();
            // The request is rebuilt to use this separately built client instead of its default
            // one.
            request = request.newBuilder().client(client).build();
            new ApiJob<>(request)
                    .onSuccess(new ResultSuccessCallback(this))
                    .onError(new ResultErrorCallback(this))
                    .execute();
        }
    }

    // 更新爱车数据
    private void updateVehicleRecall(ReCallResult result) {
        if (vehicle != null && result != null) {
            Vehicle cacheVehicle = VehicleRepository.getInstance().getVehicle(vehicle.getVehicle_id());
            // Writes back only when each of the cached brand, type and sub-type is either unset or
            // has the same id as the queried one. For example, cached 3/12/unset against a queried
            // 3/12/40 matches, while a queried brand 5 skips the update.
            if (cacheVehicle != null && (cacheVehicle.getVehicle_brand() == null || cacheVehicle.getVehicle_brand().getBrand_id() == vehicle.getBrand_id())
                    && (cacheVehicle.getVehicle_type() == null || cacheVehicle.getVehicle_type().getVehicle_type_id() == vehicle.getType_id())
                    && (cacheVehicle.getVehicle_sub_type() == null || cacheVehicle.getVehicle_sub_type().getVehicle_sub_type_id() == vehicle.getSub_type_id())) {
                if (cacheVehicle.getVehicle_recall_info() == null) {
                    cacheVehicle.setVehicle_recall_info(new VehicleRecallInfo());
                }

                // Status is reset to 0, and the recall flag and news are copied from the result.
                cacheVehicle.getVehicle_recall_info().setRecall_status(0);
                cacheVehicle.getVehicle_recall_info().setIs_recall(result.is_recall());
                cacheVehicle.getVehicle_recall_info().setRecall_news(result.getRecall_news());

                // A precise query replaces the cached body number with the VIN only when their
                // last four characters match. A model query overwrites the cached brand, type and
                // sub-type instead.
                if (isPreciseQuery) {
                    String cacheBodyNum = cacheVehicle.getBody_num();
                    String selectedBodyNum = vehicle.getVin();
                    if (isBodyNumMatch(cacheBodyNum, selectedBodyNum)) {
                        cacheVehicle.setBody_num(selectedBodyNum);
                    }
                } else {
                    cacheVehicle.setVehicle_brand(vehicle.getVehicle_brand());
                    cacheVehicle.setVehicle_type(vehicle.getVehicle_type());
                    cacheVehicle.setVehicle_sub_type(vehicle.getVehicle_sub_type());
                }
                VehicleRepository.getInstance().saveVehicle(cacheVehicle, false);
                // Posted after saving, so listeners that read the repository see the updated
                // vehicle.
                EventBus.getDefault().post(new VehicleRemindInfoChangedEvent(cacheVehicle.getVehicle_id()));
            }
        }
    }

    // 显示查询结果
    private void showResult(ReCallResult result) {
        // The view's third argument is true when the queried vehicle id is 0 or below.
        this.result = result;
        ((VehicleReCallResultView) presenterView).showResult(result, isPreciseQuery, vehicle.getVehicle_id() <= 0);
        ((VehicleReCallResultView) presenterView).setOnClickListener(this,
                R.id.tv_finish,
                R.id.tv_query_violation,
                R.id.tv_no_recall_share,
                R.id.tv_recall_share,
                R.id.tv_precise_query,
                R.id.tv_retry,
                R.id.tv_question);
        logResultEvent();
    }

    // 两个车架号都不少于4位且后四位一致
    private boolean isBodyNumMatch(String cacheBodyNum, String selectedBodyNum) {
        // Example: a cached "ABC12345" and a VIN ending in "2345" match; a cached "123" never
        // matches, because both values need at least four characters.
        if (!StringUtils2.isEmpty(cacheBodyNum) && cacheBodyNum.length() >= 4
                && !StringUtils2.isEmpty(selectedBodyNum) && selectedBodyNum.length() >= 4 && selectedBodyNum.endsWith(cacheBodyNum.substring(cacheBodyNum.length() - 4))) {
            return true;
        }
        return false;
    }

    private void logResultEvent() {
        // Logs one of four events, depending on precise versus model query and recall versus no
        // recall.
        if (result != null) {
            if (isPreciseQuery) {
                logEvent(result.is_recall() ? "1745" : "1743");
            } else {
                logEvent(result.is_recall() ? "1741" : "1739");
            }
        }
    }

    private void logEvent(String eventId) {
        ServiceLogger.getInstance(this).log(eventId);
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.tv_retry:
                // Retries with the current vehicle and flag.
                requestRecallResult();
                break;
            case R.id.tv_finish:
                navigateHome();
                break;
            case R.id.tv_query_violation:
                logEvent(isPreciseQuery ? "1773" : "1770");
                openAddVehicle();
                break;
            case R.id.tv_precise_query:
                logEvent("1771");
                openPreciseQuery();
                break;
            case R.id.tv_no_recall_share:
                showShareDialog(false);
                logEvent("1774");
                break;
            case R.id.tv_recall_share:
                showShareDialog(true);
                logEvent("1775");
                break;
            case R.id.tv_question:
                openQuestionPage();
                break;
            default:
                super.onViewClick(v);
                break;
        }
    }

    private void navigateHome() {
        Intent intent;
        // When needRefresh() is true, home starts in a fresh task; otherwise it returns to
        // SafePointActivity. In both cases CLEAR_TOP and SINGLE_TOP reuse an existing instance,
        // and this screen finishes.
        if (needRefresh()) {
            intent = new Intent(this, getHomeActivityClass());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent = new Intent(this, SafePointActivity.class);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        startActivity(intent);
        finish();
    }

    private void showShareDialog(boolean isRecall) {
        ShareDialog shareDialog = new ShareDialog(this);
        RecallShareAdapter adapter = new RecallShareAdapter(this, new ShareHelper.ShareOptions(this, null, 0L, false));
        // The adapter gets a null detail when no result has arrived.
        adapter.setShareData(isRecall, result != null ? result.getDetail() : null);
        shareDialog.prepare();
        shareDialog.setAdapter(adapter);
        shareDialog.show();
    }

    private void openQuestionPage() {
        logEvent("1767");
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("extra_url", "https://links.example/1D8");
        startActivity(intent);
    }

    private void openPreciseQuery() {
        Intent intent = new Intent(this, PreciseQueryActivity.class);
        if (needRefresh()) {
            // The needRefresh() state is passed on as the enter-from-push extra.
            intent.putExtra("extra_enter_from_push", true);
        }
        intent.putExtra("extra_key_query_recall_vehicle", vehicle);
        startActivity(intent);
    }

    private void openAddVehicle() {
        Intent addVehicle = new Intent(this, AddVehicleActivity.class);
        addVehicle.putExtra("extra_add_recall_vehicle", vehicle);
        startActivity(addVehicle);

        // Received by the query screen's onBackEvent, which turns off its first-query reminder
        // dialog for the request 101 return.
        EventBus.getDefault().post(new ReminderToggleEvent(false));
    }

    protected VehicleReCallResultView createView() {
        return new VehicleReCallResultView(this);
    }

    @Override
    public void onPresenterDestroy() {
        super.onPresenterDestroy();
        // Matches registerPageCallback, which uses the same class name.
        CallbackRegistry.unregister(getComponentName().getClassName());
    }

    private void registerPageCallback() {
        CallbackRegistry.register(VehicleReCallQueryResultActivity.class.getName(), new ResultPageCallback(this));
    }
}
