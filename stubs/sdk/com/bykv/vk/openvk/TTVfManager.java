package com.bykv.vk.openvk;

/**
 * Stand-in for the Pangle (CSJ) ad manager (vendor aar, not served). No ad is ever served.
 */
public interface TTVfManager {
}
