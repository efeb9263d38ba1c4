/*
 * A named ArrayList of CheckPoint items that adds no behaviour of its own.
 */
package cn.briletia.martin.model.json;

import java.util.ArrayList;

public class CheckPointList extends ArrayList<CheckPoint> {


}
