/*
 * Confirms a fuel-card recharge order and pays for it. initViews displays the serialized
 * OilPrepayOrder from the intent. Pressing pay records the chosen channel and submits the order
 * with SubmitPrepayOrderTask, and handleAlipayOrder or handleWeixinOrder then stores the returned
 * order id and starts the matching payment handler with payCallback. queryPayResult asks for the
 * result of that order id, goToSuccess opens the success screen for a result, and a RESULT_OK from
 * it closes this screen with RESULT_OK too. Unclear outcomes show a dialog that offers to query
 * again.
 */
package cn.briletia.martin.activity.refuel;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.briletia.common.exception.ErrorResp;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.BaseActivity3;
import cn.briletia.martin.activity.DialogBuilder;
import cn.briletia.martin.model.OilPrepayOrder;
import cn.briletia.martin.model.json.AlipayOrder;
import cn.briletia.martin.model.json.WeixinOrder;
import cn.briletia.martin.task.oil.SubmitPrepayOrderTask;
import cn.briletia.martin.task.restful.QueryPayResultTask;
import cn.briletia.martin.util.AlipayPayHandler;
import cn.briletia.martin.util.PayCallback;
import cn.briletia.martin.util.StringUtils2;
import cn.briletia.martin.util.WeixinPayHandler;

public class RechargeCardOrderActivity extends BaseActivity3 {

    private OilPrepayOrder prepayOrder;
    private String orderId;

    @Override
    protected boolean showsActionBar() {
        return false;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.oil_activity_recharge_card_order;
    }

