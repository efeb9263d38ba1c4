/*
 * A raw ArrayList that reports Coupon as its element class; add(JSONBean) casts each bean to
 * Coupon and throws ClassCastException for any other type.
 */
package cn.briletia.martin.model.json;

import cn.briletia.common.json.JSONArrayBean;
import cn.briletia.common.json.JSONBean;

import java.util.ArrayList;

public class CouponList extends ArrayList implements JSONArrayBean {
	private static final long serialVersionUID = -6415885181742096644L;

	@Override
    public Class getGenericClass() {
        return Coupon.class;
    }

	@Override
	public boolean add(JSONBean object) {
		return super.add((Coupon) object);
	}
}
