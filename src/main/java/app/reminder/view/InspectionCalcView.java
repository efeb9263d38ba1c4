/*
 * Screen frame for the inspection calculation. Callers push a time value in seconds and an
 * inspection record into three labels. Both setters use labels found in onViewInflated, so they
 * must run after inflation.
 */
package app.reminder.view;

import android.app.Activity;
import android.widget.TextView;

import cn.briletia.common.util.TimeUtils3;
import cn.briletia.martin.mvp.view.base.BaseFrameView;
import cn.briletia.violation.model.beans.violation.vehicle.VehicleInspectionInfo;

public class InspectionCalcView extends BaseFrameView {
    private TextView kindView = null;
    private TextView accidentView = null;
    private TextView dateView = null;

    /**
     * Stays 0 until setYears receives a positive value. getYears returns it unchanged.
     */
    private int years = 0;
    private VehicleInspectionInfo inspectionInfo = null;

    @Override
    public int getLayoutId2() {
        return R.layout.view_inspection_calc;
    }

    @Override
    protected void onViewInflated() {
        super.onViewInflated();
        setTitle("年检计算");
        kindView = findViewById2(R.id.tv_kind);
        accidentView = findViewById2(R.id.tv_accident);
        dateView = findViewById2(R.id.tv_date);
    }

    public InspectionCalcView(Activity activity) {
        super(activity);
    }

    /**
     * Zero or negative input changes nothing. The int holds seconds, and 1000L widens it to long
     * before scaling: 1700000000 becomes 1700000000000 ms without int overflow.
     */
    public void setYears(int yearsSamp){
        if(yearsSamp > 0){
            years = yearsSamp;
            dateView.setText(TimeUtils3.formatDate(yearsSamp * 1000L));
        }
    }

    public int getYears(){
        return years;
    }

    /**
     * Null input keeps the earlier record and labels. Each label is written only when its lookup
     * is non-null, so a null lookup keeps the label's previous text.
     */
    public void bindInspectionInfo(VehicleInspectionInfo info){
        if(info == null){
            return;
        }
        inspectionInfo = info;

        VehicleInspectionInfo.AccidentStatus accidentStatus = VehicleInspectionInfo.AccidentStatus.valueOf(inspectionInfo.getAccident_status());
        VehicleInspectionInfo.VehicleKind vehicleKind = VehicleInspectionInfo.VehicleKind.valueOf(inspectionInfo.getVehicle_kind());
        if(accidentStatus != null){
            accidentView.setText(accidentStatus.getTypeName());
        }

        if(vehicleKind != null){
            kindView.setText(vehicleKind.getTypeName());
        }
    }
}
