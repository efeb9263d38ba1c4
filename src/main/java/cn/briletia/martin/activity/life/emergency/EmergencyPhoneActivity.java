/*
 * Shows an emergency-phone screen: a list of a quick-dial row, road-rescue numbers and
 * insurance-company numbers read from an InsuranceDao table, which is filled with defaults when
 * empty. initViews seeds the table if needed, loads both lists and attaches EmergencyPhoneAdapter,
 * which maps list positions onto section titles and entries. Tapping an entry dials it in NORMAL
 * mode. The title-bar button switches to SOFT mode, where a tap instead pins the entry through the
 * DAO and both lists are re-queried. Both modes share the sortMode field, which the adapter reads
 * on every bind.
 */
package cn.briletia.martin.activity.life.emergency;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.briletia.common.util.FileUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseFrameActivity;
import cn.briletia.martin.database.InsuranceDao;
import cn.briletia.martin.model.beans.life.InsuranceCompany;
import cn.briletia.martin.mvp.presenter.MainActivity;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;

import java.util.List;

public class EmergencyPhoneActivity extends BaseFrameActivity implements AdapterView.OnItemClickListener {
    private EmergencyPhoneAdapter adapter;
    private ListView listView;
    private InsuranceDao phoneStore;
    private List<InsuranceCompany> phoneList;
    /**
     * Holds the rows from queryNormalInsurances, shown in the last section under the
     * insurance-company title.
     */
    private List<InsuranceCompany> pinnedList;
    /**
     * Holds the rows from queryRescueInsurances, shown in the road-rescue section; its size fixes
     * where the second section starts.
     */
    private List<InsuranceCompany> customList;

    private enum Mode {NORMAL, SOFT}

    /**
     * Read by both onItemClick and getView, so changing it only takes effect on screen after
     * notifyDataSetChanged.
     */
    Mode sortMode = Mode.NORMAL;

