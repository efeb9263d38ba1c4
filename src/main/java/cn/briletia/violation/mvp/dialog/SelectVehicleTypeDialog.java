/*
 * A centred DialogFragment lets the user choose a small or large vehicle series by tapping one of
 * two rows, each with a check box. showWithSeriesType stores the series before showing, so
 * initViews, run from onCreateView, checks the matching box. onCreateView also fills vehicleTypes
 * with the small item and then the large item. onClick passes index 0 or 1 to the listener, flips
 * the boxes and posts a delayed message whose handler dismisses the dialog.
 */
package cn.briletia.violation.mvp.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import cn.briletia.martin.R;
import cn.briletia.violation.model.beans.violation.vehicle.Vehicle;
import cn.briletia.violation.model.beans.violation.vehicle.VehicleSeriesItem;

import java.util.ArrayList;
import java.util.List;

public class SelectVehicleTypeDialog extends DialogFragment implements View.OnClickListener {
    private View contentView;
    private RelativeLayout smallTypeLayout;
    private RelativeLayout largeTypeLayout;
    private CheckBox smallCheckBox;
    private CheckBox largeCheckBox;
    private SelectVehicleTypeDialog.VehicleTypeListener listener;
    /**
     * Stays SMALL when the dialog is opened with plain show(), so the small box starts checked.
     */
    private Vehicle.VehicleSeriesType seriesType = Vehicle.VehicleSeriesType.SMALL;
    private List<VehicleSeriesItem> vehicleTypes = new ArrayList();
    // Closes the dialog shortly after a selection so the checked state is visible
    private Handler dismissHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SelectVehicleTypeDialog.this.dismiss();
        }
    };

    /**
     * DialogFragment needs a public no-argument constructor so the framework can recreate it.
     * newInstance uses it and marks the dialog cancelable.
     */
    public SelectVehicleTypeDialog() {
    }

    public static SelectVehicleTypeDialog newInstance() {
        SelectVehicleTypeDialog dialog = new SelectVehicleTypeDialog();
        dialog.setCancelable(true);
        return dialog;
    }

    private void setClickListeners() {
        this.smallTypeLayout.setOnClickListener(this);
        this.largeTypeLayout.setOnClickListener(this);
    }

    private void initViews() {
        this.smallTypeLayout = contentView.findViewById(R.id.small_car);
        this.largeTypeLayout = contentView.findViewById(R.id.large_type_layout);
        this.smallCheckBox = contentView.findViewById(R.id.small_check_box);
        this.largeCheckBox = contentView.findViewById(R.id.large_check_box);
        // Any series other than SMALL checks the large box. The two boxes are always set to
        // opposite states.
        if (this.seriesType == Vehicle.VehicleSeriesType.SMALL) {
            this.smallCheckBox.setChecked(true);
            this.largeCheckBox.setChecked(false);
        } else {
            this.smallCheckBox.setChecked(false);
            this.largeCheckBox.setChecked(true);
        }

    }

    public void setListener(SelectVehicleTypeDialog.VehicleTypeListener listener) {
        this.listener = listener;
    }

    public void showWithSeriesType(FragmentManager manager, String tag, Vehicle.VehicleSeriesType type) {
        // This must be set before super.show, because the views read it when they are created. A
        // later change doesn't update check boxes that already exist.
        this.seriesType = type;
        super.show(manager, tag);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // With no listener set, a tap does nothing: the boxes keep their state and the dialog
            // stays open.
            case R.id.large_type_layout:
                if (this.listener != null) {
                    // Index 1 is the large item, following the insertion order in onCreateView.
                    this.listener.onSelected(this.vehicleTypes.get(1));
                    this.smallCheckBox.setChecked(false);
                    this.largeCheckBox.setChecked(true);
                    // Sends what=0 with a 100 ms delay. The handler ignores the message contents
                    // and simply dismisses.
                    this.dismissHandler.sendEmptyMessageDelayed(0, 100L);
                }
                break;
            case R.id.small_car:
                if (this.listener != null) {
                    this.listener.onSelected(this.vehicleTypes.get(0));
                    this.smallCheckBox.setChecked(true);
                    this.largeCheckBox.setChecked(false);
                    this.dismissHandler.sendEmptyMessageDelayed(0, 100L);
                }
        }

    }

    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(this.getActivity());
        Window window = dialog.getWindow();
        // The window background is fully transparent, so only the inflated layout is visible.
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Display display = this.getActivity().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams layout = dialog.getWindow().getAttributes();
        // Full display width.
        layout.width = display.getWidth();
        layout.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(layout);
        return dialog;
    }

    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // 1 is Window.FEATURE_NO_TITLE, which drops the dialog's title area.
        this.getDialog().requestWindowFeature(1);
        this.contentView = inflater.inflate(R.layout.dialog_select_vehicle_type, container, false);
        this.initViews();
        this.setClickListeners();
        // Order matters here: onClick reads index 0 as small and index 1 as large.
        this.vehicleTypes.add(new VehicleSeriesItem("小型车辆", Vehicle.VehicleSeriesType.SMALL));
        this.vehicleTypes.add(new VehicleSeriesItem("大型车辆", Vehicle.VehicleSeriesType.LARGE));
        return this.contentView;
    }

    /**
     * The listener field uses the raw type, so onSelected receives a VehicleSeriesItem typed as
     * Object. An implementation's T has to match that item type.
     */
    public interface VehicleTypeListener<T> {
        void onSelected(T item);
    }
}
