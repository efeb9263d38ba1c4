/*
 * Activity that runs a recall query for one vehicle and shows the result, in precise mode by VIN
 * or in rough mode by brand, type and sub-type. parseIntent reads the mode and vehicle and starts
 * queryRecall, both on creation and on each new intent. A successful reply first updates the
 * matching stored vehicle, then shows the result and enables the full set of buttons. A failure
 * shows a placeholder whose retry button repeats the query. A screenshot callback, registered on
 * create and removed on destroy, logs an event tied to the shown result.
 */
package cn.briletia.violation.mvp.presenter.recall;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.common.net.client.ClientFactory;
import cn.briletia.common.rx.JobSet;
import cn.briletia.common.rx.Result;
import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.SafePointActivity;
import cn.briletia.martin.activity.web.WebViewActivity;
import cn.briletia.martin.mvp.presenter.MainActivity;
import cn.briletia.martin.mvp.presenter.base.RewriteLifecycleActivity;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.servicelog.LogManager;
import cn.briletia.martin.util.ScreenshotObserver;
import cn.briletia.martin.util.ShareUtils;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.martin.widget.dialog.BannerDialog;
import cn.briletia.common.AppContext;
import cn.briletia.violation.model.beans.recall.ReCallResult;
import cn.briletia.violation.model.beans.recall.ReCallVehicle;
import cn.briletia.violation.model.beans.violation.vehicle.Vehicle;
import cn.briletia.violation.model.beans.violation.vehicle.VehicleRecallInfo;
import cn.briletia.violation.model.beans.violation.vehicle.VehicleSourceType;
import cn.briletia.martin.model.event.violation.VehicleRemindInfoChangedEvent;
import cn.briletia.violation.mvp.vehicle.AddVehicleActivityNew;

import app.violation.ui.RecallSharePagerAdapter;
import app.event.state.StateFlag;
import app.vehicle.manager.VehicleManager;
import violation.recall.view.RecallResultView;

import org.greenrobot.eventbus.EventBus;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import rx.functions.Action1;

public class VehicleReCallQueryResultActivity extends RewriteLifecycleActivity<RecallResultView> {
    public static final String EXTRA_KEY_QUERY_RECALL_VEHICLE = "extra_key_query_recall_vehicle";
    public static final String EXTRA_KEY_IS_PRECISE = "extra_key_is_precise";

    /**
     * Taken from the intent; while it is null no query runs and the result buttons are never
     * enabled.
     */
    private ReCallVehicle recallVehicle;
    /**
     * Null until the first successful reply. Screenshot logging, result logging and the detail
     * dialogs all read it.
     */
    private ReCallResult recallResult;

    /**
     * 是否精查
     */
    private boolean isPrecise;

    /**
     * Set while building the init job set; updateLocalVehicle calls the singleton directly
     * instead.
     */
    private VehicleManager vehicleManager;

    @Override public void _onCreate(Bundle savedInstanceState) {
        super._onCreate(savedInstanceState);
        registerScreenShotObserver();
        parseIntent(getIntent());
        // Before a result arrives only the root and retry buttons respond; showResult adds the
        // rest.
        mViewIns.setClickListeners(this, R.id.button_to_root, R.id.button_retry);
        // Called after parseIntent so the submit bar follows the mode just parsed.
        mViewIns.setSubmitBarVisible(isPrecise);
    }

    @Override public JobSet _onBuildInitJobSet() {
        vehicleManager = VehicleManager.getInstance();
        // Loading the vehicle store is part of the activity's initialization job set.
        return JobSet.create().add(vehicleManager.getLoadJob());
    }

    @Override
    public void _onCreateAndInitialized(List<Result> resultList) {
        super._onCreateAndInitialized(resultList);
    }

    @Override
    protected Class getBackPage() {
        return MainActivity.class;
    }

    @Override protected void _onClick(View v) {
        switch (v.getId()) {
            case R.id.button_to_root:
                openRootPage();
                break;
            case R.id.recall_result_check_proposal:
                showDetailDialog(false);
                addEvent("1774");
                break;
            case R.id.recall_result_check_news:
                showDetailDialog(true);
                addEvent("1775");
                break;
            case R.id.button_retry:
                queryRecall();
                break;
            case R.id.button_right_rectangle:
                // The add-vehicle button logs a different event in each mode before opening the
                // add screen.
                addEvent(isPrecise ? "1773" : "1770");
                gotoAddVehicle();
                break;
            case R.id.button_correct:
                addEvent("1771");
                gotoPreciseQuery();
                break;
            case R.id.instruction:
                openWebPage();
                break;
            default:
                super._onClick(v);
                break;
        }
    }

    private void addEvent(String logType) {
        LogManager.getInstance(this).logEvent(logType);
    }

