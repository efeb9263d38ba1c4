/*
 * Lists the user's vehicles for paying traffic-violation fines, and reloads them on every resume,
 * on pull-to-refresh and after a child screen returns RESULT_OK. LoadVehiclesTask replaces the
 * contents of the shared PaymentVehicleManager singleton. refreshList then reads the list back
 * from that manager, sorts it and hands it to VehicleAdapter, which appends a footer row with the
 * payment notice from ViolationRepo. Tapping a row routes the user to login, payment, a toast or
 * PaymentUnavailableActivity, depending on whether the vehicle is payable, the login state and the
 * violation count. The empty view is hidden while loading and shown only after a load ends with no
 * vehicles.
 */
package cn.briletia.violation.activity.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.briletia.account.activity.login.LoginActivity;
import cn.briletia.account.model.session.AccountManager;
import cn.briletia.common.AppContext;
import cn.briletia.common.task.BaseTask;
import cn.briletia.common.exception.CustomException;
import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.common.rx.JobSet;
import cn.briletia.common.rx.Result;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseFrameActivity2;
import cn.briletia.martin.mvp.presenter.MainActivity;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.net.CachedRequests;
import cn.briletia.martin.servicelog.LogManager;
import cn.briletia.martin.task.base.ApiTask;
import cn.briletia.martin.util.ImageLoader;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.martin.util.analytics.AnalyticsHelper;
import cn.briletia.martin.widget.FontTextView;
import cn.briletia.martin.widget.dialog.AlertDialog2;
import cn.briletia.violation.model.beans.violation.vehicle.Vehicle;
import cn.briletia.violation.model.beans.violation.vio.ViolationPaymentTextInfo;
import cn.briletia.violation.model.beans.violation.vio.ViolationPaymentVehicleList;
import cn.briletia.violation.mvp.vehicle.AddVehicleActivityNew;
import cn.briletia.violation.util.VehicleUtils;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import app.vehicle.manager.PaymentVehicleManager;
import app.vehicle.manager.VehicleManager;
import app.vehicle.manager.ViolationRepo;
import app.violation.vehicle.task.PaymentTextTask;

import java.util.List;

public class PaymentVehicleActivity extends BaseFrameActivity2 implements AdapterView.OnItemClickListener {

    private Context context;
    private ListView listView;
    private VehicleAdapter adapter;
    private View emptyView;
    private SmartRefreshLayout refreshLayout;

