/*
 * Gives an ArrayList of City its own type name and adds no members.
 */
package cn.briletia.location.city.model;

import java.util.ArrayList;

public class CityList extends ArrayList<City> {
}
