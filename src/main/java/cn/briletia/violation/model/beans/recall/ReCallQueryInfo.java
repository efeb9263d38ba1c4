/*
 * Serializable result of a recall query: a list of vehicles, a list of news items, one banner and
 * a single user_recall vehicle. The accessors store and return references directly. equals and
 * hashCode compare all four fields null-safely and delegate to the own equals of the list and
 * element classes.
 */
package cn.briletia.violation.model.beans.recall;

import java.io.Serializable;
import java.util.List;

public class ReCallQueryInfo implements Serializable {
    private List<ReCallVehicle> vehicles;
    private List<RecallNews> recall_news;
    private ReCallBanner banner;
    private ReCallVehicle user_recall;

    public ReCallBanner getBanner() {
        return banner;
    }

    public List<RecallNews> getRecall_news() {
        return recall_news;
    }

    public ReCallVehicle getUser_recall() {
        return user_recall;
    }

    public List<ReCallVehicle> getVehicles() {
        return vehicles;
    }

    public void setBanner(ReCallBanner banner) {
        this.banner = banner;
    }

    public void setRecall_news(List<RecallNews> recall_news) {
        this.recall_news = recall_news;
    }

    public void setUser_recall(ReCallVehicle user_recall) {
        this.user_recall = user_recall;
    }

    public void setVehicles(List<ReCallVehicle> vehicles) {
        this.vehicles = vehicles;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ReCallQueryInfo that = (ReCallQueryInfo) o;

        // Lists compare element by element in order, so the same contents in a different order
        // count as different.
        if (vehicles != null ? !vehicles.equals(that.vehicles) : that.vehicles != null)
            return false;
        if (recall_news != null ? !recall_news.equals(that.recall_news) : that.recall_news != null)
            return false;
        if (banner != null ? !banner.equals(that.banner) : that.banner != null) return false;
        return user_recall != null ? user_recall.equals(that.user_recall) : that.user_recall == null;

    }

    @Override
    public int hashCode() {
        // Null fields count as 0. With only banner set, result goes 0, 0, then the banner's hash
        // b, and finally 31 * b.
        int result = vehicles != null ? vehicles.hashCode() : 0;
        result = 31 * result + (recall_news != null ? recall_news.hashCode() : 0);
        result = 31 * result + (banner != null ? banner.hashCode() : 0);
        result = 31 * result + (user_recall != null ? user_recall.hashCode() : 0);
        return result;
    }
}
