/*
 * Supplies the content-frame layout to BaseView and adds nothing to the base class's inflation
 * behaviour.
 */
package app.ui.account.view;

import cn.briletia.martin.mvp.view.base.BaseView;

import org.android.agoo.huawei.R;

public class ContentFrameView extends BaseView {

    @Override
    protected void onViewInflated() {
        super.onViewInflated();
    }


    @Override
    public int getLayoutId2() {
        return R.layout.layout_content_frame;
    }

}
