/*
 * Sends a like for one comment of an article, not silent and without a loading indicator.
 */
package cn.briletia.martin.task.base;

import android.content.Context;

import cn.briletia.common.thread.BackgroundExecutor;
import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.martin.net.ApiRequests;

import java.util.concurrent.Executor;

public class QuoteTask extends BaseNetTask {

    public QuoteTask(Context context, long article_id, int comment_id) {
        this(context, ApiRequests.likeComment(article_id, comment_id));
    }

    public QuoteTask(Context context, ApiRequest request) {
        super(context, request);
        setShowLoading(false);
        setSilent(false);
    }

    @Override
    protected Executor getExecutor() {
        // Runs on the executor that BackgroundExecutor.getExecutor returns instead of the one
        // ApiTask would pick.
        return BackgroundExecutor.getExecutor();
    }
}
