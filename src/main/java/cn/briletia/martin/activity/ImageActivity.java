/*
 * Shows a single image in full view and closes when it is tapped. A positive resource id from the
 * intent takes priority over an image URL. The URL is loaded only when no such resource id is
 * given and the URL is not blank, and if neither is given the view stays empty.
 */
package cn.briletia.martin.activity;

import cn.briletia.martin.activity.base.BaseActivity2;

import android.os.Bundle;
import android.view.View;

import cn.briletia.common.widget.AsyncImageView;
import cn.briletia.martin.R;
import cn.briletia.martin.util.StringUtils2;

public class ImageActivity extends BaseActivity2 {

	@Override
	protected int getLayoutId() {
		return R.layout.act_image_viewer;
	}

	@Override
	protected void _onClick(final View v) {
		switch (v.getId()) {
		case R.id.image:
			// The image view is the only view routed to finish(); other clicks go to the base
			// class.
			finish();
			break;
		default:
			super._onClick(v);
			break;
		}
	}

	@Override
	public void _onCreate(final Bundle savedInstanceState) {
		super._onCreate(savedInstanceState);
		final AsyncImageView imageView = findViewById(R.id.image);
		final int resId = getIntent().getIntExtra("extra_image_resource_id", 0);
		final String url = getIntent().getStringExtra("extra_image_url");
		if (resId > 0) {
			imageView.setImageResource(resId);
		} else if (StringUtils2.isNotBlank(url)) {
			imageView.loadImage(url);
		}
		imageView.setOnClickListener(this);
	}
}
