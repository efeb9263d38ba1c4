/*
 * Shows the photo file named by extra_image_path, scaled to the image view. Confirming reports
 * RESULT_OK to the caller, and closing finishes without a result.
 */
package cn.briletia.martin.activity.violation.vehicle;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseActivity;
import cn.briletia.martin.util.BitmapUtils;

/**
 * 这个页面用于拍照成功后的加载显示
 */
public class PreviewPhotoActivity extends BaseActivity {

	private ImageView previewImage;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_preview_photo;
	}

	@Override
	protected void initViews() {
		super.initViews();
		previewImage = findViewById(R.id.photo_preview_image);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Posting delays loading until the view has been laid out, since getWidth and getHeight
		// return 0 before that.
		previewImage.post(new Runnable() {
			@Override
			public void run() {
				loadImage();
			}
		});
	}

	final void loadImage() {
		String path = getIntent().getStringExtra("extra_image_path");
		Bitmap bitmap = null;
		try {
			bitmap = BitmapUtils.loadBitmap(path, previewImage.getWidth(),
					previewImage.getHeight());
		} catch (OutOfMemoryError e) {
			bitmap = BitmapUtils.decodeSampledBitmap(this, path);
		} catch (Throwable e) {
			bitmap = null;
		}

		if (bitmap != null) {
			previewImage.setImageBitmap(bitmap);
		} else {
			ToastUtils.makeText(PreviewPhotoActivity.this, "图片打开失败，请稍后重试").show();
			finish();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.preview_confirm_button:
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.preview_close_button:
			finish();
			break;
		default:
			super.onClick(view);
			break;
		}
	}
}
