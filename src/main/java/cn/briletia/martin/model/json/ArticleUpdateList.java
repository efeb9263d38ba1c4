/*
 * A raw ArrayList that reports ArticleUpdate as its element class; add(JSONBean) casts each bean
 * to ArticleUpdate and throws ClassCastException for any other type.
 */
package cn.briletia.martin.model.json;

import cn.briletia.common.json.JSONArrayBean;
import cn.briletia.common.json.JSONBean;

import java.util.ArrayList;

public class ArticleUpdateList extends ArrayList implements JSONArrayBean {
	private static final long serialVersionUID = 5358411390823982503L;

	@Override
    public Class getGenericClass() {
        return ArticleUpdate.class;
    }

	@Override
	public boolean add(JSONBean object) {
		return super.add((ArticleUpdate) object);
	}
}
