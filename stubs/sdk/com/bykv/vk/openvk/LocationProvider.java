package com.bykv.vk.openvk;

/**
 * Stand-in for the Pangle (CSJ) location hook (vendor aar, not served).
 */
public interface LocationProvider {
    double getLatitude();

    double getLongitude();
}
