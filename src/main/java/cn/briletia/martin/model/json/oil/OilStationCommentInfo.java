/*
 * Holds comment-related data: a default content string, a list of CommentLabel values, an integer
 * rate and a summary. The accessors store and return these values unchanged.
 */
package cn.briletia.martin.model.json.oil;

import cn.briletia.oil.model.CommentLabel;
import java.io.Serializable;
import java.util.List;

public class OilStationCommentInfo implements Serializable {

	private static final long serialVersionUID = -4568257710255643047L;
	private String default_content;
    /**
     * Returned by reference, so a caller that changes the list changes this object's state; null
     * until set.
     */
    private List<CommentLabel> labels;
    private int rate;
    private String summary;

    public String getDefault_content() {
        return default_content;
    }

    public List<CommentLabel> getLabels() {
        return labels;
    }

    public int getRate() {
        return rate;
    }

    public String getSummary() {
        return summary;
    }

    public void setDefault_content(String default_content) {
        this.default_content = default_content;
    }

    public void setLabels(List<CommentLabel> labels) {
        this.labels = labels;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

}
