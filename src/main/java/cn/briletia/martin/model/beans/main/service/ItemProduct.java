/*
 * Serializable value object for a product: title and description, original and current prices as
 * doubles, a listing flag and stock counts as ints, string and int identifiers, detail and short
 * URLs, and two image URLs. Apart from getters and setters it defines only equals and hashCode,
 * and both cover all sixteen instance fields. ItemActivity's equals and hashCode reach these
 * methods through its product field, so changes here also change how activities compare.
 */
package cn.briletia.martin.model.beans.main.service;

import java.io.Serializable;

public class ItemProduct implements Serializable {

	private static final long serialVersionUID = 1063556297434866465L;
	private String title;
	private String desc;
	/**
	 * Both prices are stored exactly as given, with no rounding or range check.
	 */
	private double origin_price;
	private double price;
	/**
	 * An int flag; setIs_listing accepts any value.
	 */
	private int is_listing;
	private int num;
	private int sold_num;
	private String detail_url;
	private String auto_listing_time;
	private int num_iid;
	private String cid;
	private String short_url;
	private String big_image_url;
	private String small_image_url;
	private int item_id;
	private int service_type;



	public String getTitle() {
		return title;
	}

	public String getDesc() {
		return desc;
	}

	public double getOrigin_price() {
		return origin_price;
	}

	public double getPrice() {
		return price;
	}

	public int getIs_listing() {
		return is_listing;
	}

	public int getNum() {
		return num;
	}

	public int getSold_num() {
		return sold_num;
	}

	public String getDetail_url() {
		return detail_url;
	}

	public String getAuto_listing_time() {
		return auto_listing_time;
	}

	public int getNum_iid() {
		return num_iid;
	}

	public String getCid() {
		return cid;
	}

	public String getShort_url() {
		return short_url;
	}

	public String getBig_image_url() {
		return big_image_url;
	}

	public String getSmall_image_url() {
		return small_image_url;
	}

	public int getItem_id() {
		return item_id;
	}

	public int getService_type() {
		return service_type;
	}



	public void setTitle(String title) {
		this.title = title;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setOrigin_price(double origin_price) {
		this.origin_price = origin_price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public void setIs_listing(int is_listing) {
		this.is_listing = is_listing;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public void setSold_num(int sold_num) {
		this.sold_num = sold_num;
	}

	public void setDetail_url(String detail_url) {
		this.detail_url = detail_url;
	}

	public void setAuto_listing_time(String auto_listing_time) {
		this.auto_listing_time = auto_listing_time;
	}

	public void setNum_iid(int num_iid) {
		this.num_iid = num_iid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public void setShort_url(String short_url) {
		this.short_url = short_url;
	}

	public void setBig_image_url(String big_image_url) {
		this.big_image_url = big_image_url;
	}

	public void setSmall_image_url(String small_image_url) {
		this.small_image_url = small_image_url;
	}

	public void setItem_id(int item_id) {
		this.item_id = item_id;
	}

	public void setService_type(int service_type) {
		this.service_type = service_type;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// The getClass comparison means a subclass instance never equals an ItemProduct, even with
		// identical fields.
		if (o == null || getClass() != o.getClass()) return false;

		ItemProduct product = (ItemProduct) o;

		// Double.compare is used instead of ==, so NaN equals NaN and 0.0 differs from -0.0. This
		// keeps equals consistent with the bit-pattern hashing below. For example, 0.0 == -0.0 is
		// true, but Double.compare(0.0, -0.0) is not 0.
		if (Double.compare(product.origin_price, origin_price) != 0) return false;
		if (Double.compare(product.price, price) != 0) return false;
		if (is_listing != product.is_listing) return false;
		if (num != product.num) return false;
		if (sold_num != product.sold_num) return false;
		if (num_iid != product.num_iid) return false;
		if (item_id != product.item_id) return false;
		if (service_type != product.service_type) return false;
		if (title != null ? !title.equals(product.title) : product.title != null) return false;
		if (desc != null ? !desc.equals(product.desc) : product.desc != null) return false;
		if (detail_url != null ? !detail_url.equals(product.detail_url) : product.detail_url != null) return false;
		if (auto_listing_time != null ? !auto_listing_time.equals(product.auto_listing_time) : product.auto_listing_time != null)
			return false;
		if (cid != null ? !cid.equals(product.cid) : product.cid != null) return false;
		if (short_url != null ? !short_url.equals(product.short_url) : product.short_url != null) return false;
		if (big_image_url != null ? !big_image_url.equals(product.big_image_url) : product.big_image_url != null)
			return false;
		return small_image_url != null ? small_image_url.equals(product.small_image_url) : product.small_image_url == null;

	}

	@Override
	public int hashCode() {
		// temp is declared once and reused for both prices, since each double needs a long step
		// before it is folded into the int result.
		int result;
		long temp;
		result = title != null ? title.hashCode() : 0;
		result = 31 * result + (desc != null ? desc.hashCode() : 0);
		// Folds the 64 bits of the double into an int by XORing the high half into the low half,
		// the same way Double.hashCode does. Example: 1.0 has bits 0x3FF0000000000000, temp >>> 32
		// is 0x3FF00000, the XOR is 0x3FF000003FF00000, and the int cast keeps 0x3FF00000.
		temp = Double.doubleToLongBits(origin_price);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(price);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		result = 31 * result + is_listing;
		result = 31 * result + num;
		result = 31 * result + sold_num;
		// The string fields each add 0 when null, matching equals, which treats two nulls as
		// equal.
		result = 31 * result + (detail_url != null ? detail_url.hashCode() : 0);
		result = 31 * result + (auto_listing_time != null ? auto_listing_time.hashCode() : 0);
		result = 31 * result + num_iid;
		result = 31 * result + (cid != null ? cid.hashCode() : 0);
		result = 31 * result + (short_url != null ? short_url.hashCode() : 0);
		result = 31 * result + (big_image_url != null ? big_image_url.hashCode() : 0);
		result = 31 * result + (small_image_url != null ? small_image_url.hashCode() : 0);
		result = 31 * result + item_id;
		result = 31 * result + service_type;
		// Equal products always produce the same value because every field compared in equals is
		// folded in here.
		return result;
	}
}
