/*
 * Holds one fuel station as read from JSON: location, contact and rating details, its fuels,
 * coupons, promotions, comments and payment ads. Most members are plain accessors. The rest derive
 * values from the stored lists: the cheapest fuel by weiche price, a fuel by name, the first
 * payment ad, and how many discounts are currently in effect. getAward_config and getComments
 * replace a null field with a default and store it, so later calls return that same object.
 * setOil_station_payment_ads tags each ad as a station ad before storing the list.
 */
package cn.briletia.martin.model.json.oil;

import cn.briletia.oil.model.OilStationPromotion;
import cn.briletia.oil.model.AwardConfig;
import cn.briletia.martin.model.json.ShareConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OilStation implements Serializable {

    private static final long serialVersionUID = 1689605285865773457L;

    private String address;
    /**
     * Read through getAward_config, which fills it with a default when it is null.
     */
    private AwardConfig award_config;
    private ArrayList<OilStationImage> banner;
    private String brand;
    private int city_id;
    private int comment_count;
    /**
     * Read through getComments, which fills it with an empty list when it is null.
     */
    private ArrayList<OilStationComment> comments;
    private String coupon_list_entry;
    private OilCouponList coupons;
    private boolean direct_payment_available;
    /**
     * Counted by validDiscountInfoCount, while the getter returns every entry, valid or not.
     */
    private ArrayList<OilStationDiscountInfo> discount_info;
    private double distance;
    private boolean has_grocery;
    private String icon_url;
    private GoodsList items;
    private double latitude;
    private double longitude;
    private String name;
    private boolean new_oil_station;
    private int oil_price_update_time;
    private int oil_station_id;
    /**
     * Written only through setOil_station_payment_ads, which tags each element; getFirstPaymentAd
     * reads the head.
     */
    private ArrayList<OilStationPaymentAd> oil_station_payment_ads;
    /**
     * Searched by getGasolineByName and selectBestPriceGasoline, which both treat a null list and
     * an empty one alike.
     */
    private ArrayList<Gasoline> oils;
    private String opening_time;
    private int order_count;
    private String other_promo_info;
    private String phone;
    private String promo_info;
    private int promo_info_color;// color int
    private List<OilStationPromotion> promotions;
    private int rate;
    private ShareConfig share_config;
    private String short_address;
    private String summary;
    /**
     * A long, while oil_price_update_time is an int; both are returned exactly as set, with no
     * unit conversion.
     */
    private long update_time;
    private int user_comment_status;
    private boolean vip_privilege_available;
    private String vip_summary;

    public String getAddress() {
        return address;
    }

    /**
     * Substitutes AwardConfig.getInvalidAwardConfig() for a null field and keeps it, so this
     * getter changes state and the same object is returned afterwards. A later
     * setAward_config(null) lets the next call substitute again.
     */
    public AwardConfig getAward_config() {
		if (award_config == null)
			award_config = AwardConfig.getInvalidAwardConfig();
		return award_config;
	}

    public ArrayList<OilStationImage> getBanner() {
        return banner;
    }

    public String getBrand() {
        return brand;
    }

    public int getCity_id() {
        return city_id;
    }

    public int getComment_count() {
        return comment_count;
    }

    /**
     * Never returns null: a missing list is replaced by an empty ArrayList stored in the field, so
     * items a caller adds to it are kept. The return type is List, though the field and setter use
     * ArrayList.
     */
    public List<OilStationComment> getComments() {
		if (comments == null)
			comments = new ArrayList<OilStationComment>();
		return comments;
	}

    public String getCoupon_list_entry() {
        return coupon_list_entry;
    }

    public OilCouponList getCoupons() {
		return coupons;
	}

    public ArrayList<OilStationDiscountInfo> getDiscount_info() {
		return discount_info;
	}

    public double getDistance() {
        return distance;
    }

    /**
     * Returns the first ad in list order, or null when the list is null or empty; it does not
     * check isValid.
     */
    public OilStationPaymentAd getFirstPaymentAd() {
    	if(oil_station_payment_ads != null && !oil_station_payment_ads.isEmpty())
    		return oil_station_payment_ads.get(0);

    	return null;
    }

    /**
     * Uses a case-sensitive exact match on getOil_name, and the first hit wins. Returns null for a
     * null or empty list or when nothing matches.
     */
    public Gasoline getGasolineByName(String oilName) {
    	if(oils == null || oils.isEmpty())
    		return null;
    	for(Gasoline g: oils) {
    		if(g.getOil_name().equals(oilName))
    			return g;
    	}

    	return null;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public GoodsList getItems() {
		return items;
	}

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public int getOil_price_update_time() {
        return oil_price_update_time;
    }

    public int getOil_station_id() {
        return oil_station_id;
    }

    public ArrayList<OilStationPaymentAd> getOil_station_payment_ads() {
		return oil_station_payment_ads;
	}

    public ArrayList<Gasoline> getOils() {
        return oils;
    }

    public String getOpening_time() {
        return opening_time;
    }

    public int getOrder_count() {
        return order_count;
    }

    public String getOther_promo_info() {
        return other_promo_info;
    }

    public String getPhone() {
        return phone;
    }

    public String getPromo_info() {
        return promo_info;
    }

    public int getPromo_info_color() {
		return promo_info_color;
	}

    public List<OilStationPromotion> getPromotions() {
		return promotions;
	}

    public int getRate() {
        return rate;
    }

    public ShareConfig getShare_config() {
		return share_config;
	}

    public String getShort_address() {
        return short_address;
    }

    public String getSummary() {
        return summary;
    }

    public long getUpdate_time() {
        return update_time;
    }

    public int getUser_comment_status() {
        return user_comment_status;
    }

    public String getVip_summary() {
		return vip_summary;
	}

	public boolean isDirect_payment_available() {
		return direct_payment_available;
	}

    public boolean isHas_grocery() {
        return has_grocery;
    }

    public boolean isNew_oil_station() {
        return new_oil_station;
    }

    public boolean isVip_privilege_available() {
        return vip_privilege_available;
    }

    /**
     * Picks the fuel with the lowest getWeiche_price. The starting bound Integer.MAX_VALUE,
     * widened to double, lets the first fuel win on its own, and the strict comparison keeps the
     * earliest on a tie. For prices 6.5, 6.2, 6.2 the second entry is returned. Returns null for a
     * null or empty list.
     */
    public Gasoline selectBestPriceGasoline() {
    	if(oils == null || oils.isEmpty())
    		return null;

    	Gasoline bestPriceGasoline = null;
    	double currentPrice = Integer.MAX_VALUE;
    	for(Gasoline g: oils) {
    		if(currentPrice > g.getWeiche_price()) {
    			currentPrice = g.getWeiche_price();
    			bestPriceGasoline = g;
    		}
    	}

    	return bestPriceGasoline;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAward_config(AwardConfig award_config) {
		this.award_config = award_config;
	}

    public void setBanner(ArrayList<OilStationImage> banner) {
        this.banner = banner;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setCity_id(int city_id) {
        this.city_id = city_id;
    }

    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }

    public void setComments(ArrayList<OilStationComment> comments) {
		this.comments = comments;
    }

    public void setCoupon_list_entry(String coupon_list_entry) {
        this.coupon_list_entry = coupon_list_entry;
    }

    public void setCoupons(OilCouponList coupons) {
		this.coupons = coupons;
	}

    public void setDirect_payment_available(boolean direct_payment_available) {
		this.direct_payment_available = direct_payment_available;
	}

    public void setDiscount_info(ArrayList<OilStationDiscountInfo> discount_info) {
		this.discount_info = discount_info;
	}

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setHas_grocery(boolean has_grocery) {
        this.has_grocery = has_grocery;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public void setItems(GoodsList items) {
		this.items = items;
	}

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNew_oil_station(boolean new_oil_station) {
        this.new_oil_station = new_oil_station;
    }

    public void setOil_price_update_time(int oil_price_update_time) {
        this.oil_price_update_time = oil_price_update_time;
    }

    public void setOil_station_id(int oil_station_id) {
        this.oil_station_id = oil_station_id;
    }

    /**
     * Stamps every ad with STATION_ADVERTISEMENT before storing, overwriting any from_where it
     * carried. The list is iterated before it is stored, so it must be non-null. It is then stored
     * by reference, not copied.
     */
    public void setOil_station_payment_ads(ArrayList<OilStationPaymentAd> oil_station_payment_ads) {
    	for(OilStationPaymentAd p : oil_station_payment_ads)
    		p.setFrom_where(OilStationPaymentAd.STATION_ADVERTISEMENT);
		this.oil_station_payment_ads = oil_station_payment_ads;
	}

    public void setOils(ArrayList<Gasoline> oils) {
        this.oils = oils;
    }

    public void setOpening_time(String opening_time) {
        this.opening_time = opening_time;
    }

    public void setOrder_count(int order_count) {
        this.order_count = order_count;
    }

    public void setOther_promo_info(String other_promo_info) {
        this.other_promo_info = other_promo_info;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPromo_info(String promo_info) {
        this.promo_info = promo_info;
    }

    public void setPromo_info_color(int promo_info_color) {
		this.promo_info_color = promo_info_color;
	}

    public void setPromotions(List<OilStationPromotion> promotions) {
		this.promotions = promotions;
	}

    public void setRate(int rate) {
        this.rate = rate;
    }

    public void setShare_config(ShareConfig share_config) {
		this.share_config = share_config;
	}

    public void setShort_address(String short_address) {
        this.short_address = short_address;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setUpdate_time(long update_time) {
        this.update_time = update_time;
    }

    public void setUser_comment_status(int user_comment_status) {
		this.user_comment_status = user_comment_status;
	}

    public void setVip_privilege_available(boolean vip_privilege_available) {
		this.vip_privilege_available = vip_privilege_available;
	}

    public void setVip_summary(String vip_summary) {
		this.vip_summary = vip_summary;
	}

    /**
     * Renders only a subset of fields; coupons appears through its own toString.
     */
    @Override
    public String toString() {
        return "OilStation [oil_station_id=" + oil_station_id + ", name="
                + name + ", address=" + address + ", summary=" + summary
                + ", phone=" + phone + ", latitude=" + latitude
                + ", longitude=" + longitude + ", rate=" + rate + ", icon_url="
                + icon_url + ", update_time=" + update_time + ", coupons="
                + coupons + "]";
    }

    /**
     * Counts discount entries whose isValid holds at call time, so the result can change over time
     * with no field changing. Returns 0 when discount_info is null.
     */
    public int validDiscountInfoCount() {
        int count = 0;
        if(discount_info != null)
            for(OilStationDiscountInfo info : discount_info)
                if(info.isValid())
                    count ++;
        return count;
    }
}
