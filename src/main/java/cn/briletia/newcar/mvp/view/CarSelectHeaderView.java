/*
 * Shows a header with a fixed title and lets callers show or hide a second title view through
 * setTitleVisibility.
 */
package cn.briletia.newcar.mvp.view;

import android.content.Context;
import android.view.View;

import cn.briletia.martin.R;
import cn.briletia.martin.mvp.view.base.BaseFrameView;

public class CarSelectHeaderView extends BaseFrameView {
    private View titleView2;

    public CarSelectHeaderView(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId2() {
        return R.layout.view_select_car_header;
    }

    @Override
    protected void onViewInflated() {
        super.onViewInflated();

        setTitle("选择车款");
        titleView2 = findViewById2(R.id.tv_sub_title2);
    }

    /**
     * Expects a View visibility constant, and only works after onViewInflated has assigned
     * titleView2.
     */
    public void setTitleVisibility(int visibility) {
        titleView2.setVisibility(visibility);
    }
}
