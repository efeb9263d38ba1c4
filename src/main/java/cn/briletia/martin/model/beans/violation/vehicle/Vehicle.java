/*
 * Holds one vehicle's registration numbers, violation tallies, document image review states,
 * reminder data and payment flags as a serializable bean. Values come in through setters, public
 * fields, or one of two constructors: one copies another Vehicle, the other takes a subset of
 * fields from a ViolationPaymentVehicle entry. A few reads are derived rather than stored:
 * hasUnhandledViolation and isVehicleTypeSupportPay combine payment flags with counts or the
 * series type. The series type is kept as an int and turned into the nested VehicleSeriesType enum
 * on read. equals and hashCode cover the whole field set, so any setter call changes how an
 * instance compares and hashes.
 */
package cn.briletia.martin.model.beans.violation.vehicle;

import cn.briletia.violation.model.beans.violation.vehicle.Web122Account;
import cn.briletia.violation.model.beans.violation.vehicle.ViolationListEvent;
import cn.briletia.violation.model.beans.violation.vehicle.VehicleType;
import cn.briletia.martin.model.beans.violation.vio.Violation;
import cn.briletia.violation.model.beans.violation.vio.ViolationListAd;
import cn.briletia.martin.model.beans.violation.vio.ViolationPaymentVehicleList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Mutable and unsynchronized; an instance shared across threads needs outside locking.
 * Serialization succeeds only if every non-null object it references, such as the lists, insurance
 * info and 122 accounts, is itself serializable.
 */
public class Vehicle implements Serializable {
	/**
	 * Two separate code sets share the values 0 and 1, so a bare number does not say which set it
	 * came from; compare it only against the set its field is meant to use.
	 */
	public static final int STATUS_OK = 0;
	public static final int STATUS_ERROR = 1;
	public static final int STATUS_SERVICE_UNAVAILABLE = 2;
	/**
	 * Unlike the first set, this one has four codes, adding a required and a not-required state
	 * beside ok and error.
	 */
	public static final int INFO_STATUS_OK = 0;
	public static final int INFO_STATUS_ERROR = 1;
	public static final int INFO_STATUS_REQUIRED = 2;
	public static final int INFO_STATUS_NOT_REQUIRED = 3;
	/**
	 * Fixed so that objects written before a recompile can still be read back; changing it makes
	 * older serialized forms fail to load.
	 */
	private static final long serialVersionUID = 318088957227169445L;
	private int vehicle_id; // 车辆编号
	private String license_plate_num; // 车牌号
	private String engine_num; // 发动机号
	private String body_num; // 车身识别码(车架号)
	private String document_num; // 证件号码
	/**
	 * May stay null until getDriving_cities or addToDriving_cities creates an empty list, and null
	 * and empty compare unequal in equals.
	 */
	private List<Integer> driving_cities;
	/**
	 * Public, like violations, insertTime and a few others, so callers can assign it directly and
	 * skip the setter; the copy constructor still copies it like any other field.
	 */
	public VehicleType vehicle_type;
	public VehicleBrand vehicle_brand;
	private VehicleSubTypeList.VehicleSubType vehicle_sub_type;
	/**
	 * Starts as an empty string rather than null, so a vehicle built by the no-argument or
	 * payment-entry constructor has a non-null comment.
	 */
	private String comment = ""; // 备注
	private int vehicle_info_ok;
	
	private int unread_violation_points;
	private int unread_violation_fine;
	private int unread_violation_count;
	
	private int unhandled_violation_points;
	private int unhandled_violation_fine;
	private int unhandled_violation_count;
	private int total_violation_points;
	private int total_violation_fine;
	private int total_violation_count;
	/**
	 * Exposed as the concrete ArrayList type, and getViolations returns this same list, so changes
	 * made through the getter change this vehicle.
	 */
	public ArrayList<Violation> violations;
	public int new_violation_count;
	public long insertTime;
	public int registration_time;
	private boolean violation_payment_available;
	public String wish_url;
	private int violation_ticket_count;
	/**
	 * Both push flags default to true through their initializers, which run before any constructor
	 * body; the payment-entry constructor never touches them, so vehicles built that way keep both
	 * on.
	 */
	private boolean new_violation_push = true;
	private boolean tail_limit_push = true;
	private String identity_card;
	private String identity_card_error_message;
	private String brief_identity_card_error_message;
	private int identity_card_status;
	private boolean has_blocked_order;
	private int violation_update_time;
	private String good_driver_no;
	private int good_driver_no_color;
	/**
	 * Stored as the enum's int value so it serializes and compares as a number;
	 * getVehicle_series_type converts it back, and a value outside 0 and 1 reads back as null.
	 */
	private int vehicle_series_type;
	private int vehicle_license_image_status;
	private String vehicle_license_image_0;
	private String vehicle_license_image_error_message;
	private String brief_vehicle_license_image_error_message;
	private ViolationListAd violation_list_ad;
	private int tail_limit_update_time;
	private boolean tail_limit;
	private VehicleInsuranceInfo insurance_info;
	private VehicleInspectionInfo inspection_info;
	private List<CustomRemind> custom_reminders;
	private String drive_license_image;
	private String drive_license_image_error_message;
	private String brief_drive_license_image_error_message;
	private int drive_license_image_status;
	private boolean need_violation_payment;
	private InsuranceAd insurance_ad;
	private VehicleRecallInfo vehicle_recall_info;
	private int recall_reminder_update_time;
	private boolean need_122;
	private Web122Account web_122_account;
	private List<Web122Account> avaliable_web_122_accounts;
	private int web_122_unhandled_violation_count;
	private boolean ticket_payment_available;
	private ViolationListEvent violation_list_event;