    private void showResult(final ReCallResult result) {
        recallResult = result;
        // recallVehicle is non-null here because queryRecall returns early without it. The last
        // argument is true when the queried vehicle's id is zero or negative.
        mViewIns.setRecallResult(result, isPrecise, recallVehicle.getVehicle_id() <= 0);
        mViewIns.setClickListeners(this, R.id.button_to_root, R.id.button_right_rectangle, R.id.recall_result_check_proposal, R.id.recall_result_check_news,
                R.id.button_correct, R.id.button_retry, R.id.instruction);
        logResultEvent();
    }

    private void parseIntent(Intent intent) {
        if (intent == null) return;
        // A missing flag means a rough query.
        isPrecise = intent.getBooleanExtra(EXTRA_KEY_IS_PRECISE, false);
        Serializable serializable = intent.getSerializableExtra(EXTRA_KEY_QUERY_RECALL_VEHICLE);
        // A missing or wrongly typed extra keeps any vehicle from an earlier intent.
        if (serializable instanceof ReCallVehicle) {
            recallVehicle = (ReCallVehicle) serializable;
        }
        // Querying from here means every parsed intent re-runs the query with the values just
        // read.
        queryRecall();
    }


    private void showDetailDialog(final boolean showNews)  {
        BannerDialog recallNewsDialog = new BannerDialog(this);

        // The adapter shows the news or the proposal depending on showNews, and gets a null detail
        // if no result has arrived.
        RecallSharePagerAdapter adapter = new RecallSharePagerAdapter(this, new ShareUtils.ShareCallbackImpl(this, null, 0L, false));
        adapter.setRecallMode(showNews, recallResult == null ? null : recallResult.getDetail());

        recallNewsDialog.hideCloseButton();
        recallNewsDialog.setAdapter(adapter);
        recallNewsDialog.show();
    }

    private void logResultEvent() {
        // Picks one of four events by mode and outcome. For example, a precise query that found a
        // recall logs 1745, and a rough one that found none logs 1739.
        if (recallResult == null) return;
        if (isPrecise) {
            addEvent(recallResult.is_recall() ? "1745" : "1743");
        } else {
            addEvent(recallResult.is_recall() ? "1741" : "1739");
        }
    }


