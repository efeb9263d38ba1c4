/*
 * A list of TailLimitCity that adds nothing to ArrayList. Its element type is kept in its generic
 * superclass.
 */
package cn.briletia.martin.model.json;

import java.util.ArrayList;

public class TailLimitCityList extends ArrayList<TailLimitCity> {

}
