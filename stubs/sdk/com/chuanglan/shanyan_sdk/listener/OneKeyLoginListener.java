package com.chuanglan.shanyan_sdk.listener;

/**
 * Stand-in for the Shanyan SDK's listener (see OneKeyLoginManager): result of the one-tap login,
 * code 1000 with the token JSON on success.
 */
public interface OneKeyLoginListener {
    void getOneKeyLoginStatus(int code, String result);
}
