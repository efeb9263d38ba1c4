/*
 * Lets the user photograph both pages of a vehicle licence, shows previews, uploads each page and
 * returns the two uploaded URLs to the caller. Paths passed in the intent are reloaded through
 * ImageLoader. Each load result is posted to the handler as a PictureUpdateTask, which either
 * previews and uploads the picture or only uploads it, depending on the licence type. Pictures
 * picked through SelectLicenceDialog go through applyPicture and uploadPicture. Upload results
 * come back through UploadProgressCallback, which fills the URL fields that completeLicence
 * checks. Every callback holds the activity through a WeakReference and does nothing once it is
 * gone.
 */
package cn.briletia.martin.activity.violation.vehicle;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import cn.briletia.common.image.ImageLoader;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseFrameActivity;
import cn.briletia.martin.util.BitmapUtils;
import cn.briletia.martin.util.ImageUploader;
import cn.briletia.martin.util.StringUtils2;
import cn.briletia.martin.widget.RoundImageView;
import cn.briletia.violation.activity.vehicle.DisplayPhotoActivity;
import cn.briletia.violation.activity.vehicle.SelectLicenceDialog;

public class VehicleLicenceActivity extends BaseFrameActivity {

	private TextView leftUploadButton, rightUploadButton;
	RoundImageView leftPreview;
	RoundImageView rightPreview;

	private ViewGroup leftProgressContainer, rightProgressContainer;
	TextView leftProgressText, rightProgressText;
	ImageView watermarkLeft;
	ImageView watermarkRight;
	private TextView leftUploadFailed, rightUploadFailed;
	private TextView topHint, bottomHint;

