package com.amap.api.maps.model;

/**
 * Stand-in for AMap's line (com.amap.api:3dmap): kept with its style; the stand-in map draws no lines.
 */
public final class Polyline {
    private final PolylineOptions options;
    private float zIndex;

    public Polyline(PolylineOptions options) {
        this.options = options;
    }

    public void setColor(int color) {
        options.color(color);
    }

    public void setWidth(float width) {
        options.width(width);
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }
}
