package app.newcar.holder.chart;

import android.view.View;
import android.widget.CheckBox;

import cn.briletia.martin.R;
import cn.briletia.newcar.widget.chartview.ChartHeaderHolder;

public class CheckBoxViewHolder extends ChartHeaderHolder {
    public CheckBox switchButton;

    /**
     * Calls initView here because the constructor is what fills switchButton for this holder.
     */
    public CheckBoxViewHolder(View itemView) {
        super(itemView);

        initView();
    }

    @Override
    protected void initView() {
        switchButton = itemView.findViewById(R.id.check_box);
    }

}
