package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.VisibleRegion;

/**
 * Stand-in for AMap's projection (com.amap.api:3dmap): places on the map view's pixels around the
 * camera's centre, at the web map's scale.
 */
public class Projection {
    private final AMap map;

    Projection(AMap map) {
        this.map = map;
    }

    public Point toScreenLocation(LatLng place) {
        LatLng centre = map.getCameraPosition().target;
        double perPixel = map.degreesPerPixel(1);
        double x = map.width() / 2.0 + (place.longitude - centre.longitude) / perPixel;
        double y = map.height() / 2.0 - (place.latitude - centre.latitude) / (perPixel * Math.cos(Math.toRadians(centre.latitude)));
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public VisibleRegion getVisibleRegion() {
        LatLng centre = map.getCameraPosition().target;
        double halfWidth = map.degreesPerPixel(map.width() / 2.0);
        double halfHeight = map.degreesPerPixel(map.height() / 2.0) * Math.cos(Math.toRadians(centre.latitude));
        return new VisibleRegion(new LatLngBounds(
                new LatLng(centre.latitude - halfHeight, centre.longitude - halfWidth),
                new LatLng(centre.latitude + halfHeight, centre.longitude + halfWidth)));
    }
}
