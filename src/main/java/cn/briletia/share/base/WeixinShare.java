/*
 * Sends a share to Weixin as an image, a mini program card or a web page, either to a chat or to
 * the timeline. The constructor creates and registers the IWXAPI. share() first checks
 * availability and registration. It then builds a WXMediaMessage from the entity according to its
 * type, attaches a thumbnail and sends the request. On success it registers the callback through
 * ShareBase, so the result later delivered to WXEntryActivity can be matched by channel. The
 * friendCircle flag, set before share(), selects the channel, the scene and the availability rule.
 */
package cn.briletia.share.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import cn.briletia.share.ShareCallback;
import cn.briletia.share.ShareChannel;
import cn.briletia.share.ShareConfig;
import cn.briletia.share.ShareEntity;
import cn.briletia.share.image.BitmapUtil;
import cn.briletia.share.image.StringUtil;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

public class WeixinShare extends ShareBase {

    private IWXAPI api;
    /**
     * When true the channel is FRIEND_CIRCLE, and the request goes to the timeline if the
     * installed app supports it.
     */
    private boolean friendCircle;

    public WeixinShare(Activity activity) {
        super(activity);
        api = WXAPIFactory.createWXAPI(activity, ShareConfig.getInstance().getUrlSuffix());
        registerApp();
    }

