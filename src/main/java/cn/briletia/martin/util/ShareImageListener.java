/*
 * Passes each of the image dialog's two share actions to ShareUtils.shareContent, one with
 * ShareChannel.WEIXIN and one with ShareChannel.FRIEND_CIRCLE.
 */
package cn.briletia.martin.util;

import cn.briletia.martin.model.beans.ShareContent;
import cn.briletia.martin.widget.dialog.ShareImageDialogFragment;
import cn.briletia.share.ShareChannel;

/**
 * Both buttons share the content the dialog selects.
 */
class ShareImageListener implements ShareImageDialogFragment.ShareListener {
    /**
     * Supplies the activity and callback used for every share. They are read when a button fires,
     * not copied here.
     */
    final ShareImageSubscriber subscriber;

    ShareImageListener(final ShareImageSubscriber subscriber) {
        this.subscriber = subscriber;
    }

    @Override
    public void onWeixinShare(ShareContent selectedContent) {
        ShareUtils.shareContent(subscriber.activity, selectedContent, ShareChannel.WEIXIN, subscriber.callback);
    }

    @Override
    public void onMomentsShare(ShareContent selectedContent) {
        ShareUtils.shareContent(subscriber.activity, selectedContent, ShareChannel.FRIEND_CIRCLE, subscriber.callback);
    }
}
