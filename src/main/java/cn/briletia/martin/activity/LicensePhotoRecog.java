/*
 * Shows the cropped license photo at screen width, runs RecognizeTask on its file, and fills the
 * plate, engine number and date fields from the result. The user can edit the fields, pick another
 * alias through ChooseProvinceAlias, and save, which sends the edited values to AddVehicle as
 * RecognizeData.
 */
package cn.briletia.martin.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.briletia.common.task.BaseTask;
import cn.briletia.common.util.ScreenUtils;
import cn.briletia.common.util.TimeUtils3;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseActivity;
import cn.briletia.martin.activity.violation.AddVehicle;
import cn.briletia.martin.model.RecognizeResult;
import cn.briletia.violation.activity.vehicle.ChooseProvinceAlias;

public class LicensePhotoRecog extends BaseActivity {
	
	private String imagePath = null;

	private ImageView imageView;

	private EditText plateText;
	private TextView cityAliasText;
	private TextView engineText;
	private TextView timeText;

	private Bitmap bitmap;

	/**
	 * The first character of the plate goes to the alias view and the rest to the editable plate
	 * field, so "A12345" gives "A" and "12345". An empty plate leaves both fields as they were.
	 */
	private void fillResult(RecognizeResult result) {
		String plate = result.getLicensePlate();
		if (plate.length() > 0) {
			this.cityAliasText.setText(plate.substring(0, 1));
			this.plateText.setText(plate.substring(1));
		}
		this.engineText.setText(result.getEngineNumber());

		this.timeText.setText(TimeUtils3.formatDate(result.getTime()));
	}

	/**
	 * Only success is handled here; the result is cast to RecognizeResult for fillResult.
	 */
	private void startRecognize() {
		RecognizeTask task = new RecognizeTask(this, this.imagePath);
		task.setCallback(new BaseTask.TaskListener() {
			@Override
			public void onSuccess(BaseTask task, Object result) {
				fillResult((RecognizeResult) result);
			}
		});
		task.execute();
	}

	/**
	 * Values are read from the views at save time, so any manual edits are sent.
	 */
	private void submitResult() {
		RecognizeData data = new RecognizeData();
		data.licenseTime = this.timeText.getText().toString();
		data.licensePlate = this.plateText.getText().toString();
		data.engineNum = this.engineText.getText().toString();

		Intent intent = new Intent(this, AddVehicle.class);
		intent.putExtra("extra_recog_result", data);
		intent.addFlags(131072);
		startActivity(intent);
	}

	private void loadPhoto() {
		try {
			this.bitmap = BitmapFactory.decodeFile(this.imagePath);
			this.imageView.setImageBitmap(this.bitmap);
			// The height follows the bitmap's ratio at full screen width, so a 2400×690 bitmap at
			// 1080 wide gives 310. Recognition starts only after decoding and sizing succeed, and
			// an exception skips it.
			float ratio = 1.0F * this.bitmap.getWidth() / this.bitmap.getHeight();
			int width = ScreenUtils.getScreenWidth(this);
			this.imageView.getLayoutParams().width = width;
			this.imageView.getLayoutParams().height = ((int) (width / ratio));
			startRecognize();
		} catch (Exception localException) {
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_license_photo_recog;
	}

	@Override
	protected void initViews() {
		super.initViews();
		this.imageView = ((ImageView) findViewById(R.id.image));
		
		setTitleWithIcon("识别核对", R.drawable.ic_photo);
		
		this.cityAliasText = ((TextView) findViewById(R.id.city_alias));
		this.plateText = ((EditText) findViewById(R.id.license_plate_text));
		this.engineText = ((EditText) findViewById(R.id.engine_text));
		this.timeText = ((TextView) findViewById(R.id.time_text));
		
		// One all-caps filter is shared by both fields, so typed letters become upper case.
		InputFilter[] filters = new InputFilter[] {
			new InputFilter.AllCaps()
		};
		
		this.plateText.setFilters(filters);
		this.engineText.setFilters(filters);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 107 matches the request sent when the alias is clicked; other results are ignored.
		if ((requestCode == 107) && (resultCode == -1)) {
			ChooseProvinceAlias.ProAlias result = (ChooseProvinceAlias.ProAlias) data
					.getSerializableExtra("extra_result_alias");
			this.cityAliasText.setText(result.getAlias());
		}
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.city_alias:
			Intent intent = new Intent(this, ChooseProvinceAlias.class);
			intent.putExtra("extra_choosed_alias", this.cityAliasText.getText()
					.toString());
			startActivityForResult(intent, 107);
			break;
		case R.id.save:
			submitResult();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.imagePath = getIntent().getStringExtra("extra_image_path");
		// A missing path closes the screen before anything is loaded.
		if (this.imagePath == null) {
			finish();
			return;
		}
		loadPhoto();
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
