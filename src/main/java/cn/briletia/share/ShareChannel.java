/*
 * Defines the fixed set of share targets as singleton objects. Each pairs a name with the Android
 * package of the app that handles it. Because the constructor is private, the only instances are
 * the anonymous subclasses here. They are listed in CHANNELS, which getShareChannelByName scans by
 * exact name. Both channels shown report themselves unavailable from isAvaliable.
 */
package cn.briletia.share;

import android.app.Activity;

import java.io.Serializable;

public abstract class ShareChannel implements Serializable {
    private static final long serialVersionUID = -5643488762888461359L;
    private static ShareChannel weixinChannel() {
        return new ShareChannel("WEIXIN", "com.tencent.mm") {
            @Override
            public boolean isAvaliable(Activity activity) {
                return false;
            }
        };
    }

    private static ShareChannel friendCircleChannel() {
        return new ShareChannel("FRIEND_CIRCLE", "com.tencent.mm") {
            @Override
            public boolean isAvaliable(Activity activity) {
                return false;
            }
        };
    }

    /**
     * These constants must be declared before CHANNELS; static fields initialise in order, and the
     * array would otherwise hold nulls.
     */
    public static final ShareChannel WEIXIN = weixinChannel();
    public static final ShareChannel FRIEND_CIRCLE = friendCircleChannel();

    public static final ShareChannel[] CHANNELS = new ShareChannel[]{WEIXIN, FRIEND_CIRCLE};

    public static ShareChannel getShareChannelByName(String name) {
        // A name matching no entry, including null, returns null; calling equals on the channel's
        // NAME keeps a null argument from throwing.
        for (ShareChannel channel : CHANNELS){
            if (channel.NAME.equals(name)) return channel;
        }
        return null;
    }

    public final String NAME;
    public final String PACK_NAME;

    @Override
    public String toString() {
        return NAME;
    }

    public abstract boolean isAvaliable(Activity activity);

    private ShareChannel(String name, String pack_name) {
        NAME = name;
        PACK_NAME = pack_name;
    }
}
