/*
 * Coupon picker for a refuel order, built on BaseCouponActivity, which it supplies with a data
 * source, totals, selection handling and row binding. The RefuelOrder is read lazily from the
 * intent; each method that needs it calls loadRefuelOrder first, so whichever method the base
 * class calls first still has it. A picked coupon is stored on that same order object as either
 * the regular or the VIP coupon, depending on couponType. Rows for coupons valid at several
 * stations get a tappable link that loads stations near the last known location and lists them in
 * a dialog.
 */
package cn.briletia.oil.activity;

import android.content.Intent;
import android.location.Location;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.briletia.account.activity.pay.BaseCouponActivity;
import cn.briletia.account.model.beans.Coupon;
import cn.briletia.common.task.BaseTask;
import cn.briletia.common.util.ScreenUtils;
import cn.briletia.common.util.StringUtils;
import cn.briletia.location.locate.LocationProvider;
import cn.briletia.martin.R;
import cn.briletia.martin.util.DistanceFormatter;
import cn.briletia.martin.util.MartinStringUtils;
import cn.briletia.martin.widget.dialog.AlertDialog2;
import cn.briletia.oil.model.OilStation;
import cn.briletia.oil.model.RefuelOrder;
import cn.briletia.oil.task.OilCouponListTask;
import cn.briletia.oil.task.OilStationListTask;

import java.util.List;

public class RefuelCouponActivity extends BaseCouponActivity {
    public static final String EXTRA_REFUEL_ORDER = "extra_refuel_order";
    public static final String EXTRA_MAX_REFUEL_MONEY = "extra_max_refuel_money";
    public static final String EXTRA_COUPON_TYPE = "extra_coupon_type";
    public static final String EXTRA_HAS_USER_INPUT = "extra_has_user_input";
    private RefuelOrder refuelOrder;
    private int couponType;

    @Override
    protected CouponDataSource createDataSource() {
        loadRefuelOrder();
        // When the intent has no max-amount extra, the max defaults to 10000.
        double maxMoney = getIntent().getDoubleExtra(EXTRA_MAX_REFUEL_MONEY, 10000);
        // When the has-input flag is true (the default), the order's origin fee is used; otherwise
        // the max is used. For example, if the flag is false and there is no max extra, the amount
        // is 10000.
        double inputMoney = getIntent().getBooleanExtra(EXTRA_HAS_USER_INPUT, true) ? refuelOrder.getOrigin_fee() : maxMoney;
        // Defaults to 0, which neither branch of onCouponSelected handles, so picking a coupon
        // then leaves the order unchanged.
        couponType = getIntent().getIntExtra(EXTRA_COUPON_TYPE, 0);
        OilCouponListTask couponListTask = new OilCouponListTask(this, refuelOrder.getOil_name(), inputMoney,
                refuelOrder.getOil_station_id(), refuelOrder.getCity_id(), refuelOrder.isDirect_payment_available(), couponType);
        couponListTask.setShowProgress(true);
        return couponListTask;
    }

    @Override
    protected String getDescription() {
        // Savings are the origin fee minus the Weiche fee. For example, 300 and 285.5 give 14.5,
        // shown with two decimals; zero or negative savings return null.
        double hasSavedMoney = getOriginalTotal() - getTotalPrice();
        return hasSavedMoney > 0 ? "易行为您节省¥" + MartinStringUtils.formatDecimal(hasSavedMoney, 2) : null;
    }

    @Override
    protected void onCouponSelected(Coupon coupon) {
        // type 1 is a normal coupon, type 2 a VIP coupon
        if (couponType == 1){
            refuelOrder.setCoupon(coupon);
        } else if (couponType == 2){
            refuelOrder.setVipCoupon(coupon);
        }
    }

    @Override
    protected double getOriginalTotal() {
        loadRefuelOrder();
        return refuelOrder.getOrigin_fee();
    }

    @Override
    protected double getTotalPrice() {
        loadRefuelOrder();
        return refuelOrder.getWeiche_fee();
    }

    /**
     * Caches the order after the first read, so later calls return the same object and any coupon
     * set on it stays there.
     */
    private void loadRefuelOrder() {
        if (refuelOrder == null){
            refuelOrder = (RefuelOrder) getIntent().getSerializableExtra(EXTRA_REFUEL_ORDER);
        }
    }

