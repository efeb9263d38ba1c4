/*
 * Shows a single ticket for verification as a 180 dp QR code of ticket_qr_code, with its ticket
 * number formatted by MartinStringUtils, on a white background.
 */
package cn.briletia.dianping.mvp.view.pay

import android.graphics.Color
import android.widget.ImageView
import android.widget.TextView
import app.common.tools.qrcode.util.QRCodeUtil
import cn.briletia.common.AppContext
import cn.briletia.common.util.ScreenUtils
import cn.briletia.dianping.model.pay.DianPingOrderProductTicket
import cn.briletia.martin.R
import cn.briletia.martin.mvp.view.base.BaseView
import cn.briletia.martin.util.MartinStringUtils

class DianPingTicketCodeVerifyView : BaseView() {

    private val ivQrCode by lazy { findViewById2<ImageView>(R.id.iv_qr_code) }
    private val tvTicketCode by lazy { findViewById2<TextView>(R.id.tv_ticket_code) }

    fun showTicket(ticket: DianPingOrderProductTicket) {
        // The QR bitmap is square: width and height are both 180 dp converted to pixels for the
        // current screen.
        val size = ScreenUtils.dpToPx(AppContext.getContext(), 180f)
        val bitmap = QRCodeUtil.createQRCodeBitmap(ticket.ticket_qr_code, size, size, "UTF-8", "", "0", Color.BLACK, Color.WHITE)
        ivQrCode.setImageBitmap(bitmap)
        tvTicketCode.text = MartinStringUtils.formatCardNumber(ticket.ticket_num)
    }

    override fun getLayoutId() = R.layout.dianping_view_ticket_code_verify

    override fun getBackgroundColor() = R.color.white
}
