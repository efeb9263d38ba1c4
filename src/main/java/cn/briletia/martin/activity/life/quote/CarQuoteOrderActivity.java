/*
 * Runs a form screen where the user sends a quote or test-drive order to dealers for one vehicle
 * model or one vehicle type, chosen by Intent extras. setupViews reads the intent, builds the
 * order, and adds a list header with the vehicle and contact fields and a footer for the loading
 * and error states. It then uses the dealers passed in the intent, or fetches them for the
 * selected city. The dealers list and selectedDealerIds are shared by the adapter, row clicks,
 * validation and submit-button styling. Submitting validates the form, fills the order and sends
 * it while a status dialog tracks the result. Name and phone persist through preferences across
 * visits.
 */
package cn.briletia.martin.activity.life.quote;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.briletia.account.model.session.AccountManager;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.rx.JobSet;
import cn.briletia.common.task.BaseTask;
import cn.briletia.common.util.ScreenUtils;
import cn.briletia.common.util.StringUtils;
import cn.briletia.common.widget.DialogHelper;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.location.manager.LocationManager2;
import cn.briletia.martin.activity.base.BaseActivity2;
import cn.briletia.martin.model.json.carquoter.CarQuoteDealer;
import cn.briletia.martin.model.beans.life.quote.CarQuoteLatestInfo;
import cn.briletia.martin.model.beans.life.quote.CarQuoteOrder;
import cn.briletia.martin.model.beans.life.quote.CarQuoteVehicleModel;
import cn.briletia.martin.model.beans.life.quote.CarQuoteVehicleType;
import cn.briletia.martin.model.beans.life.quote.QuoteModelDealersResp;
import cn.briletia.martin.model.beans.life.quote.QuoteVehicleTypeDealersResp;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.servicelog.LogManager;
import cn.briletia.martin.task.base.CarQuoteOrderTask;
import cn.briletia.martin.task.request.AddTask;
import cn.briletia.martin.task.request.DeleteTask;
import cn.briletia.martin.task.request.QuoteModelDealersTask;
import cn.briletia.martin.util.ImageLoader;
import cn.briletia.martin.util.MartinStringUtils;
import cn.briletia.martin.util.TaskUtils;
import cn.briletia.martin.widget.FontTextView;
import cn.briletia.martin.widget.dialog.LoadingDialog;
import cn.briletia.martin.widget.sectionlist.SectionedAdapter;
import cn.briletia.martin.widget.sectionlist.SectionedListView;

import com.kwad.sdk.R;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

public class CarQuoteOrderActivity extends BaseActivity2 {
    /**
     * Order type 0 gets its own button text, title and log events; any other value takes the
     * second branch in setupViews, and only type 1 logs a submit event.
     */
    public static final String EXTRA_CAR_QUOTE_ORDER_TYPE = "extra_car_quote_order_type";
    public static final String EXTRA_VEHICLE_MODEL = "extra_vehicle_model";
    public static final String EXTRA_VEHICLE_TYPE = "extra_vehicle_type";
    public static final String EXTRA_DEALERS = "extra_dealers";
    /**
     * Dealer id to move to the top of a dealer list passed in the intent and preselect; when
     * absent it reads as -1.
     */
    public static final String EXTRA_DEFAULT_DEALER_ID = "extra_default_dealer_id";
    public static final String EXTRA_TITLE = "extra_title";
    public static final String EXTRA_SHOULD_SHOW_COLLECT = "extra_should_show_collect";

    /**
     * Preference keys for the last entered contact: restoreSavedContact reads them into the header
     * and saveContact writes them on destroy.
     */
    private static final String prefKeyName = PrefKeys.buildKey("prefs_key_car_quote_order_name");
    private static final String prefKeyPhone = PrefKeys.buildKey("prefs_key_car_quote_order_phone");

    private EditText nameEdit;
    private EditText phoneEdit;
    private ImageButton clearNameButton;
    private ImageButton clearPhoneButton;

