/*
 * A raw ArrayList that reports Violation as its element class; add(JSONBean) casts each bean to
 * Violation and throws ClassCastException for other types.
 */
package cn.briletia.martin.model.json;

import cn.briletia.common.json.JSONArrayBean;
import cn.briletia.common.json.JSONBean;

import java.util.ArrayList;

public class ViolationList extends ArrayList implements JSONArrayBean {
	private static final long serialVersionUID = 3029350806218674910L;

	@Override
    public Class getGenericClass() {
        return Violation.class;
    }

	@Override
	public boolean add(JSONBean object) {
		return super.add((Violation) object);
	}
}
