/*
 * Describes a coupon and works out how much it takes off an order. Raw int codes for the coupon
 * type, discount type and activation status are stored exactly as set, and only the getters turn
 * them into enums, falling back to a default for unknown codes. getDiscount reads the type, the
 * absolute and percentage amounts and max_discount to size the discount. equals and hashCode cover
 * the same seventeen fields, so equal coupons hash alike.
 */
package cn.briletia.martin.model.json;

import java.io.Serializable;
import java.util.List;

public class Coupon implements Serializable{
	
	private static final long serialVersionUID = 5506032934463235382L;
	
	private int coupon_id;
	private String title;
	private String summary;
	private double discount_absolute;
	private double discount_percentage;
	private int start_time;
	private int end_time;
	private int coupon_type;
	private int discount_type;
	private String background_image_url;
	private int color;
	private boolean clickable;
	private String available_oil_station_name;
	private String unavailable_description;
	/**
	 * A negative cap means no cap, because getDiscount applies max_discount only when it is 0 or
	 * more; setting it to 0 makes every discount 0.
	 */
	private double max_discount = -1;
	private int oil_station_count;
	/**
	 * Defaults to the NO_NEED code 0. coupon_type and discount_type also default to 0, which their
	 * getters read as ORDER and DISCOUNT_ABSOLUTE.
	 */
	private int activation_status = ActivationStatus.NO_NEED.getValue();

	/**
	 * Doubles are compared with Double.compare, which matches the doubleToLongBits hashing below,
	 * so NaN equals NaN and 0.0 differs from -0.0.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Coupon coupon = (Coupon) o;

		if (coupon_id != coupon.coupon_id) return false;
		if (Double.compare(coupon.discount_absolute, discount_absolute) != 0) return false;
		if (Double.compare(coupon.discount_percentage, discount_percentage) != 0) return false;
		if (start_time != coupon.start_time) return false;
		if (end_time != coupon.end_time) return false;
		if (coupon_type != coupon.coupon_type) return false;
		if (discount_type != coupon.discount_type) return false;
		if (color != coupon.color) return false;
		if (clickable != coupon.clickable) return false;
		if (Double.compare(coupon.max_discount, max_discount) != 0) return false;
		if (oil_station_count != coupon.oil_station_count) return false;
		if (activation_status != coupon.activation_status) return false;
		if (title != null ? !title.equals(coupon.title) : coupon.title != null) return false;
		if (summary != null ? !summary.equals(coupon.summary) : coupon.summary != null)
			return false;
		if (background_image_url != null ? !background_image_url.equals(coupon.background_image_url) : coupon.background_image_url != null)
			return false;
		if (available_oil_station_name != null ? !available_oil_station_name.equals(coupon.available_oil_station_name) : coupon.available_oil_station_name != null)
			return false;
		return !(unavailable_description != null ? !unavailable_description.equals(coupon.unavailable_description) : coupon.unavailable_description != null);

	}

	/**
	 * Codes outside 1 to 3 read back as NO_NEED, so setActivation_status(7) followed by this
	 * getter gives NO_NEED, whose value is 0.
	 */
	public ActivationStatus getActivation_status() {
		return ActivationStatus.findByValue(activation_status);
	}

	public String getAvailable_oil_station_name() {
		return available_oil_station_name;
	}

	public String getBackground_image_url() {
		return background_image_url;
	}

	public int getColor() {
		return color;
	}

	public int getCoupon_id() {
		return coupon_id;
	}

	/**
	 * Returns the enum rather than the int the setter takes. getDiscount compares the result with
	 * SERVICE_FEE using ==, which works because each enum constant is a single instance.
	 */
	public CouponType getCoupon_type() {
		return CouponType.findByValue(coupon_type);
	}