    private CarQuoteVehicleModel vehicleModel;
    private CarQuoteVehicleType vehicleType;

    /**
     * Only one of the two ids is set by readIntent; the other stays -1 and goes into the order
     * that way.
     */
    private int vehicleModelId = -1;
    private int vehicleTypeId = -1;

    private String title;
    private boolean shouldShowCollect;
    private int orderType;
    private CarQuoteLatestInfo latestInfo;
    private CarQuoteOrder order;

    private List<CarQuoteDealer> dealers = new ArrayList<>();
    /**
     * Ids of the dealers the order goes to; the row check marks, updateSubmitButton and
     * validateOrder all read this list.
     */
    private List<Integer> selectedDealerIds = new ArrayList<>();
    private SectionedListView listView;
    private DealerAdapter adapter;

    private View footerView;
    private View errorView;
    private View loadingView;
    private View refreshView;
    private Button submitButton;

    private CheckBox collectCheckBox;

    private QuoteModelDealersTask dealersTask;
    private CarQuoteOrderTask orderTask;
    private ApiJob<QuoteVehicleTypeDealersResp> request;
    /**
     * Created first in setupViews because loadDealersByType, which readIntent can reach, registers
     * its request here.
     */
    private DialogHelper requestManager;
    private QuoteStatusDialog dialog;

    /**
     * One watcher serves both edit fields and tells them apart by comparing the Editable identity
     * with nameEdit's text.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Typing into the phone field gives an Editable that is not nameEdit's, so
            // clearPhoneButton is chosen; the clear button shows only while its field has text.
            ImageButton imageButton = editable == nameEdit.getText() ? clearNameButton : clearPhoneButton;
            imageButton.setVisibility(editable.length() > 0 ? View.VISIBLE : View.INVISIBLE);
            updateSubmitButton();
        }
    };

    @Override
    public JobSet _onBuildInitJobSet() {
        // The quote cache and account load jobs for this screen; latestInfo is read from that
        // cache in setupViews.
        return JobSet.create().add(cn.briletia.martin.cache.CarQuoteCache.getInstance().getLoadJob())
            .add(AccountManager.getInstance().getLoadJob());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_car_quote_order;
    }

    @Override
    public void _onCreate(Bundle savedInstanceState) {
        super._onCreate(savedInstanceState);
        setupViews();
    }

    @Override
    public void _onClick(View v) {
        switch (v.getId()) {
            // The top and bottom commit buttons share one submit path.
            case R.id.commit_btn_top:
            case R.id.commit_btn:
                submitOrder();
                break;
            case R.id.car_quote_order_clear_name:
                nameEdit.setText("");
                break;
            case R.id.car_quote_order_clear_phone:
                phoneEdit.setText("");
                break;
            case R.id.btn_title_collect:
                // The click has already flipped the checkbox, so isChecked is the state the user
                // asked for.
                toggleCollect(collectCheckBox.isChecked());
                break;
            case R.id.dealer_list_refresh:
                loadDealers();
                break;
            default:
                super._onClick(v);
        }
    }

    /**
     * Keeps the garage entry in line with the checkbox: unchecking deletes the model, checking
     * adds it for the selected city, and each callback sets the box to match the server's result.
     * With no vehicle model the click is ignored.
     */
    protected void toggleCollect(final boolean isChecked) {
        if (vehicleModel == null) {
            return;
        }
        if (!isChecked) {
            // The vehicle is removed from the local garage only once the server call succeeds. On
            // failure the callback only restores the checkbox.
            final DeleteTask removeTask = new DeleteTask(this, vehicleModel.getVehicle_model_id());
            removeTask.setCallback(new BaseTask.TaskListener() {
                @Override
                public void onSuccess(BaseTask task, Object result) {
                    cn.briletia.martin.cache.CarQuoteCache.getInstance().removeVehicle(vehicleModel.getVehicle_model_id());
                    setCollectChecked(false);
                }

                @Override
                public void onFail(BaseTask task, Object result) {
                    setCollectChecked(true);
                }
            });
            removeTask.execute();
        } else {
            int cityId = LocationManager2.getInstance().getSelectedCity().getId();
            BaseTask addTask = new AddTask(this, vehicleModel.getVehicle_model_id(), cityId);
            addTask.setCallback(new BaseTask.TaskListener() {
                    @Override
                    public void onSuccess(BaseTask task, Object result) {
                        setCollectChecked(true);
                    }

                    @Override
                    public void onFail(BaseTask task, Object result) {
                        setCollectChecked(false);
                    }
                });
            // Adding runs without a progress indicator; the checkbox already shows the new state.
            addTask.setShowProgress(false);
            addTask.execute();
        }
    }

