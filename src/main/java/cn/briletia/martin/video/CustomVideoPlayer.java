/*
 * Extends the GSY standard player with a custom layout that adds a share overlay, mute icons, a
 * play icon and a total-time label. The loading view gets a rotating animation, which is started
 * in the preparing and buffering-show states and cleared in the other states. After the base UI
 * toggle, an inline player opens fullscreen. On each switch between inline and fullscreen, the
 * network listener and the saved seek position are handed to the player being shown. onError and
 * network changes together form a resume path: a stalled player retries, or is parked in state 3
 * until mobile or Wi-Fi returns.
 */
package cn.briletia.martin.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.briletia.common.AppContext;
import cn.briletia.common.net.NetUtil;
import cn.briletia.common.util.DeviceUtils;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.core.R;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.shuyu.gsyvideoplayer.utils.Debuger;
import com.shuyu.gsyvideoplayer.utils.NetInfoModule;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoControlView;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

public class CustomVideoPlayer extends StandardGSYVideoPlayer {
    private ImageView playIcon;
    private ImageView muteIcon, muteSmallIcon;
    private View shareContainer;
    private Animation loadingAnimation;
    /**
     * Position saved by onError from getCurrentPositionWhenPlaying and used as the seek-on-start
     * point when playback restarts. resolveFullVideoShow and resolveNormalVideoShow copy it
     * between the inline and fullscreen players.
     */
    private int seekPosition = 0;
    /**
     * Counts retries in onError on this instance. Example: errors one to three only retry. The
     * fourth raises it to 4, which is above 3, so the cache is cleared and the count returns to 0,
     * and that retry still runs.
     */
    private int retryCount = 0;
    /**
     * Set in seconds by setVideoTotalTime. Both changeUiToCompleteShow and setVideoTotalTime
     * multiply it by 1000 before display.
     */
    private int videoTotalTime;
    private View startIconView;
    private View shareButton;
    private TextView remainTimeView;
    /**
     * Optional: when it is null, start and share clicks only do the player's own work.
     * onClickUiToggle passes it on to the fullscreen player.
     */
    private ShareIconListener shareListener;


    public CustomVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomVideoPlayer(Context context) {
        super(context);
    }

    @Override
    protected void changeUiToClear() {
        super.changeUiToClear();
        // The loading animation is only driven when the layout's loading view is an ImageView.
        // clearAnimation stops the rotation, and reset rewinds it so the next start begins from
        // its first frame. The same pair follows the base call in each state other than
        // preparing-show and buffering-show.
        if (mLoadingProgressBar instanceof ImageView) {
            mLoadingProgressBar.clearAnimation();
            loadingAnimation.reset();
        }
    }

    @Override
    protected void changeUiToCompleteClear() {
        super.changeUiToCompleteClear();
        if (mLoadingProgressBar instanceof ImageView) {
            mLoadingProgressBar.clearAnimation();
            loadingAnimation.reset();
        }
    }

    /**
     * Replaces the base layout instead of extending it. It shows the share overlay, hides the
     * start button and loading view, and shows the thumbnail layout.
     */
    @Override
    protected void changeUiToCompleteShow() {
        Debuger.printfLog("changeUiToCompleteShow");
        setViewShowState(shareContainer, VISIBLE);
        setViewShowState(mStartButton, INVISIBLE);
        setViewShowState(mLoadingProgressBar, INVISIBLE);
        // onClickUiToggle can move the thumbnail to the fullscreen player. Removing it from its
        // current parent first lets addView attach it here, since a view can have only one parent.
        if (mThumbImageViewLayout.getChildCount() == 0 && mThumbImageView != null) {
            ((ViewGroup) mThumbImageView.getParent()).removeAllViews();
            mThumbImageViewLayout.addView(mThumbImageView);
        }
        setViewShowState(mThumbImageViewLayout, VISIBLE);
        setViewShowState(mBottomProgressBar, INVISIBLE);
        setViewShowState(mLockScreen, (mIfCurrentIsFullscreen && mNeedLockFull) ? VISIBLE : GONE);
        // The top and bottom bars stay visible after completion only in fullscreen.
        if (mIfCurrentIsFullscreen) {
            setViewShowState(mTopContainer, VISIBLE);
            setViewShowState(mBottomContainer, VISIBLE);
        } else {
            setViewShowState(mTopContainer, INVISIBLE);
            setViewShowState(mBottomContainer, INVISIBLE);
        }
        if (mLoadingProgressBar instanceof ImageView) {
            mLoadingProgressBar.clearAnimation();
            loadingAnimation.reset();
        }
        if (remainTimeView != null)
            remainTimeView.setText(CommonUtil.stringForTime(videoTotalTime * 1000));
        updateStartImage();
    }

