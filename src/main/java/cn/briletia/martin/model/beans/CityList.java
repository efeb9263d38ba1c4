/*
 * ArrayList of City that adds no members of its own.
 */
package cn.briletia.martin.model.beans;

import java.util.ArrayList;

public class CityList extends ArrayList<City> {

}