    private void queryRecall() {
        if (recallVehicle == null) return;

        // The loading state stays until one of the two callbacks hides it.
        mViewIns.showLoading();
        ApiRequest call;
        if (isPrecise) {
            call = ApiRequests.checkRecallByVin(
                    recallVehicle.getVin(), recallVehicle.getVehicle_id());
        } else {
            // The last argument is 1 when the page was entered from a push, otherwise 0.
            call = ApiRequests.checkRecall(
                    recallVehicle.getBrand_id(), recallVehicle.getType_id(), recallVehicle.getSub_type_id(),
                    recallVehicle.getVehicle_id(), isEnterFromPush() ? 1 : 0);
        }

        // the recall query may take long, so the read timeout is raised and retries are disabled
        OkHttpClient client = ClientFactory.getApiClient().newBuilder()
                .readTimeout(90 * 1000, TimeUnit.MILLISECONDS).retryOnConnectionFailure(false).build();
        // Only this request uses the adjusted client. Building it through newBuilder keeps the
        // shared client's other settings.
        call = call.toBuilder().setClient(client).build();

        new ApiJob<ReCallResult>(call).onSuccess(new Action1<ReCallResult>() {
            @Override
            public void call(final ReCallResult result) {
                // The stored vehicle is updated and its change event posted before the result is
                // drawn.
                updateLocalVehicle(result);
                mViewIns.hideLoading();
                mViewIns.showContent();
                showResult(result);
            }
        }).setOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                mViewIns.hideLoading();
                // The placeholder view offers the retry button, which calls queryRecall again.
                mViewIns.showPlaceholder();
            }
        }).execute();
    }

    private void registerScreenShotObserver() {
        ScreenshotObserver.registerCallback(VehicleReCallQueryResultActivity.class.getName(), new ScreenshotObserver.ScreenshotListener() {
            @Override
            public void onScreenshot() {
                // Screenshots taken before a result arrives are not logged. After that, the event
                // depends on mode and outcome, as in logResultEvent, and is logged through the
                // application context.
                if (recallResult == null) return;
                if (isPrecise) {
                    LogManager.getInstance(AppContext.getContext()).logEvent(recallResult.is_recall() ? "1789" : "1788");
                } else {
                    LogManager.getInstance(AppContext.getContext()).logEvent(recallResult.is_recall() ? "1787" : "1786");
                }
            }
        });
    }

    @Override
    public void _onResume() {
        super._onResume();
        // Each resume sends a page-browsing event whose page name separates the precise page from
        // the rough one.
        SensorsTracker.create("appPageBrowsing")
                .putString(AnalyticsEventKeys.Common.subordinateChannel,"示例通用")
                .putString(AnalyticsEventKeys.Common.pageName,isPrecise ? "精查结果页面":"粗查结果页面")
                .send();
    }

    @Override
    public void _onDestroy() {
        super._onDestroy();
        // Removes the callback registered in registerScreenShotObserver, which is keyed by this
        // activity's class name.
        ScreenshotObserver.unregisterCallback(getComponentName().getClassName());
    }

    @Override protected RecallResultView getViewIns() {return new RecallResultView(this);}
    /**
     * An intent delivered to the existing instance re-parses the extras and queries again.
     */
    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        parseIntent(intent);
    }

    private void gotoAddVehicle() {
        Intent intent = new Intent(this, AddVehicleActivityNew.class);
        intent.putExtra("extra_add_recall_vehicle", recallVehicle);
        intent.putExtra("extra_vehicle_source", VehicleSourceType.RECALL_PAGE);
        startActivity(intent);

        EventBus.getDefault().post(new StateFlag(false));
    }

    private void openRootPage() {
        Intent intent;
        // From a push, the back page starts in a fresh task that replaces the current one;
        // otherwise SafePointActivity is brought forward. In both cases CLEAR_TOP with SINGLE_TOP
        // reuses an existing instance and drops the activities above it, and this page then
        // finishes.
        if (isEnterFromPush()) {
            intent = new Intent(this, getBackPage());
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

    private void gotoPreciseQuery() {
        Intent intent = new Intent(this, PreciseQueryActivity.class);
        if (isEnterFromPush()) {
            // The push flag is forwarded along with the vehicle, under the same extra key this
            // page reads.
            intent.putExtra("extra_enter_from_push", true);
        }
        intent.putExtra(EXTRA_KEY_QUERY_RECALL_VEHICLE, recallVehicle);
        startActivity(intent);
    }

    private void openWebPage() {
        addEvent("1767");
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("extra_url", "https://u.company.example/1D8");
        startActivity(intent);
    }

    private void updateLocalVehicle(ReCallResult result) {
        if (recallVehicle == null || result == null) return;
        // Looks up the stored vehicle with the queried id; nothing changes if there is none.
        Vehicle vehicle = (VehicleManager.getInstance().findVehicle(recallVehicle.getVehicle_id()));
        if (vehicle == null) return;
        // Each of brand, type and sub-type that the stored vehicle has must equal the queried one,
        // or the reply is not applied. A null field on the stored side does not block the update.
        if (vehicle.getVehicle_brand() != null && vehicle.getVehicle_brand().getBrand_id() != recallVehicle.getBrand_id()) return;
        if (vehicle.getVehicle_type() != null && vehicle.getVehicle_type().getVehicle_type_id() != recallVehicle.getType_id()) return;
        if (vehicle.getVehicle_sub_type() != null
                && vehicle.getVehicle_sub_type().getVehicle_sub_type_id() != recallVehicle.getSub_type_id()) return;
        // Creates recall info if it is missing, then sets the status to 0 and copies the recall
        // flag and news from the reply.
        if (vehicle.getVehicle_recall_info() == null) vehicle.setVehicle_recall_info(new VehicleRecallInfo());
        vehicle.getVehicle_recall_info().setRecall_status(0);
        vehicle.getVehicle_recall_info().setIs_recall(result.is_recall());
        vehicle.getVehicle_recall_info().setRecall_news(result.getRecall_news());
        // Precise mode may only refine the body number. Rough mode adopts the queried brand, type
        // and sub-type, which also fills in any that were null.
        if (isPrecise) {
            String vehicleVin = vehicle.getBody_num();
            String serverVin = recallVehicle.getVin();
            if (isBodyNumMatch(vehicleVin, serverVin)) {
                vehicle.setBody_num(serverVin);
            }
        } else {
            vehicle.setVehicle_brand(recallVehicle.getVehicle_brand());
            vehicle.setVehicle_type(recallVehicle.getVehicle_type());
            vehicle.setVehicle_sub_type(recallVehicle.getVehicle_sub_type());
        }
        // Persists the changed vehicle, then posts an event carrying its id.
        VehicleManager.getInstance().updateVehicle(vehicle, false);
        EventBus.getDefault().post(new VehicleRemindInfoChangedEvent(vehicle.getVehicle_id()));
    }

    /**
     * True when both strings are non-blank with at least four characters and the VIN ends with the
     * body number's last four. For example, body number AB1234 matches VIN LFV2A21K5X3001234, so
     * the stored body number becomes the full VIN, while a three-character body number never
     * matches.
     */
    private boolean isBodyNumMatch(String vehicleBodyNum, String recallVin) {
        if (StringUtils.isBlank(vehicleBodyNum) || vehicleBodyNum.length() < 4) return false;
        if (StringUtils.isBlank(recallVin) || recallVin.length() < 4) return false;

        return recallVin.endsWith(vehicleBodyNum.substring(vehicleBodyNum.length() - 4));
    }
}
