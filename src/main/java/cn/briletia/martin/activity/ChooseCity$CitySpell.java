/*
 * Wraps a City and computes its spelling through SpellConverter only on the first getSpell call,
 * caching it for every later call.
 */
package cn.briletia.martin.activity;

import cn.briletia.location.city.model.City;
import cn.briletia.common.util.SpellConverter;
import cn.briletia.common.util.SpellConverter$Spell;

public class ChooseCity$CitySpell extends City {

	private SpellConverter$Spell spell;

	public ChooseCity$CitySpell(City city) {
		super(city);
	}

	public SpellConverter$Spell getSpell() {
		if (spell == null) {
			spell = SpellConverter.toSpell(getName());
		}
		return spell;
	}
}