	/**
	 * 优惠劵优惠额度在 maxDiscount 范围内<br>
	 * 1、超出最大优惠额度，按最大优惠额度折扣<br>
	 * 2、优惠不超出订单总额
	 * @param totalMeal
	 *            主订单金额
	 * @param orders
	 *            子订单
	 */
	public double getDiscount(double totalMeal, List<ViolationTicket> orders) {
		// 折扣类型为违章服务费，需要计算子订单的总服务费
		double discount = 0;
		// For SERVICE_FEE coupons totalMeal is ignored and only the orders' service fees count,
		// while every other type uses totalMeal alone and ignores orders. discount_type plays no
		// part in this method, and both the percentage and the absolute amount always apply.
		if (CouponType.SERVICE_FEE == getCoupon_type()) {
			// 服务费优惠时不计算主单金额，仅计算orders中的服务费
			double totalServiceFee = 0;
			double totalDiscountForServiceFee = 0;
			// The null check in the loop test makes a null list act like an empty one, which gives
			// a discount of 0 before the cap.
			for (int i = 0; orders != null && i < orders.size(); i++) {
				ViolationTicket o = orders.get(i);
				// The absolute amount is granted per order but never above that order's fee: fees
				// of 10 and 3 with discount_absolute 5 add 5 and 3, so totalDiscountForServiceFee
				// is 8 and totalServiceFee is 13.
				totalServiceFee += o.getService_fee();
				// 每个单都模拟计算使用优惠券后的大师服务费
				totalDiscountForServiceFee += Math.min(o.getService_fee(), getDiscount_absolute());
			}
			// 总折扣 = 每个违章的固定优惠之和 + 折扣*大师服务费总额
			double d = totalDiscountForServiceFee + (getDiscount_percentage() * totalServiceFee / 100);
			// Continuing the example with discount_percentage 10, d = 8 + 10 * 13 / 100 = 9.3,
			// which lies within 0 to 13, so 9.3 stands unless a cap applies.
			discount = Math.max(0, Math.min(d, totalServiceFee)); // 保证大于0不大于服务费总额
		} else {
			// The percentage is taken of totalMeal and the absolute amount is added once:
			// totalMeal 200 at 10 percent plus 5 gives 25, kept within 0 to 200, and a negative
			// sum becomes 0.
			discount = Math.max(0, Math.min(getDiscount_percentage() * totalMeal / 100 + getDiscount_absolute(), totalMeal));

		}

		// 此处保证不大于最大优惠额度
		if (max_discount >= 0) {
			// The cap applies last, after the clamp to between 0 and the total: with max_discount
			// 6, the 9.3 above becomes 6.
			discount = Math.min(max_discount, discount);
		}

		return discount;
	}

	public double getDiscount_absolute() {
		return discount_absolute;
	}

	public double getDiscount_percentage() {
		return discount_percentage;
	}

	public DiscountType getDiscount_type() {
		return DiscountType.findByValue(discount_type);
	}

	public int getEnd_time() {
		return end_time;
	}

	public double getMax_discount() {
		return max_discount;
	}

	public int getOil_station_count() {
		return oil_station_count;
	}

	public int getStart_time() {
		return start_time;
	}

	public String getSummary() {
		return summary;
	}

	public String getTitle() {
		return title;
	}

	public String getUnavailable_description() {
		return unavailable_description;
	}

	/**
	 * Built from the same fields that equals compares, using the multiply-by-31 pattern; each
	 * double's 64 bits are folded to an int by XOR-ing its two halves.
	 */
	@Override
	public int hashCode() {
		int result = coupon_id;
		result = 31 * result + (title != null ? title.hashCode() : 0);
		result = 31 * result + (summary != null ? summary.hashCode() : 0);
		long temp;
		temp = Double.doubleToLongBits(discount_absolute);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(discount_percentage);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		result = 31 * result + start_time;
		result = 31 * result + end_time;
		result = 31 * result + coupon_type;
		result = 31 * result + discount_type;
		result = 31 * result + (background_image_url != null ? background_image_url.hashCode() : 0);
		result = 31 * result + color;
		result = 31 * result + (clickable ? 1 : 0);
		result = 31 * result + (available_oil_station_name != null ? available_oil_station_name.hashCode() : 0);
		result = 31 * result + (unavailable_description != null ? unavailable_description.hashCode() : 0);
		temp = Double.doubleToLongBits(max_discount);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		result = 31 * result + oil_station_count;
		result = 31 * result + activation_status;
		return result;
	}

