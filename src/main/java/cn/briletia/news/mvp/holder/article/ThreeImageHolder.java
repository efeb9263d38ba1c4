/*
 * Binds an article as summary text plus a flow of up to three fixed-size thumbnails, with one
 * inflated view per image, rebuilt from scratch on every bind. Each thumbnail is one third of the
 * padded screen width, cached after the first call, and about 0.7143 of that in height.
 */
package cn.briletia.news.mvp.holder.article;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.briletia.common.util.ScreenUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.util.ImageLoader;
import cn.briletia.martin.widget.FlowLayout;
import cn.briletia.news.beans.ArticleNews;

public class ThreeImageHolder extends ArticleViewHolder {

    private TextView summaryView;
    private FlowLayout imageContainer;
    private int cachedImageWidth;

    public ThreeImageHolder(Context context) {
        super(context);
    }

    public int getImageHeight() {
        return (int) (0.7143f * getImageWidth());
    }

    public int getImageWidth() {
        if(cachedImageWidth == 0) {
            // The width is the screen minus the big padding on both sides and 11 dp, split in
            // three and kept; 0 means not computed yet.
            int allWidth = ScreenUtils.getScreenWidth(context) - 2 * context.getResources().getDimensionPixelSize(R.dimen.padding_width_big) - ScreenUtils.dpToPx(context, 11);
            cachedImageWidth =  allWidth/3;
        }
        return cachedImageWidth;
    }

    @Override
    protected void initView() {
        super.initView();
        summaryView = findView(R.id.summary);
        imageContainer = findView(R.id.image_container);
    }

    @Override
    public void bind(int position, ArticleNews news) {
        super.bind(position, news);
        summaryView.setText(news.getSummary());
        if(!news.getImages().isEmpty()) {
            imageContainer.setVisibility(View.VISIBLE);
            // Views are added anew on each bind, so thumbnails left over from a recycled row are
            // removed first.
            imageContainer.removeAllViews();
            // The loop stops at three or at the list size, whichever comes first; for example, two
            // images give two thumbnails.
            for(int i = 0, size  = news.getImages().size(); i < 3 && i < size; ++i) {
                // Inflated without a parent, so the layout's root parameters are not applied; the
                // image view gets its width and height set explicitly instead.
                View view = LayoutInflater.from(context).inflate(R.layout.item_three_image_picture, null);
                ImageView imageView = view.findViewById(com.kwad.sdk.R.id.image);
                imageView.setLayoutParams(new FrameLayout.LayoutParams(getImageWidth(), getImageHeight()));
                ImageLoader.loadUrl(context, news.getImages().get(i).getSmall_image_url()).placeholder(R.drawable.image_loading_placeholder).error(R.drawable.image_loading_placeholder).centerCrop().into(imageView);
                imageContainer.addView(view);
            }
        } else {
            imageContainer.setVisibility(View.GONE);
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.article_vh_three_image;
    }
}
