package com.amap.api.maps.model;

/**
 * Stand-in for AMap's shown region (com.amap.api:3dmap): the rectangle the map view shows.
 */
public final class VisibleRegion {
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
