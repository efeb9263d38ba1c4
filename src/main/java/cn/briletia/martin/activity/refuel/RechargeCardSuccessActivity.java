/*
 * Shows the receipt of a paid fuel-card recharge, built from the OilPrepayOrder passed in the
 * intent: issuer label and logo, card and phone numbers, face value, paid price, saving, order id
 * and a pay time. Both the return button and the back key finish with RESULT_OK, which
 * RechargeCardOrderActivity takes as its cue to finish as well.
 */
package cn.briletia.martin.activity.refuel;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import cn.briletia.martin.R;
import cn.briletia.martin.activity.BaseActivity3;
import cn.briletia.martin.model.OilPrepayOrder;
import cn.briletia.martin.util.StringUtils2;
import cn.briletia.martin.util.TimeUtils;

public class RechargeCardSuccessActivity extends BaseActivity3 {


    private OilPrepayOrder prepayOrder;

    @Override
    protected boolean showsActionBar() {
        return false;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.oil_activity_recharge_card_success;
    }

    @Override
    protected void initViews() {
        super.initViews();

        setTitle("支付提示");
        prepayOrder = (OilPrepayOrder)getIntent().getSerializableExtra("extra_prepay_order");
        TextView orderType = (TextView) findViewById(R.id.order_type);

        // Same brand rule as the order screen: 0 selects one issuer's label and logo, and any
        // other value selects the other.
        if (prepayOrder.brand == 0) {
            orderType.setText("中石化油卡充值");
            Drawable drawable = getResources().getDrawable(R.drawable.oil_logo_sinopec);
            orderType.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        } else {
            orderType.setText("中石油油卡充值");
            Drawable drawable = getResources().getDrawable(R.drawable.oil_logo_petro);
            orderType.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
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
        // The saving is shown only when the face value is above the paid price; otherwise the
        // layout text stays.
        if (prepayOrder.card.getPrice() > prepayOrder.card.getWeiche_price()) {
            discountPrice.setText("共省" + prepayOrder.card.getFormatDiscount() + "元");
        }

        TextView orderNum = (TextView) findViewById(R.id.order_num);
        // order_id is the id the order screen copied onto prepayOrder when the payment order was
        // created.
        orderNum.setText(prepayOrder.order_id);

        TextView payTime = (TextView) findViewById(R.id.pay_time);
        // Shows the device's current time when this screen is built, not a time taken from the
        // payment result.
        payTime.setText(TimeUtils.format("yyyy.MM.dd HH:mm", System.currentTimeMillis()));
    }

    @Override
    public void onBackPressed() {
        finishWithSuccess();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_return_safe_point:
                finishWithSuccess();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * Returning RESULT_OK makes RechargeCardOrderActivity's onActivityResult finish that screen
     * too.
     */
    private void finishWithSuccess() {
        setResult(RESULT_OK);
        finish();
    }


}
