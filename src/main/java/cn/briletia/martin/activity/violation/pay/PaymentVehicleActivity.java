/*
 * Lists the user's vehicles with their unhandled violation count and fine, followed by a footer
 * with a payment description, and sends taps to payment, login or an unavailable-payment page.
 * reload runs LoadVehiclesTask, which fetches the list from the API, replaces the
 * ViolationVehicleRepo contents and loads hint text for the first plate. When it completes,
 * updateList reads the repository back into VehicleAdapter. Repository change results redraw
 * through the same method, and a RESULT_OK from a child screen triggers reload again.
 */
package cn.briletia.martin.activity.violation.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.briletia.common.exception.CustomException;
import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.common.rx.Result;
import cn.briletia.common.rx.JobSet;
import cn.briletia.common.widget.AsyncImageView;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseClickActivity;
import cn.briletia.martin.activity.account.login.LoginDispatchActivity;
import cn.briletia.martin.activity.violation.vehicle.AddVehicleActivity;
import app.api.AccountApi;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.model.beans.violation.vehicle.Vehicle;
import cn.briletia.martin.model.beans.violation.vio.ViolationPaymentTextInfo;
import cn.briletia.martin.model.beans.violation.vio.ViolationPaymentVehicleList;
import cn.briletia.martin.model.beans.violation.vio.ViolationPaymentVehicleList.ViolationPaymentVehicle;
import cn.briletia.martin.model.repo.PaySuccessConfig;
import cn.briletia.martin.model.repo.UserRepository;
import cn.briletia.martin.model.repo.ViolationVehicleRepo;
import cn.briletia.martin.model.repo.VehicleRepository;
import cn.briletia.martin.mvp.presenter.MainActivity;
import cn.briletia.martin.servicelog.ServiceLogger;
import cn.briletia.martin.task.async.BaseAsyncTask;
import cn.briletia.martin.task.async.ViolationPaymentInfoLoader;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.martin.util.VehicleUtils;
import cn.briletia.martin.util.analytics.EventTracker;
import cn.briletia.martin.widget.FontTextView;
import cn.briletia.martin.widget.dialog.MessageDialog;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class PaymentVehicleActivity extends BaseClickActivity implements AdapterView.OnItemClickListener {
    
    /**
     * These request codes let onActivityResult tell a returning payment screen from a returning
     * login screen.
     */
    private final int paymentRequestCode = 10;
    private final int loginRequestCode = 11;
    
    private View emptyView;
    
    private VehicleAdapter adapter;
    
    /**
     * Set to this activity first thing in onCreateViews, so click and item handlers can use it as
     * their context.
     */
    private Context context;
    
    PullToRefreshListView vehicleList;
    
    @Override
    public void onCreateViews(Bundle savedInstanceState) {
        context = this;
        setTitle("违章缴费");
        addTitleTextButton(R.id.help, "服务说明");
        emptyView = findViewById(R.id.empty_text);
        vehicleList = (PullToRefreshListView) findViewById(R.id.listview);
        // Pull-to-refresh takes the same reload path as the first load.
        vehicleList.setOnRefreshListener(new OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                reload();
            }
        });
        adapter = new VehicleAdapter();
        vehicleList.setAdapter(adapter);
        vehicleList.setOnItemClickListener(this);
        vehicleList.setShowRefreshTextWhenEmpty(true);
    }
    
    @Override
    public JobSet createObservable() {
        // Watches the vehicle, payment-vehicle and pay-success repositories; ViolationVehicleRepo
        // and PaySuccessConfig are the ones updateList and the adapter read from.
        return JobSet.create().add(VehicleRepository.getInstance().observe())
                             .add(ViolationVehicleRepo.getInstance().observe())
                             .add(PaySuccessConfig.getInstance().observe());
    }
    
    @Override
    public void onDataReady() {
        // Each data-ready signal starts a full network reload, not just a redraw.
        reload();
    }
    
    @Override
    protected int getLayoutId() {
        return R.layout.activity_volation_payment_vehicle;
    }

    @Override
    protected boolean isDefaultEnabled() {
        return false;
    }
    
    @Override
    public void onDataResults(List<Result> results) {
        super.onDataResults(results);
        // Passing false redraws from the repository without the empty-state check, so the empty
        // view is hidden here even when there are no vehicles.
        updateList(false);
    }

    @Override
    public void _onClick(View v) {
        switch (v.getId()) {
        case R.id.help:
            EventTracker.onEvent(context,"PAYMENT_VEHICLE_HELP");
            RedirectUtils.redirect(context, "http://payment-help.example/violation-payment-help.html", "服务说明", 1);
            break;
        case R.id.text_add_vehicle:
            ServiceLogger.getInstance(this).log("1262");
            // Adding a vehicle opens the login dispatcher with AddVehicleActivity as its target
            // class extra, rather than opening that screen directly.
            Intent intent = new Intent(this, LoginDispatchActivity.class);
            intent.putExtra("extra_target_class", AddVehicleActivity.class);
            startActivity(intent);
            break;
        default:
            super._onClick(v);
        }
    }
    
    /**
     * The empty view is shown only when the flag is true and the repository list is null or empty,
     * and log 1261 is written only when the view turns visible from hidden. In every other case
     * the view is hidden. The list is then written back to the repository and handed to the
     * adapter.
     */
    private void updateList(boolean isShowVehicleChangedDialog) {
        List<ViolationPaymentVehicle> vehicles = ViolationVehicleRepo.getInstance().getVehicles();
        if (isShowVehicleChangedDialog && (vehicles == null || vehicles.isEmpty())) {
            if (emptyView.getVisibility() != View.VISIBLE) {
                ServiceLogger.getInstance(this).log("1261");
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            emptyView.setVisibility(View.GONE);
        }
        ViolationVehicleRepo.getInstance().setVehicles(vehicles);
        adapter.setVehicles(vehicles);
        adapter.notifyDataSetChanged();
    }
    
    /**
     * Shows one row per vehicle followed by a single footer row. For example, 3 vehicles give a
     * count of 4, with rows 0 to 2 for vehicles and row 3 for the footer. A null or empty list
     * gives a count of 0, so no footer appears.
     */
    private class VehicleAdapter extends BaseAdapter {
        
        private final int TYPE_VEHICLE = 0;
        private final int TYPE_FOOTER = 1;
        
        private List<ViolationPaymentVehicle> vehicles;
        private String description;
        
        @Override
        public Object getItem(int position) {
            return getVehicle(position);
        }
        
        public void setVehicles(List<ViolationPaymentVehicle> vehicles) {
            this.vehicles = vehicles;
            // The description is read again only when the vehicles are set, so the footer text is
            // refreshed together with the list.
            this.description = PaySuccessConfig.getInstance().getDescription();
        }
        
        @Override
        public int getItemViewType(int position) {
            // Only the position equal to the list size is the footer.
            return (vehicles != null && (position == vehicles.size())) ? 
                    TYPE_FOOTER : TYPE_VEHICLE;
        }
        
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getCount() {
            return vehicles != null && !vehicles.isEmpty() ? (vehicles.size() + 1) : 0;
        }
        
        /**
         * Returns null for the footer position and for any out-of-range index, so onItemClick
         * ignores taps on those rows.
         */
        public ViolationPaymentVehicle getVehicle(int position) {
            if (this.vehicles != null && position < this.vehicles.size()
                    && position >= 0) {
                return this.vehicles.get(position);
            }
            return null;
        }
        
        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getItemViewType(position) == TYPE_VEHICLE?
                    getVehicleView(position, convertView) : getFooterView(position, convertView);
        }
        
        private View getVehicleView(int position, View convertView) {
            // Recycled views only come from rows of the same type, because getViewTypeCount
            // reports two types; that is why every field is set again on each call.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.list_item_payment_vehicle, null);
            }
            AsyncImageView photo = (AsyncImageView) convertView.findViewById(R.id.vehicle_image);
            TextView plate_num = (TextView) convertView.findViewById(R.id.plate_num);
            TextView unhandle_vio = (TextView) convertView.findViewById(R.id.unhandle_vio);
            FontTextView fine = (FontTextView) convertView.findViewById(R.id.fine);
            View view_pay = convertView.findViewById(R.id.pay);
            TextView no_violation = (TextView) convertView.findViewById(R.id.no_violation);
            ViolationPaymentVehicle vehicle = getVehicle(position);
            if (vehicle != null) {
                if (photo != null) {
                    photo.setImageUrl(vehicle.getVehicle_img_url());
                } 
                plate_num.setText(vehicle.getLicense_plate_num());
                unhandle_vio.setText(vehicle.getUnhandled_violation_count() + "");
                // Zero or negative counts are gray and positive counts are blue; the fine below
                // follows the same rule.
                if (vehicle.getUnhandled_violation_count() <= 0) {
                    unhandle_vio.setTextColor(getResources().getColor(R.color.text_gray));
                } else {
                    unhandle_vio.setTextColor(getResources().getColor(R.color.blue));
                }
                fine.setTextWithLimit("￥" + vehicle.getUnhandled_violation_fine());
                if (vehicle.getUnhandled_violation_fine() <= 0) {
                    fine.setTextColor( getResources().getColor(R.color.text_gray));
                } else {
                    fine.setTextColor(getResources().getColor(R.color.blue));
                }
                
                // The pay control shows only when payment is available and there are violations.
                // Available with none shows the no-violation label, and unavailable shows the
                // not-supported label.
                if(vehicle.isViolation_payment_available()){
                    if (vehicle.getUnhandled_violation_count() > 0) {
                        no_violation.setVisibility(View.GONE);
                        view_pay.setVisibility(View.VISIBLE);
                    } else {
                        no_violation.setText("暂无\n违章");
                        no_violation.setVisibility(View.VISIBLE);
                        view_pay.setVisibility(View.GONE);
                    }
                    
                }else{
                    no_violation.setText("暂不\n支持");
                    no_violation.setVisibility(View.VISIBLE);
                    view_pay.setVisibility(View.GONE);
                }
                
            }
            return convertView;
        }
        
        private View getFooterView(int position, View convertView) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.list_item_payment_vehicle_description, null);
            }

            TextView descriptionText = (TextView) convertView.findViewById(R.id.description);
            descriptionText.setText(this.description);
            
            return convertView;
        }
    }
    
    void reload() {
        // The spinner is shown and the empty view hidden before the task starts; on completion the
        // spinner stops and updateList(true) runs with the empty-state check.
        vehicleList.setRefreshing(true);
        emptyView.setVisibility(View.GONE);
        LoadVehiclesTask loadTask = new LoadVehiclesTask(this);
        loadTask.setCallback(new BaseAsyncTask.LoadListener() {

            @Override
            public void onComplete() {
                if (vehicleList != null) {
                    vehicleList.onRefreshComplete();
                    updateList(true);
                }
            }
        });
        loadTask.execute();
    }
    
    /**
     * The task's results reach the screen through ViolationVehicleRepo, which updateList reads
     * after completion.
     */
    private class LoadVehiclesTask extends BaseAsyncTask {
        
        private ViolationPaymentVehicleList vehicles;
        private ViolationPaymentTextInfo textInfo;

        public LoadVehiclesTask(Context context) {
            super(context);
        }

        @Override
        protected Object doWork() throws CustomException {
            vehicles = (ViolationPaymentVehicleList) AccountApi.execute(ApiRequests.getPaymentVehicles());
            // A null response leaves the repository untouched. Otherwise it is cleared before the
            // new list is saved, so vehicles missing from the response disappear.
            if (vehicles != null) {
                ViolationVehicleRepo.getInstance().clear();
                ViolationVehicleRepo.getInstance().saveVehicleList(vehicles);
                if (vehicles.size() > 0) { // 只查询第一辆车的车牌号对应的提示文案
                    String plate_num = vehicles.get(0).getLicense_plate_num();
                    if (plate_num != null) {
                        // The plate is normalised before the hint-text request, and a null plate
                        // skips the request.
                        ApiRequest request = ApiRequests.getPaymentTextInfo(VehicleUtils.normalizePlateNum(plate_num));
                        textInfo = ViolationPaymentInfoLoader.load(taskContext, request);
                    }
                }
            }
            // The result is a fixed 1 whatever was loaded.
            return 1;
        }
        
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ListView positions count header rows, so those are subtracted to get the adapter index;
        // with one header, tapping position 1 selects vehicle 0.
        int idx = position - ((ListView) vehicleList.getRefreshableView()).getHeaderViewsCount();
        ViolationPaymentVehicleList.ViolationPaymentVehicle vehicle = adapter.getVehicle(idx);
        if (vehicle != null) {
            // When payment is available, a logged-out user goes to login for a result, a vehicle
            // with violations goes to payment, and one without gets a toast. When it is not
            // available, a non-SMALL series gets a toast and a SMALL one opens the unavailable
            // page with its wish URL.
            if(vehicle.isViolation_payment_available()){
                if (!UserRepository.getInstance().isLoggedIn()) { // 没登录，转去登录
                    Intent intent = new Intent(context, LoginDispatchActivity.class);
                    startActivityForResult(intent, loginRequestCode);
                } else {
                    if (vehicle.getUnhandled_violation_count() > 0) {
                        EventTracker.onEvent(context, "PAYMENT_VEHICLE_ENTRY");
                        Intent intent = new Intent(context, ViolationPaymentActivity.class);
                        // The payment screen receives a Vehicle built from this payment entry
                        // rather than the entry itself.
                        intent.putExtra("extra_vehicle", new Vehicle(vehicle));
                        intent.putExtra("extra_entry", "life");
                        startActivityForResult(intent, paymentRequestCode);
                    } else {
                        EventTracker.onEvent(context, "PAYMENT_NO_VIO");
                        ToastUtils.make(context, "暂时没有可缴费违章").show();
                    }
                }
            } else {
                if(vehicle.getVehicle_series_type() != Vehicle.VehicleSeriesType.SMALL){
                    ToastUtils.make(context, "大型车辆暂不支持缴费").show();
                }else{
                    EventTracker.onEvent(context, "PAYMENT_UNAVALIABLE");
                    Intent intent = new Intent(context, PaymentUnavailableActivity.class);
                    intent.putExtra("extra_url", vehicle.getWish_url());
                    startActivity(intent);
                }
            }
        }
    }
    
    private void showAccountChangedDialog(){
        MessageDialog messageDialog = new MessageDialog(this);
        messageDialog.setTitle("温馨提示");
        messageDialog.setMessage("账户信息发生变化，请重新选择车辆");
        messageDialog.setPositiveButton("确定", null);
        messageDialog.show();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK reloads the list. After a login it first shows the dialog saying the
        // account changed and the vehicle must be chosen again.
        if(resultCode == RESULT_OK){
            if (requestCode == loginRequestCode) {
                showAccountChangedDialog();
            }
            reload();
        }
    }
    
    @Override
    protected Class getParentActivityClass() {
        return MainActivity.class;
    }
}
