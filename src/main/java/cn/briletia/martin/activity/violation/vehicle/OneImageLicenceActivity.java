/*
 * Uploads a single licence photo: the vehicle licence (type 1, the default) or the driver licence
 * right page (type 2), chosen by the extra_licence_type extra. onCreate sets up the texts for that
 * type and, when the intent already carries a photo path, loads that photo into the preview. The
 * upload button opens SelectLicenceDialog with picture type 5 or 4. Its result passes through
 * onActivityResult and onPhotoSelected into uploadPhoto, whose listener stores the returned URL
 * and the local path. completeUpload then either backs out unchanged or returns that URL to the
 * caller.
 */
package cn.briletia.martin.activity.violation.vehicle;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.briletia.common.image.ImageLoader;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseActivity3;
import cn.briletia.martin.util.BitmapUtils;
import cn.briletia.martin.util.ImagePreviewLoader;
import cn.briletia.martin.util.StringUtils2;
import cn.briletia.martin.widget.RoundImageView;

public class OneImageLicenceActivity extends BaseActivity3 {
	/**
	 * Request codes for SelectLicenceDialog; onActivityResult uses them to choose the default
	 * picture type, 5 for code 1 and 4 for code 2.
	 */
	private final int vehicleRequestCode = 1;
	private final int driverRequestCode = 2;

	RoundImageView licenceImage;
	ImageView watermarkImage;
	private ViewGroup progressContainer, failedContainer;
	private TextView uploadButton, progressText, failedText;
	private ImagePreviewLoader uploader;
	ImageLoader imageLoader;

	/**
	 * Only 1 and 2 set up the screen in onCreate. For any other value, hasExistingPhoto,
	 * reloadLicenceImage and startPhotoSelection act as for the vehicle licence, while
	 * completeUpload takes the driver licence branch.
	 */
	int licenceType;// 1、行驶证 2、驾驶证
	private TextView topHintText, subtitle0Text, subtitle1Text, subtitle2Text,
			subtitle3Text;
	private ImageView coverImage;

	@Override
	protected boolean isActionBarVisible() {
		return false;
	}

	@Override
	protected int getEnterAnimation() {
		return R.anim.slide_in_from_bottom;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		licenceType = getIntent().getIntExtra("extra_licence_type", 1);
		// Type 1 shows three rich-text subtitles and hides subtitle0; type 2 swaps the cover and
		// hint, shows only subtitle0 and uses the driver placeholder. Each case seeds photoPath
		// from its own intent extra, so previewPhoto works before any new upload.
		switch (licenceType) {
		case 1:
			setTitle("上传行驶证");
			subtitle0Text.setVisibility(View.GONE);
			subtitle1Text.setText(Html.fromHtml(getString(R.string.vehicle_licence_subtitle1)));
			subtitle2Text.setText(Html.fromHtml(getString(R.string.vehicle_licence_subtitle2)));
			subtitle3Text.setText(Html.fromHtml(getString(R.string.vehicle_licence_subtitle3)));

			photoPath = getIntent().getStringExtra("extra_vehicle_licence_path");

			break;
		case 2:
			setTitle("上传驾驶证");
			coverImage.setImageResource(R.drawable.img_driver_licence_cover);
			topHintText.setText("驾驶证仅用于违章缴费服务");
			subtitle0Text.setText(Html.fromHtml(getString(R.string.driver_licence_subtiltle)));
			subtitle1Text.setVisibility(View.GONE);
			subtitle2Text.setVisibility(View.GONE);
			subtitle3Text.setVisibility(View.GONE);

			licenceImage.setImageResource(R.drawable.img_driver_licence_small_right);

			photoPath = getIntent().getStringExtra("extra_driver_licence_right_path");

			break;
		}

		// Both loaders are created before reloadLicenceImage can run, because it calls imageLoader
		// right away; uploader is used later by uploadPhoto.
		imageLoader = ImageLoader.getLoader();
		uploader = new ImagePreviewLoader(this);

		if (hasExistingPhoto()) {
			reloadLicenceImage();
		}
	}

	@Override
	protected void initViews() {
		super.initViews();
		uploadButton = (TextView) findViewById(R.id.tv_upload_licence);
		uploadButton.setOnClickListener(this);

		licenceImage = (RoundImageView) findViewById(R.id.iv_licence);
		licenceImage.setOnClickListener(this);

		progressContainer = (ViewGroup) findViewById(R.id.fl_licence_progress);
		failedContainer = (ViewGroup) findViewById(R.id.fl_upload_licence_failed);

		progressText = (TextView) findViewById(R.id.tv_licence_progress);
		watermarkImage = (ImageView) findViewById(R.id.iv_licence_watermark);
		failedText = (TextView) findViewById(R.id.tv_upload_licence_failed);

		topHintText = (TextView) findViewById(R.id.tv_licence_top_hint);
		coverImage = (ImageView) findViewById(R.id.iv_licence_cover);
		subtitle0Text = (TextView) findViewById(R.id.tv_subtitle0);
		subtitle1Text = (TextView) findViewById(R.id.tv_subtitle1);
		subtitle2Text = (TextView) findViewById(R.id.tv_subtitle2);
		subtitle3Text = (TextView) findViewById(R.id.tv_subtitle3);
	}

