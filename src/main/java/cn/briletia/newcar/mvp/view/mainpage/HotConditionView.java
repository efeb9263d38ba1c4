/*
 * Shows a row of brand icons and a set of text condition chips for one BrandCondition, and reports
 * clicks to a BrandConditionListener. onViewInflated must run first: it turns the children already
 * in the inflated layout into fixed slots, icons from one group and conditions from two groups
 * merged into one ordered list. bindCondition then fills slots by index, shows the filled ones and
 * hides the surplus ones. A whole group is hidden when its list is null or empty.
 */
package cn.briletia.newcar.mvp.view.mainpage;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.briletia.common.AppContext;
import cn.briletia.common.util.StringUtils;
import cn.briletia.core.R;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.martin.util.ColorUtil;
import cn.briletia.martin.util.ImageLoader;
import cn.briletia.newcar.model.NewCarMainPageInfo;

import java.util.ArrayList;
import java.util.List;

public class HotConditionView extends BaseView {
    private ViewGroup iconGroup;
    private ViewGroup conditionGroup;
    private ViewGroup extraConditionGroup;

    /**
     * Slots from ll_conditions1 come first, followed by those from ll_conditions2; data index i
     * maps to entry i here.
     */
    private List<View> iconViews = new ArrayList<>();
    private List<View> conditionViews = new ArrayList<>();
    private BrandConditionListener listener;

    /**
     * Fallback color passed to parseColorOrDefault for each condition's font color.
     */
    private int defaultTextColor = AppContext.getContext().getResources().getColor(R.color.input_text_default);

    public interface BrandConditionListener {
        void onIconClick(NewCarMainPageInfo.Icon icon, int position);

        void onConditionClick(NewCarMainPageInfo.Condition condition, int position);
    }

    @Override
    protected void onViewInflated() {
        super.onViewInflated();

        iconGroup = findViewById2(R.id.ll_brands);
        for (int i = 0; i < iconGroup.getChildCount(); i ++) {
            View itemView = iconGroup.getChildAt(i);
            iconViews.add(itemView);
        }

        conditionGroup = findViewById2(R.id.ll_conditions1);
        for (int i = 0; i < conditionGroup.getChildCount(); i ++) {
            View itemView = conditionGroup.getChildAt(i);
            conditionViews.add(itemView);
        }
        // Appending to the same list makes the second group continue where the first ends. With
        // four children in each group and six conditions, the first group is full and the second
        // shows two slots and hides two.
        extraConditionGroup = findViewById2(R.id.ll_conditions2);
        for (int i = 0; i < extraConditionGroup.getChildCount(); i ++) {
            View itemView = extraConditionGroup.getChildAt(i);
            conditionViews.add(itemView);
        }
    }

    /**
     * condition must not be null, since both getters are called on it directly. The listener is
     * stored first so the new click handlers report to it.
     */
    public void bindCondition(NewCarMainPageInfo.BrandCondition condition, BrandConditionListener listener) {
        this.listener = listener;
        bindIcons(condition.getBrands());
        bindConditions(condition.getConditions());
    }

    /**
     * Icons beyond the number of slots are dropped, and slots beyond the number of icons are
     * hidden.
     */
    private void bindIcons(final List<NewCarMainPageInfo.Icon> iconList) {
        if (iconList == null || iconList.size() == 0) {
            iconGroup.setVisibility(View.GONE);
            return;
        } else {
            iconGroup.setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < iconViews.size(); i++) {
            final View itemView = iconViews.get(i);
            if (i < iconList.size()) {
                final NewCarMainPageInfo.Icon icon = iconList.get(i);
                final int position = i;

                final ImageView iconView = itemView.findViewById(R.id.img_icon);
                ImageView iconFlagView = itemView.findViewById(R.id.img_new_or_hot);
                TextView captionView = itemView.findViewById(R.id.tv_car_type);

                if (StringUtils.isNotBlank(icon.getFlag())) {
                    // The flag image loads with 0 passed for both placeholder and error, unlike
                    // the main icon below.
                    ImageLoader.loadUrl(AppContext.getContext(), icon.getFlag()).placeholder(0).error(0).into(iconFlagView);
                    iconFlagView.setVisibility(View.VISIBLE);
                } else {
                    iconFlagView.setVisibility(View.GONE);
                }

                ImageLoader.loadUrl(AppContext.getContext(), icon.getIcon()).into(iconView);
                // The caption is set even when blank, whereas a blank flag hides its view.
                captionView.setText(icon.getCaption());
                itemView.setVisibility(View.VISIBLE);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onIconClick(icon, position);
                        }
                    }
                });
            } else {
                itemView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Both condition groups share one visibility. An empty list hides both, and a non-empty list
     * shows both even when every slot of the second group then ends up hidden.
     */
    private void bindConditions(List<NewCarMainPageInfo.Condition> conditionList) {
        if (conditionList == null || conditionList.size() == 0) {
            conditionGroup.setVisibility(View.GONE);
            extraConditionGroup.setVisibility(View.GONE);
            return;
        } else {
            conditionGroup.setVisibility(View.VISIBLE);
            extraConditionGroup.setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < conditionViews.size(); i++) {
            final View itemView = conditionViews.get(i);
            if (i < conditionList.size()) {
                // Each condition slot is cast to TextView, so every child of both condition groups
                // must be a TextView.
                final NewCarMainPageInfo.Condition condition = conditionList.get(i);
                final int position = i;
                ((TextView) itemView).setText(condition.getTxt());
                ((TextView) itemView).setTextColor(ColorUtil.parseColorOrDefault(condition.getFontColor(), defaultTextColor));
                itemView.setVisibility(View.VISIBLE);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onConditionClick(condition, position);
                        }
                    }
                });
            } else {
                itemView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getLayoutId2() {
        return R.layout.view_hot_condition;
    }
}
