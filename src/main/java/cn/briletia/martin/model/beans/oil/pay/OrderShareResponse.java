/*
 * Serializable response holding one flag, got_next_coupons, with a getter and a setter.
 */
package cn.briletia.martin.model.beans.oil.pay;

import java.io.Serializable;

public class OrderShareResponse implements Serializable {

	private static final long serialVersionUID = -5013777790823070031L;
	/**
	 * Package-private rather than private, so code in the same package can read and write it
	 * without the accessors.
	 */
	boolean got_next_coupons;


	public boolean isGot_next_coupons() {
		return got_next_coupons;
	}

	public void setGot_next_coupons(boolean got_next_coupons) {
		this.got_next_coupons = got_next_coupons;
	}


}