	/**
	 * Relabels the button for re-upload and loads the existing path through ImageLoader. On
	 * success postPhotoUpdate decodes the file at path again instead of using the delivered
	 * bitmap. Progress and failure are ignored, so after a failed load the placeholder stays.
	 */
	private void reloadLicenceImage() {
		uploadButton.setText("重新上传");
		
		String licencePath = licenceType == 1 ? getIntent()
				.getStringExtra("extra_vehicle_licence_path") : getIntent()
				.getStringExtra("extra_driver_licence_right_path");
		imageLoader.loadImage(licencePath, new ImageLoader.ImageLoadListener() {

			@Override
			public void onProgressChange(String path, final int percent) {
			}

			@Override
			public void onLoadFinish(String path, final Bitmap bitmap) {
				postPhotoUpdate(path);

			}

			@Override
			public void onLoadFailed(String path, Exception e) {
				// Do nothing.
			}
		});
	}

	/**
	 * Returns true when the extra for licenceType is non-empty; type 2 reads the driver path and
	 * every other value reads the vehicle path.
	 */
	private boolean hasExistingPhoto() {
		if (licenceType == 2) { // 驾驶证
			String path = getIntent().getStringExtra("extra_driver_licence_right_path");
			return StringUtils2.isNotEmpty(path);
		}

		String path = getIntent().getStringExtra("extra_vehicle_licence_path");
		return StringUtils2.isNotEmpty(path);
	}

