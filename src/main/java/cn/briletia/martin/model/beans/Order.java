/*
 * Order record built on PaymentStatusOrder, holding fee amounts, identifiers, title and summary, a
 * status string and status colour, URLs for the order and its icons, and the card holder's contact
 * fields. Beyond getters and setters it defines value equality and a matching hash over every
 * field declared here. Because all those fields are mutable and feed the hash, an order changed
 * after being put in a hash-based collection can no longer be found there.
 */
package cn.briletia.martin.model.beans;

import cn.briletia.martin.model.json.PaymentStatusOrder;

public class Order extends PaymentStatusOrder {

    /**
     * Fixed stream version id for serialized instances.
     */
    private static final long serialVersionUID = 6002984621959389499L;
    private double fee;
    private String order_id;
    private String title;
    private String summary;
    private String order_status;
    private String order_url;
    private int create_time;
    private int order_status_color;

    private String icon_url;

    private String card_id;
    private String name;
    private String phone;
    /**
     * Kept as a String, unlike fee, which is a double.
     */
    private String prepay_fee;
    private boolean account_upgraded;
    private String message;

    private String new_icon_url;

    private String order_type_name;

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

    public String getNew_icon_url() {
        return new_icon_url;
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

    public String getOrder_type_name() {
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

    public void setNew_icon_url(String new_icon_url) {
        this.new_icon_url = new_icon_url;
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

    public void setOrder_type_name(String order_type_name) {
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

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass rather than using instanceof means an instance of any subclass never
        // equals a plain Order, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) return false;
        Order order = (Order) o;
        // Double.compare makes NaN equal to NaN and tells 0.0 apart from -0.0. Only fields
        // declared in Order are compared; nothing from PaymentStatusOrder is checked.
        return Double.compare(order.fee, fee) == 0 &&
                create_time == order.create_time &&
                order_status_color == order.order_status_color &&
                account_upgraded == order.account_upgraded &&
                (order_id != null ? order_id.equals(order.order_id) : order.order_id == null) &&
                (title != null ? title.equals(order.title) : order.title == null) &&
                (summary != null ? summary.equals(order.summary) : order.summary == null) &&
                (order_status != null ? order_status.equals(order.order_status) : order.order_status == null) &&
                (order_url != null ? order_url.equals(order.order_url) : order.order_url == null) &&
                (icon_url != null ? icon_url.equals(order.icon_url) : order.icon_url == null) &&
                (card_id != null ? card_id.equals(order.card_id) : order.card_id == null) &&
                (name != null ? name.equals(order.name) : order.name == null) &&
                (phone != null ? phone.equals(order.phone) : order.phone == null) &&
                (prepay_fee != null ? prepay_fee.equals(order.prepay_fee) : order.prepay_fee == null) &&
                (message != null ? message.equals(order.message) : order.message == null) &&
                (new_icon_url != null ? new_icon_url.equals(order.new_icon_url) : order.new_icon_url == null) &&
                (order_type_name != null ? order_type_name.equals(order.order_type_name) : order.order_type_name == null);

    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        // Folds the same fields that equals compares, multiplying by 31 at each step; a null field
        // adds 0. Equal orders therefore always get the same hash.
        result = order_id != null ? order_id.hashCode() : 0;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (summary != null ? summary.hashCode() : 0);
        // The fee's 64-bit pattern is folded into an int by xoring its high and low halves.
        // doubleToLongBits gives every NaN the same bits, which matches how Double.compare treats
        // NaN in equals.
        temp = Double.doubleToLongBits(fee);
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
        // The boolean adds 1 when true and 0 when false.
        result = 31 * result + (account_upgraded ? 1 : 0);
        result = 31 * result + (message != null ? message.hashCode() : 0);
        result = 31 * result + (new_icon_url != null ? new_icon_url.hashCode() : 0);
        result = 31 * result + (order_type_name != null ? order_type_name.hashCode() : 0);
        return result;
    }
}
