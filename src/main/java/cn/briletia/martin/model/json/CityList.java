/*
 * A named ArrayList of City items that adds no behaviour of its own.
 */
package cn.briletia.martin.model.json;

import java.util.ArrayList;

public class CityList extends ArrayList<City> {

}
