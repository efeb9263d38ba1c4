/*
 * Stand-in for GSYVideoPlayer's GSYVideoControlView (com.shuyu:gsyVideoPlayer, not served by any registry).
 * Written from the app's calls only: a small working player view on android.widget.VideoView (MediaPlayer)
 * with a thumbnail, a start button, top/bottom bars, a loading view and a bottom progress bar. The states and
 * their numbers follow the library's (0 normal, 1 preparing, 2 playing, 3 buffering, 5 paused, 6 complete,
 * 7 error); the changeUiTo* hooks show the controls of each state (see StandardGSYVideoPlayer).
 * A subclass layout (getLayoutId) is searched for the library's view ids by name: start, surface_container,
 * thumb, layout_top, layout_bottom, loading, bottom_progressbar, lock_screen, title, back, fullscreen.
 * A VideoAllCallBack hears the start from the cover, prepared, play errors and full screen in and out.
 */
package com.shuyu.gsyvideoplayer.video.base;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.utils.NetInfoModule;

import java.io.File;

public abstract class GSYVideoControlView extends FrameLayout implements View.OnClickListener, GSYVideoManager.Playback {
    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PLAYING_BUFFERING_START = 3;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;

    protected Context mContext;
    protected int mCurrentState = -1;
    protected String mOriginUrl;
    protected String mUrl;
    protected String mTitle;
    protected long mSeekOnStart = -1;
    protected boolean mCacheWithPlay;
    protected boolean mIfCurrentIsFullscreen = false;
    protected boolean mNeedLockFull = false;
    protected boolean mIsTouchWiget = true;
    protected boolean mRotateViewAuto = true;
    protected boolean mLockLand = false;
    protected boolean mShowFullAnimation = true;
    protected int mDismissControlTime = 2500;
    protected int mPlayPosition = -22;
    protected String mPlayTag = "";
    protected boolean mNeedMute = false;

    protected NetInfoModule mNetInfoModule;
    protected String mNetSate = "NORMAL";
    protected boolean mNetChanged = false;

    protected View mStartButton;
    protected ViewGroup mSurfaceContainer;
    protected RelativeLayout mThumbImageViewLayout;
    protected View mThumbImageView;
    protected ViewGroup mTopContainer;
    protected ViewGroup mBottomContainer;
    protected View mLoadingProgressBar;
    protected ProgressBar mBottomProgressBar;
    protected ImageView mLockScreen;
    protected TextView mTitleTextView;
    protected ImageView mBackButton;
    protected ImageView mFullscreenButton;

    protected VideoView mVideoView;
    protected MediaPlayer mMediaPlayer;
    protected VideoAllCallBack mVideoAllCallBack;

