/*
 * Carries one fuel station's details as a serializable bean whose snake_case fields are exposed
 * through matching getters and setters. Beyond plain accessors, the class scans its oils list to
 * choose a Gasoline by type, weiche price or full name, filters discount_info down to valid
 * entries, and replaces some null fields with defaults on read. getAward_config and getComments
 * store the default they create, while getPromotions and getDiscount_info hand back new lists and
 * leave their fields untouched. equals and hashCode work on the raw fields, every instance field
 * included, so a getter's default only affects them once it is stored.
 */
package cn.briletia.martin.model.beans.oil.station;

import cn.briletia.oil.model.OilStationPromotion;
import cn.briletia.martin.model.json.oil.OilStationPaymentAd;
import cn.briletia.martin.model.json.oil.OilStationImage;
import cn.briletia.martin.model.json.oil.OilStationDiscountInfo;
import cn.briletia.martin.model.json.oil.OilStationComment;
import cn.briletia.martin.model.beans.PaymentChannelInfo;
import cn.briletia.oil.model.AwardConfig;
import cn.briletia.martin.model.beans.oil.pay.Gasoline;
import cn.briletia.martin.model.beans.oil.pay.GoodsList;
import cn.briletia.martin.model.beans.oil.pay.Lottery;
import cn.briletia.martin.model.beans.oil.pay.OilCouponList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OilStation implements Serializable {
    /**
     * Fixed version id for Java serialization; changing it makes previously serialized instances
     * fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 1689605285865773457L;
    private int oil_station_id;
    private String name;
    private String address;
    private String summary;
    private String brand;
    private double latitude;
    private double longitude;
    private int rate;
    private String icon_url;
    private int city_id;
    private int order_count;

    private long update_time;
    private String phone;

    private ArrayList<OilStationImage> banner;
    private String opening_time;
    /**
     * Candidate fuels read by selectBestPriceGasoline, selectBestPetrolPriceGasoline,
     * selectBestGasPriceGasoline, isOnlyGas and getGasolineByName; each of them treats a null list
     * and an empty list alike.
     */
    private ArrayList<Gasoline> oils;
    /**
     * Stored as received, including entries whose isValid() is false; getDiscount_info and
     * validDiscountInfoCount filter on read, while equals and hashCode see the whole list.
     */
    private ArrayList<OilStationDiscountInfo> discount_info;
    /**
     * Each ad stored here through setOil_station_payment_ads has already had from_where set to 0
     * by that setter.
     */
    private ArrayList<OilStationPaymentAd> oil_station_payment_ads;
    private ShareConfig share_config;

    private String short_address;
    private String promo_info;
    private int promo_info_color;
    private String other_promo_info;

    private OilCouponList coupons;

    private boolean new_oil_station;
    private boolean waiting_oil_station;
    private boolean waiting_oil_station_alert;
    private boolean direct_payment_available;
    private boolean vip_privilege_available;
    private boolean has_grocery;
    private boolean support_no_qrcode;
    private String vip_summary;
    private String coupon_list_entry;
    private ArrayList<OilStationComment> comments;
    private String order_fee_description;
    private double max_order_fee;
    private int user_comment_status;
    private int comment_count;
    private int oil_price_update_time;

    /**
     * When null, getAward_config replaces it with AwardConfig.getInvalidAwardConfig() on first
     * read and keeps that value.
     */
    private AwardConfig award_config;
    private List<OilStationPromotion> promotions;

    private GoodsList items;
    /**
     * Compared and hashed like the other fields, so two objects with the same oil_station_id are
     * unequal when their distances differ.
     */
    private double distance;
    private ArrayList<PaymentChannelInfo> payment_channel_infos;
    private OilStationImageDialogue image_dialogue;
    private Lottery lottery;

    public OilStationImageDialogue getImage_dialogue() {
        return image_dialogue;
    }

    public void setImage_dialogue(OilStationImageDialogue image_dialogue) {
        this.image_dialogue = image_dialogue;
    }

    public String getOrder_fee_description() {
        return order_fee_description;
    }

    public void setOrder_fee_description(String order_fee_description) {
        this.order_fee_description = order_fee_description;
    }

    public ArrayList<PaymentChannelInfo> getPayment_channel_infos() {
        return payment_channel_infos;
    }

    public void setPayment_channel_infos(ArrayList<PaymentChannelInfo> payment_channel_infos) {
        this.payment_channel_infos = payment_channel_infos;
    }

    /**
     * When the field is null, a new empty list is returned on each call and never stored, so items
     * added to it are lost; equals still sees null, which is unequal to a stored empty list.
     */
    public List<OilStationPromotion> getPromotions() {
        if (promotions == null) return new ArrayList<>(0);
        return promotions;
    }

    public void setPromotions(List<OilStationPromotion> promotions) {
        this.promotions = promotions;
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

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public GoodsList getItems() {
        return items;
    }

    public void setItems(GoodsList items) {
        this.items = items;
    }

    public String getVip_summary() {
        return vip_summary;
    }

    public void setVip_summary(String vip_summary) {
        this.vip_summary = vip_summary;
    }

    public boolean isVip_privilege_available() {
        return vip_privilege_available;
    }

    public void setVip_privilege_available(boolean vip_privilege_available) {
        this.vip_privilege_available = vip_privilege_available;
    }

    public int getPromo_info_color() {
        return promo_info_color;
    }

    public void setPromo_info_color(int promo_info_color) {
        this.promo_info_color = promo_info_color;
    }

    public boolean isHas_grocery() {
        return has_grocery;
    }

    public void setHas_grocery(boolean has_grocery) {
        this.has_grocery = has_grocery;
    }

    /**
     * Replaces a null field with AwardConfig.getInvalidAwardConfig() and keeps it, so from then on
     * equals and hashCode see that object instead of null.
     */
    public AwardConfig getAward_config() {
        if (award_config == null)
            award_config = AwardConfig.getInvalidAwardConfig();
        return award_config;
    }

    public void setAward_config(AwardConfig award_config) {
        this.award_config = award_config;
    }

    public int getUser_comment_status() {
        return user_comment_status;
    }

    public void setUser_comment_status(int user_comment_status) {
        this.user_comment_status = user_comment_status;
    }

    public int getComment_count() {
        return comment_count;
    }

    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }

    /**
     * Creates and stores an empty ArrayList when comments is null, so items a caller adds to the
     * returned list show up on later calls and in equals and hashCode.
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

    public String getCoupon_list_entry() {
        return coupon_list_entry;
    }

    public void setCoupon_list_entry(String coupon_list_entry) {
        this.coupon_list_entry = coupon_list_entry;
    }

    public String getPromo_info() {
        return promo_info;
    }

    public void setPromo_info(String promo_info) {
        this.promo_info = promo_info;
    }

    public boolean isNew_oil_station() {
        return new_oil_station;
    }

    public void setNew_oil_station(boolean new_oil_station) {
        this.new_oil_station = new_oil_station;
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

    public boolean isDirect_payment_available() {
        return direct_payment_available;
    }

    public void setDirect_payment_available(boolean direct_payment_available) {
        this.direct_payment_available = direct_payment_available;
    }

    public int getCity_id() {
        return city_id;
    }

    public void setCity_id(int city_id) {
        this.city_id = city_id;
    }

    public int getOrder_count() {
        return order_count;
    }

    public void setOrder_count(int order_count) {
        this.order_count = order_count;
    }

    /**
     * Returns the first ad in list order, or null when the list is null or empty, so callers must
     * handle null.
     */
    public OilStationPaymentAd getFirstPaymentAd() {
        if (oil_station_payment_ads != null && !oil_station_payment_ads.isEmpty()) {
            return oil_station_payment_ads.get(0);
        } else {
            return null;
        }
    }

    public ShareConfig getShare_config() {
        return share_config;
    }

    public void setShare_config(ShareConfig share_config) {
        this.share_config = share_config;
    }

    public ArrayList<OilStationPaymentAd> getOil_station_payment_ads() {
        return oil_station_payment_ads;
    }

    /**
     * Marks every incoming ad with from_where 0 before storing the list, changing the caller's ad
     * objects in place; the for-each loop needs a non-null list, so passing null throws
     * NullPointerException.
     */
    public void setOil_station_payment_ads(ArrayList<OilStationPaymentAd> oil_station_payment_ads) {
        for (OilStationPaymentAd ad : oil_station_payment_ads) {
            ad.setFrom_where(0);
        }
        this.oil_station_payment_ads = oil_station_payment_ads;
    }

    /**
     * Walks oils once, seeded with the first entry: a same-type entry replaces the current pick
     * only if its weiche price is strictly lower, and an entry of another type replaces it only if
     * that entry is PETROL. Once a PETROL entry is picked, only a cheaper PETROL entry displaces
     * it. Example: GAS 5.0, PETROL 7.2, PETROL 6.9, GAS 4.0 picks GAS 5.0, switches to PETROL 7.2,
     * drops to PETROL 6.9, then keeps it despite the cheaper GAS 4.0.
     */
    public Gasoline selectBestPriceGasoline() {
        Gasoline result = null;
        if (oils == null || oils.isEmpty()) {
            return null;
        }
        for (Gasoline gasoline : oils) {
            // The first entry becomes the pick without any comparison.
            if (result == null) {
                result = gasoline;
                continue;
            }

            // Ties keep the earlier entry because the comparison is strict.
            if (result.getOil_type() == gasoline.getOil_type()) {
                if (result.getWeiche_price() > gasoline.getWeiche_price()) {
                    result = gasoline;
                }
            } else if (gasoline.getOil_type() == Gasoline.OilType.PETROL) {
                result = gasoline;
            }
        }
        return result;
    }

    /**
     * Linear scan for the cheapest PETROL entry; other types are skipped, and ties keep the
     * earliest entry because the comparison is strict. Returns null when no PETROL entry exists.
     * Example: PETROL 7.0, GAS 4.0, PETROL 7.0 returns the first PETROL 7.0.
     */
    public Gasoline selectBestPetrolPriceGasoline() {
        Gasoline result = null;
        if (oils == null || oils.isEmpty()) {
            return null;
        }
        // Integer.MAX_VALUE widened to double is the starting ceiling, so an entry priced at or
        // above 2147483647 is never chosen.
        double min_price = Integer.MAX_VALUE;
        for (Gasoline gasoline : oils) {
            if (min_price > gasoline.getWeiche_price() && gasoline.getOil_type() == Gasoline.OilType.PETROL) {
                min_price = gasoline.getWeiche_price();
                result = gasoline;
            } else {
                continue;
            }
        }
        return result;
    }

    /**
     * Same scan as selectBestPetrolPriceGasoline, but it keeps only GAS entries and returns null
     * when none is GAS.
     */
    public Gasoline selectBestGasPriceGasoline() {
        Gasoline result = null;
        if (oils == null || oils.isEmpty()) {
            return null;
        }
        double min_price = Integer.MAX_VALUE;
        for (Gasoline gasoline : oils) {
            if (min_price > gasoline.getWeiche_price() && gasoline.getOil_type() == Gasoline.OilType.GAS) {
                min_price = gasoline.getWeiche_price();
                result = gasoline;
            } else {
                continue;
            }
        }
        return result;
    }

    /**
     * Returns false for a null or empty list or at the first PETROL entry; true means the full
     * scan found no PETROL entry, which tests for the absence of PETROL rather than checking that
     * each entry is GAS.
     */
    public boolean isOnlyGas() {
        if (oils == null || oils.isEmpty()) return false;
        for (Gasoline gasoline : oils) {
            if (gasoline.getOil_type() == Gasoline.OilType.PETROL) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the first entry whose fullOilName() equals oil_name, skipping entries whose name is
     * null; returns null when nothing matches or the list is null or empty.
     */
    public Gasoline getGasolineByName(String oil_name) {
        if (oils == null || oils.isEmpty()) return null;
        for (Gasoline gasoline : oils) {
            if (gasoline.fullOilName() != null && gasoline.fullOilName().equals(oil_name)) {
                return gasoline;
            }
        }
        return null;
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

    /**
     * Stores the list reference as given, so later selection calls see any changes made to it
     * through getOils.
     */
    public void setOils(ArrayList<Gasoline> oils) {
        this.oils = oils;
    }

    public ArrayList<OilStationImage> getBanner() {
        return banner;
    }

    public void setBanner(ArrayList<OilStationImage> banner) {
        this.banner = banner;
    }

    public String getOpening_time() {
        return opening_time;
    }

    public void setOpening_time(String opening_time) {
        this.opening_time = opening_time;
    }

    public int getOil_price_update_time() {
        return oil_price_update_time;
    }

    public void setOil_price_update_time(int oil_price_update_time) {
        this.oil_price_update_time = oil_price_update_time;
    }

    /**
     * Builds a new list on every call that holds only the entries whose isValid() is true, in
     * their stored order; a null field yields an empty list, and changes to the returned list
     * never reach the field.
     */
    public ArrayList<OilStationDiscountInfo> getDiscount_info() {
        ArrayList<OilStationDiscountInfo> result;
        if (discount_info == null) {
            result = new ArrayList<>(0);
        } else {
            // Sized to the full list, since at most every entry is kept.
            result = new ArrayList<>(discount_info.size());
            for (OilStationDiscountInfo info : discount_info) {
                if (info.isValid()) {
                    result.add(info);
                }
            }
        }
        return result;
    }

    public void setDiscount_info(ArrayList<OilStationDiscountInfo> discount_info) {
        this.discount_info = discount_info;
    }

    /**
     * Counts the same valid entries that getDiscount_info would return, without allocating a list,
     * and gives 0 when discount_info is null; three stored entries with one invalid give 2.
     */
    public int validDiscountInfoCount() {
        int count = 0;
        if (discount_info != null) {
            for (OilStationDiscountInfo info : discount_info) {
                if (info.isValid()) {
                    count++;
                }
            }
        }
        return count;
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

    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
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

    public OilCouponList getCoupons() {
        return coupons;
    }

    public void setCoupons(OilCouponList coupons) {
        this.coupons = coupons;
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

    public Lottery getLottery() {
        return lottery;
    }

    public void setLottery(Lottery lottery) {
        this.lottery = lottery;
    }

    /**
     * Includes only id, name, address, summary, phone, coordinates, rate, icon, update time and
     * coupons, so two unequal stations can print identically.
     */
    @Override
    public String toString() {
        return "OilStation [oil_station_id=" + oil_station_id + ", name=" + name + ", address=" + address
                + ", summary=" + summary + ", phone=" + phone + ", latitude=" + latitude + ", longitude=" + longitude
                + ", rate=" + rate + ", icon_url=" + icon_url + ", update_time=" + update_time + ", coupons=" + coupons
                + "]";
    }

    /**
     * Requires the exact same runtime class, then compares every instance field directly rather
     * than through getters. Doubles go through Double.compare, so NaN equals NaN while 0.0 and
     * -0.0 differ. A null promotions or comments field is therefore unequal to a stored empty
     * list, even though both getters return empty lists for it.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        OilStation that = (OilStation) o;

        if (oil_station_id != that.oil_station_id) return false;
        if (Double.compare(that.latitude, latitude) != 0) return false;
        if (Double.compare(that.longitude, longitude) != 0) return false;
        if (rate != that.rate) return false;
        if (update_time != that.update_time) return false;
        if (oil_price_update_time != that.oil_price_update_time) return false;
        if (order_count != that.order_count) return false;
        if (direct_payment_available != that.direct_payment_available) return false;
        if (city_id != that.city_id) return false;
        if (new_oil_station != that.new_oil_station) return false;
        if (waiting_oil_station != that.waiting_oil_station) return false;
        if (waiting_oil_station_alert != that.waiting_oil_station_alert) return false;
        if (vip_privilege_available != that.vip_privilege_available) return false;
        if (promo_info_color != that.promo_info_color) return false;
        if (has_grocery != that.has_grocery) return false;
        if (comment_count != that.comment_count) return false;
        if (user_comment_status != that.user_comment_status) return false;
        if (Double.compare(that.distance, distance) != 0) return false;
        if (Double.compare(that.max_order_fee, max_order_fee) != 0) return false;
        if (support_no_qrcode != that.support_no_qrcode) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (address != null ? !address.equals(that.address) : that.address != null) return false;
        if (summary != null ? !summary.equals(that.summary) : that.summary != null) return false;
        if (phone != null ? !phone.equals(that.phone) : that.phone != null) return false;
        if (icon_url != null ? !icon_url.equals(that.icon_url) : that.icon_url != null) return false;
        if (brand != null ? !brand.equals(that.brand) : that.brand != null) return false;
        if (oils != null ? !oils.equals(that.oils) : that.oils != null) return false;
        if (banner != null ? !banner.equals(that.banner) : that.banner != null) return false;
        if (opening_time != null ? !opening_time.equals(that.opening_time) : that.opening_time != null) return false;
        if (discount_info != null ? !discount_info.equals(that.discount_info) : that.discount_info != null)
            return false;
        if (oil_station_payment_ads != null ? !oil_station_payment_ads.equals(that.oil_station_payment_ads) : that.oil_station_payment_ads != null)
            return false;
        if (share_config != null ? !share_config.equals(that.share_config) : that.share_config != null) return false;
        if (promo_info != null ? !promo_info.equals(that.promo_info) : that.promo_info != null) return false;
        if (vip_summary != null ? !vip_summary.equals(that.vip_summary) : that.vip_summary != null) return false;
        if (promotions != null ? !promotions.equals(that.promotions) : that.promotions != null) return false;
        if (short_address != null ? !short_address.equals(that.short_address) : that.short_address != null)
            return false;
        if (other_promo_info != null ? !other_promo_info.equals(that.other_promo_info) : that.other_promo_info != null)
            return false;
        if (coupon_list_entry != null ? !coupon_list_entry.equals(that.coupon_list_entry) : that.coupon_list_entry != null)
            return false;
        if (comments != null ? !comments.equals(that.comments) : that.comments != null) return false;
        if (award_config != null ? !award_config.equals(that.award_config) : that.award_config != null) return false;
        if (items != null ? !items.equals(that.items) : that.items != null) return false;
        if (payment_channel_infos != null ? !payment_channel_infos.equals(that.payment_channel_infos) : that.payment_channel_infos != null)
            return false;
        if (image_dialogue != null ? !image_dialogue.equals(that.image_dialogue) : that.image_dialogue != null)
            return false;
        if (order_fee_description != null ? !order_fee_description.equals(that.order_fee_description) : that.order_fee_description != null)
            return false;
        if (lottery != null ? !lottery.equals(that.lottery) : that.lottery != null) return false;
        // The last field check is folded into the return value, which is true only when coupons
        // also match.
        return !(coupons != null ? !coupons.equals(that.coupons) : that.coupons != null);

    }

    /**
     * Folds the same fields as equals with the 31 multiplier, so equal stations hash alike; each
     * double and the long update_time are reduced to an int by XOR-ing their high and low 32 bits.
     * Because getAward_config and getComments can replace null fields, the hash can change after
     * those reads, which matters while the station is a key in a hash-based collection.
     */
    @Override
    public int hashCode() {
        int result;
        long temp;
        // Seeded with the id; overflow in the repeated multiply-add wraps silently, which does not
        // matter for a hash value.
        result = oil_station_id;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (address != null ? address.hashCode() : 0);
        result = 31 * result + (summary != null ? summary.hashCode() : 0);
        result = 31 * result + (phone != null ? phone.hashCode() : 0);
        temp = Double.doubleToLongBits(latitude);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(longitude);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + rate;
        result = 31 * result + (icon_url != null ? icon_url.hashCode() : 0);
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
