/*
 * A raw ArrayList that reports Road, from the life ticketsmap beans, as its element class;
 * add(JSONBean) casts each bean to Road and throws ClassCastException otherwise.
 */
package cn.briletia.martin.model.json;

import cn.briletia.martin.model.beans.life.ticketsmap.Road;
import cn.briletia.common.json.JSONArrayBean;
import cn.briletia.common.json.JSONBean;

import java.util.ArrayList;

public class RoadList extends ArrayList implements JSONArrayBean {
	private static final long serialVersionUID = 8094062155094912416L;

	@Override
    public Class getGenericClass() {
        return Road.class;
    }

	@Override
	public boolean add(JSONBean object) {
		return super.add((Road) object);
	}
}
