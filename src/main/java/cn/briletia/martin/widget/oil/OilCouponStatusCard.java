/*
 * Shows one of two panels on an inflated card: a coupon-status panel with a title, a detail line
 * and a refresh button, or a result panel shown after a coupon is used. The show methods swap
 * which panel is visible and fill its text. The result panel falls back to default wording when
 * given empty text. A click on the refresh button goes to the listener inherited from BaseCard,
 * with a null payload.
 */
package cn.briletia.martin.widget.oil;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.R;

public class OilCouponStatusCard extends BaseCard {

    private TextView titleText;
    private TextView detailText;
    private TextView resultTitleText;
    private TextView resultDetailText;

    private LayoutInflater inflater;
    private View rootView;
    private View couponPanel;
    private View resultPanel;

    public OilCouponStatusCard(Context context) {
        super(context);
        initViews(context);
    }

    public OilCouponStatusCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        setBackgroundResource(R.drawable.corner_white_shape);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.view_oil_coupon_status_card, this);
        couponPanel = rootView.findViewById(R.id.panel_coupon);
        resultPanel = rootView.findViewById(R.id.panel_result);

        titleText = (TextView) couponPanel.findViewById(R.id.text_status_title);
        detailText = (TextView) couponPanel.findViewById(R.id.text_status_detail);
        // Only the coupon panel's refresh button is wired to onClick; the result panel has no
        // click handling here.
        couponPanel.findViewById(R.id.btn_refresh).setOnClickListener(this);

        resultTitleText = (TextView) resultPanel.findViewById(R.id.text_result_title);
        resultDetailText = (TextView) resultPanel.findViewById(R.id.text_result_detail);
    }

    /**
     * 显示优惠券状态面板，隐藏结果面板
     */
    public void showCouponStatus(String title, String detail) {
        couponPanel.setVisibility(VISIBLE);
        // INVISIBLE, not GONE, keeps the hidden panel's space in the layout.
        resultPanel.setVisibility(INVISIBLE);

        detailText.setText(detail);
        titleText.setText(title);

    }

    /**
     * 优惠券使用成功页
     */
    public void showResult(String resultTitle, String resultDetail) {
        couponPanel.setVisibility(INVISIBLE);
        resultPanel.setVisibility(VISIBLE);

        // An empty title or detail falls back to the default success wording, so the result panel
        // never shows a blank line for it.
        String title = StringUtils.isEmpty(resultTitle) ? "您的优惠券已成功消费" : resultTitle;
        String detail = StringUtils.isEmpty(resultDetail) ? "感谢您的使用" : resultDetail;

        resultTitleText.setText(title);
        resultDetailText.setText(detail);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_refresh:
                if (listener != null) {
                    // The listener receives the button's id and no payload; with no listener, the
                    // click does nothing.
                    listener.onAction(id, null);
                }
                break;
            default:
                super.onClick(v);
        }
    }
}