	public String getBrief_drive_license_image_error_message() {
		return brief_drive_license_image_error_message;
	}

	public void setBrief_drive_license_image_error_message(
			String brief_drive_license_image_error_message) {
		this.brief_drive_license_image_error_message = brief_drive_license_image_error_message;
	}

	/**
	 * True only when payment is offered and at least one violation is unhandled; for example, 3
	 * unhandled violations with violation_payment_available false still give false, and payment
	 * available with a count of 0 also gives false.
	 */
	public boolean hasUnhandledViolation() {
		return violation_payment_available && unhandled_violation_count > 0;
	}

	/**
	 * Stores the raw number without checking it; a value such as 5 is kept as-is and later reads
	 * back from getVehicle_series_type as null.
	 */
	public void setVehicle_series_type(int vehicle_series_type) {
		this.vehicle_series_type = vehicle_series_type;
	}

	public String getDrive_license_image() {
		return drive_license_image;
	}

	public void setDrive_license_image(String drive_license_image) {
		this.drive_license_image = drive_license_image;
	}

	public String getDrive_license_image_error_message() {
		return drive_license_image_error_message;
	}

	public void setDrive_license_image_error_message(
			String drive_license_image_error_message) {
		this.drive_license_image_error_message = drive_license_image_error_message;
	}

	public int getDrive_license_image_status() {
		return drive_license_image_status;
	}

	public void setDrive_license_image_status(int drive_license_image_status) {
		this.drive_license_image_status = drive_license_image_status;
	}

	public String getIdentity_card() {
		return identity_card;
	}

	public void setIdentity_card(String identity_card) {
		this.identity_card = identity_card;
	}

	public int getVehicle_license_image_status() {
		return vehicle_license_image_status;
	}

	public void setVehicle_license_image_status(
			int vehicle_license_image_status) {
		this.vehicle_license_image_status = vehicle_license_image_status;
	}

	public String getVehicle_license_image_0() {
		return vehicle_license_image_0;
	}

	public void setVehicle_license_image_0(String vehicle_license_image_0) {
		this.vehicle_license_image_0 = vehicle_license_image_0;
	}

	public String getVehicle_license_image_error_message() {
		return vehicle_license_image_error_message;
	}

	public void setVehicle_license_image_error_message(
			String vehicle_license_image_error_message) {
		this.vehicle_license_image_error_message = vehicle_license_image_error_message;
	}

	public String getIdentity_card_error_message() {
		return identity_card_error_message;
	}

	public void setIdentity_card_error_message(
			String identity_card_error_message) {
		this.identity_card_error_message = identity_card_error_message;
	}

	public int getIdentity_card_status() {
		return identity_card_status;
	}

	public void setIdentity_card_status(int identity_card_status) {
		this.identity_card_status = identity_card_status;
	}

	public boolean isHas_blocked_order() {
		return has_blocked_order;
	}

	public void setHas_blocked_order(boolean has_blocked_order) {
		this.has_blocked_order = has_blocked_order;
	}

	public int getViolation_ticket_count() {
		return violation_ticket_count;
	}

	public void setViolation_ticket_count(int violation_ticket_count) {
		this.violation_ticket_count = violation_ticket_count;
	}

	public String getWish_url() {
		return wish_url;
	}

	public void setWish_url(String wish_url) {
		this.wish_url = wish_url;
	}

	public boolean isViolation_payment_available() {
		return violation_payment_available;
	}

	public void setViolation_payment_available(
			boolean violation_payment_available) {
		this.violation_payment_available = violation_payment_available;
	}

	public int getRegistration_time() {
		return registration_time;
	}

	public void setRegistration_time(int registration_time) {
		this.registration_time = registration_time;
	}

	public void setInsertTime(long insertTime) {
		this.insertTime = insertTime;
	}

	public long getInsertTime() {
		return insertTime;
	}

	/**
	 * Leaves every field at its Java default except comment, which starts empty, and the two push
	 * flags, which start true.
	 */
	public Vehicle() {}
	
