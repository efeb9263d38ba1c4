/*
 * Shows a captured photo, works out where it sits on the screen, draws a centered border over it,
 * and crops the matching center of the bitmap to a JPEG. loadImage runs computeDisplayRect,
 * computeBorderRect, drawBorder and saveCroppedImage in that order, and the last two share the
 * border rect. Tapping check hands the cropped path and the upload flag to LicensePhotoRecog and
 * closes this screen.
 */
package cn.briletia.martin.activity;

import cn.briletia.martin.activity.base.BaseActivity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.briletia.common.util.ScreenUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.util.StorageHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

public class LicensePhotoCheck extends BaseActivity {

	private String imagePath = null;
	private String croppedPath = null;

	private ImageView previewImage;
	private ViewGroup container;
	private Bitmap bitmap;

	/**
	 * Fits the picture ratio inside the screen and drops only the horizontal offset. For example,
	 * a 1080×1920 screen with ratio 4/3 gives (0, 555, 1080, 1365). A 1920×1080 screen gives (240,
	 * 0, 1680, 1080), which is shifted to (0, 0, 1440, 1080).
	 */
	private RectF computeDisplayRect(float pictureRatio) {
		int screenWidth = ScreenUtils.getScreenWidth(this);
		int screenHeight = ScreenUtils.getScreenHeight(this);

		RectF screenRect = new RectF(0.0F, 0.0F, screenWidth, screenHeight);

		RectF rect = computeCropRect(screenRect, pictureRatio);
		rect.offset(-rect.left, 0.0F);
		return rect;
	}

	/**
	 * borderRatio sets only the width: 80% of the largest borderRatio box inside the picture, with
	 * the height fixed at 0.682 of that width. The result is centered in the picture's own size,
	 * so it is relative to the picture. Example: a 1080×810 picture with ratio 1 gives width 648,
	 * height about 442 and left 216.
	 */
	private RectF computeBorderRect(float borderRatio, RectF pictureRect) {
		float sourceWidthPx = computeCropRect(pictureRect, borderRatio).width();
		float borderWidth = (float) (sourceWidthPx * 0.8D);
		float borderHeight = (float) (borderWidth * 0.682D);

		float left = (pictureRect.width() - borderWidth) / 2.0F;
		float top = (pictureRect.height() - borderHeight) / 2.0F;

		return new RectF(left, top, left + borderWidth, top + borderHeight);
	}

	/**
	 * Returns the largest box of the given width-to-height ratio centered in srcRect, in srcRect's
	 * coordinates.
	 */
	private RectF computeCropRect(RectF srcRect, float ratio) {
		float srcWidth = srcRect.width();
		float srcHeight = srcRect.height();

		// Wider than the wanted ratio: trim left and right, otherwise top and bottom
		boolean wider = 1.0F * srcWidth / srcHeight > ratio;

		RectF rect = null;
		if (wider) {
			float left = (srcWidth - srcHeight * ratio) / 2.0F;
			rect = new RectF(left, 0.0F, srcWidth - left, srcHeight);
		} else {
			float top = (srcHeight - srcWidth / ratio) / 2.0F;
			rect = new RectF(0.0F, top, srcWidth, srcHeight - top);
		}

		rect.offset(srcRect.left, srcRect.top);

		return rect;
	}

	/**
	 * exclaveRect is moved by the display offset first. left + right is twice the border's center
	 * x, which equals the picture width because the border is centered in a picture that starts at
	 * x 0. So subW is the bitmap width times the border width over that sum, and the height uses
	 * the same formula with top and bottom. Example: a bitmap 4000 px wide with a border of 648
	 * out of 1080 gives subW 2400, cut from x 800.
	 */
	private File saveCroppedImage(Bitmap bmp, RectF exclaveRect,
			RectF displayRect) {
		RectF rect = new RectF(exclaveRect);
		rect.offset(displayRect.left, displayRect.top);

		int w = bmp.getWidth();
		int h = bmp.getHeight();

		// Size of the centered part of the bitmap that lies inside the border
		int subW = (int) (1.0F * w * rect.width() / (rect.left + rect.right));
		int subH = (int) (1.0F * h * rect.height() / (rect.top + rect.bottom));

		Bitmap subBmp = Bitmap.createBitmap(bmp, (w - subW) / 2, (h - subH) / 2, subW, subH);

		// Compressed as JPEG at quality 80 and written through StorageHelper under a fixed file
		// name.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		subBmp.compress(Bitmap.CompressFormat.JPEG, 80, baos);

		ByteArrayInputStream in = new ByteArrayInputStream(baos.toByteArray());
		return StorageHelper.getInstance(this).saveFile("license_photo_sub.jpg", in);
	}

	/**
	 * The view is added first so that it has layout params to edit; the cast needs the container
	 * to give margin-based params. The size is rounded and the margins are truncated.
	 */
	private void drawBorder(RectF borderRect) {
		PreviewBorderView previewBorder = new PreviewBorderView(this);
		this.container.addView(previewBorder);

		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) previewBorder
				.getLayoutParams();
		lp.width = ((int) (borderRect.width() + 0.5D));
		lp.height = ((int) (borderRect.height() + 0.5D));
		lp.topMargin = ((int) borderRect.top);
		lp.leftMargin = ((int) borderRect.left);
	}

	private void loadImage() {
		try {
			// Any exception in these steps ends loading quietly and leaves croppedPath null.
			this.bitmap = BitmapFactory.decodeFile(this.imagePath);
			this.previewImage.setImageBitmap(this.bitmap);

			// The camera preview's aspect ratio, or 1 when the extra is missing.
			float borderRatio = getIntent().getFloatExtra(
					"extra_preview_aspect_ratio", 1.0F);

			float pictureRatio = 1.0F * this.bitmap.getWidth()
					/ this.bitmap.getHeight();
			RectF pictureRect = computeDisplayRect(pictureRatio);
			Log.i("LicensePhotoCheck", "Picture rect:" + pictureRect);

			RectF borderRect = computeBorderRect(borderRatio, pictureRect);
			Log.i("LicensePhotoCheck", "Border rect:" + borderRect);

			drawBorder(borderRect);

			File subFile = saveCroppedImage(this.bitmap, borderRect, pictureRect);
			this.croppedPath = subFile.getAbsolutePath();
		} catch (Exception localException) {
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_license_photo_check;
	}

	@Override
	protected void initViews() {
		super.initViews();
		this.previewImage = ((ImageView) findViewById(R.id.image));
		this.container = ((ViewGroup) findViewById(R.id.container));

		View back = findViewById(R.id.back);
		TextView text = (TextView) back.findViewById(R.id.text);
		text.setText("重拍");
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.check:
			// The upload flag is passed on unchanged. finish removes this screen, so leaving
			// recognition does not come back here.
			Intent intent = new Intent(this, LicensePhotoRecog.class);
			intent.putExtra("extra_upload_img", getIntent().getBooleanExtra(
					"extra_upload_img", false));
			intent.putExtra("extra_image_path", this.croppedPath);
			startActivity(intent);
			finish();
		}
	}

	@Override
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().addFlags(1024);

		super.onCreate(savedInstanceState);

		this.imagePath = getIntent().getStringExtra("extra_image_path");
		// Without a path, the screen closes before any image is loaded.
		if (this.imagePath == null) {
			finish();
			return;
		}
		loadImage();
	}

	@Override
	protected void onDestroy() {
		// Frees the pixels now; bitmap is null if decoding failed.
		if (this.bitmap != null) {
			this.bitmap.recycle();
			this.bitmap = null;
		}
		super.onDestroy();
	}
}
