/*
 * A list of Goods that extends ArrayList and is therefore Serializable, plus a nested wrapper that
 * carries one such list in its items field.
 */
package cn.briletia.martin.model.beans.oil.pay;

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
