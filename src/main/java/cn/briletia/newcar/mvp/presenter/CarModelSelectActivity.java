/*
 * Screen that lists the models of one car series, grouped by year, and returns the tapped model to
 * its caller. It reads the series id and a list of disabled model ids from the launching intent,
 * loads model groups from the API, and shows an empty view with a reload button on failure.
 * Disabled models cannot be picked, and back reports a cancel.
 */
package cn.briletia.newcar.mvp.presenter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import app.newcar.api.NewCarApi;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.rx.Result;
import cn.briletia.common.util.StringUtils;
import cn.briletia.common.widget.DialogHelper;
import cn.briletia.martin.R;
import cn.briletia.martin.mvp.presenter.base.RewriteLifecycleActivity;
import cn.briletia.martin.widget.dialog.LoadingDialog;
import cn.briletia.newcar.model.CarModel;
import cn.briletia.newcar.model.ModelGroups;
import cn.briletia.newcar.mvp.view.CarModelView;
import rx.functions.Action1;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CarModelSelectActivity extends RewriteLifecycleActivity<CarModelView> implements CarModelView.ModelSelectListener {

	public static final String EXTRA_SELECTED_CAR_MODEL = "extra_selected_car_model";
	public static final String EXTRA_CAR_SERIES_ID = "extra_car_series_id";
	/**
	 * This key differs from the brand screen's key for the same constant name; callers must use
	 * this one.
	 */
	public static final String EXTRA_DISABLE_MODEL_IDS = "extra_disable_model_list";
	private String carSeriesId;

	private DialogHelper loadingDialog;

	private List<String> disableModelIds = new ArrayList<>();

	@Override
	protected void _onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_reload:
				loadModels();
				break;
			default:
				super._onClick(v);
		}
	}

	@Override
	public void _onCreate(Bundle savedInstanceState) {
		super._onCreate(savedInstanceState);
		Serializable ids = getIntent().getSerializableExtra(EXTRA_DISABLE_MODEL_IDS);
		// Accepted only when the extra is a List; otherwise no model is disabled.
		if (ids instanceof List) {
			this.disableModelIds = (List<String>) ids;
		}
		carSeriesId = getIntent().getStringExtra(EXTRA_CAR_SERIES_ID);
	}

	@Override
	public void _onCreateAndInitialized(List<Result> pendingResults) {
		super._onCreateAndInitialized(pendingResults);
		loadingDialog = new DialogHelper(this);
		mViewIns.setClickListeners(this, R.id.btn_reload);

		// Without a series id nothing can load, so the screen closes at once with the default
		// canceled result.
		if (StringUtils.isBlank(carSeriesId)) {
			finish();
		} else {
			loadModels();
		}
	}

	@Override
	protected CarModelView getViewIns() {
		return new CarModelView(this);
	}

	private void loadModels() {
		ApiJob job = new ApiJob<>(NewCarApi.getModelsBySeries(carSeriesId));
		job.addCallback(loadingDialog);
		job.getStatusConfig().setStatusDialog(new LoadingDialog(this));
		job.onSuccess(new Action1<ModelGroups>() {
			@Override
			public void call(ModelGroups carModelGroups) {
				mViewIns.setEmptyVisibility(View.GONE);
				// A null body hides the empty view but binds nothing.
				if (carModelGroups != null) {
					mViewIns.setData(carModelGroups.getModelYearGroups(), 0, disableModelIds, CarModelSelectActivity.this);
				}
			}
		}).setOnError(new Action1<Throwable>() {
			@Override
			public void call(Throwable throwable) {
				mViewIns.setEmptyVisibility(View.VISIBLE);
			}
		}).execute();
	}

	@Override
	public void onCarModelSelected(CarModel carModel) {
		// Taps on disabled ids are ignored, and the screen stays open.
		if (disableModelIds.contains(carModel.getCmid())) {
			return;
		}
		// The model goes back in the launching intent, which the brand screen forwards unchanged
		// to its own caller.
		getIntent().putExtra(EXTRA_SELECTED_CAR_MODEL, carModel);
		setResult(Activity.RESULT_OK, getIntent());
		finish();
	}

	@Override
	public void onBackPressed() {
		// An explicit cancel means the brand screen does not relay a result and stays open.
		setResult(Activity.RESULT_CANCELED);
		super.onBackPressed();
	}
}
