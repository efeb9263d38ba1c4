package app.fault.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.briletia.martin.R;
import cn.briletia.martin.mvp.view.base.BaseView;

/**
 * 指示灯分析页：标题栏加上 fault_root_view 里的故障详情（由 FaultDetailView 绑定）。
 */
public class CarFaultDetailPresenter extends BaseView {
    private final Context context;

    public CarFaultDetailPresenter(Context context) {
        this.context = context;
    }

    @Override
    public int getLayoutId2() {
        return R.layout.view_car_fault_detail;
    }

    @Override
    protected void onViewInflated() {
        super.onViewInflated();
        ((TextView) findViewById2(R.id.tv_fault_title)).setText("指示灯分析");
    }

    public void setStatusBarHeight(int height) {
        View header = findViewById2(R.id.fault_header);
        header.setPadding(header.getPaddingLeft(), height, header.getPaddingRight(), header.getPaddingBottom());
    }
}
