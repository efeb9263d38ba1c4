/*
 * Resolves a scanned QR code URL to a location string through the QR API.
 */
package cn.briletia.oil.task;

import android.content.Context;

import cn.briletia.common.exception.CustomException;
import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.net.CachedRequests;
import cn.briletia.martin.task.base.ApiTask;
import cn.briletia.martin.util.AppConfig;
import cn.briletia.oil.model.QRResp;

public class QrLocationTask extends ApiTask {

    private String url;
    private String location;

    public QrLocationTask(Context context, String url) {
        super(context);
        this.url = url;
    }

    @Override
    protected Object request() throws CustomException {
        // When the app config asks for plain HTTP, each "https" occurrence in the URL becomes
        // "http" before the request.
        if (AppConfig.isUseHttp()) {
            url = url.replace("https", "http");
        }
        QRResp resp = (QRResp) CachedRequests.loadRequest(ApiRequests.getQrCode(url));
        location = resp.getLocation();
        // Returns 1 for a non-blank location and -1 for a blank one; getLocation2 returns the raw
        // value either way.
        if (StringUtils.isNotBlank(location)) return 1;
        return -1;
    }

    public String getLocation2() {
        return location;
    }
}
