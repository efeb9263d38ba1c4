/*
 * Holds a boolean flag, a list of news items and a ReCallDetail. Value equality spans all three
 * fields. The detail is compared through ReCallDetail's full field-by-field check, so one
 * differing text section anywhere makes two results unequal.
 */
package cn.briletia.martin.model.beans.recall;

import java.io.Serializable;
import java.util.List;

public class ReCallResult implements Serializable {
    private static final long serialVersionUID = 7606388526760170961L;
    private boolean is_recall;
    private List<RecallNews> recall_news;
    private ReCallDetail detail;

    /**
     * The accessor is named is_recall() instead of using a get or is prefix, so callers must use
     * this exact name.
     */
    public boolean is_recall() {
        return is_recall;
    }

    public void setIs_recall(boolean is_recall) {
        this.is_recall = is_recall;
    }

    public List<RecallNews> getRecall_news() {
        return recall_news;
    }

    public void setRecall_news(List<RecallNews> recall_news) {
        this.recall_news = recall_news;
    }

    public ReCallDetail getDetail() {
        return detail;
    }

    public void setDetail(ReCallDetail detail) {
        this.detail = detail;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ReCallResult that = (ReCallResult) o;

        if (is_recall != that.is_recall) return false;
        if (recall_news != null ? !recall_news.equals(that.recall_news) : that.recall_news != null)
            return false;
        return detail != null ? detail.equals(that.detail) : that.detail == null;

    }

    /**
     * The flag seeds the hash as 1 or 0. Example: is_recall true with both references null gives
     * 31·(31·1 + 0) + 0 = 961.
     */
    @Override
    public int hashCode() {
        int result = (is_recall ? 1 : 0);
        result = 31 * result + (recall_news != null ? recall_news.hashCode() : 0);
        result = 31 * result + (detail != null ? detail.hashCode() : 0);
        return result;
    }
}
