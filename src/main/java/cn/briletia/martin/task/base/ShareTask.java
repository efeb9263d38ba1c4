/*
 * Records a share of a page on a channel by id, or runs any given request. It shows no progress
 * indicator, cannot be cancelled, and sets both cache times to -1.
 */
package cn.briletia.martin.task.base;

import android.content.Context;

import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.martin.model.json.APIShareChannel;
import cn.briletia.martin.model.beans.SharePage;
import cn.briletia.martin.net.ApiRequests;

public class ShareTask extends BaseNetTask {
    public ShareTask(Context context, APIShareChannel channel, SharePage page, long id) {
        this(context, ApiRequests.shareRecord(channel, page, id));
    }

    public ShareTask(Context context, ApiRequest request) {
        super(context, request);
        setShowProgress(false);
        setCancelable(false);
        setCacheTimes(-1L, -1L);
    }
}
