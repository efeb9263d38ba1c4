package com.bykv.vk.openvk;

import android.view.View;

/**
 * Stand-in for a Pangle (CSJ) native express ad (vendor aar, not served). The stand-in SDK never
 * delivers one; the type exists for the code that would render it.
 */
public interface TTNtExpressObject {

    interface ExpressVideoListener {
        void onVideoLoad();

        void onVideoError(int errorCode, int extraCode);

        void onVideoStartPlay();

        void onVideoPaused();

        void onVideoComplete();

        void onVideoContinuePlay();

        void onProgressUpdate(long current, long duration);

        void onClickRetry();
    }

    void setVideoListener(ExpressVideoListener listener);

    void render();

    View getExpressNtView();
}
