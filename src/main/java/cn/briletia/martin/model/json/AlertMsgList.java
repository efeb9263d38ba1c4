/*
 * A raw ArrayList whose getGenericClass reports AlertMsg as the element class, and whose
 * add(JSONBean) casts each bean to AlertMsg, throwing ClassCastException for any other type.
 */
package cn.briletia.martin.model.json;

import cn.briletia.common.json.JSONArrayBean;
import cn.briletia.common.json.JSONBean;

import java.util.ArrayList;

public class AlertMsgList extends ArrayList implements JSONArrayBean {
	private static final long serialVersionUID = 2544254292661974219L;

	@Override
    public Class getGenericClass() {
        return AlertMsg.class;
    }

	@Override
	public boolean add(JSONBean object) {
		return super.add((AlertMsg) object);
	}
}