	/**
	 * Copies each field from other. Lists are rebuilt as new ArrayLists, so adding or removing
	 * entries on one vehicle leaves the other's list alone, but the elements inside are the same
	 * objects. Nested type, brand and sub-type go through their own copy constructors, insurance
	 * and inspection info through getCopy, and the remaining object fields, such as the ad, recall
	 * info and 122 account, are shared references.
	 */
	public Vehicle(Vehicle other) {
		vehicle_id = other.vehicle_id;
		license_plate_num = other.license_plate_num;
		engine_num = other.engine_num;
		body_num = other.body_num;
		document_num = other.document_num;
		// The null check keeps a null list null in the copy rather than turning it into an empty
		// one, so the copy stays equal to other.
		if (other.driving_cities != null) {
			driving_cities = new ArrayList<>(other.driving_cities);
		}
		// Each nested copy is made only when the source is non-null, since the copy constructors
		// take a non-null argument; a null source leaves the field null here too.
		if (other.vehicle_type != null) {
			vehicle_type = new VehicleType(other.vehicle_type);
		}
		if (other.vehicle_brand != null) {
			vehicle_brand = new VehicleBrand(other.vehicle_brand);
		}
		if(other.vehicle_sub_type != null){
			vehicle_sub_type = new VehicleSubTypeList.VehicleSubType(other.vehicle_sub_type);
		}
		// Assigned straight from other, so a null comment in the source replaces the empty-string
		// default set by the initializer.
		comment = other.comment;
		vehicle_info_ok = other.vehicle_info_ok;
		unread_violation_points = other.unread_violation_points;
		unread_violation_fine = other.unread_violation_fine;
		unread_violation_count = other.unread_violation_count;
		unhandled_violation_points = other.unhandled_violation_points;
		unhandled_violation_fine = other.unhandled_violation_fine;
		unhandled_violation_count = other.unhandled_violation_count;
		total_violation_points = other.total_violation_points;
		total_violation_fine = other.total_violation_fine;
		total_violation_count = other.total_violation_count;
		// A new list holding the same Violation objects, so editing a Violation through one
		// vehicle shows up in the other.
		if (other.violations != null) {
			violations = new ArrayList<>(other.violations);
		}
		new_violation_count = other.new_violation_count;
		insertTime = other.insertTime;
		registration_time = other.registration_time;
		violation_payment_available = other.violation_payment_available;
		wish_url = other.wish_url;
		violation_ticket_count = other.violation_ticket_count;
		new_violation_push = other.new_violation_push;
		tail_limit_push = other.tail_limit_push;
		identity_card = other.identity_card;
		identity_card_error_message = other.identity_card_error_message;
		brief_identity_card_error_message = other.brief_identity_card_error_message;
		identity_card_status = other.identity_card_status;
		has_blocked_order = other.has_blocked_order;
		violation_update_time = other.violation_update_time;
		good_driver_no = other.good_driver_no;
		good_driver_no_color = other.good_driver_no_color;
		vehicle_series_type = other.vehicle_series_type;
		vehicle_license_image_status = other.vehicle_license_image_status;
		vehicle_license_image_0 = other.vehicle_license_image_0;
		vehicle_license_image_error_message = other.vehicle_license_image_error_message;
		brief_vehicle_license_image_error_message = other.brief_vehicle_license_image_error_message;
		violation_list_ad = other.violation_list_ad;
		tail_limit_update_time = other.tail_limit_update_time;
		tail_limit = other.tail_limit;
		// Goes through getCopy rather than sharing the object, and keeps null when the source has
		// none.
		insurance_info = other.insurance_info == null ? null : other.insurance_info
				.getCopy();
		inspection_info = other.inspection_info == null ? null
				: other.inspection_info.getCopy();
		// Handled like driving_cities: a new list with shared elements, and null stays null.
		if(other.custom_reminders != null){
			custom_reminders = new ArrayList<>(other.custom_reminders);
		}
		drive_license_image = other.drive_license_image;
		drive_license_image_error_message = other.drive_license_image_error_message;
		brief_drive_license_image_error_message = other.brief_drive_license_image_error_message;
		drive_license_image_status = other.drive_license_image_status;
		need_violation_payment = other.need_violation_payment;
		insurance_ad = other.insurance_ad;
		vehicle_recall_info = other.vehicle_recall_info;
		recall_reminder_update_time = other.recall_reminder_update_time;
		need_122 = other.need_122;
		web_122_account = other.web_122_account;
		// The list is rebuilt while the single web_122_account above is shared, so that selected
		// account is the same object in both vehicles.
		if(other.avaliable_web_122_accounts != null){
			avaliable_web_122_accounts = new ArrayList<>(other.avaliable_web_122_accounts);
		}
		web_122_unhandled_violation_count = other.web_122_unhandled_violation_count;
		ticket_payment_available = other.ticket_payment_available;
		violation_list_event = other.violation_list_event;
	}
	
	/**
	 * Fills only the fields a payment-list entry carries: id, plate, unhandled count and fine,
	 * payment flag, link, and the three document image states with their messages. Everything else
	 * keeps its default, for example an unhandled_violation_points of 0 and null violations, so
	 * the resulting vehicle is not a full record.
	 */
	public Vehicle(ViolationPaymentVehicleList.ViolationPaymentVehicle v) {
		vehicle_id = v.getVehicle_id();
		license_plate_num = v.getLicense_plate_num();
		unhandled_violation_count = v.getUnhandled_violation_count();
		unhandled_violation_fine = v.getUnhandled_violation_fine();
		violation_payment_available = v.isViolation_payment_available();
		wish_url = v.getWish_url();
		vehicle_license_image_0 = v.getVehicle_license_image_0();
		vehicle_license_image_status = v.getVehicle_license_image_status();
		vehicle_license_image_error_message = v.getVehicle_license_image_error_message();
		identity_card = v.getIdentity_card();
		identity_card_error_message = v.getIdentity_card_error_message();
		identity_card_status = v.getIdentity_card_status();
		brief_identity_card_error_message = v.getBrief_identity_card_error_message();
		brief_vehicle_license_image_error_message = v.getBrief_vehicle_license_image_error_message();
		// The entry's series type is stored through its int value; this line calls getValue on
		// whatever the entry returns, so a null there throws NullPointerException.
		vehicle_series_type = v.getVehicle_series_type().getValue();
		drive_license_image = v.getDrive_license_image();
		drive_license_image_error_message = v.getDrive_license_image_error_message();
		brief_drive_license_image_error_message = v.getBrief_drive_license_image_error_message();
		drive_license_image_status = v.getDrive_license_image_status();
	}

