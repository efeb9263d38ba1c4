/*
 * Holds the data for a home screen payload: service lists, service groups, articles, ads, vehicles
 * and driving figures, reached through plain getters and setters. The getters for the primary,
 * secondary and group service lists, bottom ads and vehicles return a new empty list when the
 * field is null, so callers can iterate without null checks. isEmpty builds on those null-safe
 * getters. The other reference getters return the stored value as is, so they can return null.
 */
package cn.briletia.martin.model.beans.main;

import cn.briletia.martin.model.json.mainpage.ButtonAd;
import cn.briletia.martin.model.beans.life.article.ArticleLite;
import cn.briletia.martin.model.beans.violation.vehicle.Vehicle;
import cn.briletia.martin.model.beans.violation.vio.BottomAd;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NewHomeNotification implements Serializable {

    /**
     * A fixed serialVersionUID keeps Java serialized forms compatible across class changes for as
     * long as this value stays the same.
     */
    private static final long serialVersionUID = -6152880571533329343L;
    private ArrayList<NewService> primary_services;
    private ArrayList<NewService> secondary_services;
    private ArrayList<NewServiceGroup> service_groups;

    private ArticleLite article;
    private String article_service_icon_url;
    private List<ArticleLite> articles;

    private boolean oil_payment_available;
    private boolean oil_prepay_card_available;
    private ArrayList<BottomAd> bottom_ads;
    private ButtonAd button_ad;

    private int violation_update_time;
    private int driving_score;
    private double today_distance;
    private String tail_limit_num;

    private ArrayList<Vehicle> vehicles;

    private List<TabInfo> tab_infos;

    public ArticleLite getArticle() {
        return article;
    }

    public String getArticle_service_icon_url() {
        return article_service_icon_url;
    }

    /**
     * Unlike the service list getters, this returns the field as is, so callers must handle null.
     */
    public List<ArticleLite> getArticles() {
        return articles;
    }

    public ArrayList<BottomAd> getBottom_ads() {
        // The empty list returned for a null field is not stored back, so items added to it never
        // reach this object; use setBottom_ads to attach a list.
        return bottom_ads == null ? new ArrayList<BottomAd>() : bottom_ads;
    }

    public ButtonAd getButton_ad() {
        return button_ad;
    }

    public int getDriving_score() {
        return driving_score;
    }

    /**
     * Null falls back to a new empty list on each call. Two calls on a null field give two
     * distinct lists, and the field stays null.
     */
    public ArrayList<NewService> getPrimary_services() {
        return primary_services == null ? new ArrayList<NewService>() : primary_services;
    }

    public ArrayList<NewService> getSecondary_services() {
        return secondary_services == null ? new ArrayList<NewService>() : secondary_services;
    }

    public ArrayList<NewServiceGroup> getService_groups() {
        return service_groups == null ? new ArrayList<NewServiceGroup>() : service_groups;
    }

    /**
     * Returns null when no tab infos were set; there is no empty-list fallback here.
     */
    public List<TabInfo> getTab_infos() {
        return tab_infos;
    }

    public String getTail_limit_num() {
        return tail_limit_num;
    }

    public double getToday_distance() {
        return today_distance;
    }

    public ArrayList<Vehicle> getVehicles() {
        return vehicles == null ? new ArrayList<Vehicle>() : vehicles;
    }

    public int getViolation_update_time() {
        return violation_update_time;
    }

    /**
     * Only the three service lists and bottom ads count. An object holding only vehicles, an
     * article or a button ad still reports empty. Null lists count as empty through the getters'
     * fallback.
     */
    public boolean isEmpty() {
        return getPrimary_services().isEmpty() && getSecondary_services().isEmpty() && getService_groups().isEmpty() &&
                getBottom_ads().isEmpty();
    }

    public boolean isOil_payment_available() {
        return oil_payment_available;
    }

    public boolean isOil_prepay_card_available() {
        return oil_prepay_card_available;
    }

    public void setArticle(ArticleLite article) {
        this.article = article;
    }

    public void setArticle_service_icon_url(String article_service_icon_url) {
        this.article_service_icon_url = article_service_icon_url;
    }

    public void setArticles(List<ArticleLite> articles) {
        this.articles = articles;
    }

    public void setBottom_ads(ArrayList<BottomAd> bottom_ads) {
        this.bottom_ads = bottom_ads;
    }

    public void setButton_ad(ButtonAd button_ad) {
        this.button_ad = button_ad;
    }

    public void setDriving_score(int driving_score) {
        this.driving_score = driving_score;
    }

    public void setOil_payment_available(boolean oil_payment_available) {
        this.oil_payment_available = oil_payment_available;
    }

    public void setOil_prepay_card_available(boolean oil_prepay_card_available) {
        this.oil_prepay_card_available = oil_prepay_card_available;
    }

    public void setPrimary_services(ArrayList<NewService> primary_services) {
        this.primary_services = primary_services;
    }

    public void setSecondary_services(ArrayList<NewService> secondary_services) {
        this.secondary_services = secondary_services;
    }

    public void setService_groups(ArrayList<NewServiceGroup> service_groups) {
        this.service_groups = service_groups;
    }

    public void setTab_infos(List<TabInfo> tab_infos) {
        this.tab_infos = tab_infos;
    }

    public void setTail_limit_num(String tail_limit_num) {
        this.tail_limit_num = tail_limit_num;
    }

    public void setToday_distance(double today_distance) {
        this.today_distance = today_distance;
    }

    public void setVehicles(ArrayList<Vehicle> vehicles) {
        this.vehicles = vehicles;
    }

    public void setViolation_update_time(int violation_update_time) {
        this.violation_update_time = violation_update_time;
    }

    @Override
    public String toString() {
        // Prints the raw fields, so a null service list shows as "null" rather than an empty list.
        // The article icon URL, articles, tail limit number and tab infos are not included.
        return "HomeLatestInfo{" +
                "primary_services=" + primary_services +
                ", secondary_services=" + secondary_services +
                ", service_groups=" + service_groups +
                ", article=" + article +
                ", oil_payment_available=" + oil_payment_available +
                ", oil_prepay_card_available=" + oil_prepay_card_available +
                ", bottom_ads=" + bottom_ads +
                ", button_ad=" + button_ad +
                ", violation_update_time=" + violation_update_time +
                ", driving_score=" + driving_score +
                ", today_distance=" + today_distance +
                ", vehicles=" + vehicles +
                '}';
    }
}
