/*
 * Shows the screen after a fuel order is paid, and lets the user buy add-on goods from the same
 * station. onCreate reads the paid order from the intent and binds it. It then runs a chain of
 * follow-up dialogs in a fixed order: lottery, station comment, then red-packet share. When the
 * order allows goods, the goods list and the payment account load in parallel. The user picks
 * counts, and a pay channel is chosen by default or by the user; payment may go through a
 * trade-password dialog, and success opens the goods result screen. Shared state ties these
 * together: goodsOrder holds the selection and fee, the load-state fields and loadingAccount drive
 * the spinners, and payChannel with paymentAccount decide validation and labels.
 */
package cn.briletia.martin.activity.oil.pay;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;

import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.rx.request.RequestOptions;
import cn.briletia.common.util.ScreenUtils;
import cn.briletia.common.widget.AsyncImageView;
import cn.briletia.common.widget.DialogHelper;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.map.city.CityManager;
import cn.briletia.martin.Application;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.SafePointActivity;
import cn.briletia.martin.activity.account.BalanceDialog;
import cn.briletia.martin.activity.account.settings.SetTradePasswordActivity;
import cn.briletia.martin.activity.base.BaseActivity3;
import cn.briletia.martin.activity.oil.station.OilStationCommentDialog;
import cn.briletia.martin.activity.web.WebViewActivity;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.model.beans.Coupon;
import cn.briletia.martin.model.beans.ShareContent;
import cn.briletia.martin.model.beans.account.PaymentAccount;
import cn.briletia.oil.model.AwardConfig;
import cn.briletia.martin.model.beans.oil.pay.DirectPaymentOilOrder;
import cn.briletia.martin.model.beans.oil.pay.Goods;
import cn.briletia.martin.model.beans.oil.pay.GoodsList;
import cn.briletia.martin.model.beans.oil.pay.GoodsOrder;
import cn.briletia.martin.model.beans.oil.pay.GoodsOrderItem;
import cn.briletia.martin.model.beans.oil.pay.Lottery;
import cn.briletia.martin.model.beans.oil.pay.OrderHongbao;
import cn.briletia.martin.model.beans.oil.station.OilStationCommentInfo;
import cn.briletia.martin.model.event.oil.OilOrderCompleteEvent;
import cn.briletia.martin.model.repo.UserRepository;
import cn.briletia.martin.servicelog.ServiceLogger;
import cn.briletia.martin.task.account.PaymentAccountTask;
import cn.briletia.martin.task.oil.GoodsListTask;
import cn.briletia.martin.task.oil.GoodsPayTask;
import cn.briletia.martin.task.oil.OilStationCommentConfigTask;
import cn.briletia.martin.task.oil.PayResultQueryTask;
import cn.briletia.martin.util.DialogChain;
import cn.briletia.martin.util.PayTransactionManager;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.martin.util.RemoteConfig;
import cn.briletia.martin.util.ShareHelper;
import cn.briletia.martin.util.StringUtils2;
import cn.briletia.martin.util.TaskUtil;
import cn.briletia.martin.util.WebUrls;
import cn.briletia.martin.widget.dialog.CommonDialog;
import cn.briletia.martin.widget.dialog.LoadingDialog;
import cn.briletia.martin.widget.dialog.ShareDialog;
import cn.briletia.share.ShareCallback;
import cn.briletia.share.ShareChannel;
import cn.briletia.share.ShareEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Also receives item clicks from the lottery dialog through onClick(int). Listener and callback
 * objects are built with this activity, and the non-private final methods are reachable from them
 * within the package.
 */
public class OilOrderSuccessActivity extends BaseActivity3 implements LotteryDialog.OnItemClickListener {
    /**
     * The paid fuel order from the intent. onCreate finishes when it is null, and almost every
     * other method dereferences it without a check.
     */
    DirectPaymentOilOrder order;
    private AwardConfig awardConfig;

    private TextView orderIdText;
    private TextView priceText;
    private TextView oilLabelText;
    private TextView licensePlateText;
    private TextView invoiceText;
    private View noPasswordContainer;
    private Button configurableButton;

    private View goodsView;
    private View goodsContainer;
    private View goodsLoadingContainer;
    private View goodsLoadingView;

    private ViewGroup goodsItemsContainer;
    private Button submitButton;
    private TextView payChannelText;
    private View refreshView;
    private View refreshProgressView;
    private View payChannelProgressView;
    private TextView goodsErrorHint;
    private ScrollView scrollView;

    DialogHelper taskManager;

    /**
     * Holds the goods selection being edited. Its fee drives the pay button, validation and
     * channel label. Each goods load replaces its items, and bindOrder copies the plate number
     * into it.
     */
    GoodsOrder goodsOrder = new GoodsOrder();
    /**
     * Read by queryPayResult to look up a payment; no method of this class assigns it.
     */
    String payOrderId;
    private PaymentAccount paymentAccount;
    /**
     * Stays null until onAccountLoaded picks a default. While it is null, updatePayChannelText
     * leaves the label unchanged.
     */
    PayTransactionManager.PayChannel payChannel;

    /**
     * Set to -1 when the intent lacks the extra; loadGoodsTask does nothing for a negative id.
     */
    private int oilStationId;
    private int oilStationSalesmanId;

    private static final int LOAD_STATE_FINISHED = 0;
    private static final int LOAD_STATE_LOADING = 1;
    private static final int LOAD_STATE_ERROR = 2;

    /**
     * Both fields start at ERROR. The first loadGoodsTask therefore records previous=ERROR and
     * current=LOADING, which is the one pair for which showLoadingState shows the full goods
     * spinner. A refresh after a successful load only spins the small refresh icon.
     */
    private int goodsLoadState = LOAD_STATE_ERROR;
    private int previousGoodsLoadState = LOAD_STATE_ERROR;