	public int getVehicle_id() {
		return vehicle_id;
	}
	
	public void setVehicle_id(int vehicle_id) {
		this.vehicle_id = vehicle_id;
	}
	
	public String getLicense_plate_num() {
		return license_plate_num;
	}
	
	public void setLicense_plate_num(String license_plate_num) {
		this.license_plate_num = license_plate_num;
	}
	
	public String getEngine_num() {
		return engine_num;
	}
	
	public void setEngine_num(String engine_num) {
		this.engine_num = engine_num;
	}
	
	public String getBody_num() {
		return body_num;
	}
	
	public void setBody_num(String body_num) {
		this.body_num = body_num;
	}
	
	public String getDocument_num() {
		return document_num;
	}
	
	public void setDocument_num(String document_num) {
		this.document_num = document_num;
	}
	
	/**
	 * Lazily creates an empty list on the first call when the field is null and keeps it. A read
	 * can therefore change equals and hashCode: before the call the field is null, after it an
	 * empty list, and the two compare unequal.
	 */
	public List<Integer> getDriving_cities() {
		if (this.driving_cities == null) {
			this.driving_cities = new ArrayList<Integer>();
		}
		
		return driving_cities;
	}
	
	/**
	 * Goes through getDriving_cities so the list exists before the add; the int is boxed to
	 * Integer, and adding the same city twice stores it twice.
	 */
	public void addToDriving_cities(int elem) {
		getDriving_cities().add(elem);
	}
	
	/**
	 * Stores the caller's list itself, not a copy, and accepts null, which the next
	 * getDriving_cities call replaces with an empty list.
	 */
	public void setDriving_cities(List<Integer> driving_cities) {
		this.driving_cities = driving_cities;
	}
	
	public VehicleType getVehicle_type() {
		return vehicle_type;
	}

	public VehicleSubTypeList.VehicleSubType getVehicle_sub_type() {
		return vehicle_sub_type;
	}

	public void setVehicle_sub_type(VehicleSubTypeList.VehicleSubType vehicle_sub_type) {
		this.vehicle_sub_type = vehicle_sub_type;
	}

	public void setVehicle_type(VehicleType vehicle_type) {
		this.vehicle_type = vehicle_type;
	}
	
	public VehicleBrand getVehicle_brand() {
		return vehicle_brand;
	}
	
	public void setVehicle_brand(VehicleBrand vehicle_brand) {
		this.vehicle_brand = vehicle_brand;
	}
	
	public String getComment() {
		return comment;
	}
	
	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * 获取车辆信息状态
	 */
	public int getVehicle_info_ok() {
		return vehicle_info_ok;
	}
	
	public void setVehicle_info_ok(int vehicle_info_ok) {
		this.vehicle_info_ok = vehicle_info_ok;
	}

	public int getUnread_violation_points() {
		return unread_violation_points;
	}
	
	public void setUnread_violation_points(int unread_violation_points) {
		this.unread_violation_points = unread_violation_points;
	}
	
	public int getUnread_violation_fine() {
		return unread_violation_fine;
	}
	
	public void setUnread_violation_fine(int unread_violation_fine) {
		this.unread_violation_fine = unread_violation_fine;
	}
	
	public int getUnread_violation_count() {
		return unread_violation_count;
	}
	
	public void setUnread_violation_count(int unread_violation_count) {
		this.unread_violation_count = unread_violation_count;
	}
	
	public int getUnhandled_violation_points() {
		return unhandled_violation_points;
	}
	
	public void setUnhandled_violation_points(int unhandled_violation_points) {
		this.unhandled_violation_points = unhandled_violation_points;
	}
	
	public int getUnhandled_violation_fine() {
		return unhandled_violation_fine;
	}
	
	public void setUnhandled_violation_fine(int unhandled_violation_fine) {
		this.unhandled_violation_fine = unhandled_violation_fine;
	}
	
	public int getUnhandled_violation_count() {
		return unhandled_violation_count;
	}
	
	public void setUnhandled_violation_count(int unhandled_violation_count) {
		this.unhandled_violation_count = unhandled_violation_count;
	}
	
	public int getTotal_violation_points() {
		return total_violation_points;
	}
	
	public void setTotal_violation_points(int total_violation_points) {
		this.total_violation_points = total_violation_points;
	}
	
	public int getTotal_violation_fine() {
		return total_violation_fine;
	}
	