    @Override
    public void _onDestroy() {
        // Pending dealer and order requests are cancelled so their callbacks do not reach a closed
        // screen.
        TaskUtils.cancelTask(dealersTask);
        TaskUtils.cancelTask(orderTask);
        TaskUtils.cancelJob(request);
        // Saving here is what restoreSavedContact prefills on the next visit.
        saveContact();
        super._onDestroy();
    }

    /**
     * Checks in a fixed order and stops at the first failure: an empty dealer list fails with no
     * message, then name, phone format and dealer choice each show a toast. The order gets the
     * contact and dealer ids only once all pass.
     */
    private boolean validateOrder() {
        if (dealers.size() <= 0) return false;
        if (nameEdit.getText().length() <= 0) {
            ToastUtils.makeToast(this, "请填写姓名").show();
            return false;
        }
        if (!StringUtils.isMobileNumber(phoneEdit.getText().toString())) {
            ToastUtils.makeToast(this, "请输入正确的手机号").show();
            return false;
        }
        if (selectedDealerIds.size() <= 0) {
            ToastUtils.makeToast(this, "请选择询问的经销商").show();
            return false;
        }
        order.setName(nameEdit.getText().toString());
        order.setPhone(phoneEdit.getText().toString());
        order.setDealer_ids(selectedDealerIds);
        return true;
    }

    private View createFooterView() {
        // The footer starts hidden; readIntent and the dealer callbacks show it with the loading
        // or error state. Its refresh view routes through _onClick to loadDealers.
        footerView = View.inflate(this, R.layout.view_car_quote_order_footer, null);
        errorView = footerView.findViewById(R.id.loading_failed_view);
        loadingView = footerView.findViewById(R.id.loading_layout);
        refreshView = footerView.findViewById(R.id.dealer_list_refresh);
        refreshView.setOnClickListener(this);
        footerView.setVisibility(View.GONE);
        return footerView;
    }

    /**
     * A model gets image, type name, "year  name" and reference price; a type gets only image and
     * name, centred vertically, with the other two texts hidden.
     */
    private View createHeaderView() {
        View headerView = View.inflate(this, R.layout.view_car_quote_order_header, null);
        ImageView imageView = headerView.findViewById(R.id.car_quote_order_image);
        TextView typeText = headerView.findViewById(R.id.car_quote_order_car_type);
        TextView nameText = headerView.findViewById(R.id.car_quote_order_car_name);
        TextView priceText = headerView.findViewById(R.id.car_quote_order_car_price);
        if (vehicleModel != null) {
            ImageLoader.loadUrl(this, vehicleModel.getImage_url())
                .placeholder(R.drawable.vehicle_brand_placeholder)
                .error(R.drawable.vehicle_brand_placeholder)
                .into(imageView);
            typeText.setText(vehicleModel.getVehicle_type_name());
            nameText.setText(vehicleModel.getYear() + "  " + vehicleModel.getName());
            priceText.setText(vehicleModel.getReference_price());
        } else if (vehicleType != null) {
            ImageLoader.loadUrl(this, vehicleType.getImage_url())
                .placeholder(R.drawable.vehicle_brand_placeholder)
                .error(R.drawable.vehicle_brand_placeholder)
                .into(imageView);
            ((RelativeLayout.LayoutParams)typeText.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL);
            typeText.setText(vehicleType.getName());
            nameText.setVisibility(View.GONE);
            priceText.setVisibility(View.GONE);
        }

        nameEdit = headerView.findViewById(R.id.car_quote_order_name);
        phoneEdit = headerView.findViewById(R.id.car_quote_order_phone);
        clearNameButton = headerView.findViewById(R.id.car_quote_order_clear_name);
        clearPhoneButton = headerView.findViewById(R.id.car_quote_order_clear_phone);
        clearNameButton.setOnClickListener(this);
        // Both fields get the watcher before restoreSavedContact, so prefilled text shows the
        // clear buttons and updates the submit button.
        nameEdit.addTextChangedListener(textWatcher);
        clearPhoneButton.setOnClickListener(this);
        phoneEdit.addTextChangedListener(textWatcher);

        restoreSavedContact();

        return headerView;
    }

