/*
 * Bundles the home page's latest data: an article, primary and secondary services, service groups,
 * bottom ads, one button ad, vehicles, driving figures and availability flags. The list getters
 * swap a null field for a new empty list, so callers can iterate without null checks, and isEmpty
 * builds on those getters. getArticle and getButton_ad still return null when unset.
 */
package cn.briletia.martin.model.json.mainpage;

import cn.briletia.martin.model.json.ArticleLite;
import cn.briletia.martin.model.json.BottomAd;
import cn.briletia.martin.model.json.Vehicle;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 首页的最新数据
 */
public class HomeLatestInfo implements Serializable {
	private static final long serialVersionUID = -6152880571533329343L;

	private ArticleLite article; // 首页文章
	private ArrayList<NewService> primary_services; // 主要服务
	private ArrayList<NewService> secondary_services; // 次要服务

	/**
	 * Groups of NewService entries; getService_groups and isEmpty both treat a null value as an
	 * empty list.
	 */
	private ArrayList<NewServiceGroup> service_groups;

	private ArrayList<BottomAd> bottom_ads; // 首页的广告
	private ButtonAd button_ad; // 首页的按钮广告

	private int violation_update_time; // 新违章数据的查询时间
	private boolean oil_payment_available; // 油卡支付是否可用。
	private boolean oil_prepay_card_available; // 油卡办理是否可用。

	/**
	 * driving_score and today_distance default to 0 and 0.0 when never set; OnroadNewService
	 * carries a pair of the same name, and nothing here keeps the two in step.
	 */
	private int driving_score;
	private double today_distance;

	private ArrayList<Vehicle> vehicles;

	public ArticleLite getArticle() {
		return article;
	}

	public ArrayList<BottomAd> getBottom_ads() {
		// The empty list made for a null field is fresh on each call and never stored, so adding
		// to it changes nothing here.
		return bottom_ads == null ? new ArrayList<BottomAd>() : bottom_ads;
	}

	public ButtonAd getButton_ad() {
		return button_ad;
	}

	public int getDriving_score() {
		return driving_score;
	}

	public ArrayList<NewService> getPrimary_services() {
		return primary_services == null ? new ArrayList<NewService>()
				: primary_services;
	}

	public ArrayList<NewService> getSecondary_services() {
		return secondary_services == null ? new ArrayList<NewService>()
				: secondary_services;
	}

	public ArrayList<NewServiceGroup> getService_groups() {
		return service_groups == null ? new ArrayList<NewServiceGroup>()
				: service_groups;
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
	 * True only when primary services, secondary services, service groups and bottom ads are all
	 * null or empty; article, button ad, vehicles, scores and flags are ignored. For example, with
	 * two vehicles and all four lists null, it still returns true.
	 */
	public boolean isEmpty() {
		return getPrimary_services().isEmpty()
				&& getSecondary_services().isEmpty()
				&& getService_groups().isEmpty() && getBottom_ads().isEmpty();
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

	public void setToday_distance(double today_distance) {
		this.today_distance = today_distance;
	}

	public void setVehicles(ArrayList<Vehicle> vehicles) {
		this.vehicles = vehicles;
	}

	public void setViolation_update_time(int violation_update_time) {
		this.violation_update_time = violation_update_time;
	}
}
