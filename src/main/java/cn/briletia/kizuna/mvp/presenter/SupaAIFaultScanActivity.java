package cn.briletia.kizuna.mvp.presenter;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.rx.Result;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.kizuna.model.beans.AIScanMainPage;
import cn.briletia.kizuna.model.beans.AIScanResult;
import cn.briletia.kizuna.model.beans.CarFault;
import cn.briletia.martin.R;
import cn.briletia.martin.mvp.presenter.base.RewriteLifecycleActivity;
import cn.briletia.martin.util.ImageUploader;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.violation.ocr.camera.Camera2View;

import com.gyf.immersionbar.ImmersionBar;

import app.fault.net.ScanApi;
import app.fault.scan.data.vehicle.CurrentVehicleManager;
import app.fault.ui.FaultScanView;

import rx.functions.Action1;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * AI 故障识别首页（拍照测一测）：相机取景，拍照或从相册选一张仪表盘照片，上传后交给识别。
 * 识别出指示灯时打开结果页；识别不准时显示提示和热门指示灯，让用户对照自查；识别失败时给出提示。
 * 热门指示灯、出行助手和车辆来自 ScanApi.getIndicators。
 */
public class SupaAIFaultScanActivity extends RewriteLifecycleActivity<FaultScanView> implements FaultScanView.FaultClickListener {
	public static final int REQUEST_SCAN_RESULT = 131;
	public static final int REQUEST_PICK_IMAGE = 132;
	public static final int REQUEST_CAMERA_PERMISSION = 133;

	private AIScanMainPage mainPage;
	private ImageUploader imageUploader;

	@Override
	protected FaultScanView getViewIns() {
		return new FaultScanView(this);
	}

	// a screen setting the base screens do not read
	protected boolean useTransitionAnim() {
		return false;
	}

