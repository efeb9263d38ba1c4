/*
 * Brand picker with a right-hand drawer for the chosen brand's vehicle types. initViews builds
 * both adapters, locks the drawer closed and starts LoadBrandsTask behind a loading dialog.
 * loadVehicleTypes loads types for the brand held in selectedInfo, and showVehicleTypes groups
 * them by sub-brand for the sectioned list. The delete button ends the screen with RESULT_OK and
 * no data. An OK result from request 106 ends it by forwarding that result's data. Both paths
 * first pass a RollNumResultListener, holding null or the selected info.
 */
package cn.briletia.martin.activity.violation.vehicle;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.martin.widget.dialog.LoadingDialog;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseActivity3;
import cn.briletia.martin.adapter.VehicleBrandAdapter;
import cn.briletia.martin.adapter.VehicleTypeAdapter;
import cn.briletia.martin.model.beans.violation.vehicle.SelectedVehicleBrandInfo;
import cn.briletia.martin.model.beans.violation.vehicle.VehicleBrand;
import cn.briletia.violation.model.beans.violation.vehicle.VehicleType;
import cn.briletia.martin.model.event.violation.RollNumResultListener;
import cn.briletia.martin.task.common.LoadBrandsTask;
import cn.briletia.martin.task.common.VehicleTypeLoadTask;
import cn.briletia.martin.util.VehicleTypeManager;
import cn.briletia.martin.widget.ContentTouchableDrawerLayout;
import cn.briletia.martin.widget.dialog.TaskLoadingDialog;
import cn.briletia.martin.widget.indexlist.IndexableListView;
import cn.briletia.martin.widget.sectionlist.SectionedListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 用于在方法"onActivityResult"中，<br/>
 * 获取用户成功选择的品牌、车型(@link SelectedVehicleBrandInfo)信息.
 */
public class ChooseVehicleBrandCompatActivity extends BaseActivity3 {

	/**
	 * Preference flag that limits the help overlay to its first display; showHelp sets it as soon
	 * as the overlay appears.
	 */
	private static final String helpShownKey = PrefKeys
			.getKey("key_is_showed_vehicle_brand_help");

	private ImageView handleView;

	private IndexableListView brandListView;

	ContentTouchableDrawerLayout drawerLayout;

	View contentView;

	private ProgressBar progressBar;

	private TextView loadingFailedView;

	VehicleBrandAdapter brandAdapter;

	VehicleTypeAdapter typeAdapter;

	private VehicleTypeLoadTask loadTypesTask;

	private LoadBrandsTask task;

	private LoadingDialog dialogManager;

	private SectionedListView sectionedListView;

	private View helpView;

	private DrawerLayout.f drawerListener = new DrawerStateListener(this);
	/**
	 * selected vehicle brand and its type infomation
	 */
	SelectedVehicleBrandInfo selectedInfo;

	List<String> groups = new ArrayList<String>();

	Map<Integer, List<VehicleBrand>> children = new TreeMap<Integer, List<VehicleBrand>>();

	private TextView deleteView;

