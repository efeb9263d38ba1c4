/*
 * Implements every ShareCallback method with an empty body, so a subclass can override only the
 * events it needs, such as onSuccess, and ignore the rest.
 */
package cn.briletia.martin.mvp.input;

import cn.briletia.share.ShareCallback;
import cn.briletia.share.ShareChannel;

/**
 * Description: 分享监听器adapter
 */
public class ShareCallbackAdapter implements ShareCallback {

    @Override
    public void onSuccess(ShareChannel channel, String extra) {

    }

    @Override
    public void onCanceled(ShareChannel channel, String extra) {

    }

    @Override
    public void onStart(ShareChannel channel) {

    }

    @Override
    public void onFailed(ShareChannel channel, String eMsg) {

    }

    @Override
    public void onOvertime(ShareChannel channel, String eMsg) {

    }

    @Override
    public void onPrepared(ShareChannel channel, String message) {

    }
}
