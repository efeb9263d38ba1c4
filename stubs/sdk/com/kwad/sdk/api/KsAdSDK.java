package com.kwad.sdk.api;

/**
 * Stand-in for the Kuaishou ad SDK's entry point (vendor aar, not served): hands out the request
 * manager, which reports no fill.
 */
public class KsAdSDK {
    private static final KsLoadManager loadManager = new KsLoadManager();

    public static KsLoadManager getLoadManager() {
        return loadManager;
    }
}
