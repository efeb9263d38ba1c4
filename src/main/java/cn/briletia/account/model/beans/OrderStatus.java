package cn.briletia.account.model.beans;

import java.io.Serializable;

/**
 * 待支付订单的状态：0 可继续支付，1 优惠券已被使用，4 已支付，其他需重新生成订单；
 * error_msg 为服务端给出的说明。
 */
public class OrderStatus implements Serializable {
    private static final long serialVersionUID = -2301556983149780416L;

    private int status;
    private String error_msg;

    public int getStatus() {
        return status;
    }

    public String getError_msg() {
        return error_msg;
    }
}
