/*
 * Serializable answer to a recall check: a flag, a list of related news and an optional
 * ReCallDetail. equals and hashCode cover all three fields and handle the two reference fields
 * null-safely.
 */
package cn.briletia.violation.model.beans.recall;

import java.io.Serializable;
import java.util.List;

public class ReCallResult implements Serializable {
    private static final long serialVersionUID = 7606388526760170961L;
    private boolean is_recall;
    private List<RecallNews> recall_news;
    private ReCallDetail detail;

    public ReCallDetail getDetail() {
        return detail;
    }

    public List<RecallNews> getRecall_news() {
        return recall_news;
    }

    /**
     * The getter keeps the field's name, is_recall, and its setter is setIs_recall.
     */
    public boolean is_recall() {
        return is_recall;
    }

    public void setDetail(ReCallDetail detail) {
        this.detail = detail;
    }

    public void setIs_recall(boolean is_recall) {
        this.is_recall = is_recall;
    }

    public void setRecall_news(List<RecallNews> recall_news) {
        this.recall_news = recall_news;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ReCallResult result = (ReCallResult) o;

        if (is_recall != result.is_recall) return false;
        if (recall_news != null ? !recall_news.equals(result.recall_news) : result.recall_news != null)
            return false;
        return detail != null ? detail.equals(result.detail) : result.detail == null;

    }

    @Override
    public int hashCode() {
        // The flag seeds the hash as 1 or 0. With is_recall true and both references null, the
        // result is 31 * 31 = 961.
        int result = (is_recall ? 1 : 0);
        result = 31 * result + (recall_news != null ? recall_news.hashCode() : 0);
        result = 31 * result + (detail != null ? detail.hashCode() : 0);
        return result;
    }
}
