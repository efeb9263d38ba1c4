/*
 * Shows one on/off switch for a vehicle's push reminder, either new-violation alerts or
 * tail-number restriction alerts, chosen by the "extra_is_violation" extra. The vehicle is looked
 * up only after the vehicle load job completes. Switching on is saved right away, while switching
 * the violation reminder off first asks for confirmation. Each saved change sets the flag on the
 * vehicle, sends it to the server, stores the vehicle locally and posts a change event.
 */
package cn.briletia.martin.mvp.presenter.remind;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import app.reminder.view.SwitchItemView;
import app.vehicle.manager.VehicleManager;
import cn.briletia.common.collection.PersistList;
import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.rx.JobSet;
import cn.briletia.common.rx.Result;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.web.WebViewActivity;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.violation.model.beans.violation.vehicle.Vehicle;
import cn.briletia.martin.model.event.violation.VehicleRemindInfoChangedEvent;
import cn.briletia.martin.mvp.presenter.base.BasePresenterActivity;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.martin.widget.dialog.MessageDialog;

import org.greenrobot.eventbus.EventBus;

import rx.functions.Action1;

public class RemindSwitchActivity extends BasePresenterActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Set in showVehicleSwitch and null until the load job finishes. The checked-change listener
     * is registered only after it is found.
     */
    private Vehicle vehicle;
    /**
     * Chooses which of the two vehicle flags this screen reads and writes. The extra defaults to
     * true, so a missing extra gives the violation switch.
     */
    private boolean isViolation;
    private Dialog confirmDialog;

    @Override
    protected BaseView createView() {
        return createSwitchView();
    }

    protected SwitchItemView createSwitchView() {
        return new SwitchItemView(this);
    }

    @Override
    public void onPresenterCreate(Bundle savedInstanceState) {
        super.onPresenterCreate(savedInstanceState);
        ((SwitchItemView) contentView).setClickListeners((View.OnClickListener) this, R.id.container_open_push_guide);
        // The vehicle is read once the vehicle store has loaded.
        JobSet.create().add(VehicleManager.getInstance().getLoadJob()).setCallback(new Action1<PersistList<Result>>() {
            @Override
            public void call(PersistList<Result> results) {
                showVehicleSwitch();
            }
        }).execute();
    }

    private void showVehicleSwitch() {
        // A missing id gives -1, and when no vehicle matches, the screen closes without showing a
        // switch.
        int vehicleId = getIntent().getIntExtra("extra_vehicle_id", -1);
        vehicle = VehicleManager.getInstance().findVehicle(vehicleId);
        if (vehicle == null) {
            finish();
        } else {
            // The switch state is set before the listener is attached, so filling in the stored
            // value does not itself trigger an update or a server call.
            isViolation = getIntent().getBooleanExtra("extra_is_violation", true);
            ((SwitchItemView) contentView).setTitleText(isViolation ? "新违章提醒" : "限行提醒");
            ((SwitchItemView) contentView).setDescription(isViolation ? "违章早知道，错案早申诉，建议开启提醒" : "不忘限行，安心出行");
            ((SwitchItemView) contentView).setChecked(isViolation ? vehicle.isNew_violation_push() : vehicle.isTail_limit_push());
            ((SwitchItemView) contentView).setCheckedChangeListener(this);
        }
    }

    @Override
    protected void _onClick(View v) {
        switch (v.getId()) {
            case R.id.container_open_push_guide:
                openPushGuide();
                break;
            default:
                super._onClick(v);
        }
    }

    /**
     * Opens the push guide page in WebViewActivity, using a fixed link and a title taken from
     * resources.
     */
    private void openPushGuide() {
        Intent it = new Intent(this, WebViewActivity.class);
        it.putExtra("extra_url", "http://link.example/14P");
        it.putExtra("extra_title", getResources().getString(R.string.open_push_guide_title));
        startActivity(it);
    }

    /**
     * The request is executed with no success or error handler, and isOpen is sent as 1 or 0.
     */
    private void syncRemindSetting(boolean isViolation, boolean isOpen) {
        ApiRequest request = ApiRequests.updateRemindSwitch(vehicle.getVehicle_id(), isViolation, isOpen ? 1 : 0);
        new ApiJob<>(request).execute();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only switching off the violation reminder goes through a confirmation dialog. Switching
        // on, or switching off the restriction reminder, is saved immediately.
        if (isChecked) {
            updateRemindSwitch(true);
        } else {
            if (isViolation) {
                //如果是新违章提醒，关闭需要确认，其他不需要
                showCloseConfirm();
            } else {
                updateRemindSwitch(false);
            }
        }
    }

    private void updateRemindSwitch(boolean isOpen) {
        if (isViolation) {
            vehicle.setNew_violation_push(isOpen);
        } else {
            vehicle.setTail_limit_push(isOpen);
        }
        // Server sync, local save and the event run in that order without waiting for the server,
        // so listeners see the new value at once.
        syncRemindSetting(isViolation, isOpen);
        VehicleManager.getInstance().updateVehicle(vehicle, false);//保存到本地
        EventBus.getDefault().post(new VehicleRemindInfoChangedEvent(vehicle.getVehicle_id()));
    }

    private void showCloseConfirm() {
        // The dialog is built on the first switch-off and reused afterwards, so its button and
        // dismiss listeners are attached only once.
        if (confirmDialog == null) {
            MessageDialog.Builder builder = new MessageDialog.Builder(this);
            builder.setTitle("关闭提醒").setMessage("关闭后您将收不到新违章通知")
                    .setPositiveButton("确定关闭", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The violation flag is cleared only here, on the positive button. The
                            // dismiss listener reads that flag to decide whether to turn the
                            // switch back on.
                            updateRemindSwitch(false);
                        }
                    })
                    .setNegativeButton("取消", null);
            confirmDialog = builder.create();
            // Left without confirming (cancel, back), the switch goes back on.
            confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (vehicle.isNew_violation_push()) {
                        ((SwitchItemView) contentView).setChecked(true);
                    }
                }
            });
        }
        confirmDialog.show();
    }

}