    /**
     * Request codes that let onActivityResult tell the payment screen's result from the login
     * screen's result.
     */
    private final int REQUEST_VIOLATION_PAYMENT = 10;
    private final int REQUEST_LOGIN = 11;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_payment_vehicle;
    }

    @Override
    public void _onCreate(Bundle savedInstanceState) {
        context = this;
        setTitle("违章缴费");

        addTextButton(R.id.helpButton, "常见问题");
        emptyView = findViewById(R.id.emptyLayout);
        listView = findViewById(R.id.listView);
        refreshLayout = findViewById(R.id.refreshLayout);
        // Only pull-to-refresh is used, and it reloads the whole list; there is no paging.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadVehicles();
            }
        });
        adapter = new VehicleAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    protected boolean isFrameOptionEnabled() {
        return false;
    }

    @Override
    public void _onCreateAndInitialized(List<Result> results) {
        super._onCreateAndInitialized(results);
        // Passes false so the empty view stays hidden before the first network load finishes, even
        // if the manager holds no vehicles yet.
        refreshList(false);
    }

    @Override
    public JobSet _onBuildInitJobSet() {
        // The init jobs load both vehicle stores and ViolationRepo, whose payment notice
        // VehicleAdapter shows in its footer.
        return JobSet.create().add(
                VehicleManager.getInstance().getLoadJob()).add(
                PaymentVehicleManager.getInstance().getLoadJob()).add(
                ViolationRepo.getInstance().getLoadJob());
    }

    @Override
    public void _onResume() {
        loadVehicles();
    }

    @Override
    protected Class getBackPage() {
        return MainActivity.class;
    }

    private void showAccountChangedDialog() {
        AlertDialog2 dialog = new AlertDialog2(this);
        dialog.setTitle("温馨提示");
        dialog.setMessage("账户信息发生变化，请重新选择车辆");
        dialog.setPositiveButton("确定", null);
        dialog.show();
    }

    /**
     * updateEmpty decides whether a null or empty list may show the empty view; with false the
     * view is always hidden. The log event fires only when the view changes from hidden to
     * visible. Because loadVehicles hides it first, each load that ends empty logs once.
     */
    private void refreshList(boolean updateEmpty) {
        List<ViolationPaymentVehicleList.ViolationPaymentVehicle> vehicles =
                PaymentVehicleManager.getInstance().getPaymentVehicles();
        if (updateEmpty && (vehicles == null || vehicles.isEmpty())) {
            if (emptyView.getVisibility() != View.VISIBLE) {
                LogManager.getInstance(this).logEvent("1261");
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            emptyView.setVisibility(View.GONE);
        }

        PaymentVehicleManager.getInstance().sortByPayment(vehicles);
        adapter.setVehicles(vehicles);
        adapter.notifyDataSetChanged();
    }

    private void loadVehicles() {
        // Hidden first so a stale empty state does not stay on screen during the request.
        emptyView.setVisibility(View.GONE);
        LoadVehiclesTask task = new LoadVehiclesTask(this);
        task.setCallback(new BaseTask.TaskListener() {
            @Override
            public void onSuccess(BaseTask task, Object result) {
                // Success and failure both redraw from PaymentVehicleManager, so a failed request
                // still shows whatever the manager held before. finishRefresh(false) marks the
                // pull-to-refresh as failed.
                refreshList(true);
                refreshLayout.finishRefresh();
            }

            @Override
            public void onFail(BaseTask task, Object result) {
                refreshList(true);
                refreshLayout.finishRefresh(false);
            }
        });
        task.execute();
    }

    @Override
    public void _onClick(View v) {
        switch (v.getId()) {
            case R.id.helpButton:
                AnalyticsHelper.addEvent(context, "PAYMENT_VEHICLE_HELP");
                RedirectUtils.openUrl(context, "http://help.example/violation-payment-help.html", "常见问题", 1);
                break;
            case R.id.refreshButton:
                // Opens login with AddVehicleActivityNew as the target class. The list itself is
                // not reloaded here; that happens in _onResume when the user returns.
                LogManager.getInstance(this).logEvent("1262");
                Intent intent = new Intent(this, LoginActivity.class);
                intent.putExtra("extra_target_class", AddVehicleActivityNew.class);
                startActivity(intent);
                break;
            default:
                super._onClick(v);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ListView positions count header views, so the adapter index is shifted by their number.
        // With no headers and 3 vehicles, tapping the footer gives index 3. getItem(3) returns
        // null, so the tap is ignored.
        final int index = position - listView.getHeaderViewsCount();
        final ViolationPaymentVehicleList.ViolationPaymentVehicle item = adapter.getItem(index);
        if (item == null) {
            return;
        }

        // Payable vehicles need a login, then at least one unhandled violation. Vehicles that
        // cannot be paid get a toast or the unavailable page, depending on series type.
        if (item.isViolation_payment_available()) {
            //可以缴费
            if (!AccountManager.getInstance().isLoggedIn()) {
                // After a successful login, onActivityResult shows the account-changed dialog,
                // which asks the user to pick a vehicle again, and then reloads the list.
                startActivityForResult(new Intent(context, LoginActivity.class), REQUEST_LOGIN);
            } else {
                if (item.getUnhandled_violation_count() > 0) {
                    AnalyticsHelper.addEvent(context, "PAYMENT_VEHICLE_ENTRY");
                    Intent intent = new Intent(context, ViolationPaymentActivity.class);
                    // The payment screen receives a Vehicle built from this list item, together
                    // with the entry tag "life".
                    intent.putExtra("extra_vehicle", new Vehicle(item));
                    intent.putExtra("extra_entry", "life");
                    startActivityForResult(intent, REQUEST_VIOLATION_PAYMENT);
                } else {
                    AnalyticsHelper.addEvent(context, "PAYMENT_NO_VIO");
                    ToastUtils.makeText(context, "暂时没有可缴费违章").show();
                }
            }

        } else {
            //不可以缴费
            if (item.getVehicle_series_type() != Vehicle.VehicleSeriesType.SMALL) {
                // Vehicles of any series other than SMALL only get a toast saying large vehicles
                // are not supported. Only SMALL ones open the unavailable page, with the item's
                // wish URL passed as extra_url.
                ToastUtils.makeText(context, "大型车辆暂不支持缴费").show();
            } else {
                AnalyticsHelper.addEvent(context, "PAYMENT_UNAVALIABLE");
                Intent intent = new Intent(context, PaymentUnavailableActivity.class);
                intent.putExtra("extra_url", item.getWish_url());
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK reloads; a cancelled login or payment leaves the list as it was.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_LOGIN) {
                showAccountChangedDialog();
            }
            loadVehicles();
        }
    }

    /**
     * Fetches the vehicle list through CachedRequests. A non-null list clears
     * PaymentVehicleManager before saving, so vehicles missing from the response disappear. A null
     * list leaves the previous contents in place.
     */
    private class LoadVehiclesTask extends ApiTask {
        private ViolationPaymentVehicleList vehicleList;
        private ViolationPaymentTextInfo textInfo;


        public LoadVehiclesTask(Context context) {
            super(context);
        }

        @Override
        protected Object request() throws CustomException {
            vehicleList = CachedRequests.loadRequest(
                    ApiRequests.getViolationPaymentVehicles());
            if (vehicleList != null) {
                PaymentVehicleManager.getInstance().clearAll();
                PaymentVehicleManager.getInstance().saveVehicles(vehicleList);
                if (vehicleList.size() > 0) {
                    // The payment document is requested only for the first vehicle's plate,
                    // formatted by VehicleUtils, and only when that plate is non-null.
                    String plate = vehicleList.get(0).getLicense_plate_num();
                    if (plate != null) {
                        ApiRequest request = ApiRequests.getViolationPaymentDocument(
                                VehicleUtils.formatPlateNum(plate));
                        textInfo = PaymentTextTask.requestPaymentInfo(context, request);
                    }
                }
            }
            // The result is a constant; the listener in loadVehicles reads its data from
            // PaymentVehicleManager, not from this value.
            return 1;
        }
    }

    /**
     * Rows are the vehicles followed by one footer. With 3 vehicles, getCount is 4: positions 0 to
     * 2 are vehicle rows and position 3 is the footer. With no vehicles the count is 0, so no
     * footer is drawn either.
     */
    private class VehicleAdapter extends BaseAdapter {

        private final int VIEW_TYPE_VEHICLE = 0;
        private final int VIEW_TYPE_FOOTER = 1;

        private List<ViolationPaymentVehicleList.ViolationPaymentVehicle> vehicles;
        private String tipText;

        public void setVehicles(List<ViolationPaymentVehicleList.ViolationPaymentVehicle> vehicles) {
            this.vehicles = vehicles;
            // The notice is read again from ViolationRepo on each call, so the footer shows the
            // repo's current value after every refresh.
            tipText = ViolationRepo.getInstance().getPaymentNotice();
        }

        @Override
        public int getCount() {
            if (vehicles == null || vehicles.isEmpty()) {
                return 0;
            }
            return vehicles.size() + 1;
        }

        @Override
        public ViolationPaymentVehicleList.ViolationPaymentVehicle getItem(int position) {
            // Out-of-range positions, including the footer position equal to vehicles.size(),
            // return null; callers treat null as "no vehicle here".
            if (vehicles == null || position >= vehicles.size() || position < 0) {
                return null;
            }
            return vehicles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Only the position just past the last vehicle is the footer; every other position is
            // a vehicle row.
            if (vehicles != null && position == vehicles.size()) {
                return VIEW_TYPE_FOOTER;
            }
            return VIEW_TYPE_VEHICLE;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (getItemViewType(position) == VIEW_TYPE_VEHICLE) {
                return getVehicleView(position, convertView);
            } else {
                return getFooterView(position, convertView);
            }
        }

        /**
         * Recycled rows are refilled in full. Every branch below sets both typeView and payLayout
         * visibility, so no state carries over from the vehicle the row showed before.
         */
        private View getVehicleView(int position, View convertView) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.listitem_vehicle_in_payment, null);
            }

            ImageView imgView = convertView.findViewById(R.id.carImage);
            TextView plateView = convertView.findViewById(R.id.plateText);
            TextView countView = convertView.findViewById(R.id.violationCountText);
            FontTextView fineView = convertView.findViewById(R.id.violationFineText);
            View payLayout = convertView.findViewById(R.id.payLayout);
            TextView typeView = convertView.findViewById(R.id.typeText);

            ViolationPaymentVehicleList.ViolationPaymentVehicle vehicle = getItem(position);
            if (vehicle == null) {
                return convertView;
            }

            if (imgView != null) {
                ImageLoader.loadUrl(AppContext.getContext(), vehicle.getVehicle_img_url())
                        .placeholder(R.drawable.default_car)
                        .error(R.drawable.default_car)
                        .into(imgView);
            }
            plateView.setText(vehicle.getLicense_plate_num());
            countView.setText(vehicle.getUnhandled_violation_count() + "");
            // Counts and fines of zero or less use the dark colour, and positive values use the
            // other colour; the same rule is applied to the fine below.
            if (vehicle.getUnhandled_violation_count() <= 0) {
                countView.setTextColor(getResources().getColor(R.color.global_font_h_dark));
            } else {
                countView.setTextColor(getResources().getColor(R.color.global_font_h));
            }
            fineView.setTextWithLimit("￥" + vehicle.getUnhandled_violation_fine());
            if (vehicle.getUnhandled_violation_fine() <= 0) {
                fineView.setTextColor(getResources().getColor(R.color.global_font_h_dark));
            } else {
                fineView.setTextColor(getResources().getColor(R.color.global_font_h));
            }
            // Three row states: payable with violations shows the pay layout, payable with none
            // shows the "no violations" label, and not payable shows the "not supported" label.
            if (vehicle.isViolation_payment_available()) {
                if (vehicle.getUnhandled_violation_count() > 0) {
                    //可以缴费
                    typeView.setVisibility(View.GONE);
                    payLayout.setVisibility(View.VISIBLE);
                } else {
                    // 暂时没有违章
                    typeView.setText("暂无\n违章");
                    typeView.setVisibility(View.VISIBLE);
                    payLayout.setVisibility(View.GONE);
                }
            } else {
                // 暂不支持缴费
                typeView.setText("暂不\n支持");
                typeView.setVisibility(View.VISIBLE);
                payLayout.setVisibility(View.GONE);
            }

            return convertView;
        }

        private View getFooterView(int position, View convertView) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.listitem_vehicle_in_payment_footer, null);
            }
            TextView textView = convertView.findViewById(R.id.tipText);
            // Shows the notice captured in setVehicles, which may be null if ViolationRepo has
            // none.
            textView.setText(tipText);
            return convertView;
        }
    }
}
