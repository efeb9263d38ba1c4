/*
 * Network task that carries a boolean flag. The id constructor builds an article-favorite update
 * and keeps the flag for getFlag. It shows progress and cannot be cancelled.
 */
package cn.briletia.martin.task.base;

import android.content.Context;

import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.martin.net.ApiRequests;

/**
 * 带标记的Task
 */
public class FlaggedTask extends BaseNetTask {
    private boolean flag;

    public boolean getFlag() {
        return flag;
    }

    /**
     * The flag stays false when only the request constructor is used.
     */
    public FlaggedTask(Context context, long id, boolean flag) {
        this(context, ApiRequests.updateArticleFavorite(id, flag));
        this.flag = flag;
    }

    public FlaggedTask(Context context, ApiRequest request) {
        super(context, request);
        setCancelable(false);
        setShowProgress(true);
    }
}
