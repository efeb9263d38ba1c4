package com.amap.api.maps;

/**
 * Stand-in for AMap's map controls (com.amap.api:3dmap): the stand-in map shows no logo or zoom
 * buttons, so there is nothing to place or hide.
 */
public class UiSettings {

    public void setLogoPosition(int position) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
