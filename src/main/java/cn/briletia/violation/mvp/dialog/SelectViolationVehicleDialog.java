/*
 * A bottom-sheet DialogFragment lists vehicles, each with its brand logo, plate number and payable
 * violation count, and reports a tapped vehicle to a VehicleSelectListener. Callers create it with
 * newInstance, which also records it in a static field, and open it with showWithVehicles, which
 * copies the list before showing. onCreateView builds the RecyclerView and calls updateAdapter,
 * which binds the copied list to a VehicleAdapter. The close icon and the cancel button both
 * dismiss the dialog.
 */
package cn.briletia.violation.mvp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.briletia.common.AppContext;
import cn.briletia.martin.R;
import cn.briletia.martin.util.ImageLoader;
import cn.briletia.martin.widget.CommonRecyclerAdapter;
import cn.briletia.martin.widget.CommonRecyclerAdapter.CommonViewHolder;
import cn.briletia.violation.model.beans.violation.vehicle.Vehicle;

import java.util.ArrayList;
import java.util.List;

public class SelectViolationVehicleDialog extends DialogFragment implements View.OnClickListener {
    private View rootView;
    /**
     * Holds the latest instance made by newInstance. onDestroy clears it only while it still
     * refers to the instance being destroyed.
     */
    private static SelectViolationVehicleDialog instance;
    private VehicleSelectListener listener;
    private RecyclerView recyclerView;
    private ImageView closeIcon;
    private View cancelButton;
    private VehicleAdapter adapter;
    /**
     * The dialog's own copy of the caller's vehicles, filled by showWithVehicles.
     */
    private List<Vehicle> vehicles = new ArrayList();

    public SelectViolationVehicleDialog() {
    }

    public static SelectViolationVehicleDialog newInstance() {
        instance = new SelectViolationVehicleDialog();
        instance.setCancelable(true);
        return instance;
    }

    private void updateAdapter() {
        // The adapter is created once and then reused. onCreateView can run again with a new
        // RecyclerView, so setAdapter is repeated on every call.
        if (this.adapter == null) {
            this.adapter = new VehicleAdapter(this.getActivity());
        }
        this.recyclerView.setAdapter(this.adapter);

        this.adapter.setData(this.vehicles);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The identity check keeps a newer instance from being cleared when an older dialog is
        // destroyed after it was created.
        if (instance == this) {
            instance = null;
        }
    }

    public void setListener(VehicleSelectListener listener) {
        this.listener = listener;
    }

    public void showWithVehicles(FragmentManager manager, String tag, List<Vehicle> vehicles) {
        // Copying into the field means later changes to the caller's list don't alter this dialog,
        // and a null argument throws at addAll. The copy must happen before show so that
        // updateAdapter sees the vehicles.
        this.vehicles.clear();
        this.vehicles.addAll(vehicles);
        super.show(manager, tag);
    }

    public void onClick(View v) {
        int id = v.getId();
        // The close icon and the cancel button share this handler. Clicks from any other view id
        // are ignored.
        if (id == R.id.layout_add_vehicle_cancel_or_back || id == R.id.select_vehicle_cancel) {
            this.dismiss();
        }

    }

    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(this.getActivity(), R.style.TransparentBottomDialog);
        Window window = dialog.getWindow();
        // The window spans full width and wraps its height.
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.setWindowAnimations(R.style.DialogSlideAnim);
        WindowManager.LayoutParams layout = dialog.getWindow().getAttributes();
        layout.width = WindowManager.LayoutParams.MATCH_PARENT;
        layout.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(layout);
        return dialog;
    }

    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.dialog_select_violation_vehicle, container, false);
        this.cancelButton = this.rootView.findViewById(R.id.select_vehicle_cancel);
        this.closeIcon = this.rootView.findViewById(R.id.layout_add_vehicle_cancel_or_back);
        this.recyclerView = this.rootView.findViewById(R.id.recycler);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.getActivity());
        this.recyclerView.setLayoutManager(linearLayoutManager);
        this.cancelButton.setOnClickListener(this);
        this.closeIcon.setOnClickListener(this);
        // Binding happens here, after the RecyclerView has its layout manager. By this point
        // showWithVehicles must already have filled vehicles.
        this.updateAdapter();
        return this.rootView;
    }

    class VehicleAdapter extends CommonRecyclerAdapter<CommonViewHolder, Vehicle> {
        public VehicleAdapter(Context context) {
            super(context);
        }

        @Override
        protected int getItemLayout(int viewType) {
            return R.layout.view_priority_item;
        }

        @Override
        protected void bindViewHolder(CommonViewHolder holder, Vehicle vehicle, int position) {
            ImageView logo = (ImageView)holder.findView(R.id.vehicle_logo);
            TextView plateNum = (TextView)holder.findView(R.id.vehicle_plate_num);
            TextView priorityCount = (TextView)holder.findView(R.id.period_size);
            // The brand logo loads only when a brand is present; otherwise the image view shows
            // the default brand icon.
            if (vehicle.getVehicle_brand() != null) {
                // The placeholder and the error image are the same default icon, so it shows while
                // the logo loads and if the URL fails.
                ImageLoader.loadUrl(AppContext.getContext(), vehicle.getVehicle_brand().getImage_url()).placeholder(R.drawable.default_icon_brand).error(R.drawable.default_icon_brand).into(logo);
            } else {
                logo.setImageResource(R.drawable.default_icon_brand);
            }

            plateNum.setText(vehicle.getLicense_plate_num());
            // The payable count is wrapped in a green font tag and parsed by Html.fromHtml, so
            // only the number is coloured.
            priorityCount.setText(Html.fromHtml("<font color=\"#00cb7c\">" + vehicle.getViolation_payable_count() + "</font>条可代缴"));
        }

        @Override
        protected void onItemClick(View v, int pos, Vehicle vehicle) {
            // The listener hears of the tap after the base class handles it. The dialog isn't
            // dismissed here, and with no listener the tap has no further effect.
            super.onItemClick(v, pos, vehicle);
            if (SelectViolationVehicleDialog.this.listener != null) {
                SelectViolationVehicleDialog.this.listener.onVehicleSelected(vehicle);
            }

        }
    }

    public interface VehicleSelectListener {
        void onVehicleSelected(Vehicle vehicle);
    }
}