    /**
     * Filled by the comment configuration load. The comment dialog is built only once this is
     * non-null.
     */
    List<OilStationCommentInfo> commentInfos;

    private View couponDivider;
    private TextView couponTitle;
    private View couponNormalContainer;
    private View couponVipContainer;
    private TextView couponDetailNormal;
    private TextView couponDetailVip;

    View couponNotificationView;
    /**
     * maybeShowCouponNotification shows the banner only when this equals 1 and the pending flag is
     * set. This class only ever clears the flag; it sets neither value.
     */
    int couponNotificationState = 0;
    boolean pendingCouponNotification = false;

    GoodsListTask goodsTask;
    GoodsPayTask payTask;
    PaymentAccountTask cityTask;
    OilStationCommentConfigTask commentConfigTask;

    private OilStationCommentDialog commentDialog;
    /**
     * True from loadCities until onAccountLoaded. While true, checkOrderValid rejects payment and
     * the pay-channel spinner keeps running.
     */
    private boolean loadingAccount;

    private BalanceDialog passwordDialog;
    OrderHongbao orderHongbao;

    /**
     * Created by showPostDialogs. It stays null until then, which is why onResume checks it.
     */
    DialogChain dialogChain;

    PayTransactionManager.PayCallback payCallback = new PayTransactionCallback(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        taskManager = new DialogHelper(this);
        // A missing order finishes the activity at once and skips all binding and loading.
        order = (DirectPaymentOilOrder) intent.getSerializableExtra("extra_oil_order");
        oilStationId = intent.getIntExtra("extra_oil_station_id", -1);
        oilStationSalesmanId = intent.getIntExtra("extra_oil_station_salesman_id", -1);
        if (order == null) {
            finish();
        } else {
            // Preloads the share image so the red-packet share dialog shown later in the chain can
            // show it without waiting.
            if (order.getOrder_hongbao() != null) {
                orderHongbao = order.getOrder_hongbao();
                ShareHelper.preloadImage(this, orderHongbao.getShare_image_url());
            }
            // bindOrder runs before loadGoods, so goodsOrder already has its plate number when
            // goods are shown or paid for.
            bindOrder();
            if (order.isGoods_available()) {
                loadGoods();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lets the dialog chain carry on after the user comes back from a page opened from one of
        // its dialogs.
        if (dialogChain != null) {
            dialogChain.resume();
        }
    }

    @Override
    protected void initViews() {
        // bindOrder dereferences these view fields, so they must be filled before onCreate reaches
        // it.
        super.initViews();
        setTitle("支付成功");
        addTitleBarButton(R.id.tv_complete, "完成");
        scrollView = findViewById(R.id.scrollview);
        orderIdText = findViewById(R.id.tv_order_id);
        priceText = findViewById(R.id.tv_price);
        oilLabelText = findViewById(R.id.tv_oil_label);
        licensePlateText = findViewById(R.id.tv_licence_num);
        invoiceText = findViewById(R.id.tv_invoice);
        goodsView = findViewById(R.id.iv_goods);
        goodsLoadingContainer = findViewById(R.id.goods_loading_container);
        goodsLoadingView = findViewById(R.id.iv_goods_loading);
        noPasswordContainer = findViewById(R.id.ll_no_password_container);
        configurableButton = findViewById(R.id.btn_configurable_function);
        goodsItemsContainer = findViewById(R.id.goods_items_container);
        submitButton = findViewById(R.id.btn_submit);
        payChannelText = findViewById(R.id.tv_pay_channel);
        goodsContainer = findViewById(R.id.goods_container);
        refreshView = findViewById(R.id.tv_refresh);
        refreshProgressView = findViewById(R.id.iv_fresh_progress);
        payChannelProgressView = findViewById(R.id.iv_pay_channel_progress);
        goodsErrorHint = findViewById(R.id.tv_goods_error_hint);

        couponDivider = findViewById(R.id.coupon_divider);
        couponTitle = findViewById(R.id.coupon_title);
        couponNormalContainer = findViewById(R.id.coupon_normal_container);
        couponVipContainer = findViewById(R.id.coupon_vip_container);
        couponDetailNormal = findViewById(R.id.coupon_detail_normal);
        couponDetailVip = findViewById(R.id.coupon_detail_vip);
    }

    private void bindOrder() {
        // A null order id shows as empty text rather than "null".
        String orderId = order.getOrder_id() == null ? "" : order.getOrder_id();
        orderIdText.setText(orderId);
        priceText.setText(StringUtils2.formatNumber(order.getOrigin_fee(), 2) + "元");
        oilLabelText.setText(order.getOil_name());
        goodsView.setVisibility(order.isGoods_available() ? View.VISIBLE : View.GONE);
        goodsContainer.setVisibility(order.isGoods_available() ? View.VISIBLE : View.GONE);

        String licensePlate = order.getLicense_plate_num();
        // The placeholder is only for display. goodsOrder below gets the raw plate number, or an
        // empty string when there is none.
        if (StringUtils2.isEmpty(licensePlate)) {
            licensePlate = "暂无车牌";
        }
        goodsOrder.setLicense_plate_num(order.getLicense_plate_num() == null ? "" : order.getLicense_plate_num());
        licensePlateText.setText(licensePlate);
        invoiceText.setText(StringUtils2.formatNumber(order.getFee(), 2) + "元");

        // The no-password reminder is hidden if the intent says a password exists, if this user
        // was already reminded, or if goods are offered. When it is shown, the per-user flag is
        // stored, so later orders from the same user skip it.
        boolean hasPassword = getIntent().getBooleanExtra("extra_has_password", false);
        hasPassword = hasPassword || hasShownPassword();

        if (hasPassword || order.isGoods_available()) {
            noPasswordContainer.setVisibility(View.GONE);
        } else {
            noPasswordContainer.setVisibility(View.VISIBLE);
            PreferenceUtils.putBoolean(getPasswordRemindKey(), true);
        }

        awardConfig = order.getAward_config();
        // The award button is shown only with a config; a null title becomes an empty label.
        if (awardConfig != null) {
            configurableButton.setVisibility(View.VISIBLE);
            String title = awardConfig.getTitle();
            if (title == null) {
                title = "";
            }
            configurableButton.setText(title);
        }

        showCoupons();

        if (order.isComment_wanted()) {
            // The dialogs are shown once the comment configuration has been loaded.
            loadCommentConfig();
        } else {
            // Without a comment request, the dialog chain starts right away instead of waiting for
            // the comment configuration.
            showPostDialogs();
        }
    }

    private Dialog createLotteryDialog() {
        // Item clicks come back to onClick(int), which logs an event and advances the chain.
        LotteryDialog lotteryDialog = new LotteryDialog(this, order.getLottery(), order.getLottery_code());
        lotteryDialog.setOnShowListener(new LotteryDialogShowListener(this));
        lotteryDialog.setOnItemClickListener(this);
        return lotteryDialog;
    }

    /**
     * Returns null when no comment is wanted or the configuration has not arrived yet. A single
     * dialog instance is reused, so its isCommented state is still available when the share dialog
     * is built.
     */
    private Dialog createCommentDialog() {
        Dialog result = null;
        if (order.isComment_wanted() && commentInfos != null) {
            if (commentDialog == null) {
                commentDialog = new OilStationCommentDialog(OilOrderSuccessActivity.this, oilStationId, order.isComment_required(), order.isUse_label_or_default());
            }
            commentDialog.setCommentInfos(commentInfos);
            result = commentDialog;
        }
        return result;
    }

    /**
     * Returns null when the order has no red packet. The title reads commentDialog.isCommented(),
     * so the result depends on whether this runs before or after the comment dialog.
     */
    final Dialog createShareDialog() {
        Dialog dialog = null;
        if (orderHongbao != null) {
            ShareContent content = new ShareContent();
            content.setTitle(orderHongbao.getShare_title())
                    .setSummary(orderHongbao.getShare_summary())
                    .setUrl(orderHongbao.getShare_url())
                    .setShareImageUrl(orderHongbao.getShare_image_url())
                    .setType(ShareEntity.Type.WEBVIEW);
            // Both share items share this one callback and the same content; only the target
            // channel differs.
            HongbaoShareCallback innerCallback = new HongbaoShareCallback(this, this, null, 0L, false);
            dialog = new ShareDialog.Builder(this)
                    .setIcon(R.drawable.ic_red_packets)
                    .setTitle(commentDialog != null && commentDialog.isCommented() ? "感谢您的评价！" : null)
                    .setMessage("送您一个加油红包，发给朋友一起用！")
                    .addShareItem(R.drawable.ic_weixin_share, "微信", new WeixinShareClickListener(this, content, innerCallback))
                    .addShareItem(R.drawable.ic_moments_share, "朋友圈", new MomentsShareClickListener(this, content, innerCallback))
                    .create();
            dialog.setOnShowListener(new ShareDialogShowListener(this));
        }
        return dialog;
    }

    /**
     * Chain order: lottery (only if the order has one), then comment, then the share dialog. The
     * share dialog comes from a provider instead of being built here, so it is not created when
     * the chain is.
     */
    final void showPostDialogs() {
        dialogChain = new DialogChain();
        // show Lottery dialog first
        if (order.getLottery() != null) {
            Dialog lotteryDialog = createLotteryDialog();
            dialogChain.add(lotteryDialog, new LotteryDialogListener(this));
        }
        dialogChain.add(createCommentDialog())
                .addDeferred(new ShareDialogProvider(this), new ShareDialogListener(this))
                .start();
    }

    private void logEvent(String eventId) {
        ServiceLogger.getInstance(this).log(eventId);
    }

    /**
     * Returns "" for a null coupon. A percentage coupon with a positive max discount shows that
     * amount with no unit. Otherwise it shows (100 - percentage) / 10 with one decimal, so 15
     * gives 8.5 plus the 折 suffix. An absolute coupon of 10 shows 10元. A VIP coupon then adds the
     * gold-card suffix, and any other coupon gets the plain coupon suffix.
     */
    private String formatCouponText(Coupon coupon) {
        String result = "";
        if (coupon != null) {
            String couponText = "";
            if (coupon.getDiscount_type() == Coupon.DiscountType.DISCOUNT_PERCENTAGE) {
                if (coupon.getMax_discount() > 0) {
                    couponText = StringUtils2.formatNumber(coupon.getMax_discount(), 0);
                } else {
                    couponText = StringUtils2.formatNumber((100 - coupon.getDiscount_percentage()) / 10.0, 1) + "折";
                }
            } else {
                couponText = StringUtils2.formatNumber(coupon.getDiscount_absolute(), 0) + "元";
            }
            if (coupon.getCoupon_type() == Coupon.CouponType.VIP_OIL_ORDER) {
                couponText += "金卡优惠券";
            } else {
                couponText += "优惠券";
            }
            result = couponText;
        }
        return result;
    }

    private void showCoupons() {
        Coupon coupon = order.getNext_coupon();
        Coupon vipCoupon = order.getNext_vip_coupon();
        // The divider and title appear when either coupon exists; each container appears only for
        // its own coupon.
        if (coupon != null || vipCoupon != null) {
            couponDivider.setVisibility(View.VISIBLE);
            couponTitle.setVisibility(View.VISIBLE);

            if (coupon != null) {
                couponNormalContainer.setVisibility(View.VISIBLE);
                couponDetailNormal.setText(formatCouponText(coupon));
            }

            if (vipCoupon != null) {
                couponVipContainer.setVisibility(View.VISIBLE);
                couponDetailVip.setText(formatCouponText(vipCoupon));
            }
        }
    }

    private boolean hasShownPassword() {
        return PreferenceUtils.getBoolean(getPasswordRemindKey());
    }

    private String getPasswordRemindKey() {
        // The key includes the user id, so each account on the device has its own reminder flag.
        return PrefKeys.getKey("key_has_shown_password_" + UserRepository.getInstance().getUserId());
    }

    @Override
    protected boolean isTitleBarVisible() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_success;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                submitPayment();
                break;
            case R.id.pay_channel_chooser:
                showPayChannelChooser();
                break;
            case R.id.tv_help:
                showNoTicketHelp();
                break;
            case R.id.tv_complete:
                returnToMain();
                break;
            case R.id.iv_goods:
                // The goods icon jumps to the bottom of the page, where the goods list sits.
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                break;
            case R.id.btn_configurable_function:
                openRewardPage();
                break;
            case R.id.set_trade_password_remind_container:
                // Opens the trade-password setup page from the no-password reminder.
                startActivity(new Intent(OilOrderSuccessActivity.this, SetTradePasswordActivity.class));
                break;
            case R.id.tv_refresh:
                // The refresh link reloads both goods and the account, just like the first load.
                loadGoods();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onClick(int id) {
        // Handles clicks inside the lottery dialog. Every click, known id or not, logs an event
        // and advances the dialog chain.
        switch (id) {
            case R.id.tv_share:
                logEvent("1714");
                shareLottery();
                break;
            case R.id.ll_lottery_coupon:
                openCouponList();
                break;
            case R.id.tv_look_lottery:
                openLotteryPage();
                break;
        }
        // The event id depends on whether the original fee is under 200, so a fee of 199.99 and
        // one of 200 log different ids.
        logEvent(order.getOrigin_fee()<200?"1614":"1613");
        dialogChain.next();
    }

    private void openCouponList() {
        // The trailing 1 is passed through to RedirectUtils unchanged, as in openRewardPage.
        RedirectUtils.redirect(this, WebUrls.getCouponListUrl(), 1);
    }

    private void openLotteryPage() {
        if (order.getLottery() != null) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("extra_url", order.getLottery().getUrl());
            startActivity(intent);
        }
    }

    private void shareLottery() {
        // Shares straight to the friend-circle channel with the lottery's own share fields; no
        // channel picker is shown.
        if (order.getLottery() != null) {
            Lottery lottery = order.getLottery();
            ShareContent content = new ShareContent();
            content.setType(ShareEntity.Type.WEBVIEW).setUrl(lottery.getShare_url()).setSummary(lottery.getSummary()).setTitle(lottery.getTitle()).setShareImageUrl(lottery.getShare_image_url());
            ShareHelper.shareTo(this, content, ShareChannel.FRIEND_CIRCLE, new LotteryShareCallback(this));
        }
    }

    /**
     * Requests the coupon for the order's lottery behind a cancelable loading dialog. The job is
     * registered with taskManager, and LotteryCouponCallback handles success.
     */
    final void fetchLotteryCoupon() {
        if (order.getLottery() != null) {
            ApiJob deliver = new ApiJob<>(ApiRequests.getLotteryCoupon(order.getLottery().getLottery_id()));
            RequestOptions opt = deliver.getOptions();
            opt.setLoadingDialog(new LoadingDialog(this));
            opt.setLoadingCancelable(true);
            taskManager.add(deliver);
            deliver.onSuccess(new LotteryCouponCallback(this)).execute();
        }
    }

    /**
     * Calls the server first, and only the success or error callback decides what to share. Both
     * callbacks get the same content, channel and outer callback.
     */
    private void shareOrderHongbao(String orderId, ShareContent content, ShareCallback callback, ShareChannel channel) {
        ApiJob deliver = new ApiJob<>(ApiRequests.shareOrderHongbao(orderId));
        deliver.getOptions().setLoadingCancelable(true).setLoadingDialog(new LoadingDialog(this));
        taskManager.add(deliver);
        deliver.onSuccess(new HongbaoShareSuccessCallback(this, content, channel, callback));
        deliver.onError(new HongbaoShareErrorCallback(this, content, channel, callback));
        deliver.execute();
    }

    private void maybeShowCouponNotification(String couponText) {
        // Shows the banner only once per pending request, because the pending flag is cleared
        // before showing.
        if (couponNotificationState == 1 && pendingCouponNotification) {
            pendingCouponNotification = false;
            showCouponNotification(couponText);
        }
    }

    private void showCouponNotification(String couponText) {
        // The floating window is added only once; later calls reuse the stored content view and
        // just replay the animation.
        if (couponNotificationView == null) {
            View decorView = getLayoutInflater().inflate(R.layout.view_get_coupon_notification, null);
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            // Floating window placed right below the title bar
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.type = WindowManager.LayoutParams.TYPE_TOAST;
            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            params.format = PixelFormat.TRANSLUCENT;
            // Sizes are in dp scaled by density, so at density 3 the window is 1050 by 150 pixels.
            params.width = (int) (350 * ScreenUtils.getDensity(this));
            params.height = (int) (50 * ScreenUtils.getDensity(this));
            // verticalMargin is a fraction of screen height. A 144 px top bar on a 1920 px screen
            // gives 0.075, which places the banner just below the bar.
            params.verticalMargin = 1.0f * getResources().getDimension(R.dimen.height_of_top_bar) / ScreenUtils.getScreenHeight(this);
            params.gravity = Gravity.TOP;
            wm.addView(decorView, params);
            View contentContainer = decorView.findViewById(R.id.view_get_coupon_noti);
            couponNotificationView = contentContainer;
            // The click listener gets the window manager and root view, which are what removeView
            // needs.
            couponNotificationView.setOnClickListener(new CouponNotificationClickListener(this, wm, decorView));
        }
        couponNotificationView.setVisibility(View.VISIBLE);
        animateCouponNotification(couponText);
    }

    private void animateCouponNotification(String couponText) {
        createNotificationAnimator(true, couponText).start();
        Runnable runnable = new HideCouponNotificationTask(this, couponText);
        Handler handler = Application.getMainHandler();
        // The banner hides itself 5000 ms after it starts animating in; the task runs on the
        // application's main handler.
        handler.postDelayed(runnable, 5000);
    }

    private AnimatorSet createNotificationAnimator(boolean isShowing, String couponText) {
        View background = couponNotificationView.findViewById(R.id.view_background);
        View contentContainer = couponNotificationView.findViewById(R.id.ll_summary);
        TextView summaryText = couponNotificationView.findViewById(R.id.tv_summary);
        // An empty text keeps whatever summary the banner showed before, so the hide animation can
        // pass the same text without changing it.
        if (!StringUtils2.isEmpty(couponText)) {
            summaryText.setText(couponText);
        }
        int animatorRes = isShowing ? R.animator.get_coupon_noti_bac_in : R.animator.get_coupon_noti_bac_out;
        int contentAnimatorRes = isShowing ? R.animator.get_coupon_cotent_fade_in : R.animator.get_coupon_cotent_fade_out;
        // The in and out variants differ only in which animator resources are loaded; background
        // and content then play together.
        AnimatorSet backgroundAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(this, animatorRes);
        Animator contentAnimator = (Animator) AnimatorInflater.loadAnimator(this, contentAnimatorRes);
        backgroundAnimator.setTarget(background);
        contentAnimator.setTarget(contentContainer);
        AnimatorSet result = new AnimatorSet();
        result.playTogether(backgroundAnimator, contentAnimator);
        return result;
    }

    private void openRewardPage() {
        if (awardConfig != null) {
            String url = awardConfig.getUrl();
            String title = awardConfig.getTitle();
            // Does nothing without a URL, even when a config and title exist.
            if (!StringUtils2.isEmpty(url)) {
                RedirectUtils.redirectWithTitle(this, url, title, 1);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back behaves exactly like the complete button and never just pops this screen.
        returnToMain();
    }

    private void returnToMain() {
        String oilStationName = order.getOil_station_name();
        // Posts a completion event carrying 0, the plate number and the station name before
        // leaving.
        EventBus.getDefault().post(new OilOrderCompleteEvent(0, order.getLicense_plate_num(), oilStationName));
        Intent intent = new Intent(this, SafePointActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing SafePointActivity instance forward and
        // drops the screens above it, this one included.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    private void showNoTicketHelp() {
        final String content = RemoteConfig.getInstance().getNoTicketHelpText();
        SpannableString spannableString = new SpannableString(content);
        // Make phone numbers in the help text dialable
        Pattern pattern = Pattern.compile("(\\+86|[0-9])[\\-0-9]{4,12}[0-9]");
        Matcher matcher = pattern.matcher(content);

        while (matcher.find()) {
            int startIndex = matcher.start();
            int endIndex = matcher.end();
            spannableString.setSpan(new URLSpan("tel:" + matcher.group()), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        View view = getLayoutInflater().inflate(R.layout.simple_message_textview, null, false);
        TextView textView = (TextView) view;
        textView.setText(spannableString);
        // LinkMovementMethod is what makes the URLSpans tappable inside the TextView.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        CommonDialog.Builder builder = new CommonDialog.Builder(this);
        builder.setTitle("没有小票怎么办?").setView(textView).setPositiveButton("我知道了", null);
        builder.show();
    }

    private void submitPayment() {
        // Validation failures return quietly here; checkOrderValid shows its own toast or chooser
        // when it needs to.
        if (goodsOrder == null || !checkOrderValid()) {
            return;
        }

        // The password dialog is used only for the CHANNEL_WEICHE balance when the account has a
        // payment password; every other case pays right away.
        if (payChannel == PayTransactionManager.PayChannel.CHANNEL_WEICHE && paymentAccount.isHas_payment_password()) {
            showPasswordDialog();
        } else {
            startPayTask();
        }
    }

    private void showPasswordDialog() {
        // Any earlier dialog is closed first, so only one password dialog is ever open.
        dismissPasswordDialog();
        passwordDialog = new BalanceDialog(OilOrderSuccessActivity.this);
        passwordDialog.setFee(goodsOrder.getFee());
        passwordDialog.setOnPasswordEnteredListener(new PasswordEnteredListener(this));
        passwordDialog.show();
    }

    final void dismissPasswordDialog() {
        if (passwordDialog != null && passwordDialog.isShowing()) {
            passwordDialog.dismiss();
        }
    }

    private boolean checkOrderValid() {
        boolean result = false;
        // Returns false with no feedback while goods are still loading, have failed, or the
        // account is loading. A zero fee shows a toast. A CHANNEL_WEICHE balance below the fee,
        // such as 20 against 25.50, opens the channel chooser instead.
        if (goodsLoadState == LOAD_STATE_FINISHED && !loadingAccount) {
            if (goodsOrder.getFee() <= 0) {
                ToastUtils.makeToast(this, "请选择商品").show();
            } else if (payChannel == PayTransactionManager.PayChannel.CHANNEL_WEICHE && paymentAccount.getBalance() - goodsOrder.getFee() < 0) {
                showPayChannelChooser();
            } else {
                result = true;
            }
        }
        return result;
    }

    private void loadGoods() {
        // The two tasks set goodsLoadState and loadingAccount before showLoadingState reads them,
        // so this order matters.
        loadGoodsTask();
        loadCities();
        showLoadingState();
    }

    private void loadGoodsTask() {
        if (oilStationId >= 0) {
            // Cancels any earlier goods request, so only the latest result updates the list. The
            // previous state is saved for showLoadingState.
            TaskUtil.cancel(goodsTask);
            goodsTask = new GoodsListTask(this, oilStationId);
            goodsTask.setCallback(new GoodsListCallback(this));
            previousGoodsLoadState = goodsLoadState;
            goodsLoadState = LOAD_STATE_LOADING;
            goodsTask.execute();
        }
    }

    private void onGoodsLoaded(GoodsList result) {
        previousGoodsLoadState = goodsLoadState;
        // A null result counts as an error. The list is still passed on, so showGoodsItems hides
        // the container.
        goodsLoadState = result == null ? LOAD_STATE_ERROR : LOAD_STATE_FINISHED;
        if (goodsLoadState == LOAD_STATE_ERROR) {
            ToastUtils.makeToast(this, "获取商品数据失败，请刷新重试").show();
        }
        hideLoadingState();
        showGoodsItems(result);
    }

    private void showLoadingState() {
        // Each spinner is handled separately. The goods spinner only starts on the move from error
        // to loading, while the refresh icon spins on every call.
        if (loadingAccount) {
            payChannelText.setVisibility(View.GONE);
            payChannelProgressView.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.anticlockwise_rotation);
            payChannelProgressView.startAnimation(animation);
        }
        if (previousGoodsLoadState == LOAD_STATE_ERROR && goodsLoadState == LOAD_STATE_LOADING) {
            goodsLoadingContainer.setVisibility(View.VISIBLE);
            goodsLoadingView.setVisibility(View.VISIBLE);
            goodsErrorHint.setVisibility(View.GONE);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.anticlockwise_rotation);
            goodsLoadingView.startAnimation(animation);
        }

        refreshView.setVisibility(View.GONE);
        refreshProgressView.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.anticlockwise_rotation);
        refreshProgressView.startAnimation(animation);
    }

    private void hideLoadingState() {
        // Each part stops only when its own load has finished. The refresh icon comes back only
        // when both the account and goods loads are done.
        if (!loadingAccount) {
            payChannelProgressView.clearAnimation();
            payChannelText.setVisibility(View.VISIBLE);
            payChannelProgressView.setVisibility(View.GONE);
        }

        if (goodsLoadState == LOAD_STATE_FINISHED) {
            goodsLoadingView.clearAnimation();
            goodsLoadingView.setVisibility(View.GONE);
            goodsLoadingContainer.setVisibility(View.GONE);
        } else if (goodsLoadState == LOAD_STATE_ERROR) {
            goodsLoadingView.clearAnimation();
            goodsLoadingView.setVisibility(View.GONE);
            goodsLoadingContainer.setVisibility(View.VISIBLE);
            goodsErrorHint.setVisibility(View.VISIBLE);
        }

        if (!loadingAccount && goodsLoadState != LOAD_STATE_LOADING) {
            refreshProgressView.clearAnimation();
            refreshProgressView.setVisibility(View.GONE);
            refreshView.setVisibility(View.VISIBLE);
        }
    }

    private void showGoodsItems(List<Goods> result) {
        // The whole list is rebuilt on each load, and goodsOrder has no items while this happens.
        boolean hasGoods = result != null;
        goodsItemsContainer.setVisibility(hasGoods ? View.VISIBLE : View.GONE);
        goodsItemsContainer.removeAllViews();

        ArrayList<GoodsOrderItem> oldItems = goodsOrder.getItems();
        goodsOrder.setItems(null);
        if (hasGoods) {
            ArrayList<GoodsOrderItem> orderItems = new ArrayList<>();
            for (Goods goods : result) {
                if (goods != null) {
                    GoodsOrderItem item = new GoodsOrderItem();
                    item.setItem(goods);
                    // Keep the count chosen before the refresh, capped by the new limit
                    if (oldItems != null && !goods.isSold_out()) {
                        for (GoodsOrderItem old : oldItems) {
                            if (old.getItem() != null && old.getItem().getGoods_id() == goods.getGoods_id()) {
                                item.setCount(Math.min(old.getCount(), goods.getBuy_amount_limit()));
                                break;
                            }
                        }
                    }
                    View goodsView = createGoodsItemView(item);
                    goodsItemsContainer.addView(goodsView);
                    orderItems.add(item);
                }
            }

            goodsOrder.setItems(orderItems);
            // The button and channel label are refreshed only when goods arrived; after a failed
            // load they keep their old text.
            updatePayButton();
            updatePayChannelText();
        }
    }

    private View createGoodsItemView(GoodsOrderItem item) {
        View result = View.inflate(this, R.layout.item_goods, null);
        AsyncImageView imageView = result.findViewById(R.id.goods_image);
        TextView goodsName = result.findViewById(R.id.tv_goods_name);
        TextView weichePrice = result.findViewById(R.id.tv_weiche_price);
        TextView originalPrice = result.findViewById(R.id.tv_original_price);
        TextView soldText = result.findViewById(R.id.tv_sold);
        TextView countText = result.findViewById(R.id.tv_goods_count);
        Button minusButton = result.findViewById(R.id.btn_sub);
        Button plusButton = result.findViewById(R.id.btn_add);
        View soldOut = result.findViewById(R.id.iv_sold_out);
        Goods goods = item.getItem();

        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setOnImageLoadedListener(new GoodsImageLoadedListener(this, imageView));
        imageView.loadImage(goods.getImage_url());

        // Type 1 shows the plain name. Any other type gets a leading "#" that the ImageSpan below
        // replaces with a 30 by 16 dp icon.
        if (goods.getGoods_type() == 1) {
            goodsName.setText(goods.getName());
        } else {
            // The leading "#" is replaced by an icon
            SpannableString ss = new SpannableString("#" + goods.getName());
            Drawable drawable = getResources().getDrawable(R.drawable.ic_weiche_goods);
            float scale = ScreenUtils.getDensity(this);
            if (drawable != null) {
                drawable.setBounds(0, 0, (int) (30.0f * scale), (int) (16.0f * scale));
                ImageSpan imageSpan = new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE);
                ss.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            goodsName.setText(ss);
        }

        String priceString = StringUtils2.formatNumber(goods.getWeiche_price(), 2);
        Spannable price = new SpannableString("￥" + priceString);
        // Only the integer part is enlarged. For "12.50" the text is "￥12.50", '.' sits at index 2
        // of the number, and the span covers indices 1 to 3, which is "12".
        price.setSpan(new RelativeSizeSpan(1.5f), 1, priceString.indexOf('.') + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        weichePrice.setText(price);
        originalPrice.getPaint().setFlags(originalPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // The struck-through original price shows only when it is higher. INVISIBLE keeps its
        // space, so the row layout does not shift.
        if (goods.getWeiche_price() < goods.getOriginal_price()) {
            originalPrice.setText("￥" + StringUtils2.formatNumber(goods.getOriginal_price(), 2));
            originalPrice.setVisibility(View.VISIBLE);
        } else {
            originalPrice.setVisibility(View.INVISIBLE);
        }

        soldText.setText("已售" + goods.getSold() + "件");

        updateCountButtons(plusButton, minusButton, countText, item);

        // Sold-out rows disable the plus button and grey the count. The minus button is still
        // wired below.
        if (goods.isSold_out()) {
            soldOut.setVisibility(View.VISIBLE);
            plusButton.setEnabled(false);
            countText.setTextColor(getResources().getColor(R.color.text_color_additional));
            ((TextView) result.findViewById(R.id.tv_goods_count_label))
                    .setTextColor(getResources().getColor(R.color.text_color_additional));
        }

        minusButton.setOnClickListener(new SubGoodsClickListener(this, item, plusButton, minusButton, countText));
        plusButton.setOnClickListener(new AddGoodsClickListener(this, item, plusButton, minusButton, countText));
        return result;
    }

    private void updateCountButtons(Button plusButton, Button minusButton, TextView countText, GoodsOrderItem item) {
        // Button backgrounds reflect whether the item's count can still go down or up.
        minusButton.setBackgroundResource(item.countCanDown() ?
                R.drawable.ic_sub_enable : R.drawable.ic_sub_disable);
        plusButton.setBackgroundResource(item.countCanUp() ?
                R.drawable.ic_add_enable : R.drawable.ic_add_disable);
        countText.setText("" + item.getCount());
    }

    /**
     * Updates the fee-dependent views first (channel label and pay button), then the row's own
     * buttons and count.
     */
    final void refreshGoodsItem(Button plusButton, Button minusButton, TextView countText, GoodsOrderItem item) {
        updatePayChannelText();
        updatePayButton();
        updateCountButtons(plusButton, minusButton, countText, item);
    }

    final void startPayTask() {
        // Any running payment task is cancelled before a new one starts, so only the latest
        // submission reports back.
        TaskUtil.cancel(payTask);
        payTask = new GoodsPayTask(this, payChannel, oilStationId, oilStationSalesmanId, buildPayOrder());
        payTask.setCallback(new GoodsPayCallback(this));
        payTask.execute();
    }

    /**
     * Builds a copy of the selection that keeps only items with a positive count; counts 0, 2 and
     * 1 give two items. Plate, password, fee and order id are copied from goodsOrder.
     */
    private GoodsOrder buildPayOrder() {
        GoodsOrder result = new GoodsOrder();
        ArrayList<GoodsOrderItem> items = new ArrayList<>();
        for (GoodsOrderItem item : goodsOrder.getItems()) {
            if (item.getCount() > 0) {
                items.add(item);
            }
        }
        result.setItems(items);
        result.setLicense_plate_num(goodsOrder.getLicense_plate_num());
        result.setPayment_password(goodsOrder.getPayment_password());
        result.setFee(goodsOrder.getFee());
        result.setOrder_id(goodsOrder.getOrder_id());
        return result;
    }

    private void loadCities() {
        // Loads the payment account for the current city, without a loading dialog or error toast;
        // progress shows only through the pay-channel spinner.
        TaskUtil.cancel(cityTask);
        cityTask = new PaymentAccountTask(this, CityManager.getInstance().getCurrentCity().getId());
        cityTask.setShowLoading(false);
        cityTask.setShowErrorToast(false);
        cityTask.setCallback(new PaymentAccountCallback(this));
        loadingAccount = true;
        cityTask.execute();
    }

    private void onAccountLoaded(PaymentAccount result) {
        loadingAccount = false;
        hideLoadingState();
        paymentAccount = result;
        // With no channel chosen yet, a positive balance picks CHANNEL_WEICHE and anything else
        // picks CHANNEL_WEIXIN. A CHANNEL_WEICHE choice falls back to CHANNEL_WEIXIN when the
        // account failed to load; other choices stay as they are.
        if (payChannel == null) {
            if (paymentAccount != null && paymentAccount.getBalance() > 0) {
                payChannel = PayTransactionManager.PayChannel.CHANNEL_WEICHE;
            } else {
                payChannel = PayTransactionManager.PayChannel.CHANNEL_WEIXIN;
            }
        } else if (paymentAccount == null && payChannel == PayTransactionManager.PayChannel.CHANNEL_WEICHE) {
            payChannel = PayTransactionManager.PayChannel.CHANNEL_WEIXIN;
        }
        updatePayChannelText();
    }

    /**
     * Maps server error codes to toasts. 1005 (wrong password) clears the entry but keeps the
     * dialog open. 1046 closes it and shows the frozen dialog with no toast, since its message
     * stays empty. 1105 (sold out) also reloads the goods list.
     */
    private void handlePayError(int errorCode) {
        String message = "";
        switch (errorCode) {
            case -1:
                message = "网络连接失败";
                break;
            case 1005:
                if (passwordDialog != null) {
                    passwordDialog.clearPassword();
                }
                message = "交易密码错误，请重新输入";
                break;
            case 1046:
                dismissPasswordDialog();
                showFrozenDialog();
                break;
            case 1045:
                dismissPasswordDialog();
                message = "账户余额不足，请选择其他支付方式";
                break;
            case 1061:
                message = "密码格式错误";
                break;
            case 1105:
                dismissPasswordDialog();
                loadGoodsTask();
                message = "部分商品售罄，请刷新重试";
                break;
            case 1106:
                dismissPasswordDialog();
                message = "商品购买数量超出限制";
                break;
            default:
                message = "服务器异常";
                break;
        }

        if (StringUtils2.isNotEmpty(message)) {
            ToastUtils.makeToast(this, message).show();
        }
    }

    private void showFrozenDialog() {
        CommonDialog.Builder builder = new CommonDialog.Builder(this);
        builder.setMessage("抱歉，您已多次输入错误交易密码\n此账户将被冻结，10分钟后恢复").setPositiveButton("关闭", null);
        builder.show();
    }

    final void queryPayResult() {
        // A new query task is built each time from payOrderId; its callback also gets the task
        // itself.
        PayResultQueryTask task = new PayResultQueryTask(this, payOrderId);
        task.setLoadingText("正在确认支付结果，请稍后...");
        task.setShowErrorToast(false);
        task.setCallback(new PayResultQueryCallback(OilOrderSuccessActivity.this, task));
        task.execute();
    }

    private void onPaySuccess(GoodsOrder paidOrder) {
        // The activity finishes before the next screen starts; startActivity still works because
        // the activity is not yet destroyed.
        dismissPasswordDialog();
        finish();
        openGoodsOrderSuccess(paidOrder);
    }

    final void showPayFailedDialog() {
        ToastUtils.makeToast(this, "支付失败").show();
        CommonDialog.Builder builder = new CommonDialog.Builder(this);
        builder.setMessage("支付信息获取失败，请您现金支付订单。如您已支付成功，畅行将在成功获取您的支付信息后退还您额外支付的费用。").setPositiveButton("我知道了", null);
        builder.show();
    }

    private void updatePayButton() {
        // Green means there is something to pay; the label always shows the fee with two decimals,
        // even at zero.
        submitButton.setBackgroundResource(goodsOrder.getFee() > 0 ?
                R.drawable.shape_corner_green_solid : R.drawable.shape_corner_hint_solid);
        submitButton.setText("待支付：￥" + StringUtils2.formatNumber(goodsOrder.getFee(), 2));
    }

    final void updatePayChannelText() {
        if (payChannel != null) {
            String chooser = "";
            switch (payChannel) {
                case CHANNEL_WEICHE:
                    // The balance label shows the remaining balance when it covers the fee, and an
                    // insufficient-balance note otherwise.
                    chooser = paymentAccount.getBalance() - goodsOrder.getFee() >= 0 ?
                            "畅行余额（剩余￥" + StringUtils2.formatNumber(paymentAccount.getBalance(), 2) + "）" : "畅行支付（余额不足）";
                    break;
                case CHANNEL_WEIXIN:
                    chooser = "微信支付";
                    break;
                case CHANNEL_ALIPAY:
                    chooser = "支付宝支付";
                    break;
                default:
                    break;
            }
            payChannelText.setText(chooser);
        }
    }

    private void showPayChannelChooser() {
        PayChannelChooserDialog chooser = new PayChannelChooserDialog();
        // Passes -1 as the balance when no account loaded, so the chooser gets a value no real
        // balance would have.
        chooser.setBalance(paymentAccount != null ? paymentAccount.getBalance() : -1.0);
        chooser.setPayChannel(payChannel);
        chooser.setOnPayChannelSelectedListener(new PayChannelSelectedListener(OilOrderSuccessActivity.this));
        chooser.setFee(goodsOrder.getFee());
        chooser.showDialog(getSupportFragmentManager(), "payChannelChooserDialog");
    }

    private void openGoodsOrderSuccess(GoodsOrder paidOrder) {
        Intent intent = new Intent(this, GoodsOrderSuccessActivity.class);
        intent.putExtra("extra_goods_order", paidOrder);
        // The next screen receives the paid order and the fuel station's name.
        intent.putExtra("extra_station_name", order.getOil_station_name());
        startActivity(intent);
    }

    private void loadCommentConfig() {
        // Cancels an earlier request so only one configuration result reaches the comment flow.
        TaskUtil.cancel(commentConfigTask);
        commentConfigTask = new OilStationCommentConfigTask(this);
        commentConfigTask.setCallback(new CommentConfigCallback(this));
        commentConfigTask.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels all four tasks so none of their callbacks reach this screen after it is
        // destroyed.
        TaskUtil.cancel(goodsTask);
        TaskUtil.cancel(payTask);
        TaskUtil.cancel(cityTask);
        TaskUtil.cancel(commentConfigTask);
    }
}
