/*
 * Displays one order ticket, passed in the intent as a serialized DianPingOrderProductTicket. The
 * screen closes when that extra is missing or has another type. The back icon returns to the
 * previous screen.
 */
package cn.briletia.dianping.mvp.presenter

import android.os.Bundle
import android.view.View
import cn.briletia.dianping.model.pay.DianPingOrderProductTicket
import cn.briletia.dianping.mvp.view.pay.DianPingTicketCodeVerifyView
import cn.briletia.martin.R
import cn.briletia.martin.mvp.presenter.base.BaseActivityPresenter

class DianPingTicketCodeVerifyActivity :
    BaseActivityPresenter<DianPingTicketCodeVerifyView> () {

    companion object {
        /**
         * {@link DianPingOrderProductTicket}
         */
        const val EXTRA_DIANPING_TICKET = "extra_dianping_ticket"
    }

    override fun getViewIns(): DianPingTicketCodeVerifyView {
        return DianPingTicketCodeVerifyView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val ticketObj = intent.getSerializableExtra(EXTRA_DIANPING_TICKET)
        // A null extra fails this is-check too, so it takes the finish branch.
        if (ticketObj is DianPingOrderProductTicket) {
            mViewIns.showTicket(ticketObj)
        } else {
            finish()
        }

        mViewIns.setClickListeners(this, R.id.iconBack)
    }

    override fun _onClick(v: View?) {
        // Any other view id falls through to the base presenter's click handling.
        when(v?.id) {
            R.id.iconBack -> onBackPressed()
            else -> super._onClick(v)
        }
    }
}
