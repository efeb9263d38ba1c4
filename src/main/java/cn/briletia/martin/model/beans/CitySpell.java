/*
 * Wraps a city so lists of cities can be sorted by the Chinese-locale collation of their pinyin
 * full spelling, which is converted from the name once and cached.
 */
package cn.briletia.martin.model.beans;

import cn.briletia.common.util.SpellConverter;
import cn.briletia.location.city.model.WeicheCity;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class CitySpell extends WeicheCity implements Comparable<CitySpell> {

    private static final Comparator<Object> collator = Collator.getInstance(Locale.CHINA);

    // 缓存转换后的拼音
    private SpellConverter.Spell spell;

    public CitySpell(WeicheCity city) {
        super(city);
    }

    @Override
    public int compareTo(CitySpell citySpell) {
        // Both spellings come from getSpell, so a comparison fills each city's cache.
        return collator.compare(this.getSpell().getFullSpell(), citySpell.getSpell().getFullSpell());
    }

    public SpellConverter.Spell getSpell() {
        if (spell == null) {
            spell = SpellConverter.toSpell(getName());
        }
        return spell;
    }
}
