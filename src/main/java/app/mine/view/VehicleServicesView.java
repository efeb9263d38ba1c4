/*
 * Shows a vehicle's name above a four-column grid of up to four services, rendered by
 * ServiceAdapter. There is no constructor argument, so the context is taken from the root view
 * when the view is inflated. bindVehicleServices sets the label and fills the adapter, or hides
 * the content group when there are no services.
 */
package app.mine.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.mine.adapter.ServiceAdapter;
import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.model.beans.main.service.Service;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.violation.model.beans.violation.vehicle.Vehicle;
import cn.briletia.violation.util.VehicleUtils;

import java.util.List;

public class VehicleServicesView extends BaseView {
  private TextView vehicleText;
  private RecyclerView recyclerView;
  private Group contentGroup;

  private ServiceAdapter adapter;
  private Context context;

  @Override
  protected void onViewInflated() {
    super.onViewInflated();
    // The root view exists only after inflation, so the context cannot be set any earlier.
    this.context = getRootView().getContext();
    this.vehicleText = findViewById2(R.id.text_vehicle);
    this.recyclerView = findViewById2(R.id.recycler_services);
    this.contentGroup = findViewById2(R.id.group_content);

    //第二个参数表示每排显示个数
    GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 4);
    recyclerView.setLayoutManager(gridLayoutManager);

    adapter = new ServiceAdapter(context);
    recyclerView.setAdapter(adapter);
  }

  public void bindVehicleServices(Vehicle vehicle, List<Service> services) {
    String vehicleName = VehicleUtils.getBrandAndTypeName(vehicle);
    // A blank brand and type name falls back to a fixed label.
    if (StringUtils.isBlank(vehicleName)) {
      vehicleText.setText("更多");
    } else {
      vehicleText.setText(vehicleName);
    }
    if (services == null || services.size() == 0) {
      // A null or empty list hides the whole content group, while the vehicle label is still
      // updated.
      contentGroup.setVisibility(View.GONE);
    } else {
      contentGroup.setVisibility(View.VISIBLE);
      List<Service> displays = services;
      if (services.size() > 4) {
        // subList returns a view backed by the original list; with six services, the adapter gets
        // the first four.
        displays = services.subList(0, 4);
      }
      adapter.setData(displays);
    }
  }
}
