package com.kwad.sdk.api.model;

/**
 * Stand-in for the Kuaishou ad SDK's splash options (vendor aar, not served): whether the shake
 * and rotate interactions are off.
 */
public class SplashAdExtraData {
    private boolean disableShakeStatus;
    private boolean disableRotateStatus;

    public boolean getDisableShakeStatus() {
        return disableShakeStatus;
    }

    public void setDisableShakeStatus(boolean disableShakeStatus) {
        this.disableShakeStatus = disableShakeStatus;
    }

    public boolean getDisableRotateStatus() {
        return disableRotateStatus;
    }

    public void setDisableRotateStatus(boolean disableRotateStatus) {
        this.disableRotateStatus = disableRotateStatus;
    }
}
