/*
 * Supplies the empty-screen layout as a BaseView; the constructor keeps nothing from its context,
 * and inflation adds no behaviour.
 */
package app.oil.station.message;

import android.content.Context;

import cn.briletia.martin.R;
import cn.briletia.martin.mvp.view.base.BaseView;

public class StationEmptyView extends BaseView {

    public StationEmptyView(Context context) {
    }

    @Override
    public int getLayoutId2() {
        return R.layout.layout_empty_screen;
    }

    @Override
    protected void onViewInflated() {
        super.onViewInflated();
    }
}
