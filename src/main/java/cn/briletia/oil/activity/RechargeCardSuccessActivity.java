/*
 * Shows the details of a paid prepay order after the server confirms payment. It reads the same
 * OilPrepayOrder extra and renders it the same way as the order screen, adding the order id and a
 * time. Leaving by back or by the finish button always sets RESULT_OK, which the order screen uses
 * to close itself.
 */
package cn.briletia.oil.activity;

import android.view.View;
import android.widget.TextView;

import cn.briletia.common.util.TimeUtils3;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseFrameActivity;
import cn.briletia.martin.util.MartinStringUtils;
import cn.briletia.oil.model.OilPrepayOrder;

public class RechargeCardSuccessActivity extends BaseFrameActivity {
    public static final String EXTRA_OIL_PREPAY_ORDER = "extra_prepay_order";

    private OilPrepayOrder prepayOrder;

    @Override
    protected int getLayoutId() {
        return R.layout.oil_activity_card_recharge_order_success;
    }

    @Override
    protected void initViews() {
        super.initViews();
        setTitle("支付提示");

        // order_id was filled in by the order screen before the payment started.
        prepayOrder = (OilPrepayOrder) getIntent().getSerializableExtra(EXTRA_OIL_PREPAY_ORDER);
        TextView companyNameTv = findViewById(R.id.company_name_tv);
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
        originAmountTv.setText("￥" + prepayOrder.card.getPrice() + "元");
        TextView rechargeAmountTv = findViewById(R.id.recharge_amount_tv);
        rechargeAmountTv.setText("￥" + MartinStringUtils.formatDecimal(prepayOrder.card.getWeiche_price(), 2));
        TextView savingAmountTv = findViewById(R.id.saving_amount_tv);
        if (prepayOrder.card.getPrice() > prepayOrder.card.getWeiche_price()){
            savingAmountTv.setText("共省" + prepayOrder.card.getFormatDiscount() + "元");
        }
        TextView orderNoTv = findViewById(R.id.order_no_tv);
        orderNoTv.setText(prepayOrder.order_id);
        TextView orderTimeTv = findViewById(R.id.order_time_tv);
        // The time shown is the device's current time when the screen is built, not a time taken
        // from the order.
        orderTimeTv.setText(TimeUtils3.formatWithPattern("yyyy.MM.dd HH:mm", System.currentTimeMillis()));
    }

    // the base screens have no swipe-back; kept as the screen\'s choice
    protected boolean enableSwipeBack() {
        return false;
    }

    /**
     * Both ways out go through here, so the caller always receives RESULT_OK.
     */
    private void finishWithSuccess(){
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        finishWithSuccess();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.finish_btn:
                finishWithSuccess();
                break;
            default:
                super.onClick(v);
                break;
        }
    }
}
