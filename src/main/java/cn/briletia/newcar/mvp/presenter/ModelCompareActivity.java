/*
 * Shows and edits the user's list of car models queued for comparison, which the
 * CompareListManager singleton holds. The page copies that list into selectedModels when it is
 * created and again on each CompareChangedEvent, and the view is drawn from that copy. A model
 * picked in the selector comes back through onActivityResult and goes to the manager. A compare
 * tap opens ModelCompareResultActivity with the manager's selected models. The editing flag
 * switches the view between normal and edit mode, and each step sends a page-show or click
 * analytics event.
 */
package cn.briletia.newcar.mvp.presenter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import cn.briletia.common.rx.JobSet;
import cn.briletia.common.rx.Result;
import cn.briletia.martin.R;
import cn.briletia.martin.mvp.presenter.base.RewriteLifecycleActivity;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.martin.widget.dialog.AlertDialog2;
import cn.briletia.newcar.model.CarModel;
import cn.briletia.newcar.model.condition.CompareChangedEvent;
import cn.briletia.newcar.model.selection.CompareListManager;
import cn.briletia.newcar.model.selection.HistoryListManager;
import cn.briletia.newcar.mvp.view.CarCompareView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ModelCompareActivity extends RewriteLifecycleActivity<CarCompareView> implements CarCompareView.CarCompareListener {
    /**
     * Request code for the brand and series selector; onActivityResult handles only results that
     * carry this code.
     */
    public static final int REQUEST_FOR_CAR_MODEL = 0x79;
    public static final String EVENT_PAGE_NAME_NORMAL = "新车-车型对比页";
    public static final String EVENT_PAGE_NAME_EDIT = "新车-车型对比编辑页";

    /**
     * Changed only by switchEditing; it also decides which page name the resume analytics event
     * reports.
     */
    private boolean editing = false;
    /**
     * Local copy of the manager's compare models; the view shows it and getSelectedModelIds reads
     * it.
     */
    private List<CarModel> selectedModels = new ArrayList<>();

    @Override
    public JobSet _onBuildInitJobSet() {
        // The compare list and the history list are loaded as the page's init jobs, and the
        // compare list is read right after in _onCreateAndInitialized.
        return JobSet.create()
                .add(CompareListManager.getInstance().getLoadJob())
                .add(HistoryListManager.getInstance().getLoadJob());
    }

    @Override
    protected void _onClick(View v) {
        if (v.getId() == R.id.add_compare_model_button) { //添加车款
            openModelSelect();
            addSensorsClickEvent("添加车款");
        } else
            super._onClick(v);
    }

    @Override
    public void _onCreateAndInitialized(List<Result> lastResults) {
        super._onCreateAndInitialized(lastResults);
        // Registered here and unregistered in _onDestroy, so onCompareModelDataChanged hears list
        // changes only while the page is alive.
        EventBus.getDefault().register(this);
        mViewIns.setListener(this);
        mViewIns.setClickListeners(this, R.id.add_compare_model_button);
        // addAll copies the models into this page's own list, so later changes reach the view only
        // through onCompareModelDataChanged.
        selectedModels.addAll(CompareListManager.getInstance().getCompareModels());
        mViewIns.setCarList(selectedModels);
    }

    @Override
    public void _onDestroy() {
        EventBus.getDefault().unregister(this);
        super._onDestroy();
    }

    @Override
    public void _onResume() {
        super._onResume();
        addSensorsShowEvent(editing ? EVENT_PAGE_NAME_EDIT : EVENT_PAGE_NAME_NORMAL);
    }

    @Override
    protected CarCompareView getViewIns() {
        return new CarCompareView(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_FOR_CAR_MODEL && resultCode == Activity.RESULT_OK) {
            // Only a CarModel extra is accepted; a missing or other value is ignored. The list on
            // screen is not touched here; it is rebuilt when a CompareChangedEvent arrives.
            Serializable model = data.getSerializableExtra("extra_selected_car_model");
            if (model instanceof CarModel) {
                CarModel selectedModel = (CarModel) model;
                CompareListManager.getInstance().addToCompare(selectedModel);
                SensorsTracker.create("vehicleComparison").putString(AnalyticsEventKeys.Common.pageName, "新车-车型对比页").putString(AnalyticsEventKeys.NewCar.carBrand, selectedModel.getBrand()).putString(AnalyticsEventKeys.NewCar.carModels, selectedModel.getSerieName()).putString(AnalyticsEventKeys.NewCar.carDetail, selectedModel.getName()).send();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // In edit mode Back only leaves edit mode, and the page stays open.
        if (editing) {
            switchEditing();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClearAllClick() {
        new AlertDialog2.Builder(this).setMessage("点击确认后将清空所有车款").setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing also toggles edit mode, which takes a page in edit mode back to
                        // normal mode.
                        CompareListManager.getInstance().clearAll();
                        switchEditing();
                    }
                }).setNegativeButton("取消", null)
                .show();
    }

    @Override
    public void onCompareClick() {
        // The manager's getSelectedModels list is passed, not the full compare list. It is cast to
        // Serializable to fit the Intent extra, and the series-compare flag is set to false.
        List<CarModel> selected = CompareListManager.getInstance().getSelectedModels();
        Intent intent = new Intent(this, ModelCompareResultActivity.class);
        intent.putExtra(ModelCompareResultActivity.EXTRA_MODELS, (Serializable) selected);
        intent.putExtra(ModelCompareResultActivity.EXTRA_SERIES_MODEL_COMPARE, false);
        startActivity(intent);
        addSensorsClickEvent("配置对比");
    }

    @Subscribe
    public void onCompareModelDataChanged(CompareChangedEvent event) {
        // The list is cleared and refilled rather than replaced, so the field keeps the same list
        // object that the view was given.
        selectedModels.clear();
        selectedModels.addAll(CompareListManager.getInstance().getCompareModels());
        mViewIns.setCarList(selectedModels);
    }

    @Override
    public void onDeleteClick(final HashSet<String> selectedIds) {
        // A null or empty id set does nothing, with no dialog and no click event. The click event
        // is sent when the dialog opens, before the user confirms.
        if (selectedIds != null && selectedIds.size() > 0) {
            new AlertDialog2.Builder(this).setMessage("点击确认后将删除所选车款").setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            CompareListManager.getInstance().removeModels(selectedIds);
                            // Once the last model is removed, the page leaves edit mode.
                            if (CompareListManager.getInstance().getCompareCount() == 0) {
                                switchEditing();
                            }
                        }
                    }).setNegativeButton("取消", null).show();
            addSensorsClickEvent("删除");
        }
    }

    @Override
    public void onDeleteClick(CarModel carModel) {
        CompareListManager.getInstance().removeModel(carModel.getCmid());
        // switchEditing toggles, so the editing check keeps an emptied list from putting a
        // normal-mode page into edit mode. Unlike the set-based delete, this one asks for no
        // confirmation.
        if (CompareListManager.getInstance().getCompareCount() == 0 && editing) {
            switchEditing();
        }
        addSensorsClickEvent("删除");
    }

    @Override
    public void onEditClick() {
        switchEditing();
    }

    private void openModelSelect() {
        Intent intent = new Intent(this, CarBrandSeriesSelectActivity.class);
        // The cmids already on the list go to the selector under EXTRA_DISABLE_MODEL_IDS.
        intent.putExtra(CarBrandSeriesSelectActivity.EXTRA_DISABLE_MODEL_IDS, getSelectedModelIds());
        startActivityForResult(intent, REQUEST_FOR_CAR_MODEL);
    }

    public void addSensorsShowEvent(String pageName) {
        SensorsTracker.create("appPageBrowsing").putString(AnalyticsEventKeys.Common.subordinateChannel, "新车").putString(AnalyticsEventKeys.Common.pageName, pageName).send();
    }

    /**
     * The page name is always the normal-mode one and the position is always 1, even in edit mode;
     * only the remarks change.
     */
    public void addSensorsClickEvent(String remarks) {
        SensorsTracker.create("appElementClick").putString(AnalyticsEventKeys.Common.pageName, EVENT_PAGE_NAME_NORMAL).putString(AnalyticsEventKeys.Common.elementName, "新车-车型对比页-操作项").putNumber(AnalyticsEventKeys.Common.contentPosition, 1).putString(AnalyticsEventKeys.Common.reMarks, remarks).send();
    }

    private ArrayList<String> getSelectedModelIds() {
        ArrayList<String> ids = new ArrayList<>();
        for (CarModel model : selectedModels) {
            ids.add(model.getCmid());
        }
        return ids;
    }

    /**
     * Flips the mode, updates the view and reports the new page as shown. Going from normal to
     * edit sends both the show event and the "编辑" click; going back sends only the show event.
     */
    public void switchEditing() {
        editing = !editing;
        mViewIns.setEditMode(editing);
        addSensorsShowEvent(editing ? EVENT_PAGE_NAME_EDIT : EVENT_PAGE_NAME_NORMAL);
        if (editing)
            addSensorsClickEvent("编辑");
    }
}
