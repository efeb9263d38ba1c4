/*
 * Supplies the placeholder frame layout to BaseView and does nothing else.
 */
package app.ui.account.view;

import cn.briletia.martin.mvp.view.base.BaseView;

import org.android.agoo.huawei.R;

public class PlaceholderFrameView extends BaseView {

    @Override
    public int getLayoutId2() {
        return R.layout.layout_placeholder_frame_layout;
    }
}
