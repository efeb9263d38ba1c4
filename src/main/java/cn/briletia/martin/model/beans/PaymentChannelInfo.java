package cn.briletia.martin.model.beans;

import java.io.Serializable;

/**
 * 一个第三方支付渠道（weixin、alipay）及其是否可用。
 */
public class PaymentChannelInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String channel;
    private boolean available;

    public String getChannel() {
        return channel;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }
}
