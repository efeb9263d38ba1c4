/*
 * Exposes five device identifiers from DeviceInfoHolder, each wrapped in a new DeviceIdEncoder and
 * returned as its encode(flag) result. Every call reads the holder's current value afresh and
 * passes flag straight through, so the methods differ only in which identifier they read.
 */
package com.velbeno.kuaishou.addfp.android.device;

import com.kwad.sdk.device.DeviceInfoHolder;

public class DeviceIdUtil
{

    public static String getFirstDeviceId(boolean flag)
    {
        return (new DeviceIdEncoder(DeviceInfoHolder.getInstance().getPrimaryId())).encode(flag);
    }

    public static String getSecondDeviceId(boolean flag)
    {
        return (new DeviceIdEncoder(DeviceInfoHolder.getInstance().getSecondaryId())).encode(flag);
    }

    public static String getThirdDeviceId(boolean flag)
    {
        return (new DeviceIdEncoder(DeviceInfoHolder.getInstance().getTertiaryId())).encode(flag);
    }

    public static String getOaidEncoded(boolean flag)
    {
        return (new DeviceIdEncoder(DeviceInfoHolder.getInstance().getOaid())).encode(flag);
    }

    public static String getIccIdEncoded(boolean flag)
    {
        return (new DeviceIdEncoder(DeviceInfoHolder.getInstance().getIccId())).encode(flag);
    }
}
