package com.kwad.sdk.api;

/**
 * Stand-in for the Kuaishou ad SDK's ad image (vendor aar, not served): its address.
 */
public interface KsImage {
    String getImageUrl();
}
