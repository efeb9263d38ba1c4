package cn.briletia.martin.widget.ad;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import xyz.doikki.videoplayer.controller.ControlWrapper;
import xyz.doikki.videoplayer.controller.IControlComponent;

/**
 * 视频广告的控制层：点画面为点击广告，右上角跳过，右下角静音开关；播放进度与静音变化交给监听者
 */
public class AdControlView extends FrameLayout implements IControlComponent {

    public interface AdControlListener {
        void onAdClick();

        void onSkipAd(int milliseconds);
    }

    public interface ProgressListener {
        void onProgress(int duration, int position);
    }

    public interface VolumeListener {
        void onVolumeChanged(boolean mute);
    }

    private final TextView tipView;
    private final TextView skipView;
    private final TextView muteView;
    private ControlWrapper controlWrapper;
    private AdControlListener listener;
    private ProgressListener progressListener;
    private VolumeListener volumeListener;
    private int position;

    public AdControlView(Context context) {
        super(context);
        tipView = addLabel("了解详情", Gravity.BOTTOM | Gravity.START);
        skipView = addLabel("跳过", Gravity.TOP | Gravity.END);
        muteView = addLabel("静音", Gravity.BOTTOM | Gravity.END);
        setOnClickListener(v -> {
            if (listener != null) listener.onAdClick();
        });
        skipView.setOnClickListener(v -> {
            if (listener != null) listener.onSkipAd(position);
        });
        muteView.setOnClickListener(v -> {
            if (controlWrapper == null) return;
            boolean mute = !controlWrapper.isMute();
            controlWrapper.setMute(mute);
            muteView.setText(mute ? "声音" : "静音");
            if (volumeListener != null) volumeListener.onVolumeChanged(mute);
        });
    }

    private TextView addLabel(String text, int gravity) {
        TextView label = new TextView(getContext());
        label.setText(text);
        label.setTextColor(0xFFFFFFFF);
        label.setBackgroundColor(0x80000000);
        int padding = (int) (6 * getResources().getDisplayMetrics().density);
        label.setPadding(padding, padding / 2, padding, padding / 2);
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return label;
    }

    public void setTipState(int visibility) {
        tipView.setVisibility(visibility);
    }

    public void setSkipState(int visibility) {
        skipView.setVisibility(visibility);
    }

    public void setListener(AdControlListener listener) {
        this.listener = listener;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void setVolumeListener(VolumeListener volumeListener) {
        this.volumeListener = volumeListener;
    }

    /**
     * 点击广告后露出"了解详情"提示
     */
    public void handleClick() {
        setTipState(View.VISIBLE);
    }

    @Override
    public void attach(ControlWrapper controlWrapper) {
        this.controlWrapper = controlWrapper;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
    }

    @Override
    public void onPlayStateChanged(int playState) {
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
    }

    @Override
    public void setProgress(int duration, int position) {
        this.position = position;
        if (progressListener != null) progressListener.onProgress(duration, position);
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
    }
}