	@Override
	public void _onCreateAndInitialized(List<Result> results) {
		super._onCreateAndInitialized(results);
		imageUploader = new ImageUploader(this);
		mViewIns.setFaultClickListener(this);
		mViewIns.setClickListeners(this, R.id.fault_back_button, R.id.fault_take_photo, R.id.fault_album);
		mViewIns.showBackButton();
		mViewIns.resetView();
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
		}
		loadMainPage();
	}

	@Override
	public boolean needImmersionBar() {
		return true;
	}

	@Override
	public void initImmersionBar() {
		ImmersionBar.with(this)
				.statusBarDarkFont(false)
				.init();
	}

	@Override
	public void _onResume() {
		super._onResume();
		SensorsTracker.create("appPageBrowsing")
				.putString(AnalyticsEventKeys.Common.subordinateChannel, "AI故障识别")
				.putString(AnalyticsEventKeys.Common.pageName, "AI故障识别首页")
				.send();
	}

	@Override
	protected void _onClick(View v) {
		switch (v.getId()) {
			case R.id.fault_back_button:
				onBackPressed();
				break;
			case R.id.fault_take_photo:
				takePhoto();
				addSensorsClickEvent("AI故障识别首页—拍照");
				break;
			case R.id.fault_album:
				pickImage();
				addSensorsClickEvent("AI故障识别首页—相册");
				break;
			default:
				super._onClick(v);
				break;
		}
	}

	public void addSensorsClickEvent(String eventName) {
		SensorsTracker.create("appElementClick")
				.putString(AnalyticsEventKeys.Common.pageName, "AI故障识别首页")
				.putString(AnalyticsEventKeys.Common.elementName, eventName)
				.send();
	}

	/**
	 * 热门指示灯分组和出行助手；接口带回的车辆记为当前车辆，查看附近门店时不用再选
	 */
	private void loadMainPage() {
		mViewIns.showLoading();
		new ApiJob<AIScanMainPage>(ScanApi.getIndicators())
				.onSuccess(new Action1<AIScanMainPage>() {
					@Override
					public void call(AIScanMainPage page) {
						mViewIns.hideLoading();
						mainPage = page;
						mViewIns.setFaultGroups(page.getGroups());
						mViewIns.showServices(page.getAssistants());
						if (page.getVehicles() != null) {
							CurrentVehicleManager.getInstance().setVehicle(page.getVehicles());
						}
					}
				})
				.onError(new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						mViewIns.hideLoading();
					}
				})
				.execute();
	}

	private void takePhoto() {
		if (mViewIns.isScanning()) {
			return;
		}
		final File file = new File(getCacheDir(), "fault_scan.jpg");
		mViewIns.getCameraView().takePicture(file, new Camera2View.OnTakePictureCallback() {
			@Override
			public void onPictureTaken(Bitmap bitmap) {
				if (bitmap == null) {
					ToastUtils.makeText(SupaAIFaultScanActivity.this, "拍照失败，请检查相机权限").show();
					return;
				}
				mViewIns.showBitmap(bitmap);
				scanImage(file);
			}
		});
	}

	private void pickImage() {
		if (mViewIns.isScanning()) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_PICK_IMAGE);
	}

	/**
	 * 相册的图片先拷进缓存目录，再和拍的照片一样上传
	 */
	private void onImagePicked(Uri uri) {
		File file = new File(getCacheDir(), "fault_scan_album.jpg");
		InputStream in = null;
		OutputStream out = null;
		try {
			in = getContentResolver().openInputStream(uri);
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int length;
			while ((length = in.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
		} catch (Exception e) {
			ToastUtils.makeText(this, "读取图片失败").show();
			return;
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (Exception ignored) {
			}
		}
		mViewIns.showImageUri(uri);
		scanImage(file);
	}

	/**
	 * 上传图片，拿到地址后识别；扫描动画从上传开始，到识别有结果为止
	 */
	private void scanImage(File file) {
		mViewIns.showScanner();
		imageUploader.upload(file.getAbsolutePath(), new ImageUploader.UploadCallback() {
			@Override
			public void onSuccess(String remoteURL) {
				recognize(remoteURL);
			}

			@Override
			public void onProgress(int percent) {
			}

			@Override
			public void onError(String message) {
				mViewIns.hideScanner();
				mViewIns.resetView();
				ToastUtils.makeText(SupaAIFaultScanActivity.this, "图片上传失败，请重试").show();
			}
		});
	}

	private void recognize(String imageUrl) {
		new ApiJob<AIScanResult>(ScanApi.recognizeImage(imageUrl))
				.onSuccess(new Action1<AIScanResult>() {
					@Override
					public void call(AIScanResult result) {
						onScanResult(result);
					}
				})
				.onError(new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						mViewIns.hideScanner();
						mViewIns.resetView();
						mViewIns.showTip();
					}
				})
				.execute();
	}

	private void onScanResult(AIScanResult result) {
		mViewIns.hideScanner();
		switch (result.getStatus()) {
			case AIScanResult.STATE_OK:
				Intent intent = new Intent(this, CarFaultScanResultActivity.class);
				intent.putExtra(CarFaultScanResultActivity.EXTRA_SCAN_RESULT, result);
				startActivityForResult(intent, REQUEST_SCAN_RESULT);
				break;
			case AIScanResult.STATE_SELF_SCAN:
				// 拿不准：提示用户对照热门指示灯自查
				mViewIns.showHint();
				mViewIns.setHeaderVisibility(View.VISIBLE);
				break;
			default:
				mViewIns.resetView();
				mViewIns.showTip();
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		switch (requestCode) {
			case REQUEST_PICK_IMAGE:
				if (resultCode == RESULT_OK && data != null && data.getData() != null) {
					onImagePicked(data.getData());
				}
				break;
			case REQUEST_SCAN_RESULT:
				// 从结果页回来（包括“重新拍照”）回到取景
				mViewIns.resetView();
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQUEST_CAMERA_PERMISSION && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			mViewIns.getCameraView().initCamera(-1, this);
		}
	}

	@Override
	public void onFaultClick(CarFault fault) {
		Intent intent = new Intent(this, CarFaultDetailActivity.class);
		intent.putExtra(CarFaultDetailActivity.EXTRA_FAULT, fault);
		startActivity(intent);
		SensorsTracker.create("indicatorLightClick")
				.putString(AnalyticsEventKeys.Common.pageName, "AI故障识别首页")
				.putString(AnalyticsEventKeys.AIFaultScan.indicatorLightName, fault.getName())
				.putString(AnalyticsEventKeys.AIFaultScan.indicatorLightClassification, fault.getLevelTag())
				.send();
	}

	@Override
	public void onMoreClick() {
		if (mainPage == null || mainPage.getGroups() == null) {
			return;
		}
		Intent intent = new Intent(this, AllFaultActivity.class);
		intent.putExtra(AllFaultActivity.EXTRA_FAULT_GROUPS, mainPage.getGroups());
		startActivity(intent);
		addSensorsClickEvent("AI故障识别首页—查看全部指示灯");
	}
}
