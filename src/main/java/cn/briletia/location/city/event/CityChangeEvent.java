/*
 * Carries a from city and a to city for one city change, both held in public, mutable fields.
 */
package cn.briletia.location.city.event;

import cn.briletia.location.city.model.ICity;

public class CityChangeEvent {
    public ICity from;
    public ICity to;

    public CityChangeEvent(ICity from, ICity to) {
        this.from = from;
        this.to = to;
    }
}
