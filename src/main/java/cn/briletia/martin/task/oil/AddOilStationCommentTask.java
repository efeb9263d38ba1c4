/*
 * Sends a user's comment on an oil station as a network task, in one of two request forms, and
 * adjusts the error text shown for chosen server error codes. The short constructor passes the
 * text and the anonymous flag as separate request values. The longer one also carries labels and a
 * rate, packs all four into a JsonRequestParam and serializes it to a JSON body. Both forms show a
 * progress indicator and error toasts, with a fixed message for error code -1.
 */
package cn.briletia.martin.task.oil;

import android.content.Context;

import cn.briletia.common.exception.ErrorResp;
import cn.briletia.common.util.JsonUtils2;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.oil.model.CommentLabel;
import cn.briletia.martin.task.base.BaseNetTask;
import cn.briletia.martin.util.StringUtils2;

import java.io.Serializable;
import java.util.List;

public class AddOilStationCommentTask extends BaseNetTask {
    public AddOilStationCommentTask(Context context, int stationId, String comment, boolean anonymous) {
        super(context, ApiRequests.addOilStationComment(stationId, comment, anonymous));
        setErrorMessage(Integer.valueOf(-1), "网络存在异常，请稍后评论~");
        setShowProgress(true);
        setShowErrorToast(true);
    }

    public AddOilStationCommentTask(Context context, int stationId, String comment, boolean anonymous, List<CommentLabel> labels, int rate) {
        // All four values travel only inside the JSON string; stationId stays a separate argument
        // to the request builder.
        super(context, ApiRequests.addOilStationCommentJson(stationId, JsonUtils2.toJson(new JsonRequestParam(comment, anonymous, labels, rate))));
        setErrorMessage(Integer.valueOf(-1), "网络存在异常，请稍后评论~");
        setShowProgress(true);
        setShowErrorToast(true);
    }

    @Override
    protected boolean handleErrorCode(int errorCode) {
        ErrorResp errorResp = getError();
        if (errorResp != null && StringUtils2.isNotEmpty(errorResp.getDetail())) {
            switch (errorCode) {
                case 1015:
                case 1094:
                    setErrorMessage(Integer.valueOf(errorCode), errorResp.getDetail());
                    break;
            }
        }
        return super.handleErrorCode(errorCode);
    }

    /**
     * Request body for the JSON form; it holds only the four values given to the constructor.
     */
    public static class JsonRequestParam implements Serializable {

        private static final long serialVersionUID = -7148111202588757304L;

        private String comment;
        private boolean anonymous;
        private List<CommentLabel> labels;
        private int rate;

        public JsonRequestParam(String comment, boolean anonymous, List<CommentLabel> labels, int rate) {
            this.comment = comment;
            this.anonymous = anonymous;
            this.labels = labels;
            this.rate = rate;
        }

        public String getComment() {
            return comment;
        }

        public void setComment(String comment) {
            this.comment = comment;
        }

        public boolean isAnonymous() {
            return anonymous;
        }

        public void setAnonymous(boolean anonymous) {
            this.anonymous = anonymous;
        }

        public List<CommentLabel> getLabels() {
            return labels;
        }

        public void setLabels(List<CommentLabel> labels) {
            this.labels = labels;
        }

        public int getRate() {
            return rate;
        }

        public void setRate(int rate) {
            this.rate = rate;
        }
    }
}
