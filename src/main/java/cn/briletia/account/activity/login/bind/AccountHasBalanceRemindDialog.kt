package cn.briletia.account.activity.login.bind

import android.os.Bundle
import android.view.View
import android.widget.TextView

import cn.briletia.martin.R
import cn.briletia.martin.activity.base.BaseDialogFragment

/**
 * The callback is held as a constructor argument, so it is not restored if the system recreates
 * this fragment: a recreated one closes (onCreate).
 */
class AccountHasBalanceRemindDialog(private val hasPhoneAccount: Boolean = false, val callBack: BalanceRemindCallback? = null) : BaseDialogFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) dismissAllowingStateLoss()
    }

    override fun getLayoutRes(): Int {
        return R.layout.dialog_account_has_balance_remind
    }

    override fun initContent(contentView: View) {
        // The message names the phone account when true and the WeChat account otherwise; the
        // button copies the same service account in both cases.
        contentView.findViewById<TextView>(R.id.tv_content).text = if (hasPhoneAccount)
            "您当前手机账号有余额，建议您添加微车客服进行账户余额提现"
        else
            "您当前微信账号有余额，建议您添加微车客服进行账户余额提现"
        contentView.findViewById<View>(R.id.btn_copy).setOnClickListener {
            callBack?.onCopyWeixinAccount("service_wechat_demo")
            dismiss()
        }
    }

    interface BalanceRemindCallback {
        fun onCopyWeixinAccount(weixin: String)
    }
}
