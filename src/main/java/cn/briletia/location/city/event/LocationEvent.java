/*
 * Wraps one Android Location in a public, mutable field.
 */
package cn.briletia.location.city.event;

import android.location.Location;

public class LocationEvent {
    public Location location;

    public LocationEvent(Location location) {
        this.location = location;
    }
}
