/*
 * ArrayList of City under its own type name, adding no fields or methods.
 */
package cn.briletia.map.city.model;

import java.util.ArrayList;

public class CityList extends ArrayList<City> {
}
