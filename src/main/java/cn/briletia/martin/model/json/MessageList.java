/*
 * A raw ArrayList that reports Message as its element class; add(JSONBean) casts each bean to
 * Message and throws ClassCastException otherwise.
 */
package cn.briletia.martin.model.json;

import cn.briletia.common.json.JSONArrayBean;
import cn.briletia.common.json.JSONBean;

import java.util.ArrayList;

public class MessageList extends ArrayList implements JSONArrayBean {
	private static final long serialVersionUID = 8795422176079174624L;

	@Override
    public Class getGenericClass() {
        return Message.class;
    }

	@Override
	public boolean add(JSONBean object) {
		return super.add((Message) object);
	}
}
