/*
 * Carries the data of one directly paid oil order: id and status strings, station, fuel and
 * channel names, five separate amounts, device and plate numbers, follow-up coupons with their
 * summaries, lottery and award objects, four flags, a hongbao and an order event. To
 * PaymentStatusOrder it adds only state, plain accessors, and value-based equals and hashCode.
 * Those two cover exactly the 28 fields declared here and none from the superclass. Any new field
 * must go into both methods: a field that is hashed but not compared would let equal orders hash
 * differently.
 */
package cn.briletia.martin.model.beans.oil.pay;

import cn.briletia.oil.model.AwardConfig;
import cn.briletia.martin.model.beans.Coupon;
import cn.briletia.martin.model.json.PaymentStatusOrder;

public class DirectPaymentOilOrder extends PaymentStatusOrder {
	/**
	 * Fixed stream version checked by Java serialization. Changing it makes orders serialized
	 * earlier fail to load with InvalidClassException.
	 */
	private static final long serialVersionUID = -7369054087144006397L;
	/**
	 * No code in this class links fee to the other amounts below; each amount is set and read on
	 * its own.
	 */
	private double fee;
	private String order_id;//订单交易号
	private String order_status; // 订单状态
	/**
	 * Held as a plain int; equals and hashCode use it directly with no conversion.
	 */
	private int create_time;
	private String oil_station_name; // 加油站名字
	private String oil_name; // 油品名
	private String payment_channel;// 支付渠道

	private double coupon_fee;// 优惠券支付金额
	/**
	 * Like the other amounts this is a double, and equals compares it exactly through
	 * Double.compare, with no tolerance.
	 */
	private double payment_fee;
	private double balance_fee;// 账户余额支付金额
	private double origin_fee;// 原始金额
	private String device_num; // 订单有关的设备
	private String license_plate_num; // 加油车辆
	private Coupon next_coupon; // 下次使用的优惠券
	private String error_message;
	private String next_coupon_summary;
	/**
	 * lottery_code and lottery are separate objects; nothing here checks that they belong
	 * together.
	 */
	private LotteryCode lottery_code;
	private Lottery lottery;

	private AwardConfig award_config;
	private String vip_next_coupon_intro; //会员下次使用优惠券

	private String next_vip_coupon_summary; //会员下一张优惠的优惠券简介
	private Coupon next_vip_coupon; //会员下一张优惠的优惠券

	/**
	 * These four flags are false until set, as Java booleans default, and equals and hashCode
	 * include each of them.
	 */
	private boolean goods_available;
	private boolean comment_wanted;
	private boolean comment_required;
	private boolean use_label_or_default;

	private OrderHongbao order_hongbao;

	private OilOrderEvent oil_order_event;

	public OilOrderEvent getOil_order_event() {
		return oil_order_event;
	}

	/**
	 * Setters for object fields store the reference passed in, so later changes made through that
	 * object also change this order's equals and hashCode results.
	 */
	public void setOil_order_event(OilOrderEvent oil_order_event) {
		this.oil_order_event = oil_order_event;
	}

	public OrderHongbao getOrder_hongbao() {
		return order_hongbao;
	}

	public void setOrder_hongbao(OrderHongbao order_hongbao) {
		this.order_hongbao = order_hongbao;
	}

	public boolean isComment_wanted() {
		return comment_wanted;
	}

	public void setComment_wanted(boolean comment_wanted) {
		this.comment_wanted = comment_wanted;
	}

	public boolean isComment_required() {
		return comment_required;
	}

	public void setComment_required(boolean comment_required) {
		this.comment_required = comment_required;
	}

	public boolean isUse_label_or_default() {
		return use_label_or_default;
	}

	public void setUse_label_or_default(boolean use_label_or_default) {
		this.use_label_or_default = use_label_or_default;
	}

	public boolean isGoods_available() {
		return goods_available;
	}

	public void setGoods_available(boolean goods_available) {
		this.goods_available = goods_available;
	}

	public String getVip_next_coupon_intro() {
		return vip_next_coupon_intro;
	}

	public void setVip_next_coupon_intro(String vip_next_coupon_intro) {
		this.vip_next_coupon_intro = vip_next_coupon_intro;
	}

	public String getNext_vip_coupon_summary() {
		return next_vip_coupon_summary;
	}

	public void setNext_vip_coupon_summary(String next_vip_coupon_summary) {
		this.next_vip_coupon_summary = next_vip_coupon_summary;
	}

	public Coupon getNext_vip_coupon() {
		return next_vip_coupon;
	}

	public void setNext_vip_coupon(Coupon next_vip_coupon) {
		this.next_vip_coupon = next_vip_coupon;
	}

