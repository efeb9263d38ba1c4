/*
 * Maps payment error codes to user-facing messages, filled once in a static initializer.
 * getErrorMessage returns an empty string for any code not in the map.
 */
package cn.briletia.martin.net;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import cn.briletia.common.exception.CustomException;

public class PaymentErrors extends CustomException {

    /**
     * The map is public and mutable. A ConcurrentHashMap lets lookups and added entries from
     * different threads proceed without extra locking.
     */
    public static Map<Integer, String> messages = new ConcurrentHashMap<Integer, String>();

    static {
        messages.put(1014, "支付失败，您的优惠券已过期，请重新选择");
        messages.put(1017, "支付失败，您的优惠券已被使用，请重新选择");
        messages.put(1045, "支付失败，您的账户余额不足，请充值后再试");
        messages.put(1047, "支付失败，您的账户未设置密保手机，请在设置后重新支付");
        messages.put(1046, "支付失败，您的账户已被锁定，请联系行途客服");
        messages.put(1240, "抱歉，检测到您的设备有刷单风险，不能继续行途加油。如有疑问，请联系行途客服4000-000-000（\u2f2f作日 10:00 - 19:00）");
    }

    public static String getErrorMessage(int code) {
        return messages.containsKey(code) ? messages.get(code) : "";
    }
}
