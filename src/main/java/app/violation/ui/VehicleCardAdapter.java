/*
 * Shows one card per vehicle in a view pager and reuses a card view per vehicle id across
 * rebuilds. Each card's buttons first mark that vehicle's new violations as read. They then open
 * either the payment flow, behind the login screen, or the violation list, and log analytics.
 * setVehicles replaces the list, and because every page reports POSITION_NONE, the pager rebuilds
 * all pages.
 */
package app.violation.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import app.vehicle.manager.VehicleManager;
import app.license.view.VehicleCardView;
import cn.briletia.account.activity.login.LoginActivity;
import cn.briletia.common.AppContext;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.martin.servicelog.LogManager;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.violation.activity.pay.ViolationPaymentActivity;
import cn.briletia.violation.activity.vio.ViolationListActivity;
import cn.briletia.violation.model.beans.violation.vehicle.Vehicle;
import cn.briletia.violation.model.event.violation.ViolationRefreshEvent;
import cn.briletia.violation.util.FromType;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VehicleCardAdapter extends PagerAdapter {

    private Activity activity;
    private List<Vehicle> vehicles = new ArrayList<>();
    /**
     * Card cache keyed by vehicle id. Entries are added but never removed here, and getPageViews
     * hands out the live map.
     */
    private HashMap<Integer, VehicleCardView> pageViews = new HashMap<>();

    public VehicleCardAdapter(Activity activity) {
        this.activity = activity;
    }

    private void logClick(String elementName) {
        SensorsTracker.create("appElementClick")
                .putString(AnalyticsEventKeys.Common.pageName, "查违章首页")
                .putString(AnalyticsEventKeys.Common.elementName, elementName)
                .send();
    }

    private void openViolationList(Vehicle vehicle) {
        Intent intent = new Intent(activity, ViolationListActivity.class);
        intent.putExtra("extra_from", FromType.fromVehicleCard);
        intent.putExtra("extra_vehicle", vehicle);
        activity.startActivity(intent);
    }

    private void openPayment(Vehicle vehicle) {
        // Goes through the login activity, which gets the payment activity as its target. The
        // result comes back to the activity with request code 10.
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("extra_target_class", ViolationPaymentActivity.class);
        intent.putExtra("EXTRA_SHOULD_DO_JUMP_AFTER_LOGIN", false);
        intent.putExtra("extra_vehicle", vehicle);
        activity.startActivityForResult(intent, 10);
    }

    /**
     * Vehicles with no new violations are left untouched. Otherwise the saved read time is the
     * later of now and the vehicle's update time, which is in seconds and is multiplied by 1000.
     * Then the count is zeroed, the vehicle is saved through VehicleManager, and a refresh event
     * is posted on the default EventBus.
     */
    private void markViolationsRead(Vehicle vehicle) {
        if (vehicle.getNew_violation_count() <= 0) {
            return;
        }
        // Store the read time so these violations are no longer counted as new
        long timeInMillisOfCurrentTime = Math.max(System.currentTimeMillis(),
                vehicle.getViolation_update_time() * 1000L);
        PreferenceUtils.putLong(VehicleManager.getInstance().buildReadTimeKey(vehicle),
                timeInMillisOfCurrentTime);
        vehicle.setNew_violation_count(0);
        VehicleManager.getInstance().updateVehicle(vehicle, false);
        EventBus.getDefault().post(new ViolationRefreshEvent());
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Forces the pager to destroy and recreate every page on notifyDataSetChanged, so cards
        // always rebind after setVehicles.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position >= 0 && position < vehicles.size()) {
            return vehicles.get(position).getLicense_plate_num();
        }
        return super.getPageTitle(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // A cached card for this vehicle id is reused, so it gets current data and fresh listeners
        // on each call.
        int vehicleId = vehicles.get(position).getVehicle_id();
        VehicleCardView vehicleCardView = pageViews.get(vehicleId);

        if (vehicleCardView == null) {
            vehicleCardView = new VehicleCardView(activity);
            vehicleCardView.onCreateView(LayoutInflater.from(AppContext.getContext()), null);
            pageViews.put(vehicleId, vehicleCardView);
        }

        vehicleCardView.showVehicle(activity, vehicles.get(position));
        // The listeners look up the vehicle by position at click time, from the list as it is
        // then, not the vehicle bound here.
        vehicleCardView.setCardClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogManager.getInstance(activity).logEvent("1468");
                Vehicle vehicle = vehicles.get(position);
                markViolationsRead(vehicle);
                openPayment(vehicle);
                logClick("查违章首页-车辆卡片-快速缴费按钮");
            }
        });
        vehicleCardView.setDetailClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogManager.getInstance(activity).logEvent("1466");
                Vehicle vehicle = vehicles.get(position);
                markViolationsRead(vehicle);
                openViolationList(vehicle);
                logClick("查违章首页-车辆卡片-查看违章按钮");
            }
        });

        container.addView(vehicleCardView.getRootView());
        return vehicleCardView.getRootView();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return vehicles.size();
    }

    /**
     * Bounds-checked lookup that returns null for an empty list or an out-of-range index instead
     * of throwing.
     */
    public Vehicle getVehicle(int index) {
        return vehicles == null || vehicles.isEmpty() || index < 0 || index >= vehicles.size()
                ? null : vehicles.get(index);
    }

    public HashMap<Integer, VehicleCardView> getPageViews() {
        return pageViews;
    }

    /**
     * Copies the given items into the adapter's own list, so later changes to the caller's list do
     * not show until setVehicles is called again.
     */
    public void setVehicles(List<Vehicle> list) {
        vehicles.clear();
        vehicles.addAll(list);
        notifyDataSetChanged();
    }
}