    /**
     * A model extra wins over a type extra; with neither the screen finishes. Dealers in the
     * intent are used as given, otherwise they are fetched.
     */
    private void readIntent() {
        Intent intent = getIntent();
        vehicleType = (CarQuoteVehicleType) intent.getSerializableExtra(EXTRA_VEHICLE_TYPE);
        title = intent.getStringExtra(EXTRA_TITLE);
        shouldShowCollect = intent.getBooleanExtra(EXTRA_SHOULD_SHOW_COLLECT, false);
        vehicleModel = (CarQuoteVehicleModel) intent.getSerializableExtra(EXTRA_VEHICLE_MODEL);
        if (vehicleModel != null) {
            vehicleModelId = vehicleModel.getVehicle_model_id();
        } else if (vehicleType != null) {
            vehicleTypeId = vehicleType.getVehicle_type_id();
        } else {
            finish();
            return;
        }
        int targetDealerId = intent.getIntExtra(EXTRA_DEFAULT_DEALER_ID, -1);
        orderType = intent.getIntExtra(EXTRA_CAR_QUOTE_ORDER_TYPE, 0);
        List<CarQuoteDealer> tempDealers = (List<CarQuoteDealer>) intent.getSerializableExtra(EXTRA_DEALERS);
        if (tempDealers != null) {
            // The default dealer goes first and starts selected
            for (CarQuoteDealer dealer : tempDealers) {
                if (dealer.getDealer_id() == targetDealerId) {
                    dealers.add(0, dealer);
                    selectedDealerIds.add(targetDealerId);
                } else {
                    dealers.add(dealer);
                }
            }
            // An empty dealer list from the intent shows the footer with its default content, as
            // nothing is being fetched.
            if (dealers.size() <= 0) {
                footerView.setVisibility(View.VISIBLE);
            }
        } else {
            // No dealer extra at all, so they come from the server.
            loadDealers();
        }
    }

    /**
     * The order's city is the located city, while dealers are fetched for the selected city.
     */
    private void initOrder() {
        order = new CarQuoteOrder();
        order.setCity_id(LocationManager2.getInstance().getLocatedCity().getId());
        order.setVehicle_model_id(vehicleModelId);
        order.setVehicle_type_id(vehicleTypeId);
        order.setOrder_type(orderType);
    }

    /**
     * Replaces the list and resets the selection to the first three dealers: with five dealers the
     * first three ids are selected, with two both are. The adapter reads the dealers field on each
     * call, so notifyDataSetChanged is enough.
     */
    private void onDealersLoaded(List<CarQuoteDealer> dealerList) {
        dealers = dealerList;
        selectedDealerIds.clear();
        // Preselect up to the first three dealers
        for (int i = 0; i < Math.min(3, dealers.size()); ++i) {
            selectedDealerIds.add(dealers.get(i).getDealer_id());
        }
        adapter.notifyDataSetChanged();
        // An empty result shows the error state so the user can refresh.
        if (dealers.size() > 0) {
            footerView.setVisibility(View.GONE);
        } else {
            footerView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
        }
        updateSubmitButton();
    }

