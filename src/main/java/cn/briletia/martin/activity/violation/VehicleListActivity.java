/*
 * Shows the user's vehicles in an animated list that opens out of a ripple centred on a point the
 * caller passes in. onInit logs a visit code and builds the views, createRequest runs the
 * VehicleManager sync task, and onDataLoaded posts PostLoadRunnable and refreshes the title with
 * the vehicle count. The @Subscribe handlers keep the adapter in step after deletes, edits and
 * violation payments. Both back and the filter button leave through exitPage, which gives the
 * list's item animator an exit listener and posts ExitRunnable instead of finishing directly.
 */
package cn.briletia.martin.activity.violation;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.bl;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import cn.briletia.common.rx.JobSet;
import cn.briletia.common.rx.Result;
import cn.briletia.common.util.BriletiaUtils;
import cn.briletia.martin.Application;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseRequestActivity;
import cn.briletia.martin.model.event.vehicle.DeleteVehicleEvent;
import cn.briletia.martin.model.event.vehicle.EditVehicleEvent;
import cn.briletia.martin.model.event.vehicle.PayViolationSuccessEvent;
import cn.briletia.martin.model.manager.VehicleManager;
import cn.briletia.martin.servicelog.ServiceLogger;
import cn.briletia.martin.widget.DividerItemDecoration;
import cn.briletia.martin.widget.ListItemAnimator;
import cn.briletia.martin.widget.RippleBackground;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.List;

public class VehicleListActivity extends BaseRequestActivity {

    ViewGroup emptyContainer;

    private TextView filterButton;
    private TextView titleView;
    private RecyclerView vehicleList;
    VehicleListAdapter vehicleAdapter;
    /**
     * How many items are currently revealed, not the total: showVehicleList sets it to at most 1,
     * removeVehiclesFrom shrinks it, and findAnchorViewHolder scans only this many.
     */
    int vehicleCount;

    private RippleBackground rippleBackground;
    /**
     * 10 dp in pixels, for example 30 px at density 3; it is passed to the divider decoration and
     * is also the anchor cut-off.
     */
    private int topThreshold;

    @Override
    public void onBackPressed() {
        exitPage();
    }

    @Subscribe
    public void onDeleteVehicle(DeleteVehicleEvent event) {
        if (vehicleAdapter != null) {
            vehicleAdapter.removeVehicle(event.vehicle);
        }
        updateTitle();
    }

    @Subscribe
    public void onPayViolationSuccess(PayViolationSuccessEvent event) {
        if (vehicleAdapter != null) {
            vehicleAdapter.updateVehicle(event.vehicle);
        }
    }

    @Subscribe
    public void onEditVehicle(EditVehicleEvent event) {
        if (vehicleAdapter != null) {
            vehicleAdapter.updateVehicle(event.vehicle);
        }
    }

