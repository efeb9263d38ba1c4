/*
 * Serializable value object for an activity entry: text, image URLs, a jump link, colour strings,
 * integer type, target and id fields, and an optional nested ItemProduct. Apart from equals and
 * hashCode it only stores and returns values, and no setter validates its input. Equality and
 * hashing both cover all fifteen instance fields. The nested product is compared through
 * ItemProduct's own equals and hashCode, so a change there changes how activities compare.
 */
package cn.briletia.martin.model.beans.main.service;

import java.io.Serializable;

public class ItemActivity implements Serializable {

	/**
	 * Named values for activity_type; setActivity_type does not restrict the field to them, so any
	 * int can be stored.
	 */
	public static final int ACTIVITY_TYPE_TIME_LIMIT = 1;
	public static final int ACTIVITY_TYPE_QUANTITY_LIMIT = 2;

	private static final long serialVersionUID = 3872435819186081838L;
	private String title;
	private String summary;
	private String big_image_url;
	private String small_image_url;
	private String jump_url;
	private String tag;
	private String jump_title;
	private int activity_type;
	private int target_value;
	private int target_type;
	/**
	 * May be null. equals then matches only another null product, and hashCode adds 0 for it.
	 */
	private ItemProduct product;
	private int item_id;
	private int service_type;
	private String title_color;
	private String summary_color;

	public String getTitle() {
		return title;
	}

	public String getSummary() {
		return summary;
	}

	public String getBig_image_url() {
		return big_image_url;
	}

	public String getSmall_image_url() {
		return small_image_url;
	}

	public String getJump_url() {
		return jump_url;
	}

	public String getTag() {
		return tag;
	}

	public String getJump_title() {
		return jump_title;
	}

	public int getActivity_type() {
		return activity_type;
	}

	public int getTarget_value() {
		return target_value;
	}

	public int getTarget_type() {
		return target_type;
	}

	public ItemProduct getProduct() {
		return product;
	}

	public int getItem_id() {
		return item_id;
	}

	public int getService_type() {
		return service_type;
	}

	public String getTitle_color() {
		return title_color;
	}

	public String getSummary_color() {
		return summary_color;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setBig_image_url(String big_image_url) {
		this.big_image_url = big_image_url;
	}

	public void setSmall_image_url(String small_image_url) {
		this.small_image_url = small_image_url;
	}

	public void setJump_url(String jump_url) {
		this.jump_url = jump_url;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setJump_title(String jump_title) {
		this.jump_title = jump_title;
	}

	public void setActivity_type(int activity_type) {
		this.activity_type = activity_type;
	}

	public void setTarget_value(int target_value) {
		this.target_value = target_value;
	}

	public void setTarget_type(int target_type) {
		this.target_type = target_type;
	}

	public void setProduct(ItemProduct product) {
		this.product = product;
	}

	public void setItem_id(int item_id) {
		this.item_id = item_id;
	}

	public void setService_type(int service_type) {
		this.service_type = service_type;
	}

	public void setTitle_color(String title_color) {
		this.title_color = title_color;
	}

	public void setSummary_color(String summary_color) {
		this.summary_color = summary_color;
	}

	/**
	 * The getClass comparison means an instance of a subclass never equals an ItemActivity, even
	 * when every field matches.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ItemActivity that = (ItemActivity) o;

		// The int fields are checked before the strings and the product, and the first mismatch
		// returns false.
		if (activity_type != that.activity_type) return false;
		if (target_value != that.target_value) return false;
		if (target_type != that.target_type) return false;
		if (item_id != that.item_id) return false;
		if (service_type != that.service_type) return false;
		if (title != null ? !title.equals(that.title) : that.title != null) return false;
		if (summary != null ? !summary.equals(that.summary) : that.summary != null) return false;
		if (big_image_url != null ? !big_image_url.equals(that.big_image_url) : that.big_image_url != null)
			return false;
		if (small_image_url != null ? !small_image_url.equals(that.small_image_url) : that.small_image_url != null)
			return false;
		if (jump_url != null ? !jump_url.equals(that.jump_url) : that.jump_url != null) return false;
		if (jump_title != null ? !jump_title.equals(that.jump_title) : that.jump_title != null) return false;
		if (tag != null ? !tag.equals(that.tag) : that.tag != null) return false;
		if (title_color != null ? !title_color.equals(that.title_color) : that.title_color != null) return false;
		if (summary_color != null ? !summary_color.equals(that.summary_color) : that.summary_color != null)
			return false;
		// Delegates to ItemProduct.equals, which compares all of that product's fields, including
		// both prices.
		return product != null ? product.equals(that.product) : that.product == null;

	}

	/**
	 * Folds the same fifteen fields that equals compares, multiplying by 31 at each step, so equal
	 * activities always hash alike. A field added to one method must be added to the other.
	 * Example: with every string and the product null, and every int 0 except service_type 2, each
	 * step keeps 0 until the last, which gives 31*0+2 = 2.
	 */
	@Override
	public int hashCode() {
		int result = title != null ? title.hashCode() : 0;
		result = 31 * result + (summary != null ? summary.hashCode() : 0);
		result = 31 * result + (big_image_url != null ? big_image_url.hashCode() : 0);
		result = 31 * result + (small_image_url != null ? small_image_url.hashCode() : 0);
		result = 31 * result + (jump_url != null ? jump_url.hashCode() : 0);
		result = 31 * result + (jump_title != null ? jump_title.hashCode() : 0);
		result = 31 * result + (tag != null ? tag.hashCode() : 0);
		// The field order here differs from equals. Hashing needs only the same set of fields, not
		// the same order.
		result = 31 * result + activity_type;
		result = 31 * result + target_value;
		result = 31 * result + target_type;
		result = 31 * result + (title_color != null ? title_color.hashCode() : 0);
		result = 31 * result + (summary_color != null ? summary_color.hashCode() : 0);
		// Uses ItemProduct.hashCode, which is consistent with the ItemProduct.equals used above.
		result = 31 * result + (product != null ? product.hashCode() : 0);
		result = 31 * result + item_id;
		result = 31 * result + service_type;
		return result;
	}
}
