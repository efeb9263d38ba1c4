/*
 * Price filter panel: a row of preset range chips in a flow layout plus a min/max input pair, both
 * writing a display name and a "min,max" value into the shared header. Typing in either input
 * updates minPrice or maxPrice through a text watcher, rebuilds the header in updatePriceFilter
 * and highlights the chip whose range matches. Tapping a chip selects it, copies its range into
 * the inputs and submits. Blank inputs mean the bounds 0 and 99999, which together read as no
 * limit.
 */
package cn.briletia.newcar.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.briletia.common.AppContext;
import cn.briletia.common.util.StringUtils;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.widget.FlowLayout;
import cn.briletia.newcar.model.Condition;
import cn.briletia.newcar.model.ConditionGroups;

import com.kwad.sdk.R;

import app.text.EmptyTextWatcher;

import java.util.List;

public class SelectOfPriceFragment extends BaseConditionFragment {
    private EditText minPriceInput, maxPriceInput;
    private FlowLayout flowLayout;


    /**
     * Upper bound that stands for no maximum; updatePriceFilter compares against the literal
     * 99999, so the two must stay equal.
     */
    private final int maxValue = 99999;
    private final int minValue = 0;
    private final String overLabel = "万以上", underLabel = "万以下";
    /**
     * Fallback chips for when no conditions load; labels and values pair by index. Every value is
     * "min,max" except the first, which has no comma and so is handled as the unlimited chip.
     */
    private String[] priceLabels = {"价格不限", "10万以下", "10-15万", "15-20万","20-25万","25-30万","30-40万", "50万以上"},
            priceValues = {"价格不限", "0,10", "10,15", "15,20","20,25","25,30","30,40", "50,99999"};

    /**
     * Bounds parsed from the inputs, starting at no limit; restorePriceRange may set them before
     * the views exist, and initViews copies them into the inputs.
     */
    private int minPrice = minValue, maxPrice = maxValue;

