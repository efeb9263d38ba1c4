package cn.briletia.account.model.beans.payorder;

import java.io.Serializable;

/**
 * 服务端生成的微信支付预支付单，字段对应 PayReq 的各项（appId 取自本地配置）。
 */
public class WeixinOrder implements Serializable {
    private static final long serialVersionUID = 5149320167032788516L;

    private String order_id;
    private String partner_id;
    private String weixin_payment_id;
    private String noncestr;
    private int timestamp;
    private String packageval;
    private String sign;

    public String getOrder_id() {
        return order_id;
    }

    public String getPartner_id() {
        return partner_id;
    }

    public String getWeixin_payment_id() {
        return weixin_payment_id;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public String getPackageval() {
        return packageval;
    }

    public String getSign() {
        return sign;
    }
}
