package cn.briletia.oil.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.briletia.common.widget.Toaster;
import cn.briletia.martin.R;
import cn.briletia.oil.model.OilStation;
import cn.briletia.oil.model.OilStationAlert;
import cn.briletia.oil.model.event.WaitingOilStationEvent;
import cn.briletia.oil.task.WaitingAlertTask;

import org.greenrobot.eventbus.EventBus;

import rx.functions.Action1;

/**
 * 即将开通的油站：询问是否在油站开通后提醒（已设置提醒时询问是否取消）。
 * 确认后向服务端保存提醒，成功时更新油站的提醒状态、发出 WaitingOilStationEvent 并回调 onConfirm。
 */
public class WaitingAlertDialog extends Dialog implements View.OnClickListener {
    private final Toaster toaster;
    private final TextView messageView;
    private final TextView confirmButton;
    private OilStation station;
    private Callback callback;

    public interface Callback {
        void onConfirm();

        void onCancel();
    }

    public WaitingAlertDialog(Context context, Toaster toaster) {
        super(context, R.style.AlertMessageDialog);
        this.toaster = toaster;
        setContentView(R.layout.dialog_waiting_oil_station);
        messageView = findViewById(R.id.message);
        confirmButton = findViewById(R.id.confirm_button);
        confirmButton.setOnClickListener(this);
        findViewById(R.id.cancel_button).setOnClickListener(this);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setStation(OilStation station) {
        this.station = station;
        boolean alerting = station.isWaiting_oil_station_alert();
        messageView.setText(alerting
                ? station.getName() + "即将开通，已设置开通提醒。"
                : station.getName() + "即将开通，开通后是否提醒您？");
        confirmButton.setText(alerting ? "取消提醒" : "开通后提醒我");
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() == R.id.confirm_button) {
            saveAlert(!station.isWaiting_oil_station_alert());
        } else if (callback != null) {
            callback.onCancel();
        }
    }

    private void saveAlert(boolean alert) {
        final OilStation target = station;
        WaitingAlertTask task = new WaitingAlertTask(target.getOil_station_id(), alert);
        toaster.track(task);
        task.setOnNext(new Action1<OilStationAlert>() {
            @Override
            public void call(OilStationAlert result) {
                target.setWaiting_oil_station_alert(result.isWaiting_oil_station_alert());
                EventBus.getDefault().post(new WaitingOilStationEvent(target.getOil_station_id(),
                        result.isWaiting_oil_station_alert()));
                if (callback != null) {
                    callback.onConfirm();
                }
            }
        });
        task.execute();
    }
}