    /**
     * Clearing the list lets updateSubmitButton and validateOrder treat the screen as having no
     * dealers.
     */
    private void onDealersLoadFailed() {
        dealers.clear();
        footerView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        updateSubmitButton();
    }

    private void loadDealers() {
        // Both paths use the selected city; a model fetch takes priority over a type fetch.
        int cityId = LocationManager2.getInstance().getSelectedCity().getId();
        if (vehicleModel != null) {
            loadDealersByModel(cityId);
        } else {
            loadDealersByType(cityId);
        }
    }

    private void loadDealersByModel(int cityId) {
        dealersTask = new QuoteModelDealersTask(this, vehicleModelId, cityId, false);
        dealersTask.setCallback(new BaseTask.TaskListener() {
            @Override
            public void onSuccess(BaseTask task, Object result) {
                // The result is read from the task, not the callback argument, and the returned
                // vehicle model replaces the one from the intent.
                QuoteModelDealersResp resp = dealersTask.getDealers();
                vehicleModel = resp.getVehicle_model();
                onDealersLoaded(resp.getDealers());
            }

            @Override
            public void onFail(BaseTask task, Object result) {
                onDealersLoadFailed();
            }
        });
        dealersTask.execute();
    }

    private void loadDealersByType(int cityId) {
        request = new ApiJob<>(ApiRequests.getVehicleTypeDealers(cityId, vehicleTypeId));
        // This path shows a loading dialog and registers the request with requestManager;
        // _onDestroy cancels it.
        request.getStatusConfig().setShowLoading(true).setLoadingDialog(new LoadingDialog(this));
        requestManager.addRequest(request);
        request.onSuccess(new Action1<QuoteVehicleTypeDealersResp>() {
            @Override
            public void call(QuoteVehicleTypeDealersResp resp) {
                // The server's vehicle type replaces the intent's, which changes the reference
                // price rows show.
                vehicleType = resp.getVehicle_type();
                onDealersLoaded(resp.getDealers());
            }
        }).setOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                onDealersLoadFailed();
            }
        }).execute();
    }

    private void restoreSavedContact() {
        nameEdit.setText(PreferenceUtils.getString(prefKeyName, ""));
        phoneEdit.setText(PreferenceUtils.getString(prefKeyPhone, ""));
    }

    private void saveContact() {
        PreferenceUtils.putString(prefKeyName, nameEdit.getText().toString());
        PreferenceUtils.putString(prefKeyPhone, phoneEdit.getText().toString());
    }

    /**
     * The checkbox exists only when the collect option is shown, and server callbacks can arrive
     * after the screen is destroyed, so both cases are skipped.
     */
    private void setCollectChecked(boolean isChecked) {
        if (collectCheckBox == null || isDestroyed()) {
            return;
        }
        collectCheckBox.setChecked(isChecked);
    }

    /**
     * Reserves the same width on both sides of the title so it stays centred. A checkbox 60px wide
     * plus 10dp (30px at density 3) reserves 90px per side; on a 1080px screen the title gets
     * 900px. Without the checkbox each side reserves 40dp.
     */
    private void setTitleWithLimit(String title) {
        FontTextView titleView = findViewById(R.id.title);
        int textWidthLimit;
        if (collectCheckBox != null) {
            collectCheckBox.measure(0, 0);
            textWidthLimit = collectCheckBox.getMeasuredWidth() + ScreenUtils.dpToPx(this, 10.0F);
        } else {
            textWidthLimit = ScreenUtils.dpToPx(this, 40.0F);
        }
        titleView.setTextWidthLimit(ScreenUtils.getScreenWidth(this) - (2 * textWidthLimit));
        titleView.setTextWithLimit(title);
    }

    private void showOrderDialog() {
        // The dialog is built for the order type, and its confirm button reports to this
        // activity's click handling.
        dialog = new QuoteStatusDialog(this, orderType);
        dialog.setConfirmListener(this);
        dialog.show();
    }

    private void submitOrder() {
        // The submit event is logged before validation, so taps that fail validation are counted
        // too.
        if (orderType == 0) {
            if (vehicleType != null) {
                LogManager.getInstance(this).logEvent("1332");
            } else {
                LogManager.getInstance(this).logEvent("1160");
            }
        } else if (orderType == 1) {
            LogManager.getInstance(this).logEvent("1162");
        }
        if (validateOrder()) {
            // The order task starts before the dialog exists; the dialog then opens in state 0 and
            // the callbacks move it to 2 on success or -1 on failure.
            orderTask = new CarQuoteOrderTask(this, order);
            orderTask.setCallback(new BaseTask.TaskListener() {
                @Override
                public void onSuccess(BaseTask task, Object result) {
                    dialog.showState(2);
                    // A sent inquiry for a model checks the collect box. setChecked fires no click
                    // listener, so no add request is sent from here.
                    if (orderType == 0 && vehicleModel != null && collectCheckBox != null) {
                        collectCheckBox.setChecked(true);
                    }
                }

                @Override
                public void onFail(BaseTask task, Object result) {
                    dialog.showState(-1);
                }
            });
            orderTask.execute();
            showOrderDialog();
            dialog.showState(0);
        }
    }

    /**
     * Only the background changes; the button stays clickable and validateOrder does the real
     * checks. The phone needs only to be non-empty here, while submit checks its format.
     */
    private void updateSubmitButton() {
        if (dealers.size() <= 0 || nameEdit.getText().length() <= 0
            || phoneEdit.getText().length() <= 0 || selectedDealerIds.size() <= 0) {
            submitButton.setBackgroundResource(R.drawable.submit_disabled_bg);
        } else {
            submitButton.setBackgroundResource(R.drawable.button_enabled_bg);
        }
    }

    /**
     * One section with one header holding all dealers; rows read the activity's dealers and
     * selectedDealerIds directly.
     */
    private class DealerAdapter extends SectionedAdapter {

        @Override
        public int getSectionCount() { return 1; }

        @Override
        public boolean hasHeader(int section) { return true; }

        @Override
        public int getSectionItemCount(int section) { return dealers.size(); }

        @Override
        public View getSectionView(int section, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = View.inflate(CarQuoteOrderActivity.this, R.layout.item_car_quote_order_section, null);
            }
            return view;
        }

        @Override
        public View getChildView(int section, int row, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = View.inflate(CarQuoteOrderActivity.this, R.layout.item_vehicle_inquiry, null);
            }
            final CheckBox checkBox = view.findViewById(R.id.car_quote_order_cb);
            TextView nameText = view.findViewById(R.id.car_quote_order_dealer_name);
            TextView addressText = view.findViewById(R.id.car_quote_order_dealer_address);
            TextView shortPriceText = view.findViewById(R.id.car_quote_order_dealer_short_price);
            TextView sideTag = view.findViewById(R.id.car_quote_order_dealer_side_tag);
            TextView actTag = view.findViewById(R.id.car_quote_order_dealer_act_tag);
            TextView refPriceText = view.findViewById(R.id.car_quote_order_dealer_ref_price);
            final CarQuoteDealer dealer = getChildItem(section, row);
            nameText.setText(dealer.getName());
            addressText.setText(dealer.getAddress());
            // The row checkbox takes no clicks itself; the whole row toggles selection, so check
            // mark and list stay in step.
            checkBox.setClickable(false);
            checkBox.setChecked(selectedDealerIds.contains(dealer.getDealer_id()));
            String saleRangeStr = dealer.getSale_range();
            boolean hasSaleRange = StringUtils.isNotEmpty(saleRangeStr);
            sideTag.setVisibility(hasSaleRange ? View.VISIBLE : View.INVISIBLE);
            sideTag.setText(hasSaleRange ? saleRangeStr : "");
            String actTagStr = dealer.getMode();
            boolean hasActTag = StringUtils.isNotEmpty(actTagStr);
            actTag.setVisibility(hasActTag ? View.VISIBLE : View.INVISIBLE);
            actTag.setText(hasActTag ? actTagStr : "");
            // A negative vendor price shows the no-quote text; otherwise the price gets a unit
            // character drawn at 70% size.
            if (dealer.getVendor_price() < 0) {
                shortPriceText.setText("暂无报价");
            } else {
                SpannableString priceText = new SpannableString(MartinStringUtils.formatDecimal(dealer.getVendor_price(), 2) + "万");
                priceText.setSpan(new RelativeSizeSpan(0.7f), priceText.length() - 1, priceText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                shortPriceText.setText(priceText);
            }
            // The reference price is struck through next to the dealer price. A model shows its
            // own reference price on every row; a type uses each dealer's.
            refPriceText.getPaint().setFlags(refPriceText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            if (vehicleModel != null) {
                refPriceText.setText(vehicleModel.getReference_price());
            } else if (vehicleType != null) {
                refPriceText.setText(dealer.getReference_price());
            }

            // The listener is set on every bind, so a recycled row toggles the dealer it shows
            // now.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int dealerId = dealer.getDealer_id();
                    if (selectedDealerIds.contains(dealerId)) {
                        // The cast to Object removes the id by value; with ids [12, 40],
                        // remove(40) as an int would look for index 40 and throw.
                        selectedDealerIds.remove((Object) dealerId);
                        checkBox.setChecked(false);
                    } else {
                        selectedDealerIds.add(dealerId);
                        checkBox.setChecked(true);
                    }
                    updateSubmitButton();
                }
            });
            return view;
        }

        @Override
        public Object getSectionItem(int section) { return null; }

        @Override
        public CarQuoteDealer getChildItem(int section, int row) {
            return dealers.get(row);
        }
    }

    /**
     * Steps run in order: requestManager and the footer must exist before readIntent can fetch or
     * show them, and submitButton must be found before the header, whose prefilled text triggers
     * updateSubmitButton.
     */
    private void setupViews() {
        requestManager = new DialogHelper(this);
        View footer = createFooterView();
        readIntent();
        initOrder();
        latestInfo = CarQuoteCache.getInstance().getLatestInfo();

        submitButton = findViewById(R.id.commit_btn);
        // The collect option needs both the extra and a vehicle model; it starts from the model's
        // garage flag.
        if (shouldShowCollect && vehicleModel != null) {
            collectCheckBox = findViewById(R.id.btn_title_collect);
            collectCheckBox.setOnClickListener(this);
            collectCheckBox.setVisibility(View.VISIBLE);
            // The checkbox is set up before setTitleWithLimit so its width can be measured for the
            // title.
            collectCheckBox.setChecked(vehicleModel.isIn_garage());
        }

        if (orderType == 0) {
            submitButton.setText("免费询价");
            // Type 0 uses the intent title when given, falling back to the default text; the other
            // type always uses its fixed text.
            if (StringUtils.isNotEmpty(title)) {
                setTitleWithLimit(title);
            } else {
                setTitleWithLimit("免费询价");
            }
            LogManager.getInstance(this).logEvent("1159");
        } else {
            submitButton.setText("免费试驾");
            setTitleWithLimit("免费试驾");
            LogManager.getInstance(this).logEvent("1161");
        }

        listView = findViewById(R.id.car_quote_order_list_view);
        listView.addHeaderView(createHeaderView());
        listView.addFooterView(footer);
        adapter = new DealerAdapter();
        listView.setAdapter(adapter);

        // The error, loading and refresh fields are then looked up again by the same ids from the
        // activity's view tree, and refresh gets this activity as click listener.
        errorView = findViewById(R.id.loading_failed_view);
        loadingView = findViewById(R.id.loading_layout);
        refreshView = findViewById(R.id.dealer_list_refresh);
        refreshView.setOnClickListener(this);

        // Sets the first button style from the prefilled contact and any intent dealers; a fetch
        // updates it again when it ends.
        updateSubmitButton();
    }
}
