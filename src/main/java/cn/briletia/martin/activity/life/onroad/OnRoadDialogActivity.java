/*
 * Provides a list dialog for editing a driving segment's remark or address, with subclasses
 * choosing the mode through getDialogType and the options through createItems. initViews binds the
 * views and then calls initContent, which builds the adapter, preselects the first option, and
 * sets the title and list height for the mode. onItemClick keeps a single selection in
 * selectedIndex. In UPDATE_ADDR_DETAIL mode, tapping the selected row again clears it. In
 * UPDATE_ADDR mode, the chosen text is also kept in selectedItem.
 */
package cn.briletia.martin.activity.life.onroad;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseActivity;
import cn.briletia.martin.adapter.CheckableListAdapter;

import java.util.ArrayList;
import java.util.List;

public class OnRoadDialogActivity extends BaseActivity implements
        AdapterView.OnItemClickListener {
    public static final String EXTRA_SEGMENT = "segment";
    public static final String EXTRA_ADDR_DETAIL = "addr_detail";
    public static final String EXTRA_IS_START_POINT = "is_start_point";
    public static final String EXTRA_IS_DATA_CHANGED = "is_data_changed";

    protected enum OnRoadDialogType {
        UPADATE_MODE, UPDATE_ADDR, UPDATE_ADDR_DETAIL
    }

    protected TextView hintText;
    private ViewGroup rootContainer;
    private ViewGroup addrContainer;
    private TextView titleText;

    protected String selectedItem;
    protected OptionAdapter<String> optionAdapter;
    private ListView listView;
    protected int selectedIndex = -1;
    /**
     * Starts at 0, so in detail mode the preselected first row counts as selected, and tapping it
     * first toggles it off.
     */
    protected int selectedDetailIndex;

    protected List<String> items = new ArrayList<String>();
    /**
     * Result codes offered for callers; DrivingDetailsActivity accepts RESULT_DIALOG from its
     * address request.
     */
    public static final int RESULT_DIALOG = 31;
    public static final int RESULT_DETAIL = 32;

    @Override
    protected int getLayoutId() {
        return R.layout.oil_dialog;
    }

    @Override
    protected void initViews() {
        super.initViews();
        rootContainer = findViewById(R.id.root_container);
        addrContainer = findViewById(R.id.oil_addr);
        listView = findViewById(android.R.id.list);
        titleText = findViewById(R.id.title_text);
        hintText = findViewById(R.id.hint_text);

        initContent();
    }

    // Converts dp to pixels for the given screen density.
    private int scaleDp(int dp, int densityDpi) {
        // Integer math truncates; for example, 210 dp at 480 dpi gives 210 * 480 / 160 = 630 px.
        return dp * densityDpi / 160;
    }

    protected void initContent() {
        items.clear();
        // createItems must return a non-null list, since its size and elements are read right
        // after.
        items = createItems();
        optionAdapter = new OptionAdapter<String>(this, items);

        listView.setAdapter(optionAdapter);
        listView.setOnItemClickListener(this);

        if (items.size() > 0) {
            // The first option is shown checked, but selectedIndex stays -1 until the user taps.
            optionAdapter.addSelected(items.get(0));
        }

        OnRoadDialogType type = getDialogType();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int height;

        if (type == OnRoadDialogType.UPADATE_MODE) {
            titleText.setText("修改备注");
            height = scaleDp(110, dm.densityDpi);
        } else if (type == OnRoadDialogType.UPDATE_ADDR) {
            titleText.setText("修改地址");
            height = scaleDp(210, dm.densityDpi);
            addrContainer.setVisibility(View.VISIBLE);
        } else {
            titleText.setText("修改备注");
            height = scaleDp(210, dm.densityDpi);
            // Check mode 1 switches the rows to the single-checked layout; this must happen before
            // any row is inflated, because recycled rows keep their first layout.
            optionAdapter.setCheckMode(1);
        }

        // Fixes the list height per mode and keeps the list below the title view.
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, height);
        p.addRule(RelativeLayout.BELOW, R.id.oil_title);
        listView.setLayoutParams(p);
    }

    protected OnRoadDialogType getDialogType() {
        return OnRoadDialogType.UPADATE_MODE;
    }

    protected List<String> createItems() {
        return null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        optionAdapter.clearSelected();
        if (getDialogType() == OnRoadDialogType.UPDATE_ADDR_DETAIL) {
            // In detail mode, a tap on the row already selected clears the selection
            // (selectedDetailIndex becomes -1, while selectedIndex still records the tap). Any
            // other tap selects that row alone.
            if (selectedDetailIndex == -1) {
                optionAdapter.addSelected(items.get(position));
                selectedIndex = position;
                selectedDetailIndex = position;
            } else {
                if (position == selectedDetailIndex) {
                    selectedDetailIndex = -1;
                    selectedIndex = position;
                } else {
                    optionAdapter.addSelected(items.get(position));
                    selectedIndex = position;
                    selectedDetailIndex = position;
                }
            }

        } else {
            optionAdapter.addSelected(items.get(position));
            selectedIndex = position;
        }
        optionAdapter.notifyDataSetChanged();
        if (getDialogType() == OnRoadDialogType.UPDATE_ADDR) {
            // Only UPDATE_ADDR mode copies the chosen text into selectedItem.
            selectedItem = items.get(selectedIndex);
        }
    }

    /**
     * Check mode 0 inflates the multiple-choice row layout and any other value the single-checked
     * layout. Both layouts must have a CheckedTextView as their root, since getView casts the row
     * to it.
     */
    public class OptionAdapter<T> extends CheckableListAdapter<T> {
        private int checkMode = 0;

        public OptionAdapter(Context context, List<T> list) {
            super(context, list);
        }

        public void setCheckMode(int checkMode) {
            this.checkMode = checkMode;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (checkMode == 0) {
                    convertView = inflater.inflate(
                            R.layout.oil_multiple_choice_list_item, null);
                } else {
                    convertView = inflater.inflate(
                            R.layout.oil_simple_list_item_checked, null);
                }
            }
            CheckedTextView text = (CheckedTextView) convertView;
            Object item = getItem(position);
            text.setText(item.toString());
            // A row shows as checked when its item is in the adapter's selected collection, which
            // onItemClick clears and refills on each tap.
            text.setChecked(selected.contains(item));
            return convertView;
        }
    }
}
