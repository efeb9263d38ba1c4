/*
 * Shows a confirmation screen for the fuel-card prepay order passed in the starting intent, lets
 * the user pick a payment channel, and pays for the order. Pressing pay runs startPayment, which
 * creates the server order through OilPrepayOrderTask and then hands the returned order to the
 * Alipay or Weixin helper, both reporting to the shared payCallback. A client-side payment success
 * leads to queryPayResult, which confirms the result with OrderStatusTask and opens the success
 * screen. When that screen returns RESULT_OK, this one finishes with RESULT_OK too. initViews
 * expects both the order and the card-config extras to be present.
 */
package cn.briletia.oil.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.briletia.account.model.beans.PaymentChannelInfo;
import cn.briletia.account.model.beans.payorder.AlipayOrder;
import cn.briletia.account.model.beans.payorder.WeixinOrder;
import cn.briletia.account.pay.AlipayHelper;
import cn.briletia.account.pay.PaymentChannelPresenter;
import cn.briletia.account.pay.WeixinPayer;
import cn.briletia.common.task.BaseTask;
import cn.briletia.common.exception.ErrorResp;
import cn.briletia.common.util.StringUtils;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseFrameActivity;
import cn.briletia.martin.util.Dialogs;
import cn.briletia.martin.util.MartinStringUtils;
import cn.briletia.martin.util.PayTransactionManager;
import cn.briletia.martin.util.TaskUtils;
import cn.briletia.martin.widget.dialog.AlertDialog2;
import cn.briletia.oil.model.OilPrepayCardConfig;
import cn.briletia.oil.model.OilPrepayOrder;
import cn.briletia.oil.task.OilPrepayOrderTask;

import app.ui.account.view.PaymentChannelView;
import app.task.OrderStatusTask;

import java.util.ArrayList;

public class RechargeCardOrderActivity extends BaseFrameActivity {
    /**
     * Extra key for the Serializable OilPrepayOrder read in initViews; the success screen defines
     * its own constant with the same string value.
     */
    public static final String EXTRA_OIL_PREPAY_ORDER = "extra_prepay_order";
    /**
     * Extra key for the OilPrepayCardConfig that supplies the payment channel list and the flag
     * passed to the charge-limit dialog.
     */
    public static final String EXTRA_PAY_CARD_CONFIG_INFOS = "extra_pay_card_config_infos";

    /**
     * Server order id of the most recently created payment order, set in startAlipay or
     * startWeixin just before the payment starts and read by queryPayResult.
     */
    private String orderId;

    /**
     * Order being paid; this screen fills in payment_channel and order_id on it and forwards it to
     * the success screen.
     */
    private OilPrepayOrder prepayOrder;
    private Button payButton;
    private PaymentChannelView channelPanel;
    private PaymentChannelPresenter paymentChannelPresenter;
    private WeixinPayer weixinPayHelper;
    private AlipayHelper alipayPayHelper;
    /**
     * The task fields are kept so that onDestroy can cancel them and so the listeners can read the
     * task's error.
     */
    private OrderStatusTask queryPayResultTask;
    private OilPrepayOrderTask createOrderTask;
    private OilPrepayCardConfig cardConfig;
    private final int defaultFlag = 0;

    /**
     * One callback shared by both payment helpers: a cancel asks whether to retry, a success
     * records the channel and then confirms with the server, and a failure only shows a toast.
     */
    private PayTransactionManager.PayCallback payCallback = new PayTransactionManager.PayCallback() {
        @Override
        public void onCancel(PayTransactionManager.PayChannel payChannel, String msg) {
            confirmContinueRecharge();
        }

        @Override
        public void onSuccess(PayTransactionManager.PayChannel payChannel, String msg) {
            // The selected channel is saved as soon as the client reports success, before the
            // server has confirmed the payment.
            paymentChannelPresenter.saveSelectedChannel();
            queryPayResult();
        }

        @Override
        public void onFail(PayTransactionManager.PayChannel payChannel, String msg) {
            ToastUtils.makeToast(RechargeCardOrderActivity.this, "充值操作失败，请重新尝试").show();
        }
    };

    /**
     * Builds a new OrderStatusTask on every call, so the refresh button in showNoResultDialog can
     * call this again; the field then holds the latest task, which is the one onDestroy cancels.
     */
    private void queryPayResult() {
        queryPayResultTask = new OrderStatusTask(this, orderId);
        queryPayResultTask.setMessage("正在确认支付结果，请稍后...");
        // The task's own error message is turned off because handleQueryError decides what the
        // user sees.
        queryPayResultTask.setShowErrorMessage(false);
        queryPayResultTask.setCallback(new BaseTask.TaskListener() {
            @Override
            public void onSuccess(BaseTask task, Object result) {
                openSuccessPage();
            }

            @Override
            public void onFail(BaseTask task, Object result) {
                ErrorResp error = queryPayResultTask.getError();
                handleQueryError(error);
            }
        });
        queryPayResultTask.execute();
    }