    @Override
    protected void initViews() {
        super.initViews();

        setTitle("订单确认");
        prepayOrder = (OilPrepayOrder) getIntent().getSerializableExtra("extra_prepay_order");
        TextView textView = (TextView) findViewById(R.id.order_type);

        // Brand 0 selects one issuer's label and logo; any other value selects the other.
        if (prepayOrder.brand == 0) {
            textView.setText("中石化油卡充值");
            Drawable drawable = getResources().getDrawable(R.drawable.oil_logo_sinopec);
            textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        } else {
            textView.setText("中石油油卡充值");
            Drawable drawable = getResources().getDrawable(R.drawable.oil_logo_petro);
            textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
        TextView orderCardNum = (TextView) findViewById(R.id.order_card_num);
        orderCardNum.setText(prepayOrder.cardNum);

        TextView orderPhoneNum = (TextView) findViewById(R.id.order_phone_num);
        orderPhoneNum.setText(prepayOrder.userPhone);

        TextView face = (TextView) findViewById(R.id.price_face);
        face.setText("￥" + prepayOrder.card.getPrice() + "元");

        TextView prepayPrice = (TextView) findViewById(R.id.price_prepay);
        prepayPrice.setText("￥" + StringUtils2.formatNumber(prepayOrder.card.getWeiche_price(), 2));

        TextView discountPrice = (TextView) findViewById(R.id.price_discount);
        // The saving line is filled only when the face value exceeds the paid price; otherwise the
        // view keeps its layout text.
        if (prepayOrder.card.getPrice() > prepayOrder.card.getWeiche_price()) {
            discountPrice.setText("共省" + prepayOrder.card.getFormatDiscount() + "元");
        }
        alipayRadio = (RadioButton) findViewById(R.id.rb_alipay);
        weixinRadio = (RadioButton) findViewById(R.id.rb_weixin);

        // Each radio gets its own listener, and the surrounding layouts in onClick check the radio
        // when tapped.
        weixinRadio.setOnCheckedChangeListener(new WeixinCheckedListener(this));
        alipayRadio.setOnCheckedChangeListener(new AlipayCheckedListener(this));

        ((Button) findViewById(R.id.button_pay)).setOnClickListener(this);
        findViewById(R.id.radiolayout_alipay).setOnClickListener(this);
        findViewById(R.id.radiolayout_weixin).setOnClickListener(this);
    }

    RadioButton weixinRadio;
    RadioButton alipayRadio;

    private void submitPayment() {
        // Alipay is used when its radio is checked; otherwise the channel is weixin, including
        // when neither radio is checked.
        String channel = (alipayRadio.isChecked() ? "alipay" : "weixin");
        prepayOrder.payment_channel = channel;
        SubmitPrepayOrderTask task = new SubmitPrepayOrderTask(this, prepayOrder);
        task.setCallback(new PaymentCallback(this, channel, task));
        task.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // defaultCode 0 is the request code goToSuccess uses, so only a successful return from the
        // success screen closes this one.
        if (requestCode == defaultCode && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    private final int defaultCode = 0;
    private WeixinPayHandler weixinPayHandler;
    private AlipayPayHandler alipayPayHandler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built after super.onCreate, before any pay tap can reach handleAlipayOrder or
        // handleWeixinOrder.
        weixinPayHandler = new WeixinPayHandler(this);
        alipayPayHandler = new AlipayPayHandler(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_pay:
                submitPayment();
                break;
            case R.id.radiolayout_alipay:
                alipayRadio.setChecked(true);
                break;
            case R.id.radiolayout_weixin:
                weixinRadio.setChecked(true);
                break;
            default:
                super.onClick(v);
        }
    }

    final void queryPayResult() {
        // Uses orderId as set by handleAlipayOrder or handleWeixinOrder.
        QueryPayResultTask task = new QueryPayResultTask(this, orderId);
        task.setLoadingMessage("正在确认支付结果，请稍后...");
        // Not cancelable, so the user waits for the query to finish before acting again.
        task.setCancelable(false);
        task.setCallback(new QueryPayCallback(this, task));
        task.execute();
    }

    private void showPayUnknownDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("暂未获得支付结果");
        builder.setMessage("您可点击刷新结果重新获取支付结果，如支付失败但仍有扣款，请联系安途客服：400-000-0000");
        builder.setNegativeButton("关闭", new CancelPayClickListener(this));
        builder.setPositiveButton("刷新结果", new RefreshPayClickListener(this));
        builder.show();
    }

    final void goToSuccess() {
        Intent intent = new Intent(this, RechargeCardSuccessActivity.class);
        intent.putExtra("extra_prepay_order", prepayOrder);
        startActivityForResult(intent, defaultCode);
    }

    private void handleError(ErrorResp error) {
        // A null error and code -1 both lead to the retry dialog; code 999 toasts the server's
        // detail, or the default text when the detail is empty; any other code toasts the default
        // text.
        if (error == null) {
            showPayUnknownDialog();
        } else {//出错了
            String msg = "充值操作失败，请重新尝试";
            int code = error.getCode();
            if (code == 999) {
                ToastUtils.makeText(this, StringUtils2.isNotEmpty(error.detail) ? error.detail : msg).show();
            } else if (code == -1) {
                showPayUnknownDialog();
            } else {
                ToastUtils.makeText(this, msg).show();
            }
        }
    }

    private PayCallback payCallback = new PayResultCallback(this);

    private void handleAlipayOrder(AlipayOrder alipayOrder) {
        if (alipayOrder != null) {
            // The id is kept both here, for queryPayResult, and on prepayOrder, which goToSuccess
            // passes to the success screen where it is shown.
            orderId = alipayOrder.getOrder_id();
            prepayOrder.order_id = orderId;
            alipayPayHandler.pay(alipayOrder, payCallback);
        }
    }

    private void handleWeixinOrder(WeixinOrder weixinOrder) {
        if (weixinOrder != null) {
            orderId = weixinOrder.getOrder_id();
            prepayOrder.order_id = orderId;
            weixinPayHandler.pay(weixinOrder, payCallback);
        }
    }

    private void showMessage(String message) {
        // An empty message shows no dialog.
        if (!StringUtils2.isEmpty(message)) {
            DialogBuilder builder = new DialogBuilder(this);
            builder.setMessage(message).setPositiveButton("确定", null);
            builder.show();
        }
    }
}
