/*
 * Stand-in for GSYVideoPlayer's Debuger (com.shuyu:gsyVideoPlayer, not served). Written from the app's calls:
 * debug logging of the player's UI states.
 */
package com.shuyu.gsyvideoplayer.utils;

import android.util.Log;

public class Debuger {
    private static final String TAG = "GSYVideoPlayer";

    public static void printfLog(String log) {
        Log.d(TAG, log);
    }
}
