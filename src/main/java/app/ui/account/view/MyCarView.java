/*
 * Lists the user's vehicles in a RecyclerView inside a pull-to-refresh layout, with an empty/error
 * layout on top. showMenu connects the list, the refresh layout and a caller's task delegate
 * through ListLoader, which then drives reloads. showVehicles pushes each result both to the
 * shared VehicleManager and to the adapter. onViewInflated must run before any other method,
 * because they all use the views it creates.
 */
package app.ui.account.view;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.mine.adapter.VehicleListAdapter;
import app.vehicle.manager.VehicleManager;
import cn.briletia.martin.mvp.view.base.BaseFrameView;
import cn.briletia.martin.widget.EmptyLayout;
import cn.briletia.martin.widget.pageable.binder.ListLoader;
import cn.briletia.violation.model.beans.violation.vehicle.Vehicle;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.List;

import org.android.agoo.huawei.R;

public class MyCarView extends BaseFrameView {

    private RecyclerView vehicleList;
    private VehicleListAdapter vehicleAdapter;

    private EmptyLayout emptyLayout;

    private SmartRefreshLayout refreshLayout;

    private Context context;

    public MyCarView(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Turns pull-to-refresh on or off. Loading more is always turned off at inflation.
     */
    public void setRefreshEnabled(boolean enabled) {
        this.refreshLayout.setEnableRefresh(enabled);
    }

    /**
     * Clears any empty or error state first, then updates the shared VehicleManager store before
     * the adapter, so both hold the same list.
     */
    public void showVehicles(List<Vehicle> vehicles) {
        this.emptyLayout.resetState();
        VehicleManager.getInstance().replaceVehicles(vehicles, false);
        this.vehicleAdapter.setData(vehicles);
    }

    /**
     * The adapter is passed as the data clearer, so ListLoader can empty it on reload. The built
     * binder is not kept; it works through the views it was given.
     */
    public void showMenu(ListLoader.ConditionFilterDelegate delegate) {
        ListLoader.ListBinderBuilder builder = new ListLoader.ListBinderBuilder(context);
        builder.setContentView(vehicleList)
                .setTaskProvider(delegate)
                .setRefreshLayout(refreshLayout)
                .setDataClearer(vehicleAdapter);
        builder.build();
    }

    /**
     * Sets the empty layout to state 1. The next showVehicles undoes this through resetState.
     */
    public void showEmptyState() {
        this.emptyLayout.setState(1);
    }

    @Override
    protected void onViewInflated() {
        super.onViewInflated();
        setTitle("我的爱车");

        refreshLayout = findViewById2(R.id.mRefreshLayout);
        refreshLayout.setEnableLoadMore(false);
        vehicleList = findViewById2(R.id.myCarListView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        vehicleList.setLayoutManager(layoutManager);
        vehicleAdapter = new VehicleListAdapter(getContext2());
        vehicleList.setAdapter(vehicleAdapter);

        emptyLayout = findViewById2(R.id.mEmptyLayout);
        // A tap on the error state calls retryListener, which is inherited and may be unset, hence
        // the null check.
        emptyLayout.setErrorOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (retryListener != null)
                    retryListener.onRetry();
            }
        });
    }


    @Override
    public int getLayoutId2() {
        return R.layout.fragment_my_car;
    }
}
