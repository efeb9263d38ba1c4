/*
 * Shows one image full screen. onCreate prefers an ImageItem from ImageCacheManager at the
 * position given in the intent, falls back to loading the URL extra, and finishes at once if it
 * has neither. The back arrow routes to onBackPressed, and the status bar is black with light
 * font.
 */
package cn.briletia.dianping.mvp.presenter;

import android.os.Bundle;
import android.view.View;

import cn.briletia.common.util.StringUtils;
import cn.briletia.dianping.graphic.imagelib.model.ImageCacheManager;
import cn.briletia.dianping.graphic.imagelib.model.ImageItem;
import cn.briletia.dianping.mvp.view.ImagePreviewView;
import cn.briletia.martin.R;
import cn.briletia.martin.mvp.presenter.base.BaseActivityPresenter;

import com.gyf.immersionbar.ImmersionBar;

/**
 * 查看图片Activity
 */
public class ImageReviewActivity extends BaseActivityPresenter<ImagePreviewView> {
	public static final String EXTRA_IMAGE_URL = "extra_image_url";
	public static final String EXTRA_IMAGE_EDIT_ITEM_POSITION = "extra_image_edit_item_position";

	private String imageUrl;
	private ImageItem imageItem;


	@Override
	protected ImagePreviewView getViewIns() {
		return new ImagePreviewView();
	}

	@Override
	public void initImmersionBar() {
		ImmersionBar.with(this)
				.fitsSystemWindows(true)
				.statusBarDarkFont(false)
				.statusBarColor(R.color.black)
				.init();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String url = getIntent().getStringExtra(EXTRA_IMAGE_URL);
		// Defaults to -1 when the extra is absent; a null item from the cache sends the code to
		// the URL path.
		int position = getIntent().getIntExtra(EXTRA_IMAGE_EDIT_ITEM_POSITION, -1);
		imageItem = ImageCacheManager.getInstance().getItem(position);
		imageUrl = url;
		if (imageItem != null) {
			mViewIns.showBitmap(imageItem);
		} else if (StringUtils.isNotBlank(imageUrl)) {
			mViewIns.loadImage(imageUrl);
		} else {
			finish();
			// Returns before click listeners are set, since the activity is already finishing.
			return;
		}
		mViewIns.setClickListeners(this, R.id.iv_back);
	}

	@Override
	protected void _onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				onBackPressed();
				break;
			default:
				super._onClick(v);
		}
	}
}
