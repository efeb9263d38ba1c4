/*
 * Lets the user pick one coupon for a payment, listing usable coupons first and unusable ones
 * below, with a price header above the list. onCreate reads the read-only flag and any preselected
 * coupon from the intent, attaches the login fragment, and then either shows the login prompt or
 * calls initCoupons. The subclass's data-source task fills both lists, a default coupon is chosen,
 * and the adapter redraws. The activity and the adapter's checkbox listeners share selectedCoupon;
 * each change is passed to onCouponSelected and the header is recomputed from the subclass's
 * prices. Confirm and back pack the selection and both lists into a result Intent and hand it to
 * the subclass.
 */
package cn.briletia.account.activity.pay;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import cn.briletia.account.activity.login.BaseRemindLoginFragment;
import cn.briletia.account.model.beans.Coupon;
import cn.briletia.account.model.session.AccountManager;
import cn.briletia.common.task.BaseTask;
import cn.briletia.common.util.StringUtils;
import cn.briletia.common.util.TimeUtils3;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.core.R;
import cn.briletia.martin.activity.base.BaseFrameActivity;
import cn.briletia.martin.task.base.ApiTask;
import cn.briletia.martin.util.ColorPalette;
import cn.briletia.martin.util.ImageLoader;
import cn.briletia.martin.util.MartinStringUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply the prices, the description, the data source, and the back and after-login
 * handling; this class owns the list, the selection and the header views.
 */
public abstract class BaseCouponActivity extends BaseFrameActivity implements View.OnClickListener, BaseRemindLoginFragment.LoginSuccessListener {
    public static final String EXTRA_SELECTED_COUPON = "extra_selected_coupon";
    public static final String EXTRA_AVAILABLE_COUPONS = "extra_available_coupons";
    public static final String EXTRA_UNAVAILABLE_COUPONS = "extra_unavailable_coupons";

    public static final String EXTRA_IS_READ_ONLY = "extra_is_read_only";

    /**
     * Set to this activity in onCreate and used for toasts and image loading.
     */
    private Context context;
    private ViewStub stubView;
    public ListView mCouponListView;
    private TextView totalPriceView;
    private TextView originalPriceView;
    private TextView descriptionView;
    private View loginPromptView;
    private CouponAdapter couponAdapter;

    /**
     * Filled only in the success callback of initCoupons; the adapter holds these same list
     * objects, so changes show after notifyDataSetChanged.
     */
    private final ArrayList<Coupon> availableCoupons = new ArrayList<>();
    private final ArrayList<Coupon> unavailableCoupons = new ArrayList<>();
    /**
     * Current choice, shared with the adapter's checkbox listeners; it starts from the intent
     * extra and is null when nothing is selected.
     */
    private Coupon selectedCoupon = null;
    private View confirmView;

    private View emptyView;
    /**
     * Comes from EXTRA_IS_READ_ONLY; when true, the row checkboxes are made invisible.
     */
    private boolean readOnly;

    private CouponLoginFragment loginFragment;

    /**
     * Returns the live list, not a copy, so callers that change it also change what the adapter
     * shows.
     */
    public ArrayList<Coupon> getAvailableCoupons() {
        return availableCoupons;
    }

    public Coupon getSelectCoupon() {
        return selectedCoupon;
    }

    public ArrayList<Coupon> getUnavailableCoupons() {
        return unavailableCoupons;
    }

    // a screen setting the base screens do not read
    protected boolean isHomeButtonEnabled() {
        return false;
    }

    // Layout of the coupon selection screen
    @Override
    protected int getLayoutId() {
        return R.layout.activity_base_coupon;
    }

    /**
     * Amount after the current selection, shown in the header with two decimals.
     */
    protected abstract double getTotalPrice();

    /**
     * Amount before the discount, shown struck through only while a coupon is selected.
     */
    protected abstract double getOriginalTotal();

    protected abstract String getDescription();

    /**
     * Receives null when the selection is cleared, and the first available coupon when a default
     * is picked.
     */
    protected abstract void onCouponSelected(Coupon coupon);

