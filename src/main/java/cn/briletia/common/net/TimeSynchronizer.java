package cn.briletia.common.net;

import cn.briletia.common.util.Logger;

import java.util.Date;

import okhttp3.internal.http.DatesKt;

/**
 * 服务器时间与本机时间的差（毫秒），由响应头 Date 校准，用于请求签名的时间。
 */
public class TimeSynchronizer {
    private static volatile long offset = 0;

    public static long getOffset() {
        return offset;
    }

    /**
     * 以 HTTP Date 头（如 "Tue, 15 Nov 1994 08:12:31 GMT"）校准；无法解析时返回 false，偏差不变。
     */
    public static boolean syncTime(String httpDate) {
        Date date = httpDate == null ? null : DatesKt.toHttpDateOrNull(httpDate);
        if (date == null) {
            Logger.errorWithTag("TimeSynchronizer", "bad Date header: " + httpDate);
            return false;
        }
        offset = date.getTime() - System.currentTimeMillis();
        return true;
    }
}
