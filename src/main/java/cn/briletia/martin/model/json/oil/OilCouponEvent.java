/*
 * Carries one coupon event: a numeric event type, two text strings and three coupon lists for
 * added, deleted and updated coupons. The type is stored as the raw int and turned into an
 * EventType only when read.
 */
package cn.briletia.martin.model.json.oil;

import java.io.Serializable;

public class OilCouponEvent implements Serializable {
	private static final long serialVersionUID = -5657954147398265240L;
	private int event_type;
	private String text_1;
	private String text_2;
	private OilCouponList add_coupons;
	private OilCouponList delete_coupons;
	private OilCouponList update_coupons;

	public OilCouponList getAdd_coupons() {
		return add_coupons;
	}

	public OilCouponList getDelete_coupons() {
		return delete_coupons;
	}

	/**
	 * Converts on every call, so an unknown stored code reads as FAILED instead of throwing.
	 */
	public EventType getEvent_type() {
		return EventType.valueOf(event_type);
	}

	public String getText_1() {
		return text_1;
	}

	public String getText_2() {
		return text_2;
	}

	public OilCouponList getUpdate_coupons() {
		return update_coupons;
	}

	public void setAdd_coupons(OilCouponList add_coupons) {
		this.add_coupons = add_coupons;
	}

	public void setDelete_coupons(OilCouponList delete_coupons) {
		this.delete_coupons = delete_coupons;
	}

	public void setEvent_type(int event_type) {
		this.event_type = event_type;
	}

	public void setText_1(String text_1) {
		this.text_1 = text_1;
	}

	public void setText_2(String text_2) {
		this.text_2 = text_2;
	}

	public void setUpdate_coupons(OilCouponList update_coupons) {
		this.update_coupons = update_coupons;
	}

	@Override
	public String toString() {
		// Prints the mapped enum name, not the raw code.
		return "OilCouponEvent [event_type=" + getEvent_type() + ", text_1="
				+ text_1 + ", text_2=" + text_2 + ", add_coupons="
				+ add_coupons + ", delete_coupons=" + delete_coupons
				+ ", update_coupons=" + update_coupons + "]";
	}

	public enum EventType {
		SUCCESS,
		FAILED,
		INFO,
		SCAND,
		NOTHING;

		/**
		 * Maps codes 0 to 4 in declaration order; any other value, such as 7 or -1, falls to
		 * FAILED. This int overload sits beside the enum's built-in valueOf(String).
		 */
		public static EventType valueOf(int event_type) {
			switch (event_type) {
				case 0:
					return EventType.SUCCESS;
				case 1:
					return EventType.FAILED;
				case 2:
					return EventType.INFO;
				case 3:
					return EventType.SCAND;
				case 4:
					return EventType.NOTHING;
				default:
					return EventType.FAILED;
			}
		}
	}

}
