/*
 * Insurance edit frame with one label for the next insurance time and one for the company.
 * showInfo fills each label from the record or falls back to a prompt. Set values get a primary
 * color and prompts a secondary one. Both colors are read in onViewInflated, so showInfo must
 * follow inflation.
 */
package app.reminder.view;

import android.app.Activity;
import android.widget.TextView;

import cn.briletia.common.util.StringUtils;
import cn.briletia.common.util.TimeUtils3;
import cn.briletia.core.R;
import cn.briletia.martin.mvp.view.base.BaseFrameView;
import cn.briletia.violation.model.beans.violation.vehicle.VehicleInsuranceInfo;

public class InsuranceEditView extends BaseFrameView {
    private TextView timeView = null;
    private TextView companyView = null;

    /**
     * Both stay 0 until onViewInflated reads them from resources.
     */
    private int selectedColor = 0;
    private int unselectedColor = 0;

    /**
     * Text and color are always changed together, so a label's color always matches whether it
     * shows a value or a prompt.
     */
    private void setTimeText(String text, boolean isSelect){
        timeView.setText(text);
        timeView.setTextColor(isSelect ? selectedColor : unselectedColor);
    }
    private void setCompanyText(String text, boolean isSelect){
        companyView.setText(text);
        companyView.setTextColor(isSelect ? selectedColor : unselectedColor);
    }


    @Override
    public int getLayoutId2() {
        return R.layout.view_insurance_add_edit;
    }

    @Override
    protected void onViewInflated() {
        super.onViewInflated();
        setTitle("保险编辑");
        timeView = findViewById2(R.id.tv_insurance_time);
        companyView = findViewById2(R.id.tv_insurance_company);
        selectedColor = getContext2().getResources().getColor(R.color.color_primary_blue);
        unselectedColor = getContext2().getResources().getColor(R.color.text_color_additional);
    }


    public InsuranceEditView(Activity activity) {
        super(activity);
    }

    /**
     * A time of zero or less counts as unset. Positive seconds are multiplied by 1000 into
     * milliseconds before formatting. A blank name also falls back to the company prompt.
     */
    public void showInfo(VehicleInsuranceInfo insuranceInfo){
        long timeSamp = insuranceInfo.getNext_insurance_time();
        String name = insuranceInfo.getInsurance_company();
        if(timeSamp > 0){
            setTimeText(TimeUtils3.formatDate(timeSamp * 1000), true);
        } else {
            setTimeText("选择时间", false);
        }
        if(StringUtils.isNotBlank(name)){
            setCompanyText(name, true);
        } else {
            setCompanyText("选择保险公司", false);
        }
    }
}