    /**
     * The button label names the action of the next tap, so it reads "完成" while SOFT mode is on;
     * each toggle rebinds all rows so they swap the drag handle for the pin control.
     */
    private void setupSortButton() {
        titleArea.setVisibility(View.VISIBLE);
        setTitle("应急电话");
        ViewGroup group = titleArea.findViewById(R.id.menu_container);
        final TextView sortButton = new TextView(this);
        sortButton.setTextColor(Color.GRAY);
        sortButton.setText("排序");
        sortButton.setPadding(5, 5, 5, 5);
        group.addView(sortButton);
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sortMode == Mode.NORMAL) {
                    sortMode = Mode.SOFT;
                    sortButton.setText("完成");
                    adapter.notifyDataSetChanged();
                } else {
                    sortMode = Mode.NORMAL;
                    sortButton.setText("排序");
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Starts from InsuranceCompany.defaultList(), appends six rescue entries and writes the whole
     * list in one insert; initViews calls it only when the table has no rows, so defaults are
     * seeded once.
     */
    private void loadDefaultPhones() {
        phoneList = InsuranceCompany.defaultList();
        phoneList.add(new InsuranceCompany("大陆汽车救援",
                "400-818-1010", 0, 20L, 0, 1, ""));
        phoneList.add(new InsuranceCompany("平安车险免费救援",
                "95511", 0, 21L, 0, 1, "转5转2"));
        phoneList.add(new InsuranceCompany("人保车险免费救援",
                "95518", 0, 22L, 0, 1, "转9"));
        phoneList.add(new InsuranceCompany("太平洋车险免费救援",
                "95500", 0, 23L, 0, 1, "转3转3"));
        phoneList.add(new InsuranceCompany("中石化免费救援",
                "95105988", 0, 24L, 0, 1, "转7"));
        phoneList.add(new InsuranceCompany("中联车盟道路救援",
                "400-810-8208", 0, 25L, 1, 1, ""));
        phoneStore.insertInsurances(phoneList);
    }

    @Override
    protected void initViews() {
        super.initViews();
        setupSortButton();
        listView = findViewById(R.id.list);
        phoneStore = new InsuranceDao(this);
        // A table that already has rows is left untouched, so later pin changes survive restarts.
        if (phoneStore.countRows() <= 0) {
            loadDefaultPhones();
        }
        pinnedList = phoneStore.queryNormalInsurances();
        customList = phoneStore.queryRescueInsurances();
        // The adapter reads both lists directly, so it is created only when both queries returned
        // a list.
        if (pinnedList != null && customList != null) {
            adapter = new EmergencyPhoneAdapter();
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Handles the quick-dial buttons by id, each dialing a fixed number; any other id goes to
        // the base class.
        switch (v.getId()) {
            case R.id.fire:
                FileUtils.callPhone(this, "119");
                break;
            case R.id.doctor:
                FileUtils.callPhone(this, "120");
                break;
            case R.id.police:
                FileUtils.callPhone(this, "110");
                break;
            case R.id.road_help:
                FileUtils.callPhone(this, "122");
                break;
            default:
                super.onClick(v);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, final int pos, long l) {
        // Title and quick-dial rows return Integer from getItem, so this check lets only real
        // entries through.
        Object data = adapter.getItem(pos);
        if (!(data instanceof InsuranceCompany)) {
            return;
        }
        InsuranceCompany model = (InsuranceCompany) data;
        if (sortMode == Mode.NORMAL) {
            FileUtils.callPhone(this, model.getPhone());
            return;
        } else {
            // Positions below customList.size() + 3 lie in the rescue section. For example, with 6
            // rescue entries, positions 3 to 8 pin through setTopRescue and positions 10 and up
            // pin through setTopNormal.
            if (pos < customList.size() + 3) {
                phoneStore.setTopRescue(model.getCategory());
            } else {
                phoneStore.setTopNormal(model.getCategory());
            }
            // Re-reading both lists picks up the new pinned order; the adapter reads the fields,
            // so reassigning them and notifying is enough to redraw.
            pinnedList = phoneStore.queryNormalInsurances();
            customList = phoneStore.queryRescueInsurances();
            if (pinnedList != null && customList != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Lays out the rows as: 0 title, 1 quick dial, 2 title, then customList, one title, then
     * pinnedList.
     */
    private class EmergencyPhoneAdapter extends BaseAdapter {
        @Override
        public int getViewTypeCount() {
            return 3;
        }

        /**
         * Type 0 is a section title, 1 the quick-dial row and 2 a phone entry; getViewTypeCount
         * returns 3 so recycled views are only reused for rows of the same type.
         */
        @Override
        public int getItemViewType(int pos) {
            if (pos == 0) {
                return 0;
            }
            if (pos == 1) {
                return 1;
            }
            if (pos == 2) {
                return 0;
            }
            if (pos == customList.size() + 3) {
                return 0;
            }
            return 2;
        }

        @Override
        public int getCount() {
            // The 4 extra rows are the three titles and the quick-dial row. For example, 6 rescue
            // and 5 insurance entries give 15 rows.
            return customList.size() + pinnedList.size() + 4;
        }

        // Rows: title, quick dial, title, rescue phones, title, insurance phones
        @Override
        public Object getItem(int pos) {
            if (pos == 0) {
                return 0;
            }
            if (pos == 1) {
                return 1;
            }
            if (pos == 2) {
                return 0;
            }
            if (pos == customList.size() + 3) {
                return 0;
            }
            // Rescue entries start at position 3, so position 3 maps to customList.get(0).
            if (pos < customList.size() + 3) {
                return customList.get(pos - 3);
            }
            // Skips the rescue rows and the four fixed rows. With 6 rescue entries, position 10
            // maps to pinnedList.get(0) and position 14 to pinnedList.get(4).
            return pinnedList.get(pos - customList.size() - 4);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(int pos, View view, ViewGroup vg) {
            // Each branch inflates only when no recycled view is passed in; the view type
            // guarantees a recycled view already has the matching layout.
            switch (getItemViewType(pos)) {
                case 0: {
                    if (view == null) {
                        view = View.inflate(EmergencyPhoneActivity.this, R.layout.emergency_phone_item_title, null);
                    }
                    TextView titleView = view.findViewById(R.id.list_title);
                    // Title text is picked by position: 0 and 2 are fixed, and any other type-0
                    // row is the insurance-section title.
                    if (pos == 0) {
                        titleView.setText("常用电话 ");
                    } else if (pos == 2) {
                        titleView.setText("道路救援");
                    } else {
                        titleView.setText("保险公司电话");
                    }
                    break;
                }
                case 1: {
                    if (view == null) {
                        view = View.inflate(EmergencyPhoneActivity.this, R.layout.emergency_phone_item_fast, null);
                    }
                    break;
                }
                default: {
                    if (view == null) {
                        view = View.inflate(EmergencyPhoneActivity.this, R.layout.emergency_phone_item, null);
                    }
                    Object model = getItem(pos);
                    if (model instanceof InsuranceCompany) {
                        InsuranceCompany company = (InsuranceCompany) model;
                        View handler = view.findViewById(R.id.handler);
                        TextView nameView = view.findViewById(R.id.name);
                        TextView phoneView = view.findViewById(R.id.phone);
                        View pinnedView = view.findViewById(R.id.top);
                        TextView pinnedText = view.findViewById(R.id.top_text);
                        View pinnedDiverter = view.findViewById(R.id.divider);
                        if (sortMode == Mode.NORMAL) {
                            handler.setVisibility(View.VISIBLE);
                            pinnedView.setVisibility(View.GONE);
                        } else {
                            handler.setVisibility(View.GONE);
                            pinnedView.setVisibility(View.VISIBLE);
                        }
                        ImageView iconView = view.findViewById(R.id.icon);
                        // A tag of 1 hides the icon; other rows show the icon from getIconResId.
                        if (company.getTag() == 1) {
                            iconView.setVisibility(View.GONE);
                        } else {
                            iconView.setVisibility(View.VISIBLE);
                            iconView.setImageResource(company.getIconResId());
                        }
                        nameView.setText(company.getName());
                        // The description is appended directly, so "95511" with "转5转2" shows as
                        // "95511转5转2".
                        phoneView.setText(company.getPhone() + company.getDescription());
                        // A flag of 1 marks the entry as already pinned. The divider is made
                        // INVISIBLE rather than GONE, so the row keeps its spacing.
                        if (company.getFlag() == 1) {
                            pinnedDiverter.setVisibility(View.INVISIBLE);
                            pinnedText.setTextColor(getResources().getColor(R.color.red));
                            pinnedText.setText("已置顶");
                        } else {
                            pinnedDiverter.setVisibility(View.VISIBLE);
                            pinnedText.setTextColor(getResources().getColor(R.color.color_8));
                            pinnedText.setText("置顶");
                        }
                    }
                }
            }
            return view;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sends a page-browse analytics event on every resume, not only on first open.
        SensorsTracker.create("appPageBrowsing")
                .putString(AnalyticsEventKeys.Common.subordinateChannel, "示例通用")
                .putString(AnalyticsEventKeys.Common.pageName, "应急电话首页")
                .send();
    }

    @Override
    protected Class getBackPage() {
        return MainActivity.class;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.emergency_phone_activity;
    }

    @Override
    protected boolean shouldPadBottom() {
        return false;
    }
}
