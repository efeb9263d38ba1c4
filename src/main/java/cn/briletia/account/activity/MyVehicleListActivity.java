package cn.briletia.account.activity;

import android.os.Bundle;

import app.ui.account.view.MyCarView;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.martin.mvp.presenter.base.RewriteLifecycleActivity;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.violation.model.beans.violation.vehicle.VehicleList;

import rx.functions.Action1;

/**
 * 我的爱车：用户的车辆列表，打开时从服务端取一次。
 */
public class MyVehicleListActivity extends RewriteLifecycleActivity<MyCarView> {

    @Override
    protected MyCarView getViewIns() {
        return new MyCarView(this);
    }

    @Override
    public void _onCreate(Bundle savedInstanceState) {
        super._onCreate(savedInstanceState);
        new ApiJob<VehicleList>(ApiRequests.getVehicles()).setOnNext(new Action1<VehicleList>() {
            @Override
            public void call(VehicleList vehicles) {
                if (vehicles == null || vehicles.isEmpty()) {
                    mViewIns.showEmptyState();
                } else {
                    mViewIns.showVehicles(vehicles);
                }
            }
        }).execute();
    }
}
