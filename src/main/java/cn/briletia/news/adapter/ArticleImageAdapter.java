/*
 * Shows a swipeable full-screen gallery of article images, one page per image, where a tap on any
 * image view calls the activity's back action. instantiateItem inflates the page and first fills a
 * low-resolution preview sized to the screen through setImageSize. It then fetches the full image:
 * GIFs are drawn into a plain image view by loadGifImage, and other types are downloaded as a file
 * by loadStaticImage and shown in a zoomable subsampling view. Both loads go through
 * ArticleImageProgressTarget, which drives the ring progress bar, and both hide the preview once
 * the full image arrives or fails.
 */
package cn.briletia.news.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import cn.briletia.common.util.ScreenUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.util.glide.ImageSource;
import cn.briletia.martin.util.glide.ProgressDownloadTarget;
import cn.briletia.martin.widget.RingProgressBar;
import cn.briletia.martin.widget.largezoomview.SubsamplingScaleImageView;
import cn.briletia.news.beans.ArticleNewsImage;
import cn.briletia.news.beans.ArticleNewsImageSize;
import cn.briletia.news.beans.ArticleNewsImageType;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.util.ArrayList;

/**
 * Description: 文章图片适配器
 */
public class ArticleImageAdapter extends PagerAdapter {
    private Activity activity;
    /**
     * May be null, in which case getCount reports zero pages.
     */
    private ArrayList<ArticleNewsImage> images;

    public ArticleImageAdapter(Activity activity, ArrayList<ArticleNewsImage> images) {
        this.activity = activity;
        this.images = images;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return images == null ? 0 : images.size();
    }

