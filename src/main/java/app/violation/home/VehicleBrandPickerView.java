/*
 * Picks a vehicle model from a sectioned list, with a header showing the chosen brand, model and
 * image, and a "没有我的车款" text button. The caller supplies the list adapter and the click listeners.
 * bindVehicle fills the header and adds it to the list the first time it has data. showPopup
 * builds a new popup under the button each time it runs. setPopupClickListener only reaches the
 * popup that exists when it is called, so it must run after showPopup.
 */
package app.violation.home;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.briletia.common.util.ScreenUtils;
import cn.briletia.core.R;
import cn.briletia.martin.mvp.view.base.BaseFrameView;
import cn.briletia.martin.util.ImageLoader;
import cn.briletia.martin.widget.sectionlist.SectionItemClickListener;
import cn.briletia.martin.widget.sectionlist.SectionedAdapter;
import cn.briletia.martin.widget.sectionlist.SectionedListView;
import cn.briletia.violation.model.beans.violation.vehicle.SelectedVehicleBrandInfo;

public class VehicleBrandPickerView extends BaseFrameView {
    private SectionedListView listView;
    private TextView headerTitle;
    private ImageView vehicleImage;
    private TextView noVehicleButton;
    private View headerView;
    private PopupWindow popupWindow;

    public VehicleBrandPickerView(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId2() {
        return R.layout.activity_vehicle_brand_picker;
    }

    @Override
    protected void onViewInflated() {
        setTitle("选择车辆车款");
        listView = findViewById(R.id.svl);
        // Inflated without a parent and held here; it only joins the list once bindVehicle adds it
        // as a header.
        headerView = LayoutInflater.from(rootView.getContext()).inflate(R.layout.view_vehicle_brand_header, null);
        headerTitle = headerView.findViewById(R.id.title);
        vehicleImage = headerView.findViewById(R.id.iv_vehicle_image);
        noVehicleButton = createTextView("没有我的车款", 0);
    }

    public void setAdapter(SectionedAdapter adapter) {
        listView.setAdapter(adapter);
    }

    public void setItemClickListener(SectionItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    public void setNoVehicleClickListener(View.OnClickListener listener) {
        noVehicleButton.setOnClickListener(listener);
    }

    public void setPopupClickListener(View.OnClickListener listener) {
        // Before any showPopup call there is no popup and the listener is dropped; each showPopup
        // replaces the popup, so the listener must be set again afterwards.
        if (popupWindow != null) {
            popupWindow.getContentView().setOnClickListener(listener);
        }
    }

    public void showPopup() {
        View popupView = LayoutInflater.from(context).inflate(R.layout.item_popup_added_vehicle, null);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        // The popup takes no focus, and touches outside it do not dismiss it.
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(false);
        // shown just below the "no vehicle" button, pulled up by 5dp
        popupWindow.showAsDropDown(noVehicleButton, 0, -ScreenUtils.dpToPx(context, 5.0F));
    }

    public void bindVehicle(SelectedVehicleBrandInfo selectedVehicleBrandInfo) {
        // A null selection leaves the header and list unchanged.
        if (selectedVehicleBrandInfo == null) {
            return;
        }
        // Both getVehicleBrand() and getVehicleType() must be non-null; brand "A" and model "B"
        // show as "A-B".
        headerTitle.setText(selectedVehicleBrandInfo.getVehicleBrand().getName() + "-" + selectedVehicleBrandInfo.getVehicleType().getName());
        ImageLoader.loadUrl(rootView.getContext(), selectedVehicleBrandInfo.getVehicleType().getImage_url())
                .placeholder(R.drawable.ic_default_photo_car)
                .error(R.drawable.ic_default_photo_car)
                .into(vehicleImage);
        // The header count check stops repeated bindVehicle calls from adding the header twice;
        // later calls only refresh its text and image.
        if (listView.getHeaderViewsCount() <= 0) {
            listView.addHeaderView(headerView);
        }
    }
}
