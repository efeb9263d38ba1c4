/*
 * Extends the expandable-summary row with the article's first image, kept in its aspect ratio
 * within limits derived from the screen. initView computes three limits once: a thumbnail side of
 * one third of the padded width, a maximum height of 150 dp, and a maximum width equal to the
 * padded screen width. bind picks the URL and type badge, then resizeImage sets the view's layout
 * size and the load size, which bind passes to the image request. For that reason resizeImage must
 * run before the load starts.
 */
package cn.briletia.news.mvp.holder.article;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.briletia.common.AppContext;
import cn.briletia.common.util.ScreenUtils;
import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.util.ImageLoader;
import cn.briletia.martin.widget.ColorDrawable;
import cn.briletia.martin.widget.ExpandFoldTextview;
import cn.briletia.news.beans.ArticleNews;
import cn.briletia.news.beans.ArticleNewsImage;
import cn.briletia.news.beans.ArticleNewsImageSize;
import cn.briletia.news.beans.ArticleNewsImageType;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.List;

public class SingleImageHolder extends ExpandTextHolder implements ExpandFoldTextview.ExpandListener {

    protected ImageView imageView;
    private TextView typeLabel;

    private int thumbWidth;//小图宽高
    private int maxHeight, maxWidth;//大图最大高、宽

    public SingleImageHolder(Context context) {
        super(context);
    }

    /**
     * Written by resizeImage and read straight afterwards by bind as the request size.
     */
    private int overrideWidth, overrideHeight;//传给Glide的加载尺寸

    //调整容器尺寸，保持等比缩放
    private void resizeImage(ArticleNewsImageSize size) {
        ViewGroup.LayoutParams params = imageView.getLayoutParams();

        // A missing size, or one with a zero side, would also divide by zero below, so it falls
        // back to a square thumbnail for both the view size and the load size.
        if(size == null || (size.getHeight() == 0 || size.getWidth() == 0)) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            overrideWidth = overrideHeight = thumbWidth;
            if(params != null) {
                params.width = params.height = thumbWidth;
                imageView.setLayoutParams(params);
            }
            return;
        }

        int finalW, finalH;
        int w = size.getWidth();
        int h = size.getHeight();

        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Zero marks a load side as not chosen yet; only the tall-crop branch sets overrideHeight,
        // and every other side is filled from the final box afterwards.
        overrideWidth = overrideHeight = 0;
        if(h > maxHeight) {//高度超过最大高度
            // This tests whether the image is too wide (its width scaled to thumbnail height
            // exceeds maxWidth) or too narrow (its width scaled to maxHeight falls below a
            // thumbnail).
            if((float)w / (h / (float)thumbWidth) > maxWidth || (float)w / (h / (float)maxHeight) < thumbWidth) {//裁剪后的尺寸不合适
                // A narrow tall image gets a box one thumbnail wide and maxHeight high with MATRIX
                // scaling, and loads at thumbnail width with its height in ratio; for example,
                // 200x1000 with thumbWidth 300 gives overrideHeight 1500.
                if(h > w) {
                    imageView.setScaleType(ImageView.ScaleType.MATRIX);
                    overrideHeight = h * thumbWidth / w;
                    finalW = thumbWidth;
                    finalH = maxHeight;
                } else {
                    finalW = 3 * maxWidth / 4;
                    finalH = thumbWidth;
                }
            } else if((float)w / (h / (float)maxHeight) < maxWidth) {//要么宽达到最大 要么高达到最大
                // For example, with thumbWidth 300, maxHeight 450 and maxWidth 984, a 600x900
                // image scales to 300x450.
                finalW = (int) (w / (h / (float)maxHeight));
                finalH = maxHeight;
            } else if(((float)w / maxWidth) > (h / (float)maxHeight)) {
                finalW = maxWidth;
                finalH = (int) (h / ((float)w / maxWidth));
            } else {//保持原尺寸
                finalW = w;
                finalH = h;
            }
        } else {
            // An image within maxHeight is fitted to maxWidth. If that would leave it shorter than
            // a thumbnail, a three-quarter-width, thumbnail-high box is used instead; for example,
            // 1000x200 with maxWidth 984 would be only 196 px high.
            if((h / (w / (float)maxWidth)) < thumbWidth) {
                finalW = 3 * maxWidth / 4;
                finalH = thumbWidth;
            } else {//适应宽度
                finalW = maxWidth;
                finalH = (int) (h / ((float)w / maxWidth));
            }
        }

        // Any load side not set by the branches above takes the box size.
        if(overrideWidth == 0)
            overrideWidth = finalW;
        if(overrideHeight == 0)
            overrideHeight = finalH;

        if(params != null) {
            //等比缩放
            params.width = finalW;
            params.height = finalH;
            imageView.setLayoutParams(params);
        }
    }

    @Override
    public void onClick(View v) {
        v.getId();
        super.onClick(v);
    }

    @Override
    protected void initView() {
        super.initView();
        imageView = findView(R.id.imageView);
        typeLabel = findView(R.id.tvGifLogo);
        int hModePadding = context.getResources().getDimensionPixelSize(R.dimen.padding_width_big) * 2;
        thumbWidth = (ScreenUtils.getScreenWidth(context) - hModePadding - ScreenUtils.dpToPx(context, 10)) / 3;
        maxHeight = (int) (150 * ScreenUtils.getDensity(context));
        maxWidth = ScreenUtils.getScreenWidth(context) - 2 * context.getResources().getDimensionPixelSize(R.dimen.padding_width_big);
    }

    @Override
    public void bind(int position, ArticleNews news) {
        super.bind(position, news);
        if(news.getImages() != null && !news.getImages().isEmpty()) {
            List<ArticleNewsImage> images = news.getImages();
            ArticleNewsImage firstImage = images.get(0);

            String url = firstImage.getSmall_image_url();
            String type = "";
            // Most images load the small URL, while a GIF switches to the full image URL; LONG
            // images only get the long-image badge.
            switch(firstImage.getImage_type()) {
                case GIF:
                    url = firstImage.getImage_url();
                    type = "GIF";
                    break;
                case LONG:
                    type = "长图";
                    break;
            }
            typeLabel.setText(type);
            // The blank default type, used for every other image type, hides the badge.
            typeLabel.setVisibility(StringUtils.isBlank(type) ? View.GONE : View.VISIBLE);
            ArticleNewsImageSize size = firstImage.getSmall_image_size();
            // The minimum width is one thumbnail, or the image's own width if that is larger.
            imageView.setMinimumWidth(Math.max(thumbWidth, size != null ? size.getWidth() : 0));
            resizeImage(size);

            Drawable placeholder;
            if(size != null) {
                // With a known size, the placeholder is a plain color drawable of the image's
                // dimensions; without one, the shared loading drawable is used.
                placeholder = new ColorDrawable(size.getWidth(), size.getHeight(), context.getResources().getColor(R.color.bg_white_two));
            } else {
                placeholder = context.getResources().getDrawable(R.drawable.image_loading_placeholder);
            }

            int w = overrideWidth;
            int h = overrideHeight;
            ImageLoader.loadUrl(AppContext.getContext(), url).placeholder(placeholder).error(placeholder).centerCrop().override(w, h).listener(new RequestListener() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                    // Once a GIF has loaded, its badge is hidden. Both callbacks return false, so
                    // Glide still applies the placeholder and target handling itself.
                    if(firstImage.getImage_type() == ArticleNewsImageType.GIF) {
                        typeLabel.setVisibility(View.GONE);
                    }
                    return false;
                }
            }).into(imageView);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.article_vh_single_image;
    }
}
