/*
 * Shows the receipt for a paid fuel order taken from the launching intent and, when the order
 * offers goods, lets the user buy extra station goods and pay for them. onCreate reads the order,
 * station and salesman ids, fills the receipt, and when goods are available starts two loads at
 * once: the station's goods list and the user's payment account. Their callbacks update goodsState
 * and accountLoading, which drive the loading views and gate whether paying may start. Paying
 * sends a trimmed copy of the basket through PayOrderTask and either ends at once with a goods
 * order or hands off to WeChat or Alipay, whose success is then confirmed with the server by
 * payOrderNo. Each route that ends in a paid goods order closes this screen and opens the goods
 * order success screen.
 */
package cn.briletia.martin.activity.refuel;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.briletia.account.activity.PasswordDialog;
import cn.briletia.account.activity.settings.SetTradePasswordActivity;
import cn.briletia.account.model.beans.PaymentAccount;
import cn.briletia.account.model.session.AccountManager;
import cn.briletia.account.pay.AlipayHelper;
import cn.briletia.account.pay.WeixinPayer;
import cn.briletia.common.cache.FileCache;
import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.task.BaseTask;
import cn.briletia.location.manager.LocationManager2;
import cn.briletia.common.util.ScreenUtils;
import cn.briletia.common.widget.AsyncImageView;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.SafePointActivity;
import cn.briletia.martin.activity.base.BaseFrameActivity;
import cn.briletia.martin.model.beans.ShareContent;
import cn.briletia.martin.util.PayTransactionManager;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.martin.util.RemoteConfig;
import cn.briletia.martin.util.ShareUtils;
import cn.briletia.martin.util.StringUtils2;
import cn.briletia.martin.util.TaskUtils;
import cn.briletia.martin.widget.dialog.AlertDialog2;
import cn.briletia.oil.activity.GoodsOrderSuccessActivity;
import cn.briletia.oil.dialog.CommentDialog2;
import cn.briletia.oil.fragment.PayChannelChooserDialog;
import cn.briletia.oil.model.AwardConfig;
import cn.briletia.oil.model.DirectPaymentOilOrder;
import cn.briletia.oil.model.Goods;
import cn.briletia.oil.model.GoodsList;
import cn.briletia.oil.model.GoodsOrder;
import cn.briletia.oil.model.GoodsOrderItem;
import cn.briletia.oil.model.OilStationCommentInfo;
import cn.briletia.oil.model.OrderHongbao;
import cn.briletia.oil.task.GoodsListTask;
import cn.briletia.oil.task.GoodsOrderTask;
import cn.briletia.oil.task.OilStationCommentConfigTask;
import cn.briletia.oil.task.PayOrderTask;
import cn.briletia.oil.task.PaymentAccountTask;
import cn.briletia.share.ShareEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OrderSuccessActivity extends BaseFrameActivity {
    /**
     * Goods list load states. goodsState starts at FAILURE, so the first load counts as a change
     * from FAILURE to LOADING and shows the goods spinner in updateStateViews.
     */
    private static final int FLAG_SUCCESS = 0;
    private static final int FLAG_LOADING = 1;
    private static final int FLAG_FAILURE = 2;

    private TextView orderIdView, originFeeView, oilNameView, plateNumView, feeView, payChannelView, homeLink;

    private ScrollView scrollView;
    private View confirmView, successStatusView, goodsSection, hongbaoEntry, goodsFailView, goodsLoadingView, accountLoadingView;
    private TextView goodsFailText;
    private Button awardButton, payButton;
    private View passwordPrompt;
    private ViewGroup goodsContainer;
    /**
     * Loads the user's payment account; its result becomes paymentAccount and clears
     * accountLoading.
     */
    PaymentAccountTask stationInfoTask;
    private View goodsHeader;

    OilStationCommentConfigTask commentConfigTask;
    GoodsListTask goodsListTask;

    PayOrderTask payTask;
    private DirectPaymentOilOrder order;

    private PaymentAccount paymentAccount;
    /**
     * Working basket: one item per shown goods with its chosen count, plus plate number, fee and
     * password. It is never reassigned after construction; buildGoodsOrder copies from it before
     * each payment, and its fee is read after every count change.
     */
    GoodsOrder goodsOrder= new GoodsOrder();
    /**
     * Both become -1 when the intent lacks them; loadGoodsList skips the request when stationId is
     * negative.
     */
    private int stationId, salesmanId;
    /**
     * The state before the latest change, which updateStateViews compares against to decide
     * whether to show the goods spinner.
     */
    private int goodsState = FLAG_FAILURE, previousGoodsState = FLAG_FAILURE;
    /**
     * Null until the account loads or the user picks a channel in the chooser;
     * onPaymentAccountLoaded chooses a default when it is still null.
     */
    PayTransactionManager.PayChannel payChannel;
    /**
     * Kept so handlePayError can reset or dismiss the dialog once the pay request answers.
     */
    private PasswordDialog passwordDialog;
    /**
     * Created on first use and reused by showCommentDialog.
     */
    private CommentDialog2 commentDialog;
    /**
     * True from the start of the account request until its callback runs; checkPayPreconditions
     * refuses to pay while it is set.
     */
    private boolean accountLoading;

    private View nextCouponSection, nextCouponView, nextVipCouponView;
    private TextView nextCouponTitle, nextCouponSummaryView, nextVipCouponSummaryView;

    /**
     * Order id returned for a WeChat or Alipay order; queryPayResult looks this order up on the
     * server after the third-party payment reports success.
     */
    String payOrderNo;
    /**
     * Receives WeChat and Alipay outcomes. Success is not used directly: it triggers a server
     * lookup of payOrderNo. A cancel does nothing, so the user stays on this screen and can pay
     * again.
     */
    PayTransactionManager.PayCallback resultCallback = new PayTransactionManager.PayCallback(){

        @Override
        public void onSuccess(PayTransactionManager.PayChannel channel, String tradeNo) {
            queryPayResult();
        }

        @Override
        public void onFail(PayTransactionManager.PayChannel channel, String tradeNo) {
            showPayFailDialog();
        }

        @Override
        public void onCancel(PayTransactionManager.PayChannel channel, String tradeNo) {
        }
    };

    private AwardConfig awardConfig;
    /**
     * Fills the receipt from order and picks the extras. The award button and the red packet entry
     * are exclusive, the award winning when both exist. The red packet dialog likewise takes
     * precedence over the comment prompt, so with a red packet present loadCommentConfig is not
     * called here.
     */
    private void showOrderInfo() {
        String orderId = order.getOrder_id() == null ? "" : order.getOrder_id();
        orderIdView.setText(orderId);

        originFeeView.setText(StringUtils2.formatNumber(order.getOrigin_fee(), 2) + "元");
        oilNameView.setText(order.getOil_name());

        goodsHeader.setVisibility(order.isGoods_available() ? View.VISIBLE : View.GONE);
        goodsSection.setVisibility(order.isGoods_available() ? View.VISIBLE : View.GONE);

        String license_plate_num = order.getLicense_plate_num();
        license_plate_num = StringUtils2.isEmpty(license_plate_num) ? "暂无车牌" : license_plate_num;
        // The basket keeps the raw plate number, or an empty string, rather than the on-screen
        // placeholder, because the basket is what gets sent with the goods payment.
        goodsOrder.setLicense_plate_num(order.getLicense_plate_num()==null?"":order.getLicense_plate_num() );
        plateNumView.setText(license_plate_num);
        feeView.setText(StringUtils2.formatNumber(order.getFee(), 2)+ "元");

        // The trade password prompt shows at most once per user, and only when the launching
        // screen did not report a password and the order offers no goods. The flag is set as soon
        // as it shows, so a later visit hides it even if the user ignored it.
        boolean loginForm = getIntent().getBooleanExtra("extra_has_password", false);
        if (!loginForm && !isPasswordPromptShown() && !order.isGoods_available()) {
            passwordPrompt.setVisibility(View.VISIBLE);
            PreferenceUtils.setFlag(getPasswordPromptKey(), true);
        } else {
            passwordPrompt.setVisibility(View.GONE);
        }

        awardConfig = order.getAward_config();

        OrderHongbao hongbao = order.getOrder_hongbao();
        if (awardConfig != null) {
            awardButton.setVisibility(View.VISIBLE);
            String title = awardConfig.getTitle();
            title = title == null ? "" : title;
            awardButton.setText(title);
        } else if (hongbao != null) {
            hongbaoEntry.setVisibility(View.VISIBLE);
        }

        if (hongbao != null) {
            showHongbaoDialog(hongbao);
        } else if (order.isComment_wanted()) {
            loadCommentConfig();
        }

        showCouponInfo();
    }

    /**
     * The section and title appear if either coupon exists, and each row only for its own coupon.
     * Views are only made visible here, never hidden, so the no-coupon case relies on the layout's
     * own visibility.
     */
    private void showCouponInfo() {
        if (order.getNext_coupon() != null || order.getNext_vip_coupon() != null) {
            nextCouponSection.setVisibility(View.VISIBLE);
            nextCouponTitle.setVisibility(View.VISIBLE);
            if (order.getNext_coupon() != null) {
                nextCouponView.setVisibility(View.VISIBLE);
                nextCouponSummaryView.setText(order.getNext_coupon_summary());
            }

            if (order.getNext_vip_coupon() != null) {
                nextVipCouponView.setVisibility(View.VISIBLE);
                nextVipCouponSummaryView.setText(order.getNext_vip_coupon_summary());
            }
        }
    }

    private boolean isPasswordPromptShown() {
        return PreferenceUtils.getFlag(getPasswordPromptKey());
    }

    /**
     * The key includes the current user id, so each account on the device gets its own once-only
     * flag.
     */
    private String getPasswordPromptKey() {
        return PrefKeys.getKey("key_has_shown_password_" + AccountManager.getInstance().getUserId());
    }

    /**
     * Opens the award link in the app with the award title as page name; a missing config or empty
     * url does nothing.
     */
    private void openAward() {
        if (awardConfig != null) {
            String url = awardConfig.getUrl();
            String name = awardConfig.getTitle();
            if (!StringUtils2.isEmpty(url)) {
                RedirectUtils.openUrl(this, url, name, 1);
            }
        }
    }

    /**
     * Shared by back and the home link. CLEAR_TOP with SINGLE_TOP brings an existing
     * SafePointActivity in the back stack to the front and removes the screens above it instead of
     * stacking a new copy; finish also closes this screen.
     */
    private void goToSafePoint() {
        String name = order.getOil_station_name();

        Bundle res = new Bundle();
        res.putString("extra_oil_station_name", name);
        res.putString("extra_vehicle_plate_num", order.getLicense_plate_num());
        Intent intent = new Intent(this, SafePointActivity.class);
        intent.putExtras(res);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Builds share content from the order's red packet. The share image is attached only when
     * FileCache already holds a local file for its url that exists on disk; otherwise the share
     * goes out without an image.
     */
    private void shareHongbao() {
        OrderHongbao hongbao = order.getOrder_hongbao();
        ShareContent entity = new ShareContent();
        entity.setTitle(hongbao.getShare_title()).setSummary(hongbao.getShare_summary())
                .setUrl(hongbao.getShare_url()).setType(ShareEntity.Type.WEBVIEW);
        File file = FileCache.getInstance(this).getFile(hongbao.getShare_image_url());
        if (file != null && file.exists()) {
            entity.setImageByLocalRes(file.getAbsolutePath());
        }

        ShareUtils.showDirectShareDialog(this, entity, false, null);
    }

    /**
     * Shows the remotely configured help text in a dialog, turning each phone-number-like run in
     * it into a tappable tel: link.
     */
    private void showNoTicketHelp() {
        String msg = RemoteConfig.getInstance().getNoTicketHelpText();
        SpannableString spannable = new SpannableString(msg);
        // Matches +86 or a single digit, then 4 to 12 digits or hyphens, then a final digit. For
        // 400-123-4567: "4" starts it, "00-123-456" is the 10-character middle, "7" ends it, so
        // the whole run becomes tel:400-123-4567.
        Pattern phonePattern = Pattern.compile("(\\+86|[0-9])[\\-0-9]{4,12}[0-9]");
        Matcher matcher = phonePattern.matcher(msg);
        while (matcher.find()) {
            int start, end;
            start = matcher.start();
            end = matcher.end();
            spannable.setSpan(new URLSpan("tel:"
                    + matcher.group()), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        TextView textView = (TextView) getLayoutInflater().inflate(R.layout.view_text, null, false);
        textView.setText(spannable);
        // Without LinkMovementMethod the URLSpans would render but taps on them would not open the
        // dialer.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        AlertDialog2.Builder builder = new AlertDialog2.Builder(this);
        builder.setTitle2("没有小票怎么办?").setCustomView(textView)
                .setPositiveButton("我知道了", null);
        builder.show();
    }

    /**
     * Pay button entry. After the precondition check, only balance payments by a user with a trade
     * password go through the password dialog; every other case submits the payment directly.
     */
    private void payOrder() {
        if (goodsOrder == null || !checkPayPreconditions()) {
            return;
        }

        if (paymentAccount != null && paymentAccount.isHas_payment_password() && payChannel == PayTransactionManager.PayChannel.CHANNEL_WEICHE) {
            showPasswordDialog();
        } else {
            submitGoodsPayment();
        }
    }

    /**
     * Replaces any open dialog with a fresh one showing the basket fee. The entered password is
     * stored on the basket and the payment submitted while the dialog stays open, so
     * handlePayError can reset it for another try or dismiss it.
     */
    private void showPasswordDialog() {
        dismissPasswordDialog();
        passwordDialog = new PasswordDialog(this);
        passwordDialog.setAmount(goodsOrder.getFee());
        passwordDialog.setListener(new PasswordDialog.PasswordListener() {
            @Override
            public void onPasswordEntered(String password) {
                goodsOrder.setPayment_password(password);
                submitGoodsPayment();
            }

            @Override
            public void onDismiss() {
            }
        });
        passwordDialog.show();
    }

    final void dismissPasswordDialog() {
        if (passwordDialog != null && passwordDialog.isShowing()) {
            passwordDialog.dismiss();
        }
    }

    /**
     * Nothing happens while either load is running or after the goods load failed. With goods
     * loaded, an empty basket gives a toast, and a balance payment larger than the balance opens
     * the channel chooser instead; for balance 10.00 and fee 12.50 the difference is -2.50, so the
     * chooser opens. Only the remaining case returns true.
     */
    private boolean checkPayPreconditions() {
        boolean pass = false;
        if (goodsState == FLAG_SUCCESS && !accountLoading) {
            if (goodsOrder.getFee() <= 0) { // 未购买商品
                ToastUtils.make(this, "请选择商品").show();
            } else if (payChannel == PayTransactionManager.PayChannel.CHANNEL_WEICHE && paymentAccount.getBalance() - goodsOrder.getFee() < 0) { // 余额不足
                showPayChannelChooser();
            } else {
                pass = true;
            }
        }

        return pass;
    }

    /**
     * Restarts both loads before updateStateViews, because it reads the state flags the two load
     * methods set.
     */
    private void refreshGoods() {
        loadGoodsList();
        loadStationInfo();
        updateStateViews();
    }

    /**
     * Runs only for a non-negative stationId. The previous state is saved before switching to
     * LOADING so updateStateViews can tell a first or retried load, coming from FAILURE, from a
     * refresh after success.
     */
    private void loadGoodsList() {
        if (stationId >= 0) {
            TaskUtils.cancelTask(goodsListTask);
            goodsListTask = new GoodsListTask(this, stationId);
            goodsListTask.setCallback(new BaseTask.TaskListener() {
                @Override
                public void onFinished(BaseTask task, Object result) {
                    // Reads the goodsListTask field, which holds the newest request, rather than
                    // the task argument.
                    onGoodsLoaded(goodsListTask.getGoodsList());
                }
            });

            previousGoodsState = goodsState;
            goodsState = FLAG_LOADING;

            goodsListTask.execute();
        }
    }

    /**
     * Turns on loading indicators. The goods spinner appears only when coming from FAILURE, so a
     * refresh after a successful load keeps the current goods on screen. The status area always
     * switches to the spinning confirm view; resetStatusViews switches it back once both loads are
     * over.
     */
    private void updateStateViews() {
        if (accountLoading) {
            payChannelView.setVisibility(View.GONE);

            accountLoadingView.setVisibility(View.VISIBLE);
            Animation rotate = AnimationUtils.loadAnimation(this, R.anim.rotation);
            accountLoadingView.startAnimation(rotate);
        }

        if (previousGoodsState == FLAG_FAILURE && goodsState == FLAG_LOADING) {
            goodsFailView.setVisibility(View.VISIBLE);
            goodsLoadingView.setVisibility(View.VISIBLE);
            goodsFailText.setVisibility(View.GONE);

            Animation rotate = AnimationUtils.loadAnimation(this, R.anim.rotation);
            goodsLoadingView.startAnimation(rotate);
        }

        successStatusView.setVisibility(View.GONE);
        confirmView.setVisibility(View.VISIBLE);
        Animation rotate = AnimationUtils.loadAnimation(this, R.anim.rotation);
        confirmView.startAnimation(rotate);
    }

    /**
     * Called from both load callbacks, so each call clears only the parts whose load is over. The
     * status area returns to the success view only when neither load is running, whichever one
     * finishes last.
     */
    private void resetStatusViews() {
        if (!accountLoading) {
            accountLoadingView.clearAnimation();
            payChannelView.setVisibility(View.VISIBLE);
            accountLoadingView.setVisibility(View.GONE);
        }

        if (goodsState == FLAG_FAILURE) {
            goodsLoadingView.clearAnimation();

            goodsLoadingView.setVisibility(View.GONE);
            goodsFailView.setVisibility(View.VISIBLE);
            goodsFailText.setVisibility(View.VISIBLE);
        } else if (goodsState == FLAG_SUCCESS) {
            goodsLoadingView.clearAnimation();
            goodsLoadingView.setVisibility(View.GONE);
            goodsFailView.setVisibility(View.GONE);
        }

        if (!accountLoading && goodsState != FLAG_LOADING) {
            confirmView.clearAnimation();
            confirmView.setVisibility(View.GONE);
            successStatusView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends the trimmed basket with the chosen channel, station and salesman after cancelling any
     * earlier pay request. The task result picks the route: a WeChat or Alipay order goes to that
     * app and returns through resultCallback, while a goods order means payment already completed
     * and the flow ends at once.
     */
    final void submitGoodsPayment() {
        TaskUtils.cancelTask(payTask);
        payTask = new PayOrderTask(this, payChannel, stationId, salesmanId, buildGoodsOrder());
        payTask.setCallback(new BaseTask.TaskListener() {
            @Override
            public void onSuccess(BaseTask task, Object data) {
                // 微信、支付宝下单后去第三方支付，支付结果按 payOrderNo 向服务器确认
                if (payTask.getWeixinOrder() != null) {
                    payOrderNo = payTask.getWeixinOrder().getOrder_id();
                    new WeixinPayer(OrderSuccessActivity.this).payWithOrder(payTask.getWeixinOrder(), resultCallback);
                } else if (payTask.getAlipayOrder() != null) {
                    payOrderNo = payTask.getAlipayOrder().getOrder_id();
                    new AlipayHelper(OrderSuccessActivity.this).payByAlipayOrder(payTask.getAlipayOrder(), resultCallback);
                } else if (payTask.getGoodsOrder() != null) {
                    GoodsOrder result = payTask.getGoodsOrder();
                    // Stamps the fuel order's id on the paid goods order before it is passed to
                    // the success screen.
                    result.setOrder_id(order.getOrder_id());
                    onGoodsOrderPaid(result);
                }
            }

            @Override
            public void onFailure(BaseTask task, Object data) {
                handlePayError(payTask.getErrorCode());
            }
        });
        payTask.execute();
    }

    /**
     * Copies the basket but keeps only items with a positive count, so goods left at zero are not
     * sent; counts 0, 2 and 1 send two items. Plate, password, fee and order id are copied
     * unchanged.
     */
    private GoodsOrder buildGoodsOrder() {
        GoodsOrder goodsOrder1 = new GoodsOrder();
        ArrayList<GoodsOrderItem> items = new ArrayList<GoodsOrderItem>();
        for (GoodsOrderItem goodsOrderItem : goodsOrder.getItems()) {
            if (goodsOrderItem.getCount() > 0) {
                items.add(goodsOrderItem);
            }
        }
        goodsOrder1.setItems(items);
        goodsOrder1.setLicense_plate_num(goodsOrder.getLicense_plate_num());
        goodsOrder1.setPayment_password(goodsOrder.getPayment_password());
        goodsOrder1.setFee(goodsOrder.getFee());
        goodsOrder1.setOrder_id(goodsOrder.getOrder_id());
        return goodsOrder1;
    }
    private void loadStationInfo() {
        TaskUtils.cancelTask(stationInfoTask);

        // Requests the account for the current city with no progress dialog; accountLoading is set
        // before execute so the state views and pay check see the load as running.
        stationInfoTask = new PaymentAccountTask(this, LocationManager2.getInstance().getCurrentCity().getId());
        stationInfoTask.setShowProgress(false);
        stationInfoTask.setCancelable(false);
        stationInfoTask.setCallback(new BaseTask.TaskListener() {
            @Override
            public void onFinished(BaseTask task, Object result) {
                onPaymentAccountLoaded(stationInfoTask.getPaymentAccount());
            }
        });
        accountLoading = true;
        stationInfoTask.execute();
    }

    /**
     * Shown for error code 1046, after the password dialog has been closed.
     */
    private void showWrongPasswordDialog() {
        AlertDialog2.Builder builder = new AlertDialog2.Builder(this);
        builder.setMessage("抱歉，您已多次输入错误交易密码\n此账户将被冻结，10分钟后恢复")
                .setPositiveButton("关闭", null);
        builder.show();
    }

    /**
     * Looks up the goods order by payOrderNo after a third-party app reports success, with a
     * non-cancelable progress message meanwhile. Only a successful lookup leads on to
     * onGoodsOrderPaid.
     */
    final void queryPayResult() {
        final GoodsOrderTask payResultTask = new GoodsOrderTask(this, payOrderNo);
        payResultTask.setMessage("正在确认支付结果，请稍后...");
        payResultTask.setCancelable(false);
        payResultTask.setCallback(new BaseTask.TaskListener() {
            @Override
            public void onSuccess(BaseTask task, Object result) {
                onGoodsOrderPaid(payResultTask.getOrder());
            }
        });
        payResultTask.execute();
    }

    /**
     * Called when a WeChat or Alipay payment reports failure; both a toast and a dialog are shown.
     */
    final void showPayFailDialog() {
        ToastUtils.make(this, "支付失败").show();
        AlertDialog2.Builder builder = new AlertDialog2.Builder(this);
        builder.setMessage("支付信息获取失败，请您现金支付订单。如您已支付成功，易行将在成功获取您的支付信息后退还您额外支付的费用。")
                .setPositiveButton("我知道了", null);
        builder.show();
    }

    /**
     * Uses the highlighted background only when the basket fee is positive, and shows the fee
     * formatted to two decimals.
     */
    private void updatePayButton() {
        payButton.setBackgroundResource(goodsOrder.getFee() > 0 ? R.drawable.color_button_selector : R.drawable.default_button_selector);
        payButton.setText("待支付：￥" + StringUtils2.formatNumber(goodsOrder.getFee(), 2));
    }

    /**
     * Builds one row for a goods item. The minus and plus buttons change the count on the same
     * item object held in the basket, so the fee read afterwards in onCountChanged reflects the
     * tap.
     */
    private View createGoodsView(GoodsOrderItem orderItem) {
        View view = View.inflate(this, R.layout.view_select_goods, null);

        final AsyncImageView imageView = view.findViewById(R.id.imgv_photo);
        TextView titleTv = view.findViewById(R.id.tv_title);
        TextView priceTv = view.findViewById(R.id.tv_price);
        TextView originPriceTv = view.findViewById(R.id.tv_origin_price);
        TextView soldTv = view.findViewById(R.id.tv_sold);
        final TextView countTv = view.findViewById(R.id.tv_count);
        final Button del = view.findViewById(R.id.btn_delete);
        final Button add = view.findViewById(R.id.btn_add);
        View soldOut = view.findViewById(R.id.tv_sold_out);

        final GoodsOrderItem item = orderItem;
        Goods goods = item.getItem();

        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setOnImageLoadedListener(new AsyncImageView.OnImageDownloadedListener() {

            @Override
            public void onImageDownloaded(boolean success) {
                // Relayout once the image arrives so the row resizes to fit it.
                imageView.requestLayout();
            }
        });

        imageView.loadImage(goods.getImage_url());
        // 非类型1的商品在标题前显示标签图标
        if (goods.getGoods_type()==1){
            titleTv.setText(goods.getName());
        }else{
            // The leading placeholder character at index 0 is covered by an ImageSpan with the
            // label image, sized 30 by 16 density-independent pixels; at density 2 that is 60 by
            // 32 pixels.
            Spannable spannable = new SpannableString("#"+goods.getName());
            Drawable drawable = getResources().getDrawable(R.drawable.weiche_only);
            float density = ScreenUtils.getDensity(this);
            if (drawable!=null){
                drawable.setBounds(0, 0,(int)( density * 30), (int)( density * 16));
                spannable.setSpan(new ImageSpan(drawable,ImageSpan.ALIGN_BASELINE), 0, 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            titleTv.setText(spannable);
        }
        String priceStr = StringUtils2.formatNumber(goods.getWeiche_price(), 2);
        String prefix = "￥";
        SpannableString ss = new SpannableString(prefix + priceStr);
        // Enlarges only the integer digits: the span runs from index 1, just past the "￥" prefix,
        // to the dot's index in priceStr plus one, which is the dot's position in the prefixed
        // string. For "￥12.50", priceStr is "12.50", the dot is at index 2, so the span covers
        // 1..3, the characters "12". A whole price ("25", no dot) enlarges all its digits.
        int dot = priceStr.indexOf('.') < 0 ? priceStr.length() : priceStr.indexOf('.');
        ss.setSpan(new RelativeSizeSpan(1.5f), 1, dot + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        priceTv.setText(ss);

        // Strike-through is set on every row, but the original price shows only when it is above
        // the sale price; INVISIBLE rather than GONE keeps the row layout the same either way.
        originPriceTv.getPaint().setFlags(originPriceTv.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        if (goods.getWeiche_price() < goods.getOriginal_price()) {
            originPriceTv.setText("￥"+StringUtils2.formatNumber(goods.getOriginal_price(), 2));
            originPriceTv.setVisibility(View.VISIBLE);
        } else {
            originPriceTv.setVisibility(View.INVISIBLE);
        }
        soldTv.setText("已售" + goods.getSold() + "件");
        // 设置+，-button背景状态
        updateCountButtons(del, add, countTv, item);
        // A sold-out item disables only the plus button and greys the count text, so a count can
        // still be lowered.
        if (goods.isSold_out()) {
            soldOut.setVisibility(View.VISIBLE);
            add.setEnabled(false);
            countTv.setTextColor(getResources().getColor(R.color.content_text_color));
            ((TextView) view.findViewById(R.id.tv_count_desc))
                    .setTextColor(getResources().getColor(R.color.content_text_color));
        }
        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 减少购买数量
                item.countDownIfPossible();
                onCountChanged(del, add, countTv, item);
            }
        });
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 增加购买数量
                item.countUpIfPossible();
                onCountChanged(del, add, countTv, item);
            }
        });
        return view;
    }

    /**
     * Backgrounds reflect whether the item's count can go down or up; the buttons' enabled state
     * is not changed here.
     */
    private void updateCountButtons(Button del, Button add, TextView countTv, GoodsOrderItem item) {
        del.setBackgroundResource(item.countCanDown() ? R.drawable.button_left_rectangle : R.drawable.button_left_rectangle_disabled);
        add.setBackgroundResource(item.countCanUp() ? R.drawable.button_right_rectangle : R.drawable.button_right_rectangle_disabled);
        countTv.setText(item.getCount() + "");
    }

    /**
     * Callback for the goods request; a null list counts as failure. resetStatusViews runs before
     * renderGoods so the loading views are cleared even when there is nothing to draw.
     */
    private void onGoodsLoaded(GoodsList result) {
        previousGoodsState = goodsState;
        goodsState = result == null ? FLAG_FAILURE : FLAG_SUCCESS;
        if (goodsState == FLAG_FAILURE) {
            ToastUtils.make(this, "获取商品数据失败，请刷新重试").show();
        }

        resetStatusViews();
        renderGoods(result);
    }

    /**
     * Ends every paid route: closes any password dialog, finishes this screen, then opens the
     * goods order success screen with the paid order.
     */
    private void onGoodsOrderPaid(GoodsOrder goodsOrder) {
        // 展示支付成功页面,填充数据
        dismissPasswordDialog();
        finish();
        startGoodsOrderSuccess(goodsOrder);
    }

    private void showHongbaoDialog(OrderHongbao hongbaoInfo) {
        HongbaoDialog dialog = new HongbaoDialog();
        dialog.setHongbaoInfo(hongbaoInfo);
        dialog.setOnClickListener(this);
        dialog.show(getSupportFragmentManager(), "dialog_hongbao");
    }

    /**
     * Stores the account and picks a channel. With no channel yet, a positive balance chooses
     * balance payment and anything else WeChat, so balance 0 gives WeChat. An existing choice is
     * kept, except that balance payment falls back to WeChat when no account came back.
     */
    private void onPaymentAccountLoaded(PaymentAccount data) {
        accountLoading = false;
        resetStatusViews();
        this.paymentAccount = data;
        if (payChannel == null){
            if (paymentAccount != null && paymentAccount.getBalance() > 0) {
                payChannel = PayTransactionManager.PayChannel.CHANNEL_WEICHE;
            } else {
                payChannel = PayTransactionManager.PayChannel.CHANNEL_WEIXIN;
            }
        } else if (paymentAccount == null && payChannel == PayTransactionManager.PayChannel.CHANNEL_WEICHE){
            payChannel = PayTransactionManager.PayChannel.CHANNEL_WEIXIN;
        }
        updatePayChannelText();
    }

    /**
     * Rebuilds the rows and basket from a new list. Old items are taken first so chosen counts
     * survive a refresh: each goods not sold out gets the count of the old item with the same
     * goods id, capped at its purchase limit, so old count 5 with limit 3 gives 3. Null entries
     * are skipped. On a null list the container hides, the basket's items stay null, and the pay
     * button is not updated.
     */
    private void renderGoods(List<Goods> goodsList) {
        boolean rendered = goodsList != null;
        goodsContainer.setVisibility(rendered ? View.VISIBLE : View.GONE);
        goodsContainer.removeAllViews();
        ArrayList<GoodsOrderItem> previousItems = goodsOrder.getItems();
        goodsOrder.setItems(null);

        if (rendered) {
            ArrayList<GoodsOrderItem> items = new ArrayList<>();
            for (Goods goods : goodsList) {
                if (goods == null) {
                    continue;
                }

                GoodsOrderItem orderItem = new GoodsOrderItem();
                orderItem.setItem(goods);

                // 保留之前已选的数量
                if (previousItems != null && !goods.isSold_out()) {
                    for (GoodsOrderItem previousItem : previousItems) {
                        if (previousItem.getItem()!=null && previousItem.getItem().getGoods_id() == goods.getGoods_id()) {
                            orderItem.setCount(Math.min(previousItem.getCount(), goods.getBuy_amount_limit()));
                            break;
                        }
                    }
                }

                View view = createGoodsView(orderItem);
                goodsContainer.addView(view);

                items.add(orderItem);
            }
            goodsOrder.setItems(items);
            updatePayButton();
            updatePayChannelText();
        }
    }

    /**
     * Does nothing while no channel is chosen. For balance payment it compares balance with the
     * basket fee: balance 20 and fee 12.5 shows the remaining 20.00, while fee 25 shows the
     * insufficient-balance text.
     */
    final void updatePayChannelText() {
        if (payChannel != null) {
            String text = "";
            switch (payChannel) {
                case CHANNEL_WEICHE:
                    text = paymentAccount.getBalance() - goodsOrder.getFee() >= 0 ?
                            "易行余额（剩余￥" + StringUtils2.formatNumber(paymentAccount.getBalance(), 2) + "）" : "易行支付（余额不足）";
                    break;
                case CHANNEL_WEIXIN:
                    text = "微信支付";
                    break;
                case CHANNEL_ALIPAY:
                    text = "支付宝支付";
                    break;
            }
            payChannelView.setText(text);
        }
    }

    /**
     * Passes -1 as balance when no account is loaded, along with the current channel and amount
     * due; a selection replaces payChannel and refreshes its text.
     */
    private void showPayChannelChooser() {
        PayChannelChooserDialog dialog = new PayChannelChooserDialog();
        dialog.setBalance(paymentAccount != null ? paymentAccount.getBalance() : -1);
        dialog.setSelectedChannel(payChannel);
        dialog.setChannelListener(new PayChannelChooserDialog.ChannelSelectListener() {
            @Override
            public void onChannelSelected(PayTransactionManager.PayChannel payChannel) {
                OrderSuccessActivity.this.payChannel = payChannel;
                updatePayChannelText();
            }
        });
        dialog.setAmountDue(goodsOrder.getFee());
        dialog.show(getSupportFragmentManager(), "payChannelChooserDialog");
    }

    /**
     * Replaces any running request; the comment dialog opens only when at least one comment option
     * comes back.
     */
    private void loadCommentConfig() {
        TaskUtils.cancelTask(commentConfigTask);
        commentConfigTask = new OilStationCommentConfigTask(this);
        commentConfigTask.setCallback(new BaseTask.TaskListener() {
            @Override
            public void onSuccess(BaseTask task, Object result) {
                List<OilStationCommentInfo> info = commentConfigTask.getComments2();
                if (info != null && !info.isEmpty()) {
                    showCommentDialog(info);
                }
            }

        });
        commentConfigTask.execute();
    }

    /**
     * Runs after every plus or minus tap. Channel text is refreshed first because the new fee can
     * flip balance payment between enough and not enough.
     */
    final void onCountChanged(Button del, Button add, TextView countTv, GoodsOrderItem item) {
        updatePayChannelText();
        updatePayButton();
        updateCountButtons(del, add, countTv, item);
    }

    /**
     * Passes the paid goods order and the fuel order's station name to the success screen.
     */
    private void startGoodsOrderSuccess(GoodsOrder goodsOrder) {
        Intent intent = new Intent(this,GoodsOrderSuccessActivity.class);
        intent.putExtra("extra_goods_order",goodsOrder).putExtra("extra_station_name",order.getOil_station_name());
        startActivity(intent);
    }

    // a screen setting the base screens do not read
    protected boolean isNavigationEnabled() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_success;
    }

    /**
     * Binds the views the other methods use. Only the red packet entry and the home link get this
     * activity as click listener here.
     */
    @Override
    protected void initViews() {
        super.initViews();

        setTitle("支付成功");
        scrollView = findViewById(R.id.scrollview);

        orderIdView = findViewById(R.id.tv_order_id);
        originFeeView = findViewById(R.id.tv_origin_fee);
        oilNameView = findViewById(R.id.tv_oil_name);
        plateNumView = findViewById(R.id.tv_car_num);
        feeView = findViewById(R.id.tv_fee);
        hongbaoEntry = findViewById(R.id.ll_hongbao);
        hongbaoEntry.setOnClickListener(this);

        homeLink = findViewById(R.id.tv_home_change);
        homeLink.setOnClickListener(this);

        goodsHeader = findViewById(R.id.rl_goods_title);
        goodsFailView = findViewById(R.id.tv_goods_fail);
        goodsLoadingView = findViewById(R.id.tv_goods);
        passwordPrompt = findViewById(R.id.rl_order_success_click);
        awardButton = findViewById(R.id.award_btn);
        goodsContainer = findViewById(R.id.ll_goods);
        payButton = findViewById(R.id.btn_pay);
        payChannelView = findViewById(R.id.tv_pay_channel);

        goodsSection = findViewById(R.id.ll_goods_section);

        successStatusView = findViewById(R.id.ll_success_status);
        confirmView = findViewById(R.id.ll_confirm_status);
        accountLoadingView = findViewById(R.id.ll_account_loading);

        goodsFailText = findViewById(R.id.tv_goods_fail_info);

        nextCouponSection = findViewById(R.id.ll_next_coupons);
        nextCouponTitle = findViewById(R.id.tv_next_coupon_title);
        nextCouponView = findViewById(R.id.ll_next_coupon);
        nextVipCouponView = findViewById(R.id.ll_next_vip_coupon);
        nextCouponSummaryView = findViewById(R.id.tv_next_coupon_desc);
        nextVipCouponSummaryView = findViewById(R.id.tv_next_vip_coupon_desc);
    }

    /**
     * Back does not just pop this screen; it goes to SafePointActivity the same way as the home
     * link.
     */
    @Override
    public void onBackPressed() {
        goToSafePoint();
    }

    /**
     * Routes the screen's clicks. Tapping the success status area reloads goods and account the
     * same way as the first load.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pay:
                payOrder();
                break;
            case R.id.award_btn:
                openAward();
                break;
            case R.id.ll_hongbao:
            case R.id.iv_hongbao:
                shareHongbao();
                break;
            case R.id.tv_invoice_hint:
                showNoTicketHelp();
                break;
            case R.id.tv_home_change:
                goToSafePoint();
                break;
            case R.id.rl_goods_title:
                // Scrolls the page to its bottom.
                scrollView.fullScroll(View.FOCUS_DOWN);
                break;
            case R.id.btn_set_password:
                // go to set password page
                Intent intent = new Intent(this, SetTradePasswordActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_success_status:
                refreshGoods();
                break;
            case R.id.ll_pay_channel:
                showPayChannelChooser();
                break;
            default:
                super.onClick(v);
        }
    }

    /**
     * order must be read before showOrderInfo, which dereferences it. Goods and account load only
     * when the order offers goods.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        order = (DirectPaymentOilOrder) intent.getSerializableExtra("extra_oil_order");
        stationId = intent.getIntExtra("extra_oil_station_id", -1);
        salesmanId = intent.getIntExtra("extra_oil_station_salesman_id", -1);
        showOrderInfo();
        if (order.isGoods_available()){
            refreshGoods();
        }
    }

    /**
     * Creates the dialog once with the station and the order's comment flags, then reuses it, only
     * swapping in the newest comment options.
     */
    private void showCommentDialog(List<OilStationCommentInfo> info) {
        if (commentDialog == null) {
            commentDialog = new CommentDialog2(this, stationId, order.isComment_required(), order.isUse_label_or_default());
        }
        commentDialog.setComments(info);
        commentDialog.show();
    }

    /**
     * Cancels each request stored in a field; the result lookup started in queryPayResult is held
     * only locally and is not among them.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        TaskUtils.cancelTask(goodsListTask);
        TaskUtils.cancelTask(payTask);
        TaskUtils.cancelTask(stationInfoTask);
        TaskUtils.cancelTask(commentConfigTask);
    }

    /**
     * Maps the pay task's error code to feedback. Codes 1005, 1061 and -1 leave the password
     * dialog open, 1005 also resetting it for re-entry, while 1045, 1046, 1105 and 1106 close it.
     * 1046 leaves msg empty, so its dialog is the only feedback; any unlisted code gets the
     * default message.
     */
    final void handlePayError(int errorCode) {
        String msg = "";
        switch (errorCode) {
            case -1:
                msg = "网络连接失败";
                break;
            case 1005:
                if (passwordDialog != null){
                    passwordDialog.reset();
                }
                msg = "交易密码错误，请重新输入";
                break;
            case 1045:
                dismissPasswordDialog();
                msg = "账户余额不足，请选择其他支付方式";
                break;
            case 1046:
                dismissPasswordDialog();
                showWrongPasswordDialog();
                break;

            case 1061:
                msg = "密码格式错误";
                break;

            case 1105:
                dismissPasswordDialog();

                // Reloading goes through renderGoods, which keeps the basket counts for goods
                // still on sale, capped at each limit.
                loadGoodsList();

                msg = "部分商品售罄，请刷新重试";
                break;
            case 1106:
                dismissPasswordDialog();

                msg = "商品购买数量超出限制";
                break;
            default:
                msg = "服务器异常";
                break;
        }

        if (StringUtils2.isNotEmpty(msg)) {
            ToastUtils.make(this, msg).show();
        }
    }
}
