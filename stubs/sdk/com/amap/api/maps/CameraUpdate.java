package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

/**
 * Stand-in for AMap's camera move (com.amap.api:3dmap): a whole camera position, or a centre with a
 * zoom that keeps the camera's tilt and bearing.
 */
public final class CameraUpdate {
    private final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }

    CameraPosition applyTo(CameraPosition current) {
        if (Float.isNaN(position.tilt)) {
            return new CameraPosition(position.target, position.zoom, current.tilt, current.bearing);
        }
        return position;
    }
}
