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

import cn.briletia.common.util.ScreenUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.violation.AddVehicle;
import cn.briletia.martin.model.RecognizeResult;
import cn.briletia.martin.util.DateFormats;

import java.util.Date;

public class LicensePhotoRecog extends TitleBarActivity {
	
	private String imagePath = null;

	private ImageView imageView;

	private EditText plateText;
	private TextView cityAliasText;
	private TextView engineText;
	private TextView timeText;

	private Bitmap bitmap;

	/**
	 * The first character of the plate goes to the city alias field and the rest to the plate
	 * field. An empty plate leaves both unchanged.
	 */
	private void fillResult(RecognizeResult result) {
		String plate = result.getLicensePlate();
		if (plate.length() > 0) {
			this.cityAliasText.setText(plate.substring(0, 1));
			this.plateText.setText(plate.substring(1));
		}
		this.engineText.setText(result.getEngineNumber());

		this.timeText.setText(DateFormats.DATE_FORMAT.format(new Date(result.getTime())));
	}

	private void startRecognize() {
		RecognizeTask task = new RecognizeTask(this, this, this.imagePath);
		task.setCallback(new RecognizeTaskListener(this, task));
		task.execute(new Void[0]);
	}

	private void submitResult() {
		RecognizeData data = new RecognizeData();
		data.time = this.timeText.getText().toString();
		data.licensePlate = this.plateText.getText().toString();
		data.engineNumber = this.engineText.getText().toString();

		Intent intent = new Intent(this, AddVehicle.class);
		intent.putExtra("extra_recog_result", data);
		// 131072 is Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, which brings an existing AddVehicle
		// forward instead of stacking a new one.
		intent.addFlags(131072);
		startActivity(intent);
	}

	private void loadPhoto() {
		try {
			this.bitmap = BitmapFactory.decodeFile(this.imagePath);
			this.imageView.setImageBitmap(this.bitmap);
			// The view is sized to the screen width with the photo's aspect ratio. Example: a 4:3
			// photo on a 1080 px screen is 810 px high.
			float ratio = 1.0F * this.bitmap.getWidth() / this.bitmap.getHeight();
			int width = ScreenUtils.getScreenWidth(this);
			this.imageView.getLayoutParams().width = width;
			this.imageView.getLayoutParams().height = ((int) (width / ratio));
			// Recognition only starts after a successful decode; a failed decode skips it
			// silently.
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
		
		setTitleAndIcon("识别核对", R.drawable.ic_photo);
		
		this.cityAliasText = ((TextView) findViewById(R.id.city_alias));
		this.plateText = ((EditText) findViewById(R.id.license_plate_text));
		this.engineText = ((EditText) findViewById(R.id.engine_text));
		this.timeText = ((TextView) findViewById(R.id.time_text));
		
		InputFilter[] filters = new InputFilter[] {
			new InputFilter.AllCaps()
		};
		
		this.plateText.setFilters(filters);
		this.engineText.setFilters(filters);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 107 matches the request code used for ChooseProvinceAlias, and -1 is RESULT_OK.
		if ((requestCode == 107) && (resultCode == -1)) {
			AliasResult result = (AliasResult) data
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
		if (this.imagePath == null) {
			finish();
			return;
		}
		loadPhoto();
	}

	@Override
	protected void onDestroy() {
		if (this.bitmap != null) {
			this.bitmap.recycle();
			this.bitmap = null;
		}
		super.onDestroy();
	}
}
