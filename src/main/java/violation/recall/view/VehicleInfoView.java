/*
 * Shows a vehicle's plate, brand and model names and a list of recall news for the recall lookup
 * screen. onViewInflated binds all views and defers a width limit for the two name texts until the
 * top layer is laid out. Callers fill the view through bindVehicle or bindVehicleWithHint,
 * setPlateNumber and showNewsList, and switch sections through the visibility setters. Taps on
 * news rows go to the NewsItemListener set through setNewsListener.
 */
package violation.recall.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.mvp.view.base.BaseFrameView;
import cn.briletia.martin.widget.FontTextView;
import cn.briletia.violation.model.beans.recall.ReCallVehicle;
import cn.briletia.violation.model.beans.recall.RecallNews;

import java.util.List;

import org.android.agoo.huawei.R;

public class VehicleInfoView extends BaseFrameView {
    public interface NewsItemListener {

        /**
         * Receives the news item whose row was tapped.
         */
        void onItemClick(RecallNews news);
    }

    private android.widget.ScrollView scrollView;
    private View plateContainer;
    private android.widget.TextView plateText;
    private FontTextView brandText;
    private FontTextView subTypeText;
    private View contentContainer;
    private ViewGroup newsContainer;
    private View emptyHint;
    private NewsItemListener newsListener;
    private android.view.View newsSection;
    private View emptyNewsView;
    private View brandSection;
    private View remindTips;

    public VehicleInfoView(Context context) {
        super(context);
    }

    /**
     * Drops the brand prefix when the model name already starts with it: brand "X" with model "X5"
     * shows "X5", while model "Y" shows "X-Y". Both brandName and modelName must be non-null. A
     * non-blank sub-model shows the second line and left-aligns the name; otherwise the name is
     * right-aligned and stands alone. Every bind hides the empty hint.
     */
    private void bindVehicleName(String brandName, String modelName, String subModelName) {
        if (modelName.startsWith(brandName)) {
            brandText.setTextWithLimit(modelName);
        } else {
            brandText.setTextWithLimit(brandName + "-" + modelName);
        }
        if (cn.briletia.common.util.StringUtils.isNotBlank(subModelName)) {
            brandText.setGravity(android.view.Gravity.LEFT);
            subTypeText.setVisibility(View.VISIBLE);
            subTypeText.setTextWithLimit(subModelName);
        } else {
            brandText.setGravity(android.view.Gravity.RIGHT);
            subTypeText.setVisibility(View.GONE);
        }
        emptyHint.setVisibility(View.GONE);
    }

    public void scrollToTop() {
        // Keeps the horizontal offset and resets only the vertical one.
        scrollView.scrollTo(scrollView.getScrollX(), 0);
    }

    /**
     * A null or empty list shows the empty view in place of the news section. Otherwise the
     * container is cleared and rebuilt, and the divider under the last row is hidden.
     */
    public void showNewsList(final List<RecallNews> list) {
        if (list == null || list.isEmpty()) {
            emptyNewsView.setVisibility(android.view.View.VISIBLE);
            newsSection.setVisibility(android.view.View.GONE);
        } else {
            emptyNewsView.setVisibility(android.view.View.GONE);
            newsSection.setVisibility(android.view.View.VISIBLE);
            newsContainer.removeAllViews();
            for (int i = 0; i < list.size(); i++) {
                final RecallNews news = list.get(i);
                View view = View.inflate(context, R.layout.reca_layout_recall_result_2_item, null);
                TextView titleText = view.findViewById(R.id.tv_title);
                TextView dateText = view.findViewById(R.id.tv_news_date);
                View divider = view.findViewById(R.id.divider);
                titleText.setText(news.getTitle());
                dateText.setText(news.getPublish_date() + "");
                view.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        // The listener field is read at click time, so a listener set after the
                        // list is built still gets clicks. With none set, a click does nothing.
                        if (newsListener != null) newsListener.onItemClick(news);
                    }
                });
                divider.setVisibility(i == list.size() - 1 ? View.GONE : View.VISIBLE);
                newsContainer.addView(view);
            }
        }

    }

    public void setNewsListener(NewsItemListener listener) {
        newsListener = listener;
    }

    @Override
    public int getLayoutId2() {
        return R.layout.reca_view_vehicle_info;
    }

    public void setBrandSectionVisibility(int visibility){
        brandSection.setVisibility(visibility);
    }

    public void bindVehicle(ReCallVehicle vehicle) {
        // A null vehicle clears the name and hides the sub-type but leaves the empty hint as it
        // was.
        if (vehicle == null) {
            brandText.setText("");
            subTypeText.setVisibility(View.GONE);
        } else {
            bindVehicleName(vehicle.getBrand_name(), vehicle.getType_name(), vehicle.getSub_type_name());
        }
    }

    /**
     * Differs from bindVehicle only for a null vehicle, where it also shows the empty hint; for a
     * non-null vehicle both hide the hint through bindVehicleName.
     */
    public void bindVehicleWithHint(ReCallVehicle vehicle) {
        if (vehicle == null) {
            brandText.setText("");
            subTypeText.setVisibility(View.GONE);
            emptyHint.setVisibility(View.VISIBLE);
        } else {
            bindVehicleName(vehicle.getBrand_name(), vehicle.getType_name(), vehicle.getSub_type_name());
        }
    }

    public void setPlateNumber(ReCallVehicle vehicle) {
        if (vehicle == null) {
            // A null vehicle gets a fixed label in place of a plate number.
            plateText.setText("非已添加车辆");
        } else {
            plateText.setText(vehicle.getLicense_plate_num());
        }
    }

    public void setRemindTipsVisibility(int visibility) {
        remindTips.setVisibility(visibility);
    }

    public void setPlateVisible(boolean visible){
        plateContainer.setVisibility(visible?View.VISIBLE:View.GONE);
    }

    @Override
    protected void onViewInflated() {
        super.onViewInflated();
        setTitle("汽车召回查询");
        brandSection = findViewById2(R.id.layout_brand_type_wrapper);
        scrollView = findViewById2(R.id.layout_scroll_view);
        newsSection = findViewById2(R.id.news_section);
        plateContainer = findViewById2(R.id.ll_plate_number_title_wrapper);
        plateText = findViewById2(R.id.tv_plate_number);
        brandText = findViewById2(R.id.tv_vehicle_model);
        subTypeText = findViewById2(R.id.tv_vehicle_type);
        newsContainer = findViewById2(R.id.ll_news);
        emptyNewsView = findViewById2(R.id.layout_empty);

        emptyHint = findViewById2(R.id.tv_brand_empty_hint);
        contentContainer = findViewById2(R.id.layout_top_layer);
        remindTips = findViewById2(R.id.layout_remind_tips);

        // limit the vehicle name texts to the container's inner width once it is laid out
        contentContainer.post(new Runnable() {
            @Override
            public void run() {
                // This runs after layout, when getWidth is known. The inner width is the width
                // minus both paddings, for example 1080 - 32 - 32 = 1016 pixels, and both name
                // texts share that limit.
                int width = contentContainer.getWidth() - contentContainer.getPaddingLeft() - contentContainer.getPaddingRight();
                brandText.setTextWidthLimit(width);
                subTypeText.setTextWidthLimit(width);
            }
        });
    }

}
