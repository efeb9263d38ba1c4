/*
 * Inflates the placeholder layout and adds nothing to the base inflation step.
 */
package cn.briletia.dianping.mvp.view

import cn.briletia.martin.mvp.view.base.BaseView

class DianPingPlainView : BaseView() {
    override fun getLayoutId2() = R.layout.martin_cmm_fragment_placeholder
    
    protected override fun onViewInflated() {
        super.onViewInflated()
    }
}