	@Override
	public void onBackPressed() {
		// Back first closes an open drawer, and leaves the screen only when nothing was closed.
		if (!closeDrawerIfOpen())
			super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Dismisses the dialog and cancels whichever of the two tasks was started, all before the
		// superclass teardown.
		if (dialogManager != null)
			dialogManager.dismiss();
		if (task != null)
			task.cancel();
		if (loadTypesTask != null)
			loadTypesTask.cancel(true);
		drawerLayout.b(drawerListener);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_handle:
			closeDrawerIfOpen();
			break;
		case R.id.btn_delete: {
			// RESULT_OK with no data marks deletion. The listener object carries null instead of
			// selection info.
			setResult(Activity.RESULT_OK);
			org.greenrobot.eventbus.c.a().d((new RollNumResultListener(null)));
			finish();
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected void initViews() {
		setTitle("选择车辆品牌");
		dialogManager = new LoadingDialog(this);
		selectedInfo = new SelectedVehicleBrandInfo();
		boolean showDelete = getIntent().getBooleanExtra(
				"extra_show_delete", false);
		// The delete title button exists only when the caller sets "extra_show_delete".
		if (showDelete) {
			deleteView = (TextView) addTitleButton(R.id.btn_delete, "删除", R.color.text_color_delete_vehicle);
			deleteView.setOnClickListener(this);
		}
		// Defaults to -1 when the caller passes no vehicle id.
		selectedInfo.setVehicleId(getIntent().getIntExtra(
				"extra_vehicle_id", -1));
		brandListView = (IndexableListView) findViewById(R.id.listview);
		sectionedListView = (SectionedListView) findViewById(R.id.list_view);
		helpView = findViewById(R.id.help);
		handleView = (ImageView) findViewById(R.id.iv_handle);
		handleView.setOnClickListener(this);

		progressBar = (ProgressBar) findViewById(R.id.progress);
		loadingFailedView = (TextView) findViewById(R.id.tv_loading_failed);

		brandAdapter = new VehicleBrandAdapter(this);
		typeAdapter = new VehicleTypeAdapter(this);

		sectionedListView.setAdapter(typeAdapter);

		drawerLayout = (ContentTouchableDrawerLayout) findViewById(R.id.drawer_layout);
		// A transparent scrim leaves the brand list undimmed while the drawer is open.
		drawerLayout.setScrimColor(getResources().getColor(
				android.R.color.transparent));
		drawerLayout.setDrawerListener(drawerListener);

		// Starts locked closed; unlockDrawer lifts the lock.
		lockDrawer();

		brandListView.setAdapter(brandAdapter);
		brandListView.setOnItemClickListener(new BrandItemClickListener(this));
		sectionedListView.setOnItemClickListener(new TypeItemClickListener(this));
		brandListView.setOnScrollListener(new BrandScrollListener(this));

		loadBrands();
	}

	final void showHelp() {
		// A first visit shows the help. The flag is written at once, so later visits skip it even
		// if the drawer closes right away.
		if (!PreferenceUtils.getBoolean(helpShownKey, false)) {
			helpView.setVisibility(View.VISIBLE);
			PreferenceUtils.putBoolean(helpShownKey, true);
		}
	}

	final void hideHelp() {
		helpView.setVisibility(View.GONE);
	}

	final void lockDrawer() {
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}

	final void unlockDrawer() {
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
	}

	/**
	 * 打开／关闭抽屉.
	 * */
	final void toggleDrawer() {
		if (!closeDrawerIfOpen()) {
			openDrawerIfClosed();
		}
	}

	/**
	 * 如果抽屉是关闭的，打开抽屉.
	 * */
	private boolean openDrawerIfClosed() {
		// Returns true only when it took the opening branch, which tells toggleDrawer not to do
		// anything more.
		if (!drawerLayout.g(Gravity.RIGHT)) {
			drawerLayout.e(Gravity.RIGHT);
			return true;
		}
		return false;
	}

	/**
	 * 
	 * 如果抽屉是打开的，关闭抽屉.
	 * 
	 * @return 抽屉是否关闭.
	 * */
	final boolean closeDrawerIfOpen() {
		// Closing also hides the help overlay. The return value lets onBackPressed know whether
		// the back press was used up.
		if (drawerLayout.g(Gravity.RIGHT)) {
			drawerLayout.f(Gravity.RIGHT);
			hideHelp();
			return true;
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from request 106 is handled. Its data carries the
		// SelectedVehicleBrandInfo under "extra_result_selected_info" and becomes this screen's
		// result unchanged.
		if (requestCode == 106
				&& resultCode == Activity.RESULT_OK) {
			SelectedVehicleBrandInfo info = (SelectedVehicleBrandInfo) data
					.getSerializableExtra("extra_result_selected_info");
			org.greenrobot.eventbus.c.a().d((new RollNumResultListener(info)));
			setResult(Activity.RESULT_OK, data);
			finish();
		}
	}

	@Override
	protected boolean usesDefaultTitleBar() {
		return false;
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_choose_vehicle_brand_compat;
	}

	private void loadBrands() {
		// Skipped when the screen is already finishing.
		if (!isFinishing()) {
			task = new LoadBrandsTask();
			// The request cannot be cancelled and shows a TaskLoadingDialog; dialogManager is
			// given the task through attachTask.
			task.createRequest().setCancelable(false)
					.setDialog(new TaskLoadingDialog(this));
			dialogManager.attachTask(task);
			task.onSuccess(new LoadBrandsSuccessCallback(this))
			.onError(new LoadBrandsErrorCallback(this))
			.execute();
		}
	}

	final void loadVehicleTypes() {
		// The previous type load is cancelled first, so fast brand switches leave only the newest
		// request running.
		if (loadTypesTask != null)
			loadTypesTask.cancel(true);
		// Shows the spinner and hides both the list and the failure text until a result arrives.
		progressBar.setVisibility(View.VISIBLE);
		sectionedListView.setVisibility(View.GONE);
		loadingFailedView.setVisibility(View.GONE);
		loadTypesTask = new VehicleTypeLoadTask(this, selectedInfo
				.getVehicleBrand().getBrand_id());
		loadTypesTask.setCallback(new LoadTypesCallback(this));
		loadTypesTask.execute();
	}

	final void showVehicleTypes() {
		// Reads the types from VehicleTypeManager by brand id, not from a task result.
		final List<VehicleType> all = VehicleTypeManager.getInstance()
				.getTypesByBrand(selectedInfo.getVehicleBrand().getBrand_id());
		if (all != null && all.size() > 0) {
			List<String> subBrandNames = new ArrayList<>();
			Map<String, List<VehicleType>> temp = new HashMap<>();
			for (int i = 0; i < all.size(); i++) {
				VehicleType t = all.get(i);
				String subBrandName = t.getSub_brand_name();
				// subBrandNames keeps first-appearance order, while temp collects each sub-brand's
				// types. For example, types x(A), y(B), z(A) give names [A, B] with A=[x, z] and
				// B=[y].
				if (!subBrandNames.contains(subBrandName)) {
					subBrandNames.add(subBrandName);
				}
				List<VehicleType> types = temp.get(subBrandName);
				if (types == null) {
					types = new ArrayList<>();
				}
				types.add(t);
				temp.put(subBrandName, types);
			}
			Map<Integer, List<VehicleType>> map = new HashMap<>();
			// Re-keys the groups by section index; with the example above, 0 maps to [x, z] and 1
			// to [y].
			for (int i = 0; i < subBrandNames.size(); i++) {
				String string = subBrandNames.get(i);
				List<VehicleType> list = temp.get(string);
				map.put(Integer.valueOf(i), list);
			}
			typeAdapter.setSubBrandNames(subBrandNames);
			typeAdapter.setTypesByIndex(map);
			typeAdapter.notifyDataSetChanged();

			progressBar.setVisibility(View.GONE);
			loadingFailedView.setVisibility(View.GONE);
			sectionedListView.setVisibility(View.VISIBLE);


		} else {
			// A null or empty list clears the adapter's types and shows the no-types message in
			// place of the list.
			typeAdapter.setTypesByIndex((Map<Integer, List<VehicleType>>) null);
			typeAdapter.notifyDataSetChanged();
			loadingFailedView.setText("暂无该品牌车型");
			loadingFailedView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			sectionedListView.setVisibility(View.GONE);
		}
	}

}
