/*
 * Fetches the prepaid-card configuration and, inside the same background request, preloads each
 * banner's share image into the image loader.
 */
package cn.briletia.oil.task;

import android.content.Context;

import cn.briletia.common.exception.CustomException;
import cn.briletia.common.image.ImageLoader;
import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.task.base.BaseNetTask;
import cn.briletia.martin.model.json.oil.OilPrepayCardBanner;
import cn.briletia.oil.model.OilPrepayCardConfig;

public class OilPrepayCardConfigTask extends BaseNetTask {

    public OilPrepayCardConfigTask(Context context, int channel) {
        this(context, ApiRequests.getOilPrepayCardConfig(channel));
    }

    public OilPrepayCardConfigTask(Context context, ApiRequest request) {
        super(context, request);
        setCacheFlags(true, false);
    }


    @Override
    protected Object request() throws CustomException {
        // The base call runs first so getResult holds the parsed config. The base's return value
        // is passed back unchanged.
        Object ret = super.request();
        OilPrepayCardConfig config = (OilPrepayCardConfig) getResult();
        if (config != null && config.getBanners() != null) {
            for (OilPrepayCardBanner banner : config.getBanners()) {
                String url = banner.getShare_image_url();
                // Only images missing from the loader's cache are preloaded, so repeated runs skip
                // them.
                if (ImageLoader.getInstance().getCached(url) == null) {
                    ImageLoader.getInstance().preload(url, null);
                }
            }
        }
        return ret;
    }
}