	public boolean isClickable() {
		return clickable;
	}
	
	public void setActivation_status(int activation_status) {
		this.activation_status = activation_status;
	}
	
	public void setAvailable_oil_station_name(String available_oil_station_name) {
		this.available_oil_station_name = available_oil_station_name;
	}
	
	public void setBackground_image_url(String background_image_url) {
		this.background_image_url = background_image_url;
	}
	
	public void setClickable(boolean clickable) {
		this.clickable = clickable;
	}
	
	public void setColor(int color) {
		this.color = color;
	}
	
	public void setCoupon_id(int coupon_id) {
		this.coupon_id = coupon_id;
	}
	
	public void setCoupon_type(int coupon_type) {
		this.coupon_type = coupon_type;
	}
	
	public void setDiscount_absolute(double discount_absolute) {
		this.discount_absolute = discount_absolute;
	}
	public void setDiscount_percentage(double discount_percentage) {
		this.discount_percentage = discount_percentage;
	}
	
	public void setDiscount_type(int discount_type) {
		this.discount_type = discount_type;
	}
	
	public void setEnd_time(int end_time) {
		this.end_time = end_time;
	}
	
	public void setMax_discount(double max_discount) {
		this.max_discount = max_discount;
	}
	
	public void setOil_station_count(int oil_station_count) {
		this.oil_station_count = oil_station_count;
	}
	
	public void setStart_time(int start_time) {
		this.start_time = start_time;
	}
	
	public void setSummary(String summary) {
		this.summary = summary;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setUnavailable_description(String unavailable_description) {
		this.unavailable_description = unavailable_description;
	}

	public enum ActivationStatus {
		
		NO_NEED(0),
		ACTIVATED(1),
		UNACTIVATED(2),
		EXPIRED(3);

		private final int value;

		private ActivationStatus(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/**
		 * Any code other than 1, 2 or 3, including 0, maps to NO_NEED.
		 */
		public static ActivationStatus findByValue(int i) {
			switch (i) {
			case 1:
				return ACTIVATED;
			case 2:
				return UNACTIVATED;
			case 3:
				return EXPIRED;
			default:
				return NO_NEED;
			}
		}

	}

	public enum CouponType {

		SERVICE_FEE(1), 
		ORDER(2),
		OIL_ORDER(3),
		GROCERY(4),
		VIP_OIL_ORDER(5);

		private final int value;

		private CouponType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/**
		 * Unknown codes, including 0, map to ORDER instead of failing, and ORDER is also what code
		 * 2 gives.
		 */
		public static CouponType findByValue(int i) {
			switch (i) {
			case 1:
				return SERVICE_FEE;
			case 2:
				return ORDER;
			case 3:
				return OIL_ORDER;
			case 4:
				return GROCERY;
			case 5:
				return VIP_OIL_ORDER;
			default:
				return ORDER;
			}
		}

	}

	public enum DiscountType {
		
		DISCOUNT_PERCENTAGE(1),
		DISCOUNT_ABSOLUTE(2);
		
		private final int value;
		private DiscountType(int value) {
			this.value = value;
		}
		
		public int getValue() {
			return value;
		}

		
		/**
		 * Only code 1 gives DISCOUNT_PERCENTAGE, and 2 and every other code give
		 * DISCOUNT_ABSOLUTE.
		 */
		public static DiscountType findByValue(int i) {
			switch(i) {
			case 1: return DISCOUNT_PERCENTAGE;
			default: return DISCOUNT_ABSOLUTE;
			}
		}
	}
}