    @Override
    protected void changeUiToError() {
        super.changeUiToError();
        if (mLoadingProgressBar instanceof ImageView) {
            mLoadingProgressBar.clearAnimation();
            loadingAnimation.reset();
        }
    }

    @Override
    protected void changeUiToNormal() {
        super.changeUiToNormal();
        if (mLoadingProgressBar instanceof ImageView) {
            mLoadingProgressBar.clearAnimation();
            loadingAnimation.reset();
        }
        // Hides the share overlay again when returning to the normal state; the playing and
        // preparing states hide it as well.
        setViewShowState(shareContainer, GONE);
    }

    @Override
    protected void changeUiToPauseShow() {
        super.changeUiToPauseShow();
        if (mLoadingProgressBar instanceof ImageView) {
            mLoadingProgressBar.clearAnimation();
            loadingAnimation.reset();
        }
    }

    @Override
    protected void changeUiToPlayingBufferingClear() {
        super.changeUiToPlayingBufferingClear();
        if (mLoadingProgressBar instanceof ImageView) {
            mLoadingProgressBar.clearAnimation();
            loadingAnimation.reset();
        }
    }

    @Override
    protected void changeUiToPlayingBufferingShow() {
        super.changeUiToPlayingBufferingShow();
        if (mLoadingProgressBar instanceof ImageView) {
            // Starts the rotation after the base has shown the loading view; the clearing states
            // stop it.
            mLoadingProgressBar.startAnimation(loadingAnimation);
        }
    }

    /**
     * Fullscreen keeps the base layout but hides the start button. Inline playback hides the bars,
     * start button, loading view and thumbnail, and shows only the bottom progress bar.
     */
    @Override
    protected void changeUiToPlayingShow() {
        setViewShowState(shareContainer, GONE);
        if (mIfCurrentIsFullscreen) {
            super.changeUiToPlayingShow();
            setViewShowState(mStartButton, INVISIBLE);
        } else {
            Debuger.printfLog("changeUiToPlayingShow");
            setViewShowState(mTopContainer, INVISIBLE);
            setViewShowState(mBottomContainer, INVISIBLE);
            setViewShowState(mStartButton, INVISIBLE);
            setViewShowState(mLoadingProgressBar, INVISIBLE);
            setViewShowState(mThumbImageViewLayout, INVISIBLE);
            setViewShowState(mBottomProgressBar, VISIBLE);
            setViewShowState(mLockScreen, (mIfCurrentIsFullscreen && mNeedLockFull) ? VISIBLE : GONE);
            updateStartImage();
        }
        if (mLoadingProgressBar instanceof ImageView) {
            mLoadingProgressBar.clearAnimation();
            loadingAnimation.reset();
        }
    }

    @Override
    protected void changeUiToPrepareingClear() {
        super.changeUiToPrepareingClear();
        if (mLoadingProgressBar instanceof ImageView) {
            mLoadingProgressBar.clearAnimation();
            loadingAnimation.reset();
        }
    }

    /**
     * Same split as changeUiToPlayingShow, except that the inline branch shows the loading view.
     * The rotation then starts in both branches.
     */
    @Override
    protected void changeUiToPreparingShow() {
        setViewShowState(shareContainer, GONE);
        if (mIfCurrentIsFullscreen) {
            super.changeUiToPreparingShow();
        } else {
            Debuger.printfLog("changeUiToPreparingShow");
            setViewShowState(mTopContainer, INVISIBLE);
            setViewShowState(mBottomContainer, INVISIBLE);
            setViewShowState(mStartButton, INVISIBLE);
            setViewShowState(mLoadingProgressBar, VISIBLE);
            setViewShowState(mThumbImageViewLayout, INVISIBLE);
            setViewShowState(mBottomProgressBar, VISIBLE);
            setViewShowState(mLockScreen, GONE);
        }
        if (mLoadingProgressBar instanceof ImageView) {
            mLoadingProgressBar.startAnimation(loadingAnimation);
        }
    }

