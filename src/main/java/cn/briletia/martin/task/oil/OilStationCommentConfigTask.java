/*
 * Fetches the oil-station comment configuration with a progress indicator but no error toast, then
 * exposes the comment list from the result.
 */
package cn.briletia.martin.task.oil;

import android.content.Context;

import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.model.beans.oil.station.OilStationCommentInfo;
import cn.briletia.martin.task.base.BaseNetTask;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OilStationCommentConfigTask extends BaseNetTask {
    public OilStationCommentConfigTask(Context context) {
        super(context, ApiRequests.getOilStationCommentConfig());
        setShowProgress(true);
        setShowErrorToast(false);
    }

    /**
     * Casts the task result to OilStationCommentConfig; a null result gives a fresh empty list,
     * and getComments also swaps a null list for an empty one, so callers never receive null.
     */
    public List<OilStationCommentInfo> loadComments() {
        OilStationCommentConfig data = (OilStationCommentConfig) getResult();
        return data == null ? new ArrayList<OilStationCommentInfo>() : data.getComments();
    }

    public static class OilStationCommentConfig implements Serializable {
        private static final long serialVersionUID = 5405954678826267975L;

        private List<OilStationCommentInfo> comments;

        public List<OilStationCommentInfo> getComments() {
            return comments == null ? new ArrayList<OilStationCommentInfo>() : comments;
        }

        public void setComments(List<OilStationCommentInfo> comments) {
            this.comments = comments;
        }
    }
}
