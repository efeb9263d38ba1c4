package cn.briletia.dianping.mvp.view.pay.order

import cn.briletia.martin.mvp.view.base.BaseView

/**
 * A view with no members of its own; everything it does is inherited from BaseView.
 */
class DianPingSimpleOrderListView: BaseView()
