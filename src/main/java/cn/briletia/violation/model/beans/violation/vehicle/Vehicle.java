/*
 * Holds one vehicle's record for the violation module: the query identifiers, violation counters,
 * document images with their status codes and error text, push and reminder switches, and links to
 * insurance, inspection, recall, ad and 12123 account objects. Callers fill it through the setters
 * or one of the two copying constructors, and read it back through getters that mostly return the
 * stored value as is. A few methods derive values: getVehicle_series_type turns the stored int
 * into the nested enum, isVehicleTypeSupportPay and hasUnhandledViolation combine flags and
 * counts, and getDriving_cities creates its list on first use. equals and hashCode work field by
 * field, and the Serializable marker with a fixed serialVersionUID lets instances go through Java
 * serialization.
 */
package cn.briletia.violation.model.beans.violation.vehicle;

import cn.briletia.violation.model.beans.violation.vio.Violation;
import cn.briletia.violation.model.beans.violation.vio.ViolationListAd;
import cn.briletia.violation.model.beans.violation.vio.ViolationPaymentVehicleList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Mutable bean: every setter except the enum overload of setVehicle_series_type stores its
 * argument as given, including null and out-of-range numbers. The list and object getters hand
 * back the stored reference rather than a copy, so a caller that edits a returned list edits this
 * vehicle and changes what equals and hashCode see. The no-argument constructor leaves fields at
 * Java defaults apart from the initialised ones: comment is an empty string and both push switches
 * are true.
 */
public class Vehicle implements Serializable {
    /**
     * Fixed stream version id; changing it makes instances serialized before the change fail to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 8590104878130892641L;
    /**
     * Seed of hashCode and the first field equals checks, but equality still needs every other
     * compared field to match: two records with the same id and different counters are not equal.
     */
    private int vehicle_id;
    /**
     * The four query identifiers may be null; equals treats two nulls as a match, and hashCode
     * adds 0 for a null one.
     */
    private String license_plate_num;//用于查询的车牌号
    private String engine_num;//用于查询的发动机号
    private String body_num;//用于查询的车架号
    private String document_num;//用于查询的证件号
    /**
     * Null until setDriving_cities supplies a list or getDriving_cities replaces null with a new
     * empty ArrayList, which it then keeps.
     */
    private List<Integer> driving_cities;//存储汽车行驶城市的list

    //车辆类型信息
    public VehicleType vehicle_type;
    /**
     * Public, so code may assign it directly as well as through the setter; the copy constructor
     * duplicates it through VehicleBrand's own copy constructor instead of sharing the source's
     * object.
     */
    public VehicleBrand vehicle_brand;
    /**
     * Duplicated, not shared, by the copy constructor through the VehicleSubType copy constructor;
     * null stays null.
     */
    private VehicleSubTypeList.VehicleSubType vehicle_sub_type;

    /**
     * A new instance therefore has a non-null comment until setComment is given null, and two
     * fresh instances match on this field.
     */
    private String comment = "";

    /**
     * Plain int status, compared and hashed like the counters; no code in this class interprets
     * its values.
     */
    private int vehicle_info_ok;
    /**
     * The unread, unhandled and total counters are independent ints that each setter writes on its
     * own; nothing here keeps unread or unhandled at or below the totals, or ties any of them to
     * the size of the violations list.
     */
    private int unread_violation_points;//未读违章记分信息
    private int unread_violation_fine;//未读违章罚款信息
    private int unread_violation_count;//未读违章条数
    private int unhandled_violation_points;//未处理违章记分信息
    private int unhandled_violation_fine;//未处理违章罚款信息
    /**
     * hasUnhandledViolation reads this count and needs it above zero, together with the payment
     * switch.
     */
    private int unhandled_violation_count;//未处理违章条数
    private int total_violation_points;//违章记分总计
    private int total_violation_fine;//违章罚款信息
    private int total_violation_count;//违章条数
    /**
     * Public list included in both equals and hashCode, so adding or removing a violation through
     * this reference changes the vehicle's hash; do not change it while the vehicle sits as a key
     * in a hash-based collection.
     */
    public ArrayList<Violation> violations;
    public int new_violation_count;//新违章条数
    /**
     * Long value that hashCode folds into 32 bits by XORing the high half into the low half; the
     * copy constructor carries it over unchanged.
     */
    public long insertTime;
    public int registration_time; //上牌时间
    /**
     * Read by hasUnhandledViolation and isVehicleTypeSupportPay. It starts false, yet a fresh
     * vehicle has series type 0, which maps to SMALL, so isVehicleTypeSupportPay already returns
     * true for it.
     */
    private boolean violation_payment_available; //在线代缴费开关
    public String wish_url;
    private int violation_ticket_count;//罚单数量
    /**
     * Both push switches start true, unlike the other boolean fields, which start false; the
     * payment-list constructor does not touch them, so vehicles built from it report both pushes
     * on.
     */
    private boolean new_violation_push = true; //新增违章推送通知开关
    private boolean tail_limit_push = true; //尾号限行推送通知开关

    private String identity_card;//身份证
    private String identity_card_error_message; //身份证错误信息
    private String brief_identity_card_error_message; //身份证错误信息（简短）
    private int identity_card_status;
    private boolean has_blocked_order; //车辆是否存在被阻塞的订单
    private int violation_update_time;//违章信息更新时间
    private String good_driver_no;
    private int good_driver_no_color;
    /**
     * Stored as an int and surfaced as VehicleSeriesType by getVehicle_series_type; any value
     * other than 0 or 1 has no enum match and that getter returns null.
     */
    private int vehicle_series_type; //0 for small car, 1 for large car
    /**
     * Each document image (vehicle license, driving license, bar code) comes with an int status, a
     * full error message and a brief one; the setters write these separately, so nothing keeps a
     * status and its messages in step.
     */
    private int vehicle_license_image_status;
    private String vehicle_license_image_0; //行驶证照片
    private String vehicle_license_image_error_message; //行驶证错误信息
    private String brief_vehicle_license_image_error_message; //行驶证错误信息（简短）
    /**
     * The copy constructor shares this object with its source, so a later change to the ad shows
     * in both vehicles.
     */
    private ViolationListAd violation_list_ad; //违章列表广告
    private int tail_limit_update_time; //尾号限行更新时间
    private boolean tail_limit; //是否限行
    /**
     * The copy constructor duplicates this through getCopy, giving the copy its own insurance
     * object; null stays null.
     */
    private VehicleInsuranceInfo insurance_info; //保险信息
    private VehicleInspectionInfo inspection_info; //年检/检测信息
    /**
     * The copy constructor puts these into a new ArrayList, so adding or removing reminders on one
     * vehicle leaves the other's list alone, while the reminder objects themselves are shared.
     */
    private List<CustomRemind> custom_reminders; //自定义提醒
    private String drive_license_image; //驾驶证图片
    private String drive_license_image_error_message; //驾驶证错误信息
    private String brief_drive_license_image_error_message;
    private int drive_license_image_status;
    private boolean need_violation_payment; //是否有待缴纳违章
    private InsuranceAd insurance_ad; //保险广告
    /**
     * The copy constructor shares this object with its source rather than duplicating it.
     */
    private VehicleRecallInfo vehicle_recall_info; //召回信息
    private int recall_reminder_update_time; //召回提醒更新时间
    private boolean need_122;
    /**
     * Shared, not duplicated, by the copy constructor; compared with the account type's own
     * equals.
     */
    private Web122Account web_122_account;
    /**
     * The copy constructor puts these into a new ArrayList, sharing the account objects but not
     * the list.
     */
    private List<Web122Account> avaliable_web_122_accounts; //可用的账户list
    private int web_122_unhandled_violation_count;
    private int drive_license_id_status;
    private int document_num_status;
    private String web_122_unavailable; //不可用提示信息
    private double vehicle_mileage; //车辆里程
    private boolean need_vehicle_mileage; //是否需要车辆里程
    /**
     * Int flag whose available value is WEB_122_AVAILABLE, 1; any other int is stored as given and
     * compared exactly.
     */
    private int web_122_available; //1-available
    private String drive_license_bar_code; //驾驶证条形码
    private int drive_license_bar_code_status;
    private String drive_license_bar_code_error_message; //错误信息
    private String brief_drive_license_bar_code_error_message;
    private String vehicle_license_image; //行驶证图片
    private boolean need_vehicle_evaluation; //是否需要车辆估值
    private boolean vehicle_evaluation_info; //是否显示车辆估值
    /**
     * Compared in equals with Double.compare and hashed through doubleToLongBits, so NaN matches
     * NaN and 0.0 differs from -0.0.
     */
    private double vehicle_evaluation; //车辆估值
    private String vehicle_evaluation_url;
    private String vehicle_license_info;
    private int violation_payable_count; //可缴费违章条数
    private boolean ticket_payment_available; //罚单在线缴费开关
    private boolean need_update_info; //是否需要更新信息
    private VehicleCompleteType vehicle_complete_type;
    private VehicleSourceType vehicle_source; //来源
    private ViolationListEvent violation_list_event; //违章列表活动

