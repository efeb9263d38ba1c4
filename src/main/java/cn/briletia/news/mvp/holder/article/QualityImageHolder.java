/*
 * Binds an article as summary text plus one quality image loaded from its own URL, optionally
 * drawing the summary in gray. setGrayTitle has to be called before bind for the gray to apply.
 */
package cn.briletia.news.mvp.holder.article;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.util.ColorUtil;
import cn.briletia.martin.util.ImageLoader;
import cn.briletia.news.beans.ArticleNews;

import com.bumptech.glide.Glide;

public class QualityImageHolder extends ArticleViewHolder {

    private TextView summaryView;
    private ImageView qualityImage;

    /**
     * Checked on every bind; when true, the summary text is given the gray color.
     */
    private boolean grayTitle;

    public QualityImageHolder(Context context) {
        super(context);
    }

    public void setGrayTitle(boolean grayTitle) {
        this.grayTitle = grayTitle;
    }

    @Override
    protected void initView() {
        super.initView();
        summaryView = findView(R.id.summary_view);
        qualityImage = findView(R.id.ivQualityImage);
    }

    @Override
    public void bind(int position, ArticleNews news) {
        super.bind(position, news);
        // super.bind has already run by this point, so it also receives null articles; for a null
        // article this holder leaves its own views as they were.
        if(news == null)
            return;

        if(grayTitle) {
            summaryView.setTextColor(ColorUtil.parseColorOrDefault("#4c4c4c", 0));
        }

        article = news;
        summaryView.setText(news.getSummary());
        // A blank quality image URL skips the load and clears the image view.
        if(StringUtils.isNotBlank(news.getQuality_image_url())) {
            ImageLoader.loadUrl(context, news
                   .getQuality_image_url()).placeholder(R.drawable.image_loading_placeholder).error(R.drawable.image_loading_placeholder).into(qualityImage);
        } else {
            // A load still running for the previous article would otherwise land here later.
            Glide.with(context).clear(qualityImage);
            qualityImage.setImageDrawable(null);
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.article_vh_quality_image;
    }
}