	public void setTotal_violation_fine(int total_violation_fine) {
		this.total_violation_fine = total_violation_fine;
	}
	
	public int getTotal_violation_count() {
		return total_violation_count;
	}
	
	public void setTotal_violation_count(int total_violation_count) {
		this.total_violation_count = total_violation_count;
	}
	
	/**
	 * Returns the stored list itself, or null if none was set; unlike getDriving_cities it never
	 * creates a list.
	 */
	public ArrayList<Violation> getViolations() {
		return violations;
	}
	
	public void setViolations(ArrayList<Violation> violations) {
		this.violations = violations;
	}

	public int getNew_violation_count() {
		return new_violation_count;
	}

	public void setNew_violation_count(int new_violation_count) {
		this.new_violation_count = new_violation_count;
	}
	
	/**
	 * Converts the stored int through VehicleSeriesType.valueOf(int): 0 gives SMALL, 1 gives
	 * LARGE, and any other value gives null.
	 */
	public VehicleSeriesType getVehicle_series_type() {
		return VehicleSeriesType.valueOf(vehicle_series_type);
	}
	
	/**
	 * Calls getValue on the argument, so passing null throws NullPointerException instead of
	 * clearing the type.
	 */
	public void setVehicle_series_type(VehicleSeriesType type) {
		this.vehicle_series_type = type.getValue();
	}

	/**
	 * True for a SMALL series vehicle whatever the payment flag says; otherwise it depends on
	 * violation_payment_available. For example, series 1 (LARGE) with the flag false gives false,
	 * and an unknown series such as 5 reads as null, which is not SMALL, so only the flag decides.
	 */
	public boolean isVehicleTypeSupportPay() {
		return getVehicle_series_type() == VehicleSeriesType.SMALL || isViolation_payment_available();
	}

	public String getGood_driver_no() {
		return good_driver_no;
	}

	public void setGood_driver_no(String good_driver_no) {
		this.good_driver_no = good_driver_no;
	}
	
	public int getGood_driver_no_color() {
		return good_driver_no_color;
	}

	public void setGood_driver_no_color(int good_driver_no_color) {
		this.good_driver_no_color = good_driver_no_color;
	}

	public int getViolation_update_time() {
		return violation_update_time;
	}

	public void setViolation_update_time(int violation_update_time) {
		this.violation_update_time = violation_update_time;
	}
	
	public String getBrief_identity_card_error_message() {
		return brief_identity_card_error_message;
	}

	public void setBrief_identity_card_error_message(
			String brief_identity_card_error_message) {
		this.brief_identity_card_error_message = brief_identity_card_error_message;
	}

	public String getBrief_vehicle_license_image_error_message() {
		return brief_vehicle_license_image_error_message;
	}

	public void setBrief_vehicle_license_image_error_message(
			String brief_vehicle_license_image_error_message) {
		this.brief_vehicle_license_image_error_message = brief_vehicle_license_image_error_message;
	}

	public ViolationListAd getViolation_list_ad() {
		return violation_list_ad;
	}

	public void setViolation_list_ad(ViolationListAd violation_list_ad) {
		this.violation_list_ad = violation_list_ad;
	}

	public int getTail_limit_update_time() {
		return tail_limit_update_time;
	}

	public void setTail_limit_update_time(int tail_limit_update_time) {
		this.tail_limit_update_time = tail_limit_update_time;
	}

	public boolean isTail_limit() {
		return tail_limit;
	}

	public void setTail_limit(boolean tail_limit) {
		this.tail_limit = tail_limit;
	}
	
	public VehicleInsuranceInfo getInsurance_info() {
		return insurance_info;
	}

	public void setInsurance_info(VehicleInsuranceInfo insurance_info) {
		this.insurance_info = insurance_info;
	}

	public VehicleInspectionInfo getInspection_info() {
		return inspection_info;
	}

	public void setInspection_info(VehicleInspectionInfo inspection_info) {
		this.inspection_info = inspection_info;
	}

