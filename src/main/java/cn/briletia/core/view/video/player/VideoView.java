package cn.briletia.core.view.video.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import xyz.doikki.videoplayer.player.AbstractPlayer;
import xyz.doikki.videoplayer.player.BaseVideoView;

/**
 * 广告用的视频播放器（DKPlayer），另外把挂到窗口、离开窗口和可见性的变化告诉 OnLifeChangeListener，
 * 广告据此暂停、恢复或释放播放。
 */
public class VideoView<P extends AbstractPlayer> extends BaseVideoView<P> {

    public interface OnLifeChangeListener {
        void onAttachedToWindow();

        void onDetachedFromWindow();

        void onIsVisible(boolean isVisible);
    }

    public static class SimpleOnStateChangeListener extends BaseVideoView.SimpleOnStateChangeListener {
    }

    private OnLifeChangeListener mOnLifeChangeListener;

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnLifeChangeListener(OnLifeChangeListener listener) {
        mOnLifeChangeListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mOnLifeChangeListener != null) {
            mOnLifeChangeListener.onAttachedToWindow();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mOnLifeChangeListener != null) {
            mOnLifeChangeListener.onDetachedFromWindow();
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (mOnLifeChangeListener != null) {
            mOnLifeChangeListener.onIsVisible(visibility == View.VISIBLE);
        }
    }
}