    /**
     * Maps a failed status query to feedback: a null error and code -1 both open the retry dialog.
     * Code 999 shows the server's detail text, or the generic failure text when that detail is
     * empty. Any other code shows the generic failure toast.
     */
    private void handleQueryError(ErrorResp error) {
        if (error == null){
            showNoResultDialog();
            return;
        }
        String errorMessage = "充值操作失败，请重新尝试";
        switch (error.getCode()){
            case 999:
                if (StringUtils.isNotEmpty(error.detail)){
                    errorMessage = error.detail;
                }
                ToastUtils.makeToast(this, errorMessage).show();
                break;
            case -1:
                showNoResultDialog();
                break;
            default:
                ToastUtils.makeToast(this, "充值操作失败，请重新尝试").show();
                break;
        }
    }

    /**
     * Request code 0 matches the check in onActivityResult.
     */
    private void openSuccessPage() {
        Intent intent = new Intent(this, RechargeCardSuccessActivity.class);
        intent.putExtra(RechargeCardSuccessActivity.EXTRA_OIL_PREPAY_ORDER, prepayOrder);
        startActivityForResult(intent, 0);
    }

    /**
     * Only the background changes here; the button stays clickable, and startPayment makes its own
     * availability check.
     */
    private void updatePayButton() {
        if (paymentChannelPresenter.hasAvailableChannel()) {
            payButton.setBackgroundResource(R.drawable.shape_corner_fill_primary_confirm);
        } else {
            payButton.setBackgroundResource(R.drawable.intelligent_confirm_btn_unable_background);
        }
    }

