/*
 * Stand-in for GSYVideoPlayer's GSYVideoPlayer (com.shuyu:gsyVideoPlayer, not served): the level of the
 * library's player hierarchy that the app names; the work is done in GSYVideoControlView and GSYBaseVideoPlayer.
 */
package com.shuyu.gsyvideoplayer.video.base;

import android.content.Context;
import android.util.AttributeSet;

public abstract class GSYVideoPlayer extends GSYBaseVideoPlayer {
    public GSYVideoPlayer(Context context) {
        super(context);
    }

    public GSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
