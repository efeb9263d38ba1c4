package cn.briletia.account.model.beans.payorder;

import java.io.Serializable;

/**
 * 网页发起的支付宝支付：order_info 为交给支付宝 SDK 的完整订单串。
 */
public class AliPayOrderNew implements Serializable {
    private static final long serialVersionUID = 2236405731180262518L;

    private String order_info;

    public String getOrder_info() {
        return order_info;
    }
}
