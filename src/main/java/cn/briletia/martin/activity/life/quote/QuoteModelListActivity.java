/*
 * Shows the models of one vehicle type, picked by the id in the launching intent, as a sectioned
 * list filtered by year tabs. Setup builds the list headers and footer view, then starts a
 * QuoteModelsTask. On success the task's year groups get a merged "全部" group prepended, which
 * becomes the selected group, and updateContent rebuilds the adapter, tabs and footer. The adapter
 * reads the shared selectedYearGroup field on every call, so a tab switch only swaps that field
 * and notifies. Row taps and the two row buttons open the inquiry screen, and EventBus events swap
 * changed models into the loaded data.
 */
package cn.briletia.martin.activity.life.quote;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.briletia.common.task.BaseTask;
import cn.briletia.common.rx.DebounceClicker;
import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseActivity2;
import cn.briletia.martin.model.beans.life.quote.CarQuoteVehicleModel;
import cn.briletia.martin.model.beans.life.quote.CarQuoteVehicleModelGroup;
import cn.briletia.martin.model.json.carquoter.CarQuoteVehicleModelYearGroup;
import cn.briletia.martin.model.beans.life.quote.CarQuoteVehicleType;
import cn.briletia.martin.model.beans.life.quote.QuoteModelsResp;
import cn.briletia.martin.mvp.VehicleQuoteInquiryActivity;
import cn.briletia.martin.mvp.quote.InquiryMode;
import cn.briletia.martin.servicelog.LogManager;
import cn.briletia.martin.task.request.QuoteModelsTask;
import cn.briletia.martin.util.ImageLoader;
import cn.briletia.martin.util.TaskUtils;
import cn.briletia.martin.widget.FontTextView;
import cn.briletia.martin.widget.pulltorefresh.PullRefreshLayout;
import cn.briletia.martin.widget.sectionlist.SectionItemClickListener;
import cn.briletia.martin.widget.sectionlist.SectionedListView;
import cn.briletia.martin.widget.simpletablayout.LinearScrollTabLayout;
import cn.briletia.martin.widget.simpletablayout.OnTabSelectedListener;
import cn.briletia.martin.widget.simpletablayout.TabItem;
import cn.briletia.martin.widget.simpletablayout.TextTabItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class QuoteModelListActivity extends BaseActivity2 implements OnTabSelectedListener{
    public static final String EXTRA_VEHICLE_TYPE_NAME = "VEHICLE_TYPE_NAME";
    public static final String EXTRA_VEHICLE_TYPE_ID = "VEHICLE_TYPE_ID";
    private FontTextView titleView;

    protected SectionedListView listView;
    private ViewStub emptyStub;
    private View inflatedEmptyView;
    private QuoteModelsTask task;
    /**
     * Null until the first successful load; afterwards index 0 is the merged "全部" group, so tab
     * positions map straight onto indices of this list.
     */
    private List<CarQuoteVehicleModelYearGroup> yearGroups;
    private List<CarQuoteVehicleType> similarVehicleTypes;

    private int vehicleTypeId;
    private String vehicleTypeName;
    private CarQuoteVehicleType vehicleType;

    private VehicleModelAdapter adapter;

    private DebounceClicker debounceClickListener;
    /**
     * Read by VehicleModelAdapter on every call, so assigning a new group and calling
     * notifyDataSetChanged is enough to switch what the list shows.
     */
    private CarQuoteVehicleModelYearGroup selectedYearGroup;
    private PullRefreshLayout pullRefreshLayout;
    private View headerView;
    private LinearScrollTabLayout tabLayout;
    private TextView emptyView;
    private View roiView;
    private QuoteRoiPresenter roiPresenter;
    private View roiTipView;
    private View roiAdView;

    /**
     * Negates the natural order of the year strings, giving descending order: "2021" sorts before
     * "2019". The comparison is on strings, so it orders by character, which matches numeric order
     * only for years of equal length.
     */
    private Comparator<CarQuoteVehicleModel> modelYearComparator = new Comparator<CarQuoteVehicleModel>() {
        @Override
        public int compare(CarQuoteVehicleModel o1, CarQuoteVehicleModel o2) {
            return -o1.getYear().compareTo(o2.getYear());
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_quoe_model_list;
    }

    @Override
    public void _onCreate(Bundle savedInstanceState) {
        super._onCreate(savedInstanceState);
        LogManager.getInstance(this).logEvent("1144");
        // Builds the views and starts the first load; the request is asynchronous, so the
        // debounced listener below exists before any row can be tapped.
        initModelListViews();
        debounceClickListener = new DebounceClicker(new DebounceClicker.OnDebounceClickListener() {
            @Override
            public void onDebounceClick(final View v, Object... tags) {
                // The tags are the section index and row position that onSectionItemClick passes
                // to dispatchClick, autoboxed to Integer and unboxed here.
                onModelItemClick((int) tags[0], (int) tags[1]);
            }
        });
        EventBus.getDefault().register(this);

    }

    @Override
    public void _onDestroy() {
        // Stops the pending request before unregistering from EventBus and tearing the screen
        // down.
        TaskUtils.cancelTask(task);
        EventBus.getDefault().unregister(this);
        super._onDestroy();
    }

    /**
     * Called with true on first load and on empty-view retry; the pull-refresh path passes false
     * because the layout is already showing its own refresh indicator. Each call replaces the task
     * field.
     */
    private void loadData(boolean showLoading) {
        if (showLoading) pullRefreshLayout.showRefresh(true);
        task = new QuoteModelsTask(this, vehicleTypeId);
        task.setCallback(new BaseTask.TaskListener() {
            @Override
            public void onSuccess(BaseTask task, Object resultObj) {
                pullRefreshLayout.finishRefresh(true);
                // Reads from the task field rather than the callback's task argument, so the
                // result comes from the most recently started task.
                QuoteModelsResp resp = QuoteModelListActivity.this.task.getModels();
                List<CarQuoteVehicleModelYearGroup> allYearGroups = resp.getVehicle_model_year_groups();
                vehicleType = QuoteModelListActivity.this.task.getModels().getVehicle_type();
                // Must run before the assignment below: it inserts the merged group at index 0 of
                // the same list, and bindTabs and selectYearGroup rely on that position.
                mergeModelGroups(allYearGroups);
                yearGroups = allYearGroups;

                similarVehicleTypes = resp.getSimilar_vehicle_types();
                // Starts on the first group, which after the merge is the "全部" group.
                selectedYearGroup = yearGroups.size() > 0 ? yearGroups.get(0) : new CarQuoteVehicleModelYearGroup();

                updateContent();
            }

            @Override
            public void onFail(BaseTask task, Object resultObj) {
                pullRefreshLayout.finishRefresh(true);
                showEmptyState();
            }
        });
        task.execute();
        // Hides a previously shown empty view as soon as a request starts; onFail shows it again.
        hideEmptyView();
    }

    private void addDetailHeader() {
        // Inflated once during setup; bindTypeHeader fills its fields after each successful load.
        headerView = getLayoutInflater().inflate(R.layout.list_item_quote_model_header, null, false);
        listView.addHeaderView(headerView);
    }

    private void initRoiPresenter(){
        // Created but not attached here; bindRoi adds it to the list footer the first time there
        // are similar types to show.
        roiView = getLayoutInflater().inflate(R.layout.list_item_quote_roi, null, false);
        roiPresenter = new QuoteRoiPresenter(this, roiView, roiTipView, roiAdView);
    }

    private void initTabLayout() {
        // Added after the detail header, so the tabs appear as the second header and scroll with
        // the list.
        tabLayout = (LinearScrollTabLayout)getLayoutInflater().inflate(R.layout.list_item_quote_model_tab, null, false);
        tabLayout.setDisplayWays(LinearScrollTabLayout.Mode.LEFT);
        listView.addHeaderView(tabLayout);
    }

    // Prepends an "all" year group that merges the models of every year by group title, newest first.
    private void mergeModelGroups(List<CarQuoteVehicleModelYearGroup> allYearGroups) {
        // A TreeMap so the merged groups come out ordered by title string, whatever order the year
        // groups listed them in.
        TreeMap<String, List<CarQuoteVehicleModel>> groups = new TreeMap<>();
        for(int i=0; i<allYearGroups.size(); i++){
            CarQuoteVehicleModelYearGroup yearGroup = allYearGroups.get(i);
            List<CarQuoteVehicleModelGroup> yearModelGroups = yearGroup.getVehicle_model_groups();
            for(int j=0; j<yearModelGroups.size(); j++){
                CarQuoteVehicleModelGroup modelGroup = yearModelGroups.get(j);
                String title = modelGroup.getTitle();
                List<CarQuoteVehicleModel> models = modelGroup.getVehicle_models();
                // Example: group "1.5T" in year 2020 holding model A and group "1.5T" in year 2019
                // holding model B merge into one "1.5T" list [A, B]. The list is new, so the
                // per-year lists are not changed.
                List<CarQuoteVehicleModel> currentModels = groups.get(title);
                if(currentModels == null) {
                    currentModels = new ArrayList<>();
                }
                currentModels.addAll(models);
                // Re-sorted after each addAll so the merged list stays newest first as more years
                // are added.
                Collections.sort(currentModels, modelYearComparator);
                groups.put(title, currentModels);
            }
        }

        CarQuoteVehicleModelYearGroup newYearGroup = new CarQuoteVehicleModelYearGroup();
        // This label is the only tab text that bindTabs leaves without the "款" suffix, because it
        // sits at index 0.
        newYearGroup.setYear("全部");
        List<CarQuoteVehicleModelGroup> newModelGroups = new ArrayList<>();
        for(Map.Entry<String, List<CarQuoteVehicleModel>> entry: groups.entrySet()){
           String title = entry.getKey();
           List<CarQuoteVehicleModel> models = entry.getValue();
            CarQuoteVehicleModelGroup newModelGroup = new CarQuoteVehicleModelGroup();
            newModelGroup.setTitle(title);
            newModelGroup.setVehicle_models(models);
            newModelGroups.add(newModelGroup);
        }
        newYearGroup.setVehicle_model_groups(newModelGroups);
        // Mutates the caller's list in place; callers must treat the list as one group longer
        // afterwards.
        allYearGroups.add(0, newYearGroup);
    }

    private void onModelItemClick(int groupPosition, int childPosition) {
        // The cast result is null when the positions fall outside the selected group, because
        // getChildItem returns null then.
        CarQuoteVehicleModel clickedItem = (CarQuoteVehicleModel) adapter.getChildItem(groupPosition, childPosition);

        LogManager.getInstance(this).logEvent("1545");
        openInquiry(clickedItem, false);
    }

    /**
     * Rebuilds the adapter, header fields, tabs and footer from the fields set in onSuccess; it
     * runs on every successful load, including refreshes.
     */
    private void updateContent() {
        adapter = new VehicleModelAdapter(this);
        listView.setAdapter(adapter);

        bindTypeHeader();
        bindTabs();
        bindRoi();

        // An empty selected group gets one inline message header; the null check on emptyView
        // keeps reloads from adding it twice, and the else branch removes it once data exists.
        if (selectedYearGroup == null || selectedYearGroup.getVehicle_model_groups() == null || selectedYearGroup.getVehicle_model_groups().size() == 0){
            if(emptyView == null) {
                emptyView = (TextView) getLayoutInflater().inflate(R.layout.list_item_common_empty_no_click, null, false);
                emptyView.setText("暂无数据，敬请期待。");
                listView.addHeaderView(emptyView);
            }
        }else{
            if(emptyView != null) listView.removeHeaderView(emptyView);
            emptyView = null;
        }
    }

    private void hideEmptyView() {
        // inflatedEmptyView is set only by the stub's inflate listener, so it stays null until
        // showEmptyState has inflated the stub.
        if (inflatedEmptyView != null) {
            inflatedEmptyView.setVisibility(View.GONE);
        }
    }

    private void showEmptyState() {
        if (inflatedEmptyView != null) {
            inflatedEmptyView.setVisibility(View.VISIBLE);
        } else {
            // Making a ViewStub visible inflates it, which fires the listener set in
            // initModelListViews and stores the inflated view for later toggles.
            emptyStub.setVisibility(View.VISIBLE);
        }
    }

    // A tap on the inflated empty view reloads the list.
    @Override
    public void _onClick(View v) {
        // Matches by the stub's id, which the layout gives the inflated view as its inflatedId.
        if (v.getId() == R.id.empty_stub) {
            // Reloads with the loading indicator because nothing else signals that a retry
            // started.
            loadData(true);
        } else {
            super._onClick(v);
        }
    }

    private void selectYearGroup(int position) {
        // A position past the end gives a blank group, which the adapter renders as zero sections.
        selectedYearGroup = yearGroups.size() > position ? yearGroups.get(position) : new CarQuoteVehicleModelYearGroup();
        adapter.notifyDataSetChanged();
    }

    /**
     * isExamRequired picks the DRIVING_TEST inquiry mode, and false picks MODE_VEHICLE_MODEL. The
     * row buttons pass true or false, and the row tap passes false.
     */
    private void openInquiry(CarQuoteVehicleModel model, boolean isExamRequired) {
        Intent intent = new Intent(this, VehicleQuoteInquiryActivity.class);
        intent.putExtra("EXTRAS_VEHICLE_MODEL", model);
        intent.putExtra("EXTRAS_VEHICLE_TYPE", vehicleType);
        int inquiryMode = isExamRequired ? InquiryMode.DRIVING_TEST.getValue() : InquiryMode.MODE_VEHICLE_MODEL.getValue();
        intent.putExtra("EXTRAS_INJUIRY_MODE", inquiryMode);
        startActivity(intent);
    }

    private void bindTypeHeader() {
        // Depends on vehicleType from the current load and headerView from addDetailHeader, so it
        // only runs from updateContent after a success.
        ImageLoader.loadUrl(this, vehicleType.getImage_url()).centerCrop().into((ImageView) headerView.findViewById(R.id.photo));
        ((TextView) headerView.findViewById(R.id.subtitle)).setText(vehicleType.getName());
        ((TextView) headerView.findViewById(R.id.country)).setText("国别：" + vehicleType.getCountry());
        ((TextView) headerView.findViewById(R.id.level)).setText("级别：" + vehicleType.getLevel());
        ((TextView) headerView.findViewById(R.id.displacement)).setText("排量：" + vehicleType.getDisplacement());
    }

    /**
     * Hidden when there are no similar types. Otherwise the view is attached once as a footer,
     * wrapped in a new LinearLayout with match-parent width and wrap-content height. The getParent
     * check keeps reloads from adding it again.
     */
    private void bindRoi(){
        if(similarVehicleTypes == null || similarVehicleTypes.size() == 0){
            roiView.setVisibility(View.GONE);
        }else{
            roiView.setVisibility(View.VISIBLE);
            if(roiView.getParent() == null) {
                android.widget.LinearLayout layout = new android.widget.LinearLayout(this);
                android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layout.addView(roiView, params);
                listView.addFooterView(layout);
            }
        }
        // initModelListViews always creates roiPresenter before loadData, so the data reaches it on every
        // load, even when roiView is hidden.
        if(roiPresenter != null)
            roiPresenter.setData(vehicleType.getVehicle_type_id(),
                vehicleType.getLeft_button(), vehicleType.getRight_button(),
                similarVehicleTypes, QuoteRoiPresenter.ParentType.MODEL, vehicleType);
    }

    private void bindTabs(){
        // Cleared first because this runs on every successful load, including pull-to-refresh.
        tabLayout.removeAllTabs();
        for(int i=0, len=yearGroups.size(); i<len; i++){
            CarQuoteVehicleModelYearGroup yearGroup = yearGroups.get(i);
            String text = yearGroup.getYear();
            // Year tabs get the "款" suffix, so "2020" becomes "2020款"; index 0 is the merged "全部"
            // group and stays bare.
            if(i != 0) text = text.concat("款");

            TextTabItem item = new TextTabItem(this);
            item.setTitle(text);
            // Each tab reports back to onTabSelected, whose position selects the matching entry in
            // yearGroups.
            item.addListener(this);
            tabLayout.addTab(item);
        }
    }

    /**
     * Order matters: views and intent extras are read first, so the id is -1 when the extra is
     * missing. The listeners and header views follow, and loadData comes last because it uses
     * pullRefreshLayout, vehicleTypeId and the views above.
     */
    private void initModelListViews() {
        titleView = findViewById(R.id.title);
        listView = findViewById(R.id.list);
        emptyStub = findViewById(R.id.empty_stub);

        roiTipView = findViewById(R.id.quote_roi_tip);
        roiAdView = findViewById(R.id.quote_roi_ad);

        vehicleTypeId = getIntent().getIntExtra(EXTRA_VEHICLE_TYPE_ID, -1);
        vehicleTypeName = getIntent().getStringExtra(EXTRA_VEHICLE_TYPE_NAME);

        emptyStub.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub stub, View inflated) {
                inflatedEmptyView = inflated;
                // Routes taps on the inflated empty view to _onClick, which reloads.
                inflatedEmptyView.setOnClickListener(QuoteModelListActivity.this);
            }
        });
        // Shows the name from the intent right away, before any data has loaded.
        titleView.setTextWithLimit(vehicleTypeName);

        listView.setOnItemClickListener(new SectionItemClickListener() {

            @Override
            public void onSectionItemClick(AdapterView<?> parent, View view, int sectionIndex, int position, long id) {
                // Only section rows go through the debouncer; section header, list header and
                // footer clicks are ignored.
                debounceClickListener.dispatchClick(view, sectionIndex, position);
            }

            @Override
            public void onSectionHeaderClick(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onHeaderViewClick(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onFooterClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        pullRefreshLayout = findViewById(R.id.refresh_layout);
        pullRefreshLayout.setPullRefreshListener(new PullRefreshLayout.PullRefreshListener() {
            @Override
            public boolean onRefresh() {
                // Returns true after starting a quiet reload; finishRefresh in the task callback
                // ends the indicator.
                loadData(false);
                return true;
            }
        });

        addDetailHeader();
        initTabLayout();
        initRoiPresenter();
        loadData(true);
    }

    @Override
    public boolean onTabSelected(TabItem tab) {
        // The tab position is used directly as an index into yearGroups, which holds because
        // bindTabs adds one tab per group in list order.
        selectYearGroup(tab.getPosition());
        return true;
    }

    @Subscribe
    public void onVehicleModelCollectChange(CarQuoteVehicleModel changedModel){
        // Replaces every model whose id matches, in all year groups. The merged "全部" lists hold
        // the same models as the per-year lists, so one event updates a model in both places.
        for(int i=0; i<yearGroups.size(); i++){
            List<CarQuoteVehicleModelGroup> groups = yearGroups.get(i).getVehicle_model_groups();
            for(int j=0; j<groups.size(); j++){
                List<CarQuoteVehicleModel> currentModels = groups.get(j).getVehicle_models();
                for(int k=0; k<currentModels.size(); k++){
                    CarQuoteVehicleModel currentModel = currentModels.get(k);
                    if(currentModel.getVehicle_model_id() == changedModel.getVehicle_model_id()) {
                        currentModels.set(k, changedModel);
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Each accessor checks the selected group, its group list and the index bounds, returning 0 or
     * null instead of throwing when any is missing.
     */
    class VehicleModelAdapter extends BaseQuoteAdapter {

        public VehicleModelAdapter(Context context) {
            super(context);
        }

        @Override
        public int getChildViewTypeCount() {
            // All rows share one layout, bound in bindItem.
            return 1;
        }

        @Override
        public int getSectionItemCount(int section) {
            return selectedYearGroup != null && selectedYearGroup.getVehicle_model_groups() != null &&
                    selectedYearGroup.getVehicle_model_groups().size() > section &&
                    selectedYearGroup.getVehicle_model_groups().get(section).getVehicle_models() != null ?
                    selectedYearGroup.getVehicle_model_groups().get(section).getVehicle_models().size() : 0;
        }

        @Override
        public Object getChildItem(int section, int position) {
            return selectedYearGroup != null && selectedYearGroup.getVehicle_model_groups() != null &&
                    selectedYearGroup.getVehicle_model_groups().size() > section &&
                    selectedYearGroup.getVehicle_model_groups().get(section).getVehicle_models() != null &&
                    selectedYearGroup.getVehicle_model_groups().get(section).getVehicle_models().size() > position ?
                    selectedYearGroup.getVehicle_model_groups().get(section).getVehicle_models().get(position) : null;
        }

        @Override
        public Object getSectionItem(int section) {
            return selectedYearGroup != null && selectedYearGroup.getVehicle_model_groups() != null &&
                    selectedYearGroup.getVehicle_model_groups().size() > section ?
                    selectedYearGroup.getVehicle_model_groups().get(section) : null;
        }

        @Override
        public int getSectionCount() {
            return selectedYearGroup != null && selectedYearGroup.getVehicle_model_groups() != null ?
                    selectedYearGroup.getVehicle_model_groups().size() : 0;
        }

        @Override
        protected void bindItem(int section, int position, ItemHolder holder, View itemView) {
            // Builds the subtitle as label, price, struck reference price, then discount. Example:
            // min price 12.5, reference text "15.28万" and reference number 15.28 give "12.5万起",
            // struck "15.28万", then "降" followed by the difference 2.78 passed to formatDouble
            // with 2, then "万".
            final CarQuoteVehicleModel model = (CarQuoteVehicleModel) getChildItem(section, position);

            holder.titleText.setText(model.getYear() + "款" + " - " + model.getName());
            holder.tagText.setVisibility(View.GONE);
            holder.rightText.setVisibility(View.GONE);

            SpannableStringBuilder subtitleString = new SpannableStringBuilder();
            SpannableString subtitleString0 = new SpannableString("参考底价: " + " ");
            // A size factor of 1 leaves the label at normal size.
            subtitleString0.setSpan(new RelativeSizeSpan(1f), 0, "参考底价: ".length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            subtitleString.append(subtitleString0);
            SpannableString subtitleString1;
            if (model.getMin_price() > 0) {
                subtitleString1 = new SpannableString(model.getMin_price() + "万起" + " " + " " + " ");
                // Enlarges only the digits: for 12.5 the span covers the four characters of "12.5"
                // and not "万起".
                subtitleString1.setSpan(new RelativeSizeSpan(1.3f), 0, ("" + model.getMin_price()).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                subtitleString1 = new SpannableString("暂无报价" + " " + " " + " ");
                subtitleString1.setSpan(new RelativeSizeSpan(1.3f), 0, subtitleString1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // The color covers the whole price part, including the trailing spaces that separate
            // it from the reference price.
            subtitleString1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.common_cheap_color)), 0, subtitleString1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            subtitleString.append(subtitleString1);

            double priceNumber = model.getReference_price_number();
            String priceText = model.getReference_price();
            if (StringUtils.isNotBlank(priceText)) {
                SpannableString subtitleString2 = new SpannableString(priceText);
                subtitleString2.setSpan(new StrikethroughSpan(), 0, subtitleString2.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                subtitleString.append(subtitleString2);
            }

            // A discount appears only when the reference text, the reference number and the min
            // price are all present, and the gap is at least 0.1; a gap of 0.05 shows nothing.
            if (StringUtils.isNotBlank(priceText) && priceNumber > 0 && model.getMin_price() > 0) {
                double minus = model.getReference_price_number() - model.getMin_price();
                if (minus >= 0.1) {
                    String discountMsg = "   降" + StringUtils.formatDouble(minus, 2) + "万";
                    SpannableString saleTextString = new SpannableString(discountMsg);
                    saleTextString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.common_cheap_color)), 0, saleTextString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    subtitleString.append(saleTextString);
                }
            }
            holder.subtitleText.setText(subtitleString);

            holder.footerText.setVisibility(View.GONE);

            holder.rightIcon.setImageResource(R.drawable.list_icon_quote_inquiry);
            holder.rightLabel.setText("免费询价");
            // Both button listeners are set again on every bind, capturing this row's model, so a
            // recycled row never opens the model it showed before.
            holder.rightPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogManager.getInstance(QuoteModelListActivity.this).logEvent("1145");
                    openInquiry(model, false);
                }
            });

            holder.leftIcon.setImageResource(R.drawable.list_icon_quote_driving_test);
            holder.leftLabel.setText("免费试驾");
            holder.leftPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogManager.getInstance(QuoteModelListActivity.this).logEvent("1146");
                    openInquiry(model, true);
                }
            });
        }

        @Override
        protected void bindHeader(int section, HeaderHolder holder, View headerView) {
            // The cast assumes the section is in range; out of range, getSectionItem returns null.
            String modelGroupTitle = ((CarQuoteVehicleModelGroup) getSectionItem(section)).getTitle();
            holder.headerTitle.setText(modelGroupTitle);
            holder.headerView.setPadding(0, 0, 0, -1);
        }
    }

}
