package cn.briletia.account.model.beans.payorder;

import java.io.Serializable;

/**
 * 服务端签好名的支付宝订单：order_info 为交给支付宝 SDK 的完整订单串，
 * out_trade_no 为商户订单号，order_id 为本应用的订单号。
 */
public class AlipayOrder implements Serializable {
    private static final long serialVersionUID = -6017411562693034120L;

    private String order_id;
    private String out_trade_no;
    private String order_info;

    public String getOrder_id() {
        return order_id;
    }

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public String getOrder_info() {
        return order_info;
    }
}
