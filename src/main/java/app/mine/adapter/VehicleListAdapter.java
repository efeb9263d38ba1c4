/*
 * Lists the user's vehicles as cards in a RecyclerView, alongside an add-vehicle card. Items of
 * type 1 are vehicle cards and type 2 is the add button; the base adapter supplies the types, and
 * hasAddButton returns true. Binding fills only type-1 cards, with a name, a series, a brand logo
 * and an edit link. Clicks open the add-vehicle screen, or the vehicles or violation-query screen
 * depending on the launch config, and each click is reported to analytics.
 */
package app.mine.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.briletia.common.AppContext;
import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.cache.LaunchConfigCache;
import cn.briletia.martin.util.ImageLoader;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.martin.widget.CommonRecyclerAdapter;
import cn.briletia.martin.widget.CommonRecyclerAdapter.CommonViewHolder;
import cn.briletia.martin.widget.pageable.binder.AdapterItemListener;
import cn.briletia.violation.model.beans.violation.vehicle.Vehicle;
import cn.briletia.violation.model.beans.violation.vehicle.VehicleBrand;
import cn.briletia.violation.mvp.presenter.ViolationQueryTabActivity;
import cn.briletia.violation.mvp.vehicle.AddVehicleActivityNew;
import cn.briletia.violation.util.FromType;
import cn.briletia.violation.util.VehicleUtils;

public class VehicleListAdapter extends CommonRecyclerAdapter<CommonViewHolder, Vehicle>
        implements AdapterItemListener<Vehicle> {

    public VehicleListAdapter(Context context) {
        super(context);
    }

    @Override
    public void clearData() {
        // Clearing the list is done by setting the data to null.
        setData(null);
    }

    @Override
    protected int getItemLayout(int itemType) {
        // 2 是添加按钮类型
        return itemType == 2
                ? R.layout.view_holder_card_add_button
                : R.layout.view_holder_item_vehicle_list_new;
    }

    private void trackClick(String elementName) {
        SensorsTracker.create("appElementClick")
                .putString(AnalyticsEventKeys.Common.pageName, "我的爱车页面")
                .putString(AnalyticsEventKeys.Common.elementName, elementName)
                .send();
    }
    @Override
    protected void bindViewHolder(CommonViewHolder holder, final Vehicle vehicle, int index) {
        // Only vehicle cards are bound; the add-button card keeps the static content of its
        // layout.
        if (getItemViewType(index) == 1) {
            ImageView vehicleCover = (ImageView) holder.findView(R.id.vehicle_logo);
            TextView vehicleName = (TextView) holder.findView(R.id.vehicle_display_name);
            TextView vehicleSeries = (TextView) holder.findView(R.id.vehicle_series);
            TextView editVehicle = (TextView) holder.findView(R.id.edit_vehicle);

            // A non-empty comment on the vehicle is shown in place of its plate number.
            vehicleName.setText(TextUtils.isEmpty(vehicle.getComment()) ? vehicle.getLicense_plate_num() : vehicle.getComment());
            String seriesText = VehicleUtils.getBrandAndTypeName(vehicle);
            // A blank brand-and-type name falls back to a fixed placeholder text.
            vehicleSeries.setText(StringUtils.isBlank(seriesText) ? "未选择车型" : seriesText);

            VehicleBrand vehicleBrand = vehicle.getVehicle_brand();
            // With no brand the cover shows the default logo.
            if (vehicleBrand != null) {
                ImageLoader.loadUrl(AppContext.getContext(), vehicleBrand.getImage_url())
                        .placeholder(R.drawable.ic_vehicle_default_logo)
                        .error(R.drawable.ic_vehicle_default_logo)
                        .into(vehicleCover);
            } else {
                vehicleCover.setImageResource(R.drawable.ic_vehicle_default_logo);
            }

            editVehicle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    trackClick("我的爱车页面-编辑入口");
                    // Opens the edit screen for this vehicle id with request code 112; the context
                    // must be an Activity for the result to come back to it.
                    AddVehicleActivityNew.startForResult((Activity) context, true, vehicle.getVehicle_id(), FromType.fromMyVehcle, 112);
                }
            });
        }
    }

    @Override
    protected void onItemClick(View view, int position, Vehicle item) {
        // A tap on the add-button card opens the add-vehicle screen, marked as coming from this
        // vehicle list.
        if (getItemViewType(position) == 2) {
            trackClick("我的爱车页面-添加爱车入口");
            AddVehicleActivityNew.start(context, FromType.fromMyVehcle);
        } else {
            trackClick("我的爱车页面-车辆卡片点击");
            // When the launch config has a violation tab and the context is an Activity, the
            // vehicles screen opens and the current Activity finishes. Otherwise the violation
            // query tab opens for the tapped vehicle.
            if (LaunchConfigCache.getInstance().hasViolationTab() && context instanceof Activity) {
                Intent intent = RedirectUtils.getVehiclesIntent((Activity) context,null);
                context.startActivity(intent);
                ((Activity) context).finish();
            } else {
                ViolationQueryTabActivity.start(context, item);
            }
        }
    }

    @Override
    protected boolean hasAddButton() {
        // Tells the base adapter that an add-button item is present; that item is the type-2 row
        // handled above.
        return true;
    }
}
