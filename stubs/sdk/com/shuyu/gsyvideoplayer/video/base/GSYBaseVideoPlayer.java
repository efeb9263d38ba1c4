/*
 * Stand-in for GSYVideoPlayer's GSYBaseVideoPlayer (com.shuyu:gsyVideoPlayer, not served). Written from the
 * app's calls: full screen. A copy of the player (same class) is laid over the activity's content and goes on
 * playing from the inline player's position; leaving full screen hands the position back.
 */
package com.shuyu.gsyvideoplayer.video.base;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.shuyu.gsyvideoplayer.GSYVideoManager;

public abstract class GSYBaseVideoPlayer extends GSYVideoControlView {
    /** The inline player a full-screen copy came from (set on the copy). */
    protected GSYBaseVideoPlayer mSourcePlayer;
    /** The full-screen copy of this inline player while it shows. */
    protected GSYBaseVideoPlayer mFullPlayer;

    public GSYBaseVideoPlayer(Context context) {
        super(context);
    }

    public GSYBaseVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** The player the user sees: the full-screen copy while it shows, else this one. */
    public GSYBaseVideoPlayer getCurrentPlayer() {
        return mFullPlayer != null ? mFullPlayer : this;
    }

    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        Activity activity = findActivity(context);
        if (activity == null || mFullPlayer != null) {
            return mFullPlayer;
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        GSYBaseVideoPlayer full;
        try {
            full = getClass().getConstructor(Context.class).newInstance(activity);
        } catch (Exception e) {
            return null;
        }
        FrameLayout frameLayout = new FrameLayout(activity);
        frameLayout.setBackgroundColor(Color.BLACK);
        frameLayout.addView(full, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        content.addView(frameLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        full.mIfCurrentIsFullscreen = true;
        full.mSourcePlayer = this;
        full.mNeedLockFull = mNeedLockFull;
        full.mIsTouchWiget = mIsTouchWiget;
        full.mVideoAllCallBack = mVideoAllCallBack;
        full.setUp(mOriginUrl, mCacheWithPlay, null, mTitle);
        mFullPlayer = full;
        resolveFullVideoShow(activity, full, frameLayout);
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onEnterFullscreen(mOriginUrl, mTitle, full);
        }
        if (mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PAUSE) {
            long position = getCurrentPositionWhenPlaying();
            mVideoView.pause();
            full.setSeekOnStart(position);
            full.startPlayLogic();
        }
        return full;
    }

    protected void resolveFullVideoShow(Context context, GSYBaseVideoPlayer fullVideoPlayer, FrameLayout frameLayout) {
        fullVideoPlayer.setStateAndUi(fullVideoPlayer.mCurrentState);
    }

    @Override
    public void onBackFullscreen() {
        GSYBaseVideoPlayer source = mIfCurrentIsFullscreen ? mSourcePlayer : this;
        if (source == null || source.mFullPlayer == null) {
            return;
        }
        GSYBaseVideoPlayer full = source.mFullPlayer;
        View frame = (View) full.getParent();
        ViewGroup content = frame == null ? null : (ViewGroup) frame.getParent();
        long position = full.getCurrentPositionWhenPlaying();
        boolean wasPlaying = full.mCurrentState == CURRENT_STATE_PLAYING;
        full.mVideoView.stopPlayback();
        GSYVideoManager.instance().clearCurrent(full);
        if (content != null) {
            content.removeView(frame);
        }
        source.mFullPlayer = null;
        source.resolveNormalVideoShow(frame, content, (GSYVideoPlayer) (full instanceof GSYVideoPlayer ? full : null));
        if (wasPlaying) {
            source.setSeekOnStart(position);
            source.startPlayLogic();
        }
        if (source.mVideoAllCallBack != null) {
            source.mVideoAllCallBack.onQuitFullscreen(source.mOriginUrl, source.mTitle, source);
        }
    }

    protected void resolveNormalVideoShow(View oldF, ViewGroup vp, GSYVideoPlayer gsyVideoPlayer) {
        setStateAndUi(mCurrentState);
    }

    @Override
    public boolean backFromFull(Context context) {
        GSYBaseVideoPlayer source = mIfCurrentIsFullscreen ? mSourcePlayer : this;
        if (source != null && source.mFullPlayer != null) {
            source.mFullPlayer.onBackFullscreen();
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v == mFullscreenButton) {
            if (mIfCurrentIsFullscreen) {
                onBackFullscreen();
            } else {
                startWindowFullscreen(getContext(), true, true);
            }
            return;
        }
        super.onClick(v);
    }
}
