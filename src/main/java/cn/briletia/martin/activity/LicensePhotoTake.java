/*
 * Shows a camera preview and captures a license photo. The camera is opened in onResume and
 * released in onPause, so it is held only while this screen is in front, and opening the next
 * screen releases it until the user returns. A tap focuses and shoots, then onPictureTaken saves
 * the JPEG bytes and opens LicensePhotoCheck with the file path and the preview's aspect ratio.
 */
package cn.briletia.martin.activity;

import cn.briletia.martin.activity.base.BaseActivity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.util.StorageHelper;

import java.io.ByteArrayInputStream;
import java.io.File;

public class LicensePhotoTake extends BaseActivity implements Camera.PictureCallback {
	
	private CameraPreviewView cameraPreview;
	Camera camera;
	private boolean capturing = false;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_license_photo_take;
	}

	@Override
	protected void initViews() {
		super.initViews();

		// The factory itself is added to the container, and the preview is taken from it first.
		CameraPreviewFactory factory = new CameraPreviewFactory(this, this);
		this.cameraPreview = factory.getPreview();
		((ViewGroup) findViewById(R.id.container)).addView(factory);

		this.cameraPreview.getLayoutParams().height = -1;
		this.cameraPreview.getLayoutParams().width = -1;
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.photo:
			// The capturing flag drops repeated taps until onPictureTaken or onPause clears it.
			// The flag stays set if no picture ever arrives while the activity is resumed.
			if (!this.capturing) {
				this.capturing = true;
				this.camera.autoFocus(new Camera.AutoFocusCallback() {
					@Override
					public void onAutoFocus(boolean success, Camera focused) {
						// The picture is taken whether or not focusing succeeded.
						focused.takePicture(null, null, LicensePhotoTake.this);
					}
				});
			}
		}
	}

	@Override
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().addFlags(1024);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The preview is detached before release so it stops using the camera. capturing is reset
		// so that a shot can start after the next resume.
		if (this.camera != null) {
			this.cameraPreview.setCamera(null);
			this.camera.release();
			this.camera = null;
			this.capturing = false;
		}
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		// The camera parameter, not the field, is used for the restart below.
		this.capturing = false;

		StorageHelper helper = StorageHelper.getInstance(this);
		ByteArrayInputStream in = new ByteArrayInputStream(data);
		File file = helper.saveFile("license_photo.jpg", in);
		// The preview stops after takePicture, so it is restarted here to let the user try again
		// after a failed save.
		if (file == null) {
			camera.startPreview();
			ToastUtils.makeText(this, "保存图片失败").show();
			return;
		}

		Intent intent = new Intent(this, LicensePhotoCheck.class);
		intent.putExtra("extra_image_path", file.getPath());
		// This ratio becomes the border ratio in LicensePhotoCheck.
		intent.putExtra("extra_preview_aspect_ratio",
				this.cameraPreview.getAspectRatio());
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Camera.open() opens the first back-facing camera, or returns null if the device has
		// none.
		this.camera = Camera.open();
		this.cameraPreview.setCamera(this.camera);
	}
}
