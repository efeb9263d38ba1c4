package com.chuanglan.shanyan_sdk.listener;

/**
 * Stand-in for the Shanyan SDK's listener (see OneKeyLoginManager): result of opening the
 * one-tap page.
 */
public interface OpenLoginAuthListener {
    void getOpenLoginAuthStatus(int code, String result);
}