    /**
     * Shared by all three image views on every page, so a tap on any of them leaves the screen.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            activity.onBackPressed();
        }
    };

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(activity).inflate(R.layout.adapter_article_image, container, false);
        ImageView ivDefault = view.findViewById(R.id.iv_default);
        ImageView iv = view.findViewById(R.id.iv);
        SubsamplingScaleImageView subsamplingImageView = view.findViewById(R.id.subsamplingImageView_iv);
        RingProgressBar progressBar = view.findViewById(R.id.progress_iv);
        ivDefault.setOnClickListener(clickListener);
        iv.setOnClickListener(clickListener);
        subsamplingImageView.setOnClickListener(clickListener);
        // The progress ring starts visible; the progress target shows it on start and hides it on
        // completion.
        progressBar.setVisibility(View.VISIBLE);
        // The page is added to the container before any loading starts and fills it in both
        // directions.
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A position without an image, or with a null entry, still returns the page, showing only
        // the progress ring and the empty views.
        if (images != null && images.size() > position) {
            ArticleNewsImage image = images.get(position);
            if (image != null) {
                setImageSize(ivDefault, image);

                String url = image.getImage_url();
                ImageSource imageSource = new ImageSource(url);
                RequestOptions options = new RequestOptions()
                        .error(R.drawable.default_image);
                // Only one of the two full-size views stays visible: the GIF path hides the
                // subsampling view, and the static path hides the plain image view.
                if (image.getImage_type() == ArticleNewsImageType.GIF) {
                    subsamplingImageView.setVisibility(View.GONE);
                    loadGifImage(ivDefault, iv, progressBar, url, imageSource, options);
                } else {
                    iv.setVisibility(View.GONE);
                    loadStaticImage(ivDefault, subsamplingImageView, progressBar, url, imageSource);
                }
            }
        }

        return view;
    }

    /**
     * Sizes and fills the preview view: it gets the screen width and a height scaled by the same
     * factor as the width, capped at the screen height. With a 1080×1920 screen, a 540×400 image
     * scales by 2.0 to 800 high, while a 540×2000 image would reach 4000 and is capped at 1920.
     * Without a positive width and height, no size is set and no preview is loaded.
     */
    private void setImageSize(ImageView ivDefault, ArticleNewsImage image) {
        // 处理图片尺寸
        ArticleNewsImageSize articleNewsImageSize = image.getImage_size();
        int width = 0, height = 0, screenWidth, screenHeight;
        if (articleNewsImageSize != null) {
            width = articleNewsImageSize.getWidth();
            height = articleNewsImageSize.getHeight();
        }
        screenWidth = ScreenUtils.getScreenWidth(activity);
        screenHeight = ScreenUtils.getScreenHeight(activity);
        // 获取和屏幕宽度的比例
        float ratio = 0;
        // Computed before the size check, but used only inside the branch where width is positive.
        ratio = (float) screenWidth / width;
        if (width > 0 && height > 0) {
            int imageHeight = (int) (ratio * height);
            // 如果压缩后的图片高度小于屏幕高度，使用压缩后的图片高度，宽度使用屏幕宽度
            // 否则使用屏幕宽高让图片最大化填充
            imageHeight = imageHeight > screenHeight ? screenHeight : imageHeight;
            ivDefault.setMinimumWidth(screenWidth);
            ivDefault.setMinimumHeight(imageHeight);
            String smallImageUrl = image.getSmall_image_url();
            // The small image is requested at its original size and fitted into the view, which
            // relies on the minimum size set above for its on-screen area.
            RequestOptions glideOption = new RequestOptions().override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).fitCenter();
            Glide.with(activity).load(smallImageUrl).apply(glideOption).into(ivDefault);
        }
    }

    /**
     * Draws the animated image into iv, wrapped in the progress target so that download progress
     * reaches the ring; the error drawable from options takes its place if the load fails.
     */
    private void loadGifImage(ImageView ivDefault, ImageView iv, RingProgressBar progressBar, String url, ImageSource imageSource, RequestOptions options) {
        DrawableImageViewTarget target = new DrawableImageViewTarget(iv);
        ProgressDownloadTarget progressTarget = new ArticleImageProgressTarget<>(target, progressBar, activity);
        progressTarget.setUrl(url);
        Glide.with(activity)
                .load(imageSource)
                .apply(options)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // The preview is hidden on success and on failure alike; returning false
                        // lets the target still receive the resource or the error drawable.
                        ivDefault.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        ivDefault.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(progressTarget);
    }

    /**
     * Downloads the image to a file rather than decoding it, because the subsampling view is given
     * a file; on failure that view shows the default image instead.
     */
    private void loadStaticImage(ImageView ivDefault, SubsamplingScaleImageView subsamplingImageView, RingProgressBar progressBar, String url, ImageSource imageSource) {
        SimpleTarget simpleTarget = new SimpleTarget<File>() {
            @Override
            public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                ivDefault.setVisibility(View.GONE);
                subsamplingImageView.showImageFile(resource, true);
                // The ring is also hidden directly here rather than left only to the progress
                // target.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                ivDefault.setVisibility(View.GONE);
                super.onLoadFailed(errorDrawable);
                subsamplingImageView.showImageResource(activity, R.drawable.default_image);
                progressBar.setVisibility(View.GONE);
            }
        };
        ProgressDownloadTarget progressDownloadTarget = new ArticleImageProgressTarget<>(simpleTarget, progressBar, activity);
        progressDownloadTarget.setUrl(url);
        Glide.with(activity)
                .download(imageSource)
                .into(progressDownloadTarget);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Binds one page's ring progress bar to the start, progress and completion hooks of the
     * wrapped target.
     */
    private class ArticleImageProgressTarget<T, Z> extends ProgressDownloadTarget<T, Z> {
        private RingProgressBar progressBar;

        public ArticleImageProgressTarget(Target<Z> target, RingProgressBar progressBar, Context context) {
            super(target, context);
            this.progressBar = progressBar;
        }

        @Override
        protected void onLoadStarted() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onComplete() {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        protected void onProgress(long progressBytes, long totalBytes) {
            // Converts bytes to a whole percentage: 512 of 2048 bytes gives 25. The fraction is
            // computed in float and truncated by the cast.
            progressBar.setProgress((int) (progressBytes * 100f / totalBytes));
        }

        @Override
        protected void onCancelled() {

        }

        @Override
        public float getScale() {
            return 1;
        }
    }
}
