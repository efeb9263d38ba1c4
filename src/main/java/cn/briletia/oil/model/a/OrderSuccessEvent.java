package cn.briletia.oil.model.a;

/**
 * 加油订单完成后发出：status 为 0 表示支付成功，extra 为订单的车牌号，stationName 为油站名称。
 */
public class OrderSuccessEvent {
    public final int status;
    public final String extra;
    public final String stationName;

    public OrderSuccessEvent(int status, String extra, String stationName) {
        this.status = status;
        this.extra = extra;
        this.stationName = stationName;
    }
}
