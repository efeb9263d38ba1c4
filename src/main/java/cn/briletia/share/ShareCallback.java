/*
 * Receives the stages and outcome of one share on a channel. ShareController passes the extra
 * string saved at registration to the success, failed, canceled and overtime methods.
 */
package cn.briletia.share;

public interface ShareCallback {
    void onSuccess(ShareChannel channel, String extra);

    void onFailed(ShareChannel channel, String extra);

    void onCanceled(ShareChannel channel, String extra);

    void onOvertime(ShareChannel shareChannel, String extra);

    void onStart(ShareChannel shareChannel);

    void onPrepared(ShareChannel shareChannel, String extra);
}
