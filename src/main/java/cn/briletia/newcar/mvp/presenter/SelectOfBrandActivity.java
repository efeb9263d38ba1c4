/*
 * Lets the user choose car brands as a filter and shows how many vehicles match. It reads
 * previously selected ids and names and the full condition map from the intent, restores the
 * selection in BrandFilterView, and loads the brand list and an initial match count together
 * through a JobSet. Each selection change calls onSelectedItemChanged, which updates the brand
 * entry and asks again for the count. The confirm button posts the selection through the view and
 * then goes back.
 */
package cn.briletia.newcar.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.newcar.api.NewCarApi;
import app.newcar.listener.SelectionListener;
import cn.briletia.common.collection.PersistList;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.rx.JobSet;
import cn.briletia.common.rx.Result;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.mvp.presenter.base.RewriteLifecycleActivity;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.newcar.model.BrandGroups;
import cn.briletia.newcar.model.MatchVehicleCount;
import cn.briletia.newcar.mvp.view.BrandFilterView;

import rx.functions.Action0;
import rx.functions.Action1;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectOfBrandActivity extends RewriteLifecycleActivity<BrandFilterView> implements SelectionListener {
	/**
	 * Conditions sent to the count API. This page writes only the brand key; every other entry
	 * comes from the intent.
	 */
	private Map<String, List<String>> conditions;
	private final String brandKey = "brand";

	@Override
	public void _onCreate(Bundle savedInstanceState) {
		super._onCreate(savedInstanceState);

		Intent intent = getIntent();
		ArrayList<String> lastIds = intent.getStringArrayListExtra("list_selected_extra");
		ArrayList<String> lastNames = intent.getStringArrayListExtra("list_selected_name_extra");
		Serializable s = intent.getSerializableExtra("extra_all_conditions");
		try {
			// If the cast throws, for example on a Serializable that is not a map, the field falls
			// back to an empty map.
			conditions = (HashMap) s;
		} catch (Exception e) {
			conditions = new HashMap<>();
		}

		mViewIns.setClickListeners(this, R.id.tv_car_fit_ok, R.id.bt_error_reload);
		// The previous selection is restored before the brand list loads.
		mViewIns.restoreSelectedBrands(lastIds, lastNames);

		loadBrands();
	}

	private void loadBrands() {
		// Both requests run in one JobSet with order expression "A|B". The loading view is shown
		// at start and dismissed when the result list arrives.
		new JobSet().add(buildBrandRequest()).add(buildMatchCountRequest())
				.setOrderExpression("A|B").setCallbacks(new Action0() {
			@Override
			public void call() {
				mViewIns.showLoading();
			}
		}, new Action1<PersistList<Result>>() {
			@Override
			public void call(PersistList<Result> list) {
				mViewIns.dismissLoading();
			}
		}).execute();
	}

	/**
	 * On success the brand groups fill the view; on error the error view appears, and its reload
	 * button calls loadBrands again.
	 */
	private ApiJob buildBrandRequest() {
		ApiJob<BrandGroups> brandGroupRequest = new ApiJob<BrandGroups>(NewCarApi.getBrands(false));
		brandGroupRequest.onSuccess(new Action1<BrandGroups>() {
			@Override
			public void call(BrandGroups brandGroups) {
				mViewIns.setBrandGroups(brandGroups);
			}
		}).setOnError(new Action1<Throwable>() {
			@Override
			public void call(Throwable throwable) {
				mViewIns.showErrorView();
			}
		});
		return brandGroupRequest;
	}

	/**
	 * The first count uses the conditions exactly as received. A null response is skipped and no
	 * error handler is set.
	 */
	private ApiJob buildMatchCountRequest() {
		ApiJob<MatchVehicleCount> matchVehicleRequest = new ApiJob<MatchVehicleCount>(NewCarApi.getMatchVehicleCount(conditions));
		matchVehicleRequest.onSuccess(new Action1<MatchVehicleCount>() {
			@Override
			public void call(MatchVehicleCount matchVehicleCount) {
				if (matchVehicleCount != null) {
					mViewIns.setResultCount(matchVehicleCount.getTotal());
				}
			}
		});
		return matchVehicleRequest;
	}

	@Override
	protected void _onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_car_fit_ok: {
				// The view posts the current selection before the page goes back.
				mViewIns.postSelectedBrands();
				onBackPressed();
				break;
			}
			case R.id.bt_error_reload: {
				// 重新加载
				mViewIns.hideErrorView();
				// Both requests run again, so the match count is reloaded along with the brands.
				loadBrands();
				break;
			}
			default:
				break;
		}
		super._onClick(v);
	}

	@Override
	public BrandFilterView getViewIns() {
		return new BrandFilterView(this, this);
	}

	@Override
	public void onSelectedItemChanged() {
		// The "brand" key is replaced with the current ids and the count is recomputed. A null
		// count is skipped, and an error resets the shown count to 0.
		conditions.put(brandKey, mViewIns.getSelectedBrandIds());

		ApiJob<MatchVehicleCount> countJob = new ApiJob<MatchVehicleCount>(NewCarApi.getMatchVehicleCount(conditions));
		countJob.onSuccess(new Action1<MatchVehicleCount>() {
			@Override
			public void call(MatchVehicleCount count) {
				if (count != null) {
					mViewIns.setResultCount(count.getTotal());
				}
			}
		}).setOnError(new Action1<Throwable>() {
			@Override
			public void call(Throwable throwable) {
				mViewIns.setResultCount(0);
				ToastUtils.makeText(SelectOfBrandActivity.this, "网络加载异常，请稍后重试").show();
			}
		}).execute();
	}

	@Override
	public void _onResume() {
		super._onResume();

		trackPage();
	}

	/**
	 * Sends the new-car channel and brand-filter page name on every resume.
	 */
	private void trackPage() {
		SensorsTracker.create("appPageBrowsing")
				.putString(AnalyticsEventKeys.Common.subordinateChannel, "新车")
				.putString(AnalyticsEventKeys.Common.pageName, "新车-品牌筛选页")
				.send();
	}
}
