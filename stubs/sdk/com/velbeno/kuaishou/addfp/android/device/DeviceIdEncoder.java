package com.velbeno.kuaishou.addfp.android.device;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the encoder of the Kuaishou device-fingerprint helper (vendor code, not served):
 * encode(true) gives the id as Base64 text, encode(false) the id as it is; a null id gives "".
 */
public class DeviceIdEncoder {
    private final String value;

    public DeviceIdEncoder(String value) {
        this.value = value == null ? "" : value;
    }

    public String encode(boolean base64) {
        return base64 ? Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP) : value;
    }
}
