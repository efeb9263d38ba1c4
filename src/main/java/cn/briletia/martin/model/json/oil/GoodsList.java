package cn.briletia.martin.model.json.oil;

import java.util.ArrayList;

/**
 * Named list type fixing the element type to Goods; adds no behaviour.
 */
public class GoodsList extends ArrayList<Goods> {

}
