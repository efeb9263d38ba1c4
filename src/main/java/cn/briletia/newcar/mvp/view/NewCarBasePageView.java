/*
 * Supplies the vw_new_car_page layout to BaseView and adds no behaviour of its own.
 */
package cn.briletia.newcar.mvp.view;

import cn.briletia.martin.R;
import cn.briletia.martin.mvp.view.base.BaseView;

public class NewCarBasePageView extends BaseView {

  @Override
  protected void onViewInflated() {
    super.onViewInflated();
  }

  @Override
  public int getLayoutId2() {
    return R.layout.vw_new_car_page;
  }
}
