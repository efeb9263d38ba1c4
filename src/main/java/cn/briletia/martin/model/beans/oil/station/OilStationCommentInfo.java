/*
 * Holds a rating, a summary, default content and a list of CommentLabel values as a serializable
 * bean with plain accessors. Nothing is defaulted or copied: the labels list is stored and
 * returned by reference and stays null until set.
 */
package cn.briletia.martin.model.beans.oil.station;

import cn.briletia.oil.model.CommentLabel;
import java.io.Serializable;
import java.util.List;

public class OilStationCommentInfo implements Serializable {
    private static final long serialVersionUID = -4568257710255643047L;
    private int rate;
    private String summary;
    private String default_content;
    private List<CommentLabel> labels;

    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getDefault_content() {
        return default_content;
    }

    public void setDefault_content(String default_content) {
        this.default_content = default_content;
    }

    public List<CommentLabel> getLabels() {
        return labels;
    }

    public void setLabels(List<CommentLabel> labels) {
        this.labels = labels;
    }
}
