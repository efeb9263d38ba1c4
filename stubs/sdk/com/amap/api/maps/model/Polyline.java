package com.amap.api.maps.model;

/**
 * Stand-in for AMap's line (com.amap.api:3dmap): the stand-in map draws no lines, so its style
 * changes show nowhere.
 */
public final class Polyline {

    public void setColor(int color) {
    }

    public void setWidth(float width) {
    }

    public void setZIndex(float zIndex) {
    }

    public void remove() {
    }
}
