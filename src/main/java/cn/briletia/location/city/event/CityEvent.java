/*
 * Holds a single city in a public, mutable field.
 */
package cn.briletia.location.city.event;

import cn.briletia.location.city.model.ICity;

public class CityEvent {
    public ICity city;

    public CityEvent(ICity city) {this.city = city;}
}
