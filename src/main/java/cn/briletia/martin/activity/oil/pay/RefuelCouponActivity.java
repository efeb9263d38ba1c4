/*
 * Shows the coupon-selection step for a refuel payment, reusing the payment screen it extends and
 * feeding it a fuel order read from the launching intent. The intent supplies the order, a coupon
 * type and an amount cap; these drive the pay task, the fee figures and the savings line. The
 * order is loaded lazily by every hook, so whichever hook runs first reads it from the intent. A
 * chosen coupon is written onto the shared order, and a coupon row can open a dialog listing the
 * stations that accept it.
 */
package cn.briletia.martin.activity.oil.pay;

import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.briletia.common.util.ScreenUtils;
import cn.briletia.map.location.AddressedLocation;
import cn.briletia.map.location.LocationManager;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.violation.pay.ViolationPayActivity2;
import cn.briletia.martin.model.beans.Coupon;
import cn.briletia.martin.model.beans.oil.pay.RefuelOrder;
import cn.briletia.martin.model.beans.oil.station.OilStation;
import cn.briletia.martin.task.oil.FetchStationsTask;
import cn.briletia.martin.task.oil.RefuelPayTask;
import cn.briletia.martin.util.StringUtils2;
import cn.briletia.martin.widget.dialog.MessageDialog;

import java.util.List;

public class RefuelCouponActivity extends ViolationPayActivity2 {
    private RefuelOrder refuelOrder;
    /**
     * Set in createPayTask and read by applyCoupon: 1 stores a regular coupon, 2 a VIP coupon, any
     * other value stores nothing; it stays 0 until createPayTask runs.
     */
    private int couponType;

    @Override
    public void initViews() {
        initBaseViews();
    }

    /**
     * Reads the intent only while the field is null, so later calls keep the same order object and
     * coupons set by applyCoupon stay on it.
     */
    private void loadOrder() {
        if (refuelOrder == null) {
            refuelOrder = (RefuelOrder) getIntent().getSerializableExtra("extra_refuel_order");
        }
    }

    @Override
    protected SummaryPresenter createPayTask() {
        loadOrder();
        double maxRefuelMoney = getIntent().getDoubleExtra("extra_max_refuel_money",10000);
        couponType = getIntent().getIntExtra("extra_coupon_type", 0);
        // Uses the order's origin fee when the user entered an amount (the default is true),
        // otherwise the cap; e.g. the flag false with no cap extra gives 10000.
        double refuelMoney = getIntent().getBooleanExtra("extra_has_user_input",true)?refuelOrder.getOrigin_fee():maxRefuelMoney;
        RefuelPayTask task = new RefuelPayTask(this, refuelOrder.getOil_name(),
                refuelMoney , refuelOrder.getOil_station_id(),
                refuelOrder.getCity_id(), refuelOrder.isDirect_payment_available(), couponType);
        task.setShowProgress(true);
        return task;
    }

    @Override
    protected double getOriginFee() {
        loadOrder();
        return refuelOrder.getOrigin_fee();
    }

    @Override
    protected double getWeicheFee() {
        loadOrder();
        return refuelOrder.getWeiche_fee();
    }

    @Override
    protected String getSavingsText() {
        // E.g. origin 300 and discounted 285 give savings 15, formatted to two decimals; zero or
        // negative savings return null.
        double savings = getOriginFee() - getWeicheFee();
        if (savings > 0) {
            return "微车为您节省¥" + StringUtils2.formatDouble(savings, 2);
        }
        return null;
    }

    @Override
    protected void applyCoupon(Coupon coupon) {
        if (couponType == 1) {
            refuelOrder.setCoupon(coupon);
        } else if (couponType == 2) {
            refuelOrder.setVipCoupon(coupon);
        }
    }

    @Override
    public void returnResult(Coupon coupon, Intent intent) {
        // Hands the caller's intent back as RESULT_OK and closes, so the caller reads the chosen
        // coupon from that intent.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void bindCouponView(View view, final Coupon coupon, int groupPosition, boolean isSelectedView) {
        ViewHolder holder = (ViewHolder) view.getTag();
        TextView applyItem = holder.scopeView;
        //多家油站可用时，末尾的“查看列表”可点击查看油站
        if(coupon.getOil_station_count() > 1){
            SpannableString ss = new SpannableString(coupon.getOil_station_count()+"家油站可用，查看列表");
            final CouponStationSpan couponStationSpan = new CouponStationSpan(this,coupon);
            // The last four characters are the clickable "查看列表"; e.g. count 3 gives an
            // 11-character string, so the span covers 7 to 11.
            ss.setSpan(couponStationSpan,ss.length() - 4,ss.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.green)), ss.length() - 4, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new UnderlineSpan(), ss.length() - 4, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Without LinkMovementMethod the TextView would not pass touches to the clickable
            // span.
            applyItem.setMovementMethod(LinkMovementMethod.getInstance());
            applyItem.setText(ss);
        }else if(coupon.getOil_station_count() == 1 && StringUtils2.isNotEmpty(coupon.getAvailable_oil_station_name())){
            applyItem.setText(coupon.getAvailable_oil_station_name());
        }else{
            applyItem.setText("全部油站可用");
        }
        // Resetting to dark grey on each bind stops a green title from an earlier unactivated
        // coupon staying on a reused row.
        holder.titleView.setTextColor(0xFF333333);
        if(coupon.getActivation_status() == Coupon.ActivationStatus.ACTIVATED){
            holder.activationIcon.setVisibility(View.VISIBLE);
            holder.activationIcon.setImageResource(R.drawable.ic_coupon_activated);
        }else if(coupon.getActivation_status() == Coupon.ActivationStatus.UNACTIVATED){
            // Unactivated coupons get a green title only in list rows, not in the selected-coupon
            // view.
            if(!isSelectedView) {
                holder.titleView.setTextColor(getResources().getColor(R.color.green));
            }
            holder.activationIcon.setVisibility(View.VISIBLE);
            holder.activationIcon.setImageResource(R.drawable.ic_coupon_unactivated);
        }else{
            holder.activationIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing when no location is known; the station list for the coupon's id is fetched near
     * the current position and handed to FetchStationsCallback.
     */
    private void fetchStations(Coupon coupon){
        AddressedLocation addressedLocation = LocationManager.getInstance().getLocation();
        if (addressedLocation == null) {
            return;
        }
        FetchStationsTask task = new FetchStationsTask(this,coupon.getCoupon_id(),addressedLocation.getLatitude(),addressedLocation.getLongitude(),20);
        task.setCallback(new FetchStationsCallback(this));
        task.execute();
    }

    private void showStationDialog(List<OilStation> stations){
        ListView listView = new ListView(this);
        // Bottom padding of 25dp, converted to pixels for this screen.
        listView.setPadding(0,0,0, ScreenUtils.dpToPx(this,25));
        listView.setAdapter(new StationAdapter(this,stations));
        MessageDialog.AlertDialogBuilder builder = new MessageDialog.AlertDialogBuilder(this);
        builder.setTitle("可用油站").setView(listView);
        builder.show();
    }
}
