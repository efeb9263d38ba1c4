/*
 * Lets the user pick a vehicle sub type for a brand and vehicle type passed in by the caller, then
 * hands the updated selection back as the activity result. onCreate reads the selection, wires the
 * view's listeners and starts one network request for sub types. The response either fills a
 * sectioned list or, when empty, opens a notice dialog. Every way out goes through
 * returnSelection, which sets RESULT_OK and finishes. A delayed popup offers another way out three
 * seconds after the list appears, and onDestroy tears down the request, its helper and that
 * pending task.
 */
package cn.briletia.violation.mvp.presenter.violation;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import app.violation.ui.VehicleSubTypeAdapter;
import app.violation.home.VehicleBrandPickerView;
import cn.briletia.common.AppContext;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.widget.DialogHelper;
import cn.briletia.martin.mvp.presenter.base.BaseActivityPresenter;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.widget.dialog.LoadingDialog;
import cn.briletia.martin.widget.dialog.MessageDialog;
import cn.briletia.martin.widget.sectionlist.SectionItemClickListener2;
import cn.briletia.violation.model.beans.violation.vehicle.SelectedVehicleBrandInfo;
import cn.briletia.violation.model.beans.violation.vehicle.VehicleSubTypeList;

import rx.functions.Action1;

public class ChooseVehicleModelActivity extends BaseActivityPresenter<VehicleBrandPickerView> {
    /**
     * Intent key the caller must fill with a serializable SelectedVehicleBrandInfo; onCreate
     * finishes at once if it is absent.
     */
    public static final String EXTRA_VEHICLE_BRAND_INFO = "extra_vehicle_brand_info";

    /**
     * Built on the first non-empty result and reused by later loads, so the list view's adapter is
     * set only once.
     */
    private VehicleSubTypeAdapter modelAdapter;
    private SelectedVehicleBrandInfo selectedBrandInfo;

    private ApiJob<VehicleSubTypeList> vehicleModelCall;
    private DialogHelper loadingHelper;
    /**
     * Posted three seconds after the list is shown to open the popup; kept in a field so onDestroy
     * can remove it if the activity closes first.
     */
    private Runnable hideRunnable;
    private Handler handler = AppContext.getHandler();

    /**
     * Maps a tapped child row, by group and child index, to its sub type in the adapter and ends
     * the activity with that choice.
     */
    private SectionItemClickListener2 itemClickListener = new SectionItemClickListener2() {
        @Override
        public void onSectionItemClick(AdapterView<?> parent, View view, int group, int child, long id) {
            selectVehicleSubType(modelAdapter.getChildItem(group, child));
        }
    };

    private void selectVehicleSubType(VehicleSubTypeList.VehicleSubType modelInfo) {
        selectedBrandInfo.setVehicleSubType(modelInfo);
        returnSelection();
    }

    /**
     * Sends the selection back with RESULT_OK under the key extra_result_selected_info and closes.
     * A row tap, the empty-data dialog, the popup and the no-vehicle button all end here, with or
     * without a sub type set.
     */
    private void returnSelection() {
        Intent intent = new Intent();
        intent.putExtra("extra_result_selected_info", selectedBrandInfo);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void showVehicleModels(VehicleSubTypeList subTypeList) {
        // A null or empty list cannot be shown, so a notice dialog appears instead. Dismissing it
        // by any means returns the selection as it stands.
        if (subTypeList == null || subTypeList.isEmpty()) {
            MessageDialog dialog = new MessageDialog.Builder(this).setTitle("提示").setMessage("抱歉，暂无该车型数据\n正在加速更新中~").setPositiveButton("我知道了", null).create();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    returnSelection();
                }
            });
            dialog.show();
            return;
        }

        if (modelAdapter == null) {
            modelAdapter = new VehicleSubTypeAdapter(this);
            mViewIns.setAdapter(modelAdapter);
        }
        // The list is refreshed on every successful load, while the adapter itself is kept.
        modelAdapter.updateSubTypes(subTypeList);
        mViewIns.bindVehicle(selectedBrandInfo);

        // Three seconds after the list is bound the popup appears, and tapping it returns the
        // selection as it stands at that moment.
        hideRunnable = new Runnable() {
            @Override
            public void run() {
                mViewIns.showPopup();
                mViewIns.setPopupClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        returnSelection();
                    }
                });
            }
        };
        handler.postDelayed(hideRunnable, 3000L);
    }

    private void loadVehicleModels() {
        // Skips the call while an earlier request is still running, so repeated calls never stack
        // requests. A finished or absent job is replaced.
        if (vehicleModelCall != null && !vehicleModelCall.isFinished()) {
            return;
        }
        // Sub types are requested by the brand id and vehicle type id of the passed-in selection,
        // so both its brand and its vehicle type must be non-null here.
        vehicleModelCall = new ApiJob<>(ApiRequests.getVehicleSubTypes(selectedBrandInfo.getVehicleBrand().getBrand_id(), selectedBrandInfo.getVehicleType().getVehicle_type_id()));
        vehicleModelCall.getStatusConfig().setLoadingDialog(new LoadingDialog(this));
        loadingHelper.addRequest(vehicleModelCall);

        vehicleModelCall.setOnNext(new Action1<VehicleSubTypeList>() {
            @Override
            public void call(VehicleSubTypeList list) {
                showVehicleModels(list);
            }
        }).execute();
    }

    @Override
    protected VehicleBrandPickerView getViewIns() {
        return new VehicleBrandPickerView(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectedBrandInfo = (SelectedVehicleBrandInfo) getIntent().getSerializableExtra(EXTRA_VEHICLE_BRAND_INFO);
        // finish() does not stop onCreate, so return here rather than run the code below with a
        // null selection; loadVehicleModels would dereference it.
        if (selectedBrandInfo == null) {
            finish();
            return;
        }

        // Created before loadVehicleModels, which registers its request with this helper.
        loadingHelper = new DialogHelper(this);

        mViewIns.setItemClickListener(itemClickListener);
        mViewIns.setNoVehicleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                returnSelection();
            }
        });
        loadVehicleModels();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingHelper != null) {
            loadingHelper.release();
        }
        if (vehicleModelCall != null) {
            vehicleModelCall.cancel();
        }
        // Drops the pending popup task so it cannot run on the handler after the activity is
        // destroyed.
        handler.removeCallbacks(hideRunnable);
    }
}
