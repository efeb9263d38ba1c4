/*
 * Contract for a channel-specific sharer that sends a ShareEntity and reports progress through a
 * ShareCallback.
 */
package cn.briletia.share;

public interface ShareApi {
    Object getPayload();

    boolean share(ShareEntity shareEntity, ShareCallback callback);
}
