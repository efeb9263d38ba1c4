/*
 * Gives a list of Goods its own type, and nests a serializable wrapper that holds such a list
 * under the name items.
 */
package cn.briletia.oil.model;

import java.io.Serializable;
import java.util.ArrayList;

public class GoodsList extends ArrayList<Goods> {

    public static class GoodsListWrapper implements Serializable {

        private static final long serialVersionUID = 4866532909061353238L;
        /**
         * Stays null until setItems is called; getItems returns the same list object that was
         * stored.
         */
        private GoodsList items;

        public GoodsList getItems() {
            return items;
        }

        public void setItems(GoodsList items) {
            this.items = items;
        }

    }

}
