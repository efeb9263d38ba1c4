/*
 * Serializable order bean that extends PaymentStatusOrder, so its payment status comes from the
 * inherited int field. order_group is kept as the raw int code of an OrderGroup: the setter stores
 * group.getValue(), and the getter maps it back through OrderGroup.valueOf, so an unknown stored
 * code reads as OTHER. equals and hashCode are built over the same set of fields and leave out
 * lottery, lottery_code, order_type and the inherited payment status.
 */
package cn.briletia.account.model.beans.order;

import cn.briletia.account.model.beans.balance.PaymentStatusOrder;
import cn.briletia.oil.model.Lottery;
import cn.briletia.oil.model.LotteryCode;

public class Order extends PaymentStatusOrder {
	private static final long serialVersionUID = 6002984621959389499L;
	private String order_id;
	private String title;
	private String summary;				//摘要
	private double fee;				//费用
	private String order_status;		//订单状态（如：已付款、已发货、待评价等）
	private String order_url;			//订单信息查看的界面
	private int create_time;
	private String icon_url;
	/**
	 * lottery and lottery_code are neither compared by equals nor used by hashCode.
	 */
	private Lottery lottery;
	private LotteryCode lottery_code;
	private String card_id;
	private String message;
	private String new_icon_url;
	private String name;
	private String phone;
	/**
	 * Unlike fee, prepay_fee is a String, so equals compares its text: "1.0" and "1.00" differ.
	 */
	private String prepay_fee;
	private int order_status_color;
	private boolean account_upgraded;
	/**
	 * order_type is not part of equals or hashCode, so two orders that differ only here are equal.
	 */
	private int order_type;
	private String order_type_name;
	/**
	 * Raw OrderGroup code, compared as an int in equals, so stored codes 7 and 8 differ even
	 * though both read back as OTHER.
	 */
	private int order_group;
    
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
            return true;
        // Uses getClass rather than instanceof, so an Order never equals an instance of a subclass
        // of Order.
        if (obj == null || getClass() != obj.getClass())
            return false;
        Order order = (Order) obj;
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which matches
        // the doubleToLongBits step in hashCode.
        if (Double.compare(order.fee, fee) != 0)
            return false;
        if (create_time != order.create_time)
            return false;
        if (order_status_color != order.order_status_color)
            return false;
        if (account_upgraded != order.account_upgraded)
            return false;
        if (order_group != order.order_group)
            return false;
        // Each string field below is equal when both values are null or when String.equals holds.
        if (order_id != null ? !order_id.equals(order.order_id) : order.order_id != null)
            return false;
        if (title != null ? !title.equals(order.title) : order.title != null)
            return false;
        if (summary != null ? !summary.equals(order.summary) : order.summary != null)
            return false;
        if (order_status != null ? !order_status.equals(order.order_status) : order.order_status != null)
            return false;
        if (order_url != null ? !order_url.equals(order.order_url) : order.order_url != null)
            return false;
        if (icon_url != null ? !icon_url.equals(order.icon_url) : order.icon_url != null)
            return false;
        if (card_id != null ? !card_id.equals(order.card_id) : order.card_id != null)
            return false;
        if (name != null ? !name.equals(order.name) : order.name != null)
            return false;
        if (phone != null ? !phone.equals(order.phone) : order.phone != null)
            return false;
        if (prepay_fee != null ? !prepay_fee.equals(order.prepay_fee) : order.prepay_fee != null)
            return false;
        if (message != null ? !message.equals(order.message) : order.message != null)
            return false;
        if (new_icon_url != null ? !new_icon_url.equals(order.new_icon_url) : order.new_icon_url != null)
            return false;
        // The last field, order_type_name, decides the result directly instead of through another
        // if.
        return order_type_name != null ? order_type_name.equals(order.order_type_name) : order.order_type_name == null;
	}
	
	public String getCard_id() {
		return card_id;
	}
	public int getCreate_time() {
		return create_time;
	}
	public double getFee() {
		return fee;
	}
	public String getIcon_url() {
		return icon_url;
	}
	public String getMessage() {
		return message;
	}
	public String getName() {
		return name;
	}
	public String getNew_icon_url(){
		return new_icon_url;
	}
	public OrderGroup getOrder_group() {
		// Codes 1 to 6 map to their groups. Any other code, including the default 0, yields OTHER.
		return OrderGroup.valueOf(order_group);
	}
	public String getOrder_id() {
		return order_id;
	}
	public String getOrder_status() {
		return order_status;
	}
	public int getOrder_status_color() {
		return order_status_color;
	}
	public int getOrder_type() {
		return order_type;
	}
	public String getOrder_type_name(){
		return order_type_name;
	}
	public String getOrder_url() {
		return order_url;
	}
	public String getPhone() {
		return phone;
	}
	
	public String getPrepay_fee() {
		return prepay_fee;
	}
	public String getSummary() {
		return summary;
	}
	public String getTitle() {
		return title;
	}
	@Override
	public int hashCode() {
		// Hashes the same fields as equals so that equal orders hash alike. The order of fields
		// differs from equals, but only the set of fields matters.
		int result = order_id != null ? order_id.hashCode() : 0;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (summary != null ? summary.hashCode() : 0);
        // Follows the same bit-pattern rule as Double.hashCode: the 64 bits of fee are folded by
        // xoring the high and low halves.
        long temp = Double.doubleToLongBits(fee);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (order_status != null ? order_status.hashCode() : 0);
        result = 31 * result + (order_url != null ? order_url.hashCode() : 0);
        result = 31 * result + create_time;
        result = 31 * result + order_status_color;
        result = 31 * result + (icon_url != null ? icon_url.hashCode() : 0);
        result = 31 * result + (card_id != null ? card_id.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (phone != null ? phone.hashCode() : 0);
        result = 31 * result + (prepay_fee != null ? prepay_fee.hashCode() : 0);
        // account_upgraded adds 1 or 0 rather than Boolean.hashCode's 1231 or 1237. Any fixed pair
        // of values still keeps the hash consistent with equals.
        result = 31 * result + (account_upgraded ? 1 : 0);
        result = 31 * result + (message != null ? message.hashCode() : 0);
        result = 31 * result + (new_icon_url != null ? new_icon_url.hashCode() : 0);
        result = 31 * result + (order_type_name != null ? order_type_name.hashCode() : 0);
        // Uses the raw code, as equals does.
        result = 31 * result + order_group;
        return result;
	}
	public boolean isAccount_upgraded() {
		return account_upgraded;
	}
	public void setAccount_upgraded(boolean account_upgraded) {
		this.account_upgraded = account_upgraded;
	}
	public void setCard_id(String card_id) {
		this.card_id = card_id;
	}
	public void setCreate_time(int create_time) {
		this.create_time = create_time;
	}
	public void setFee(double fee) {
		this.fee = fee;
	}
	public void setIcon_url(String icon_url) {
		this.icon_url = icon_url;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setNew_icon_url(String new_icon_url){
		this.new_icon_url = new_icon_url;
	}
	public void setOrder_group(OrderGroup group) {
		// Stores only the int code. A null group throws NullPointerException here.
		this.order_group = group.getValue();
	}
	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}
	public void setOrder_status(String order_status) {
		this.order_status = order_status;
	}
	public void setOrder_status_color(int order_status_color) {
		this.order_status_color = order_status_color;
	}
	public void setOrder_type(int order_type) {
		this.order_type = order_type;
	}
	public void setOrder_type_name(String order_type_name){
		this.order_type_name = order_type_name;
	}
	
	public void setOrder_url(String order_url) {
		this.order_url = order_url;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public void setPrepay_fee(String prepay_fee) {
		this.prepay_fee = prepay_fee;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
}
