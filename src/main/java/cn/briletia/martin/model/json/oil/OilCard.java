/*
 * Holds a card number, QR text with its ttl, display fields and a coupon list. The coupon list
 * stays one object that clear and copyCouponFrom empty and refill in place, and getCoupons
 * recreates it if setCoupons stored null. Callers that hold the list therefore see those changes.
 * isEmpty treats the card as blank whenever the number or the QR text is missing.
 */
package cn.briletia.martin.model.json.oil;

import java.io.Serializable;

public class OilCard implements Serializable, Cloneable {
	private static final long serialVersionUID = -6872652125445207181L;

	/**
	 * Sets each field to null or 0 but keeps the coupon list object, only emptying it.
	 */
	public void clear() {
		this.no = null;
		this.qr_text = null;
		this.qr_text_ttl = 0;
		this.title = null;
		this.icon_url = null;
		this.card_type = null;
		if (coupons != null)
			coupons.clear();
	}

	/**
	 * A null argument leaves the current coupons untouched rather than clearing them.
	 */
	public void copyCouponFrom(OilCouponList coupons) {
		if (coupons == null)
			return;
		getCoupons().clear();
		getCoupons().addAll(coupons);
	}

	/**
	 * A null card is ignored; otherwise every field is overwritten, nulls from the source
	 * included.
	 */
	public void copyFrom(OilCard card) {
		if (card == null)
			return;
		setNo(card.getNo());
		setQr_text(card.getQr_text());
		setQr_text_ttl(card.getQr_text_ttl());
		setTitle(card.getTitle());
		setIcon_url(card.getIcon_url());
		setCard_type(card.getCard_type());
		copyCouponFrom(card.getCoupons());
	}

	public String getCard_type() {
		return card_type;
	}

	public OilCouponList getCoupons() {
		if (coupons == null)
			coupons = new OilCouponList();
		return coupons;
	}

	public String getIcon_url() {
		return icon_url;
	}

	public String getNo() {
		return no;
	}

	public String getQr_text() {
		return qr_text;
	}

	public int getQr_text_ttl() {
		return qr_text_ttl;
	}

	public String getTitle() {
		return title;
	}

	public boolean isEmpty() {
		return no == null || qr_text == null;
	}

	public void setCard_type(String card_type) {
		this.card_type = card_type;
	}

	public void setCoupons(OilCouponList coupons) {
		this.coupons = coupons;
	}

	public void setIcon_url(String icon_url) {
		this.icon_url = icon_url;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public void setQr_text(String qr_text) {
		this.qr_text = qr_text;
	}

	public void setQr_text_ttl(int qr_text_ttl) {
		this.qr_text_ttl = qr_text_ttl;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String toString() {
		return "Card [no=" + no + ", qr_text=" + qr_text + ", qr_text_ttl="
				+ qr_text_ttl + ", title=" + title + ", icon_url=" + icon_url
				+ ", card_type=" + card_type + ", coupons=" + coupons + "]";
	}

	private String no;
	private String qr_text;
	private int qr_text_ttl;
	private String title;
	private String icon_url;
	private String card_type;
	private OilCouponList coupons = new OilCouponList();
}
