package app.task;

import android.content.Context;

import app.api.AccountApi;
import cn.briletia.account.model.beans.settings.WeixinBalance;
import cn.briletia.common.exception.CustomException;
import cn.briletia.martin.net.CachedRequests;
import cn.briletia.martin.task.base.ApiTask;

/**
 * 用微信授权 code 查询微信账户的余额、unionid 以及是否设置过交易密码。
 */
public class WeixinBalanceTask extends ApiTask {
    private final String code;
    private WeixinBalance weixinBalance;

    public WeixinBalanceTask(Context context, String code) {
        super(context);
        this.code = code;
        setShowLoading(true);
    }

    @Override
    protected Object request() throws CustomException {
        weixinBalance = CachedRequests.loadRequest(AccountApi.fetchWeixinBalance(code));
        return 1;
    }

    public String getUnionid() {
        return weixinBalance == null ? null : weixinBalance.getUnionid();
    }

    public double getBalance() {
        return weixinBalance == null ? 0 : weixinBalance.getBalance();
    }

    public boolean hasPaymentPassword() {
        return weixinBalance != null && weixinBalance.isHas_payment_password();
    }
}
