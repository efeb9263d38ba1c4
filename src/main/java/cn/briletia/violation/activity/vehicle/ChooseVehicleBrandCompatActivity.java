/*
 * Lets the user pick a vehicle brand from a letter-indexed list, then a vehicle type from a
 * right-hand drawer, and then hands off to a model screen whose result it forwards. Brands load
 * once when the views are set up. Each brand tap records the brand in the shared selectedInfo and
 * either opens the drawer, whose open callback loads types, or reloads types directly if the
 * drawer is already open. Type rows are grouped by sub-brand, and tapping one launches the model
 * screen for a result. When that result comes back OK, the choice is posted on the EventBus and
 * returned to the caller; a toolbar delete button can instead post an empty selection.
 */
package cn.briletia.violation.activity.vehicle;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import org.greenrobot.eventbus.EventBus;

import app.violation.vehicle.task.VehicleTypeListTask;

import cn.briletia.account.model.event.BrandInfoEvent;
import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.task.BaseTask;
import cn.briletia.common.widget.DialogHelper;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseFrameActivity;
import cn.briletia.martin.task.base.VehicleBrandListTask;
import cn.briletia.martin.util.CityResetHelper;
import cn.briletia.martin.widget.ContentTouchableDrawerLayout;
import cn.briletia.martin.widget.dialog.LoadingDialog;
import cn.briletia.martin.widget.indexlist.IndexableListView;
import cn.briletia.martin.widget.sectionlist.SectionItemClickListener2;
import cn.briletia.martin.widget.sectionlist.SectionedListView;
import cn.briletia.violation.adapter.VehicleBrandAdapter;
import cn.briletia.violation.adapter.VehicleTypeAdapter;
import cn.briletia.violation.model.beans.violation.vehicle.SelectedVehicleBrandInfo;
import cn.briletia.violation.model.beans.violation.vehicle.VehicleBrand;
import cn.briletia.violation.model.beans.violation.vehicle.VehicleBrandList;
import cn.briletia.violation.model.beans.violation.vehicle.VehicleType;
import cn.briletia.violation.model.event.violation.SelectedBrandEvent;
import cn.briletia.violation.mvp.presenter.violation.ChooseVehicleModelActivity;

import rx.functions.Action1;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * 选择车辆品牌车型
 */
public class ChooseVehicleBrandCompatActivity extends BaseFrameActivity {
    /**
     * Intent extra keys: the origin (a BrandFrom), the result payload read back from the model
     * screen, the vehicle id copied into selectedInfo, and whether to show the delete button.
     */
    public static final String EXTRA_FROM_BRAND = "extra_from_brand";
    public static final String EXTRA_RESULT_SELECTED_INFO = "extra_result_selected_info";
    public static final String EXTRA_VEHICLE_ID = "extra_vehicle_id";
    public static final String EXTRA_SHOW_DELETE = "extra_show_delete";
    /**
     * Request code that onActivityResult matches to recognise the model screen's reply.
     */
    private static final int REQUEST_CODE_SELECT_MODEL = 106;
    /**
     * Where the screen was opened from; only FROM_MINE_TAB changes which event type is posted.
     */
    public static enum BrandFrom{
        FROM_MINE_TAB
    }
    private ProgressBar progressBar;
    private TextView emptyText;
    private ImageView closeButton;
    private IndexableListView brandListView;
    private SectionedListView typeListView;
    private TextView deleteButton;
    private ContentTouchableDrawerLayout drawerLayout;
    private DialogHelper progressHelper;
    private VehicleBrandListTask brandListTask;
    private VehicleTypeListTask typeLoadTask;
    private View helpView;
    /**
     * Section headers for the brand list, in sorted order; brandsBySection maps each header's
     * index to that letter's brands, and the TreeMap keeps those indexes in ascending order.
     */
    private List<String> sectionLetters = new ArrayList<String>();
    private Map<Integer, List<VehicleBrand>> brandsBySection = new TreeMap<Integer, List<VehicleBrand>>();
    private VehicleBrandAdapter brandAdapter;
    private VehicleTypeAdapter typeAdapter;
    /**
     * Brand row currently highlighted; null when no row is marked, and reset to null whenever the
     * drawer closes.
     */
    private View selectedView;
    // 选中的品牌
    private SelectedVehicleBrandInfo selectedInfo;

    // 帮助提示只显示一次
    private static final String helpShownKey = PrefKeys.buildKey("key_is_showed_vehicle_brand_help");

    /**
     * Null when the extra is absent, which makes onActivityResult post a SelectedBrandEvent.
     */
    private BrandFrom from;

