/*
 * Loads the preset comment options for oil stations and unwraps them from the nested response
 * holder.
 */
package cn.briletia.oil.task;

import android.content.Context;

import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.task.base.BaseNetTask;
import cn.briletia.oil.model.OilStationCommentInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OilStationCommentConfigTask extends BaseNetTask {
    public OilStationCommentConfigTask(Context context) {
        super(context, ApiRequests.getOilStationCommentConfig());
        setCacheFlags(true, false);
    }

    /**
     * Returns an empty list when there is no result. Otherwise the holder returns its list, and it
     * replaces a missing list with an empty one, so callers never get null.
     */
    public List<OilStationCommentInfo> getComments2() {
        OilStationCommentConfig config = (OilStationCommentConfig) getResult();
        if (config == null) return new ArrayList<>();
        return config.getComments();
    }

    /**
     * Response shape: a single comments list.
     */
    public static class OilStationCommentConfig implements Serializable {
        private static final long serialVersionUID = 5405954678826267975L;

        private List<OilStationCommentInfo> comments;

        public List<OilStationCommentInfo> getComments() {
            return comments == null ? new ArrayList<>() : comments;
        }

        public void setComments(List<OilStationCommentInfo> comments) {
            this.comments = comments;
        }
    }
}
