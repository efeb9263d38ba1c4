package cn.briletia.common.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * 按 URL 异步加载图片的 ImageView（Glide）。加载中显示 loadingBackground，失败显示 loadFailedDrawable，
 * 结束后通知 OnImageDownloadedListener。
 */
public class AsyncImageView extends AppCompatImageView {

    public interface OnImageDownloadedListener {
        void onImageDownloaded(boolean success);
    }

    private String imageUrl;
    private int loadingBackground;
    private Drawable loadFailedDrawable;
    private OnImageDownloadedListener onImageLoadedListener;

    public AsyncImageView(Context context) {
        super(context);
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AsyncImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String url) {
        loadImage(url);
    }

    public void setImageUrlAndLoad(String url) {
        loadImage(url);
    }

    public void loadImage(String url) {
        loadImage(url, 1.0f);
    }

    /**
     * scale 大于 1 时按 1/scale 缩小解码尺寸。
     */
    public void loadImage(String url, float scale) {
        this.imageUrl = url;
        if (TextUtils.isEmpty(url)) {
            Glide.with(getContext()).clear(this);
            if (loadFailedDrawable != null) {
                setImageDrawable(loadFailedDrawable);
            }
            notifyLoaded(false);
            return;
        }
        RequestBuilder<Drawable> request = Glide.with(getContext()).load(url);
        if (scale > 1.0f) {
            request = request.sizeMultiplier(1.0f / scale);
        }
        if (loadingBackground != 0) {
            request = request.placeholder(loadingBackground);
        }
        if (loadFailedDrawable != null) {
            request = request.error(loadFailedDrawable);
        }
        request.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                notifyLoaded(false);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                notifyLoaded(true);
                return false;
            }
        }).into(this);
    }

    public void loadImageScaled(String url, float scale) {
        loadImage(url, scale);
    }

    private void notifyLoaded(boolean success) {
        if (onImageLoadedListener != null) {
            onImageLoadedListener.onImageDownloaded(success);
        }
    }

    public void setOnImageLoadedListener(OnImageDownloadedListener listener) {
        this.onImageLoadedListener = listener;
    }

    public void setLoadingBackground(int resId) {
        this.loadingBackground = resId;
    }

    public void setLoadFailedDrawable(Drawable drawable) {
        this.loadFailedDrawable = drawable;
    }

    public ImageView getImageView() {
        return this;
    }
}