    @Override
    public void _onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_filter:
                ServiceLogger.getInstance(this).log("1197");
                // Logs its own code, then leaves through the same exit path as back.
                exitPage();
                break;
            default:
                super._onClick(view);
        }
    }

    @Override
    public void onInit(Bundle bundle) {
        super.onInit(bundle);
        ServiceLogger.getInstance(this).log("1196");
        EventBus.getDefault().a(this);
        setupViews();
    }

    @Override
    public void onRelease() {
        super.onRelease();
        EventBus.getDefault().c(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_vehicle_list;
    }

    private void setupViews() {
        topThreshold = (int) (10.0F * BriletiaUtils.getDensity(this));
        emptyContainer = (ViewGroup) findViewById(R.id.empty_container);
        filterButton = (TextView) findViewById(R.id.btn_filter);
        filterButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.txt_title);

        vehicleList = (RecyclerView) findViewById(R.id.vehicle_list);

        LinearLayoutManager linearLayoutManager =
                new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        DividerItemDecoration dividerItemDecoration =
                new DividerItemDecoration(LinearLayoutManager.VERTICAL, topThreshold);
        vehicleList.setLayoutManager(linearLayoutManager);
        vehicleList.a(dividerItemDecoration);

        ListItemAnimator itemAnimator = new ListItemAnimator(vehicleList);
        itemAnimator.setAddDuration(500);
        itemAnimator.setRemoveDuration(500);
        vehicleList.setChildDrawingOrderCallback(new VehicleDrawingOrderCallback(this));
        vehicleList.setItemAnimator(itemAnimator);

        vehicleAdapter = new VehicleListAdapter(this);
        vehicleList.setAdapter(vehicleAdapter);

        rippleBackground = (RippleBackground) findViewById(R.id.ripple_background);
        // With no anchor extras, both coordinates default to 0 and the ripple centres at 0,0.
        int centerX = getIntent().getIntExtra("extra_anchor_x", 0);
        int centerY = getIntent().getIntExtra("extra_anchor_y", 0);
        rippleBackground.setRippleCenter(centerX, centerY);
    }

    private void updateTitle() {
        // Example: three vehicles give "全部车辆(共3辆)"; with none, the count suffix is left off.
        int vehicleTotal = VehicleManager.getInstance().getVehicles().size();
        String title = "全部车辆";
        if (vehicleTotal > 0) {
            title += String.format("(共%d辆)", vehicleTotal);
        }
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    public JobSet createRequest() {
        return JobSet.create().append(VehicleManager.getInstance().getSyncTask());
    }

    @Override
    public void onDataLoaded(List<Result> response) {
        super.onDataLoaded(response);
        // View.post queues PostLoadRunnable on the UI thread, so it runs after this load callback
        // has returned.
        rippleBackground.post(new PostLoadRunnable(this));
        updateTitle();
    }

    final void playRipple() {
        rippleBackground.startRippleOut(new RippleOutListener(this));
    }

    // first shown holder whose translated top lies within the threshold and whose bottom is still on screen
    private bl findAnchorViewHolder() {
        // Example: with a 30 px threshold, a holder whose top is 25 px and translationY is -20
        // sits at 5 px and is returned, provided its translated bottom is above zero.
        for (int i = 0; i < vehicleCount; i++) {
            bl holder = vehicleList.b(i);
            if (holder != null) {
                float viewTop = holder.a.getTop() + holder.a.getTranslationY();
                float viewBottom = holder.a.getBottom() + holder.a.getTranslationY();
                if (viewTop <= topThreshold && viewBottom > 0) {
                    return holder;
                }
            }
        }
        return null;
    }

    final void exitPage() {
        findAnchorViewHolder();

        final ListItemAnimator itemAnimator = (ListItemAnimator) vehicleList.getItemAnimator();
        itemAnimator.setAnimatorListener(new ExitAnimatorListener(this));
        vehicleList.a(0);

        Application.getHandler().post(new ExitRunnable(this));
    }

    final void showRipple() {
        rippleBackground.startRippleIn(new RippleInListener(this));
    }

    /**
     * Only the first vehicle is revealed now, since vehicleCount is capped at 1, while the full
     * total goes to ShowListAnimationListener; with no vehicles, no item is shown but the list
     * still fades in.
     */
    final void showVehicleList() {
        int totalVehicleCount = VehicleManager.getInstance().getVehicles().size();
        Animation a = AnimationUtils.loadAnimation(VehicleListActivity.this,
                R.anim.anim_fade_in_slow);
        a.setAnimationListener(new ShowListAnimationListener(this, totalVehicleCount));
        vehicleCount = Math.min(totalVehicleCount, 1);
        if (vehicleCount > 0) {
            vehicleAdapter.showItems(0, vehicleCount);
        }
        vehicleList.startAnimation(a);
        vehicleList.setVisibility(View.VISIBLE);
    }

    final void hideVehicleList() {
        Animation a = AnimationUtils.loadAnimation(VehicleListActivity.this,
                R.anim.anim_fade_out_slow);
        a.setAnimationListener(new HideListAnimationListener(this));
        vehicleList.startAnimation(a);
        // Visibility is set right after the fade starts, so the list ends invisible whatever the
        // animation shows in between; the empty container is hidden at once.
        vehicleList.setVisibility(View.INVISIBLE);
        emptyContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * Keeps the first start+1 revealed items, capped at vehicleCount, and hides the rest; for
     * example, vehicleCount 5 and start 0 give end 1 and hideItems(1, 4). When one or no items are
     * revealed, the whole list fades out instead.
     */
    private void removeVehiclesFrom(int start) {
        int end = start + 1;

        end = Math.min(end, vehicleCount);
        if (vehicleCount <= 1) {
            hideVehicleList();
        } else {
            int gap = vehicleCount - end;
            vehicleCount = end;
            vehicleAdapter.hideItems(end, gap);
        }
    }
}
