package com.kwad.sdk.device;

/**
 * Stand-in for the Kuaishou ad SDK's device-id holder (vendor aar, not served). The SDK that would
 * collect these ids is absent, so every id is empty.
 */
public class DeviceInfoHolder {
    private static final DeviceInfoHolder instance = new DeviceInfoHolder();

    public static DeviceInfoHolder getInstance() {
        return instance;
    }

    public String getPrimaryId() {
        return "";
    }

    public String getSecondaryId() {
        return "";
    }

    public String getTertiaryId() {
        return "";
    }

    public String getOaid() {
        return "";
    }

    public String getIccId() {
        return "";
    }
}
