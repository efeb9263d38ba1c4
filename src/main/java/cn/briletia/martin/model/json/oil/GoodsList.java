/*
 * Gives a list of Goods its own type, with a serializable wrapper that carries one such list as
 * its items property.
 */
package cn.briletia.martin.model.json.oil;

import java.io.Serializable;
import java.util.ArrayList;

public class GoodsList extends ArrayList<Goods> {

	public static class GoodsListWrapper implements Serializable {
		private static final long serialVersionUID = 4866532909061353238L;
		private GoodsList items;

		public GoodsList getItems() {
			return items;
		}

		public void setItems(GoodsList items) {
			this.items = items;
		}
	}
}