	/**
	 * Two vehicles are equal only when they are the same class and every field matches, including
	 * counts, timestamps, flags, image messages and nested objects. A copy made by the copy
	 * constructor is equal to its source as long as the nested copies and the getCopy results
	 * compare equal to their originals.
	 */
	@Override
	public boolean equals(Object o) {
		// Same-reference shortcut, which also returns true when both sides hold identical mutable
		// lists.
		if (this == o) return true;
		// Uses getClass rather than instanceof, so a subclass instance never equals a plain
		// Vehicle, even with matching fields.
		if (o == null || getClass() != o.getClass()) return false;

		Vehicle vehicle = (Vehicle) o;

		if (vehicle_id != vehicle.vehicle_id) return false;
		if (vehicle_info_ok != vehicle.vehicle_info_ok) return false;
		if (unread_violation_points != vehicle.unread_violation_points)
			return false;
		if (unread_violation_fine != vehicle.unread_violation_fine) return false;
		if (unread_violation_count != vehicle.unread_violation_count)
			return false;
		if (unhandled_violation_points != vehicle.unhandled_violation_points)
			return false;
		if (unhandled_violation_fine != vehicle.unhandled_violation_fine)
			return false;
		if (unhandled_violation_count != vehicle.unhandled_violation_count)
			return false;
		if (total_violation_points != vehicle.total_violation_points)
			return false;
		if (total_violation_fine != vehicle.total_violation_fine)
			return false;
		if (total_violation_count != vehicle.total_violation_count)
			return false;
		if (new_violation_count != vehicle.new_violation_count)
			return false;
		if (insertTime != vehicle.insertTime) return false;
		if (registration_time != vehicle.registration_time) return false;
		if (violation_payment_available != vehicle.violation_payment_available) return false;
		if (violation_ticket_count != vehicle.violation_ticket_count) return false;
		if (new_violation_push != vehicle.new_violation_push) return false;
		if (tail_limit_push != vehicle.tail_limit_push) return false;
		if (identity_card_status != vehicle.identity_card_status) return false;
		if (has_blocked_order != vehicle.has_blocked_order) return false;
		if (violation_update_time != vehicle.violation_update_time) return false;
		if (good_driver_no_color != vehicle.good_driver_no_color) return false;
		if (vehicle_series_type != vehicle.vehicle_series_type) return false;
		if (vehicle_license_image_status != vehicle.vehicle_license_image_status) return false;
		if (tail_limit_update_time != vehicle.tail_limit_update_time) return false;
		if (tail_limit != vehicle.tail_limit) return false;
		if (drive_license_image_status != vehicle.drive_license_image_status) return false;
		if (need_violation_payment != vehicle.need_violation_payment) return false;
		if (recall_reminder_update_time != vehicle.recall_reminder_update_time) return false;
		if (need_122 != vehicle.need_122) return false;
		if (web_122_unhandled_violation_count != vehicle.web_122_unhandled_violation_count) return false;
		if(ticket_payment_available != vehicle.ticket_payment_available) return false;
		// Null-safe comparison pattern: two nulls match, while null against a value, including an
		// empty string or empty list, does not.
		if (license_plate_num != null ? !license_plate_num.equals(vehicle.license_plate_num) : vehicle.license_plate_num != null)
			return false;
		if (engine_num != null ? !engine_num.equals(vehicle.engine_num) : vehicle.engine_num != null)
			return false;
		if (body_num != null ? !body_num.equals(vehicle.body_num) : vehicle.body_num != null)
			return false;
		if (document_num != null ? !document_num.equals(vehicle.document_num) : vehicle.document_num != null)
			return false;
		if (driving_cities != null ? !driving_cities.equals(vehicle.driving_cities) : vehicle.driving_cities != null)
			return false;
		if (vehicle_type != null ? !vehicle_type.equals(vehicle.vehicle_type) : vehicle.vehicle_type != null)
			return false;
		if (vehicle_brand != null ? !vehicle_brand.equals(vehicle.vehicle_brand) : vehicle.vehicle_brand != null)
			return false;
		if (vehicle_sub_type != null ? !vehicle_sub_type.equals(vehicle.vehicle_sub_type) : vehicle.vehicle_sub_type != null)
			return false;
		if (comment != null ? !comment.equals(vehicle.comment) : vehicle.comment != null)
			return false;
		if (violations != null ? !violations.equals(vehicle.violations) : vehicle.violations != null)
			return false;
		if (wish_url != null ? !wish_url.equals(vehicle.wish_url) : vehicle.wish_url != null)
			return false;
		if (identity_card != null ? !identity_card.equals(vehicle.identity_card) : vehicle.identity_card != null)
			return false;
		if (identity_card_error_message != null ? !identity_card_error_message.equals(vehicle.identity_card_error_message) : vehicle.identity_card_error_message != null)
			return false;
		if (brief_identity_card_error_message != null ? !brief_identity_card_error_message.equals(vehicle.brief_identity_card_error_message) : vehicle.brief_identity_card_error_message != null)
			return false;
		if (good_driver_no != null ? !good_driver_no.equals(vehicle.good_driver_no) : vehicle.good_driver_no != null)
			return false;
		if (vehicle_license_image_0 != null ? !vehicle_license_image_0.equals(vehicle.vehicle_license_image_0) : vehicle.vehicle_license_image_0 != null)
			return false;
		if (vehicle_license_image_error_message != null ? !vehicle_license_image_error_message.equals(vehicle.vehicle_license_image_error_message) : vehicle.vehicle_license_image_error_message != null)
			return false;
		if (brief_vehicle_license_image_error_message != null ? !brief_vehicle_license_image_error_message.equals(vehicle.brief_vehicle_license_image_error_message) : vehicle.brief_vehicle_license_image_error_message != null)
			return false;
		if (violation_list_ad != null ? !violation_list_ad.equals(vehicle.violation_list_ad) : vehicle.violation_list_ad != null)
			return false;
		if (insurance_info != null ? !insurance_info.equals(vehicle.insurance_info) : vehicle.insurance_info != null)
			return false;
		if (inspection_info != null ? !inspection_info.equals(vehicle.inspection_info) : vehicle.inspection_info != null)
			return false;
		if (custom_reminders != null ? !custom_reminders.equals(vehicle.custom_reminders) : vehicle.custom_reminders != null)
			return false;
		if (drive_license_image != null ? !drive_license_image.equals(vehicle.drive_license_image) : vehicle.drive_license_image != null)
			return false;
		if (drive_license_image_error_message != null ? !drive_license_image_error_message.equals(vehicle.drive_license_image_error_message) : vehicle.drive_license_image_error_message != null)
			return false;
		if (brief_drive_license_image_error_message != null ? !brief_drive_license_image_error_message.equals(vehicle.brief_drive_license_image_error_message) : vehicle.brief_drive_license_image_error_message != null)
			return false;
		if (insurance_ad != null ? !insurance_ad.equals(vehicle.insurance_ad) : vehicle.insurance_ad != null)
			return false;
		if (vehicle_recall_info != null ? !vehicle_recall_info.equals(vehicle.vehicle_recall_info) : vehicle.vehicle_recall_info != null)
			return false;
		if (web_122_account != null ? !web_122_account.equals(vehicle.web_122_account) : vehicle.web_122_account != null)
			return false;
		if (avaliable_web_122_accounts != null ? !avaliable_web_122_accounts.equals(vehicle.avaliable_web_122_accounts) : vehicle.avaliable_web_122_accounts != null)
			return false;
		// The last field decides the result directly, using the same null-safe rule as the checks
		// above.
		return violation_list_event != null ? violation_list_event.equals(vehicle.violation_list_event) : vehicle.violation_list_event == null;
	}

