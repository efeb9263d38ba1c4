/*
 * Named ArrayList of String keys, adding nothing beyond a no-arg constructor.
 */
package cn.briletia.newcar.model;

import java.util.ArrayList;

public class HotSearchHistoryKeys extends ArrayList<String> {
    public HotSearchHistoryKeys(){

    }
}