    @Override
    public void onBackPressed(Coupon coupon, Intent data) {
        // The intent built by the base class is returned unchanged as the result.
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBindView(View view, final Coupon coupon, int position, boolean isSelected) {
        // The row's views come from the CouponViewHolder stored as the view's tag.
        CouponViewHolder holder = (CouponViewHolder) view.getTag();
        final TextView badgeTv = holder.availableStationTv;
        // More than one station shows "N stations available, view list", with the last four
        // characters (the "view list" part) tappable, coloured and underlined. Exactly one station
        // with a non-empty name shows that name. Every other case, including one station with no
        // name, shows "all stations available".
        if (coupon.getOil_station_count() > 1) {
            SpannableString ss = new SpannableString(coupon.getOil_station_count() + "家油站可用，查看列表");
            ss.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    loadNearbyStations(coupon);
                }
            }, ss.length() - 4, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.primary)), ss.length() - 4, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new UnderlineSpan(), ss.length() - 4, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Without LinkMovementMethod, the ClickableSpan would not receive taps.
            badgeTv.setMovementMethod(LinkMovementMethod.getInstance());
            badgeTv.setText(ss);
        } else if (coupon.getOil_station_count() == 1 && StringUtils.isNotEmpty(coupon.getAvailable_oil_station_name())) {
            badgeTv.setText(coupon.getAvailable_oil_station_name());
        } else {
            badgeTv.setText("全部油站可用");
        }
        // The title colour is reset on every bind because row views are reused; only unactivated
        // coupons that are not selected switch to the primary colour.
        holder.titleView.setTextColor(-13421773);
        if(coupon.getActivation_status() == Coupon.ActivationStatus.ACTIVATED){
            holder.activationIv.setVisibility(View.VISIBLE);
            holder.activationIv.setImageResource(R.drawable.ic_coupon_label_already_activated);
        } else if(coupon.getActivation_status() == Coupon.ActivationStatus.UNACTIVATED){
            if (!isSelected){
                holder.titleView.setTextColor(getResources().getColor(R.color.primary));
            }
            holder.activationIv.setVisibility(View.VISIBLE);
            holder.activationIv.setImageResource(R.drawable.ic_coupon_label_not_yet_activated);
        } else {
            holder.activationIv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoginStateChanged() {
        // Reloads the coupon list whenever the login state changes.
        initCoupons();
    }

    private void loadNearbyStations(Coupon coupon){
        Location location = LocationProvider.INSTANCE.getLastLocation();
        // With no last known location, nothing is loaded and no message is shown.
        if (location == null) {
            return;
        }
        OilStationListTask task = new OilStationListTask(this, coupon.getCoupon_id(), location.getLatitude(), location.getLongitude(), 20);
        task.setCallback(new BaseTask.TaskListener() {
            @Override
            public void onSuccess(BaseTask task, Object result) {
                List<OilStation> stations = ((OilStationListTask) task).getOilStations();
                showStationDialog(stations);
            }

            // A failed station query shows nothing extra here.
            @Override
            public void onFail(BaseTask task, Object result) {

            }
        });
        task.execute();
    }

    private void showStationDialog(final List<OilStation> stations) {
        ListView listview = new ListView(this);
        listview.setPadding(0,0,0, ScreenUtils.dpToPx(this, 25));
        listview.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // A null station list gives zero rows, so getItem and getItemId are never reached
                // for it.
                return stations != null ? stations.size() : 0;
            }

            @Override
            public Object getItem(int position) {
                return stations.get(position);
            }

            @Override
            public long getItemId(int position) {
                return stations.get(position).getOil_station_id();
            }

            @Override
            public boolean isEnabled(int position) {
                // Every row is disabled, so the list only displays stations and cannot be tapped.
                return false;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view;
                // Reuses convertView when one is given and inflates a new row only when it is
                // null.
                if (convertView == null) {
                    view = getLayoutInflater().inflate(R.layout.view_oil_station_item, parent, false);
                } else {
                    view = convertView;
                }
                OilStation station = (OilStation) getItem(position);
                TextView oilStationName = view.findViewById(R.id.oil_station_item_name_tv);
                TextView oilStationAddress = view.findViewById(R.id.oil_station_item_address_tv);
                TextView oilStationDistance = view.findViewById(R.id.oil_station_item_distance_tv);
                oilStationName.setText(station.getName());
                oilStationAddress.setText(station.getAddress());
                oilStationDistance.setText(DistanceFormatter.formatDistance(station.getDistance()));
                return view;
            }
        });
        AlertDialog2.Builder builder = new AlertDialog2.Builder(this);
        builder.setTitle2("可用油站").setCustomView(listview);
        builder.show();
    }
}
