package cn.briletia.martin.util.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

/**
 * 带下载进度的 Target：包住真正显示结果的 target，把 Glide 的回调转给它，
 * 并在开始、结束（成功或失败）、取消时通知子类。
 */
public abstract class ProgressDownloadTarget<T, Z> implements Target<Z> {
    private final Target<Z> target;
    protected final Context context;
    private String url;

    public ProgressDownloadTarget(Target<Z> target, Context context) {
        this.target = target;
        this.context = context;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    protected abstract void onLoadStarted();

    /**
     * 加载结束（成功或失败）
     */
    protected abstract void onComplete();

    protected abstract void onProgress(long progressBytes, long totalBytes);

    protected abstract void onCancelled();

    /**
     * 进度回报的粒度（百分比）
     */
    public abstract float getScale();

    @Override
    public void onLoadStarted(@Nullable Drawable placeholder) {
        onLoadStarted();
        target.onLoadStarted(placeholder);
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        onComplete();
        target.onLoadFailed(errorDrawable);
    }

    @Override
    public void onResourceReady(@NonNull Z resource, @Nullable Transition<? super Z> transition) {
        onComplete();
        target.onResourceReady(resource, transition);
    }

    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
        onCancelled();
        target.onLoadCleared(placeholder);
    }

    @Override
    public void getSize(@NonNull SizeReadyCallback cb) {
        target.getSize(cb);
    }

    @Override
    public void removeCallback(@NonNull SizeReadyCallback cb) {
        target.removeCallback(cb);
    }

    @Override
    public void setRequest(@Nullable Request request) {
        target.setRequest(request);
    }

    @Nullable
    @Override
    public Request getRequest() {
        return target.getRequest();
    }

    @Override
    public void onStart() {
        target.onStart();
    }

    @Override
    public void onStop() {
        target.onStop();
    }

    @Override
    public void onDestroy() {
        target.onDestroy();
    }
}