    /**
     * Shown after a cancelled payment: "continue" runs startPayment again, which creates a new
     * server order, while "cancel" only shows a toast.
     */
    private void confirmContinueRecharge() {
        AlertDialog2.Builder builder = new AlertDialog2.Builder(this);
        builder.setTitle2("提示")
                .setMessage("是否继续充值")
                .setPositiveButton("继续", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        startPayment();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ToastUtils.makeToast(RechargeCardOrderActivity.this, "充值已取消").show();
            }
        });
        builder.show();
    }

    /**
     * Dialog shown when the payment result is unknown; "refresh" reruns queryPayResult with the
     * same orderId, and "close" does nothing else.
     */
    private void showNoResultDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("暂未获得支付结果");
        builder.setMessage("您可点击刷新结果重新获取支付结果，如支付失败但仍有扣款，请联系易行客服：4000-123-456");
        builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        builder.setPositiveButton("刷新结果", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                queryPayResult();
            }
        });
        builder.show();
    }

    private void showZhonghuaHint(){
        // cardConfig is assigned in initViews, so this relies on that having run.
        Dialogs.createChargeLimitDialog(this, cardConfig.isZhonghuaAvailable()).show();
    }

    private void showErrorDialog(String errorMessage){
        // A null or empty message shows no dialog at all.
        if (StringUtils.isEmpty(errorMessage)){
            return;
        }
        AlertDialog2.Builder builder = new AlertDialog2.Builder(this);
        builder.setMessage(errorMessage).setPositiveButton("确定", null);
        builder.show();
    }

    private void startAlipay(AlipayOrder alipayOrder) {
        // If the task returned no order, nothing happens and no message is shown.
        if (alipayOrder == null) {
            return;
        }
        // The id is stored both in the field and on prepayOrder, so the status query and the
        // success screen use the same order id.
        orderId = alipayOrder.getOrder_id();
        prepayOrder.order_id = orderId;
        alipayPayHelper.payByAlipayOrder(alipayOrder, payCallback);
    }

    private void startWeixin(WeixinOrder weixinOrder) {
        if (weixinOrder == null) {
            return;
        }
        orderId = weixinOrder.getOrder_id();
        prepayOrder.order_id = orderId;
        weixinPayHelper.payWithOrder(weixinOrder, payCallback);
    }

    /**
     * Requires at least one of the two channels to be available. The selected channel is stored on
     * prepayOrder before the server order is created. On success, the channel id "alipay" goes to
     * the Alipay helper and every other id goes to Weixin.
     */
    private void startPayment() {
        if (!paymentChannelPresenter.isWeixinAvailable() && !paymentChannelPresenter.isAlipayAvailable()){
            ToastUtils.makeToast(this, "线上支付暂不可用，请稍后重试").show();
            return;
        }
        // Captured as final so the listener branches on the channel chosen at press time, even if
        // the selection changes while the task runs.
        final String channelId = paymentChannelPresenter.getSelectedChannel();
        prepayOrder.payment_channel = channelId;
        createOrderTask = new OilPrepayOrderTask(this, prepayOrder);
        createOrderTask.setCallback(new BaseTask.TaskListener() {
            @Override
            public void onSuccess(BaseTask task, Object result) {
                if ("alipay".equals(channelId)){
                    startAlipay(createOrderTask.getAlipayOrder());
                } else {
                    startWeixin(createOrderTask.getWeixinOrder());
                }
            }

            @Override
            public void onFail(BaseTask task, Object result) {
                // A result of 1211 opens the charge-limit dialog, and error handling then
                // continues below, so a second message can also appear.
                if (result instanceof Integer && (Integer) result == 1211){
                    showZhonghuaHint();
                }
                ErrorResp error = createOrderTask.getError();
                if (error == null){
                    return;
                }
                // Code 1085 shows the server's detail text in a dialog. Code 1013 disables that
                // channel in the presenter and repaints the button. Other codes show nothing more
                // here.
                if (createOrderTask.getErrorCode() == 1085){
                    showErrorDialog(error.getDetail());
                } else if (createOrderTask.getErrorCode() == 1013){
                    ToastUtils.makeToast(RechargeCardOrderActivity.this, "当前支付方式暂不可用").show();
                    paymentChannelPresenter.disableChannel(channelId);
                    updatePayButton();
                }
            }
        });
        createOrderTask.execute();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.oil_activity_card_recharge_order_confirm;
    }

    @Override
    protected void initViews() {
        super.initViews();
        setTitle("订单确认");
        prepayOrder = (OilPrepayOrder) getIntent().getSerializableExtra(EXTRA_OIL_PREPAY_ORDER);
        TextView companyNameTv = findViewById(R.id.company_name_tv);
        // Brand 0 selects the first label and logo; any other value selects the second.
        if (prepayOrder.brand == 0){
            companyNameTv.setText("中石化油卡充值");
            companyNameTv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_logo_sinopec), null, null, null);
        } else {
            companyNameTv.setText("中石油油卡充值");
            companyNameTv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_logo_sinopetro), null, null, null);
        }
        TextView cardNumTv = findViewById(R.id.card_num_tv);
        cardNumTv.setText(prepayOrder.cardNum);
        TextView userPhoneTv = findViewById(R.id.user_phone_tv);
        userPhoneTv.setText(prepayOrder.userPhone);
        TextView originAmountTv = findViewById(R.id.original_amount_tv);
        // The original price is appended as is, while the recharge amount is formatted to two
        // decimals.
        originAmountTv.setText("￥" + prepayOrder.card.getPrice() + "元");
        TextView rechargeAmountTv = findViewById(R.id.recharge_amount_tv);
        rechargeAmountTv.setText("￥" + MartinStringUtils.formatDecimal(prepayOrder.card.getWeiche_price(), 2));
        TextView savingAmountTv = findViewById(R.id.saving_amount_tv);
        // The savings text is set only when price exceeds Weiche_price; otherwise the view keeps
        // whatever the layout gives it.
        if (prepayOrder.card.getPrice() > prepayOrder.card.getWeiche_price()){
            savingAmountTv.setText("共省" + prepayOrder.card.getFormatDiscount() + "元");
        }

        channelPanel = new PaymentChannelView();
        channelPanel.setRootView(findViewById(R.id.payment_channel_panel));
        cardConfig = (OilPrepayCardConfig) getIntent().getSerializableExtra(EXTRA_PAY_CARD_CONFIG_INFOS);
        ArrayList<PaymentChannelInfo> channels = cardConfig.getPayment_channel_infos();
        paymentChannelPresenter = new PaymentChannelPresenter(PaymentChannelPresenter.PaymentBusiness.RECHARGE_CARD);
        channelPanel.bindPresenter(paymentChannelPresenter);
        // Channels must reach the presenter before updatePayButton, which reads
        // hasAvailableChannel from it.
        paymentChannelPresenter.updateChannels(channels);
        channelPanel.setVisible(true);

        payButton = findViewById(R.id.pay_btn);
        payButton.setOnClickListener(this);
        updatePayButton();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The success screen sets RESULT_OK on every exit, so a finished payment also closes this
        // screen and passes RESULT_OK back to the caller.
        if (requestCode == 0 && resultCode == RESULT_OK){
            setResult(RESULT_OK);
            finish();
        }
    }

    // the base screens have no swipe-back; kept as the screen\'s choice
    protected boolean enableSwipeBack() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.pay_btn:
                startPayment();
                break;
            default:
                // Clicks on any other view fall through to the base class.
                super.onClick(v);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both payment helpers are created here and are first used when a server order comes back.
        weixinPayHelper = new WeixinPayer(this);
        alipayPayHelper = new AlipayHelper(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A task field is still null here if that task never started.
        TaskUtils.cancelTask(queryPayResultTask);
        TaskUtils.cancelTask(createOrderTask);
    }
}