    /**
     * selectView clears this before marking a new chip, so at most one chip is highlighted through
     * it.
     */
    private TextView selectedView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_select_of_price;
    }

    private void updatePriceFilter() {
        String name, val;

        // Example: inputs 0 and 99999, or both blank, give the name 价格不限 and an empty value; min
        // 20 with a blank max gives 20万以上 and "20,99999".
        if (minPrice == 0 && maxPrice == 99999) {
            name = "价格不限";
            val = "";
        } else if (minPrice == 0) {
            name = maxPrice + underLabel;
            val = "0," + maxPrice;
        } else if (maxPrice == 99999) {
            name = minPrice + overLabel;
            val = minPrice + ",99999";
        } else {
            // Only this branch swaps reversed bounds, using an XOR swap: min 30 and max 10 become
            // 10 and 30, giving 10万-30万 and "10,30", while minPrice and maxPrice stay reversed.
            int min = minPrice, max = maxPrice;
            if (min > max) {
                min ^= max;
                max ^= min;
                min ^= max;
            }
            name = min + "万-" + max + "万";
            val = min + "," + max;
        }
        updateFilterPrice(name, val);
    }

    /**
     * Writes the header, then walks the conditions by index, which lines up with the chips in
     * flowLayout. Two-part values match only on an exact pair of bounds. For a one-part value the
     * loop returns as soon as it selects that chip, leaving later chips untouched.
     */
    private void updateFilterPrice(String name, String val) {
        header.setName(name);
        header.setVal(val);

        int childCount = conditions.size();
        for (int i = 0; i < childCount; i++) {
            String[] temp = conditions.get(i).getVal().split(",");
            if (temp.length == 2)
                checkPriceRange(temp[0], temp[1], i);
            else {
                if (StringUtils.isBlank(minPriceInput.getText().toString()) && StringUtils.isBlank(maxPriceInput.getText().toString())) {
                    selectChild(i);
                    return;
                } else if ((minPrice == 0 && StringUtils.isBlank(maxPriceInput.getText().toString())) || (maxPrice == 0 && StringUtils.isBlank(minPriceInput.getText().toString()))) {
                    selectChild(i);
                    return;
                }
                deselectChild(i);
            }
        }
    }

    /**
     * A range that fails to parse leaves the chip as it was. Example: chip "10,15" is selected
     * only when minPrice is 10 and maxPrice is 15.
     */
    private void checkPriceRange(String sMinPrice, String sMaxPrice, int i) {
        int min, max;
        try {
            min = Integer.parseInt(sMinPrice);
            max = Integer.parseInt(sMaxPrice);

        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (minPrice == min && maxPrice == max) {
            selectChild(i);
        } else
            deselectChild(i);
    }

    /**
     * A null or comma-less range, such as the unlimited chip's value, blanks both inputs, and the
     * watchers then reset the bounds to 0 and 99999.
     */
    private void fillPriceInputs(String priceRange) {
        if (priceRange == null) {
            clearPriceInputs();
            return;
        }
        String[] temp = priceRange.split(",");
        if (temp == null || temp.length < 2) {
            clearPriceInputs();
            return;
        }
        // Each setText fires its watcher, so the bounds and header are rebuilt twice, once after
        // each field.
        minPriceInput.setText(temp[0]);
        maxPriceInput.setText(temp[1]);
    }

    private void deselectChild(int i) {
        if (i >= 0 && i < flowLayout.getChildCount()) {
            deselectView((TextView) flowLayout.getChildAt(i).findViewById(R.id.title));
        }
    }

    private void deselectView(TextView view) {
        if (view == null)
            return;
        view.setSelected(false);
    }

    private void selectChild(int i) {
        if (i >= 0 && i < flowLayout.getChildCount()) {
            selectView((TextView) flowLayout.getChildAt(i).findViewById(R.id.title));
        }
    }

    /**
     * Copies the chip's text and tag into the header; view must not be null because its text is
     * read.
     */
    private void selectView(TextView view) {
        deselectView(selectedView);
        header.setName(view.getText().toString());
        if (view.getTag() != null)
            header.setVal((String) view.getTag());
        view.setSelected(true);
        selectedView = view;
    }

    @Override
    protected void initViews() {
        findView(R.id.content).setClickable(true);
        findView(R.id.btn_ok).setOnClickListener(this);
        flowLayout = findView(R.id.flow_layout);
        minPriceInput = findView(R.id.min_price);
        maxPriceInput = findView(R.id.max_price);
        header.setParamType("price");
        bindInputListeners();
        // Listeners are bound first, so these writes also run updatePriceFilter. Min is written
        // whenever either bound differs from the default, so a restored max alone still shows 0 as
        // the min.
        if (minPrice != 0 || maxPrice != maxValue)
            minPriceInput.setText(String.valueOf(minPrice));
        if (maxPrice != maxValue)
            maxPriceInput.setText(String.valueOf(maxPrice));
    }

    private void bindInputListeners() {
        minPriceInput.addTextChangedListener(new EmptyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Parses the whole text as an integer; blank falls back to the default bound.
                if (StringUtils.isNotBlank(minPriceInput.getText().toString())) {
                    minPrice = Integer.parseInt(minPriceInput.getText().toString());
                } else
                    minPrice = minValue;
                updatePriceFilter();
            }
        });
        maxPriceInput.addTextChangedListener(new EmptyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (StringUtils.isNotBlank(maxPriceInput.getText().toString())) {
                    maxPrice = Integer.parseInt(maxPriceInput.getText().toString());
                } else
                    maxPrice = maxValue;
                updatePriceFilter();
            }
        });
    }

    @Override
    protected void renderConditions() {
        // Rebuilds every chip from conditions; the tag holds the value string that selection and
        // fillPriceInputs use.
        flowLayout.setVisibility(View.VISIBLE);
        flowLayout.removeAllViews();

        for (int i = 0; i < conditions.size(); i++) {
            View item = View.inflate(AppContext.getContext(), R.layout.item_select_of_price, null);
            TextView title = item.findViewById(R.id.title);
            title.setTag(conditions.get(i).getVal());
            title.setText(conditions.get(i).getTxt());
            // The first chip starts selected, and the updatePriceFilter call at the end can move
            // the highlight to the chip that matches the current bounds.
            if (i == 0) {
                selectView(title);
            }
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 过滤重复点击
                    if (selectedView == v && v.isSelected())
                        return;
                    // Order matters: selection writes the chip's header, filling the inputs runs
                    // the watchers that rewrite it, and only then is the header submitted.
                    selectView((TextView) v);
                    if (v.getTag() != null)
                        fillPriceInputs((String) v.getTag());
                    submitPrice();
                }
            });
            flowLayout.addView(item);
        }
        //刷新完后调用以保证default选中条目正确
        updatePriceFilter();

    }

    private void submitPrice() {
        // Both inputs reading exactly "0" is rejected with a toast. Otherwise an unlimited name
        // forces an empty value before the header is sent.
        if ("0".equals(minPriceInput.getText().toString()) && "0".equals(maxPriceInput.getText().toString())) {
            ToastUtils.makeText(AppContext.getContext(), "请填写正确的价格区间").show();
        } else {
            if ("价格不限".equals(header.getName()))
                header.setVal("");
            notifyFilterChanged(header);
        }
    }

    @Override
    protected List<Condition> getConditionsFrom(ConditionGroups groups) {
        return groups == null ? null : groups.getPriceCondition();
    }


    @Override
    protected void fillDefaultConditions() {
        // Rebuilds the fallback chips from the two parallel arrays.
        conditions.clear();
        for (int i = 0; i < priceLabels.length; i++) {
            Condition condition = new Condition();
            condition.setTxt(priceLabels[i]);
            condition.setVal(priceValues[i]);
            conditions.add(condition);
        }
    }

    /**
     * When the bounds are reversed, it writes them back swapped into the inputs; the watchers then
     * update minPrice, maxPrice and the header.
     */
    public void normalizePriceRange() {
        if (maxPrice < minPrice) {
            int oldMin = minPrice, oldMax = maxPrice;
            minPriceInput.setText(String.valueOf(oldMax));
            maxPriceInput.setText(String.valueOf(oldMin));
        }
    }

    @Override
    protected String getConditionType() {
        return "price";
    }

    /**
     * Accepts "min,max". With the views present it goes through the inputs and their watchers;
     * otherwise it stores the parsed numbers for initViews to show later. Any other number of
     * parts is ignored.
     */
    public void restorePriceRange(String priceRange) {
        String[] priceRanges = priceRange.split(",");
        if (priceRanges.length == 2) {
            if (minPriceInput != null) {
                minPriceInput.setText(priceRanges[0]);
                maxPriceInput.setText(priceRanges[1]);
            } else {
                minPrice = Integer.parseInt(priceRanges[0]);
                maxPrice = Integer.parseInt(priceRanges[1]);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The OK button submits before the base class handles the click.
        if (view.getId() == R.id.btn_ok) {
            submitPrice();
        }
        super.onClick(view);
    }

    /**
     * The watchers read blank inputs as the default bounds.
     */
    public void clearPriceInputs() {
        minPriceInput.setText("");
        maxPriceInput.setText("");
    }
}