    //===================================================================
    public static final int VEHICLE_NO_EVALUATION = -1; // 无法估值
    /**
     * The INFO_STATUS and STATUS sets reuse the same small numbers: OK is 0 and ERROR is 1 in
     * both, while 2 and 3 mean different things in each, so a bare value does not say which set it
     * came from.
     */
    public static final int INFO_STATUS_OK = 0; //success
    public static final int INFO_STATUS_ERROR = 1; //error
    public static final int INFO_STATUS_REQUIRED = 2; //需要
    public static final int INFO_STATUS_NOT_REQUIRED = 3; //不需要
    /**
     * Six codes, 0 through 5, numbered separately from the INFO_STATUS set above.
     */
    public static final int STATUS_OK = 0;
    public static final int STATUS_ERROR = 1;
    public static final int STATUS_SERVICE_UNAVAILABLE = 2;
    public static final int STATUS_INFO_BAD = 3;
    public static final int STATUS_INFO_MISSING = 4;
    public static final int STATUS_NOT_SUPPORT = 5;
    public static final int WEB_122_AVAILABLE = 1; //交管12123可用状态 1-available
    //===================================================================

    public Vehicle() {

    }

    /**
     * Goes through getDriving_cities instead of the field, so the first add on a vehicle with no
     * list creates one instead of throwing NullPointerException. Duplicate cities are kept, and if
     * setDriving_cities stored an unmodifiable list this add throws UnsupportedOperationException.
     */
    public void addToDriving_cities(int city) {
        getDriving_cities().add(city);
    }