	private void postPhotoUpdate(final String path) {
		// Applies the decoded photo with square corners and a visible watermark through handler,
		// the same look that onUploadFinish leaves.
		handler.post(new Runnable() {
			@Override
			public void run() {
				licenceImage.setImageBitmap(BitmapUtils.decodeScaledBitmap(
						OneImageLicenceActivity.this, path));
				licenceImage.setBorderRadius(0f);
				watermarkImage.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_upload_vehicle_licence;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_upload_licence:
			startPhotoSelection(licenceType == 2);
			break;
		case R.id.iv_licence:
			previewPhoto();
			break;
		case R.id.btn_complete:
			completeUpload();
			break;
		default:
			super.onClick(view);
		}
	}

	/**
	 * Driver gives request code 2 and picture type 4, vehicle gives code 1 and type 5.
	 * SelectLicenceDialog sends extra_picture_type back with its result.
	 */
	private void startPhotoSelection(boolean isDriverLicence) {
		int requestCode;
		int pictureType;
		if (isDriverLicence) {
			requestCode = driverRequestCode;
			pictureType = 4;
		} else {
			requestCode = vehicleRequestCode;
			pictureType = 5;
		}
		Intent intent = new Intent(this, SelectLicenceDialog.class);
		intent.putExtra("extra_picture_type", pictureType);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * photoFromLocal tells DisplayPhotoActivity whether photoPath came from a finished upload here
	 * or was handed in through the intent. An empty path shows a not-found toast for the current
	 * type instead.
	 */
	private void previewPhoto() {
		Intent intent = new Intent(this, DisplayPhotoActivity.class);
		if (!StringUtils2.isEmpty(photoPath)) {
			intent.putExtra("extra_photo_path", photoPath);
			intent.putExtra("extra_photo_is_from_local", photoFromLocal);
			startActivity(intent);
			overridePendingTransition(R.anim.photoview_zoom_in, 0);
		} else {
			ToastUtils.makeText(
					OneImageLicenceActivity.this,
					licenceType == 2 ? "驾驶证右页照片不存在"
							: "行驶证正副页照片不存在").show();
		}
	}

	/**
	 * Type 5 stores the vehicle URL; every other type, including 4, stores the driver URL.
	 */
	private void setLicenceUrl(String url, int pictureType) {
		if (pictureType == 5) {
			this.vehicleLicenceUrl = url;
		} else {
			this.driverLicenceUrl = url;
		}
	}

	private void setPhotoPath(String path) {
		this.photoPath = path;
	}

	private String vehicleLicenceUrl = null;
	private String driverLicenceUrl = null;
	private String photoPath = null;
	boolean photoFromLocal = false;// 用于标示照片是否是本地采集的，用于图片预览逻辑处理
	/**
	 * Set by onActivityResult on any successful pick, so completeUpload then requires an uploaded
	 * URL instead of backing out.
	 */
	private boolean photoChanged = false;

	private void onPhotoSelected(String path, int pictureType) {
		// Only paths ending exactly in .gif are refused, and nothing is uploaded for them; the
		// check is case-sensitive, so .GIF passes.
		if (path.endsWith(".gif")) { // 检测是是否是Gif格式
			ToastUtils.makeText(OneImageLicenceActivity.this, "图片格式不可用，请重新上传")
					.show();
		} else {
			// photoFromLocal becomes true only after a finished upload. The first pick therefore
			// leaves photoPath alone until onUploadFinish sets it, and later picks update it at
			// once.
			if (photoFromLocal) {
				setPhotoPath(path);
			}
			// The preview shows the new picture before the upload starts, so it stays on screen
			// even if the upload fails.
			Bitmap bitmap = BitmapUtils.decodeScaledBitmap(this, path);
			licenceImage.setImageBitmap(bitmap);
			licenceImage.setBorderRadius(0f);
			uploadPhoto(path, pictureType);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both request codes do the same work and differ only in the default picture type used
		// when the result lacks extra_picture_type; cancelled results change nothing.
		if (requestCode == vehicleRequestCode && resultCode == RESULT_OK) {
			photoChanged = true;
			String path = data
					.getStringExtra("extra_out_picture_path");
			int pictureType = data.getIntExtra("extra_picture_type", 5);
			onPhotoSelected(path, pictureType);
		}

		if (requestCode == driverRequestCode && resultCode == RESULT_OK) {
			photoChanged = true;
			String path = data
					.getStringExtra("extra_out_picture_path");
			int pictureType = data.getIntExtra("extra_picture_type", 4);
			onPhotoSelected(path, pictureType);
		}

	}

	/**
	 * With an existing photo, no new pick and no extra_licence_error flag, it calls onBackPressed
	 * without setting a result. Otherwise it returns the uploaded URL for the type under its out
	 * extra and finishes. When no upload has finished, for example after a failed one, it shows a
	 * toast and the screen stays open.
	 */
	public void completeUpload() {
		// 如果没有新照片提交，执行返回结果
		if (hasExistingPhoto() && !photoChanged
				&& !getIntent().getBooleanExtra("extra_licence_error", false)) {
			onBackPressed();
		} else if (licenceType == 1) {
			if (StringUtils2.isNotEmpty(vehicleLicenceUrl)) {
				Intent intent = new Intent();
				intent.putExtra("extra_out_vehicle_licence_url",
						vehicleLicenceUrl);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				ToastUtils.makeText(OneImageLicenceActivity.this, "请上传行驶证正副页").show();
			}
		} else {
			if (StringUtils2.isNotEmpty(driverLicenceUrl)) {
				Intent intent = new Intent();
				intent.putExtra(
						"extra_out_driver_licence_right_url",
						driverLicenceUrl);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				ToastUtils.makeText(OneImageLicenceActivity.this, "请上传驾驶证右页").show();
			}
		}
	}

	/**
	 * Puts the screen into the uploading state, and the listener then switches it to the failed or
	 * finished state. The final locals exist only so the anonymous listener can reach the views.
	 */
	private void uploadPhoto(String path, final int pictureType) {
		progressContainer.setVisibility(View.VISIBLE);
		failedContainer.setVisibility(View.GONE);

		final TextView progressTextView = progressText;
		final View progressView = progressContainer;
		final View photoView = licenceImage;
		final View watermarkView = watermarkImage;
		final View uploadFailedView = failedText;
		final View uploadButtonView = uploadButton;
		final View uploadFailedContainerView = failedContainer;
		photoView.setVisibility(View.VISIBLE);
		watermarkView.setVisibility(View.GONE);
		uploadFailedView.setVisibility(View.GONE);

		uploader.upload(path, "图片仅用于违章缴费",
				new ImagePreviewLoader.ImageUploadListener() {
					@Override
					public void onProgressChange(int percent) {
						progressTextView.setVisibility(View.VISIBLE);
						// For percent 42 the format gives two lines, the label and then 42%,
						// because %% emits a literal percent sign.
						progressTextView.setText(Html.fromHtml(String.format(
								"上传图片<br>%d%%", percent)));
					}

					@Override
					public void onUploadFailed(String path) {
						progressView.setVisibility(View.GONE);
						photoView.setVisibility(View.VISIBLE);
						watermarkView.setVisibility(View.GONE);
						uploadFailedView.setVisibility(View.VISIBLE);
						uploadButtonView.setVisibility(View.VISIBLE);
						uploadFailedContainerView.setVisibility(View.VISIBLE);
					}

					@Override
					public void onUploadFinish(String path, String url) {
						setLicenceUrl(url, pictureType);
						// Marks photoPath as a local file for previewPhoto and replaces it with
						// the path of the file just uploaded.
						photoFromLocal = true;
						setPhotoPath(path);
						progressView.setVisibility(View.GONE);
						photoView.setVisibility(View.VISIBLE);
						watermarkView.setVisibility(View.VISIBLE);
						uploadButtonView.setVisibility(View.VISIBLE);
						uploadFailedContainerView.setVisibility(View.GONE);
					}

				});
	}

	final boolean isUploadAllowed() {
		return true;
	}
}