    private final Runnable dismissControlTask = new Runnable() {
        @Override
        public void run() {
            if (mCurrentState == CURRENT_STATE_PLAYING) {
                hideAllWidget();
                setViewShowState(mBottomProgressBar, VISIBLE);
            }
        }
    };

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (mVideoView != null && mCurrentState == CURRENT_STATE_PLAYING && mBottomProgressBar != null) {
                int duration = mVideoView.getDuration();
                if (duration > 0) {
                    mBottomProgressBar.setProgress((int) (100L * mVideoView.getCurrentPosition() / duration));
                }
                postDelayed(this, 300);
            }
        }
    };

    public GSYVideoControlView(Context context) {
        super(context);
        init(context);
    }

    public GSYVideoControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /** The layout of the player; 0 builds the default one in code. */
    public int getLayoutId() {
        return 0;
    }

    protected void init(Context context) {
        mContext = context;
        int layoutId = getLayoutId();
        if (layoutId != 0) {
            LayoutInflater.from(context).inflate(layoutId, this);
        } else {
            buildDefaultLayout(context);
        }
        mStartButton = findByName("start");
        mSurfaceContainer = findByName("surface_container");
        mThumbImageViewLayout = findByName("thumb");
        mTopContainer = findByName("layout_top");
        mBottomContainer = findByName("layout_bottom");
        mLoadingProgressBar = findByName("loading");
        mBottomProgressBar = findByName("bottom_progressbar");
        mLockScreen = findByName("lock_screen");
        mTitleTextView = findByName("title");
        mBackButton = findByName("back");
        mFullscreenButton = findByName("fullscreen");

        if (mSurfaceContainer == null) {
            mSurfaceContainer = this;
        }
        mVideoView = new VideoView(context);
        mSurfaceContainer.addView(mVideoView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        mSurfaceContainer.setOnClickListener(this);
        setOnClick(mStartButton);
        setOnClick(mThumbImageViewLayout);
        setOnClick(mBackButton);
        setOnClick(mFullscreenButton);
        // a subclass's init finds its own views after this: the state's UI comes with setUp
        mCurrentState = CURRENT_STATE_NORMAL;
    }

    private void setOnClick(View view) {
        if (view != null) {
            view.setOnClickListener(this);
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T findByName(String name) {
        int id = getResources().getIdentifier(name, "id", getContext().getPackageName());
        if (id == 0) {
            View view = findViewWithTag(name);
            return (T) view;
        }
        View view = findViewById(id);
        return view != null ? (T) view : (T) findViewWithTag(name);
    }

    private void buildDefaultLayout(Context context) {
        FrameLayout surface = new FrameLayout(context);
        surface.setTag("surface_container");
        surface.setBackgroundColor(Color.BLACK);
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        RelativeLayout thumb = new RelativeLayout(context);
        thumb.setTag("thumb");
        addView(thumb, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout top = new LinearLayout(context);
        top.setTag("layout_top");
        top.setGravity(Gravity.CENTER_VERTICAL);
        ImageView back = new ImageView(context);
        back.setTag("back");
        back.setImageResource(android.R.drawable.ic_media_previous);
        top.addView(back);
        TextView title = new TextView(context);
        title.setTag("title");
        title.setTextColor(Color.WHITE);
        top.addView(title);
        addView(top, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        LinearLayout bottom = new LinearLayout(context);
        bottom.setTag("layout_bottom");
        bottom.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        ImageView fullscreen = new ImageView(context);
        fullscreen.setTag("fullscreen");
        fullscreen.setImageResource(android.R.drawable.ic_menu_crop);
        bottom.addView(fullscreen);
        addView(bottom, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        ImageView start = new ImageView(context);
        start.setTag("start");
        start.setImageResource(android.R.drawable.ic_media_play);
        addView(start, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        ProgressBar loading = new ProgressBar(context);
        loading.setTag("loading");
        addView(loading, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        ProgressBar bottomProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        bottomProgress.setTag("bottom_progressbar");
        bottomProgress.setMax(100);
        addView(bottomProgress, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (2 * getResources().getDisplayMetrics().density), Gravity.BOTTOM));

        ImageView lock = new ImageView(context);
        lock.setTag("lock_screen");
        lock.setImageResource(android.R.drawable.ic_lock_lock);
        addView(lock, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL));
    }

    public boolean setUp(String url, boolean cacheWithPlay, File cachePath, String title) {
        mOriginUrl = url;
        mUrl = url;
        mCacheWithPlay = cacheWithPlay;
        mTitle = title;
        if (mTitleTextView != null) {
            mTitleTextView.setText(title);
        }
        setStateAndUi(CURRENT_STATE_NORMAL);
        return true;
    }

    public void startPlayLogic() {
        if (mUrl == null || mUrl.isEmpty()) {
            setStateAndUi(CURRENT_STATE_ERROR);
            return;
        }
        GSYVideoManager.instance().setCurrent(this);
        setStateAndUi(CURRENT_STATE_PREPAREING);
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mMediaPlayer = mp;
                applyMute(GSYVideoManager.instance().isNeedMute());
                if (mSeekOnStart > 0) {
                    mVideoView.seekTo((int) mSeekOnStart);
                    mSeekOnStart = -1;
                }
                mVideoView.start();
                setStateAndUi(CURRENT_STATE_PLAYING);
                if (mVideoAllCallBack != null) {
                    mVideoAllCallBack.onPrepared(mOriginUrl, mTitle, GSYVideoControlView.this);
                }
            }
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                setStateAndUi(CURRENT_STATE_AUTO_COMPLETE);
            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                GSYVideoControlView.this.onError(what, extra);
                return true;
            }
        });
        mVideoView.setVideoPath(mUrl);
    }

    public void onError(int what, int extra) {
        setStateAndUi(CURRENT_STATE_ERROR);
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onPlayError(mOriginUrl, mTitle, this);
        }
    }

    protected void clickStartIcon() {
        switch (mCurrentState) {
            case CURRENT_STATE_NORMAL:
            case CURRENT_STATE_ERROR:
                if (mNetInfoModule != null && "MOBILE".equals(mNetSate)) {
                    showWifiDialog();
                } else {
                    startPlayLogic();
                }
                break;
            case CURRENT_STATE_PLAYING:
                onVideoPause();
                break;
            case CURRENT_STATE_PAUSE:
                onVideoResume();
                break;
            case CURRENT_STATE_AUTO_COMPLETE:
                startPlayLogic();
                break;
            default:
                break;
        }
    }

    /** Asked before playing on mobile data; plays without asking unless a subclass asks. */
    protected void showWifiDialog() {
        startPlayLogic();
    }

    public void setStateAndUi(int state) {
        mCurrentState = state;
        removeCallbacks(progressTask);
        removeCallbacks(dismissControlTask);
        switch (state) {
            case CURRENT_STATE_NORMAL:
                changeUiToNormal();
                break;
            case CURRENT_STATE_PREPAREING:
                changeUiToPreparingShow();
                break;
            case CURRENT_STATE_PLAYING:
                changeUiToPlayingShow();
                post(progressTask);
                if (mIsTouchWiget || mDismissControlTime > 0) {
                    postDelayed(dismissControlTask, mDismissControlTime);
                }
                break;
            case CURRENT_STATE_PLAYING_BUFFERING_START:
                changeUiToPlayingBufferingShow();
                break;
            case CURRENT_STATE_PAUSE:
                changeUiToPauseShow();
                break;
            case CURRENT_STATE_AUTO_COMPLETE:
                changeUiToCompleteShow();
                break;
            case CURRENT_STATE_ERROR:
                changeUiToError();
                break;
            default:
                break;
        }
    }

    public int getCurrentState() {
        return mCurrentState;
    }

    protected void setViewShowState(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    protected abstract void changeUiToNormal();

    protected abstract void changeUiToPreparingShow();

    protected abstract void changeUiToPlayingShow();

    protected abstract void changeUiToPlayingBufferingShow();

    protected abstract void changeUiToPauseShow();

    protected abstract void changeUiToCompleteShow();

    protected abstract void changeUiToError();

    protected void changeUiToClear() {
        hideAllWidget();
    }

    protected void changeUiToCompleteClear() {
        hideAllWidget();
        setViewShowState(mThumbImageViewLayout, VISIBLE);
    }

    protected void changeUiToPlayingBufferingClear() {
        hideAllWidget();
        setViewShowState(mLoadingProgressBar, VISIBLE);
    }

    protected void changeUiToPrepareingClear() {
        hideAllWidget();
        setViewShowState(mLoadingProgressBar, VISIBLE);
    }

    protected void updateStartImage() {
        if (mStartButton instanceof ImageView) {
            ((ImageView) mStartButton).setImageResource(mCurrentState == CURRENT_STATE_PLAYING
                    ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        }
    }

    /** In pause the video view keeps showing the paused frame over the thumbnail. */
    protected void updatePauseCover() {
        setViewShowState(mThumbImageViewLayout, INVISIBLE);
    }

    public void hideAllWidget() {
        setViewShowState(mTopContainer, INVISIBLE);
        setViewShowState(mBottomContainer, INVISIBLE);
        setViewShowState(mStartButton, INVISIBLE);
        setViewShowState(mLoadingProgressBar, INVISIBLE);
        setViewShowState(mThumbImageViewLayout, INVISIBLE);
        setViewShowState(mBottomProgressBar, INVISIBLE);
        setViewShowState(mLockScreen, GONE);
    }

    /** A tap on the video shows or hides the controls. */
    protected void onClickUiToggle(MotionEvent e) {
        if (mBottomContainer != null && mBottomContainer.getVisibility() == VISIBLE) {
            hideAllWidget();
            setViewShowState(mBottomProgressBar, VISIBLE);
        } else {
            setStateAndUi(mCurrentState);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mStartButton) {
            clickStartIcon();
        } else if (v == mThumbImageViewLayout) {
            if (mCurrentState == CURRENT_STATE_NORMAL || mCurrentState == CURRENT_STATE_AUTO_COMPLETE) {
                // the cover starts the video without the start button's own click
                if (mVideoAllCallBack != null) {
                    mVideoAllCallBack.onClickStartThumb(mOriginUrl, mTitle, this);
                }
                if (mNetInfoModule != null && "MOBILE".equals(mNetSate)) {
                    showWifiDialog();
                } else {
                    startPlayLogic();
                }
            }
        } else if (v == mSurfaceContainer) {
            if (mIsTouchWiget || mIfCurrentIsFullscreen) {
                onClickUiToggle(null);
            }
        } else if (v == mBackButton) {
            if (mIfCurrentIsFullscreen) {
                onBackFullscreen();
            }
        }
    }

    public void onBackFullscreen() {
    }

    public long getCurrentPositionWhenPlaying() {
        return mVideoView == null ? 0 : mVideoView.getCurrentPosition();
    }

    /** Nothing is cached beside the playing stream, so there is nothing to clear. */
    public void clearCurrentCache() {
        mSeekOnStart = -1;
    }

    public void setVideoAllCallBack(VideoAllCallBack videoAllCallBack) {
        this.mVideoAllCallBack = videoAllCallBack;
    }

    public void setSeekOnStart(long seekOnStart) {
        this.mSeekOnStart = seekOnStart;
    }

    protected void createNetWorkState() {
        if (mNetInfoModule == null) {
            mNetInfoModule = new NetInfoModule(mContext, new NetInfoModule.NetChangeListener() {
                @Override
                public void changed(String state) {
                    if (!mNetSate.equals(state)) {
                        mNetChanged = true;
                    }
                    mNetSate = state;
                }
            });
            mNetSate = mNetInfoModule.getCurrentConnectionType();
        }
    }

    protected void listenerNetWorkState() {
        if (mNetInfoModule != null) {
            mNetInfoModule.onHostResume();
        }
    }

    protected void unListenerNetWorkState() {
        if (mNetInfoModule != null) {
            mNetInfoModule.onHostPause();
        }
    }

    public View getThumbImageView() {
        return mThumbImageView;
    }

    public void setThumbImageView(View view) {
        if (mThumbImageViewLayout != null && view != null) {
            mThumbImageView = view;
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            mThumbImageViewLayout.removeAllViews();
            mThumbImageViewLayout.addView(view, new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public TextView getTitleTextView() {
        return mTitleTextView;
    }

    public ImageView getBackButton() {
        return mBackButton;
    }

    public ImageView getFullscreenButton() {
        return mFullscreenButton;
    }

    public void setIsTouchWiget(boolean isTouchWiget) {
        this.mIsTouchWiget = isTouchWiget;
    }

    public void setNeedLockFull(boolean needLockFull) {
        this.mNeedLockFull = needLockFull;
    }

    public void setRotateViewAuto(boolean rotateViewAuto) {
        this.mRotateViewAuto = rotateViewAuto;
    }

    public void setLockLand(boolean lockLand) {
        this.mLockLand = lockLand;
    }

    public void setShowFullAnimation(boolean showFullAnimation) {
        this.mShowFullAnimation = showFullAnimation;
    }

    public void setDismissControlTime(int dismissControlTime) {
        this.mDismissControlTime = dismissControlTime;
    }

    public void setPlayTag(String playTag) {
        this.mPlayTag = playTag;
    }

    public void setPlayPosition(int playPosition) {
        this.mPlayPosition = playPosition;
    }

    public int getPlayPosition() {
        return mPlayPosition;
    }

    public String getPlayTag() {
        return mPlayTag;
    }

    @Override
    public void onVideoPause() {
        if (mCurrentState == CURRENT_STATE_PLAYING && mVideoView.canPause()) {
            mVideoView.pause();
            setStateAndUi(CURRENT_STATE_PAUSE);
        }
    }

    @Override
    public void onVideoResume() {
        if (mCurrentState == CURRENT_STATE_PAUSE) {
            mVideoView.start();
            setStateAndUi(CURRENT_STATE_PLAYING);
        }
    }

    @Override
    public void releaseVideo() {
        mVideoView.stopPlayback();
        mMediaPlayer = null;
        GSYVideoManager.instance().clearCurrent(this);
        setStateAndUi(CURRENT_STATE_NORMAL);
    }

    @Override
    public void applyMute(boolean mute) {
        mNeedMute = mute;
        if (mMediaPlayer != null) {
            float volume = mute ? 0f : 1f;
            try {
                mMediaPlayer.setVolume(volume, volume);
            } catch (IllegalStateException ignored) {
                // the player was released in between
            }
        }
    }

    @Override
    public boolean backFromFull(Context context) {
        return false;
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(progressTask);
        removeCallbacks(dismissControlTask);
        super.onDetachedFromWindow();
    }
}