	public AwardConfig getAward_config() {
		return award_config;
	}

	public void setAward_config(AwardConfig award_config) {
		this.award_config = award_config;
	}

	public double getFee() {
		return fee;
	}

	public void setFee(double fee) {
		this.fee = fee;
	}

	public String getOrder_id() {
		return order_id;
	}
	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}
	public String getOrder_status() {
		return order_status;
	}
	public void setOrder_status(String order_status) {
		this.order_status = order_status;
	}

	public int getCreate_time() {
		return create_time;
	}

	public void setCreate_time(int create_time) {
		this.create_time = create_time;
	}

	public String getOil_station_name() {
		return oil_station_name;
	}

	public void setOil_station_name(String oil_station_name) {
		this.oil_station_name = oil_station_name;
	}

	public String getOil_name() {
		return oil_name;
	}

	public void setOil_name(String oil_name) {
		this.oil_name = oil_name;
	}

	public String getPayment_channel() {
		return payment_channel;
	}

	public void setPayment_channel(String payment_channel) {
		this.payment_channel = payment_channel;
	}

	public double getCoupon_fee() {
		return coupon_fee;
	}

	public void setCoupon_fee(double coupon_fee) {
		this.coupon_fee = coupon_fee;
	}

	public double getPayment_fee() {
		return payment_fee;
	}

	public void setPayment_fee(double payment_fee) {
		this.payment_fee = payment_fee;
	}

	public double getBalance_fee() {
		return balance_fee;
	}

	public void setBalance_fee(double balance_fee) {
		this.balance_fee = balance_fee;
	}

	public double getOrigin_fee() {
		return origin_fee;
	}

	public void setOrigin_fee(double origin_fee) {
		this.origin_fee = origin_fee;
	}

	public String getDevice_num() {
		return device_num;
	}

	public void setDevice_num(String device_num) {
		this.device_num = device_num;
	}

	public String getLicense_plate_num() {
		return license_plate_num;
	}

	public void setLicense_plate_num(String license_plate_num) {
		this.license_plate_num = license_plate_num;
	}

	public Coupon getNext_coupon() {
		return next_coupon;
	}

	public void setNext_coupon(Coupon next_coupon) {
		this.next_coupon = next_coupon;
	}

	public String getError_message() {
		return error_message;
	}

	public void setError_message(String error_message) {
		this.error_message = error_message;
	}

	public String getNext_coupon_summary() {
		return next_coupon_summary;
	}

	public void setNext_coupon_summary(String next_coupon_summary) {
		this.next_coupon_summary = next_coupon_summary;
	}

	public LotteryCode getLottery_code() {
		return lottery_code;
	}

	public void setLottery_code(LotteryCode lottery_code) {
		this.lottery_code = lottery_code;
	}

	public Lottery getLottery() {
		return lottery;
	}

	public void setLottery(Lottery lottery) {
		this.lottery = lottery;
	}

	@Override
	public boolean equals(Object o) {
		// After the identity shortcut, getClass rejects null and every subclass, so a subclass
		// instance never equals an instance of this class.
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		// Fields inherited from PaymentStatusOrder are not compared below.
		DirectPaymentOilOrder that = (DirectPaymentOilOrder) o;

		// Primitive fields are tested first. The order of the checks affects only speed, never the
		// result, since every check must pass.
		if (create_time != that.create_time) return false;
		// Double.compare instead of == treats NaN as equal to NaN and 0.0 as unequal to -0.0. This
		// matches the bit-level doubleToLongBits used in hashCode, so equal orders always hash
		// alike.
		if (Double.compare(that.coupon_fee, coupon_fee) != 0) return false;
		if (Double.compare(that.payment_fee, payment_fee) != 0) return false;
		if (Double.compare(that.balance_fee, balance_fee) != 0) return false;
		if (Double.compare(that.origin_fee, origin_fee) != 0) return false;
		if (Double.compare(that.fee, fee) != 0) return false;
		if (goods_available != that.goods_available) return false;
		if (comment_wanted != that.comment_wanted) return false;
		if (comment_required != that.comment_required) return false;
		if (use_label_or_default != that.use_label_or_default) return false;
		// Each reference field follows one null-safe pattern: both null counts as equal, one null
		// does not, and otherwise the field's own equals decides. Coupon, AwardConfig and the
		// other object types therefore need value-based equals for two separately built orders to
		// match.
		if (order_id != null ? !order_id.equals(that.order_id) : that.order_id != null)
			return false;
		if (order_status != null ? !order_status.equals(that.order_status) : that.order_status != null)
			return false;
		if (oil_station_name != null ? !oil_station_name.equals(that.oil_station_name) : that.oil_station_name != null)
			return false;
		if (oil_name != null ? !oil_name.equals(that.oil_name) : that.oil_name != null)
			return false;
		if (payment_channel != null ? !payment_channel.equals(that.payment_channel) : that.payment_channel != null)
			return false;
		if (device_num != null ? !device_num.equals(that.device_num) : that.device_num != null)
			return false;
		if (license_plate_num != null ? !license_plate_num.equals(that.license_plate_num) : that.license_plate_num != null)
			return false;
		if (next_coupon != null ? !next_coupon.equals(that.next_coupon) : that.next_coupon != null)
			return false;
		if (error_message != null ? !error_message.equals(that.error_message) : that.error_message != null)
			return false;
		if (next_coupon_summary != null ? !next_coupon_summary.equals(that.next_coupon_summary) : that.next_coupon_summary != null)
			return false;
		if (award_config != null ? !award_config.equals(that.award_config) : that.award_config != null)
			return false;
		if (vip_next_coupon_intro != null ? !vip_next_coupon_intro.equals(that.vip_next_coupon_intro) : that.vip_next_coupon_intro != null)
			return false;
		if (next_vip_coupon_summary != null ? !next_vip_coupon_summary.equals(that.next_vip_coupon_summary) : that.next_vip_coupon_summary != null)
			return false;
		if (next_vip_coupon != null ? !next_vip_coupon.equals(that.next_vip_coupon) : that.next_vip_coupon != null)
			return false;
		if (order_hongbao != null ? !order_hongbao.equals(that.order_hongbao) : that.order_hongbao != null)
			return false;
		if (oil_order_event != null ? !oil_order_event.equals(that.oil_order_event) : that.oil_order_event != null)
			return false;
		if (lottery_code != null ? !lottery_code.equals(that.lottery_code) : that.lottery_code != null)
			return false;
		return lottery != null ? lottery.equals(that.lottery) : that.lottery == null;

	}

	@Override
	public int hashCode() {
		// Uses the 31-multiplier scheme over the same 28 fields that equals compares, in a
		// different order. The order changes the number produced but not the agreement with
		// equals.
		int result;
		// temp is reused for each double field in turn.
		long temp;
		result = order_id != null ? order_id.hashCode() : 0;
		// Multiplications can overflow and wrap around in int arithmetic; the result stays
		// deterministic for the same field values.
		result = 31 * result + (order_status != null ? order_status.hashCode() : 0);
		result = 31 * result + create_time;
		result = 31 * result + (oil_station_name != null ? oil_station_name.hashCode() : 0);
		result = 31 * result + (oil_name != null ? oil_name.hashCode() : 0);
		result = 31 * result + (payment_channel != null ? payment_channel.hashCode() : 0);
		// Folds a double's 64 bits into an int by XOR of the high and low halves. For 1.0 the bits
		// are 0x3FF0000000000000, the XOR gives 0x3FF000003FF00000, and the int cast keeps
		// 0x3FF00000, i.e. 1072693248.
		temp = Double.doubleToLongBits(coupon_fee);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(payment_fee);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(balance_fee);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(origin_fee);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(fee);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		result = 31 * result + (device_num != null ? device_num.hashCode() : 0);
		result = 31 * result + (license_plate_num != null ? license_plate_num.hashCode() : 0);
		result = 31 * result + (next_coupon != null ? next_coupon.hashCode() : 0);
		result = 31 * result + (error_message != null ? error_message.hashCode() : 0);
		result = 31 * result + (next_coupon_summary != null ? next_coupon_summary.hashCode() : 0);
		result = 31 * result + (award_config != null ? award_config.hashCode() : 0);
		result = 31 * result + (vip_next_coupon_intro != null ? vip_next_coupon_intro.hashCode() : 0);
		result = 31 * result + (next_vip_coupon_summary != null ? next_vip_coupon_summary.hashCode() : 0);
		result = 31 * result + (next_vip_coupon != null ? next_vip_coupon.hashCode() : 0);
		// Each boolean adds 1 for true and 0 for false.
		result = 31 * result + (goods_available ? 1 : 0);
		result = 31 * result + (comment_wanted ? 1 : 0);
		result = 31 * result + (comment_required ? 1 : 0);
		result = 31 * result + (use_label_or_default ? 1 : 0);
		result = 31 * result + (order_hongbao != null ? order_hongbao.hashCode() : 0);
		result = 31 * result + (oil_order_event != null ? oil_order_event.hashCode() : 0);
		result = 31 * result + (lottery_code != null ? lottery_code.hashCode() : 0);
		result = 31 * result + (lottery != null ? lottery.hashCode() : 0);
		return result;
	}
}