    @Override
    protected void clickStartIcon() {
        // The base acts on the click first, and only then is the listener told.
        super.clickStartIcon();
        if (shareListener != null)
            shareListener.onStartClick();
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_custom_video_player;
    }

    @Override
    protected void createNetWorkState() {
        // Builds the network watcher once per player, using the application context. mNetSate
        // holds the last known connection type and is seeded after construction, so the first
        // callback is compared against the real current type.
        if (mNetInfoModule == null) {
            mNetInfoModule = new NetInfoModule(AppContext.getContext(), new NetInfoModule.NetChangeListener() {
                @Override
                public void changed(String state) {
                    // Only a change of type counts. Switching to MOBILE or WIFI shows a toast when
                    // the app is on top, then calls resumePlayback; any other type is only
                    // recorded.
                    if (!mNetSate.equals(state)) {
                        mNetChanged = true;
                        if (state.equals("MOBILE")) {
                            if (DeviceUtils.isAppOnTop(AppContext.getContext()))
                                ToastUtils.makeToast(mContext, "\u4e3b\u4eba\uff0c\u60a8\u73b0\u5728\u662f\u975eWIFI\u73af\u5883\u4e0b\u4e86\u54e6\uff01").show();
                            resumePlayback();
                        } else if (state.equals("WIFI")) {
                            if (DeviceUtils.isAppOnTop(AppContext.getContext()))
                                ToastUtils.makeToast(mContext, "\u4e3b\u4eba\uff0c\u60a8\u5df2\u7ecf\u662fWIFI\u73af\u5883\u64ad\u653e\u5566").show();
                            resumePlayback();
                        }
                        // Recorded after handling, so a later callback with the same type is
                        // ignored.
                        mNetSate = state;
                    }
                }
            });
            mNetSate = mNetInfoModule.getCurrentConnectionType();
        }
    }

    public ShareIconListener getOnClickShareIconListener() {
        return shareListener;
    }

    public String getUrl() {
        return mOriginUrl;
    }

    @Override
    public void hideAllWidget() {
        super.hideAllWidget();
    }

