/*
 * Runs a refuelling payment screen. It loads one oil station, lets the user pick a fuel grade, a
 * pump number and an amount, fetches matching ordinary and member coupons, and shows the resulting
 * price before passing the order to a confirmation dialog. A single RefuelOrder instance is the
 * shared state: the grade adapter, the text watcher, the coupon picker results and the task
 * callbacks all write into it, then call refreshFee and refreshPriceViews to redraw. Station data
 * flows from fetchStations through StationFetchCallback, fillOrderFromStation and
 * refreshStationInfo, then through OilAdapter.select and requestCouponDiscount to PaymentCallback.
 * Coupon slots are filled only when empty, so every path that wants new coupons clears them first.
 */
package cn.briletia.martin.activity.refuel;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.briletia.account.activity.login.LoginActivity;
import cn.briletia.account.activity.login.LoginDispatchActivity;
import cn.briletia.account.activity.login.RegistActivity;
import cn.briletia.account.activity.membership.MyMembershipActivity;
import cn.briletia.account.model.User;
import cn.briletia.account.model.beans.Coupon;
import cn.briletia.account.model.beans.VipStatus;
import cn.briletia.account.model.event.UserPairEvent;
import cn.briletia.account.model.session.AccountManager;
import cn.briletia.common.cache.FileCache;
import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.task.BaseTask;
import cn.briletia.location.city.model.ICity;
import cn.briletia.location.manager.LocationManager2;
import cn.briletia.common.widget.AsyncImageView;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseFrameActivity;
import cn.briletia.martin.activity.web.WebViewActivity;
import cn.briletia.martin.model.beans.ShareContent;
import cn.briletia.martin.model.json.oil.OilStationPaymentAd;
import cn.briletia.martin.util.KeyboardVisibilityWatcher;
import cn.briletia.martin.util.StringUtils2;
import cn.briletia.martin.util.TaskUtils;
import cn.briletia.martin.widget.AlwaysMarqueeTextView;
import cn.briletia.martin.widget.dialog.AlertDialog2;
import cn.briletia.oil.activity.RefuelCouponActivity;
import cn.briletia.oil.dialog.ConfirmRefuelOrderDialog;
import cn.briletia.oil.model.Gasoline;
import cn.briletia.oil.model.OilStation;
import cn.briletia.oil.model.RefuelOrder;
import cn.briletia.oil.task.OilCouponListTask;
import cn.briletia.oil.task.OilStationInfoTask;
import cn.briletia.share.ShareEntity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives soft-keyboard open and close events from KeyboardVisibilityWatcher, and routes view
 * clicks through its onClick override by view id.
 */