    protected boolean isCustomTitleBar() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_vehicle_brand_compat;
    }

    @Override
    protected void initViews() {
        setTitle("选择车辆品牌");
        progressHelper = new DialogHelper(this);
        selectedInfo = new SelectedVehicleBrandInfo();

        // The delete button exists only when the caller asks for it, so onClick's toolbar case can
        // only be reached then.
        if(getIntent().getBooleanExtra(EXTRA_SHOW_DELETE, false)){
            deleteButton = (TextView) addColoredTextButton(R.id.button_toolbar_options, "删除",
                    R.color.yellow_accent_color);
            deleteButton.setOnClickListener(this);
        }
        from = (BrandFrom) getIntent().getSerializableExtra(EXTRA_FROM_BRAND);
        // -1 marks that no vehicle id was passed in.
        selectedInfo.setVehicleId(getIntent().getIntExtra(EXTRA_VEHICLE_ID, -1));

        brandListView = findViewById(R.id.list_view_vehicle_brand);
        typeListView = findViewById(R.id.section_list_view_vehicle_type);
        helpView = findViewById(R.id.layout_vehicle_brand_help);
        closeButton = findViewById(R.id.image_view_close_vehicle_brand);
        closeButton.setOnClickListener(this);
        progressBar = findViewById(R.id.progress_bar_vehicle_type_list);
        emptyText = findViewById(R.id.text_view_empty_vehicle_type_list);

        brandAdapter = new VehicleBrandAdapter(this);
        typeAdapter = new VehicleTypeAdapter(this);

        typeListView.setAdapter(typeAdapter);

        drawerLayout = findViewById(R.id.drawer_layout_vehicle_brand);
        // A transparent scrim keeps the brand list fully visible beside the open drawer.
        drawerLayout.setScrimColor(
                getResources().getColor(android.R.color.transparent));
        drawerLayout.setDrawerListener(drawerListener);
        // Starts locked closed so the drawer cannot be swiped open before a brand is chosen; the
        // drawer listener unlocks it on open and locks it again on close.
        lockDrawer();

        brandListView.setAdapter(brandAdapter);
        brandListView.setOnItemClickListener(new SectionItemClickListener2() {

            @Override
            public void onSectionItemClick(AdapterView<?> adapterView, View view, int section, int position, long id) {
                // Section and position index into the adapter's map, which is the brandsBySection
                // map set in loadBrands.
                VehicleBrand vehicleBrand = brandAdapter.getDataMap().get(section).get(position);
                VehicleBrand selectedBrand = selectedInfo.getVehicleBrand();

                // Tapping the brand already chosen toggles instead of reloading. For example,
                // after the drawer closed (which cleared selectedView), a second tap on the same
                // brand re-highlights the row and toggleDrawer reopens the drawer, whose open
                // callback loads types again; tapping it while the drawer is open clears the
                // highlight and closes the drawer.
                if (selectedBrand != null && selectedBrand.getBrand_id() == vehicleBrand.getBrand_id()) {
                    if (selectedView != null) {
                        selectedView.setSelected(false);
                        selectedView = null;
                    } else {
                        selectedView = view;
                        selectedView.setSelected(true);
                    }
                    toggleDrawer();
                    return;
                }

                selectedInfo.setVehicleBrand(vehicleBrand);
                if (selectedView != null) {
                    selectedView.setSelected(false);
                }
                selectedView = view;
                selectedView.setSelected(true);

                // With the drawer already open its open callback will not fire again, so types for
                // the new brand are loaded here; otherwise onDrawerOpened loads them.
                if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    loadVehicleTypes();
                } else {
                    drawerLayout.openDrawer(Gravity.RIGHT);
                }
            }
        });
        typeListView.setOnItemClickListener(new SectionItemClickListener2() {

            @Override
            public void onSectionItemClick(AdapterView<?> adapterView, View view, int section, int position, long id) {
                VehicleType vehicleType =
                        typeAdapter.getDataMap().get(section).get(position);
                // The type completes selectedInfo, which is passed whole to the model screen; the
                // brand stays set, so coming back from that screen keeps the current choice.
                selectedInfo.setVehicleType(vehicleType);
                Intent intent = new Intent(ChooseVehicleBrandCompatActivity.this, ChooseVehicleModelActivity.class);
                intent.putExtra("extra_vehicle_brand_info", selectedInfo);
                startActivityForResult(intent, REQUEST_CODE_SELECT_MODEL);
            }
        });

        brandListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Closes the drawer as soon as the user starts dragging the brand list.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    closeDrawerIfOpen();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });

        loadBrands();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result is forwarded unchanged to this activity's caller after the chosen info is
        // posted; if the model screen is cancelled, the user stays here.
        if (requestCode == REQUEST_CODE_SELECT_MODEL) {
            if (resultCode == RESULT_OK) {
                // The payload is read from data, so an OK result is expected to carry an intent;
                // the event type depends on where the screen was opened from.
                if (from == BrandFrom.FROM_MINE_TAB)
                    EventBus.getDefault().post(
                            new BrandInfoEvent((SelectedVehicleBrandInfo) data.getSerializableExtra(EXTRA_RESULT_SELECTED_INFO)));
                else
                    EventBus.getDefault().post(
                            new SelectedBrandEvent((SelectedVehicleBrandInfo) data.getSerializableExtra(EXTRA_RESULT_SELECTED_INFO)));
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and only leaves the screen when the drawer is already
        // closed.
        if (closeDrawerIfOpen()) {
            return;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.button_toolbar_options:
                // Delete clears the choice: listeners receive a SelectedBrandEvent with no info,
                // and the caller gets RESULT_OK without data.
                setResult(RESULT_OK);
                EventBus.getDefault().post(
                        new SelectedBrandEvent(null));
                finish();
                break;
            case R.id.image_view_close_vehicle_brand:
                closeDrawerIfOpen();
                break;
        }
    }

    /**
     * Closes the drawer if it is open, otherwise opens it; opening triggers onDrawerOpened and so
     * a type load.
     */
    private void toggleDrawer() {
        if (!closeDrawerIfOpen()) {
            openDrawerIfClosed();
        }
    }

    private boolean openDrawerIfClosed() {
        if (!drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            drawerLayout.openDrawer(Gravity.RIGHT);
            return true;
        }
        return false;
    }

    /**
     * Returns whether the drawer was open, which lets onBackPressed decide whether to consume the
     * key. The help hint is hidden at once rather than waiting for onDrawerClosed.
     */
    private boolean closeDrawerIfOpen() {
        if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            drawerLayout.closeDrawer(Gravity.RIGHT);
            hideHelp();
            return true;
        }
        return false;
    }

    private void loadBrands() {
        // No request is started once the activity is finishing.
        if (isFinishing()) {
            return;
        }
        brandListTask = new VehicleBrandListTask();
        // Shows a non-cancelable loading dialog while brands load; progressHelper is released in
        // onDestroy.
        brandListTask.getDialogConfig().setCancelable(false).setDialog(new LoadingDialog(this));
        progressHelper.attach(brandListTask);
        brandListTask.onSuccess(new Action1<VehicleBrandList>() {
            @Override
            public void call(VehicleBrandList vehicleBrandList) {
                // The success callback ignores its argument and reads the brand list from
                // CityResetHelper.
                List<VehicleBrand> brands = CityResetHelper.getInstance().getBrands();
                TreeSet<String> sortedLetterSet = new TreeSet<String>();
                Map<String, List<VehicleBrand>> brandsByLetter = new HashMap<String, List<VehicleBrand>>();

                for (int i = 0; i < brands.size(); ++i) {
                    VehicleBrand brand = brands.get(i);
                    // Brands are grouped by the upper-cased first letter of their pinyin name, so
                    // each brand needs a non-empty pinyin name. For example aodi, baoma and benchi
                    // give letters A and B, with B holding baoma and benchi in list order.
                    String firstName = brand.getName_pinyin().substring(0, 1).toUpperCase();
                    sortedLetterSet.add(firstName);
                    List<VehicleBrand> list = brandsByLetter.get(firstName);
                    if (list == null) {
                        list = new ArrayList<VehicleBrand>();
                    }
                    list.add(brand);
                    brandsByLetter.put(firstName, list);
                }
                // TreeSet order makes the headers alphabetical, and each header's position becomes
                // its key, so the example yields sections [A, B] and brandsBySection {0: [aodi],
                // 1: [baoma, benchi]}.
                String[] sectionStrings =
                        sortedLetterSet.toArray(new String[sortedLetterSet.size()]);
                sectionLetters = Arrays.asList(sectionStrings);
                for (int j = 0; j < sectionLetters.size(); ++j) {
                    String letter = sectionLetters.get(j);
                    brandsBySection.put(j, brandsByLetter.get(letter));
                }

                brandAdapter.setSections(sectionLetters);
                brandAdapter.setDataMap(brandsBySection);
                brandAdapter.notifyDataSetChanged();
            }
        }).setOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // A failed brand load only shows a toast; the brand list stays empty.
                ToastUtils.showToast(ChooseVehicleBrandCompatActivity.this, "获取品牌失败");
            }
        }).execute();
    }

    /**
     * Drawer callbacks drive the type list. Opening shows the one-time hint, loads types for the
     * selected brand and allows swiping the drawer closed. Closing hides the hint, empties the
     * type list, clears the highlight and locks the drawer shut again.
     */
    private DrawerLayout.DrawerListener drawerListener = new DrawerLayout.SimpleDrawerListener() {
        @Override
        public void onDrawerClosed(View drawerView) {
            hideHelp();

            // Emptying the adapter means a later opening does not show the previous brand's types
            // while the new load runs.
            typeAdapter.setDataMap(null);
            typeAdapter.setSections(null);
            typeAdapter.notifyDataSetChanged();

            if (selectedView != null) {
                selectedView.setSelected(false);
                selectedView = null;
            }
            lockDrawer();
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            showHelpOnce();
            loadVehicleTypes();
            unlockDrawer();
        }
    };

    private void showHelpOnce() {
        // The flag is written as soon as the hint is shown, so the hint appears only on the first
        // drawer opening, also across later launches.
        if (!PreferenceUtils.getBoolean(helpShownKey, false)) {
            helpView.setVisibility(View.VISIBLE);
            PreferenceUtils.putBoolean(helpShownKey, true);
        }
    }

    private void hideHelp() {
        helpView.setVisibility(View.GONE);
    }

    private void unlockDrawer() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    private void lockDrawer() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    private void loadVehicleTypes() {
        // Any earlier type load still in flight is cancelled before a new one starts.
        if (typeLoadTask != null) {
            typeLoadTask.cancel(true);
        }

        // The spinner replaces both the list and the empty message until showVehicleTypes runs.
        progressBar.setVisibility(View.VISIBLE);
        typeListView.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);
        VehicleTypeListTask task =
                new VehicleTypeListTask(this, selectedInfo.getVehicleBrand().getBrand_id());
        typeLoadTask = task;
        task.setTaskListener(new BaseTask.TaskListener() {

            @Override
            public void onFail(BaseTask task, Object progress) {
            }

            @Override
            public void onSuccess(BaseTask task, Object result) {
                // The result argument is not used; showVehicleTypes reads the types for the brand
                // from CityResetHelper.
                showVehicleTypes();
            }
        });
        typeLoadTask.execute();
    }

    private void showVehicleTypes() {
        // Looks types up by the brand held in selectedInfo when the load finishes.
        List<VehicleType> types = CityResetHelper.getInstance().getVehicleTypes(this.selectedInfo.getVehicleBrand().getBrand_id());
        if (types != null && types.size() > 0) {
            List<String> subBrandNames = new ArrayList<String>();
            Map<String, List<VehicleType>> modelsBySubBrand = new HashMap<String, List<VehicleType>>();
            for (int i = 0; i < types.size(); ++i) {
                VehicleType vehicleType = types.get(i);
                String subBrandName = vehicleType.getSub_brand_name();
                // Sub-brand headers keep the order in which they first appear rather than being
                // sorted. For example types t1, t2 and t3 with sub-brands X, Y and X give sections
                // [X, Y] and the map {0: [t1, t3], 1: [t2]}.
                if (!subBrandNames.contains(subBrandName)) {
                    subBrandNames.add(subBrandName);
                }
                List<VehicleType> list = modelsBySubBrand.get(subBrandName);
                if (list == null) {
                    list = new ArrayList<VehicleType>();
                }
                list.add(vehicleType);
                modelsBySubBrand.put(subBrandName, list);
            }

            Map<Integer, List<VehicleType>> modelsBySection = new HashMap<Integer, List<VehicleType>>();
            for (int i = 0; i < subBrandNames.size(); ++i) {
                String name = subBrandNames.get(i);
                List<VehicleType> list = modelsBySubBrand.get(name);
                modelsBySection.put(i, list);
            }

            typeAdapter.setSections(subBrandNames);
            typeAdapter.setDataMap(modelsBySection);
            typeAdapter.notifyDataSetChanged();
            progressBar.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);
            typeListView.setVisibility(View.VISIBLE);
        } else {
            // A null or empty type list shows the empty message in place of the list.
            typeAdapter.setDataMap(null);
            typeAdapter.notifyDataSetChanged();
            emptyText.setText("暂无该品牌车型");
            emptyText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            typeListView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the dialog helper, cancels any brand or type load still running, and detaches
        // the drawer listener before the base class tears the activity down.
        if (progressHelper != null) {
            progressHelper.release();
        }
        if (brandListTask != null) {
            brandListTask.cancel();
        }
        AsyncTask task = typeLoadTask;
        if (task != null) {
            task.cancel(true);
        }
        drawerLayout.removeDrawerListener(drawerListener);
        super.onDestroy();
    }


}