    private static String makeTransaction(String type) {
        // A null type gives just the millisecond time; otherwise the time is appended, so "X_"
        // gives "X_12345".
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    @Override
    public ShareChannel getChannel() {
        return friendCircle ? ShareChannel.FRIEND_CIRCLE : ShareChannel.WEIXIN;
    }

    @Override
    public Object getPayload() {
        return api;
    }

    @Override
    public boolean share(ShareEntity entity, ShareCallback listener) {
        // A null listener falls back to the default toast callback.
        if (listener == null) listener = this.listener;
        ShareCallback callback = listener;
        String token = entity == null ? null : entity.getToken();
        // Both early exits report through the callback and return false without sending anything.
        if (!isWeixinAvailable(getAppContext())) {
            callback.onPrepared(getChannel(), token);
            Log.d("WEIXINShareImpl", "weixin not installed or version is too old. ");
            return false;
        }

        if (!registerApp()) {
            callback.onFailed(getChannel(), token);
            Log.d("WEIXINShareImpl", "regist to weixin failed.");
            return false;
        }

        ShareChannel channel = getChannel();
        String title = entity.getTitle(channel);
        String summary = entity.getSummary(channel);
        ShareEntity.Type type = entity.getType(channel);
        WXMediaMessage message = new WXMediaMessage();
        // Image shares carry no title or description; mini program shares set them even when
        // blank, and web pages set them only when non-blank.
        if (type == ShareEntity.Type.IMAGE) {
            WXImageObject imageObj = buildImageObject(entity);
            message.mediaObject = imageObj;
        } else if (type == ShareEntity.Type.MINI_PROGRAM) {
            WXMiniProgramObject miniProgramObject = buildMiniProgramObject(entity);
            message.mediaObject = miniProgramObject;
            message.title = title;
            message.description = summary;
        } else {
            WXWebpageObject webObj = buildWebpageObject(entity);
            message.mediaObject = webObj;
            if (StringUtil.isNotBlank(title)) message.title = title;
            if (StringUtil.isNotBlank(summary)) message.description = summary;
        }

        // Mini program cards get an 800-pixel bound and other types 150. The bitmap is recycled
        // after setThumbImage has run; a failure leaves the message without a thumbnail.
        Bitmap localImage = loadThumbnail(entity.getImage(), type == ShareEntity.Type.MINI_PROGRAM);
        if (localImage != null)
            try {
                message.setThumbImage(localImage);
                localImage.recycle();
            } catch (Exception e) {
            }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The channel-name prefix lets WXEntryActivity.onResp map the response back to this
        // channel.
        req.transaction = makeTransaction(getChannel().NAME + "_");
        req.message = message;
        // The timeline is chosen only when the flag is set and the app's API level passes
        // supportsTimeline(); otherwise the message goes to a chat session.
        if (supportsTimeline() && friendCircle)
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        else
            req.scene = SendMessageToWX.Req.WXSceneSession;
        boolean success = api.sendReq(req);
        if (!success) {
            callback.onFailed(getChannel(), token);
            Log.d("WEIXINShareImpl", "send to weixin failed.");
        } else
            share(callback, token);
        api.unregisterApp();
        return success;
    }

    private Bitmap loadThumbnail(ShareEntity.Image image, boolean wxApp) {
        Bitmap bmp = null;
        Context context = getAppContext();
        // A file path takes precedence over a resource id. Each decode failure is swallowed, so
        // the other source is tried or null is returned.
        if (image == null || context == null) return null;

        String filePath = image.mLocalImagePath;
        int resId = image.mLocalImageId;
        int width = wxApp ? 800 : 150;
        if (StringUtil.isNotBlank(filePath)) {
            try {
                bmp = BitmapUtil.decodeFile(filePath, width, width);
            } catch (Exception e) {
                // ignore
            }
        }

        if (bmp == null && resId != 0) {
            try {
                bmp = BitmapUtil.decodeResource(context, resId);
            } catch (Exception e) {
                // ignore
            }
        }
        return bmp;
    }

    private WXImageObject buildImageObject(ShareEntity entity) {
        // Returns null when no usable image exists. A path is used only if the file exists;
        // otherwise the resource is decoded, handed to the object and then recycled.
        if (entity == null || entity.getImage() == null) return null;

        ShareEntity.Image image = entity.getImage();
        String filePath = image.mLocalImagePath;
        if (StringUtil.isNotBlank(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                WXImageObject imageObject = new WXImageObject();
                imageObject.setImagePath(filePath);
                return imageObject;
            }
        }

        int resId = image.mLocalImageId;
        if (resId != 0) {
            try {
                Bitmap bmp = BitmapUtil.decodeResource(getAppContext(), resId);
                if (bmp == null) return null;

                WXImageObject imageObject = new WXImageObject(bmp);
                try {
                    bmp.recycle();
                } catch (Exception e) {
                }
                return imageObject;
            } catch (Exception e) {
                // ignore
            }
        }
        return null;
    }

    private WXMiniProgramObject buildMiniProgramObject(ShareEntity entity) {
        WXMiniProgramObject object = new WXMiniProgramObject(); //创建一个小程序消息object
        // A non-blank entity URL overrides the configured base URL.
        object.webpageUrl = ShareConfig.getInstance().getBaseUrl();
        if (StringUtil.isNotBlank(entity.getUrl())) {
            object.webpageUrl = entity.getUrl();
        }
        object.miniprogramType = 0;
        object.userName = entity.getUserName();    // 小程序原始id
        object.path = entity.getPath();            //小程序页面路径
        return object;
    }

    /**
     * Uses the same URL rule as the mini program builder.
     */
    private WXWebpageObject buildWebpageObject(ShareEntity entity) {
        WXWebpageObject object = new WXWebpageObject();
        object.webpageUrl = ShareConfig.getInstance().getBaseUrl();
        if (StringUtil.isNotBlank(entity.getUrl())) {
            object.webpageUrl = entity.getUrl();
        }
        return object;
    }

    public boolean isWeixinAvailable(Context context) {
        if (!api.isWXAppInstalled()) return false;

        // Timeline shares also need an app whose API level passes supportsTimeline().
        if (friendCircle && !supportsTimeline()) return false;

        return true;
    }

    public boolean supportsTimeline() {
        int wxSdkVersion = api.getWXAppSupportAPI();
        // Compares the API level reported by the installed app against a fixed threshold.
        return wxSdkVersion >= 0x21020001;
    }

    public boolean registerApp() {
        return api.registerApp(ShareConfig.getInstance().getUrlSuffix());
    }

    public void setFriendCircle(boolean isFriendCircle) {
        friendCircle = isFriendCircle;
    }
}
