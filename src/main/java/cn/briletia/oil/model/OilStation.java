/*
 * Holds one oil station's data as a serializable bean with plain getters and setters, plus a few
 * reads derived from its lists. The fuel list feeds a lookup by full name, an only-gas check and
 * three cheapest-fuel pickers, and the discount list is filtered through each entry's isValid()
 * whenever it is read. Several getters put a default in place of a null list or config, and two of
 * them store that default, so a read can change state that equals and hashCode look at. Equality
 * and hashing cover every instance field.
 */
package cn.briletia.oil.model;

import androidx.annotation.NonNull;

import cn.briletia.account.model.beans.PaymentChannelInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import cn.briletia.martin.model.json.oil.OilStationImage;
import cn.briletia.martin.model.json.oil.OilStationDiscountInfo;
import cn.briletia.martin.model.json.oil.OilStationPaymentAd;
import cn.briletia.martin.model.json.oil.OilStationComment;

public class OilStation implements Serializable {
    /**
     * Fixed stream version for Java serialization: changing this number makes streams written
     * under the old number fail to deserialize into this class.
     */
    private static final long serialVersionUID = 1689605285865773457L;
    private int oil_station_id;
    private String name;    //油站名称
    private String address; //油站地址
    private String summary;
    private String phone;
    private double latitude;
    private double longitude;
    private int rate;
    private String icon_url;
    private long update_time;
    private String brand;
    /**
     * Fuel entries used by getGasolineByName, isOnlyGas and the three select methods; each of
     * those treats null and an empty list the same way, as a station with no fuel.
     */
    private ArrayList<Gasoline> oils;
    private ArrayList<OilStationImage> banner;
    private String opening_time;
    private int oil_price_update_time;
    /**
     * Raw discount entries as set, including ones whose isValid() is false; getDiscount_info and
     * validDiscountInfoCount filter them on read, while equals and hashCode compare this
     * unfiltered list.
     */
    private ArrayList<OilStationDiscountInfo> discount_info;
    /**
     * Every entry passed through the setter has its from_where reset to 0 before the list is
     * stored.
     */
    private ArrayList<OilStationPaymentAd> oil_station_payment_ads;

    private ShareConfig share_config;
    private int order_count;
    private boolean direct_payment_available;
    private int city_id;

    private boolean new_oil_station;
    private boolean waiting_oil_station;
    private boolean waiting_oil_station_alert;

    private String promo_info;
    private boolean vip_privilege_available;
    private int promo_info_color;
    private boolean has_grocery;
    private String vip_summary;
    /**
     * May stay null; getPromotions substitutes an empty list without storing it.
     */
    private List<OilStationPromotion> promotions;
    private String short_address;
    private String other_promo_info;
    private String coupon_list_entry;
    private int comment_count;
    private ArrayList<OilStationComment> comments;
    /**
     * Null until set or until getAward_config first runs, which stores the default from
     * AwardConfig.getInvalidAwardConfig() here.
     */
    private AwardConfig award_config;
    private int user_comment_status;
    private GoodsList items;
    private double distance;
    private double max_order_fee;
    private boolean support_no_qrcode;
    private ArrayList<PaymentChannelInfo> payment_channel_infos;
    private OilStationImageDialogue image_dialogue;
    private String order_fee_description;
    private Lottery lottery;
    private OilCouponList coupons;

    public OilCouponList getCoupons() {
        return coupons;
    }

    public void setCoupons(OilCouponList coupons) {
        this.coupons = coupons;
    }

    public Lottery getLottery() {
        return lottery;
    }

    public void setLottery(Lottery lottery) {
        this.lottery = lottery;
    }

    public double getMax_order_fee() {
        return max_order_fee;
    }

    public void setMax_order_fee(double max_order_fee) {
        this.max_order_fee = max_order_fee;
    }

    public boolean isSupport_no_qrcode() {
        return support_no_qrcode;
    }

    public void setSupport_no_qrcode(boolean support_no_qrcode) {
        this.support_no_qrcode = support_no_qrcode;
    }

    public ArrayList<PaymentChannelInfo> getPayment_channel_infos() {
        return payment_channel_infos;
    }

    public void setPayment_channel_infos(ArrayList<PaymentChannelInfo> payment_channel_infos) {
        this.payment_channel_infos = payment_channel_infos;
    }