public class RefuelOrderActivity extends BaseFrameActivity
        implements KeyboardVisibilityWatcher.OnSoftKeyboardListener {
    /**
     * Station the order is built from. It is first set from the intent in initOilStations, then
     * replaced by the fetched station and by the nearby-station picker result.
     */
    OilStation selectedStation;
    private List<OilStation> oilStations;
    private ImageView loadingIcon1;
    private ImageView loadingIcon2;
    private TextView stationNameView;
    Button payButton;
    private KeyboardVisibilityWatcher keyboardHelper;
    EditText amountInput;
    private TextView amountHintView;
    private View progressView;
    private TextView payPriceView;
    private TextView originPriceView;
    private TextView savingView;
    private TextView couponView;
    private Animation loadingAnimation;
    private View deviceNumContainer;
    private AlwaysMarqueeTextView adTitleView;
    private AsyncImageView adImageView;
    private View adContainer;
    private ImageView adCloseButton;
    private OilAdapter oilAdapter;
    private TextView vipCouponView;
    private View vipCouponRow;
    private View vipPrivilegeRow;
    private TextView vipLabelView;
    private TextView deviceNumView;
    /**
     * The coupon query in flight, kept so requestCouponDiscount can hand it to
     * TaskUtils.cancelTask before starting another.
     */
    OilCouponListTask couponTask;
    /**
     * One dialog instance is reused for every opening; showOilNumberDialog checks isAdded so it is
     * not shown while already attached.
     */
    private DeviceNumDialogFragment deviceNumDialog = new DeviceNumDialogFragment();

    User user;
    boolean loggedIn;
    /**
     * The one order object the whole screen edits. Coupon picker results and station data are
     * applied back onto this same instance, and OilAdapter and the callbacks reach it through the
     * activity.
     */
    final RefuelOrder order = new RefuelOrder();
    /**
     * Set to false after a coupon query fails. applyCoupon and applyVipCoupon then show
     * couponErrorText, and onCouponClick turns a click into a retry instead of opening the picker.
     */
    boolean couponEnabled = true;
    /**
     * Stored flag for whether the payment ad is shown. The close button sets it to false, and
     * refreshPaymentAd sets it back to true whenever an ad with a different id arrives.
     */
    private static final String paymentAdVisibleKey = PrefKeys.toKey("key_oil_payment_ad_visible");

    OilStationPaymentAd paymentAd;
    /**
     * Shared static error text for both coupon rows; initViews underlines its whole length.
     */
    private static final SpannableString couponErrorText = new SpannableString("获取优惠券失败，请重试");

    private TextWatcher amountWatcher = new AmountWatcher(this);

    private InputFilter amountFilter = new AmountFilter(this);

    /**
     * Accepts either a list extra or a single-station extra. A lone station is wrapped in a
     * one-element list, and the first entry becomes the selected station. If neither extra exists,
     * both fields stay null and getOilStationId falls back to the id extra.
     */
    private void initOilStations() {
        oilStations = (List<OilStation>) getIntent().getSerializableExtra("extra_oil_stations");
        // 当前的油站页面只传一个油站
        OilStation station = (OilStation) getIntent().getSerializableExtra("extra_oil_station");
        if (oilStations == null && station != null) {
            oilStations = new ArrayList<>();
            oilStations.add(station);
        }
        if (oilStations != null && oilStations.size() > 0) {
            selectedStation = oilStations.get(0);
        }
    }

    /**
     * Id for the station query. The selected station's id wins, then the id extra, and -1 is
     * returned when neither exists.
     */
    private int getOilStationId() {
        int id = -1;
        if (selectedStation != null) {
            id = selectedStation.getOil_station_id();
        } else if (getIntent().hasExtra("extra_oil_station_id")) {
            id = getIntent().getIntExtra("extra_oil_station_id", -1);
        }
        return id;
    }

    /**
     * Registers for UserPairEvent and watches the root view for keyboard changes; detachListeners
     * undoes both in onDestroy.
     */
    private void attachListeners() {
        EventBus.getDefault().register(this);

        keyboardHelper = new KeyboardVisibilityWatcher(findViewById(R.id.main_content)
                .getRootView());
        keyboardHelper.setListener(this);
    }

    private void detachListeners() {
        EventBus.getDefault().unregister(this);
        keyboardHelper.unregister();
    }

    /**
     * Copies city, station and entry-point data from selectedStation into the order, so
     * selectedStation must be set first. The user's selected city is preferred over the located
     * one.
     */
    final void fillOrderFromStation() {
        ICity currentCity = LocationManager2.getInstance().getSelectedCity();
        if (currentCity == null) {
            currentCity = LocationManager2.getInstance().getLocatedCity();
        }
        order.setCity_id(currentCity.getId());
        // The modulo keeps only the low six decimal digits of the id: 12345678 becomes 345678,
        // while 1234 stays 1234.
        order.setOil_station_id(selectedStation.getOil_station_id() % 1000000);
        order.setStation_name(selectedStation.getName());
        order.setDirect_payment_available(selectedStation.isDirect_payment_available());
        order.setSalesman_id(getIntent().getIntExtra("extra_oil_station_salesman_id", -1));
        order.setOrderOrigin(getIntent().getStringExtra("extra_order_origin"));
    }

    /**
     * Shows the small member icon to the right of the label only for a member; otherwise all
     * compound drawables are cleared.
     */
    final void updateVipIcon() {
        if (!isVip()) {
            vipLabelView.setCompoundDrawables(null, null, null, null);
        } else {
            vipLabelView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_vip_small, 0);
        }
    }

    private boolean isVip() {
        return AccountManager.getInstance().getUser().getVip() == VipStatus.YES;
    }

    /**
     * Redraws the paid price, the struck-through original price and the savings line from the
     * order's current fees. Savings are split into two parts: the member coupon's discount is the
     * member share, and the rest of origin minus pay is the ordinary share.
     */
    final void refreshPriceViews() {
        double pay = order.getWeiche_fee();
        double origin = order.getOrigin_fee();
        payPriceView.setText(StringUtils2.formatPriceText("￥" +
                StringUtils2.formatNumber(pay, 2)));

        // When there is no discount, the original price becomes INVISIBLE rather than GONE, so the
        // row keeps its space.
        if (pay < origin) {
            originPriceView.setVisibility(View.VISIBLE);
            originPriceView.setText("￥" +
                    StringUtils2.formatNumber(origin, 2));
        } else {
            originPriceView.setVisibility(View.INVISIBLE);
        }

        double singleCouponDiscount = 0;
        if (order.getVipCoupon() != null &&
                order.getVip_coupon_discount() > 0)
            singleCouponDiscount = order.getVip_coupon_discount();

        // Example: an original fee of 200, a paid fee of 180 and a member coupon worth 5 give an
        // ordinary share of 200 - 180 - 5 = 15. The text then shows both parts joined by a plus
        // sign.
        double groupCouponDiscount = origin - pay - singleCouponDiscount;

        savingView.setVisibility(View.VISIBLE);
        String groupCouponDiscountText = "￥" + StringUtils2.formatNumber(groupCouponDiscount, 2);
        String singleCouponDiscountText = "￥" + StringUtils2.formatNumber(singleCouponDiscount, 2)
                + "金卡专享";
        String text;
        // If neither share is positive, the savings line is hidden, though its text is still set
        // to the bare prefix.
        if (groupCouponDiscount > 0 && singleCouponDiscount > 0)
            text = "微车为您节省：" +
                    groupCouponDiscountText + "+" + singleCouponDiscountText;
        else if (groupCouponDiscount > 0)
            text = "微车为您节省：" +
                    groupCouponDiscountText;
        else if (singleCouponDiscount > 0)
            text = "微车为您节省：" +
                    singleCouponDiscountText;
        else {
            savingView.setVisibility(View.GONE);
            text = "微车为您节省：";
        }
        savingView.setText(text);
    }

    private void openMembership() {
        startActivity(new Intent(this, MyMembershipActivity.class));
    }

    /**
     * A fuel grade must be chosen first because the pump list comes from the grade. The listener
     * is set on every opening so the choice lands in setDeviceNum.
     */
    private void showOilNumberDialog() {
        if (StringUtils2.isEmpty(order.getOil_name())) {
            ToastUtils.makeText(this, "请先选择加油油号~").show();
        } else {
            deviceNumDialog.setListener(new DeviceNumListener(this));
            if (!deviceNumDialog.isAdded())
                deviceNumDialog.show(getSupportFragmentManager(), null);
        }
    }

    /**
     * Request code 4 comes back to onActivityResult, which takes the first returned station and
     * fetches it again.
     */
    private void openNearbyStations() {
        Intent intent = new Intent(this, NearbyOilStationActivity.class);
        intent.putExtra("extra_oil_stations", (Serializable) oilStations);
        startActivityForResult(intent, 4);
    }

    private void showPriceSummaryDialog() {
        AlertDialog2.Builder builder = new AlertDialog2.Builder(this);
        builder.setTitle2("微车价").setMessage(order.getOilWeichePriceSummary())
                .setPositiveButton("知道了", null);
        builder.show();
    }

    /**
     * Does nothing without a url. Share extras are added only when a share url is set, and the
     * share image is attached only if FileCache returns a file for its url.
     */
    private void openPaymentAd() {
        if (StringUtils2.isEmpty(paymentAd.getUrl())) return;

        Intent intent = new Intent(this,
                WebViewActivity.class);
        intent.putExtra("extra_url", paymentAd.getUrl());
        intent.putExtra("extra_title", paymentAd.getTitle());

        String shareUrl = paymentAd.getShare_url();
        if (!StringUtils2.isEmpty(shareUrl)) {
            ShareContent content = new ShareContent();
            content.setType(ShareEntity.Type.WEBVIEW)
                    .setUrl(shareUrl)
                    .setTitle(paymentAd.getShare_title());

            File file = FileCache.getInstance(this).getFile(paymentAd.getShare_image_url());
            if (file != null)
                content.setImageByLocalRes(file.getAbsolutePath());

            intent.putExtra("extra_share_content", content);
            intent.putExtra("extra_share_enabled", true);
        }

        startActivity(intent);
    }

    /**
     * Loads the station quietly, with no progress view or error toast. StationFetchCallback
     * handles both outcomes, and a failure or empty result shows showOrderError.
     */
    final void fetchStations() {
        OilStationInfoTask task = new OilStationInfoTask(this, getOilStationId());
        task.setShowProgress(false);
        task.setShowErrorToast(false);
        task.setCallback(new StationFetchCallback(this, task));
        task.execute();
    }

    /**
     * The dialog's button finishes the activity through OrderErrorListener, so the user cannot
     * stay on a screen without a valid station.
     */
    final void showOrderError() {
        AlertDialog2.Builder builder = new AlertDialog2.Builder(this);
        builder.setMessage("抱歉，订单信息有误，请重新扫码哦~")
                .setPositiveButton("知道了", new OrderErrorListener(this));
        builder.show();
    }

    /**
     * Applies a fetched station to the screen: payment ad, name, grade buttons, member rows and
     * coupon entry text, then refreshFee. OilAdapter.setOils selects a grade, and select also
     * calls refreshFee. requestCouponDiscount passes any earlier task to TaskUtils.cancelTask
     * before starting a new one.
     */
    final void refreshStationInfo() {
        if (selectedStation == null) return;

        paymentAd = selectedStation.getFirstPaymentAd();
        refreshPaymentAd();

        stationNameView.setText(selectedStation.getName());
        oilAdapter.setOils(selectedStation.getOils());

        // Member rows appear only for stations that offer the privilege, and the member coupon
        // text is reset to its default label.
        if (selectedStation.isVip_privilege_available()) {
            vipPrivilegeRow.setVisibility(View.VISIBLE);
            vipCouponRow.setVisibility(View.VISIBLE);
            setVipCouponText(null, 0);
        } else {
            vipPrivilegeRow.setVisibility(View.GONE);
            vipCouponRow.setVisibility(View.GONE);
        }

        setCouponText(selectedStation.getCoupon_list_entry(), 0xff333333);
        refreshFee();
    }

    /**
     * Hides the ad when there is none or it is not valid. A closed ad stays hidden until one with
     * a different id arrives: the stored id is compared, and on a change it is overwritten and the
     * visible flag is forced back to true.
     */
    final void refreshPaymentAd() {
        if (paymentAd == null || !paymentAd.isValid()) {
            adContainer.setVisibility(View.GONE);
            return;
        }

        if (PreferenceUtils.getInt(
                "key_oil_station_payment_ad_id") !=
                paymentAd.getOil_station_payment_ad_id()) {
            PreferenceUtils.putInt(
                    "key_oil_station_payment_ad_id",
                    paymentAd.getOil_station_payment_ad_id());
            PreferenceUtils.putBoolean(paymentAdVisibleKey, true);
        }
        if (PreferenceUtils.getBoolean(paymentAdVisibleKey, true)) {
            adContainer.setVisibility(View.VISIBLE);
            adTitleView.setText(paymentAd.getTitle());
            // The image and close button are shown only when getFrom_where() returns 0; otherwise
            // only the title line remains.
            boolean hasImage = paymentAd.getFrom_where() == 0;
            if (hasImage) {
                adImageView.setImageUrl(paymentAd.getImage_url());
                adImageView.setVisibility(View.VISIBLE);
                adCloseButton.setVisibility(View.VISIBLE);
            } else {
                adImageView.setVisibility(View.GONE);
                adCloseButton.setVisibility(View.GONE);
            }
        } else {
            adContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The progress view is visible only while the soft keyboard is open.
     */
    @Override
    public void onSoftKeyboardOpened(int keyboardHeight) {
        progressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSoftKeyboardClosed() {
        progressView.setVisibility(View.GONE);
    }

    /**
     * Keyed by user id, so each account remembers its own last fuel grade.
     */
    final String getOilNumKey() {
        return "key_oil_num_" + AccountManager.getInstance().getUserId();
    }

    final boolean isLoggedIn() {
        return AccountManager.getInstance().isLoggedIn();
    }

    /**
     * Logged-out users get empty coupon slots and default texts at once. Logged-in users trigger a
     * server query, and its callback fills both slots.
     */
    final void refreshFee() {
        if (!isLoggedIn()) {
            applyCoupon(null, 0, 0);
            applyVipCoupon(null, 0, 0);
        } else {
            requestCouponDiscount();
        }
    }

    /**
     * With nothing typed, the query uses 10000, the same upper bound validateAmount enforces, in
     * place of an empty amount. The pay button stays unclickable until PaymentCallback.done runs
     * on success or failure.
     */
    private void requestCouponDiscount() {
        TaskUtils.cancelTask(couponTask);
        boolean hasUserInput = amountInput.length() > 0;
        double money = hasUserInput ? order.getOrigin_fee() : 10000;

        couponTask = new OilCouponListTask(this, order.getOil_name(),
                money, order.getOil_station_id(), order.getCity_id(),
                order.isDirect_payment_available(), 0);
        couponTask.setCallback(new PaymentCallback(this));
        startLoadingAnimation();
        payButton.setClickable(false);
        couponTask.execute();
    }

    /**
     * Both spinners share one Animation instance, and stopLoadingAnimation clears and hides them
     * again.
     */
    private void startLoadingAnimation() {
        loadingIcon1.setVisibility(View.VISIBLE);
        loadingIcon2.setVisibility(View.VISIBLE);
        loadingIcon1.setAnimation(loadingAnimation);
        loadingIcon2.setAnimation(loadingAnimation);
        loadingAnimation.start();
    }

    /**
     * Returns null for a null or empty list, otherwise the first coupon; this is how default
     * coupons are chosen.
     */
    private Coupon pickFirstCoupon(List<Coupon> availableCoupons) {
        if (availableCoupons == null || availableCoupons.size() == 0)
            return null;
        return availableCoupons.get(0);
    }

    /**
     * Sets the ordinary coupon and its row text. While logged in, it returns at once if the order
     * already holds a coupon, so callers clear the slot first to replace it. The text becomes the
     * error after a failed query, the discount for a chosen coupon, or a count of usable, unusable
     * or no coupons. When logged out, the text stays null and setCouponText falls back to the
     * station entry. Price views are redrawn on every path except the early return.
     */
    private void applyCoupon(Coupon coupon, int available, int unavailable) {
        CharSequence text = null;
        int color = -5066062;
        if (isLoggedIn()) {
            if (order.getCoupon() != null) return;
            order.setCoupon(coupon);
            if (!couponEnabled) {
                text = couponErrorText;
            } else if (coupon != null) {
                // Before any amount is typed, the coupon's own absolute discount is shown. After
                // typing, the order's computed discount for the real amount is used instead.
                double discount = coupon.getDiscount_absolute();
                if (amountInput.length() > 0) {
                    discount = order.getCoupon_discount();
                }
                color = -13421773;
                text = "减" + StringUtils2.formatNumber(discount, 2) + "元";
            } else if (available > 0) {
                color = -13421773;
                text = available + "张可用优惠券";
            } else if (unavailable > 0) {
                text = "暂无可用优惠券";
            } else {
                text = "暂无优惠券";
            }
        } else {
            order.setCoupon(null);
            color = -13421773;
        }
        setCouponText(text, color);
        refreshPriceViews();
    }

    /**
     * Shows the pump row only for grades that have pump numbers. An earlier pump choice survives
     * only when the same grade is picked again and its number is still in the list; otherwise no
     * pump is selected and the dialog gets index -1.
     */
    private void updateDeviceNums(Gasoline oil) {
        String[] nums = oil.getDevice_nums();
        boolean hasNums = nums != null && nums.length > 0;
        deviceNumContainer.setVisibility(hasNums ? View.VISIBLE : View.GONE);

        if (!hasNums) {
            // Clears the cached field, the order's device number and the view.
            setDeviceNum(null);
            return;
        }

        int index = -1;
        String oilName = order.getOil_name();
        // Here lastOilName still holds the previously picked grade, because select updates it only
        // after this call, while the order already holds the new grade. Example: picking 95 again
        // after pump 3 of 95 keeps pump 3, but switching to 92 clears it.
        if (StringUtils2.isNotEmpty(oilName) && oilName.equals(lastOilName)) {
            for (int i = 0; i < nums.length; i++)
                if (nums[i].equals(deviceNum)) {
                    index = i;
                    break;
                }
        }
        setDeviceNum(index == -1 ? null : nums[index]);
        deviceNumDialog.setDeviceNums(nums, index);
    }

    /**
     * Opens LoginDispatchActivity with the target class and any given extras, instead of opening
     * the target directly.
     */
    private void startActivityAfterLogin(Class<?> clazz, Bundle bundle) {
        Intent intent = new Intent(this,
                LoginDispatchActivity.class);
        intent.putExtra(LoginDispatchActivity.EXTRA_TARGET_CLASS, clazz);
        if (bundle != null)
            intent.putExtras(bundle);
        startActivity(intent);
    }

    final void stopLoadingAnimation() {
        loadingIcon1.clearAnimation();
        loadingIcon1.setVisibility(View.INVISIBLE);
        loadingIcon2.clearAnimation();
        loadingIcon2.setVisibility(View.INVISIBLE);
    }

    /**
     * Requires non-empty text and an original fee from 0.01 to 10000 inclusive. For example, 0 or
     * 10000.5 shows the range toast and turns the input to the warning color.
     */
    private boolean validateAmount() {
        if (StringUtils2.isEmpty(amountInput.getText().toString())) {
            ToastUtils.makeText(this, "请输入加油金额").show();
            return false;
        }

        double money = order.getOrigin_fee();
        if (money > 10000 || money < 0.01) {
            ToastUtils.makeText(this, "加油金额已超出安全支付范围，请确认").show();
            amountInput.setTextColor(getResources().getColor(R.color.money_color));
            return false;
        }

        return true;
    }

    /**
     * Checks in this order: a pump number when the pump row is visible, then the amount, then
     * login. Only a logged-in user with a valid amount reaches the confirmation dialog.
     */
    private void onPayClicked() {
        if (StringUtils2.isEmpty(order.getDevice_num()) &&
                deviceNumContainer.getVisibility() == View.VISIBLE) {
            ToastUtils.makeText(this, "请选择油枪号").show();
        } else {
            if (!validateAmount()) return;
            if (!isLoggedIn()) showLoginPrompt();
            else createOrder();
        }
    }

    /**
     * The dialog receives the shared order and the selected station, so it sees whatever coupons
     * and pump are currently set.
     */
    private void createOrder() {
        // 确认并支付订单
        ConfirmRefuelOrderDialog dialog = new ConfirmRefuelOrderDialog(this);
        dialog.setOrderAndStation(order, selectedStation);
        dialog.show();
    }

    /**
     * The positive button and the divider are restyled only after show(), looking them up by id in
     * the shown dialog. Login and register each dismiss the prompt before opening their screen.
     */
    private void showLoginPrompt() {
        AlertDialog2 builder = new AlertDialog2(this);
        builder.setTitle("提示");
        builder.setMessage("为了保障您的资金安全，请先登录或注册微车账户哦");
        builder.setPositiveButton("登录", new LoginClickListener(this, builder));
        builder.setNegativeButton("免费注册", new RegisterClickListener(this, builder));
        builder.show();

        TextView positiveButton = builder.findViewById(
                R.id.positiveButton);
        positiveButton.setTextColor(getResources().getColor(R.color.money_text_gun));
        builder.findViewById(R.id.positiveButton)
                .setBackgroundResource(R.drawable.btn_base_selector_gun);
        builder.findViewById(R.id.dialog_left_button_divider)
                .setBackgroundColor(getResources().getColor(R.color.money_border_gun));
    }

    /**
     * Mirror of applyCoupon for the member slot, except it acts only for logged-in members; anyone
     * else has the member coupon cleared and gets the default member label. With a coupon set, the
     * shown discount is the order's computed member discount, not the coupon's own value.
     */
    final void applyVipCoupon(Coupon coupon, int available, int unavailable) {
        CharSequence text = null;
        int color = -5066062;
        if (isLoggedIn() && isVip()) {
            if (order.getVipCoupon() != null) return;
            order.setVipCoupon(coupon);
            if (!couponEnabled) {
                text = couponErrorText;
            } else if (coupon != null) {
                double discount = order.getVip_coupon_discount();
                color = -13421773;
                text = "减" + StringUtils2.formatNumber(discount, 2) + "元";
            } else if (available > 0) {
                color = -13421773;
                text = available + "张可用优惠券";
            } else if (unavailable > 0) {
                text = "暂无可用优惠券";
            } else {
                text = "暂无优惠券";
            }
        } else {
            order.setVipCoupon(null);
            color = -13421773;
        }

        setVipCouponText(text, color);
        refreshPriceViews();
    }

    /**
     * Runs after each accepted edit. Both coupons are cleared first so the following query can
     * refill them. Text that does not parse, such as an empty field after deleting, sets the fee
     * to 0. Above 10000, the fee is still stored, but the input and hint turn to the warning
     * color.
     */
    private void onAmountChanged(CharSequence s) {
        order.setCoupon(null);
        order.setVipCoupon(null);
        try {
            double val = Double.valueOf(s.toString());
            if (val > 10000) {
                amountInput.setTextColor(getResources().getColor(R.color.money_color));
                amountHintView.setText("已超过最高加油金额，请修改");
                amountHintView.setTextColor(getResources().getColor(R.color.money_color));
            } else {
                amountHintView.setText("请输入加油金额");
                amountHintView.setTextColor(getResources().getColor(R.color.refuel_amount_hint));
                amountInput.setTextColor(getResources().getColor(R.color.refuel_amount_text));
            }
            order.setOrigin_fee(val);
        } catch (NumberFormatException e) {
            order.setOrigin_fee(0);
        }
        refreshFee();
        refreshPriceViews();
    }

    /**
     * Keeps the view, the order's pump number and the cached deviceNum in step. Null or empty
     * shows the unselected placeholder with a border and centered text.
     */
    private void setDeviceNum(String deviceNum) {
        if (StringUtils2.isNotEmpty(deviceNum)) {
            deviceNumView.setText(deviceNum + "号");
            deviceNumView.setTextColor(getResources().getColor(R.color.device_num_text));
            deviceNumView.setBackgroundResource(0);
            deviceNumView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        } else {
            deviceNumView.setText("未选择");
            deviceNumView.setTextColor(getResources().getColor(R.color.device_num_hint));
            deviceNumView.setBackgroundResource(R.drawable.edit_text_border);
            deviceNumView.setGravity(Gravity.CENTER);
        }
        order.setDevice_num(deviceNum);
        this.deviceNum = deviceNum;
    }

    /**
     * Empty text falls back to the station's coupon entry, or to a fixed slogan when there is no
     * station or entry, and the given color is replaced by a fixed one.
     */
    private void setCouponText(CharSequence text, int color) {
        if (text == null || text.length() <= 0) {
            text = selectedStation == null || !StringUtils2.isNotEmpty(selectedStation.getCoupon_list_entry())
                    ? "价格立减 服务不减" : selectedStation.getCoupon_list_entry();
            color = -13421773;
        }
        couponView.setText(text);
        couponView.setTextColor(color);
    }

    /**
     * Empty text falls back to the fixed member label with a fixed color.
     */
    private void setVipCouponText(CharSequence text, int color) {
        if (text == null || text.length() <= 0) {
            text = "金卡会员专享";
            color = -13421773;
        }

        vipCouponView.setText(text);
        vipCouponView.setTextColor(color);
    }

    /**
     * After a failed coupon query, a click clears both coupon texts and retries through refreshFee
     * instead of opening the picker.
     */
    private void onCouponClick(boolean isVipCoupon) {
        if (couponEnabled) {
            openCouponPicker(isVipCoupon);
        } else {
            vipCouponView.setText("");
            couponView.setText("");
            refreshFee();
        }
    }


    /**
     * Passes the typed-amount flag, the order, the current coupon of the clicked kind, and a type
     * of 2 for member or 1 for ordinary. Request code 5 or 3 tells onActivityResult which slot to
     * fill.
     */
    private void openCouponPicker(boolean isVipCoupon) {
        Intent intent = new Intent(this, RefuelCouponActivity.class);
        intent.putExtra("extra_has_user_input", amountInput.length() > 0);
        intent.putExtra("extra_refuel_order", order);

        intent.putExtra("extra_selected_coupon",
                isVipCoupon ? order.getVipCoupon() : order.getCoupon());
        intent.putExtra("extra_coupon_type",
                isVipCoupon ? 2 : 1);
        startActivityForResult(intent,
                isVipCoupon ? 5 : 3);
    }

    /**
     * Pump number last chosen, compared against a grade's pump list in updateDeviceNums.
     */
    private String deviceNum;
    /**
     * Grade chosen before the current select call; updateDeviceNums compares it with the order's
     * new grade.
     */
    String lastOilName;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_refuel_order;
    }

    /**
     * Finds the views and wires the amount input. oilAdapter is created last and is used by
     * refreshStationInfo once a station arrives.
     */
    @Override
    protected void initViews() {
        super.initViews();

        setTitle("订单详情");
        initOilStations();

        couponErrorText.setSpan(new UnderlineSpan(), 0, couponErrorText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        vipCouponView = findViewById(R.id.vip_coupon);
        progressView = findViewById(R.id.progress);
        amountHintView = findViewById(R.id.amount_hint);

        originPriceView = findViewById(R.id.origin_pay_money);
        // The strike-through flag marks the original price as crossed out beside the paid price.
        originPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        couponView = findViewById(R.id.coupon);

        loadingIcon1 = findViewById(R.id.coupon_loading_icon_1);
        loadingIcon2 = findViewById(R.id.coupon_loading_icon);
        loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.loading_rotate);

        deviceNumContainer = findViewById(R.id.device_nums_container);

        stationNameView = findViewById(R.id.station_name);
        payButton = findViewById(R.id.pay_button);
        amountInput = findViewById(R.id.amount_input);
        // Input is capped at 7 characters and held to AmountFilter's decimal rules; amountWatcher
        // then reacts to each accepted change.
        amountInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(7), amountFilter});
        amountInput.addTextChangedListener(amountWatcher);

        payPriceView = findViewById(R.id.pay_money);
        savingView = findViewById(R.id.coupon_hint);
        adContainer = findViewById(R.id.advertisement_container);
        adTitleView = findViewById(R.id.advertisement_title);
        adTitleView.setOnClickListener(this);

        adCloseButton = findViewById(R.id.advertisement_close);
        adCloseButton.setOnClickListener(this);

        // The nearby-stations entry is shown only when more than one station was passed in.
        if (oilStations != null && oilStations.size() > 1) {
            View nearbyEntry = findViewById(R.id.payment_ad_place_oil_logo);
            nearbyEntry.setVisibility(View.VISIBLE);
        }

        adImageView = findViewById(R.id.payment_ad_image);

        deviceNumView = findViewById(R.id.device_num);

        vipCouponRow = findViewById(R.id.vip_coupon_row);
        vipCouponRow.setOnClickListener(this);

        vipPrivilegeRow = findViewById(R.id.vip_privilege_row);
        vipLabelView = findViewById(R.id.vip_label);
        updateVipIcon();

        oilAdapter = new OilAdapter(this);
    }

    /**
     * For results 3 and 5, the matching slot is cleared so the apply method accepts the returned
     * coupon. The other slot's text is then rewritten from the order's computed discount.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        switch (requestCode) {
            case 3:
                if (resultCode == RESULT_OK) {
                    Coupon coupon = (Coupon) data.getSerializableExtra("extra_selected_coupon");
                    List<Coupon> availableCoupons = (ArrayList<Coupon>) data.getSerializableExtra("extra_available_coupons");
                    List<Coupon> unavailableCoupons = (ArrayList<Coupon>) data.getSerializableExtra("extra_unavailable_coupons");
                    order.setCoupon(null);
                    applyCoupon(coupon, availableCoupons.size(), unavailableCoupons.size());
                    if (order.getVipCoupon() != null) {
                        vipCouponView.setText("减" + StringUtils2.formatNumber(order.getVip_coupon_discount(), 2) + "元");
                    }
                }
                break;

            case 5:
                //vip_coupon
                if (resultCode == RESULT_OK) {
                    Coupon coupon = (Coupon) data.getSerializableExtra("extra_selected_coupon");
                    List<Coupon> availableCoupons = (ArrayList<Coupon>) data.getSerializableExtra("extra_available_coupons");
                    List<Coupon> unavailableCoupons = (ArrayList<Coupon>) data.getSerializableExtra("extra_unavailable_coupons");
                    order.setVipCoupon(null);
                    applyVipCoupon(coupon, availableCoupons.size(), unavailableCoupons.size());
                    if (order.getCoupon() != null) {
                        couponView.setText("减" + StringUtils2.formatNumber(order.getCoupon_discount(), 2) + "元");
                    }
                }
                break;

            // Code 4 may come back with no data. Only an OK result carrying stations clears the
            // grade buttons, replaces the list and refetches the first station.
            case 4:
                Serializable stations = data == null ? null
                        : data.getSerializableExtra("extra_oil_stations");
                if (resultCode == RESULT_OK && stations != null) {
                    oilAdapter.clear();
                    oilStations = (List<OilStation>) stations;

                    if (oilStations.size() > 0) {
                        selectedStation = oilStations.get(0);
                        fetchStations();
                    }
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Dispatches by view id; ids not listed go to the base class.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.payment_ad_place_oil_logo:
                openNearbyStations();
                break;

            case R.id.vip_coupon_row:
                onCouponClick(true);
                break;

            case R.id.advertisement_title:
                openPaymentAd();
                break;

            // Closing the ad also stores the hidden flag, which refreshPaymentAd honours until an
            // ad with a new id appears.
            case R.id.advertisement_close:
                adContainer.setVisibility(View.GONE);
                PreferenceUtils.putBoolean(paymentAdVisibleKey, false);
                break;

            case R.id.pay_button:
                onPayClicked();
                break;

            case R.id.device_num_row:
                showOilNumberDialog();
                break;

            case R.id.coupon_row:
                onCouponClick(false);
                break;

            case R.id.origin_pay_label:
                showPriceSummaryDialog();
                break;

            // Logged-out users go through LoginDispatchActivity with the membership page as the
            // target.
            case R.id.base_action_bar_right:
                if (isLoggedIn()) {
                    openMembership();
                } else {
                    startActivityAfterLogin(MyMembershipActivity.class, null);
                }
                break;

            default:
                super.onClick(v);
                break;
        }
    }

    // a screen setting the base screens do not read
    protected boolean showsActionBar() {
        return false;
    }

    /**
     * Takes a snapshot of the user and login state, registers the listeners, then starts the
     * station fetch.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = AccountManager.getInstance().getUser();
        loggedIn = AccountManager.getInstance().isLoggedIn();

        attachListeners();

        fetchStations();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        detachListeners();
    }


    /**
     * 登录状态或会员状态变了：刷新会员图标和优惠
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserChanged(UserPairEvent event) {
        user = AccountManager.getInstance().getUser();
        loggedIn = isLoggedIn();
        // Both slots are cleared so refreshFee can refill them for the new account or member
        // status.
        order.setCoupon(null);
        order.setVipCoupon(null);
        updateVipIcon();
        refreshFee();
    }

    /**
     * Only afterTextChanged does anything, passing the editable to onAmountChanged.
     */
    static class AmountWatcher implements TextWatcher {
        private final RefuelOrderActivity activity;

        AmountWatcher(RefuelOrderActivity activity) {
            this.activity = activity;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            activity.onAmountChanged(s);
        }
    }

    /**
     * 金额最多两位小数
     */
    static class AmountFilter implements InputFilter {
        private final RefuelOrderActivity activity;

        AmountFilter(RefuelOrderActivity activity) {
            this.activity = activity;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Builds the text as it would read after the edit, then rejects the edit by returning
            // an empty string or keeps it by returning null.
            String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                    + dest.subSequence(dend, dest.length());
            int dot = result.indexOf('.');
            // Example: "12.3" plus "4" gives "12.34", with two digits after the dot, so it is
            // kept. Adding "5" gives three digits and is rejected, and so are a leading dot such
            // as ".5" or a second dot.
            if (dot == 0 || (dot >= 0 && (result.length() - dot - 1 > 2 || result.indexOf('.', dot + 1) >= 0))) {
                return "";
            }
            return null;
        }
    }

    /**
     * 油号选择：油站的每种油一个按钮，选中的油号记在用户的偏好里
     */
    static class OilAdapter implements View.OnClickListener {
        private final RefuelOrderActivity activity;
        private final ViewGroup container;
        private List<Gasoline> oils = new ArrayList<>();

        OilAdapter(RefuelOrderActivity activity) {
            this.activity = activity;
            this.container = activity.findViewById(R.id.oils_container);
        }

        /**
         * Rebuilds one button per grade. The first grade is the default, replaced by any grade
         * whose name equals the saved one, and the choice is applied through select. Example:
         * grades 92, 95 and 98 with 95 saved select 95; with nothing saved, 92 is selected.
         */
        void setOils(List<Gasoline> oils) {
            clear();
            if (oils != null) this.oils.addAll(oils);
            Gasoline selected = null;
            String saved = PreferenceUtils.getString(activity.getOilNumKey(), null);
            for (Gasoline oil : this.oils) {
                TextView view = (TextView) activity.getLayoutInflater()
                        .inflate(R.layout.item_refuel_oil, container, false);
                view.setText(oil.getOil_name());
                view.setTag(oil);
                view.setOnClickListener(this);
                container.addView(view);
                if (selected == null || oil.getOil_name().equals(saved)) selected = oil;
            }
            if (selected != null) select(selected);
        }

        void clear() {
            oils.clear();
            container.removeAllViews();
        }

        @Override
        public void onClick(View v) {
            select((Gasoline) v.getTag());
        }

        /**
         * Marks the button whose tag is this very object, clears both coupons, and stores the
         * grade in the order and the preferences. It updates the pumps before setting lastOilName,
         * then refreshes fees and prices.
         */
        private void select(Gasoline oil) {
            for (int i = 0; i < container.getChildCount(); i++) {
                View child = container.getChildAt(i);
                child.setSelected(child.getTag() == oil);
            }
            activity.order.setCoupon(null);
            activity.order.setVipCoupon(null);
            activity.order.setOil(oil);
            PreferenceUtils.putString(activity.getOilNumKey(), oil.getOil_name());
            activity.updateDeviceNums(oil);
            activity.lastOilName = oil.getOil_name();
            activity.refreshFee();
            activity.refreshPriceViews();
        }
    }

    /**
     * Routes the dialog's pump choice into setDeviceNum.
     */
    static class DeviceNumListener implements DeviceNumDialogFragment.OnDeviceNumSelectedListener {
        private final RefuelOrderActivity activity;

        DeviceNumListener(RefuelOrderActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onDeviceNumSelected(String deviceNum) {
            activity.setDeviceNum(deviceNum);
        }
    }

    /**
     * 取回油站后按它填订单；取不到（油站信息有误）时提示重新扫码
     */
    static class StationFetchCallback implements BaseTask.TaskListener {
        private final RefuelOrderActivity activity;
        private final OilStationInfoTask task;

        StationFetchCallback(RefuelOrderActivity activity, OilStationInfoTask task) {
            this.activity = activity;
            this.task = task;
        }

        @Override
        public void onSuccess(BaseTask t, Object result) {
            // The station is read from the task, not from the result argument; a null station is
            // treated like a failure.
            OilStation station = task.getResult();
            if (station == null) {
                activity.showOrderError();
                return;
            }
            // The station is assigned first because fillOrderFromStation and refreshStationInfo
            // both read it.
            activity.selectedStation = station;
            activity.fillOrderFromStation();
            activity.refreshStationInfo();
        }

        @Override
        public void onFail(BaseTask t, Object result) {
            activity.showOrderError();
        }
    }

    /**
     * Closes the screen from the order-error dialog.
     */
    static class OrderErrorListener implements DialogInterface.OnClickListener {
        private final RefuelOrderActivity activity;

        OrderErrorListener(RefuelOrderActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            activity.finish();
        }
    }

    /**
     * 优惠券取回后默认选第一张可用的普通券和会员券；失败时优惠行显示重试
     */
    static class PaymentCallback implements BaseTask.TaskListener {
        private final RefuelOrderActivity activity;

        PaymentCallback(RefuelOrderActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(BaseTask task, Object result) {
            OilCouponListTask couponTask = (OilCouponListTask) task;
            List<Coupon> available = new ArrayList<>(), vipAvailable = new ArrayList<>();
            int unavailable = 0, vipUnavailable = 0;
            // Splits coupons by type: member oil-order coupons go into the member lists and all
            // others into the ordinary ones. Unusable coupons are only counted.
            for (Coupon coupon : couponTask.getAvailableCoupons2()) {
                (isVip(coupon) ? vipAvailable : available).add(coupon);
            }
            for (Coupon coupon : couponTask.getUnavailableCoupons2()) {
                if (isVip(coupon)) vipUnavailable++;
                else unavailable++;
            }
            // couponEnabled is set before the apply calls, because they pick between the error
            // text and coupon text from it.
            activity.couponEnabled = true;
            done();
            activity.applyCoupon(activity.pickFirstCoupon(available), available.size(), unavailable);
            activity.applyVipCoupon(activity.pickFirstCoupon(vipAvailable), vipAvailable.size(), vipUnavailable);
        }

        @Override
        public void onFail(BaseTask task, Object result) {
            // Marks coupons as failed, so both rows show the underlined error and a click retries.
            activity.couponEnabled = false;
            done();
            activity.applyCoupon(null, 0, 0);
            activity.applyVipCoupon(null, 0, 0);
        }

        private boolean isVip(Coupon coupon) {
            return coupon.getCoupon_type() == Coupon.CouponType.VIP_OIL_ORDER;
        }

        /**
         * Stops both spinners and re-enables the pay button, on either outcome.
         */
        private void done() {
            activity.stopLoadingAnimation();
            activity.payButton.setClickable(true);
        }
    }

    /**
     * Dismisses the login prompt and opens the login screen.
     */
    static class LoginClickListener implements DialogInterface.OnClickListener {
        private final RefuelOrderActivity activity;
        private final AlertDialog2 dialog;

        LoginClickListener(RefuelOrderActivity activity, AlertDialog2 dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void onClick(DialogInterface d, int which) {
            dialog.dismiss();
            activity.startActivity(new Intent(activity, LoginActivity.class));
        }
    }

    /**
     * Dismisses the login prompt and opens the registration screen.
     */
    static class RegisterClickListener implements DialogInterface.OnClickListener {
        private final RefuelOrderActivity activity;
        private final AlertDialog2 dialog;

        RegisterClickListener(RefuelOrderActivity activity, AlertDialog2 dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void onClick(DialogInterface d, int which) {
            dialog.dismiss();
            activity.startActivity(new Intent(activity, RegistActivity.class));
        }
    }
}
