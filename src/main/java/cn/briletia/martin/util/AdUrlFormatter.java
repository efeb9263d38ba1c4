package cn.briletia.martin.util;

import android.content.Context;

import cn.briletia.common.net.NetUtil;
import cn.briletia.common.util.StringUtils;

/**
 * 第三方广告上报地址发出前的最后处理：填入本机 IP（__IP__）；不是 http(s) 的地址返回空串，不上报。
 */
public class AdUrlFormatter {

    public static String format(Context context, String url) {
        if (StringUtils.isBlank(url)) {
            return "";
        }
        String trimmed = url.trim();
        if (!trimmed.startsWith("http://") && !trimmed.startsWith("https://")) {
            return "";
        }
        return trimmed.replace("__IP__", NetUtil.getIpAddress());
    }
}
