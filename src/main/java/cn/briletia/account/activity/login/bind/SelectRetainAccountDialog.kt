/*
 * Shows the phone number that is already registered and lets the user keep either the phone
 * account or the WeChat account. The choice is reported through RetainAccountCallback, and the
 * dialog then dismisses itself. Views are looked up in initContent, so the click handlers exist
 * only once the layout is inflated.
 */
package cn.briletia.account.activity.login.bind

import android.view.View
import android.widget.TextView

import cn.briletia.martin.R
import cn.briletia.martin.activity.base.BaseDialogFragment

class SelectRetainAccountDialog(private val phoneNum: String, val callBack: RetainAccountCallback) : BaseDialogFragment() {
    private lateinit var mTvRetainPhoneAccount: View
    private lateinit var mTvRetainWeixinAccount: View
    private lateinit var mTvPhoneNum: TextView

    /**
     * No-argument constructor so the system can re-create the fragment. Such an instance shows an
     * empty number, and its buttons only dismiss.
     */
    constructor() : this("", object : RetainAccountCallback {
        override fun onRetainPhone() {}
        override fun onRetainWeixin() {}
    })

    override fun getLayoutRes(): Int {
        return R.layout.dialog_retain_account_select
    }

    override fun initContent(contentView: View) {
        mTvPhoneNum = contentView.findViewById(R.id.tv_phone_number)
        mTvRetainWeixinAccount = contentView.findViewById(R.id.tv_retain_weixin_account)
        mTvRetainPhoneAccount = contentView.findViewById(R.id.tv_retain_phone_account)
        // The number followed by a fixed suffix.
        mTvPhoneNum.setText(phoneNum + "已注册过微车")

        //保留手机号
        mTvRetainPhoneAccount.setOnClickListener {
            callBack.onRetainPhone()
            dismiss()
        }
        //保留微信账号
        mTvRetainWeixinAccount.setOnClickListener {
            callBack.onRetainWeixin()
            dismiss()
        }
    }

    interface RetainAccountCallback {
        fun onRetainPhone()
        fun onRetainWeixin()
    }
}