    @Override
    protected void init(final Context context) {
        // After super.init the views come from view_custom_video_player. playIcon, the transparent
        // start view, the share button and both mute icons send their clicks to onClick below. The
        // loading animation is loaded once here and reused by every state change.
        super.init(context);

        shareContainer = findViewById(R.id.share_container);
        startIconView = findViewById(R.id.iv_video_start_transparent);
        startIconView.setOnClickListener(this);
        shareButton = findViewById(R.id.iv_video_share);
        shareButton.setOnClickListener(this);
        playIcon = findViewById(R.id.play_icon);
        playIcon.setOnClickListener(this);
        remainTimeView = findViewById(R.id.video_remain_time);
        muteIcon = findViewById(R.id.mute_icon);
        muteIcon.setOnClickListener(this);
        muteSmallIcon = findViewById(R.id.mute_icon_small);
        muteSmallIcon.setOnClickListener(this);
        loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.video_loading_rotate);
    }

    /**
     * Fades both bars in with one shared alpha animation, then makes them visible.
     */
    public void showControls() {
        Animation showAnimation = AnimationUtils.loadAnimation(mContext, R.anim.alpha_in);
        mTopContainer.startAnimation(showAnimation);
        mBottomContainer.startAnimation(showAnimation);
        setViewShowState(mBottomContainer, VISIBLE);
        setViewShowState(mTopContainer, VISIBLE);
    }

    /**
     * Leaves only the bottom progress bar showing. It runs when entering or leaving fullscreen and
     * when parking after a network loss.
     */
    public void hideControls() {
        setViewShowState(mBottomContainer, INVISIBLE);
        setViewShowState(mTopContainer, INVISIBLE);
        setViewShowState(mBottomProgressBar, VISIBLE);
    }

    /**
     * Mute is read from and written to the shared GSYVideoManager instance rather than to this
     * view; the icons are then set to match the new value.
     */
    private void toggleMute() {
        boolean isMuted = GSYVideoManager.instance().isNeedMute();
        GSYVideoManager.instance().setNeedMute(!isMuted);

        updateMuteIcons(!isMuted);
    }

    /**
     * Changes only the two icon images, not the mute setting itself.
     */
    public void updateMuteIcons(boolean isMuted) {
        muteIcon.setImageResource(isMuted ? R.drawable.video_muted : R.drawable.video_sound_on);
        muteSmallIcon.setImageResource(isMuted ? R.drawable.video_muted_small : R.drawable.video_sound_on_small);
    }

    @Override
    public void onBackFullscreen() {
        // Hides the controls on this view and on the player from getCurrentPlayer before the base
        // switches back to the inline view.
        hideControls();
        CustomVideoPlayer originalVideo = (CustomVideoPlayer) getCurrentPlayer();
        if (originalVideo != null)
            originalVideo.hideControls();
        super.onBackFullscreen();
    }

    @Override
    public void onClick(View v) {
        // Custom ids are handled here and any other id falls through to the base, so the base's
        // own controls keep working. The play icon and the transparent start view both go through
        // clickStartIcon, and both mute icons toggle.
        switch (v.getId()) {
            case R.id.play_icon:
            case R.id.iv_video_start_transparent:
                clickStartIcon();
                break;
            case R.id.mute_icon_small:
            case R.id.mute_icon:
                toggleMute();
                break;
            case R.id.iv_video_share:
                notifyShareClick();
                break;
            default:
                super.onClick(v);
                break;

        }
    }

    @Override
    protected void onClickUiToggle(MotionEvent e) {
        super.onClickUiToggle(e);
        // Already fullscreen: only the base toggle applies.
        if (mIfCurrentIsFullscreen)
            return;
        // The thumbnail is taken out of this player's layout and out of any other parent, then
        // handed to the fullscreen view. The fullscreen copy hides its time label and small mute
        // icon, inherits the share listener and starts with its controls hidden.
        GSYVideoControlView view = startWindowFullscreen(mContext, false, true);
        View thumbImageView = getThumbImageView();
        mThumbImageViewLayout.removeView(thumbImageView);
        if (null != thumbImageView && thumbImageView.getParent() instanceof ViewGroup)
            ((ViewGroup) thumbImageView.getParent()).removeView(thumbImageView);
        if (view != null) {
            view.setThumbImageView(thumbImageView);
        }
        if (view instanceof CustomVideoPlayer) {
            CustomVideoPlayer customView = (CustomVideoPlayer) view;
            customView.setRemainTimeVisibility(GONE);
            customView.setMuteSmallVisibility(GONE);
            customView.setOnClickShareIconListener(getOnClickShareIconListener());
            customView.hideControls();
        }


    }

    @Override
    public void onError(int what, int extra) {
        // Only code -10000 takes the custom path, and only while mNetSate is NONE or the player is
        // playing; every other error goes to the base. The position is saved on the player from
        // getCurrentPlayer. The retry or a later resume restarts from there.
        if (what == -10000 && (mNetSate.equals("NONE") || mCurrentState == CURRENT_STATE_PLAYING)) {
            CustomVideoPlayer originalVideo = (CustomVideoPlayer) getCurrentPlayer();
            originalVideo.seekPosition = (int) originalVideo.getCurrentPositionWhenPlaying();
            //弱网状态
            if (mNetSate.equals("MOBILE") || mNetSate.equals("WIFI")) {
                retryCount++;
                if (retryCount > 3) {
                    originalVideo.clearCurrentCache();
                    retryCount = 0;
                }
                // Setting the seek before startPlayLogic makes the restart continue at the saved
                // position instead of at zero.
                originalVideo.setSeekOnStart(originalVideo.seekPosition);
                originalVideo.startPlayLogic();
            } else {
                // no network: park in state 3 so a later network change resumes playback
                originalVideo.setStateAndUi(3);
                hideControls();
            }
            return;
        }
        super.onError(what, extra);
    }

    @Override
    protected void resolveFullVideoShow(Context context, GSYBaseVideoPlayer fullVideoPlayer, FrameLayout frameLayout) {
        // Hands network watching to the new fullscreen player, which creates and starts its own
        // listener and takes this player's seekPosition. This player then stops listening, so only
        // the player now shown reacts to network changes.
        super.resolveFullVideoShow(context, fullVideoPlayer, frameLayout);
        CustomVideoPlayer customFull = (CustomVideoPlayer) fullVideoPlayer;
        customFull.createNetWorkState();
        customFull.listenerNetWorkState();
        customFull.seekPosition = this.seekPosition;
        unListenerNetWorkState();

    }

    @Override
    protected void resolveNormalVideoShow(View oldF, ViewGroup vp, GSYVideoPlayer gsyVideoPlayer) {
        // Reverse of resolveFullVideoShow: this inline player listens again and takes back the
        // fullscreen player's seekPosition, which onError may have changed meanwhile.
        super.resolveNormalVideoShow(oldF, vp, gsyVideoPlayer);
        CustomVideoPlayer fullscreenPlayer = (CustomVideoPlayer) gsyVideoPlayer;
        createNetWorkState();
        listenerNetWorkState();
        this.seekPosition = fullscreenPlayer.seekPosition;
        fullscreenPlayer.unListenerNetWorkState();

    }

    public void setMuteSmallVisibility(int state) {
        if (muteSmallIcon != null)
            muteSmallIcon.setVisibility(state);
    }

    public void setOnClickShareIconListener(ShareIconListener shareListener) {
        this.shareListener = shareListener;
    }

    public void setRemainTimeVisibility(int state) {
        if (remainTimeView != null)
            remainTimeView.setVisibility(state);
    }

    public void setShareBtnVisibility(int state) {
        shareButton.setVisibility(state);
    }

    /**
     * Example: 125 is passed to stringForTime as 125000 ms. Values above 2147483 overflow int when
     * multiplied by 1000.
     */
    public void setVideoTotalTime(int videoTotalTime) {
        this.videoTotalTime = videoTotalTime;
        if (remainTimeView != null)
            remainTimeView.setText(CommonUtil.stringForTime(videoTotalTime * 1000));
    }

    @Override
    protected void showWifiDialog() {
        // Replaces the base prompt. With no network, only a toast is shown and playback does not
        // start. With any network, mobile included, playback starts without asking.
        if (!NetUtil.isNetworkAvailable(mContext)) {
            ToastUtils.makeToast(mContext, "\u4e3b\u4eba\uff0c\u60a8\u6b63\u5728\u65e0\u7f51\u73af\u5883\u54e6").show();
            return;
        }
        startPlayLogic();
    }

    @Override
    protected void updateStartImage() {
        // The big start button gets the same image in every state. Only playIcon changes: pause
        // while playing, play otherwise.
        if (mStartButton instanceof ImageView) {
            ImageView imageView = (ImageView) mStartButton;
            if (mCurrentState == CURRENT_STATE_PLAYING) {
                imageView.setImageResource(R.drawable.ic_video_play_big);
            } else if (mCurrentState == CURRENT_STATE_ERROR) {
                imageView.setImageResource(R.drawable.ic_video_play_big);
            } else {
                imageView.setImageResource(R.drawable.ic_video_play_big);
            }
        }
        if (mCurrentState == CURRENT_STATE_PLAYING) {
            playIcon.setImageResource(R.drawable.video_pause_icon);
        } else if (mCurrentState == CURRENT_STATE_ERROR) {
            playIcon.setImageResource(R.drawable.video_play_icon);
        } else {
            playIcon.setImageResource(R.drawable.video_play_icon);
        }
    }

    private void notifyShareClick() {
        if (shareListener != null)
            shareListener.onShareClick();
    }

    private void resumePlayback() {
        // Acts only when the player from getCurrentPlayer is in state 3, which onError sets when
        // the network is gone. It then restarts from the saved seekPosition. In any other state, a
        // network change leaves playback alone.
        CustomVideoPlayer originalVideo = (CustomVideoPlayer) getCurrentPlayer();
        if (originalVideo.getCurrentState() == 3) {
            originalVideo.setSeekOnStart(originalVideo.seekPosition);
            originalVideo.startPlayLogic();
        }
    }


}
