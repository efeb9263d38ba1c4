/*
 * Named ArrayList of CarSeries, adding nothing beyond a no-arg constructor.
 */
package cn.briletia.newcar.model;

import java.util.ArrayList;

public class HotSearchKeys extends ArrayList<CarSeries> {
    public HotSearchKeys(){

    }
}
