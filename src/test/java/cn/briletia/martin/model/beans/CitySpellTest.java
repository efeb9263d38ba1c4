package cn.briletia.martin.model.beans;

import static org.junit.Assert.assertEquals;

import cn.briletia.location.city.model.WeicheCity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * The city picker's search and order: each city is matched by its full pinyin or its initials, and
 * the list is sorted by pinyin.
 */
public class CitySpellTest {

    @Test
    public void citiesAreSpelledAndSortedByPinyin() {
        CitySpell hangzhou = new CitySpell(new WeicheCity(1, "杭州", null));
        assertEquals("hangzhou", hangzhou.getSpell().getFullSpell());
        assertEquals("hz", hangzhou.getSpell().getFirstSpell());
        // a character of several readings is read as in the city's name
        CitySpell chengdu = new CitySpell(new WeicheCity(4, "成都", null));
        assertEquals("chengdu", chengdu.getSpell().getFullSpell());
        assertEquals("cd", chengdu.getSpell().getFirstSpell());

        List<CitySpell> cities = new ArrayList<>();
        cities.add(new CitySpell(new WeicheCity(2, "上海", null)));
        cities.add(hangzhou);
        cities.add(new CitySpell(new WeicheCity(3, "北京", null)));
        Collections.sort(cities);
        assertEquals("北京", cities.get(0).getName());
        assertEquals("杭州", cities.get(1).getName());
        assertEquals("上海", cities.get(2).getName());
    }
}
