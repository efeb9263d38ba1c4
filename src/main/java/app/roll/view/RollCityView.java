/*
 * Renders one city row: the city name, a selected mark and a countdown to the next draw. The sign
 * of left_days chooses one of three text layouts. Views are found once on inflation and can be
 * bound again with a different city.
 */
package app.roll.view;

import android.view.View;
import android.widget.TextView;

import cn.briletia.core.R;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.martin.util.TimeUtils;
import cn.briletia.violation.model.beans.roll.RollNumCity;

public class RollCityView extends BaseView {

    private TextView cityName;
    private TextView daysLabel;
    private TextView daysText;
    private TextView hintText;

    /**
     * Declared final so subclasses cannot swap out this row layout.
     */
    @Override
    public final int getLayoutId2() {
        return R.layout.martin_item_roll_city_2;
    }

    @Override
    protected void onViewInflated() {
        super.onViewInflated();
        cityName = findViewById2(R.id.city_name);
        daysLabel = findViewById2(R.id.day_label);
        daysText = findViewById2(R.id.day_text);
        hintText = findViewById2(R.id.hint_text);
    }

    public void bindCity(RollNumCity city, boolean isSelected) {
        if (city == null) {
            return;
        }

        // Selected rows get a check drawable on the right and a highlighted background. Unselected
        // rows clear both, so a row bound again as unselected loses its earlier marks.
        if (isSelected) {
            cityName.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    getRootView().getContext().getResources().getDrawable(R.drawable.check_3), null);
            cityName.setBackgroundResource(R.drawable.ic_list_itemtwo_active_bg);
        } else {
            cityName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            cityName.setBackgroundDrawable(null);
        }

        cityName.setText(city.getCity_name());
        // The size is reset to 25 on each bind because the negative branch shrinks it to 16.
        // Without the reset, a later positive or zero bind would keep the small size.
        daysText.setTextSize(25);
        // next_publish_date is multiplied by 1000L, which keeps the arithmetic in long. A positive
        // value shows the day count with its label. Zero shows today and hides the label. A
        // negative value shows the delayed-result message at size 16 with the label hidden.
        if (city.getLeft_days() > 0) {
            hintText.setText("距下期" + TimeUtils.formatMonthDay2(city.getNext_publish_date() * 1000L) + "摇号还有");
            daysText.setText(city.getLeft_days() + "");
            daysLabel.setVisibility(View.VISIBLE);
        } else if (city.getLeft_days() == 0) {
            hintText.setText(TimeUtils.formatMonthDay2(city.getNext_publish_date() * 1000L) + "摇号结果公布");
            daysText.setText("今天");
            daysLabel.setVisibility(View.GONE);
        } else {
            hintText.setText("距下期" + TimeUtils.formatMonthDay2(city.getNext_publish_date() * 1000L) + "摇号还有");
            daysText.setTextSize(16);
            daysText.setText("摇号结果延期公布");
            daysLabel.setVisibility(View.GONE);
        }
    }
}