    /**
     * Runs at the end of each coupon row bind, after the base fields are set; enabled is false for
     * unavailable rows.
     */
    protected void onBindView(View convertView, Coupon coupon, int position, boolean enabled) {

    }

    private void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
    }

    private boolean isSelectionEmpty() {
        return availableCoupons.isEmpty() && unavailableCoupons.isEmpty();
    }

    /**
     * When both lists are empty it shows the no-coupon state and the confirm button stops taking
     * clicks; otherwise it redraws the header and points the adapter at the same list objects
     * again.
     */
    private void refreshList() {
        if (isSelectionEmpty()) {
            showEmptyState(true);
            confirmView.setClickable(false);
        } else {
            hideEmptyView();
            updateHeader();
            couponAdapter.setCoupons(availableCoupons, unavailableCoupons);
            couponAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads the prices from the subclass on every call, so it reflects the latest selection; it
     * runs after loading and after each checkbox change.
     */
    private void updateHeader() {
        if (selectedCoupon != null) {
            originalPriceView.setVisibility(View.VISIBLE);
            String originalPrice = "\uffe5" + MartinStringUtils.formatDecimal(getOriginalTotal(), 2);
            originalPriceView.setText(MartinStringUtils.decimalSpannable(originalPrice));
        } else {
            originalPriceView.setVisibility(View.GONE);
        }

        String price = "\uffe5" + MartinStringUtils.formatDecimal(getTotalPrice(), 2);
        totalPriceView.setText(MartinStringUtils.decimalSpannable(price));

        // A blank description hides the line and also clears its text.
        if (StringUtils.isBlank(getDescription())) {
            descriptionView.setText("");
            descriptionView.setVisibility(View.GONE);
        } else {
            descriptionView.setText(getDescription());
            descriptionView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();

        stubView = findViewById(R.id.stub_view);
        totalPriceView = findViewById(R.id.price);
        descriptionView = findViewById(R.id.description);
        originalPriceView = findViewById(R.id.original_price);
        // Adds strike-through to the paint flags the view already has.
        originalPriceView.getPaint().setFlags(originalPriceView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        mCouponListView = findViewById(R.id.list);
        confirmView = findViewById(R.id.confirm);
        confirmView.setOnClickListener(this);
        // The adapter starts with no lists, so getCount returns 0 until setCoupons runs.
        couponAdapter = new CouponAdapter(this);


        mCouponListView.setAdapter(couponAdapter);

        emptyView = findViewById(R.id.empty_view);
        loginPromptView = findViewById(R.id.login_prompt);

    }

    /**
     * With noCoupon true it shows the no-coupons icon and title, an empty summary and no click
     * listener, so a tap does nothing. With false it shows the error icon, the retry title and the
     * network-error summary, and a tap reaches onClick, which reloads.
     */
    private void showEmptyState(boolean noCoupon) {
        emptyView.setVisibility(View.VISIBLE);
        ImageView iconView = emptyView.findViewById(R.id.icon);
        TextView titleView = emptyView.findViewById(R.id.title);
        TextView summary = emptyView.findViewById(R.id.summary);
        emptyView.setOnClickListener(noCoupon ? null : this);

        iconView.setImageResource(noCoupon ? R.drawable.icon_no_coupons : R.drawable.icon_load_error);
        titleView.setText(getString(noCoupon ? R.string.loading_none_coupons : R.string.loading_failed__colon_click_to_retry));
        summary.setText(noCoupon ? "" : getString(R.string.network_error));
    }

    /**
     * A ViewStub can be inflated only once; a second call throws because the stub is no longer in
     * the layout.
     */
    protected View inflateStub(int layoutId) {
        stubView.setLayoutResource(layoutId);
        return stubView.inflate();
    }

    /**
     * The lists are read from the same data-source object in the success callback, and each call,
     * retries included, creates a new one. On failure the lists keep their old contents and the
     * retryable error state is shown.
     */
    public void initCoupons() {
        final CouponDataSource dataSource = createDataSource();
        ApiTask task = dataSource.createTask();
        task.setCallback(new BaseTask.TaskListener() {
            @Override
            public void onSuccess(BaseTask task, Object result) {
                // Both lists are cleared before refilling.
                availableCoupons.clear();
                unavailableCoupons.clear();
                availableCoupons.addAll(dataSource.getAvailableCoupons2());
                unavailableCoupons.addAll(dataSource.getUnavailableCoupons2());
                // The default is chosen before refreshList, so the first render already shows the
                // check mark and the struck-through original price.
                selectDefaultCoupon();
                refreshList();
            }

            @Override
            public void onFail(BaseTask task, Object stateInfo) {
                showEmptyState(false);
            }
        });
        task.execute();
    }

    /**
     * Flipping the box fires the listener set in getCouponView, and that listener is what updates
     * the selection.
     */
    protected void toggleCheckBox(Coupon coupon, CheckBox checkBox) {
        checkBox.setChecked(!checkBox.isChecked());
    }

    /**
     * Falls back to a fixed default message when the coupon has no reason text.
     */
    protected void showUnavailableMessage(Coupon coupon) {
        String message = coupon.getUnavailable_description();
        if (!StringUtils.isBlank(message)) {
            ToastUtils.makeText(context, message).show();
        } else {
            ToastUtils.makeText(context, "此优惠券暂时不可用哦").show();
        }
    }

    /**
     * Keeps the incoming selection if an equal coupon (by equals) is still available; otherwise it
     * picks the first one and notifies the subclass. Example: incoming X, available [A, B] gives
     * A. With no available coupons the selection is left as it is.
     */
    protected void selectDefaultCoupon() {
        if (availableCoupons.isEmpty()) {
            return;
        }
        if (selectedCoupon == null || !availableCoupons.contains(selectedCoupon)) {
            onCouponSelected(selectedCoupon = availableCoupons.get(0));
        }
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so the subclass overload decides whether to set the result and
        // finish.
        Intent resultIntent = new Intent();
        resultIntent.putExtra(EXTRA_SELECTED_COUPON, selectedCoupon);
        resultIntent.putExtra(EXTRA_AVAILABLE_COUPONS, getAvailableCoupons());
        resultIntent.putExtra(EXTRA_UNAVAILABLE_COUPONS, getUnavailableCoupons());
        onBackPressed(selectedCoupon, resultIntent);
    }

    public abstract void onBackPressed(Coupon mSelectedCoupon, Intent resultIntent);

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm:
                // Confirm goes through the same result path as the back button.
                onBackPressed();
                break;
            case R.id.empty_view:
                // empty_view has this activity as its listener only in the load-failed state, so
                // this is a retry.
                initCoupons();
                break;
            default:
                super.onClick(v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before any rows are bound, since binding checks readOnly.
        readOnly = getIntent().getBooleanExtra(EXTRA_IS_READ_ONLY, false);
        context = this;
        setTitle("选择优惠券");
        // The login fragment is attached on every create, even when logged in; the visibility of
        // its container decides whether it is seen.
        showLoginFragment();
        // Read before loading so that selectDefaultCoupon can keep it.
        selectedCoupon = (Coupon) getIntent().getSerializableExtra(EXTRA_SELECTED_COUPON);
        // loginPromptView is assigned in initViews, which must have run by this point. When logged
        // out, nothing is loaded here.
        if (!AccountManager.getInstance().isLoggedIn()) {
            loginPromptView.setVisibility(View.VISIBLE);
        } else {
            initCoupons();
        }
    }

    private void showLoginFragment() {
        // Created once, with the intent extras as its arguments; later calls reuse the same
        // instance.
        if (loginFragment == null) {
            loginFragment = (CouponLoginFragment) Fragment.instantiate(context,
                    CouponLoginFragment.class.getName(), getIntent().getExtras());
        }
        getSupportFragmentManager().beginTransaction().
                replace(R.id.login_prompt, loginFragment).commit();
    }

    @Override
    public void onLoginSuccess() {
        loginPromptView.setVisibility(View.GONE);
        onLoginStateChanged();
    }

    public abstract void onLoginStateChanged();

    /**
     * Flattens the two lists into one ListView with section headers, mapping each position through
     * getRowType.
     */
    private class CouponAdapter extends BaseAdapter {
        /**
         * typeNone marks unavailable coupon rows; getItemViewType folds -1 to 1, so those rows
         * share the coupon layout.
         */
        private final int typeHeader = 0, typeCoupon = 1, typeNone = -1;
        private List<Coupon> availableList, unavailableList;
        private LayoutInflater inflater;
        private CheckBox selectedCheckBox;

        public CouponAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void setCoupons(List<Coupon> mAvailableList, List<Coupon> mUnavailableList) {
            this.availableList = mAvailableList;
            this.unavailableList = mUnavailableList;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        private int getAvailableCount() {
            return availableList == null ? 0 : availableList.size();
        }

        private int getUnavailableCount() {
            return unavailableList == null ? 0 : unavailableList.size();
        }

        /**
         * Examples: 2 available and 3 unavailable give 7 rows (two headers). 0 and 2 give 5 rows:
         * header, placeholder, header and two coupons. 3 and 0 give 4 rows with one header.
         */
        @Override
        public int getCount() {
            int available = getAvailableCount();
            int unavailable = getUnavailableCount();
            if (available == 0 && unavailable == 0) {
                return 0;
            }
            if (available != 0 && unavailable != 0) {
                return available + unavailable + 2;
            } else {
                if (available == 0) {
                    return unavailable + 3;
                }
                return available + 1;
            }
        }

        // Header rows precede each section; with no available coupons an empty placeholder row is shown
        private int getRowType(int position) {
            // With 2 available and 3 unavailable: position 0 is a header, 1–2 are coupons, 3 is a
            // header and 4–6 are none. With none available: 0 is a header, 1 is a coupon-type
            // placeholder, 2 is a header and 3 onward are none.
            int available = getAvailableCount();
            int unavailable = getUnavailableCount();
            if (available == 0 && unavailable == 0) {
                return typeHeader;
            }
            if (available != 0 && unavailable != 0) {
                if (position == 0 || position == available + 1) {
                    return typeHeader;
                } else if (position <= available) {
                    return typeCoupon;
                }
                return typeNone;
            } else if (available == 0) {
                if (position == 0 || position == 2) {
                    return typeHeader;
                } else if (position == 1) {
                    return typeCoupon;
                }
                return typeNone;
            } else {
                if (position == 0) {
                    return typeHeader;
                }
                return typeCoupon;
            }
        }

        @Override
        public Coupon getItem(int position) {
            // Coupon rows shift by one for the header. With none available, position 1 becomes
            // index 0, fails the count check and returns null, which getCouponView draws as the
            // placeholder. Unavailable rows subtract the rows before them: with 2/3, position 4 −
            // (2+2) = index 0; with none available, 3 − 3 = 0.
            int availableCount = getAvailableCount();
            int mRowType = getRowType(position);
            if (mRowType == typeHeader) {
                return null;
            } else if (mRowType == typeCoupon) {
                position -= 1;
                if (availableCount != 0 && position < availableCount) {
                    return availableList.get(position);
                }
                return null;
            } else {
                position -= availableCount == 0 ? 3 : (availableCount + 2);
                return unavailableList.get(position);
            }
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable across data changes.
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return Math.abs(getRowType(position));
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            int rowType = getRowType(position);
            if (rowType == typeHeader) {
                return getHeaderView(position, convertView, parent);
            }
            return getCouponView(position, rowType == typeCoupon, convertView, parent);
        }

        /**
         * Rows are inflated without a parent, and the holder is cached in the tag so recycled rows
         * skip the lookups.
         */
        private View getCouponView(int position, boolean isAvailable, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_coupon, null);
                convertView.setTag(new CouponViewHolder(convertView));
            }
            final CouponViewHolder holder = (CouponViewHolder) convertView.getTag();
            final Coupon coupon = getItem(position);
            // A null item is the no-available placeholder: it hides the content and the checkbox
            // and drops any click listener left from reuse.
            if (coupon == null) {
                holder.placeholderView.setVisibility(View.VISIBLE);

                holder.contentContainer.setVisibility(View.GONE);
                holder.checkBox.setVisibility(View.GONE);

                convertView.setOnClickListener(null);
                return convertView;
            }
            holder.contentContainer.setVisibility(View.VISIBLE);
            holder.placeholderView.setVisibility(View.GONE);
            // Unavailable rows use INVISIBLE rather than GONE, so the checkbox still takes up its
            // space.
            holder.checkBox.setVisibility(isAvailable && !readOnly ? View.VISIBLE : View.INVISIBLE);
            ImageLoader.loadUrl(context, coupon.getBackground_image_url())
                    .placeholder(R.drawable.bg_wave)
                    .error(R.drawable.bg_wave).into(holder.backgroundView);

            // The listener is removed before the checked state is set, so binding a recycled row
            // does not run the previous row's listener and change the selection.
            holder.checkBox.setOnCheckedChangeListener(null);
            // The bound box becomes selectedCheckBox and any previously tracked box is unchecked,
            // so only one visible box shows as checked.
            if (coupon.equals(selectedCoupon)) {
                if (selectedCheckBox != null) {
                    selectedCheckBox.setChecked(false);
                }
                selectedCheckBox = holder.checkBox;
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // When switching, unchecking the previous box runs that box's own listener
                    // first, so onCouponSelected receives null and then the new coupon. Unchecking
                    // clears the selection entirely.
                    if (isChecked) {
                        if (selectedCheckBox != null && !selectedCheckBox.equals(holder.checkBox)) {
                            selectedCheckBox.setChecked(false);
                        }
                        selectedCheckBox = holder.checkBox;
                        selectedCoupon = coupon;
                    } else {
                        selectedCoupon = null;
                        selectedCheckBox = null;
                    }
                    onCouponSelected(selectedCoupon);
                    updateHeader();
                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps on unavailable rows show the reason instead of toggling the box.
                    if (isAvailable) {
                        toggleCheckBox(coupon, holder.checkBox);
                    } else {
                        showUnavailableMessage(coupon);
                    }
                }
            });

            int tintColor = ColorPalette.getPaletteColor(coupon.getColor());
            holder.titleView.setText(coupon.getTitle());
            holder.titleView.setTextColor(tintColor);
            holder.summaryView.setText(coupon.getSummary());
            // Times are stored in seconds and multiplied by 1000 to get milliseconds; unactivated
            // coupons get a prefix that marks the range as the activation period.
            long start_time = coupon.getStart_time() * 1000L, end_time = coupon.getEnd_time() * 1000L;
            String time = TimeUtils3.formatDateTime(start_time) + " 至 " + TimeUtils3.formatDateTime(end_time);
            if (coupon.getActivation_status() == Coupon.ActivationStatus.UNACTIVATED) {
                time = "激活期：" + time;
            }
            holder.timeView.setText(time);
            Spannable discountText;
            // Absolute amounts are shown without decimals, except oil-order coupons with a
            // fraction: 5.5 gives scale 1, shown as "¥5.5".
            if (coupon.getDiscount_type() == Coupon.DiscountType.DISCOUNT_ABSOLUTE) {
                double discountAbs = coupon.getDiscount_absolute();
                int scale = 0;
                if (coupon.getCoupon_type() == Coupon.CouponType.OIL_ORDER) {
                    if (discountAbs - (int) discountAbs > 0) {
                        scale = 1;
                    }
                }
                String discount = "\uffe5" + MartinStringUtils.formatDecimal(discountAbs, scale);

                discountText = new SpannableString(discount);
                // The size span starts at index 1, so it enlarges the digits but not the leading
                // currency sign.
                discountText.setSpan(new RelativeSizeSpan(2.7f), 1, discount.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            } else {
                // The percentage off becomes a tenths rating: 15 gives (1 − 0.15) × 10 = 8.5,
                // shown as "8.5折"; 20 gives 8.0, scale 0, shown as "8折". BigDecimal rounds half-up
                // to one decimal to strip float noise first.
                double value = (1 - coupon.getDiscount_percentage() / 100.0) * 10;
                value = new BigDecimal(value).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                int scale = 0;
                if (Math.abs(value - Math.floor(value)) > 0) {
                    scale = 1;
                }
                String discount = MartinStringUtils.formatDecimal(value, scale) + "折";
                discountText = new SpannableString(discount);
                // The size span ends before the last character, leaving the suffix at normal size.
                discountText.setSpan(new RelativeSizeSpan(2.7f), 0, discount.length() - 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                int colorGray = getResources().getColor(R.color.me_pink);
                discountText.setSpan(new ForegroundColorSpan(colorGray), 0, discount.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            // For both discount kinds this tint span covers the whole text.
            discountText.setSpan(new ForegroundColorSpan(tintColor), 0, discountText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            holder.discountView.setText(discountText);

            // The cap is shown only when it is positive, with two decimals.
            if (coupon.getMax_discount() > 0) {
                holder.maxDiscountView.setVisibility(View.VISIBLE);
                holder.maxDiscountView.setTextColor(tintColor);
                holder.maxDiscountView.setText("最高抵扣" + MartinStringUtils.formatDecimal(coupon.getMax_discount(), 2) + "元");
            } else {
                holder.maxDiscountView.setVisibility(View.GONE);
            }
            onBindView(convertView, coupon, position, isAvailable);
            return convertView;
        }


        /**
         * Position 0 is always the available-section header, even above the placeholder; any other
         * header position is the unavailable section. Header rows keep no holder, and their view
         * type of 0 keeps them from being recycled as coupon rows.
         */
        private View getHeaderView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_coupon_header, null);
            }
            TextView headerView = convertView.findViewById(R.id.text);
            if (position == 0) {
                convertView.setBackgroundColor(getResources().getColor(R.color.me_pink));
                headerView.setText("当前可用优惠券");
            } else {
                convertView.setBackgroundColor(Color.LTGRAY);
                headerView.setText("暂不可用优惠券");
            }
            return convertView;
        }

    }

    /**
     * badgeView, iconView, availableStationTv and activationIv are looked up here but the base
     * binding never touches them; onBindView can reach them through convertView's tag.
     */
    public static class CouponViewHolder {
        public View itemView;
        public TextView titleView, summaryView, timeView, discountView;
        public TextView badgeView;
        public TextView availableStationTv;
        public ImageView activationIv;
        public TextView maxDiscountView;
        public ImageView backgroundView, iconView;
        public CheckBox checkBox;
        public View contentContainer;
        public View placeholderView;

        CouponViewHolder(View convertView) {
            itemView = convertView;
            titleView = convertView.findViewById(R.id.coupon_title);
            summaryView = convertView.findViewById(R.id.coupon_summary);
            timeView = convertView.findViewById(R.id.time);
            discountView = convertView.findViewById(R.id.discount);
            maxDiscountView = convertView.findViewById(R.id.max_discount);
            badgeView = convertView.findViewById(R.id.badge);
            placeholderView = convertView.findViewById(R.id.placeholder_container);
            backgroundView = convertView.findViewById(R.id.background);
            checkBox = convertView.findViewById(R.id.check_box);
            contentContainer = convertView.findViewById(R.id.content_container);
            iconView = convertView.findViewById(R.id.coupon_icon);
            availableStationTv = convertView.findViewById(R.id.available_station);
            activationIv = convertView.findViewById(R.id.activation_label);
        }
    }

    /**
     * createTask runs first; the two getters are read only after that task succeeds, and all three
     * are declared non-null.
     */
    public interface CouponDataSource {
        @NonNull
        ApiTask createTask();

        @NonNull
        List<Coupon> getAvailableCoupons2();

        @NonNull
        List<Coupon> getUnavailableCoupons2();
    }

    /**
     * Called on every initCoupons, retries included.
     */
    protected abstract CouponDataSource createDataSource();

}