    public GoodsList getItems() {
        return items;
    }

    public OilStationImageDialogue getImage_dialogue() {
        return image_dialogue;
    }

    public String getOrder_fee_description() {
        return order_fee_description;
    }

    public void setItems(GoodsList items) {
        this.items = items;
    }

    public void setImage_dialogue(OilStationImageDialogue image_dialogue) {
        this.image_dialogue = image_dialogue;
    }

    public void setOrder_fee_description(String order_fee_description) {
        this.order_fee_description = order_fee_description;
    }

    /**
     * Never returns null while AwardConfig.getInvalidAwardConfig() returns non-null. The first
     * call on a null field stores the default, so the field is no longer null afterwards.
     */
    public AwardConfig getAward_config() {

        // Because the default is written back into the field, two stations that were equal with
        // null configs can stop being equal, and change hash, once only one of them has had this
        // getter called.
        if (award_config == null) {
            award_config = AwardConfig.getInvalidAwardConfig();
        }
        return award_config;
    }

    public void setAward_config(AwardConfig award_config) {
        this.award_config = award_config;
    }

    public String getShort_address() {
        return short_address;
    }

    public void setShort_address(String short_address) {
        this.short_address = short_address;
    }

    public String getOther_promo_info() {
        return other_promo_info;
    }

    public void setOther_promo_info(String other_promo_info) {
        this.other_promo_info = other_promo_info;
    }

    public String getCoupon_list_entry() {
        return coupon_list_entry;
    }

    public void setCoupon_list_entry(String coupon_list_entry) {
        this.coupon_list_entry = coupon_list_entry;
    }

