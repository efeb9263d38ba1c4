/*
 * Picks the ShareApi implementation for a channel. WEIXIN and FRIEND_CIRCLE both map to a
 * WeixinShare and differ only in the friend-circle flag. Any other channel, or a null activity or
 * channel, yields null. The factory itself is one lazily created shared instance.
 */
package cn.briletia.share;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import cn.briletia.share.base.WeixinShare;

public class ShareApiFactory {
    private static ShareApiFactory instance = null;

    private ShareApiFactory() {
    }

    public static ShareApiFactory getInstance(Context context) {
        if (instance == null) {
            instance = new ShareApiFactory();
        }
        return instance;
    }

    public ShareApi createShareApi(Activity activity, ShareChannel channel) {
        ShareApi api = null;
        if (activity != null && channel != null) {
            Log.v("ShareAPIFactory", "Choose Share API. channel=" + channel.NAME);
            // Channels are compared by identity against the static ShareChannel constants.
            if (channel == ShareChannel.WEIXIN || channel == ShareChannel.FRIEND_CIRCLE) {
                WeixinShare wx = new WeixinShare(activity);
                wx.setFriendCircle(channel == ShareChannel.FRIEND_CIRCLE);
                api = wx;
            }
        }
        return api;
    }
}
