/*
 * Groups four things: a separate ReCallVehicle in user_recall, a list of further vehicles, a list
 * of news items and a banner. equals and hashCode cover all four fields, with null matching only
 * null. Lists are compared element by element in order, so reordering any list changes both
 * equality and the hash.
 */
package cn.briletia.martin.model.beans.recall;

import java.io.Serializable;
import java.util.List;

public class ReCallQueryInfo implements Serializable {
    /**
     * Compared through ReCallVehicle.equals, as are the entries of vehicles.
     */
    private ReCallVehicle user_recall;
    private List<ReCallVehicle> vehicles;
    private List<RecallNews> recall_news;
    private ReCallBanner banner;

    public ReCallVehicle getUser_recall() {
        return user_recall;
    }

    public void setUser_recall(ReCallVehicle user_recall) {
        this.user_recall = user_recall;
    }

    public List<ReCallVehicle> getVehicles() {
        return vehicles;
    }

    public void setVehicles(List<ReCallVehicle> vehicles) {
        this.vehicles = vehicles;
    }

    public List<RecallNews> getRecall_news() {
        return recall_news;
    }

    public void setRecall_news(List<RecallNews> recall_news) {
        this.recall_news = recall_news;
    }

    public ReCallBanner getBanner() {
        return banner;
    }

    public void setBanner(ReCallBanner banner) {
        this.banner = banner;
    }

    /**
     * The lists and the banner are checked before user_recall. The banner comparison uses
     * ReCallBanner.equals, so two banners with the same url and image_url count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ReCallQueryInfo info = (ReCallQueryInfo) o;

        if (vehicles != null ? !vehicles.equals(info.vehicles) : info.vehicles != null)
            return false;
        if (recall_news != null ? !recall_news.equals(info.recall_news) : info.recall_news != null)
            return false;
        if (banner != null ? !banner.equals(info.banner) : info.banner != null)
            return false;
        return user_recall != null ? user_recall.equals(info.user_recall) : info.user_recall == null;

    }

    /**
     * Starts from vehicles and ends with user_recall, in the same order as equals. With every
     * field null the hash is 0.
     */
    @Override
    public int hashCode() {
        int result = vehicles != null ? vehicles.hashCode() : 0;
        result = 31 * result + (recall_news != null ? recall_news.hashCode() : 0);
        result = 31 * result + (banner != null ? banner.hashCode() : 0);
        result = 31 * result + (user_recall != null ? user_recall.hashCode() : 0);
        return result;
    }
}
