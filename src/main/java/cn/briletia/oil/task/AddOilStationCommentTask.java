/*
 * Posts a user's comment on an oil station through the shared network-task base. Plain parameters
 * are used when only text and anonymity are given, and a JSON body is used when labels and a
 * rating are added. Both constructors install the same message for error code -1 and the same
 * cache flags. The error hook lets the server's own detail text replace the preset message for two
 * codes.
 */
package cn.briletia.oil.task;

import android.content.Context;

import cn.briletia.common.exception.ErrorResp;
import cn.briletia.common.util.JsonUtils2;
import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.task.base.BaseNetTask;
import cn.briletia.oil.model.CommentLabel;

import java.io.Serializable;
import java.util.List;

public class AddOilStationCommentTask extends BaseNetTask {
    /**
     * Plain form: station id, text and anonymity go straight into the request builder, and no
     * labels or rating are sent.
     */
    public AddOilStationCommentTask(Context context, final int stationId, final String comment, final boolean anonymous) {
        super(context, ApiRequests.addOilStationComment(stationId, comment, anonymous));
        setErrorMessage(-1, "网络存在异常，请稍后评论~");
        setCacheFlags(true, true);
    }

    public AddOilStationCommentTask(Context context, final int stationId, final String comment,
                                    final boolean anonymous, final List<CommentLabel> labels, final int rate) {
        // The JSON form serialises a JsonRequestParam holding comment, anonymity, labels and rate
        // as the body, with the station id passed alongside it.
        super(context, ApiRequests.addOilStationCommentJson(stationId, JsonUtils2.toJson(new JsonRequestParam(comment, anonymous, labels, rate))));
        setErrorMessage(-1, "网络存在异常，请稍后评论~");
        setCacheFlags(true, true);
    }


    @Override
    protected boolean handleErrorCode(int errorCode) {
        // Reads the parsed error response before delegating. The server's detail overwrites the
        // message registered for the code only when that detail is non-blank and the code is 1015
        // or 1094, so the base handler then shows the server's wording. Other codes keep their
        // preset text.
        ErrorResp resp = getError();
        if (resp != null && StringUtils.isNotBlank(resp.getDetail())
                && (errorCode == 1015 || errorCode == 1094)) {
            setErrorMessage(errorCode, resp.getDetail());
        }
        return super.handleErrorCode(errorCode);
    }

    /**
     * Value holder serialised as the JSON request body of the labelled comment.
     */
    public static class JsonRequestParam implements Serializable {
        private static final long serialVersionUID = -7148111202588757304L;
        private List<CommentLabel> labels;
        private int rate;
        private String comment;
        private boolean anonymous;

        public JsonRequestParam(String comment, boolean anonymous, List<CommentLabel> labels, int rate) {
            this.comment = comment;
            this.anonymous = anonymous;
            this.labels = labels;
            this.rate = rate;
        }

        public boolean isAnonymous() {
            return anonymous;
        }

        public String getComment() {
            return comment;
        }

        public List<CommentLabel> getLabels() {
            return labels;
        }

        public int getRate() {
            return rate;
        }

        public void setAnonymous(boolean anonymous) {
            this.anonymous = anonymous;
        }

        public void setComment(String comment) {
            this.comment = comment;
        }

        public void setLabels(List<CommentLabel> labels) {
            this.labels = labels;
        }

        public void setRate(int rate) {
            this.rate = rate;
        }
    }
}