	/**
	 * Folds the same fields equals checks, so equal vehicles hash the same. Because the fields are
	 * mutable, changing one while the vehicle is a HashMap key or in a HashSet leaves it filed
	 * under its old hash.
	 */
	@Override
	public int hashCode() {
		// Classic 31-multiplier chain starting from the id; for example, vehicle_id 7 with a null
		// plate gives 7 * 31 + 0 = 217 after the next step, and int overflow wraps silently
		// without error.
		int result = vehicle_id;
		result = 31 * result + (license_plate_num != null ? license_plate_num.hashCode() : 0);
		result = 31 * result + (engine_num != null ? engine_num.hashCode() : 0);
		result = 31 * result + (body_num != null ? body_num.hashCode() : 0);
		result = 31 * result + (document_num != null ? document_num.hashCode() : 0);
		result = 31 * result + (driving_cities != null ? driving_cities.hashCode() : 0);
		result = 31 * result + (vehicle_type != null ? vehicle_type.hashCode() : 0);
		result = 31 * result + (vehicle_brand != null ? vehicle_brand.hashCode() : 0);
		result = 31 * result + (vehicle_sub_type != null ? vehicle_sub_type.hashCode() : 0);
		result = 31 * result + (comment != null ? comment.hashCode() : 0);
		result = 31 * result + vehicle_info_ok;
		result = 31 * result + unread_violation_points;
		result = 31 * result + unread_violation_fine;
		result = 31 * result + unread_violation_count;
		result = 31 * result + unhandled_violation_points;
		result = 31 * result + unhandled_violation_fine;
		result = 31 * result + unhandled_violation_count;
		result = 31 * result + total_violation_points;
		result = 31 * result + total_violation_fine;
		result = 31 * result + total_violation_count;
		result = 31 * result + (violations != null ? violations.hashCode() : 0);
		result = 31 * result + new_violation_count;
		// Folds the long into an int by XOR-ing its high and low halves, the same result as
		// Long.hashCode; for example, 0x100000005 has halves 1 and 5, giving 4.
		result = 31 * result + (int) (insertTime ^ (insertTime >>> 32));
		result = 31 * result + registration_time;
		// Booleans add 1 for true and 0 for false, so flipping one flag changes the hash by a
		// power-of-31 multiple of 1.
		result = 31 * result + (violation_payment_available ? 1 : 0);
		result = 31 * result + (wish_url != null ? wish_url.hashCode() : 0);
		result = 31 * result + violation_ticket_count;
		result = 31 * result + (new_violation_push ? 1 : 0);
		result = 31 * result + (tail_limit_push ? 1 : 0);
		result = 31 * result + (identity_card != null ? identity_card.hashCode() : 0);
		result = 31 * result + (identity_card_error_message != null ? identity_card_error_message.hashCode() : 0);
		result = 31 * result + (brief_identity_card_error_message != null ? brief_identity_card_error_message.hashCode() : 0);
		result = 31 * result + identity_card_status;
		result = 31 * result + (has_blocked_order ? 1 : 0);
		result = 31 * result + violation_update_time;
		result = 31 * result + (good_driver_no != null ? good_driver_no.hashCode() : 0);
		result = 31 * result + good_driver_no_color;
		result = 31 * result + vehicle_series_type;
		result = 31 * result + vehicle_license_image_status;
		result = 31 * result + (vehicle_license_image_0 != null ? vehicle_license_image_0.hashCode() : 0);
		result = 31 * result + (vehicle_license_image_error_message != null ? vehicle_license_image_error_message.hashCode() : 0);
		result = 31 * result + (brief_vehicle_license_image_error_message != null ? brief_vehicle_license_image_error_message.hashCode() : 0);
		result = 31 * result + (violation_list_ad != null ? violation_list_ad.hashCode() : 0);
		result = 31 * result + tail_limit_update_time;
		result = 31 * result + (tail_limit ? 1 : 0);
		result = 31 * result + (insurance_info != null ? insurance_info.hashCode() : 0);
		result = 31 * result + (inspection_info != null ? inspection_info.hashCode() : 0);
		result = 31 * result + (custom_reminders != null ? custom_reminders.hashCode() : 0);
		result = 31 * result + (drive_license_image != null ? drive_license_image.hashCode() : 0);
		result = 31 * result + (drive_license_image_error_message != null ? drive_license_image_error_message.hashCode() : 0);
		result = 31 * result + (brief_drive_license_image_error_message != null ? brief_drive_license_image_error_message.hashCode() : 0);
		result = 31 * result + drive_license_image_status;
		result = 31 * result + (need_violation_payment ? 1 : 0);
		result = 31 * result + (insurance_ad != null ? insurance_ad.hashCode() : 0);
		result = 31 * result + (vehicle_recall_info != null ? vehicle_recall_info.hashCode() : 0);
		result = 31 * result + recall_reminder_update_time;
		result = 31 * result + (need_122 ? 1 : 0);
		result = 31 * result + (web_122_account != null ? web_122_account.hashCode() : 0);
		result = 31 * result + (avaliable_web_122_accounts != null ? avaliable_web_122_accounts.hashCode() : 0);
		result = 31 * result + web_122_unhandled_violation_count;
		result = 31 * result + (ticket_payment_available ? 1 : 0);
		result = 31 * result + (violation_list_event != null ? violation_list_event.hashCode() : 0);
		return result;
	}

