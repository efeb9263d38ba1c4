/*
 * Supplies the library layout resource to the base view and binds nothing itself.
 */
package cn.briletia.dianping.graphic.imagelib.view;

import cn.briletia.martin.R;
import cn.briletia.martin.mvp.view.base.BaseView;

public class ImageLibLayoutView extends BaseView {

    @Override
    public int getLayoutId2() {
        return R.layout.lib_layout;
    }
}
