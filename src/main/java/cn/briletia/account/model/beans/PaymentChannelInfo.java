package cn.briletia.account.model.beans;

import java.io.Serializable;

/**
 * 支付渠道（weixin / alipay）及其当前是否可用，由下单配置接口返回。
 */
public class PaymentChannelInfo implements Serializable {

    private static final long serialVersionUID = 6157230441093514283L;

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

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PaymentChannelInfo that = (PaymentChannelInfo) o;

        if (available != that.available) return false;
        return channel != null ? channel.equals(that.channel) : that.channel == null;
    }

    @Override
    public int hashCode() {
        int result = channel != null ? channel.hashCode() : 0;
        result = 31 * result + (available ? 1 : 0);
        return result;
    }
}