    public int getComment_count() {
        return comment_count;
    }

    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }

    public int getUser_comment_status() {
        return user_comment_status;
    }

    public void setUser_comment_status(int user_comment_status) {
        this.user_comment_status = user_comment_status;
    }

    /**
     * The return type is List, but the stored field is an ArrayList. On a null field an empty
     * ArrayList is created and kept, so items a caller adds to the returned list end up in this
     * station's comments and are seen by equals and hashCode.
     */
    public List<OilStationComment> getComments() {
        if (comments == null) {
            comments = new ArrayList<>();
        }
        return comments;
    }

    public void setComments(ArrayList<OilStationComment> comments) {
        this.comments = comments;
    }

    @NonNull
    public List<OilStationPromotion> getPromotions() {
        // When the field is null, a new empty list is built on each call and not stored, so
        // anything added to it is lost; when the field is set, the stored list itself is returned
        // and changes to it persist.
        return promotions == null ? new ArrayList<OilStationPromotion>(0) : promotions;
    }

    public void setPromotions(List<OilStationPromotion> promotions) {
        this.promotions = promotions;
    }

    public String getVip_summary() {
        return vip_summary;
    }

    public void setVip_summary(String vip_summary) {
        this.vip_summary = vip_summary;
    }

    public int getPromo_info_color() {
        return promo_info_color;
    }

    public void setPromo_info_color(int promo_info_color) {
        this.promo_info_color = promo_info_color;
    }

    /**
     * Linear scan that returns the first entry whose fullOilName() equals the argument, or null
     * when there is no match, when the list is null or empty, or when the argument is null,
     * because equals(null) is false.
     */
    public Gasoline getGasolineByName(String fullOilName) {
        if (oils != null && !oils.isEmpty()) {
            for (Gasoline oil : oils) {
                // Entries whose fullOilName() is null are skipped instead of being called with
                // equals.
                if (oil.fullOilName() != null && oil.fullOilName().equals(fullOilName)) {
                    return oil;
                }
            }
        }
        return null;
    }

    /**
     * Returns null for both a null and an empty ad list, so callers need only one null check;
     * otherwise it gives the entry at index 0 without removing it.
     */
    public OilStationPaymentAd getFirstPaymentAd() {
        if (oil_station_payment_ads == null || oil_station_payment_ads.isEmpty()) {
            return null;
        }
        return oil_station_payment_ads.get(0);
    }

    public boolean isVip_privilege_available() {
        return vip_privilege_available;
    }

    public void setVip_privilege_available(boolean vip_privilege_available) {
        this.vip_privilege_available = vip_privilege_available;
    }

    public boolean isDirect_payment_available() {
        return direct_payment_available;
    }

    public void setDirect_payment_available(boolean direct_payment_available) {
        this.direct_payment_available = direct_payment_available;
    }

    public boolean isNew_oil_station() {
        return new_oil_station;
    }

    public void setNew_oil_station(boolean new_oil_station) {
        this.new_oil_station = new_oil_station;
    }

    public int getCity_id() {
        return city_id;
    }

    public void setCity_id(int city_id) {
        this.city_id = city_id;
    }

    public ArrayList<OilStationPaymentAd> getOil_station_payment_ads() {
        return oil_station_payment_ads;
    }

    /**
     * The argument must be non-null, because the loop runs before the assignment and a null list
     * throws NullPointerException there, leaving the field unchanged. The ads passed in are
     * changed in place, so other holders of the same objects see from_where 0.
     */
    public void setOil_station_payment_ads(ArrayList<OilStationPaymentAd> oil_station_payment_ads) {
        for (OilStationPaymentAd ad : oil_station_payment_ads) {
            ad.setFrom_where(0);
        }
        this.oil_station_payment_ads = oil_station_payment_ads;
    }

    public int getOrder_count() {
        return order_count;
    }

    public void setOrder_count(int order_count) {
        this.order_count = order_count;
    }

    public ShareConfig getShare_config() {
        return share_config;
    }

    public void setShare_config(ShareConfig share_config) {
        this.share_config = share_config;
    }

    public int getOil_price_update_time() {
        return oil_price_update_time;
    }

    public void setOil_price_update_time(int oil_price_update_time) {
        this.oil_price_update_time = oil_price_update_time;
    }

    /**
     * Builds a new list on every call holding only entries whose isValid() is true, in their
     * stored order. Changes to the result never reach the field, and a null field gives an empty
     * list instead of null.
     */
    public ArrayList<OilStationDiscountInfo> getDiscount_info() {
        ArrayList<OilStationDiscountInfo> invalidDiscountInfo;

        if (discount_info == null) {
            invalidDiscountInfo = new ArrayList<>(0);
        } else {
            // Capacity is the full raw size because at most every entry passes the filter. For
            // example, 3 raw entries with 2 valid ones give a list of size 2.
            invalidDiscountInfo = new ArrayList<>(discount_info.size());
            for (OilStationDiscountInfo info : discount_info) {
                if (info.isValid()) {
                    invalidDiscountInfo.add(info);
                }
            }
        }
        return invalidDiscountInfo;
    }

    public void setDiscount_info(ArrayList<OilStationDiscountInfo> discount_info) {
        this.discount_info = discount_info;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    /**
     * Counts the same entries getDiscount_info keeps, so it always equals that list's size, but
     * without building a list. A null field gives 0.
     */
    public int validDiscountInfoCount() {
        if (discount_info == null) {
            return 0;
        }

        int count = 0;
        for (OilStationDiscountInfo info : discount_info) {
            if (info.isValid()) {
                count++;
            }
        }
        return count;
    }

    public String getOpening_time() {
        return opening_time;
    }

    public void setOpening_time(String opening_time) {
        this.opening_time = opening_time;
    }

    public ArrayList<OilStationImage> getBanner() {
        return banner;
    }

    public void setBanner(ArrayList<OilStationImage> banner) {
        this.banner = banner;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public ArrayList<Gasoline> getOils() {
        return oils;
    }

    public void setOils(ArrayList<Gasoline> oils) {
        this.oils = oils;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public long getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(long update_time) {
        this.update_time = update_time;
    }

    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public int getOil_station_id() {
        return oil_station_id;
    }

    public void setOil_station_id(int oil_station_id) {
        this.oil_station_id = oil_station_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setHas_grocery(boolean has_grocery) {
        this.has_grocery = has_grocery;
    }

    public boolean isHas_grocery() {
        return has_grocery;
    }

    public String getPromo_info() {
        return promo_info;
    }

    public void setPromo_info(String promo_info) {
        this.promo_info = promo_info;
    }

    public boolean isWaiting_oil_station() {
        return waiting_oil_station;
    }

    public void setWaiting_oil_station(boolean waiting_oil_station) {
        this.waiting_oil_station = waiting_oil_station;
    }

    public boolean isWaiting_oil_station_alert() {
        return waiting_oil_station_alert;
    }

    public void setWaiting_oil_station_alert(boolean waiting_oil_station_alert) {
        this.waiting_oil_station_alert = waiting_oil_station_alert;
    }

    @Override
    public String toString() {
        // Prints only the id, name, address, summary, phone, coordinates, rate, icon, update time
        // and coupons; the other fields are left out. A null coupons value prints as null through
        // string concatenation.
        return "OilStation [oil_station_id=" + oil_station_id + ", name=" + name + ", address=" + address
                + ", summary=" + summary + ", phone=" + phone + ", latitude=" + latitude + ", longitude=" + longitude
                + ", rate=" + rate + ", icon_url=" + icon_url + ", update_time=" + update_time + ", coupons=" + coupons
                + "]";
    }

    /**
     * Returns false for a null or empty fuel list, so a station with no fuel data never counts as
     * gas-only. Otherwise it returns true exactly when no entry has type PETROL, which means
     * entries of any other type count toward gas-only.
     */
    public boolean isOnlyGas() {
        if (oils == null || oils.isEmpty()) {
            return false;
        }
        boolean is_only_gas = true;
        // The loop does not stop at the first PETROL entry, but the result is the same: [GAS, GAS]
        // gives true and [GAS, PETROL, GAS] gives false.
        for (Gasoline gasoline : oils) {
            if (gasoline.getOil_type() == Gasoline.OilType.PETROL) {
                is_only_gas = false;
            }
        }
        return is_only_gas;
    }

    /**
     * 选择性价比最高的天然气油品（选择最便宜的那个就是最实惠的性价比）
     */
    public Gasoline selectBestGasPriceGasoline() {
        // An empty or null fuel list returns null, which is the same result as a list that has no
        // GAS entries at all.
        if (oils == null || oils.isEmpty()) {
            return null;
        }
        Gasoline gasoline = null;
        // The starting bound is Integer.MAX_VALUE widened to double, so only entries priced below
        // it can be chosen.
        double temp_best_best_price = Integer.MAX_VALUE;
        for (Gasoline oil1 : oils) {
            // The strict comparison keeps the earliest entry when prices tie. For example, GAS
            // 4.5, PETROL 3.0 and GAS 4.2 give the GAS entry at 4.2, because the PETROL entry
            // fails the type test even though it is cheaper.
            if ((temp_best_best_price > oil1.getWeiche_price()) && oil1.getOil_type() == Gasoline.OilType.GAS) {
                temp_best_best_price = oil1.getWeiche_price();
                gasoline = oil1;
            }
        }
        return gasoline;
    }


    /**
     * 选择性价比最高的汽油油品（选择最便宜的那个就是最实惠的性价比）
     */
    public Gasoline selectBestPetrolPriceGasoline() {
        // Returns null on a null or empty list; a list without any PETROL entry also ends with
        // null.
        if (oils == null || oils.isEmpty()) {
            return null;
        }
        Gasoline gasoline = null;
        // Same starting bound as the gas picker: Integer.MAX_VALUE as a double, so only a price
        // below it can be chosen.
        double temp_best_best_price = Integer.MAX_VALUE;
        for (Gasoline oil1 : oils) {
            // Same rule as selectBestGasPriceGasoline but filtered to PETROL. For example, PETROL
            // 6.5, GAS 3.8 and PETROL 6.2 give the PETROL entry at 6.2, and a later PETROL 6.2
            // would not replace it because the comparison is strict.
            if (temp_best_best_price > oil1.getWeiche_price() && oil1.getOil_type() == Gasoline.OilType.PETROL) {
                temp_best_best_price = oil1.getWeiche_price();
                gasoline = oil1;
            }
        }
        return gasoline;
    }


    /**
     * 选择性价比最高的油品（汽油优先，选择最便宜的那个就是最实惠的性价比）
     */
    public Gasoline selectBestPriceGasoline() {
        // Unlike the two typed pickers, this one returns an entry whenever the list has any
        // element, because the first entry is always taken as the starting candidate.
        if (oils == null || oils.isEmpty()) {
            return null;
        }
        Gasoline temp_best_gasoline = null;
        for (Gasoline oil : oils) {
            // An entry replaces the candidate if both have the same type and the entry is strictly
            // cheaper, or if the types differ and the entry is PETROL. Once a PETROL entry is
            // held, no other type can displace it. For example, GAS 3.8, PETROL 6.5 and PETROL 6.2
            // give: GAS kept first, PETROL 6.5 replaces it by type, then PETROL 6.2 replaces that
            // by price.
            if (temp_best_gasoline == null || (temp_best_gasoline.getOil_type() == oil.getOil_type() ?
                    temp_best_gasoline.getWeiche_price() > oil.getWeiche_price() :
                    oil.getOil_type() == Gasoline.OilType.PETROL)) {
                temp_best_gasoline = oil;
            }
        }
        return temp_best_gasoline;
    }

    /**
     * Compares every instance field directly, not through getters, so a null list and an empty
     * list are unequal here even though getComments and getPromotions treat them alike.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses an exact class match instead of instanceof, so a subclass instance never equals an
        // OilStation, which keeps the relation symmetric.
        if (o == null || getClass() != o.getClass()) return false;

        OilStation that = (OilStation) o;

        if (oil_station_id != that.oil_station_id) return false;
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, matching the
        // doubleToLongBits hashing in hashCode.
        if (Double.compare(that.latitude, latitude) != 0) return false;
        if (Double.compare(that.longitude, longitude) != 0) return false;
        if (rate != that.rate) return false;
        if (update_time != that.update_time) return false;
        if (oil_price_update_time != that.oil_price_update_time) return false;
        if (order_count != that.order_count) return false;
        if (direct_payment_available != that.direct_payment_available)
            return false;
        if (city_id != that.city_id) return false;
        if (new_oil_station != that.new_oil_station) return false;
        if (waiting_oil_station != that.waiting_oil_station) return false;
        if (waiting_oil_station_alert != that.waiting_oil_station_alert)
            return false;
        if (vip_privilege_available != that.vip_privilege_available)
            return false;
        if (promo_info_color != that.promo_info_color) return false;
        if (has_grocery != that.has_grocery) return false;
        if (comment_count != that.comment_count) return false;
        if (user_comment_status != that.user_comment_status) return false;
        if (Double.compare(that.distance, distance) != 0) return false;
        if (Double.compare(that.max_order_fee, max_order_fee) != 0) return false;
        if (support_no_qrcode != that.support_no_qrcode) return false;
        // Each reference field counts as equal when both sides are null or when equals holds; list
        // fields rely on their elements' own equals, in order.
        if (name != null ? !name.equals(that.name) : that.name != null)
            return false;
        if (address != null ? !address.equals(that.address)
                : that.address != null) return false;
        if (summary != null ? !summary.equals(that.summary)
                : that.summary != null) return false;
        if (phone != null ? !phone.equals(that.phone) : that.phone != null)
            return false;
        if (icon_url != null ? !icon_url.equals(that.icon_url)
                : that.icon_url != null) return false;
        if (brand != null ? !brand.equals(that.brand) : that.brand != null)
            return false;
        if (oils != null ? !oils.equals(that.oils) : that.oils != null)
            return false;
        if (banner != null ? !banner.equals(that.banner) : that.banner != null)
            return false;
        if (opening_time != null ? !opening_time.equals(that.opening_time)
                : that.opening_time != null) return false;
        if (discount_info != null ? !discount_info.equals(that.discount_info)
                : that.discount_info != null) return false;
        if (oil_station_payment_ads != null ? !oil_station_payment_ads
                .equals(that.oil_station_payment_ads)
                : that.oil_station_payment_ads != null) return false;
        if (share_config != null ? !share_config.equals(that.share_config)
                : that.share_config != null) return false;
        if (promo_info != null ? !promo_info.equals(that.promo_info)
                : that.promo_info != null) return false;
        if (vip_summary != null ? !vip_summary.equals(that.vip_summary)
                : that.vip_summary != null) return false;
        if (promotions != null ? !promotions.equals(that.promotions)
                : that.promotions != null) return false;
        if (short_address != null ? !short_address.equals(that.short_address)
                : that.short_address != null) return false;
        if (other_promo_info != null ? !other_promo_info
                .equals(that.other_promo_info)
                : that.other_promo_info != null) return false;
        if (coupon_list_entry != null ? !coupon_list_entry
                .equals(that.coupon_list_entry)
                : that.coupon_list_entry != null) return false;
        if (comments != null ? !comments.equals(that.comments)
                : that.comments != null) return false;
        if (award_config != null ? !award_config.equals(that.award_config)
                : that.award_config != null) return false;
        if (items != null ? !items.equals(that.items) : that.items != null)
            return false;
        if (payment_channel_infos != null ? !payment_channel_infos
                .equals(that.payment_channel_infos)
                : that.payment_channel_infos != null) return false;
        if (image_dialogue != null ? !image_dialogue
                .equals(that.image_dialogue) : that.image_dialogue != null)
            return false;
        if (order_fee_description != null ? !order_fee_description
                .equals(that.order_fee_description)
                : that.order_fee_description != null) return false;
        if (lottery != null ? !lottery.equals(that.lottery) : that.lottery != null)
            return false;
        // The last field decides the result directly, so no separate return true is needed.
        return coupons != null ? coupons.equals(that.coupons) : that.coupons == null;

    }

    /**
     * Combines the same fields as equals in the usual multiply-by-31 pattern, so equal stations
     * always get equal hashes. Changing any field, including through the defaulting
     * getAward_config or getComments, changes the hash, so a station should not be mutated while
     * it is a key in a hash-based collection.
     */
    @Override
    public int hashCode() {
        int result;
        long temp;
        result = oil_station_id;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (address != null ? address.hashCode() : 0);
        result = 31 * result + (summary != null ? summary.hashCode() : 0);
        result = 31 * result + (phone != null ? phone.hashCode() : 0);
        // Doubles are hashed from their bit pattern, folding the high 32 bits onto the low 32 with
        // XOR, so values Double.compare treats as equal also hash equally.
        temp = Double.doubleToLongBits(latitude);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(longitude);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + rate;
        result = 31 * result + (icon_url != null ? icon_url.hashCode() : 0);
        // The long update time is folded the same way: XOR of its high and low halves, cast to
        // int.
        result = 31 * result + (int) (update_time ^ (update_time >>> 32));
        result = 31 * result + (brand != null ? brand.hashCode() : 0);
        result = 31 * result + (oils != null ? oils.hashCode() : 0);
        result = 31 * result + (banner != null ? banner.hashCode() : 0);
        result = 31 * result + (opening_time != null ? opening_time.hashCode() : 0);
        result = 31 * result + oil_price_update_time;
        result = 31 * result + (discount_info != null ? discount_info.hashCode() : 0);
        result = 31 * result + (oil_station_payment_ads != null ? oil_station_payment_ads.hashCode() : 0);
        result = 31 * result + (share_config != null ? share_config.hashCode() : 0);
        result = 31 * result + order_count;
        // Booleans add 1 for true and 0 for false before the next multiply, so their position in
        // the sequence still affects the result.
        result = 31 * result + (direct_payment_available ? 1 : 0);
        result = 31 * result + city_id;
        result = 31 * result + (new_oil_station ? 1 : 0);
        result = 31 * result + (waiting_oil_station ? 1 : 0);
        result = 31 * result + (waiting_oil_station_alert ? 1 : 0);
        result = 31 * result + (promo_info != null ? promo_info.hashCode() : 0);
        result = 31 * result + (vip_privilege_available ? 1 : 0);
        result = 31 * result + promo_info_color;
        result = 31 * result + (has_grocery ? 1 : 0);
        result = 31 * result + (vip_summary != null ? vip_summary.hashCode() : 0);
        result = 31 * result + (promotions != null ? promotions.hashCode() : 0);
        result = 31 * result + (short_address != null ? short_address.hashCode() : 0);
        result = 31 * result + (other_promo_info != null ? other_promo_info.hashCode() : 0);
        result = 31 * result + (coupon_list_entry != null ? coupon_list_entry.hashCode() : 0);
        result = 31 * result + comment_count;
        result = 31 * result + (comments != null ? comments.hashCode() : 0);
        result = 31 * result + user_comment_status;
        result = 31 * result + (award_config != null ? award_config.hashCode() : 0);
        result = 31 * result + (items != null ? items.hashCode() : 0);
        temp = Double.doubleToLongBits(distance);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(max_order_fee);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (support_no_qrcode ? 1 : 0);
        result = 31 * result + (payment_channel_infos != null ? payment_channel_infos.hashCode() : 0);
        result = 31 * result + (image_dialogue != null ? image_dialogue.hashCode() : 0);
        result = 31 * result + (order_fee_description != null ? order_fee_description.hashCode() : 0);
        result = 31 * result + (lottery != null ? lottery.hashCode() : 0);
        result = 31 * result + (coupons != null ? coupons.hashCode() : 0);
        return result;
    }
}
