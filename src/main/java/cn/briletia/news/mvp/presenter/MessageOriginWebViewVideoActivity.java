/*
 * Runs a video article page backed by a web view, with a cover mask and play button drawn over it.
 * In _onCreate the mask stub is inflated and its play button and cover are wired to _onClick, then
 * an enter transition runs whose cover image comes from the thumbnail URL in the launch intent. A
 * play or cover click, when the web presenter can go back, sets the button to a spinning disabled
 * icon, calls handleErrorPageClick and pauses the presenter; showNetError restores the big play
 * icon. TransitionManager is configured in showTransitionAnim and released in _onDestroy, and
 * finish is meant to be called twice: once to start the exit transition, then again to close.
 */
package cn.briletia.news.mvp.presenter;

import android.animation.Animator;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import cn.briletia.common.AppContext;
import cn.briletia.core.R;
import cn.briletia.martin.activity.web.BaseWebPresenter;
import cn.briletia.martin.util.ImageLoader;
import cn.briletia.martin.util.transition.config.TransitionCallback;
import cn.briletia.martin.util.transition.config.TransitionConfig;
import cn.briletia.martin.util.transition.core.TransitionManager;
import cn.briletia.common.rx.Result;

import java.util.List;

public class MessageOriginWebViewVideoActivity extends MessageOriginActivity {
    public static final String EXTRA_IMAGE_URL = "extra_thumb_image_url";
    /**
     * Play button inside the inflated mask; its icon and rotate animation show whether a load is
     * in progress.
     */
    private ImageView mBtnPlay;
    private ImageView mIvThumb;
    private ViewStub mMaskStub;
    /**
     * Null until _onCreate inflates the stub, which is why hideVideoMask checks it.
     */
    private View mVideoMaskView;
    /**
     * Set by the first finish call, so the next call reaches super.finish instead of starting the
     * exit transition again.
     */
    private boolean isFinished = false;


    private void showTransitionAnim() {
        // prepare must run before setCallback and enter, since both act on the configuration built
        // here from this activity.
        TransitionManager.prepare(new TransitionConfig(this));
        TransitionManager.setCallback(new TransitionCallback() {
            @Override
            public void onTransitionEnd(View view, Animator animator) {

                // When the enter transition ends, the play button shows the same spinning disabled
                // icon that a play click sets.
                mBtnPlay.setImageResource(R.drawable.ic_video_play_hollow_disable);
                mBtnPlay.startAnimation(AnimationUtils.loadAnimation(AppContext.getContext(), R.anim.rotate));
            }

            @Override
            public void onBindView(View view, int transitionId) {
                // Only the transition view with the img_white_cover id and an ImageView type gets
                // the thumbnail; other bound views are left as they are.
                if(transitionId == R.id.img_white_cover && view instanceof ImageView) {
                    String imageUrl = MessageOriginWebViewVideoActivity.this.getIntent().getStringExtra(EXTRA_IMAGE_URL);
                    // Both placeholder and error use picture_default, so a failed load still shows
                    // the default picture.
                    ImageLoader.loadUrl(MessageOriginWebViewVideoActivity.this, imageUrl).placeholder(R.drawable.picture_default).error(R.drawable.picture_default).into((ImageView) view);
                }

            }
        });

        TransitionManager.enter(this, R.layout.layout_transition_webview_cover);
        ImageView coverView = findViewById(R.id.img_white_cover);
        // This literal is the same key as EXTRA_IMAGE_URL, so the cover shows the same thumbnail
        // as the bound transition view.
        String imageUrl = this.getIntent().getStringExtra("extra_thumb_image_url");
        ImageLoader.loadUrl(this, imageUrl).placeholder(R.drawable.picture_default).error(R.drawable.picture_default).into(coverView);
    }

    public void _onClick(View v) {
        int id = v.getId();
        // The play button and the cover share one handler; every other id goes to the parent.
        if (id == R.id.btn_play || id == R.id.img_white_cover) {
            // When canGoBack is false the click does nothing: no icon change and no pause.
            if (mWebPresenter.canGoBack()) {
                mBtnPlay.setImageResource(R.drawable.ic_video_play_hollow_disable);
                // The rotation keeps running until showNetError clears it.
                mBtnPlay.startAnimation(AnimationUtils.loadAnimation(AppContext.getContext(), R.anim.rotate));
                handleErrorPageClick();
                mWebPresenter.onPause();
            }
        } else {
            super._onClick(v);
        }
    }

    public void _onCreate(Bundle savedInstanceState) {
        super._onCreate(savedInstanceState);
        this.mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mViewIns.setBackgroundVisibility(View.GONE);
        mViewIns.setDividerVisibility(View.GONE);
        mMaskStub = findViewById(R.id.stub_video_mask);
        // A ViewStub inflates only once, so this setup relies on _onCreate running once per
        // instance.
        mVideoMaskView = mMaskStub.inflate();
        mBtnPlay = mVideoMaskView.findViewById(R.id.btn_play);
        mIvThumb = mVideoMaskView.findViewById(R.id.img_white_cover);
        mBtnPlay.setOnClickListener(this);
        mIvThumb.setOnClickListener(this);
        // The transition starts last because its end callback uses mBtnPlay, which must already be
        // assigned.
        showTransitionAnim();
    }

    public void _onDestroy() {
        super._onDestroy();
        // Released after the parent teardown so the shared transition state does not outlive this
        // activity.
        TransitionManager.release();
    }

    // The first call starts the exit transition, a later call finishes the activity.
    public void finish() {
        if (!isFinished) {
            TransitionManager.exit(this);
            isFinished = true;
        } else {
            super.finish();
        }
    }


    /**
     * Left empty: this screen does nothing with the init job results.
     */
    public void _onCreateAndInitialized(List<Result> results) {
    }

    protected BaseWebPresenter getPresenter() {
        // A new VideoWebPresenter is built on each call.
        return new VideoWebPresenter(this);
    }

    public void hideVideoMask() {
        if(mVideoMaskView != null)
            mVideoMaskView.setVisibility(View.GONE);
    }

    public void showNetError() {
        // Stops the rotation started by a click or by the transition end, then shows the big play
        // icon so the user can try again; mBtnPlay must already be set by _onCreate.
        mBtnPlay.clearAnimation();
        mBtnPlay.setImageResource(R.drawable.ic_video_play_big);
    }
}
