/*
 * Builds and drives a screen where the user asks dealers for a quote or test drive: a list whose
 * headers show the vehicle, name and phone inputs and sort tabs, with a footer for empty and error
 * states. onViewInflated must run first, because it creates the header views and the submit button
 * that setInquiryMode, showDealers and the getters use. showDealers copies the dealer list once
 * per sort mode into dealersBySort. Choosing a tab binds the matching copy to the adapter and
 * pre-checks its top rows. The typed name and phone are saved to preferences when the view is
 * destroyed and restored on the next setup, and the inquiry mode decides what the header shows and
 * whether a collect checkbox exists.
 */
package cn.briletia.martin.mvp.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.util.ScreenUtils;
import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.adapter.CarDealerAdapter;
import cn.briletia.martin.model.json.carquoter.CarQuoteDealer;
import cn.briletia.martin.model.beans.life.quote.CarQuoteVehicleModel;
import cn.briletia.martin.model.beans.life.quote.CarQuoteVehicleType;
import cn.briletia.martin.mvp.VehicleQuoteInquiryActivity;
import cn.briletia.martin.mvp.quote.DealerSortMode;
import cn.briletia.martin.mvp.quote.DistanceComparator;
import cn.briletia.martin.mvp.quote.InquiryMode;
import cn.briletia.martin.mvp.quote.PriceComparator;
import cn.briletia.martin.mvp.view.base.BaseFrameView;
import cn.briletia.martin.servicelog.LogManager;
import cn.briletia.martin.util.ImageLoader;
import cn.briletia.martin.widget.sectionlist.SectionedListView;
import cn.briletia.martin.widget.simpletablayout.LinearTabLayout;
import cn.briletia.martin.widget.simpletablayout.OnTabSelectedListener;
import cn.briletia.martin.widget.simpletablayout.SecondaryTextTabItem;
import cn.briletia.martin.widget.simpletablayout.TabItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VehicleQuoteInquiryView extends BaseFrameView implements TextWatcher, OnTabSelectedListener, View.OnClickListener{

    /**
     * Replaced each time a tab is chosen, even before any dealers have arrived.
     */
    private DealerSortMode sortMode = DealerSortMode.DEFAULT;
    /**
     * Stays UNKNOWN until setInquiryMode is called; bindVehicle, bindDealers and showCollectTip
     * branch on it, and UNKNOWN takes the model path.
     */
    private InquiryMode inquiryMode = InquiryMode.UNKNOWN;
    private TextView priceView;
    private TextView yearNameView;
    private TextView typeNameView;
    private ImageView imageView;
    private EditText nameEdit;
    private EditText phoneEdit;
    private ImageButton clearNameButton;
    private ImageButton clearPhoneButton;
    private LinearTabLayout sortTabLayout;
    private SectionedListView dealerListView;
    private TextView noticeView;
    private Button submitButton;

    /**
     * Inner status view inside the footer wrapper; showDealers, showEmpty and showError toggle its
     * visibility.
     */
    private View footerView;
    private View errorView;
    private View emptyView;
    /**
     * Created only by addCollectCheckBox, which only DRIVING_TEST and MODE_VEHICLE_MODEL trigger,
     * so it stays null in MODE_VEHICLE_TYPE and before setInquiryMode.
     */
    private CheckBox collectCheckBox;
    private CarDealerAdapter adapter;
    /**
     * One list per sort mode, keyed by the mode's getValue string, which is also its tab title;
     * sortDealers fills it and onSortSelected reads it.
     */
    private Map<String, List<CarQuoteDealer>> dealersBySort = new HashMap<>();

    private Comparator<CarQuoteDealer> priceComparator = new PriceComparator();
    private Comparator<CarQuoteDealer> distanceComparator = new DistanceComparator();

    /**
     * Kept so dismissTip can close the popup later; null until showCollectTip actually shows one.
     */
    private PopupWindow tipPopup;

    /**
     * Once this flag is true, showCollectTip shows nothing.
     */
    private static final String collectGuideKey = PrefKeys.buildKey("prefs_key_is_showed_collect_guide");
    /**
     * Holds the last typed order name; orderPhoneKey does the same for the phone.
     */
    private static final String orderNameKey = PrefKeys.buildKey("prefs_key_car_quote_order_name");
    private CarQuoteVehicleType vehicleType;
    private CarQuoteVehicleModel vehicleModel;
    private static final String orderPhoneKey = PrefKeys.buildKey("prefs_key_car_quote_order_phone");

    public VehicleQuoteInquiryView(VehicleQuoteInquiryActivity activity) {
        super(activity);
    }

    @Override
    public int getLayoutId2() {
        return R.layout.activity_vehicle_quote_inquiry;
    }

    /**
     * The inflated status layout is wrapped in a LinearLayout, and only the wrapper becomes the
     * list footer. Visibility changes go to the inner view held in the footerView field. The
     * status view starts hidden, so a normal list shows no footer.
     */
    private View createFooterView() {
        LinearLayout linearLayout = new LinearLayout(getContext2());
        footerView = LayoutInflater.from(getContext2()).inflate(R.layout.loading_check_status_layout, null);

        emptyView = footerView.findViewById(R.id.empty_view);
        errorView = footerView.findViewById(R.id.error_view);

        linearLayout.addView(footerView);
        footerView.setVisibility(View.GONE);

        return linearLayout;
    }

    /**
     * Returns the vehicle header and the sort tab strip in that order, which is the order
     * setupListView adds them. The text watchers are attached before the stored name and phone are
     * set, so afterTextChanged runs for the restored text and shows a clear button only when that
     * text is not empty.
     */
    private View[] createHeaderViews() {
        View headerView = View.inflate(getContext2(), R.layout.header_car_dealer_list, null);

        imageView = headerView.findViewById(R.id.image_view);
        typeNameView = headerView.findViewById(R.id.title_view);
        yearNameView = headerView.findViewById(R.id.sub_title_view);
        priceView = headerView.findViewById(R.id.price_view);
        noticeView = headerView.findViewById(R.id.notice_view);
        nameEdit = headerView.findViewById(R.id.name_edit);
        phoneEdit = headerView.findViewById(R.id.phone_edit);
        clearNameButton = headerView.findViewById(R.id.clear_name_button);
        clearPhoneButton = headerView.findViewById(R.id.clear_phone_button);

        nameEdit.addTextChangedListener(this);
        phoneEdit.addTextChangedListener(this);

        clearNameButton.setOnClickListener(this);
        clearPhoneButton.setOnClickListener(this);

        String prevOrderName = PreferenceUtils.getString(orderNameKey, "");
        String prevOrderPhone = PreferenceUtils.getString(orderPhoneKey, "");
        nameEdit.setText(prevOrderName);
        phoneEdit.setText(prevOrderPhone);

        sortTabLayout = (LinearTabLayout) LayoutInflater.from(getContext2()).inflate(R.layout.layout_linear_tab, null, false);
        sortTabLayout.setBackgroundColor(0xfffcfcfc);

        View[] views = new View[]{headerView, sortTabLayout};
        // Fills the strip with one tab per DealerSortMode before it is attached; showDealers
        // rebuilds the tabs later.
        setupSortTabs();

        return views;
    }

    /**
     * The local footerView is the wrapper returned by createFooterView and shadows the field,
     * which holds the inner status view. Headers and footer are added before setAdapter is called.
     */
    private void setupListView() {
        dealerListView = (SectionedListView) findViewById2(R.id.list_view);
        adapter = new CarDealerAdapter(getContext2());

        View[] headerViews = createHeaderViews();
        View footerView = createFooterView();

        for (int i = 0; i < headerViews.length; i++) {
            View view = headerViews[i];
            dealerListView.addHeaderView(view);
        }

        dealerListView.addFooterView(footerView);
        dealerListView.setAdapter(adapter);
    }

    /**
     * Puts every dealer into one section with an empty title, stored at key 0 of the data map. The
     * two branches differ only in the data extra: MODE_VEHICLE_TYPE passes null, and every other
     * mode passes the vehicleModel argument.
     */
    private void bindDealers(List<CarQuoteDealer> dealers, CarQuoteVehicleModel vehicleModel) {
        List<String> sections = Collections.singletonList("");
        HashMap<Integer, List<CarQuoteDealer>> dataMap = new HashMap<>();

        dataMap.put(0, dealers);

        if(inquiryMode == InquiryMode.MODE_VEHICLE_TYPE) {
            adapter.setSections(sections);
            adapter.setSectionExtra(null);
            adapter.setDataMap(dataMap);
            adapter.setDataExtra(null);
            adapter.notifyDataSetChanged();
        }
        else {
            adapter.setSections(sections);
            adapter.setSectionExtra(null);
            adapter.setDataMap(dataMap);
            adapter.setDataExtra(vehicleModel);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Needs onViewInflated to have run, because it writes to noticeView and submitButton.
     * DRIVING_TEST and MODE_VEHICLE_MODEL also create the collect checkbox. MODE_VEHICLE_TYPE does
     * not, and any other mode only stores the value.
     */
    public void setInquiryMode(InquiryMode inquiryMode) {
        this.inquiryMode = inquiryMode;

        switch (inquiryMode) {
            case DRIVING_TEST:
                setTitle("免费试驾");
                noticeView.setText("信息严格保密，提交后经销商会主动联系您预约试驾");
                submitButton.setText("免费试驾");
                addCollectCheckBox();
                break;
            case MODE_VEHICLE_TYPE:
                setTitle("全车系询价");
                noticeView.setText("信息严格保密，提交后将收到经销商最低报价信息");
                submitButton.setText("免费询价");
                break;
            case MODE_VEHICLE_MODEL:
                setTitle("免费询价");
                noticeView.setText("信息严格保密，提交后将收到经销商最低报价信息");
                submitButton.setText("免费询价");
                addCollectCheckBox();
                break;
            default:
                break;
        }
    }

    /**
     * Only MODE_VEHICLE_TYPE shows the type. Every other mode, UNKNOWN included, shows the model,
     * and bindVehicleModel makes collectCheckBox visible, so that checkbox must already exist.
     */
    public void bindVehicle(CarQuoteVehicleType vehicleType, CarQuoteVehicleModel vehicleModel) {
        this.vehicleType = vehicleType;
        this.vehicleModel = vehicleModel;

        if(inquiryMode == InquiryMode.MODE_VEHICLE_TYPE) {
            bindVehicleType(vehicleType);
        }
        else {
            bindVehicleModel(vehicleModel);
        }
    }

    /**
     * Assumes the checkbox exists, which means setInquiryMode ran with DRIVING_TEST or
     * MODE_VEHICLE_MODEL.
     */
    public void setCollectChecked(boolean checked) {
        collectCheckBox.setChecked(checked);
    }

    public void showCollectTip() {
        if(inquiryMode == InquiryMode.MODE_VEHICLE_TYPE)
            return;

        boolean notFirstEnterDetail = PreferenceUtils.getBoolean(collectGuideKey, false);
        if (notFirstEnterDetail){
            return;
        }

        // The flag is written before the popup is built, so the tip counts as shown even if a
        // later step throws.
        PreferenceUtils.putBoolean(collectGuideKey, true);

        TextView popupView = new TextView(rootView.getContext());
        popupView.setText("收藏车辆可收到降价提醒");
        popupView.setBackgroundResource(R.drawable.bg_drop_down_black);
        popupView.setTextColor(rootView.getResources().getColor(R.color.f_4));
        int padding = ScreenUtils.dpToPx(rootView.getContext(), 10.0F);
        popupView.setPadding(padding, padding, padding, padding);

        // Measuring with spec 0, which is UNSPECIFIED, gives each view its natural size before
        // layout, and the offset below needs that size.
        popupView.measure(0, 0);
        popupView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        collectCheckBox.measure(0, 0);
        // Lines up the popup's right edge with the checkbox's. A 60 px checkbox and a 200 px popup
        // give xoff -140, which moves the popup left; it also sits 6 dp below the checkbox.
        int xoff = collectCheckBox.getMeasuredWidth() - popupView.getMeasuredWidth();
        tipPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tipPopup.showAsDropDown(collectCheckBox, xoff, ScreenUtils.dpToPx(rootView.getContext(), 6.0F));
    }

    /**
     * Does nothing when no tip was created or the tip is already closed.
     */
    public void dismissTip() {
        if (tipPopup != null && tipPopup.isShowing()) {
            tipPopup.dismiss();
        }
    }

    public String getOrderName() {
        return nameEdit.getText().toString();
    }

    public String getOrderPhone() {
        return phoneEdit.getText().toString();
    }

    /**
     * Takes the ids the list reports for checked rows and narrows each one to int with intValue,
     * which keeps only its low 32 bits.
     */
    public List<Integer> getCheckedDealerIds() {
        long[] checked = dealerListView.getCheckedItemIds();
        List<Integer> result = new ArrayList<>();
        for (int i = 0; i < checked.length; i++) {
            long l = checked[i];
            result.add(new Long(l).intValue());
        }
        return result;
    }

    /**
     * Maps the tab index to DealerSortMode by position, which works because setupSortTabs adds one
     * tab per value in values() order. Before dealers load, the mode is still stored and reported,
     * but the lookup is null and nothing is bound. Every path returns true.
     */
    private boolean onSortSelected(int index) {
        DealerSortMode sortMode = DealerSortMode.values()[index];
        this.sortMode = sortMode;

        reportSortEvent();

        List<CarQuoteDealer> dealers = dealersBySort.get(sortMode.getValue());
        if (dealers == null)
            return true;

        bindDealers(dealers, vehicleModel);
        checkTopDealers(dealers);
        return true;
    }

    /**
     * Removes existing tabs first, so calls from createHeaderViews and from each showDealers do
     * not stack duplicate tabs.
     */
    private void setupSortTabs() {
        sortTabLayout.removeAllTabs();
        sortTabLayout.setDisplayWays(LinearTabLayout.Mode.WEIGHT);
        for (DealerSortMode sortMode : DealerSortMode.values()) {
            SecondaryTextTabItem tabItem = new SecondaryTextTabItem(getContext2());
            tabItem.setTitle(sortMode.getValue());
            tabItem.addListener(this);
            sortTabLayout.addTab(tabItem);
        }
    }

    /**
     * Fills the header with the model's image, year and name, reference price and type name, and
     * shows the collect checkbox.
     */
    private void bindVehicleModel(CarQuoteVehicleModel vehicle) {
        ImageLoader.loadUrl(context, vehicle.getImage_url())
                .placeholder(R.drawable.bg_image_item)
                .error(R.drawable.bg_image_item)
                .into(imageView);
        yearNameView.setText(vehicle.getYear() + "  " + vehicle.getName());
        priceView.setText("指导价: " + vehicle.getReference_price());

        typeNameView.setText(vehicle.getVehicle_type_name());

        collectCheckBox.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the year and price and centers the title vertically in their place; the cast assumes
     * the title's parent is a RelativeLayout.
     */
    private void bindVehicleType(CarQuoteVehicleType vehicle) {
        ImageLoader.loadUrl(context, vehicle.getImage_url())
                .placeholder(R.drawable.bg_image_item)
                .error(R.drawable.bg_image_item)
                .into(imageView);

        typeNameView.setText(vehicle.getName());

        yearNameView.setVisibility(View.GONE);
        priceView.setVisibility(View.GONE);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) typeNameView.getLayoutParams();
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        typeNameView.setLayoutParams(layoutParams);
    }

    /**
     * A null list shows the error footer and an empty list shows the empty footer. Both return
     * early, leave submit disabled and keep the earlier stored lists. Otherwise the per-sort lists
     * are rebuilt, the vehicle is bound, and the tabs are rebuilt before the selected tab is
     * applied.
     */
    public void showDealers(CarQuoteVehicleType vehicleType, CarQuoteVehicleModel vehicleModel, List<CarQuoteDealer> dealers) {
        if(dealers == null) {
            showError();
            return;
        }
        if(dealers.isEmpty()) {
            showEmpty();
            return;
        }

        footerView.setVisibility(View.GONE);
        this.vehicleType = vehicleType;
        this.vehicleModel = vehicleModel;
        sortDealers(dealers);
        bindVehicle(vehicleType, vehicleModel);
        setupSortTabs();
        // Binds and checks the list for the currently selected tab index, so the new data shows
        // without a tab click.
        onSortSelected(sortTabLayout.getSelectedIndex());
        submitButton.setEnabled(true);
    }

    /**
     * Writes to the same keys that createHeaderViews reads back on the next setup.
     */
    private void saveInputs() {
        String orderName = nameEdit.getText().toString();
        String orderPhone = phoneEdit.getText().toString();
        PreferenceUtils.putString(orderNameKey, orderName);
        PreferenceUtils.putString(orderPhoneKey, orderPhone);
    }

    /**
     * Picks an event code for each mode; a mode not listed leaves event null, and the blank check
     * then skips logging.
     */
    private void reportSortEvent() {
        String event = null;
        switch (sortMode) {
            case DEFAULT:
                event = "1534";
                break;
            case MIN_PRICE:
                event = "1532";
                break;
            case MIN_DISTANCE:
                event = "1533";
                break;
        }

        if (!StringUtils.isBlank(event))
            LogManager.getInstance(getContext2()).logEvent(event);
    }

    /**
     * Each mode gets its own copy, so sorting one copy never reorders another. DEFAULT keeps the
     * order as received, and because Collections.sort is stable, equal dealers keep that order in
     * the sorted copies as well.
     */
    private void sortDealers(List<CarQuoteDealer> dealers) {
        // Cleared first so lists from an earlier showDealers call never survive.
        dealersBySort.clear();

        for (DealerSortMode sortMode : DealerSortMode.values()) {
            List<CarQuoteDealer> newDealers = new ArrayList<>(dealers);
            switch (sortMode) {
                case MIN_PRICE:
                    Collections.sort(newDealers, priceComparator);
                    break;
                case MIN_DISTANCE:
                    Collections.sort(newDealers, distanceComparator);
                    break;
                default:
                    break;
            }
            dealersBySort.put(sortMode.getValue(), newDealers);
        }
    }

    /**
     * The null guard stops a second checkbox from being added when setInquiryMode runs more than
     * once.
     */
    private void addCollectCheckBox() {
        if(collectCheckBox != null)
            return;

        collectCheckBox = (CheckBox) LayoutInflater.from(getContext2()).inflate(R.layout.collect_checkbox_layout, null);
        addViewToContent(collectCheckBox, null);
        collectCheckBox.setVisibility(View.VISIBLE);
    }

    // Pre-selects up to the first three dealers of the list.
    private void checkTopDealers(List<CarQuoteDealer> dealers) {
        // Clears earlier checks so that switching tabs moves the selection to the new order's top
        // rows instead of adding to it.
        dealerListView.clearChoices();
        int headerViewsCount = dealerListView.getHeaderViewsCount();
        int count = Math.min(3, dealers.size());
        // List positions count the header rows too. If getHeaderViewsCount returns 2 and the
        // adapter has a header at 0, startPos is 3: five dealers check positions 3, 4 and 5, while
        // one dealer checks only position 3.
        int startPos = headerViewsCount + (adapter.hasHeader(0) ? 1 : 0);
        int endPos = (startPos + count);
        for (int i = startPos; i < endPos; i++) {
            dealerListView.setItemChecked(i, true);
        }
    }

    /**
     * Builds the list, its headers, footer and adapter, then finds the submit button; the public
     * methods rely on all of them.
     */
    @Override
    protected void onViewInflated() {
        setupListView();

        submitButton = (Button) findViewById2(R.id.buy_button);
    }

    /**
     * Shares the footer with showError and differs only in which child is visible; both disable
     * submit, and showDealers enables it again.
     */
    public void showEmpty() {
        footerView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        submitButton.setEnabled(false);
    }

    public void showError() {
        footerView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        submitButton.setEnabled(false);
    }

    /**
     * The tab's position maps to a DealerSortMode inside onSortSelected.
     */
    @Override
    public boolean onTabSelected(TabItem tabItem) {
        return onSortSelected(tabItem.getPosition());
    }

    /**
     * Clearing the text runs afterTextChanged, which hides the matching clear button.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear_name_button:
                nameEdit.setText(null);
                break;
            case R.id.clear_phone_button:
                phoneEdit.setText(null);
                break;
        }
    }

    /**
     * Saves the inputs before the base teardown runs.
     */
    @Override
    public void onDestroyView() {
        saveInputs();
        super.onDestroyView();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Finds the field by comparing Editable references: nameEdit's buffer selects the name button,
     * and any other buffer selects the phone button. INVISIBLE, unlike GONE, keeps the button's
     * space in the layout.
     */
    @Override
    public void afterTextChanged(Editable s) {
        ImageButton clearButton = (s == nameEdit.getText()) ? clearNameButton : clearPhoneButton;
        clearButton.setVisibility((s.length() > 0) ? View.VISIBLE : View.INVISIBLE);
    }
}
