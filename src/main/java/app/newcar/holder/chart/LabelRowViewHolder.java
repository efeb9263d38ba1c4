/*
 * Holds a label and value row inside a LinearLayout. The constructor calls initView after super,
 * so all three fields are bound by the time construction returns.
 */
package app.newcar.holder.chart;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.briletia.martin.R;
import cn.briletia.newcar.widget.chartview.ChartHeaderHolder;

public class LabelRowViewHolder extends ChartHeaderHolder {

    public TextView labelText;
    public TextView valueText;
    public LinearLayout rowContainer;

    public LabelRowViewHolder(View itemView) {
        super(itemView);

        initView();
    }

    @Override
    protected void initView() {
        rowContainer = itemView.findViewById(R.id.row_container);
        labelText = itemView.findViewById(R.id.label_text);
        valueText = itemView.findViewById(R.id.value_text);
    }

}
