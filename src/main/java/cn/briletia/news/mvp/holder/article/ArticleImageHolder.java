/*
 * Article item with a cover image: on top of the expandable-text binding, it loads the first
 * image's small URL into the cover view with a placeholder.
 */
package cn.briletia.news.mvp.holder.article;

import android.content.Context;
import android.widget.ImageView;

import cn.briletia.core.R;
import cn.briletia.martin.util.ImageLoader;
import cn.briletia.news.beans.ArticleNews;
import cn.briletia.news.beans.ArticleNewsImage;

import java.util.List;

public class ArticleImageHolder extends ExpandTextHolder {
	private ImageView coverImage;

	public ArticleImageHolder(Context context) {
		super(context);
	}

	@Override
	protected void initView() {
		super.initView();
		coverImage = findView(R.id.iv_cover_image);
	}

	@Override
	public void onAttach() {
		super.onAttach();
	}

	@Override
	public void bind(int position, ArticleNews item) {
		super.bind(position, item);

		// super.bind runs first even for a null item; only the image load is skipped.
		if (item == null) {
			return;
		}
		loadImage(item);
	}


	@Override
	public void onResume() {
		super.onResume();
	}

	private void loadImage(ArticleNews article) {
		List<ArticleNewsImage> images = article.getImages();
		// With a null or empty image list nothing is loaded, so the cover keeps whatever image the
		// view last showed.
		if (images != null && images.size() > 0) {
			ImageLoader.loadUrl(context, images.get(0).getSmall_image_url())
					.placeholder(R.drawable.cover_image_placeholder)
					.error(R.drawable.cover_image_placeholder)
					.into(coverImage);
		}
	}


	@Override
	public int getLayoutId() {
		return R.layout.article_item_cover_image;
	}
}