	public boolean isNew_violation_push() {
		return new_violation_push;
	}

	public void setNew_violation_push(boolean new_violation_push) {
		this.new_violation_push = new_violation_push;
	}

	public boolean isTail_limit_push() {
		return tail_limit_push;
	}

	public void setTail_limit_push(boolean tail_limit_push) {
		this.tail_limit_push = tail_limit_push;
	}
	
	public List<CustomRemind> getCustom_reminders() {
		return custom_reminders;
	}

	public void setCustom_reminders(List<CustomRemind> custom_reminders) {
		this.custom_reminders = custom_reminders;
	}
	
	public boolean isNeed_violation_payment() {
		return need_violation_payment;
	}

	public void setNeed_violation_payment(boolean need_violation_payment) {
		this.need_violation_payment = need_violation_payment;
	}

	public InsuranceAd getInsurance_ad() {
		return insurance_ad;
	}

	public void setInsurance_ad(InsuranceAd insurance_ad) {
		this.insurance_ad = insurance_ad;
	}

	public VehicleRecallInfo getVehicle_recall_info() {
		return vehicle_recall_info;
	}

	public void setVehicle_recall_info(VehicleRecallInfo vehicle_recall_info) {
		this.vehicle_recall_info = vehicle_recall_info;
	}

	public boolean isNeed_122() {
		return need_122;
	}

	public void setNeed_122(boolean need_122) {
		this.need_122 = need_122;
	}

	public Web122Account getWeb_122_account() {
		return web_122_account;
	}

	public void setWeb_122_account(Web122Account web_122_account) {
		this.web_122_account = web_122_account;
	}

	public List<Web122Account> getAvaliable_web_122_accounts() {
		return avaliable_web_122_accounts;
	}

	public void setAvaliable_web_122_accounts(
			List<Web122Account> avaliable_web_122_accounts) {
		this.avaliable_web_122_accounts = avaliable_web_122_accounts;
	}

	public int getWeb_122_unhandled_violation_count() {
		return web_122_unhandled_violation_count;
	}

	public void setWeb_122_unhandled_violation_count(
			int web_122_unhandled_violation_count) {
		this.web_122_unhandled_violation_count = web_122_unhandled_violation_count;
	}

	public boolean isTicket_payment_available() {
		return ticket_payment_available;
	}

	public void setTicket_payment_available(boolean ticket_payment_available) {
		this.ticket_payment_available = ticket_payment_available;
	}

	public ViolationListEvent getViolation_list_event() {
		return violation_list_event;
	}

	public void setViolation_list_event(ViolationListEvent violation_list_event) {
		this.violation_list_event = violation_list_event;
	}

	public int getRecall_reminder_update_time() {
		return recall_reminder_update_time;
	}

	public void setRecall_reminder_update_time(int recall_reminder_update_time) {
		this.recall_reminder_update_time = recall_reminder_update_time;
	}

	/**
	 * Maps the stored int series code to a named type; only 0 and 1 have constants.
	 */
	public static enum VehicleSeriesType {
		SMALL(0), LARGE(1);

		private final int value;

		private VehicleSeriesType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/**
		 * Overloads the built-in valueOf(String) with an int lookup that scans values() in order
		 * and returns the first constant whose value matches; 1 returns LARGE after checking SMALL
		 * first.
		 */
		public static VehicleSeriesType valueOf(int value) {
			for (VehicleSeriesType type : VehicleSeriesType.values()) {
				if(type.value == value){
					return type;
				} 
			}
			// Reached for any code with no constant, such as 2 or -1; callers comparing with ==
			// then simply get false rather than an exception.
			return null;
		}
	}
}
