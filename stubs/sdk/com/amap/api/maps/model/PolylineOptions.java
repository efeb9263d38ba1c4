package com.amap.api.maps.model;

/**
 * Stand-in for AMap's line settings (com.amap.api:3dmap): the stand-in map draws no lines, so the
 * settings are taken and not kept.
 */
public final class PolylineOptions {

    public PolylineOptions add(LatLng... points) {
        return this;
    }

    public PolylineOptions color(int color) {
        return this;
    }

    public PolylineOptions width(float width) {
        return this;
    }
}