	/**
	 * Request code shared by pickPicture and onActivityResult; the side is carried in the result's
	 * picture-type extra, not in this code.
	 */
	private static final int REQUEST_UPLOAD_PICTURE = 1;
	/**
	 * Type 1 chooses the hint texts, sends no watermark text to the uploader, and is the only type
	 * for which UploadProgressCallback.onSuccess stores URLs.
	 */
	private final int defaultLicenceType = 1;
	private int licenceType;
	/**
	 * Remote URLs are set only by a successful upload and cleared to null by a failed one;
	 * completeLicence needs both to be non-empty.
	 */
	private String leftLicenceUrl = null;
	private String rightLicenceUrl = null;
	/**
	 * Paths that showPhoto opens: the incoming extras, picked files, or a URL whose load failed.
	 */
	private String leftLicencePath = null;
	private String rightLicencePath = null;
	private ImageUploader licenceUploader;
	ImageLoader imageUploader;
	/**
	 * Set once a picture is picked, so completeLicence demands fresh URLs instead of just going
	 * back.
	 */
	private boolean pictureChanged = false;
	/**
	 * Tells DisplayPhotoActivity whether the path is a local file; setLicencePath sets it to true
	 * and a successful upload sets it back to false.
	 */
	private boolean leftFromLocal = false;
	private boolean rightFromLocal = false;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_vehicle_licence;
	}

	// a screen setting the base screens do not read
	protected boolean hasActionBar() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle("上传行驶证");

		// The same path extras are read again in reloadImages and hasLicencePaths, so those
		// methods see the intent's values, not later changes to the fields.
		licenceType = getIntent().getIntExtra("extra_licence_type", defaultLicenceType);
		leftLicencePath = getIntent().getStringExtra("extra_licence_path_left");
		rightLicencePath = getIntent().getStringExtra("extra_licence_path_right");
		// Only type 1 replaces the hint texts; other types keep the layout's text. topHint and
		// bottomHint are assigned in initViews, so these calls need that method to have run first.
		switch (licenceType) {
			case 1:
				topHint.setText("行驶证仅用于专车司机认证");
				bottomHint.setText("请上传清晰的行驶证照片才能认证司机");
				break;
			default:
				break;
		}
		imageUploader = ImageLoader.getInstance();
		licenceUploader = new ImageUploader(this);

		// Existing pictures are reloaded only when both page paths were supplied; a single path is
		// kept for showPhoto but not loaded.
		if (hasLicencePaths()) {
			reloadImages();
		}
	}

	@Override
	protected void initViews() {
		super.initViews();
		leftUploadButton = findViewById(R.id.tv_left_upload);
		leftUploadButton.setOnClickListener(this);
		rightUploadButton = findViewById(R.id.tv_right_upload);
		rightUploadButton.setOnClickListener(this);

		leftPreview = findViewById(R.id.iv_preview_left);
		leftPreview.setOnClickListener(this);
		rightPreview = findViewById(R.id.iv_preview_right);
		rightPreview.setOnClickListener(this);

		leftProgressContainer = findViewById(R.id.fl_progress_left);
		rightProgressContainer = findViewById(R.id.fl_progress_right);
		leftProgressText = findViewById(R.id.tv_progress_left);
		rightProgressText = findViewById(R.id.tv_progress_right);
		watermarkLeft = findViewById(R.id.iv_watermark_left);
		watermarkRight = findViewById(R.id.iv_watermark_right);
		leftUploadFailed = findViewById(R.id.tv_left_upload_failed);
		rightUploadFailed = findViewById(R.id.tv_right_upload_failed);
		topHint = findViewById(R.id.tv_licence_top_hint);
		bottomHint = findViewById(R.id.tv_bottom_hint);
	}

	/**
	 * Labels both buttons for re-upload and loads both pages; each page gets its own callback
	 * class, so the side is fixed by the callback rather than by the url.
	 */
	private void reloadImages() {
		leftUploadButton.setText("重新上传");
		rightUploadButton.setText("重新上传");

		String leftPath = getIntent().getStringExtra("extra_licence_path_left");
		String rightPath = getIntent().getStringExtra("extra_licence_path_right");

		imageUploader.load(leftPath, new LeftPictureLoadCallback(this));
		imageUploader.load(rightPath, new RightPictureLoadCallback(this));
	}

	/**
	 * Compares against the literal 1, which is the same value as defaultLicenceType.
	 */
	final boolean isOtherLicenceType() {
		return licenceType != 1;
	}

	/**
	 * The weak reference lets a pending load finish without keeping the activity alive; results
	 * arriving after it is collected are dropped.
	 */
	private static class LeftPictureLoadCallback implements ImageLoader.ImageLoadListener {

		private WeakReference<VehicleLicenceActivity> viewReference = null;

		LeftPictureLoadCallback(VehicleLicenceActivity activity) {
			this.viewReference = new WeakReference<VehicleLicenceActivity>(activity);
		}

		@Override
		public void onLoadFinish(String url, Bitmap bitmap) {
			VehicleLicenceActivity activity = viewReference.get();
			if (activity != null) {
				activity.updatePictureAsync(url, true);
			}
		}

		@Override
		public void onLoadFailed(String url, Exception e) {
			VehicleLicenceActivity activity = viewReference.get();
			// Acts only when no left path is recorded. It then stores the failed url as the path
			// so showPhoto can still open it, and shows the error drawable.
			if (activity != null &&  !StringUtils2.isNotEmpty(activity.leftLicencePath)) {
				activity.leftFromLocal = true;
				activity.leftLicencePath = url;
				activity.leftPreview.setImageResource(R.drawable.error);
			}
		}

		@Override
		public void onProgressChange(String path, int percent) {

		}
	}

	private static class RightPictureLoadCallback implements ImageLoader.ImageLoadListener {

		private WeakReference<VehicleLicenceActivity> viewReference = null;

		RightPictureLoadCallback(VehicleLicenceActivity activity) {
			this.viewReference = new WeakReference<VehicleLicenceActivity>(activity);
		}

		@Override
		public void onLoadFinish(String url, Bitmap bitmap) {
			VehicleLicenceActivity activity = viewReference.get();
			if (activity != null) {
				activity.updatePictureAsync(url, false);
			}
		}

		@Override
		public void onLoadFailed(String url, Exception e) {
			VehicleLicenceActivity activity = viewReference.get();
			if (activity != null && !StringUtils2.isNotEmpty(activity.rightLicencePath)) {
				activity.rightFromLocal = true;
				activity.rightLicencePath = url;
				activity.rightPreview.setImageResource(R.drawable.error);
			}
		}

		@Override
		public void onProgressChange(String path, int percent) {

		}
	}

	/**
	 * For type 1, applyPicture records the path, decodes a preview and then uploads. Other types
	 * upload directly and leave the path and the preview unchanged.
	 */
	private static class PictureUpdateTask implements Runnable {

		private WeakReference<VehicleLicenceActivity> viewReference = null;
		private boolean isLeft;
		private String path;

		PictureUpdateTask(VehicleLicenceActivity activity, String path, boolean isLeft) {
			this.viewReference = new WeakReference<VehicleLicenceActivity>(activity);
			this.path = path;
			this.isLeft = isLeft;
		}

		@Override
		public void run() {
			VehicleLicenceActivity activity = viewReference.get();
			if (activity != null) {
				if (activity.isOtherLicenceType()) {
					activity.uploadPicture(path, isLeft);
				} else {
					activity.applyPicture(path, isLeft);
				}
			}
		}
	}

	/**
	 * The work runs later as a message on handler, not inside the loader's callback.
	 */
	private void updatePictureAsync(String url, final boolean isLeft) {
		handler.post(new PictureUpdateTask(this, url, isLeft));
	}

	/**
	 * Holds the side's own views strongly so it can update them; the activity itself is reached
	 * through a weak reference to store results.
	 */
	private static class UploadProgressCallback implements ImageUploader.UploadCallback {

		private WeakReference<VehicleLicenceActivity> viewReference = null;
		private boolean isLeft;
		private ViewGroup progressContainer;
		private RoundImageView preview;
		private View licenceWatermark;
		private View uploadFailed;
		private TextView uploadButton;

		UploadProgressCallback(VehicleLicenceActivity activity, boolean left, ViewGroup container,
							   RoundImageView imageView, View watermark, View uploadFailed, TextView uploadButton) {
			this.viewReference = new WeakReference<VehicleLicenceActivity>(activity);
			this.isLeft = left;
			this.progressContainer = container;
			this.preview = imageView;
			this.licenceWatermark = watermark;
			this.uploadFailed = uploadFailed;
			this.uploadButton = uploadButton;
		}

		@Override
		public void onError(String s) {
			// The views are updated even if the activity is gone; clearing the URL makes
			// completeLicence reject this side until it is uploaded again.
			progressContainer.setVisibility(View.GONE);
			uploadFailed.setVisibility(View.VISIBLE);
			VehicleLicenceActivity activity = viewReference.get();
			if (activity != null) {
				if (isLeft) {
					activity.setLicenceUrl(true, null);
				} else {
					activity.setLicenceUrl(false, null);
				}
			}
		}

		@Override
		public void onProgress(int progress) {

		}

		@Override
		public void onSuccess(String url) {
			VehicleLicenceActivity activity = viewReference.get();
			if (activity != null) {
				// The type is re-read from the intent. When it is not the default, a success
				// changes neither the state nor the views, so no URL is stored for that side.
				int licenceType = activity.getIntent().getIntExtra("extra_licence_type", activity.defaultLicenceType);
				boolean success = licenceType == activity.defaultLicenceType;
				if (success) {
					activity.setLicenceUrl(isLeft, url);
					// The side is found by comparing view identity with the activity's left
					// preview rather than by using isLeft.
					if (preview == activity.leftPreview) {
						activity.leftFromLocal = false;
					} else {
						activity.rightFromLocal = false;
					}
					if (progressContainer == activity.leftProgressContainer) {
						progressContainer.setVisibility(View.GONE);
						uploadButton.setVisibility(View.GONE);
						// After one page uploads, its button is hidden and the other page's button
						// is made visible if it was hidden.
						if (activity.rightUploadButton.getVisibility() != View.VISIBLE) {
							activity.rightUploadButton.setVisibility(View.VISIBLE);
						}
						licenceWatermark.setVisibility(View.GONE);
					} else {
						progressContainer.setVisibility(View.GONE);
						uploadButton.setVisibility(View.GONE);
						licenceWatermark.setVisibility(View.GONE);
						if (activity.leftUploadButton.getVisibility() != View.VISIBLE) {
							activity.leftUploadButton.setVisibility(View.VISIBLE);
						}
					}
					uploadFailed.setVisibility(View.GONE);
				}
			}
		}

	}

	/**
	 * True only when both path extras are non-empty.
	 */
	private boolean hasLicencePaths() {
		String leftPath = getIntent().getStringExtra("extra_licence_path_left");
		String rightPath = getIntent().getStringExtra("extra_licence_path_right");
		return StringUtils2.isNotEmpty(leftPath) && StringUtils2.isNotEmpty(rightPath);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_left_upload:
				pickPicture(true);
				break;
			case R.id.tv_right_upload:
				pickPicture(false);
				break;
			case R.id.btn_complete:
				completeLicence();
				break;
			case R.id.iv_preview_left:
				showPhoto(true);
				break;
			case R.id.iv_preview_right:
				showPhoto(false);
				break;
			default:
				super.onClick(v);
				break;
		}
	}

	/**
	 * An unchanged pair of pre-existing pictures with no error flag simply closes the screen
	 * without a result. Otherwise both URLs must be present. If the right URL is missing, the
	 * right-page toast is shown even when the left URL is missing too; the left-page toast appears
	 * only when just the left URL is missing.
	 */
	public void completeLicence() {
		if (hasLicencePaths() && !pictureChanged && !getIntent().getBooleanExtra("extra_licence_error", false)) {
			onBackPressed();
		} else {
			boolean leftValid = StringUtils2.isNotEmpty(leftLicenceUrl);
			boolean rightValid = StringUtils2.isNotEmpty(rightLicenceUrl);
			if (leftValid && rightValid) {
				Intent resultIntent = new Intent();
				resultIntent.putExtra("extra_out_licence_url_left", leftLicenceUrl);
				resultIntent.putExtra("extra_out_licence_url_right", rightLicenceUrl);
				setResult(RESULT_OK, resultIntent);
				finish();
			} else if (rightValid) {
				ToastUtils.makeText(this, "请上传行驶证左页").show();
			} else {
				ToastUtils.makeText(this, "请上传行驶证右页").show();
			}
		}
	}

	private void pickPicture(boolean isLeft) {
		Intent intent = new Intent(this, SelectLicenceDialog.class);
		// 0 means left and 1 means right; onActivityResult reads the same extra back and treats a
		// missing value as left.
		intent.putExtra("extra_picture_type", isLeft ? 0 : 1);
		startActivityForResult(intent, REQUEST_UPLOAD_PICTURE);
	}

	private void showPhoto(boolean isLeft) {
		Intent intent = new Intent(this, DisplayPhotoActivity.class);
		if (isLeft) {
			// Opens the viewer only when a path is recorded, passing the local flag so the viewer
			// knows how to read the path.
			if (!StringUtils2.isEmpty(leftLicencePath)) {
				intent.putExtra("extra_photo_path", leftLicencePath);
				intent.putExtra("extra_photo_is_from_local", leftFromLocal);
				startActivity(intent);
				overridePendingTransition(R.anim.photoview_zoom_in, 0);
			} else {
				ToastUtils.makeText(this, "左页照片不存在").show();
			}
		} else {
			if (!StringUtils2.isEmpty(rightLicencePath)) {
				intent.putExtra("extra_photo_path", rightLicencePath);
				intent.putExtra("extra_photo_is_from_local", rightFromLocal);
				startActivity(intent);
				overridePendingTransition(R.anim.photoview_zoom_in, 0);
			} else {
				ToastUtils.makeText(this, "右页照片不存在").show();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		switch (requestCode) {
			case REQUEST_UPLOAD_PICTURE:
				if (resultCode == RESULT_OK) {
					pictureChanged = true;
					// Example: a result with picture type 1 gives isLeft false, so the right page
					// is replaced. Results other than RESULT_OK leave pictureChanged untouched.
					String pictureUrl = data.getStringExtra("extra_out_picture_path");
					int type = data.getIntExtra("extra_picture_type", 0);
					boolean isLeft = type == 0;
					applyPicture(pictureUrl, isLeft);
				}
				break;
		}
	}

	/**
	 * The path is recorded even when decoding fails, but the upload starts only for a picture that
	 * decoded into a bitmap.
	 */
	private void applyPicture(String path, boolean isLeft) {
		setLicencePath(isLeft, path);
		Bitmap bitmap = BitmapUtils.decodeSampledBitmap(this, path);
		if (bitmap != null) {
			if (isLeft) {
				leftPreview.setImageBitmap(bitmap);
				leftPreview.setBorderRadius(0f);
			} else {
				rightPreview.setImageBitmap(bitmap);
				rightPreview.setBorderRadius(0f);
			}
			uploadPicture(path, isLeft);
		}
	}

	private void setLicenceUrl(boolean isLeft, String path) {
		if (isLeft) {
			leftLicenceUrl = path;
		} else {
			rightLicenceUrl = path;
		}
	}

	private void setLicencePath(boolean isLeft, String path) {
		if (isLeft) {
			leftFromLocal = true;
			leftLicencePath = path;
		} else {
			rightFromLocal = true;
			rightLicencePath = path;
		}
	}

	/**
	 * Picks the chosen side's views, shows progress, hides the watermark and failure views, then
	 * starts the upload with a callback bound to those same views.
	 */
	private void uploadPicture(String picturePath, boolean isLeft) {
		ViewGroup progressContainer = isLeft ? leftProgressContainer : rightProgressContainer;
		View licenceWatermark = isLeft ? watermarkLeft : watermarkRight;
		RoundImageView preview = isLeft ? leftPreview : rightPreview;
		View uploadFailed = isLeft ? leftUploadFailed : rightUploadFailed;
		TextView uploadButton = isLeft ? leftUploadButton : rightUploadButton;
		progressContainer.setVisibility(View.VISIBLE);
		licenceWatermark.setVisibility(View.GONE);
		uploadFailed.setVisibility(View.GONE);
		// Only non-default licence types get a watermark on the uploaded picture
		String watermark = defaultLicenceType == licenceType ? null : "图片仅用于违章缴费";
		licenceUploader.uploadWithWatermark(picturePath, watermark, new UploadProgressCallback(this, isLeft, progressContainer,
				preview, licenceWatermark, uploadFailed, uploadButton));
	}

	// a screen setting the base screens do not read
	protected int getEnterAnimResId() {
		return R.anim.slide_in_from_bottom;
	}
}