    /**
     * Returns true for the same reference and false for null or any other runtime class, so a
     * subclass instance never equals a plain Vehicle. Otherwise an else-if chain stops at the
     * first field that differs: primitives use !=, doubles use Double.compare, and references use
     * a null-safe equals in which two nulls match. The last branch handles vehicle_evaluation_url
     * on its own.
     */
    public boolean equals(Object o) {
        // Starts true so the final branch only has to clear it; reaching the end with both
        // evaluation URLs null leaves it true.
        boolean result = true;
        if (this == o) {
            result = true;
        } else if ((o == null) || (getClass() != o.getClass())) {
            result = false;
        } else {
            Vehicle vehicle = (Vehicle) o;
            // Primitive checks run first, so a pair that differs in an id, counter or flag exits
            // before any string, list or nested object is compared.
            if (this.vehicle_id != vehicle.vehicle_id) {
                result = false;
            } else if (this.vehicle_info_ok != vehicle.vehicle_info_ok) {
                result = false;
            } else if (this.unread_violation_points != vehicle.unread_violation_points) {
                result = false;
            } else if (this.unread_violation_fine != vehicle.unread_violation_fine) {
                result = false;
            } else if (this.unread_violation_count != vehicle.unread_violation_count) {
                result = false;
            } else if (this.unhandled_violation_points != vehicle.unhandled_violation_points) {
                result = false;
            } else if (this.unhandled_violation_fine != vehicle.unhandled_violation_fine) {
                result = false;
            } else if (this.unhandled_violation_count != vehicle.unhandled_violation_count) {
                result = false;
            } else if (this.total_violation_points != vehicle.total_violation_points) {
                result = false;
            } else if (this.total_violation_fine != vehicle.total_violation_fine) {
                result = false;
            } else if (this.total_violation_count != vehicle.total_violation_count) {
                result = false;
            } else if (this.new_violation_count != vehicle.new_violation_count) {
                result = false;
            } else if (this.insertTime != vehicle.insertTime) {
                result = false;
            } else if (this.registration_time != vehicle.registration_time) {
                result = false;
            } else if (this.violation_payment_available != vehicle.violation_payment_available) {
                result = false;
            } else if (this.web_122_available != vehicle.web_122_available) {
                result = false;
            } else if (this.violation_ticket_count != vehicle.violation_ticket_count) {
                result = false;
            } else if (this.new_violation_push != vehicle.new_violation_push) {
                result = false;
            } else if (this.tail_limit_push != vehicle.tail_limit_push) {
                result = false;
            } else if (this.identity_card_status != vehicle.identity_card_status) {
                result = false;
            } else if (this.has_blocked_order != vehicle.has_blocked_order) {
                result = false;
            } else if (this.violation_update_time != vehicle.violation_update_time) {
                result = false;
            } else if (this.good_driver_no_color != vehicle.good_driver_no_color) {
                result = false;
            } else if (this.vehicle_series_type != vehicle.vehicle_series_type) {
                result = false;
            } else if (this.vehicle_license_image_status != vehicle.vehicle_license_image_status) {
                result = false;
            } else if (this.tail_limit_update_time != vehicle.tail_limit_update_time) {
                result = false;
            } else if (this.tail_limit != vehicle.tail_limit) {
                result = false;
            } else if (this.drive_license_image_status != vehicle.drive_license_image_status) {
                result = false;
            } else if (this.need_violation_payment != vehicle.need_violation_payment) {
                result = false;
            } else if (this.recall_reminder_update_time != vehicle.recall_reminder_update_time) {
                result = false;
            } else if (this.need_122 != vehicle.need_122) {
                result = false;
            } else if (this.web_122_unhandled_violation_count != vehicle.web_122_unhandled_violation_count) {
                result = false;
            } else if (this.ticket_payment_available != vehicle.ticket_payment_available) {
                result = false;
            } else if (this.drive_license_id_status != vehicle.drive_license_id_status) {
                result = false;
            } else if (this.document_num_status != vehicle.document_num_status) {
                result = false;
            } else if (Double.compare(vehicle.vehicle_mileage, this.vehicle_mileage) != 0) {
                result = false;
            } else if (this.need_vehicle_mileage != vehicle.need_vehicle_mileage) {
                result = false;
            } else if (this.need_vehicle_evaluation != vehicle.need_vehicle_evaluation) {
                result = false;
            } else if (this.vehicle_evaluation_info != vehicle.vehicle_evaluation_info) {
                result = false;
            } else if (Double.compare(vehicle.vehicle_evaluation, this.vehicle_evaluation) != 0) {
                result = false;
            } else if (this.license_plate_num != null ? !this.license_plate_num.equals(vehicle.license_plate_num) : vehicle.license_plate_num != null) {
                result = false;
            } else if (this.engine_num != null ? !this.engine_num.equals(vehicle.engine_num) : vehicle.engine_num != null) {
                result = false;
            } else if (this.body_num != null ? !this.body_num.equals(vehicle.body_num) : vehicle.body_num != null) {
                result = false;
            } else if (this.document_num != null ? !this.document_num.equals(vehicle.document_num) : vehicle.document_num != null) {
                result = false;
            } else if (this.driving_cities != null ? !this.driving_cities.equals(vehicle.driving_cities) : vehicle.driving_cities != null) {
                result = false;
            } else if (this.vehicle_complete_type != null ? !this.vehicle_complete_type.equals(vehicle.vehicle_complete_type) : vehicle.vehicle_complete_type != null) {
                result = false;
            } else if (this.vehicle_source != null ? !this.vehicle_source.equals(vehicle.vehicle_source) : vehicle.vehicle_source != null) {
                result = false;
            } else if (this.vehicle_type != null ? !this.vehicle_type.equals(vehicle.vehicle_type) : vehicle.vehicle_type != null) {
                result = false;
            } else if (this.vehicle_brand != null ? !this.vehicle_brand.equals(vehicle.vehicle_brand) : vehicle.vehicle_brand != null) {
                result = false;
            } else if (this.vehicle_sub_type != null ? !this.vehicle_sub_type.equals(vehicle.vehicle_sub_type) : vehicle.vehicle_sub_type != null) {
                result = false;
            } else if (this.comment != null ? !this.comment.equals(vehicle.comment) : vehicle.comment != null) {
                result = false;
            } else if (this.violations != null ? !this.violations.equals(vehicle.violations) : vehicle.violations != null) {
                result = false;
            } else if (this.wish_url != null ? !this.wish_url.equals(vehicle.wish_url) : vehicle.wish_url != null) {
                result = false;
            } else if (this.identity_card != null ? !this.identity_card.equals(vehicle.identity_card) : vehicle.identity_card != null) {
                result = false;
            } else if (this.identity_card_error_message != null ? !this.identity_card_error_message.equals(vehicle.identity_card_error_message) : vehicle.identity_card_error_message != null) {
                result = false;
            } else if (this.brief_identity_card_error_message != null ? !this.brief_identity_card_error_message.equals(vehicle.brief_identity_card_error_message) : vehicle.brief_identity_card_error_message != null) {
                result = false;
            } else if (this.good_driver_no != null ? !this.good_driver_no.equals(vehicle.good_driver_no) : vehicle.good_driver_no != null) {
                result = false;
            } else if (this.vehicle_license_image_0 != null ? !this.vehicle_license_image_0.equals(vehicle.vehicle_license_image_0) : vehicle.vehicle_license_image_0 != null) {
                result = false;
            } else if (this.vehicle_license_image_error_message != null ? !this.vehicle_license_image_error_message.equals(vehicle.vehicle_license_image_error_message) : vehicle.vehicle_license_image_error_message != null) {
                result = false;
            } else if (this.brief_vehicle_license_image_error_message != null ? !this.brief_vehicle_license_image_error_message.equals(vehicle.brief_vehicle_license_image_error_message) : vehicle.brief_vehicle_license_image_error_message != null) {
                result = false;
            } else if (this.violation_list_ad != null ? !this.violation_list_ad.equals(vehicle.violation_list_ad) : vehicle.violation_list_ad != null) {
                result = false;
            } else if (this.insurance_info != null ? !this.insurance_info.equals(vehicle.insurance_info) : vehicle.insurance_info != null) {
                result = false;
            } else if (this.inspection_info != null ? !this.inspection_info.equals(vehicle.inspection_info) : vehicle.inspection_info != null) {
                result = false;
            } else if (this.custom_reminders != null ? !this.custom_reminders.equals(vehicle.custom_reminders) : vehicle.custom_reminders != null) {
                result = false;
            } else if (this.drive_license_image != null ? !this.drive_license_image.equals(vehicle.drive_license_image) : vehicle.drive_license_image != null) {
                result = false;
            } else if (this.drive_license_image_error_message != null ? !this.drive_license_image_error_message.equals(vehicle.drive_license_image_error_message) : vehicle.drive_license_image_error_message != null) {
                result = false;
            } else if (this.brief_drive_license_image_error_message != null ? !this.brief_drive_license_image_error_message.equals(vehicle.brief_drive_license_image_error_message) : vehicle.brief_drive_license_image_error_message != null) {
                result = false;
            } else if (this.insurance_ad != null ? !this.insurance_ad.equals(vehicle.insurance_ad) : vehicle.insurance_ad != null) {
                result = false;
            } else if (this.vehicle_recall_info != null ? !this.vehicle_recall_info.equals(vehicle.vehicle_recall_info) : vehicle.vehicle_recall_info != null) {
                result = false;
            } else if (this.web_122_account != null ? !this.web_122_account.equals(vehicle.web_122_account) : vehicle.web_122_account != null) {
                result = false;
            } else if (this.avaliable_web_122_accounts != null ? !this.avaliable_web_122_accounts.equals(vehicle.avaliable_web_122_accounts) : vehicle.avaliable_web_122_accounts != null) {
                result = false;
            } else if (this.violation_list_event != null ? !this.violation_list_event.equals(vehicle.violation_list_event) : vehicle.violation_list_event != null) {
                result = false;
            } else if (this.web_122_unavailable != null ? !this.web_122_unavailable.equals(vehicle.web_122_unavailable) : vehicle.web_122_unavailable != null) {
                result = false;
            } else if (this.drive_license_bar_code != null ? !this.drive_license_bar_code.equals(vehicle.drive_license_bar_code) : vehicle.drive_license_bar_code != null) {
                result = false;
            } else if (this.drive_license_bar_code_status != vehicle.drive_license_bar_code_status) {
                result = false;
            } else if (this.drive_license_bar_code_error_message != null ? !this.drive_license_bar_code_error_message.equals(vehicle.drive_license_bar_code_error_message) : vehicle.drive_license_bar_code_error_message != null) {
                result = false;
            } else if (this.brief_drive_license_bar_code_error_message != null ? !this.brief_drive_license_bar_code_error_message.equals(vehicle.brief_drive_license_bar_code_error_message) : vehicle.brief_drive_license_bar_code_error_message != null) {
                result = false;
            } else if (this.vehicle_license_image != null ? !this.vehicle_license_image.equals(vehicle.vehicle_license_image) : vehicle.vehicle_license_image != null) {
                result = false;
            } else if (this.vehicle_license_info != null ? !this.vehicle_license_info.equals(vehicle.vehicle_license_info) : vehicle.vehicle_license_info != null) {
                result = false;
            } else if (this.violation_payable_count != vehicle.violation_payable_count) {
                result = false;
            } else if (this.need_update_info != vehicle.need_update_info) {
                result = false;
            } else {
                // Final comparison: when this URL is present its equals decides; when it is null
                // the result turns false only if the other URL is set, and stays true when both
                // are null.
                if (this.vehicle_evaluation_url != null) {
                    result = this.vehicle_evaluation_url.equals(vehicle.vehicle_evaluation_url);
                } else if (vehicle.vehicle_evaluation_url != null) {
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * Returns the stored list, which may be null; unlike getDriving_cities, no list is created
     * here.
     */
    public List<Web122Account> getAvaliable_web_122_accounts() {
        return this.avaliable_web_122_accounts;
    }

    public String getBody_num() {
        return this.body_num;
    }

    public String getBrief_drive_license_bar_code_error_message() {
        return this.brief_drive_license_bar_code_error_message;
    }

    public String getBrief_drive_license_image_error_message() {
        return this.brief_drive_license_image_error_message;
    }

    public String getBrief_identity_card_error_message() {
        return this.brief_identity_card_error_message;
    }

    public String getBrief_vehicle_license_image_error_message() {
        return this.brief_vehicle_license_image_error_message;
    }

    public String getComment() {
        return this.comment;
    }

    /**
     * Returns the stored list itself, possibly null; changes made through it alter this vehicle's
     * equals and hashCode.
     */
    public List<CustomRemind> getCustom_reminders() {
        return this.custom_reminders;
    }

    public String getDocument_num() {
        return this.document_num;
    }

    public int getDocument_num_status() {
        return this.document_num_status;
    }

    public String getDrive_license_bar_code() {
        return this.drive_license_bar_code;
    }

    public String getDrive_license_bar_code_error_message() {
        return this.drive_license_bar_code_error_message;
    }

    public int getDrive_license_bar_code_status() {
        return this.drive_license_bar_code_status;
    }

    public int getDrive_license_id_status() {
        return this.drive_license_id_status;
    }

    public String getDrive_license_image() {
        return this.drive_license_image;
    }

    public String getDrive_license_image_error_message() {
        return this.drive_license_image_error_message;
    }

    public int getDrive_license_image_status() {
        return this.drive_license_image_status;
    }

    /**
     * Lazy creation: when the field is null a new empty ArrayList is stored and returned, so the
     * call changes the object. A vehicle whose list was null stops equalling an otherwise
     * identical one that still holds null, and its hash step changes from adding 0 to adding the
     * empty list's hash, 1.
     */
    public List<Integer> getDriving_cities() {
        List<Integer> cities = this.driving_cities;
        if (this.driving_cities == null) {
            cities = new ArrayList<>();
            // Storing the new list is what lets additions made through addToDriving_cities
            // persist; returning a throwaway list would drop them.
            this.driving_cities = cities;
        }
        return cities;
    }

    public String getEngine_num() {
        return this.engine_num;
    }

    public String getGood_driver_no() {
        return this.good_driver_no;
    }

    public int getGood_driver_no_color() {
        return this.good_driver_no_color;
    }

    public String getIdentity_card() {
        return this.identity_card;
    }

    public String getIdentity_card_error_message() {
        return this.identity_card_error_message;
    }

    public int getIdentity_card_status() {
        return this.identity_card_status;
    }

    public long getInsertTime() {
        return this.insertTime;
    }

    public VehicleInspectionInfo getInspection_info() {
        return this.inspection_info;
    }

    public InsuranceAd getInsurance_ad() {
        return this.insurance_ad;
    }

    public VehicleInsuranceInfo getInsurance_info() {
        return this.insurance_info;
    }

    public String getLicense_plate_num() {
        return this.license_plate_num;
    }

    public int getNew_violation_count() {
        return this.new_violation_count;
    }

    public int getRecall_reminder_update_time() {
        return this.recall_reminder_update_time;
    }

    public int getRegistration_time() {
        return this.registration_time;
    }

    public int getTail_limit_update_time() {
        return this.tail_limit_update_time;
    }

    public int getTotal_violation_count() {
        return this.total_violation_count;
    }

    public int getTotal_violation_fine() {
        return this.total_violation_fine;
    }

    public int getTotal_violation_points() {
        return this.total_violation_points;
    }

    public int getUnhandled_violation_count() {
        return this.unhandled_violation_count;
    }

    public int getUnhandled_violation_fine() {
        return this.unhandled_violation_fine;
    }

    public int getUnhandled_violation_points() {
        return this.unhandled_violation_points;
    }

    public int getUnread_violation_count() {
        return this.unread_violation_count;
    }

    public int getUnread_violation_fine() {
        return this.unread_violation_fine;
    }

    public int getUnread_violation_points() {
        return this.unread_violation_points;
    }

    public VehicleBrand getVehicle_brand() {
        return this.vehicle_brand;
    }

    public VehicleCompleteType getVehicle_complete_type() {
        return this.vehicle_complete_type;
    }

    public double getVehicle_evaluation() {
        return this.vehicle_evaluation;
    }

    public String getVehicle_evaluation_url() {
        return this.vehicle_evaluation_url;
    }

    public int getVehicle_id() {
        return this.vehicle_id;
    }

    public int getVehicle_info_ok() {
        return this.vehicle_info_ok;
    }

    public String getVehicle_license_image() {
        return this.vehicle_license_image;
    }

    public String getVehicle_license_image_0() {
        return this.vehicle_license_image_0;
    }

    public String getVehicle_license_image_error_message() {
        return this.vehicle_license_image_error_message;
    }

    public int getVehicle_license_image_status() {
        return this.vehicle_license_image_status;
    }

    public String getVehicle_license_info() {
        return this.vehicle_license_info;
    }

    public double getVehicle_mileage() {
        return this.vehicle_mileage;
    }

    public VehicleRecallInfo getVehicle_recall_info() {
        return this.vehicle_recall_info;
    }

    /**
     * Converts the stored int on each call through VehicleSeriesType.valueOf(int): 0 gives SMALL,
     * 1 gives LARGE, and any other value, such as 2, gives null, so a caller comparing the result
     * with == gets false rather than an exception.
     */
    public VehicleSeriesType getVehicle_series_type() {
        return VehicleSeriesType.valueOf(this.vehicle_series_type);
    }

    public VehicleSourceType getVehicle_source() {
        return this.vehicle_source;
    }

    public VehicleSubTypeList.VehicleSubType getVehicle_sub_type() {
        return this.vehicle_sub_type;
    }

    public VehicleType getVehicle_type() {
        return this.vehicle_type;
    }

    public ViolationListAd getViolation_list_ad() {
        return this.violation_list_ad;
    }

    public ViolationListEvent getViolation_list_event() {
        return this.violation_list_event;
    }

    public int getViolation_payable_count() {
        return this.violation_payable_count;
    }

    public int getViolation_ticket_count() {
        return this.violation_ticket_count;
    }

    public int getViolation_update_time() {
        return this.violation_update_time;
    }

    /**
     * Returns the live list, not a copy, and may be null until setViolations or a direct
     * assignment supplies one.
     */
    public ArrayList<Violation> getViolations() {
        return this.violations;
    }

    public Web122Account getWeb_122_account() {
        return this.web_122_account;
    }

    public int getWeb_122_available() {
        return this.web_122_available;
    }

    public String getWeb_122_unavailable() {
        return this.web_122_unavailable;
    }

    public int getWeb_122_unhandled_violation_count() {
        return this.web_122_unhandled_violation_count;
    }

    public String getWish_url() {
        return this.wish_url;
    }

    /**
     * True only when online payment is switched on and more than zero violations are unhandled.
     * Example: payment on with count 3 gives true; count 0, a negative count, or payment off with
     * count 3 all give false.
     */
    public boolean hasUnhandledViolation() {
        boolean bool = false;
        if ((this.violation_payment_available) && (this.unhandled_violation_count > 0)) {
            bool = true;
        }
        return bool;
    }

    /**
     * Starts from vehicle_id, then for each field multiplies the running value by 31 and adds that
     * field's hash; int overflow wraps silently. Null references add 0, booleans add 1 or 0, and
     * the long and double fields fold 64 bits into 32. Example: id 5 with a null plate gives 31 *
     * 5 + 0 = 155 after the second step. Every field hashed here is also compared in equals,
     * keeping equal vehicles at equal hashes while the component types keep their own equals and
     * hashCode consistent.
     */
    public int hashCode() {
        int result = this.vehicle_id;
        result = 31 * result + (this.license_plate_num != null ? this.license_plate_num.hashCode() : 0);
        result = 31 * result + (this.engine_num != null ? this.engine_num.hashCode() : 0);
        result = 31 * result + (this.body_num != null ? this.body_num.hashCode() : 0);
        result = 31 * result + (this.document_num != null ? this.document_num.hashCode() : 0);
        result = 31 * result + (this.driving_cities != null ? this.driving_cities.hashCode() : 0);
        result = 31 * result + (this.vehicle_type != null ? this.vehicle_type.hashCode() : 0);
        result = 31 * result + (this.vehicle_brand != null ? this.vehicle_brand.hashCode() : 0);
        result = 31 * result + (this.vehicle_sub_type != null ? this.vehicle_sub_type.hashCode() : 0);
        result = 31 * result + (this.comment != null ? this.comment.hashCode() : 0);
        result = 31 * result + (this.vehicle_complete_type != null ? this.vehicle_complete_type.hashCode() : 0);
        result = 31 * result + (this.vehicle_source != null ? this.vehicle_source.hashCode() : 0);
        result = 31 * result + this.vehicle_info_ok;
        result = 31 * result + this.unread_violation_points;
        result = 31 * result + this.unread_violation_fine;
        result = 31 * result + this.unread_violation_count;
        result = 31 * result + this.unhandled_violation_points;
        result = 31 * result + this.unhandled_violation_fine;
        result = 31 * result + this.unhandled_violation_count;
        result = 31 * result + this.total_violation_points;
        result = 31 * result + this.total_violation_fine;
        result = 31 * result + this.total_violation_count;
        result = 31 * result + (this.violations != null ? this.violations.hashCode() : 0);
        result = 31 * result + this.new_violation_count;
        // The shift binds tighter than ^, so this is insertTime ^ (insertTime >>> 32), the folding
        // Long.hashCode uses, and the cast keeps the low 32 bits. Example: 2^32 + 7 folds to 7 ^ 1
        // = 6.
        result = 31 * result + (int) (this.insertTime ^ this.insertTime >>> 32);
        result = 31 * result + this.registration_time;
        result = 31 * result + (this.violation_payment_available ? 1 : 0);
        result = 31 * result + this.web_122_available;
        result = 31 * result + (this.wish_url != null ? this.wish_url.hashCode() : 0);
        result = 31 * result + this.violation_ticket_count;
        result = 31 * result + (this.new_violation_push ? 1 : 0);
        result = 31 * result + (this.tail_limit_push ? 1 : 0);
        result = 31 * result + (this.identity_card != null ? this.identity_card.hashCode() : 0);
        result = 31 * result + (this.identity_card_error_message != null ? this.identity_card_error_message.hashCode() : 0);
        result = 31 * result + (this.brief_identity_card_error_message != null ? this.brief_identity_card_error_message.hashCode() : 0);
        result = 31 * result + this.identity_card_status;
        result = 31 * result + (this.has_blocked_order ? 1 : 0);
        result = 31 * result + this.violation_update_time;
        result = 31 * result + (this.good_driver_no != null ? this.good_driver_no.hashCode() : 0);
        result = 31 * result + this.good_driver_no_color;
        // Hashes the stored int, not the enum, so a value with no enum match still hashes and
        // compares consistently.
        result = 31 * result + this.vehicle_series_type;
        result = 31 * result + this.vehicle_license_image_status;
        result = 31 * result + (this.vehicle_license_image_0 != null ? this.vehicle_license_image_0.hashCode() : 0);
        result = 31 * result + (this.vehicle_license_image_error_message != null ? this.vehicle_license_image_error_message.hashCode() : 0);
        result = 31 * result + (this.brief_vehicle_license_image_error_message != null ? this.brief_vehicle_license_image_error_message.hashCode() : 0);
        result = 31 * result + (this.violation_list_ad != null ? this.violation_list_ad.hashCode() : 0);
        result = 31 * result + this.tail_limit_update_time;
        result = 31 * result + (this.tail_limit ? 1 : 0);
        result = 31 * result + (this.insurance_info != null ? this.insurance_info.hashCode() : 0);
        result = 31 * result + (this.inspection_info != null ? this.inspection_info.hashCode() : 0);
        result = 31 * result + (this.custom_reminders != null ? this.custom_reminders.hashCode() : 0);
        result = 31 * result + (this.drive_license_image != null ? this.drive_license_image.hashCode() : 0);
        result = 31 * result + (this.drive_license_image_error_message != null ? this.drive_license_image_error_message.hashCode() : 0);
        result = 31 * result + (this.brief_drive_license_image_error_message != null ? this.brief_drive_license_image_error_message.hashCode() : 0);
        result = 31 * result + this.drive_license_image_status;
        result = 31 * result + (this.need_violation_payment ? 1 : 0);
        result = 31 * result + (this.insurance_ad != null ? this.insurance_ad.hashCode() : 0);
        result = 31 * result + (this.vehicle_recall_info != null ? this.vehicle_recall_info.hashCode() : 0);
        result = 31 * result + this.recall_reminder_update_time;
        result = 31 * result + (this.need_122 ? 1 : 0);
        result = 31 * result + (this.web_122_account != null ? this.web_122_account.hashCode() : 0);
        result = 31 * result + (this.avaliable_web_122_accounts != null ? this.avaliable_web_122_accounts.hashCode() : 0);
        result = 31 * result + this.web_122_unhandled_violation_count;
        result = 31 * result + (this.ticket_payment_available ? 1 : 0);
        result = 31 * result + (this.violation_list_event != null ? this.violation_list_event.hashCode() : 0);
        result = 31 * result + this.drive_license_id_status;
        result = 31 * result + this.document_num_status;
        result = 31 * result + (this.web_122_unavailable != null ? this.web_122_unavailable.hashCode() : 0);
        // doubleToLongBits gives every NaN one bit pattern and keeps 0.0 and -0.0 apart, matching
        // what Double.compare does in equals.
        long mileageBits = Double.doubleToLongBits(this.vehicle_mileage);
        result = 31 * result + (int) (mileageBits ^ mileageBits >>> 32);
        result = 31 * result + (this.need_vehicle_mileage ? 1 : 0);
        result = 31 * result + (this.need_vehicle_evaluation ? 1 : 0);
        result = 31 * result + (this.vehicle_evaluation_info ? 1 : 0);
        long evaluationBits = Double.doubleToLongBits(this.vehicle_evaluation);
        result = 31 * result + (int) (evaluationBits ^ evaluationBits >>> 32);
        result = 31 * result + (this.vehicle_evaluation_url != null ? this.vehicle_evaluation_url.hashCode() : 0);
        result = 31 * result + this.drive_license_bar_code_status;
        result = 31 * result + (this.drive_license_bar_code != null ? this.drive_license_bar_code.hashCode() : 0);
        result = 31 * result + (this.drive_license_bar_code_error_message != null ? this.drive_license_bar_code_error_message.hashCode() : 0);
        result = 31 * result + (this.brief_drive_license_bar_code_error_message != null ? this.brief_drive_license_bar_code_error_message.hashCode() : 0);
        result = 31 * result + (this.vehicle_license_image != null ? this.vehicle_license_image.hashCode() : 0);
        result = 31 * result + (this.vehicle_license_info != null ? this.vehicle_license_info.hashCode() : 0);
        result = 31 * result + this.violation_payable_count;
        result = 31 * result + (this.need_update_info ? 1 : 0);
        return result;
    }

    public boolean isHas_blocked_order() {
        return this.has_blocked_order;
    }

    public boolean isNeed_122() {
        return this.need_122;
    }

    public boolean isNeed_update_info() {
        return this.need_update_info;
    }

    public boolean isNeed_vehicle_evaluation() {
        return this.need_vehicle_evaluation;
    }

    public boolean isNeed_vehicle_mileage() {
        return this.need_vehicle_mileage;
    }

    public boolean isNeed_violation_payment() {
        return this.need_violation_payment;
    }

    public boolean isNew_violation_push() {
        return this.new_violation_push;
    }

    public boolean isTail_limit() {
        return this.tail_limit;
    }

    public boolean isTail_limit_push() {
        return this.tail_limit_push;
    }

    public boolean isTicket_payment_available() {
        return this.ticket_payment_available;
    }

    /**
     * True for a SMALL vehicle whatever the payment switch says; for LARGE, or a stored value with
     * no enum match, it follows isViolation_payment_available. Example: series 1 with payment off
     * gives false; series 0 with payment off gives true.
     */
    public boolean isVehicleTypeSupportPay() {
        return getVehicle_series_type() == VehicleSeriesType.SMALL || isViolation_payment_available();
    }

    public boolean isVehicle_evaluation_info() {
        return this.vehicle_evaluation_info;
    }

    public boolean isViolation_payment_available() {
        return this.violation_payment_available;
    }

    public void setAvaliable_web_122_accounts(List<Web122Account> avaliable_web_122_accounts) {
        this.avaliable_web_122_accounts = avaliable_web_122_accounts;
    }

    public void setBody_num(String body_num) {
        this.body_num = body_num;
    }

    public void setBrief_drive_license_bar_code_error_message(String brief_drive_license_bar_code_error_message) {
        this.brief_drive_license_bar_code_error_message = brief_drive_license_bar_code_error_message;
    }

    public void setBrief_drive_license_image_error_message(String brief_drive_license_image_error_message) {
        this.brief_drive_license_image_error_message = brief_drive_license_image_error_message;
    }

    public void setBrief_identity_card_error_message(String brief_identity_card_error_message) {
        this.brief_identity_card_error_message = brief_identity_card_error_message;
    }

    public void setBrief_vehicle_license_image_error_message(String brief_vehicle_license_image_error_message) {
        this.brief_vehicle_license_image_error_message = brief_vehicle_license_image_error_message;
    }

    /**
     * Accepts null, replacing the empty-string default; equals then matches only vehicles whose
     * comment is also null.
     */
    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setCustom_reminders(List<CustomRemind> custom_reminders) {
        this.custom_reminders = custom_reminders;
    }

    public void setDocument_num(String document_num) {
        this.document_num = document_num;
    }

    public void setDocument_num_status(int document_num_status) {
        this.document_num_status = document_num_status;
    }

    public void setDrive_license_bar_code(String drive_license_bar_code) {
        this.drive_license_bar_code = drive_license_bar_code;
    }

    public void setDrive_license_bar_code_error_message(String drive_license_bar_code_error_message) {
        this.drive_license_bar_code_error_message = drive_license_bar_code_error_message;
    }

    public void setDrive_license_bar_code_status(int drive_license_bar_code_status) {
        this.drive_license_bar_code_status = drive_license_bar_code_status;
    }

    public void setDrive_license_id_status(int drive_license_id_status) {
        this.drive_license_id_status = drive_license_id_status;
    }

    public void setDrive_license_image(String drive_license_image) {
        this.drive_license_image = drive_license_image;
    }

    public void setDrive_license_image_error_message(String drive_license_image_error_message) {
        this.drive_license_image_error_message = drive_license_image_error_message;
    }

    public void setDrive_license_image_status(int drive_license_image_status) {
        this.drive_license_image_status = drive_license_image_status;
    }

    /**
     * Stores the given list itself: later edits through the caller's reference show here, and
     * passing null lets getDriving_cities create an empty list on its next call.
     */
    public void setDriving_cities(List<Integer> driving_cities) {
        this.driving_cities = driving_cities;
    }

    public void setEngine_num(String engine_num) {
        this.engine_num = engine_num;
    }

    public void setGood_driver_no(String good_driver_no) {
        this.good_driver_no = good_driver_no;
    }

    public void setGood_driver_no_color(int good_driver_no_color) {
        this.good_driver_no_color = good_driver_no_color;
    }

    public void setHas_blocked_order(boolean has_blocked_order) {
        this.has_blocked_order = has_blocked_order;
    }

    public void setIdentity_card(String identity_card) {
        this.identity_card = identity_card;
    }

    public void setIdentity_card_error_message(String identity_card_error_message) {
        this.identity_card_error_message = identity_card_error_message;
    }

    public void setIdentity_card_status(int identity_card_status) {
        this.identity_card_status = identity_card_status;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    public void setInspection_info(VehicleInspectionInfo inspection_info) {
        this.inspection_info = inspection_info;
    }

    public void setInsurance_ad(InsuranceAd insurance_ad) {
        this.insurance_ad = insurance_ad;
    }

    public void setInsurance_info(VehicleInsuranceInfo insurance_info) {
        this.insurance_info = insurance_info;
    }

    public void setLicense_plate_num(String license_plate_num) {
        this.license_plate_num = license_plate_num;
    }

    public void setNeed_122(boolean need_122) {
        this.need_122 = need_122;
    }

    public void setNeed_update_info(boolean need_update_info) {
        this.need_update_info = need_update_info;
    }

    public void setNeed_vehicle_evaluation(boolean need_vehicle_evaluation) {
        this.need_vehicle_evaluation = need_vehicle_evaluation;
    }

    public void setNeed_vehicle_mileage(boolean need_vehicle_mileage) {
        this.need_vehicle_mileage = need_vehicle_mileage;
    }

    public void setNeed_violation_payment(boolean need_violation_payment) {
        this.need_violation_payment = need_violation_payment;
    }

    public void setNew_violation_count(int new_violation_count) {
        this.new_violation_count = new_violation_count;
    }

    public void setNew_violation_push(boolean new_violation_push) {
        this.new_violation_push = new_violation_push;
    }

    public void setRecall_reminder_update_time(int recall_reminder_update_time) {
        this.recall_reminder_update_time = recall_reminder_update_time;
    }

    public void setRegistration_time(int registration_time) {
        this.registration_time = registration_time;
    }

    public void setTail_limit(boolean tail_limit) {
        this.tail_limit = tail_limit;
    }

    public void setTail_limit_push(boolean tail_limit_push) {
        this.tail_limit_push = tail_limit_push;
    }

    public void setTail_limit_update_time(int tail_limit_update_time) {
        this.tail_limit_update_time = tail_limit_update_time;
    }

    public void setTicket_payment_available(boolean ticket_payment_available) {
        this.ticket_payment_available = ticket_payment_available;
    }

    public void setTotal_violation_count(int total_violation_count) {
        this.total_violation_count = total_violation_count;
    }

    public void setTotal_violation_fine(int total_violation_fine) {
        this.total_violation_fine = total_violation_fine;
    }

    public void setTotal_violation_points(int total_violation_points) {
        this.total_violation_points = total_violation_points;
    }

    /**
     * Accepts any int, negatives included; hasUnhandledViolation treats zero and below alike as no
     * unhandled violations.
     */
    public void setUnhandled_violation_count(int unhandled_violation_count) {
        this.unhandled_violation_count = unhandled_violation_count;
    }

    public void setUnhandled_violation_fine(int unhandled_violation_fine) {
        this.unhandled_violation_fine = unhandled_violation_fine;
    }

    public void setUnhandled_violation_points(int unhandled_violation_points) {
        this.unhandled_violation_points = unhandled_violation_points;
    }

    public void setUnread_violation_count(int unread_violation_count) {
        this.unread_violation_count = unread_violation_count;
    }

    public void setUnread_violation_fine(int unread_violation_fine) {
        this.unread_violation_fine = unread_violation_fine;
    }

    public void setUnread_violation_points(int unread_violation_points) {
        this.unread_violation_points = unread_violation_points;
    }

    public void setVehicle_brand(VehicleBrand vehicle_brand) {
        this.vehicle_brand = vehicle_brand;
    }

    public void setVehicle_complete_type(VehicleCompleteType vehicle_complete_type) {
        this.vehicle_complete_type = vehicle_complete_type;
    }

    public void setVehicle_evaluation(double vehicle_evaluation) {
        this.vehicle_evaluation = vehicle_evaluation;
    }

    public void setVehicle_evaluation_info(boolean vehicle_evaluation_info) {
        this.vehicle_evaluation_info = vehicle_evaluation_info;
    }

    public void setVehicle_evaluation_url(String vehicle_evaluation_url) {
        this.vehicle_evaluation_url = vehicle_evaluation_url;
    }

    public void setVehicle_id(int vehicle_id) {
        this.vehicle_id = vehicle_id;
    }

    public void setVehicle_info_ok(int vehicle_info_ok) {
        this.vehicle_info_ok = vehicle_info_ok;
    }

    public void setVehicle_license_image(String vehicle_license_image) {
        this.vehicle_license_image = vehicle_license_image;
    }

    public void setVehicle_license_image_0(String vehicle_license_image_0) {
        this.vehicle_license_image_0 = vehicle_license_image_0;
    }

    public void setVehicle_license_image_error_message(String vehicle_license_image_error_message) {
        this.vehicle_license_image_error_message = vehicle_license_image_error_message;
    }

    public void setVehicle_license_image_status(int vehicle_license_image_status) {
        this.vehicle_license_image_status = vehicle_license_image_status;
    }

    public void setVehicle_license_info(String vehicle_license_info) {
        this.vehicle_license_info = vehicle_license_info;
    }

    public void setVehicle_mileage(double vehicle_mileage) {
        this.vehicle_mileage = vehicle_mileage;
    }

    public void setVehicle_recall_info(VehicleRecallInfo vehicle_recall_info) {
        this.vehicle_recall_info = vehicle_recall_info;
    }

    /**
     * Stores any int without checking it; values other than 0 and 1 make getVehicle_series_type
     * return null and isVehicleTypeSupportPay depend on the payment switch alone.
     */
    public void setVehicle_series_type(int vehicle_series_type) {
        this.vehicle_series_type = vehicle_series_type;
    }

    public void setVehicle_source(VehicleSourceType vehicle_source) {
        this.vehicle_source = vehicle_source;
    }

    public void setVehicle_sub_type(VehicleSubTypeList.VehicleSubType vehicle_sub_type) {
        this.vehicle_sub_type = vehicle_sub_type;
    }

    public void setVehicle_type(VehicleType vehicle_type) {
        this.vehicle_type = vehicle_type;
    }

    public void setViolation_list_ad(ViolationListAd violation_list_ad) {
        this.violation_list_ad = violation_list_ad;
    }

    public void setViolation_list_event(ViolationListEvent violation_list_event) {
        this.violation_list_event = violation_list_event;
    }

    public void setViolation_payable_count(int violation_payable_count) {
        this.violation_payable_count = violation_payable_count;
    }

    /**
     * Also changes hasUnhandledViolation and, for vehicles that are not SMALL,
     * isVehicleTypeSupportPay.
     */
    public void setViolation_payment_available(boolean violation_payment_available) {
        this.violation_payment_available = violation_payment_available;
    }

    public void setViolation_ticket_count(int violation_ticket_count) {
        this.violation_ticket_count = violation_ticket_count;
    }

    public void setViolation_update_time(int violation_update_time) {
        this.violation_update_time = violation_update_time;
    }

    /**
     * Stores the caller's list reference; the public field and getViolations then expose that same
     * list.
     */
    public void setViolations(ArrayList<Violation> violations) {
        this.violations = violations;
    }

    public void setWeb_122_account(Web122Account web_122_account) {
        this.web_122_account = web_122_account;
    }

    public void setWeb_122_available(int web_122_available) {
        this.web_122_available = web_122_available;
    }

    public void setWeb_122_unavailable(String web_122_unavailable) {
        this.web_122_unavailable = web_122_unavailable;
    }

    public void setWeb_122_unhandled_violation_count(int web_122_unhandled_violation_count) {
        this.web_122_unhandled_violation_count = web_122_unhandled_violation_count;
    }

    public void setWish_url(String wish_url) {
        this.wish_url = wish_url;
    }

    /**
     * Stores the enum's int value; a null argument throws NullPointerException from getValue.
     */
    public void setVehicle_series_type(VehicleSeriesType type) {
        this.vehicle_series_type = type.getValue();
    }

    /**
     * Copying constructor: lists go into new ArrayLists whose elements are shared; vehicle type,
     * brand and sub type go through their own copy constructors; insurance and inspection info go
     * through getCopy. The other object fields it assigns, such as the ad, recall info, account
     * and list event, point at the same objects as the source. A null source throws
     * NullPointerException at the first field read.
     */
    public Vehicle(Vehicle vehicle) {
        this.vehicle_id = vehicle.vehicle_id;
        this.license_plate_num = vehicle.license_plate_num;
        this.engine_num = vehicle.engine_num;
        this.body_num = vehicle.body_num;
        this.document_num = vehicle.document_num;
        // Null stays null rather than becoming an empty list, so the copy keeps the
        // null-versus-empty distinction that equals and hashCode see.
        if (vehicle.driving_cities != null) {
            this.driving_cities = new ArrayList<Integer>(vehicle.driving_cities);
        }
        if (vehicle.vehicle_type != null) {
            this.vehicle_type = new VehicleType(vehicle.vehicle_type);
        }
        if (vehicle.vehicle_brand != null) {
            this.vehicle_brand = new VehicleBrand(vehicle.vehicle_brand);
        }
        if (vehicle.vehicle_sub_type != null) {
            this.vehicle_sub_type = new VehicleSubTypeList.VehicleSubType(vehicle.vehicle_sub_type);
        }
        this.comment = vehicle.comment;
        this.vehicle_info_ok = vehicle.vehicle_info_ok;
        this.unread_violation_points = vehicle.unread_violation_points;
        this.unread_violation_fine = vehicle.unread_violation_fine;
        this.unread_violation_count = vehicle.unread_violation_count;
        this.unhandled_violation_points = vehicle.unhandled_violation_points;
        this.unhandled_violation_fine = vehicle.unhandled_violation_fine;
        this.unhandled_violation_count = vehicle.unhandled_violation_count;
        this.total_violation_points = vehicle.total_violation_points;
        this.total_violation_fine = vehicle.total_violation_fine;
        this.total_violation_count = vehicle.total_violation_count;
        // A new list holding the same Violation objects: adding to one vehicle's list leaves the
        // other alone, but editing a Violation shows in both.
        if (vehicle.violations != null) {
            this.violations = new ArrayList<>(vehicle.violations);
        }
        this.new_violation_count = vehicle.new_violation_count;
        this.insertTime = vehicle.insertTime;
        this.registration_time = vehicle.registration_time;
        this.violation_payment_available = vehicle.violation_payment_available;
        this.wish_url = vehicle.wish_url;
        this.violation_ticket_count = vehicle.violation_ticket_count;
        // Copied explicitly so a source with pushes switched off does not fall back to the field
        // initialisers' true.
        this.new_violation_push = vehicle.new_violation_push;
        this.tail_limit_push = vehicle.tail_limit_push;
        this.identity_card = vehicle.identity_card;
        this.identity_card_error_message = vehicle.identity_card_error_message;
        this.brief_identity_card_error_message = vehicle.brief_identity_card_error_message;
        this.identity_card_status = vehicle.identity_card_status;
        this.has_blocked_order = vehicle.has_blocked_order;
        this.violation_update_time = vehicle.violation_update_time;
        this.good_driver_no = vehicle.good_driver_no;
        this.good_driver_no_color = vehicle.good_driver_no_color;
        this.vehicle_series_type = vehicle.vehicle_series_type;
        this.vehicle_license_image_status = vehicle.vehicle_license_image_status;
        this.vehicle_license_image_0 = vehicle.vehicle_license_image_0;
        this.vehicle_license_image_error_message = vehicle.vehicle_license_image_error_message;
        this.brief_vehicle_license_image_error_message = vehicle.brief_vehicle_license_image_error_message;

        // Shared reference: later changes to this ad object are seen through both vehicles.
        this.violation_list_ad = vehicle.violation_list_ad;
        this.tail_limit_update_time = vehicle.tail_limit_update_time;
        this.tail_limit = vehicle.tail_limit;
        // Each vehicle gets its own insurance and inspection objects through getCopy; a null
        // source field stays null instead of calling getCopy on null.
        this.insurance_info = vehicle.insurance_info == null ? null : vehicle.insurance_info.getCopy();
        this.inspection_info = vehicle.inspection_info == null ? null : vehicle.inspection_info.getCopy();
        this.custom_reminders = vehicle.custom_reminders != null ? new ArrayList<>(vehicle.custom_reminders) : null;
        this.drive_license_image = vehicle.drive_license_image;
        this.drive_license_image_error_message = vehicle.drive_license_image_error_message;
        this.brief_drive_license_image_error_message = vehicle.brief_drive_license_image_error_message;
        this.drive_license_image_status = vehicle.drive_license_image_status;

        this.need_violation_payment = vehicle.need_violation_payment;
        this.insurance_ad = vehicle.insurance_ad;
        this.vehicle_recall_info = vehicle.vehicle_recall_info;
        this.recall_reminder_update_time = vehicle.recall_reminder_update_time;
        this.need_122 = vehicle.need_122;
        this.web_122_account = vehicle.web_122_account;
        // Same null handling as the reminders above: null stays null, otherwise a new list with
        // shared account objects.
        this.avaliable_web_122_accounts = vehicle.avaliable_web_122_accounts != null ? new ArrayList<>(vehicle.avaliable_web_122_accounts) : null;
        this.web_122_unhandled_violation_count = vehicle.web_122_unhandled_violation_count;
        this.drive_license_id_status = vehicle.drive_license_id_status;
        this.document_num_status = vehicle.document_num_status;
        this.web_122_unavailable = vehicle.web_122_unavailable;
        this.vehicle_mileage = vehicle.vehicle_mileage;
        this.need_vehicle_mileage = vehicle.need_vehicle_mileage;
        this.web_122_available = vehicle.web_122_available;

        this.drive_license_bar_code = vehicle.drive_license_bar_code;
        this.drive_license_bar_code_status = vehicle.drive_license_bar_code_status;
        this.drive_license_bar_code_error_message = vehicle.drive_license_bar_code_error_message;
        this.brief_drive_license_bar_code_error_message = vehicle.brief_drive_license_bar_code_error_message;
        this.vehicle_license_image = vehicle.vehicle_license_image;
        this.violation_payable_count = vehicle.violation_payable_count;
        this.need_update_info = vehicle.need_update_info;
        this.ticket_payment_available = vehicle.ticket_payment_available;
        this.violation_list_event = vehicle.violation_list_event;
    }

    /**
     * Builds a partial vehicle from a payment-list entry: id, plate, unhandled count and fine,
     * payment switch, wish URL, series type, and the vehicle license, identity card and driving
     * license fields with their statuses and messages. Every other field keeps its default:
     * comment empty, both push switches true, lists and nested objects null, remaining counters
     * zero.
     */
    public Vehicle(ViolationPaymentVehicleList.ViolationPaymentVehicle violationPaymentVehicle) {
        this.vehicle_id = violationPaymentVehicle.getVehicle_id();
        this.license_plate_num = violationPaymentVehicle.getLicense_plate_num();
        this.unhandled_violation_count = violationPaymentVehicle.getUnhandled_violation_count();
        this.unhandled_violation_fine = violationPaymentVehicle.getUnhandled_violation_fine();
        this.violation_payment_available = violationPaymentVehicle.isViolation_payment_available();
        this.wish_url = violationPaymentVehicle.getWish_url();
        this.vehicle_license_image_0 = violationPaymentVehicle.getVehicle_license_image_0();
        this.vehicle_license_image_status = violationPaymentVehicle.getVehicle_license_image_status();
        this.vehicle_license_image_error_message = violationPaymentVehicle.getVehicle_license_image_error_message();
        this.identity_card = violationPaymentVehicle.getIdentity_card();
        this.identity_card_error_message = violationPaymentVehicle.getIdentity_card_error_message();
        this.identity_card_status = violationPaymentVehicle.getIdentity_card_status();
        this.brief_identity_card_error_message = violationPaymentVehicle.getBrief_identity_card_error_message();
        this.brief_vehicle_license_image_error_message = violationPaymentVehicle.getBrief_vehicle_license_image_error_message();
        // Stores the enum's int; if the entry's getVehicle_series_type returns null, this line
        // throws NullPointerException.
        this.vehicle_series_type = violationPaymentVehicle.getVehicle_series_type().getValue();
        this.drive_license_image = violationPaymentVehicle.getDrive_license_image();
        this.drive_license_image_error_message = violationPaymentVehicle.getDrive_license_image_error_message();
        this.brief_drive_license_image_error_message = violationPaymentVehicle.getBrief_drive_license_image_error_message();
        this.drive_license_image_status = violationPaymentVehicle.getDrive_license_image_status();
    }

    /**
     * Returns the serialVersionUID field, the UID that serialization uses.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    /**
     * Maps the stored series int to SMALL (0) or LARGE (1); getValue gives the int back for
     * storage in the vehicle.
     */
    public static enum VehicleSeriesType {
        SMALL(0), //小车
        LARGE(1);//大车

        private final int value;

        private VehicleSeriesType(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        /**
         * Linear search over values(), which returns a new array on each call, so this allocates
         * every time. It returns the constant whose value matches, or null when none does, for
         * example 5. This int overload sits beside the enum's built-in valueOf(String), which
         * matches by constant name and throws on no match instead.
         */
        public static VehicleSeriesType valueOf(int value) {
            VehicleSeriesType[] types = values();
            int count = types.length;
            for (int j = 0; j < count; j++) {
                VehicleSeriesType type = types[j];
                if (type.value == value) {
                    return type;
                }
            }
            // No match yields null, not an exception; getVehicle_series_type passes this null
            // straight on to its caller.
            return null;
        }
    }

}
