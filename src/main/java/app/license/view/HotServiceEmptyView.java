/*
 * Supplies the layout for the empty state of the hot service area and leaves all inflation work to
 * the base view.
 */
package app.license.view;

import android.content.Context;

import cn.briletia.martin.R;
import cn.briletia.martin.mvp.view.base.BaseView;

public class HotServiceEmptyView extends BaseView{

    public HotServiceEmptyView(Context context) {
    }

    @Override
    protected void onViewInflated() {
        super.onViewInflated();
    }

    @Override
    public int getLayoutId2() {
        return R.layout.view_empty_hot_service;
    }
}
