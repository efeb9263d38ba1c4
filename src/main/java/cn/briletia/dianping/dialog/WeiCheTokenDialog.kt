/*
 * Shows a dimmed, full-screen dialog built from a WeiCheTokenInfo, which must be passed through
 * setData before the view is created. onCreateView fills in a banner, a header block, content text
 * and prices. Each section is hidden when its data is blank or zero. The button's click is routed
 * to TokenCallback with the info's target. Closing through dismiss or cancel sets
 * ClipboardUtil.enabled to false.
 */
package cn.briletia.dianping.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import cn.briletia.common.util.StringUtils
import cn.briletia.dianping.model.WeiCheTokenInfo
import cn.briletia.martin.R
import cn.briletia.martin.util.ClipboardUtil
import cn.briletia.martin.util.ImageLoader
import cn.briletia.martin.util.MartinStringUtils

/*
* 微车口令弹窗
*/
class WeiCheTokenDialog : DialogFragment() {

    /**
     * Set only by setData and read in onCreateView, so data supplied after the view is built is
     * not shown.
     */
    private var tokenInfo: WeiCheTokenInfo? = null
    private var callback: TokenCallback? = null

    fun setData(token: WeiCheTokenInfo, callBack: TokenCallback) {
        tokenInfo = token
        callback = callBack
    }

    override fun dismiss() {
        super.dismiss()
        // The clipboard flag is cleared after the dialog is dismissed through this method.
        ClipboardUtil.enabled = false
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // Cancelling, for example with the back key, arrives here instead, so the flag is cleared
        // on this path too.
        ClipboardUtil.enabled = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        val lp = dialog.window?.attributes
        lp?.dimAmount = 0.8f
        dialog.window?.attributes = lp
        // Touching outside does not close the dialog; only the close button or a cancel does.
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dianping_dialog_wechat_token, container, false)

        view.findViewById<View>(R.id.btn_close).setOnClickListener {
            dismiss()
        }

        val ivImage = view.findViewById<ImageView>(R.id.iv_image)
        val llHeadContainer = view.findViewById<View>(R.id.ll_head_container)
        val ivHeadImage = view.findViewById<ImageView>(R.id.iv_head_image)
        val tvName = view.findViewById<TextView>(R.id.tv_name)
        val tvUserIntent = view.findViewById<TextView>(R.id.tv_user_intent)

        val tvContent = view.findViewById<TextView>(R.id.tv_content)

        val tvNewPrice = view.findViewById<TextView>(R.id.tv_new_price)
        val tvOldPrice = view.findViewById<TextView>(R.id.tv_old_price)

        val tvButton = view.findViewById<TextView>(R.id.tv_button)
        val tvTips = view.findViewById<TextView>(R.id.tv_tips)
        val priceContainer = view.findViewById<View>(R.id.price_container)
        // Strike-through is added to the paint's existing flags.
        tvOldPrice.paint.flags = tvOldPrice.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG


        // When tokenInfo is null, every view keeps its layout defaults and the button gets no
        // click listener.
        tokenInfo?.apply {
            if (StringUtils.isNotBlank(banner)) {
                ivImage.visibility = View.VISIBLE
                ImageLoader.loadUrl(context, banner).into(ivImage)
            } else {
                ivImage.visibility = View.GONE
            }

            // The header shows whenever mid_info exists. The head image is made visible only for a
            // non-blank img and otherwise keeps its layout visibility. A missing txt or desc shows
            // as empty text.
            if (mid_info != null) {
                llHeadContainer.visibility = View.VISIBLE
                if (StringUtils.isNotBlank(mid_info?.img)) {
                    ivHeadImage.visibility = View.VISIBLE
                    ImageLoader.loadUrl(context, mid_info?.img).into(ivHeadImage)
                }
                tvName.text = mid_info?.txt ?: ""

                tvUserIntent.text = mid_info?.desc ?: ""
            } else {
                llHeadContainer.visibility = View.GONE
            }

            if (StringUtils.isNotBlank(txt)) {
                tvContent.visibility = View.VISIBLE
                tvContent.text = txt
            } else {
                tvContent.visibility = View.GONE
            }

            // The block shows if either price is positive. For example, price 0 with del_price 30
            // shows only "¥30" struck through, while the new-price view keeps its layout text.
            if (price > 0 || del_price > 0) {
                priceContainer.visibility = View.VISIBLE
                if (price > 0) {
                    tvNewPrice.text = MartinStringUtils.yuanSpannable("¥$price")
                }
                if (del_price > 0) {
                    tvOldPrice.text = "¥$del_price"
                }
            } else {
                priceContainer.visibility = View.GONE
            }

            // Button text and tips are set without blank checks.
            tvButton.text = btn_txt
            tvTips.text = tips
            tvButton.setOnClickListener {
                // The callback gets the target, which may be null; the dialog does not close
                // itself on this click.
                callback?.onAction(target)
            }
        }

        return view
    }

    /**
     * Implemented by the caller to handle the button press.
     */
    interface TokenCallback {
        fun onAction(target: String?)
    }
}
