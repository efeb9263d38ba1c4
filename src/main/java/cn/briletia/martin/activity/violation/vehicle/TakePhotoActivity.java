/*
 * Camera screen for photographing a licence inside an on-screen frame. The camera opens in
 * onResume at its largest supported picture size and is released in onPause. A capture plays a
 * shutter sound and decodes the captured bytes. It then crops them to the area that matches the
 * scanner frame, saves the result to a new .png file and opens PreviewPhotoActivity. When the
 * preview confirms, the saved path goes back to the caller under extra_out_photo_path; a decode or
 * file failure shows a toast and reopens the camera.
 */
package cn.briletia.martin.activity.violation.vehicle;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import cn.briletia.common.util.ScreenUtils;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseActivity;
import cn.briletia.martin.model.FileStore;
import cn.briletia.martin.util.BitmapUtils;
import cn.briletia.martin.util.CameraFlashUtils;
import cn.briletia.martin.util.DebugLog;
import cn.briletia.martin.widget.CameraView;
import cn.briletia.martin.widget.ScannerView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TakePhotoActivity extends BaseActivity {

	private CameraView cameraView;
	private Camera camera;

	private ScannerView scannerView;
	private final long delayMillis = 2000L;

	SoundPool shutterSound;
	int shutterSoundId;
	private final int photoRequestCode = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Up to 2 streams at once on the system stream; the sound id loaded here is played by
		// shutterCallback, and the pool is released in onDestroy.
		shutterSound = new SoundPool(2, AudioManager.STREAM_SYSTEM, 10);
		shutterSoundId = shutterSound.load(this, R.raw.camera_click, 1);
	}

	@Override
	protected void initViews() {
		cameraView = findViewById(R.id.camera_view);
		scannerView = findViewById(R.id.scanner_view);

		// cropToFrame calls getFrameRect again, so the drawn frame and the saved crop share the
		// same geometry.
		scannerView.setFrameRect(getFrameRect());
		scannerView.setLaserEnabled(false);

		TextView titleView = findViewById(R.id.tv_title);
		String title = getString(R.string.take_photo_title);
		// Types 0, 1, 4 and 5 build the title by replacing words in one string resource, and 2 and
		// 3 hide it. Any other value, including a missing extra, closes the screen.
		switch (getIntent().getIntExtra("extra_picture_type", -1)) {
		case 0:// left
			titleView.setText(Html.fromHtml(title));
			break;
		case 1:// right
			titleView.setText(Html.fromHtml(title.replace("左页", "右页")));
			break;
		case 2:
		case 3:
			titleView.setVisibility(View.INVISIBLE);
			break;
		case 4:// right
			titleView.setText(Html.fromHtml(title.replace("行驶证", "驾驶证").replace("左页", "右页")));
			break;
		case 5:
			titleView.setText(Html.fromHtml(title.replace("左页", "正副页")));
			break;
		default:
			finish();
		}
	}

	/**
	 * The frame is 69.5% of screen width wide and 70% of screen height tall, starting 56dp from
	 * the top. For a 1080x1920 screen at density 3 this gives top 168, left (1080 - 750.6 - 270) /
	 * 2 = 29, right 779 and bottom 1512.
	 */
	private Rect getFrameRect() {
		float dp = ScreenUtils.getDensity(this);
		int realWidth = ScreenUtils.getScreenWidth(this);
		int realHeight = ScreenUtils.getScreenHeight(this);

		int top = (int) (56 * dp);// 竖着的矩形距离屏幕高的距离
		int left = (int) (((realWidth - realWidth * 0.695) - 90 * dp) / 2);// 竖着的矩形距离屏幕左的距离
		int right = (int) (left + realWidth * 0.695);
		int bottom = (int) (top + realHeight * 0.7);

		return new Rect(left, top, right, bottom);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_take_photo;
	}

	@Override
	protected void onResume() {
		super.onResume();
		startCamera();
	}

	private void startCamera() {
		cameraView.open();
		camera = cameraView.getCamera();

		// Runs after open so the size applies to the camera just obtained; a null camera leaves
		// the parameters untouched.
		setLargestPictureSize();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Releasing here and reopening in onResume frees the camera whenever this screen leaves
		// the foreground, including while the preview is shown.
		cameraView.release();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		shutterSound.release();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_cancel:
			finish();
			break;
		case R.id.iv_flash:
			toggleFlash();
			break;
		case R.id.camera_view:
		case R.id.scanner_view:
			cameraView.autoFocus();
			break;
		case R.id.iv_take_photo:
			takePhoto();
		}
	}

	private void toggleFlash() {
		if (camera != null && CameraFlashUtils.isFlashSupported(camera)) {
			boolean isFlashOn = CameraFlashUtils.isFlashOn(camera);
			CameraFlashUtils.setFlashOn(camera, !isFlashOn);
		} else {
			ToastUtils.makeText(TakePhotoActivity.this, "抱歉，当前闪光灯无法使用").show();
		}

	}

	private void takePhoto() {
		if (camera == null) {
			ToastUtils.makeText(TakePhotoActivity.this, "抱歉，当前照相机无法使用.").show();
		} else {
			try {
				// takePicture throws RuntimeException when starting the capture fails; that case
				// gets the same toast as a missing camera.
				camera.takePicture(shutterCallback, null, pictureCallback);
			} catch (RuntimeException e) {
				ToastUtils.makeText(TakePhotoActivity.this, "抱歉，当前照相机无法使用.").show();
			}
		}

	}

	private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			savePicture(data, camera);
		}
	};

	private Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
		@Override
		public void onShutter() {
			shutterSound.play(shutterSoundId, 1, 1, 0, 0, 1);
		}
	};

	private void savePicture(byte[] data, Camera camera) {
		// A null file from FileStore, like a failed decode, shows a toast and reopens the camera
		// through startCamera.
		File file = FileStore.createFile(".png");
		if (file != null) {
			Camera.Size size = camera.getParameters().getPictureSize();
			Bitmap bitmap;
			try {
				bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(data), null, null);
			} catch (OutOfMemoryError e) {
				// The retry fills outWidth and outHeight with the camera picture size, passes the
				// options to calculateInSampleSize and decodes again with them.
				System.gc();
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.outHeight = size.height;
				options.outWidth = size.width;

				BitmapUtils.calculateInSampleSize(this, options);
				DebugLog.log("TakePhotoActivity", "out of memory happens, "
						+ "resize bitmap by sample size " + options.inSampleSize);
				bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(data), null, options);
			}

			if (bitmap == null) {
				ToastUtils.makeText(TakePhotoActivity.this, "照片拍摄失败，请稍后重试").show();
				startCamera();
			} else {
				// Both bitmaps are recycled once the crop is written, and photoPath keeps the file
				// path for onActivityResult.
				Bitmap croppedBitmap = cropToFrame(bitmap);// 按照要求进行裁剪
				BitmapUtils.saveBitmap(file.getAbsolutePath(), croppedBitmap);
				bitmap.recycle();
				croppedBitmap.recycle();
				photoPath = file.getAbsolutePath();

				// 转到预览界面
				Intent intent = new Intent(this, PreviewPhotoActivity.class);
				intent.putExtra("extra_image_path", photoPath);
				startActivityForResult(intent, photoRequestCode);
			}
		} else {
			ToastUtils.makeText(TakePhotoActivity.this, "照片拍摄失败，请稍后重试").show();
			startCamera();
		}
	}

	private String photoPath;

	private void setLargestPictureSize() {
		if (camera != null) {
			Camera.Parameters parameters = camera.getParameters();
			List<Camera.Size> pictureSizes = parameters.getSupportedPictureSizes();

			if (pictureSizes != null && !pictureSizes.isEmpty()) {
				// Sorts by area, largest first: a 4000x3000 size (12,000,000 pixels) comes before
				// 1920x1080 (2,073,600), so index 0 is the largest.
				Collections.sort(pictureSizes, new Comparator<Camera.Size>() {
					@Override
					public int compare(Camera.Size first, Camera.Size second) {
						return second.width * second.height - first.width * first.height;
					}
				});

				Camera.Size largestSize = pictureSizes.get(0);
				parameters.setPictureSize(largestSize.width, largestSize.height);
				camera.setParameters(parameters);
			}

		}

	}

	/**
	 * 按照扫描区域裁剪图片
	 */
	private Bitmap cropToFrame(Bitmap originalBitmap) {
		// Stays the uncropped bitmap when createBitmap runs out of memory.
		Bitmap result = originalBitmap;
		int photoWidth = originalBitmap.getWidth();
		int photoHeight = originalBitmap.getHeight();

		int screenWidth = ScreenUtils.getScreenWidth(this);
		int screenHeight = ScreenUtils.getScreenHeight(this);

		Rect rect = getFrameRect();// 扫描区域大小

		// scale
		float yScale = photoHeight / (float) screenHeight;
		float xScale = photoWidth / (float) screenWidth;
		float scale = Math.min(xScale, yScale);

		// The top offset and the size both use scale, so the crop follows the on-screen frame.
		int dy = (int) ((photoHeight - screenHeight * scale) / 2f + scale * rect.top);
		int dx = (int) (scale * rect.left);
		int height = (int) ((rect.bottom - rect.top) * scale);
		int width = (int) ((rect.right - rect.left) * scale);

		try {
			result = Bitmap.createBitmap(originalBitmap, dx, dy, width, height, null, false);
		} catch (OutOfMemoryError error) {
			// ignored.
		}

		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a confirmed preview returns a result; closing the preview leaves this screen open,
		// and onResume reopens the camera.
		if (requestCode == photoRequestCode && resultCode == RESULT_OK) {
			Intent intent = new Intent();
			intent.putExtra("extra_out_photo_path", photoPath);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

}
