/*
 * Dialog-style screen that lets the user take a licence photo with TakePhotoActivity or pick one
 * from the gallery. extra_picture_type chooses the title, example image and hints. Whichever
 * source is used, returnPicture sends the path back under extra_out_picture_path together with all
 * the original extras, so the caller gets its picture type back.
 */
package cn.briletia.martin.activity.violation.vehicle;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseActivity;
import cn.briletia.martin.util.MediaUriUtils;

public class SelectLicenceDialog extends BaseActivity {
	/**
	 * Request codes for the camera and gallery sub-activities, matched in onActivityResult.
	 */
	private final int takePhotoRequestCode = 1;
	private final int pickPhotoRequestCode = 2;

	private TextView titleText, attentionText1, attentionText2;
	private ImageView exampleImage;

	private View pictureContainer;

	@Override
	protected void initViews() {
		super.initViews();
		titleText = (TextView) findViewById(R.id.tv_title);
		exampleImage = (ImageView) findViewById(R.id.iv_licence_example);
		pictureContainer = findViewById(R.id.select_picture_container);
		attentionText1 = (TextView) findViewById(R.id.tv_attention_1);
		attentionText2 = (TextView) findViewById(R.id.tv_attention_2);

		applyPictureType();
	}

	private void applyPictureType() {
		int pictureType = getIntent().getIntExtra("extra_picture_type", -1);
		// A missing type (-1) finishes the screen; the switch still runs but matches no case.
		if (pictureType < 0)
			finish();

		switch (pictureType) {
		case 0:
			titleText.setText("行驶证左页");
			exampleImage.setImageResource(R.drawable.img_vehicle_licence_big_left);
			break;

		case 1:
			titleText.setText("行驶证右页");
			exampleImage.setImageResource(R.drawable.img_vehicle_licence_big_right);
			break;

		case 2:
		// Types 2 and 3 hide the title, example and picture container; a type with no case keeps
		// the layout defaults.
		case 3:
			titleText.setVisibility(View.INVISIBLE);
			exampleImage.setVisibility(View.INVISIBLE);
			pictureContainer.setVisibility(View.INVISIBLE);
			break;

		case 4:
			titleText.setText("驾驶证右页");
			attentionText1.setText("请按照示例拍照驾驶证右页");
			exampleImage.setImageResource(R.drawable.img_driver_licence_big_right);
			break;

		case 5:
			titleText.setVisibility(View.INVISIBLE);
			exampleImage.setImageResource(R.drawable.img_vehicle_licence_big_left_and_right);
			attentionText1.setText("请上传清晰的行驶证正副页");
			attentionText2.setText("行驶证需要皮套");
			findViewById(R.id.container_attention_3).setVisibility(View.VISIBLE);
			break;
		}

	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_select_licence;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_cancel:
			finish();
			break;
		case R.id.tv_take_picture:
			Intent intent = new Intent(this, TakePhotoActivity.class);
			// Forwards all extras so TakePhotoActivity sees extra_picture_type and can set its
			// title.
			intent.putExtras(getIntent().getExtras());
			startActivityForResult(intent, takePhotoRequestCode);
			break;
		case R.id.tv_select_picture:
			pickFromGallery();
			break;

		default:
			super.onClick(view);
			break;
		}
	}

	private void pickFromGallery() {
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		startActivityForResult(intent, pickPhotoRequestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case takePhotoRequestCode:
			// Cancelled or empty results leave the dialog open, so the user can try the other
			// source.
			if (resultCode == RESULT_OK && data != null) {
				String path = data
						.getStringExtra("extra_out_photo_path");
				returnPicture(path);
			}

			break;
		case pickPhotoRequestCode:
			if (resultCode == RESULT_OK && data != null) {
				Uri uri = data.getData();
				// The content URI from the gallery goes through MediaUriUtils.getPath, and its
				// result is returned as the picture path.
				String path = MediaUriUtils.getPath(this, uri);
				returnPicture(path);
			}
			break;
		}
	}

	private void returnPicture(String path) {
		Intent intent = new Intent();
		intent.putExtra("extra_out_picture_path", path);
		// The original extras are added after the path, which keeps extra_picture_type in the
		// result; an incoming extra with the same key as the path would overwrite it.
		intent.putExtras(getIntent().getExtras());
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected int getExitAnimation() {
		return R.anim.slide_out_to_bottom;
	}
}
