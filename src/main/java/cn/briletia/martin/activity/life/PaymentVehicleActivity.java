/*
 * Lists the user's vehicles for violation payment in a pull-to-refresh list, sorted by
 * VehicleComparator. RefreshVehiclesTask reloads them on each resume and reports to
 * VehicleRefreshCallback. A tap on a payable vehicle with unhandled violations opens
 * ViolationPaymentActivity for a result. A payable vehicle with none only gets a toast, and a
 * vehicle that cannot pay opens PaymentUnavailableActivity with its wish URL; each branch logs its
 * own analytics event.
 */
package cn.briletia.martin.activity.life;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.briletia.martin.R;
import cn.briletia.martin.activity.BaseActivity3;
import cn.briletia.martin.activity.mainpage.MainActivity;
import cn.briletia.martin.data.VehicleManager;
import cn.briletia.martin.model.json.Vehicle;
import cn.briletia.martin.model.json.ViolationPaymentVehicleList.ViolationPaymentVehicle;
import cn.briletia.martin.model.UserInfoStore;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.martin.util.analytics.Analytics;
import cn.briletia.common.widget.ToastUtils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PaymentVehicleActivity extends BaseActivity3 implements AdapterView.OnItemClickListener{

	VehicleManager vehicleManager;
	PullToRefreshListView vehicleListView;
	private VehicleListAdapter vehicleAdapter;
	private View emptyView;

    /**
     * Request code for the ViolationPaymentActivity launch.
     */
    private final int requestCode = 10;

	private Context context;

	private Comparator<ViolationPaymentVehicle> vehicleComparator = new VehicleComparator(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Context and vehicleManager are set before super.onCreate, so they already exist if the
		// base class runs initViews, whose updateList reads them.
		context = this;
		vehicleManager = new VehicleManager(context);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		super.initViews();
		setTitle("违章缴费");
		addTitleButton(R.id.service_description_button, "服务说明");
		emptyView = findViewById(R.id.empty_layout_setting);
		vehicleListView = (PullToRefreshListView) findViewById(R.id.vehicle_list);
		vehicleListView.setOnRefreshListener(new VehicleRefreshListener(this));
		vehicleAdapter = new VehicleListAdapter(this);
		vehicleListView.setAdapter(vehicleAdapter);
		vehicleListView.setOnItemClickListener(this);
		// The first fill passes false, so the stored list shows without the empty view while the
		// refresh runs.
		updateList(false);
	}

	@Override
	protected boolean isTitleBarHidden() {
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshVehicles();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_payment_vehicle;
	}

	/**
	 * 刷新车辆列表
	 */
	final void refreshVehicles() {
		// The spinner is shown before the task starts; stopping it and updating the list are left
		// to VehicleRefreshCallback.
		vehicleListView.setRefreshing(true);
		RefreshVehiclesTask task = new RefreshVehiclesTask(context, this);
		task.setCallback(new VehicleRefreshCallback(this));
		task.execute();
	}

	/**
	 * @param updateBrand
	 *            为 true 且列表为空时显示空视图
	 */
	private void updateList(boolean updateBrand) {
		List vehicles = vehicleManager.getVehicles();
		if (updateBrand && (vehicles == null || vehicles.isEmpty())) {
			emptyView.setVisibility(View.VISIBLE);
			return;
		}
		emptyView.setVisibility(View.GONE);
		Collections.sort(vehicles, vehicleComparator);
		vehicleAdapter.setData(vehicles, UserInfoStore.getInstance().getUserInfo());
		vehicleAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Positions include the list's header views, so their count is subtracted. Example: one
		// header and position 1 give index 0.
		int index = position
				- ((ListView) vehicleListView.getRefreshableView()).getHeaderViewsCount();
		ViolationPaymentVehicle vehicle = vehicleAdapter.getVehicle(index);
		// A null vehicle from the adapter is ignored.
		if (vehicle != null) {
			if(vehicle.isViolation_payment_available()){
                if(vehicle.getUnhandled_violation_count() > 0){
                    Analytics.onEvent(context, "PAYMENT_VEHICLE_ENTRY");
                    Intent intent = new Intent(context, ViolationPaymentActivity.class);
                    // The payment vehicle is converted to a Vehicle, and the entry tag marks this
                    // life-section entry.
                    intent.putExtra("extra_vehicle", new Vehicle(vehicle));
                    intent.putExtra("extra_entry", "life");
                    startActivityForResult(intent, requestCode);
                } else {
                    Analytics.onEvent(context, "PAYMENT_NO_VIO");
                    ToastUtils.makeText(context, "暂时没有可缴费违章").show();
                }
			} else {
                Analytics.onEvent(context, "PAYMENT_UNAVALIABLE");
                Intent intent = new Intent(context, PaymentUnavailableActivity.class);
                intent.putExtra("extra_url", vehicle.getWish_url());
                startActivity(intent);
			}
		}

	}

	@Override
	protected Class getParentClass() {
		return MainActivity.class;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.service_description_button:
			Analytics.onEvent(context, "PAYMENT_VEHICLE_HELP");
        	RedirectUtils.openUrl(
        			context,
        			"http://help.example/payment/violation-payment-help.html",
        			"服务说明", 1);
        	break;
        default:
        	super.onClick(v);
		}
	}

}
