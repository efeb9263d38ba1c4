package app.reminder.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.vehicle.listener.VehicleActionListener;
import app.vehicle.util.VehicleTimeUtil;
import cn.briletia.common.util.TimeUtils3;
import cn.briletia.martin.R;
import cn.briletia.martin.mvp.view.base.BaseFrameView;
import cn.briletia.violation.model.beans.violation.vehicle.Vehicle;
import cn.briletia.violation.util.VehicleUtils;

/**
 * 爱车提醒页：车辆信息，保险、年检两张提醒卡片（编辑 / 确认已续保、已年检），以及召回卡片（RecallView）。
 * 点击交给 VehicleActionListener。
 */
public class VehicleRemindView extends BaseFrameView {
    private VehicleActionListener actionListener;
    private RecallView recallView;

    private TextView plateText;
    private TextView brandText;
    private TextView insuranceTimeText;
    private TextView insuranceDaysText;
    private TextView insuranceEditButton;
    private TextView insuranceConfirmButton;
    private TextView inspectionTimeText;
    private TextView inspectionDaysText;
    private TextView inspectionEditButton;
    private TextView inspectionConfirmButton;

    public VehicleRemindView(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_vehicle_remind;
    }

    @Override
    protected void onViewInflated() {
        super.onViewInflated();
        plateText = findViewById(R.id.tv_remind_plate);
        brandText = findViewById(R.id.tv_remind_brand);
        insuranceTimeText = findViewById(R.id.tv_insurance_remind_time);
        insuranceDaysText = findViewById(R.id.tv_insurance_remind_days);
        insuranceEditButton = findViewById(R.id.btn_insurance_remind_edit);
        insuranceConfirmButton = findViewById(R.id.btn_insurance_remind_confirm);
        inspectionTimeText = findViewById(R.id.tv_inspection_remind_time);
        inspectionDaysText = findViewById(R.id.tv_inspection_remind_days);
        inspectionEditButton = findViewById(R.id.btn_inspection_remind_edit);
        inspectionConfirmButton = findViewById(R.id.btn_inspection_remind_confirm);
        recallView = new RecallView();
        recallView.bindRootViewById(R.id.ll_recall_card, rootView);
    }

    public void setActionListener(VehicleActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * 左侧返回按钮：visible 为 false 时隐藏
     */
    public void setLeftButton(String text, boolean visible) {
        navContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public TextView addRightTextButton(String text, int color) {
        return createTextView(text, color);
    }

    public void showVehicle(Vehicle vehicle) {
        plateText.setText(vehicle.getLicense_plate_num());
        String brand = VehicleUtils.getBrandAndTypeName(vehicle);
        brandText.setText(brand);
        brandText.setVisibility(brand.length() > 0 ? View.VISIBLE : View.GONE);
    }

    public void refreshRemindInfo(Activity activity, final Vehicle vehicle) {
        if (vehicle == null) {
            return;
        }
        bindInsurance(vehicle);
        bindInspection(vehicle);
        recallView.bind(vehicle, actionListener);
    }

    /**
     * 确认续保 / 年检后刷新卡片并提示
     */
    public void showRemindUpdated(Activity activity, Vehicle vehicle, boolean isInspection) {
        refreshRemindInfo(activity, vehicle);
        Toast.makeText(activity, isInspection ? "年检提醒已更新" : "保险提醒已更新", Toast.LENGTH_SHORT).show();
    }

    private void bindInsurance(final Vehicle vehicle) {
        final boolean empty = vehicle.getInsurance_info() == null;
        if (empty) {
            insuranceTimeText.setText("添加保险提醒，到期前提醒您续保");
            insuranceDaysText.setVisibility(View.GONE);
            insuranceConfirmButton.setVisibility(View.GONE);
            insuranceEditButton.setText("添加");
        } else {
            insuranceTimeText.setText("保险到期：" + TimeUtils3.formatDate(vehicle.getInsurance_info().getNext_insurance_time() * 1000L));
            int offset = VehicleTimeUtil.insuranceDayOffset(vehicle);
            insuranceDaysText.setVisibility(View.VISIBLE);
            insuranceDaysText.setText(daysText(offset));
            insuranceConfirmButton.setVisibility(offset < 0 || VehicleTimeUtil.isWithinInsuranceDays(offset) ? View.VISIBLE : View.GONE);
            insuranceEditButton.setText("编辑");
        }
        insuranceEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onInsuranceEditClick(vehicle, empty);
                }
            }
        });
        insuranceConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onInsuranceConfirmClick(vehicle);
                }
            }
        });
    }

    private void bindInspection(final Vehicle vehicle) {
        final boolean empty = vehicle.getInspection_info() == null;
        if (empty) {
            inspectionTimeText.setText("添加年检提醒，到期前提醒您年检");
            inspectionDaysText.setVisibility(View.GONE);
            inspectionConfirmButton.setVisibility(View.GONE);
            inspectionEditButton.setText("添加");
        } else {
            inspectionTimeText.setText("年检到期：" + TimeUtils3.formatDate(vehicle.getInspection_info().getNext_check_time() * 1000L));
            int offset = VehicleTimeUtil.inspectionDayOffset(vehicle);
            inspectionDaysText.setVisibility(View.VISIBLE);
            inspectionDaysText.setText(daysText(offset));
            inspectionConfirmButton.setVisibility(offset < 0 || VehicleTimeUtil.isWithinInspectDays(offset) ? View.VISIBLE : View.GONE);
            inspectionEditButton.setText("编辑");
        }
        inspectionEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onInspectionEditClick(vehicle, empty);
                }
            }
        });
        inspectionConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onInspectionConfirmClick(vehicle);
                }
            }
        });
    }

    private static String daysText(int offset) {
        return offset < 0 ? "已过期" + (-offset) + "天" : "还有" + offset + "天到期";
    }
}
