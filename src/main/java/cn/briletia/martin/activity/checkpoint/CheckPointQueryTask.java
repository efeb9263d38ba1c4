package cn.briletia.martin.activity.checkpoint;

import android.content.Context;

import cn.briletia.common.exception.CustomException;
import cn.briletia.martin.model.json.CheckPoint;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.net.CachedRequests;
import cn.briletia.martin.task.base.ApiTask;

/**
 * Fetches one check point by its id, for a details screen opened with the id alone.
 */
class CheckPointQueryTask extends ApiTask {
    private final int checkPointId;
    private CheckPoint checkPoint;

    CheckPointQueryTask(Context context, int checkPointId) {
        super(context);
        this.checkPointId = checkPointId;
        setShowProgress(true);
    }

    @Override
    protected Object request() throws CustomException {
        checkPoint = (CheckPoint) CachedRequests.loadRequest(ApiRequests.getCheckPoint(checkPointId));
        return 1;
    }

    /**
     * Null until request() succeeds.
     */
    CheckPoint getCheckPoint() {
        return checkPoint;
    }
}
