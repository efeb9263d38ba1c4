/*
 * Previews the image whose path arrives in extra_image_path and lets the user accept it, which
 * returns RESULT_OK, or cancel it. showPhoto sizes the decode by the ImageView's width and height,
 * which are only known after layout, and onStart posts ShowPhotoRunnable to that view instead of
 * decoding at once.
 */
package cn.briletia.martin.activity.violation;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.BaseActivity2;
import cn.briletia.martin.util.BitmapLoader;

public class PreviewPhotoActivity extends BaseActivity2 {
	private ImageView photoView;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_preview_photo;
	}

	@Override
	protected void initViews() {
		super.initViews();
		photoView = (ImageView) findViewById(R.id.photo);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_btn:
			finish();
			break;
		case R.id.use_btn:
			setResult(RESULT_OK);
			finish();
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		photoView.post(new ShowPhotoRunnable(this));
	}

	/**
	 * An OutOfMemoryError from the sampled decode falls back to BitmapLoader.loadBitmap. Any other
	 * failure, or a null bitmap, shows a toast and closes the screen without setting a result.
	 */
	final void showPhoto() {
		String path = getIntent().getStringExtra("extra_image_path");
		int width = photoView.getWidth();
		int height = photoView.getHeight();

		Bitmap bitmap = null;
		try {
			bitmap = BitmapLoader.decodeSampledBitmap(path, width, height);
		} catch (OutOfMemoryError e) {
			// fall back to the loader's own way of reading the image
			bitmap = BitmapLoader.loadBitmap(PreviewPhotoActivity.this, path);
		} catch (Throwable e) {
			bitmap = null;
		}
		if (bitmap != null) {
			photoView.setImageBitmap(bitmap);
		} else {
			ToastUtils.makeText(PreviewPhotoActivity.this, "图片打开失败，请稍后重试").show();
			finish();
		}

	}
}
