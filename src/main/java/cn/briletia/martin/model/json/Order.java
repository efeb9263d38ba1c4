/*
 * Extends PaymentStatusOrder with order details: ids, status text and color, fees, contact and
 * display strings, a creation time and an account_upgraded flag. It adds no logic. Each accessor
 * reads or writes one field, and unset fields keep Java defaults.
 */
package cn.briletia.martin.model.json;

public class Order extends PaymentStatusOrder {

  /**
   * Java serialization keeps a separate version id for each class in the hierarchy, so this value
   * covers only the fields declared in Order.
   */
  private static final long serialVersionUID = 6002984621959389499L;

  private boolean account_upgraded;

  private String card_id;

  /**
   * An int, unlike the long times in ModeRoute.
   */
  private int create_time;

  /**
   * fee is a double while prepay_fee is a String, so the two amounts cannot be compared without
   * parsing.
   */
  private double fee;

  private String icon_url;

  private String message;

  private String name;

  private String order_id;

  private String order_status;

  /**
   * A raw int kept separate from the order_status text; nothing here ties the two together.
   */
  private int order_status_color;

  private String order_url;

  private String phone;

  private String prepay_fee;

  private String summary;

  private String title;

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

  public String getOrder_id() {
    return order_id;
  }

  public String getOrder_status() {
    return order_status;
  }

  public int getOrder_status_color() {
    return order_status_color;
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

  public void setOrder_id(String order_id) {
    this.order_id = order_id;
  }

  public void setOrder_status(String order_status) {
    this.order_status = order_status;
  }

  public void setOrder_status_color(int order_status_color) {
    this.order_status_color = order_status_color;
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
