package com.chuanglan.shanyan_sdk;

import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;

/**
 * Stand-in for the Shanyan (Chuanglan) one-tap login SDK, which no registry serves and which needs
 * the carrier's network and a vendor server. This stand-in never gets a carrier token: opening the
 * one-tap page always fails, so the app stays on its own SMS / password login.
 */
public class OneKeyLoginManager {
    /** Code the SDK gives when the one-tap page could not be opened (no carrier number). */
    public static final int CODE_OPEN_FAILED = 1023;

    private static final OneKeyLoginManager INSTANCE = new OneKeyLoginManager();

    public static OneKeyLoginManager getInstance() {
        return INSTANCE;
    }

    /** The theme of the one-tap page; there is none here. */
    public void setAuthThemeConfig(ShanYanUIConfig config) {
    }

    /**
     * Reports that the one-tap page could not be opened; the login listener is never called, as
     * no token can be had here.
     */
    public void openLoginAuth(boolean isFinish, OpenLoginAuthListener openListener, OneKeyLoginListener loginListener) {
        if (openListener != null) {
            openListener.getOpenLoginAuthStatus(CODE_OPEN_FAILED, "{\"innerDesc\":\"one-tap login is not available\"}");
        }
    }

    /** Closes the one-tap page; there is none here. */
    public void finishAuthActivity() {
    }
}
