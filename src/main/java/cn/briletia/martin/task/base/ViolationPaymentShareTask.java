/*
 * Loads the violation payment share config, stores it in ViolationRepo, and starts loading its two
 * images early when they are not cached yet. request is overridden without calling the base
 * version, so getResult stays null and callers reach the config through ViolationRepo.
 */
package cn.briletia.martin.task.base;

import android.content.Context;

import cn.briletia.common.exception.CustomException;
import cn.briletia.common.image.ImageLoader;
import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.net.CachedRequests;
import app.vehicle.manager.ViolationRepo;
import cn.briletia.martin.model.json.ViolationPaymentShareConfig;

public class ViolationPaymentShareTask extends BaseNetTask {
    private ViolationPaymentShareConfig shareConfig;
    private ApiRequest shareConfigRequest;

    public ViolationPaymentShareTask(Context context, String enter_key, String action) {
        this(context, ApiRequests.getViolationPaymentShareConfig(enter_key, action));
    }

    public ViolationPaymentShareTask(Context context, ApiRequest request) {
        super(context, request);
        // Kept in its own field because the overridden request loads it directly.
        shareConfigRequest = request;
        setCacheTimes(-1L, -1L);
        setSilent(false);
        setShowLoading(false);
    }

    @Override
    protected Object request() throws CustomException {
        shareConfig = (ViolationPaymentShareConfig) CachedRequests.loadWithCache(shareConfigRequest, -1L, -1L);
        if(shareConfig != null) {
            // Clearing before setting replaces the stored config as a whole, and when the load
            // returns null the old config stays.
            ViolationRepo.getInstance().clearShareConfig();
            ViolationRepo.getInstance().setShareConfig(shareConfig);
            if(shareConfig.getImage_url() != null){
                String imageUrl = shareConfig.getImage_url();
                // Preloads only when ImageLoader has no cached file, so repeated runs do not fetch
                // the image again.
                if(ImageLoader.getInstance().getCachedFile(imageUrl) == null) {
                    ImageLoader.getInstance().preload(imageUrl, null);
                }
            }
            if(shareConfig.getShare_image_url() != null) {
                String shareImageUrl = shareConfig.getShare_image_url();
                if(ImageLoader.getInstance().getCachedFile(shareImageUrl) == null) {
                    ImageLoader.getInstance().preload(shareImageUrl, null);
                }
            }
        }

        // Returns -1 when no config was loaded and 1 otherwise.
        return shareConfig == null ? -1 : 1;
    }
}
