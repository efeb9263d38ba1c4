package app.task;

import android.content.Context;

import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.martin.task.base.BaseNetTask;

/**
 * 提交意见反馈，成功后提示已收到。
 */
public class FeedbackTask extends BaseNetTask {

    public FeedbackTask(Context context, ApiRequest request) {
        super(context, request);
        setShowLoading(true);
        setSuccessMessage(1, "感谢您的反馈");
    }
}
