/*
 * Holds a vehicle's recall state: a recall flag, an int status, a push setting and the related
 * RecallNews items. The push setting is kept as an int but read and written as a boolean, and
 * equals and hashCode compare the int form.
 */
package cn.briletia.martin.model.beans.violation.vehicle;

import cn.briletia.martin.model.beans.recall.RecallNews;

import java.io.Serializable;
import java.util.List;

public class VehicleRecallInfo implements Serializable {

    private static final long serialVersionUID = 1085352492289663916L;
    private boolean is_recall;
    private int recall_status;
    /**
     * The setter stores only 1 or 0; isRecall_push treats only exactly 1 as on, so any other
     * stored value, such as 2, reads as off while still counting as different from 0 in equals.
     */
    private int recall_push;
    private List<RecallNews> recall_news;

    public boolean is_recall() {
        return is_recall;
    }

    public void setIs_recall(boolean is_recall) {
        this.is_recall = is_recall;
    }

    public int getRecall_status() {
        return recall_status;
    }

    public void setRecall_status(int recall_status) {
        this.recall_status = recall_status;
    }

    public boolean isRecall_push() {
        return recall_push == 1;
    }

    public void setRecall_push(boolean recall_push) {
        this.recall_push = recall_push ? 1 : 0;
    }

    public List<RecallNews> getRecall_news() {
        return recall_news;
    }

    /**
     * Keeps the caller's list, not a copy, so later changes to it alter equals and hashCode here.
     */
    public void setRecall_news(List<RecallNews> recall_news) {
        this.recall_news = recall_news;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null || getClass() != other.getClass()) return false;

        VehicleRecallInfo that = (VehicleRecallInfo) other;

        if (is_recall != that.is_recall) return false;
        if (recall_status != that.recall_status) return false;
        if (recall_push != that.recall_push) return false;
        return recall_news != null ? recall_news.equals(that.recall_news) : that.recall_news == null;

    }

    @Override
    public int hashCode() {
        int result = (is_recall ? 1 : 0);
        result = 31 * result + recall_status;
        result = 31 * result + recall_push;
        result = 31 * result + (recall_news != null ? recall_news.hashCode() : 0);
        return result;
    }
}
