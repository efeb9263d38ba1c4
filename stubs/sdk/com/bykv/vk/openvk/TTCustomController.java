package com.bykv.vk.openvk;

/**
 * Stand-in for the Pangle (CSJ) privacy controller (vendor aar, not served): what the app lets the
 * SDK use.
 */
public abstract class TTCustomController {

    public boolean isCanUseLocation() {
        return true;
    }

    public LocationProvider getTTLocation() {
        return null;
    }

    public boolean isCanUseWriteExternal() {
        return true;
    }
}
