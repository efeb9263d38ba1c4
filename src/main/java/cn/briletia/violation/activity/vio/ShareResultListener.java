/*
 * Receives the result of a share on a channel; the share activity calls it only when the
 * screenshot source also implements it.
 */
package cn.briletia.violation.activity.vio;

import cn.briletia.share.ShareChannel;

public interface ShareResultListener {

	void onShareSuccess(ShareChannel channel);

	void onShareFailure(ShareChannel channel);
}
