/*
 * Screen for picking a car brand, then one of its series, and optionally a model. It loads brand
 * groups into a list with a grid of hot brands as its header; tapping a brand fetches that brand's
 * series into a drawer. Tapping a series either returns brand and series to the caller at once, or
 * opens the model screen for a result and passes a chosen model straight back to its own caller.
 * Back closes an open drawer before leaving.
 */
package cn.briletia.newcar.mvp.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import app.newcar.api.NewCarApi;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.rx.Result;
import cn.briletia.common.widget.DialogHelper;
import cn.briletia.martin.R;
import cn.briletia.martin.mvp.presenter.base.RewriteLifecycleActivity;
import cn.briletia.martin.widget.dialog.LoadingDialog;
import cn.briletia.newcar.model.Brand;
import cn.briletia.newcar.model.BrandCarSeriesResponse;
import cn.briletia.newcar.model.BrandGroups;
import cn.briletia.newcar.model.CarSeries;
import cn.briletia.newcar.mvp.view.BrandGridView;
import cn.briletia.newcar.mvp.view.CarBrandListView;
import cn.briletia.newcar.mvp.view.CarSelectHeaderView;
import rx.functions.Action1;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CarBrandSeriesSelectActivity extends RewriteLifecycleActivity<CarSelectHeaderView> implements CarBrandListView.CarBrandListener, BrandGridView.OnBrandClickListener {

	/**
	 * Request code for the model screen, matched in onActivityResult.
	 */
	public static final int REQUEST_SELECT_CAR_MODEL = 0x79;
	public static final String EXTRA_SELECTED_CAR_BRANDS = "extra_selected_car_brands";
	public static final String EXTRA_SELECTED_CAR_SERIES = "extra_selected_car_series";
	private CarBrandListView brandListView;
	private BrandGridView hotBrandView;

	private DialogHelper loadingDialog;

	/**
	 * Callers pass disabled model ids under this key; they are forwarded to the model screen under
	 * that screen's own, different key.
	 */
	public static String EXTRA_DISABLE_MODEL_IDS = "extra_disable_model_ids";

	private ArrayList<String> disableModelIds = new ArrayList<>();

	/**
	 * When true, a series tap ends the flow instead of opening the model screen; read from
	 * EXTRA_IS_SELECT_CAR_SERIES, default false.
	 */
	private boolean selectCarSeries = false;
	public static String EXTRA_IS_SELECT_CAR_SERIES = "extra_is_select_car_series";

	/**
	 * Kept from the last brand tap so it can be returned together with the series.
	 */
	private Brand selectedBrand;
	private CarSeries selectedSeries;

	@Override
	protected void _onClick(View v) {
		switch (v.getId()){
			// Retries the brand load after a failure.
			case R.id.btn_reload:
				loadBrandGroups();
				break;
			default:
				super._onClick(v);
		}
	}

	@Override
	public void _onCreate(Bundle savedInstanceState) {
		super._onCreate(savedInstanceState);
		Serializable ids = getIntent().getSerializableExtra(EXTRA_DISABLE_MODEL_IDS);
		selectCarSeries = getIntent().getBooleanExtra(EXTRA_IS_SELECT_CAR_SERIES, false);

		// Accepted only when the extra is a List; otherwise the empty default stays.
		if(ids instanceof List){
			this.disableModelIds = (ArrayList<String>) ids;
		}
	}

	@Override
	public void _onCreateAndInitialized(List<Result> pendingResults) {
		super._onCreateAndInitialized(pendingResults);
		loadingDialog = new DialogHelper(this);
		mViewIns.setClickListeners(this, R.id.btn_reload);

		brandListView = new CarBrandListView();
		brandListView.bindRootViewById(R.id.view_brand_list, mViewIns.getRootView());

		hotBrandView = new BrandGridView();
		// The grid is inflated without a parent and added as a list header before data arrives; it
		// is removed later if there are no hot brands.
		hotBrandView.onCreateView(LayoutInflater.from(this), null);
		brandListView.addHeaderView(hotBrandView.getRootView());

		loadBrandGroups();
	}

	@Override
	public void onSectionIndexerScrolled(String indexer) {

	}

	private void loadBrandGroups() {
		// The loading and status dialogs are attached to the job so progress shows while brands
		// load.
		ApiJob job = new ApiJob<>(NewCarApi.getBrands(false));
		job.addCallback(loadingDialog);
		job.getStatusConfig().setStatusDialog(new LoadingDialog(this));
		job.onSuccess(new Action1<BrandGroups>() {
			@Override
			public void call(BrandGroups brandGroups) {
				// The title area is hidden on success and shown again on failure.
				mViewIns.setTitleVisibility(View.GONE);
				brandListView.setBrands(brandGroups.getBrandGroups(), CarBrandSeriesSelectActivity.this);
				hotBrandView.bindBrands(brandGroups.getHotBrands(), CarBrandSeriesSelectActivity.this);
				// A null or empty hot list removes the header so no blank grid sits above the
				// brands.
				if (brandGroups.getHotBrands() == null || brandGroups.getHotBrands().size() == 0) {
					brandListView.removeHeaderView(hotBrandView.getRootView());
				}
			}
		}).setOnError(new Action1<Throwable>() {
			@Override
			public void call(Throwable throwable) {
				mViewIns.setTitleVisibility(View.VISIBLE);
			}
		}).execute();
	}

	@Override
	public void _onDestroy() {
		super._onDestroy();
		// Detaches the drawer listener held by the list view when the screen is destroyed.
		brandListView.unregisterDrawerListener();
	}

	@Override
	public CarSelectHeaderView getViewIns() {
		return new CarSelectHeaderView(this);
	}

	@Override
	public void onCarBrandClicked(Brand brand, int position) {
		// The brand is stored before the series request so a later series tap can return it.
		this.selectedBrand = brand;
		loadCarSeries(brand);
		brandListView.openDrawer();
	}

	@Override
	public void onCarSeriesClicked(CarSeries series, int position) {

		this.selectedSeries = series;

		if (selectCarSeries) {
			// Reuses the launching intent as the result, so the caller gets back its own extras
			// plus brand and series.
			getIntent().putExtra(EXTRA_SELECTED_CAR_BRANDS, selectedBrand);
			getIntent().putExtra(EXTRA_SELECTED_CAR_SERIES, selectedSeries);
			setResult(Activity.RESULT_OK, getIntent());
			finish();

		} else {
			Intent intent = new Intent(this, CarModelSelectActivity.class);
			intent.putExtra(EXTRA_SELECTED_CAR_BRANDS, selectedBrand);
			intent.putExtra(EXTRA_SELECTED_CAR_SERIES, selectedSeries);
			// The model screen needs the series id to load its models and closes at once if it is
			// blank.
			intent.putExtra(CarModelSelectActivity.EXTRA_CAR_SERIES_ID, series.getCsid());
			intent.putExtra(CarModelSelectActivity.EXTRA_DISABLE_MODEL_IDS, disableModelIds);
			startActivityForResult(intent, REQUEST_SELECT_CAR_MODEL);
		}
	}

	private void loadCarSeries(Brand brand) {
		// On error the list is still shown, with null series, so the drawer leaves its loading
		// state.
		new ApiJob<BrandCarSeriesResponse>(NewCarApi.getSeriesList(brand.getBid(), false)).onSuccess(new Action1<BrandCarSeriesResponse>() {
			@Override
			public void call(BrandCarSeriesResponse brandCarSeriesResponse) {
				brandListView.showList();
				brandListView.setSeries(brandCarSeriesResponse.getBrandCarSeries());
			}
		}).setOnError(new Action1<Throwable>() {
			@Override
			public void call(Throwable throwable) {
				brandListView.showList();
				brandListView.setSeries(null);
			}
		}).execute();
		// The loading indicator is set after the request is started; showList on success or error
		// replaces it.
		brandListView.showLoading();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQUEST_SELECT_CAR_MODEL:
				// Only an OK result is relayed: the model screen's data, including the chosen
				// model, becomes this screen's result. A cancel falls through to super and keeps
				// the user on the brand list.
				if (resultCode == Activity.RESULT_OK) {
					setResult(Activity.RESULT_OK, data);
					finish();
					return;
				}
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// If a drawer was open, only the drawer closes; a second back leaves the screen.
		if (brandListView.closeDrawerIfOpen()) { //关闭 drawer
			return;
		}
		super.onBackPressed();
	}
}
