/*
 * Shows the page after a ticket payment succeeds. On create it reads the paid order from the
 * intent as either a TicketPaymentOrder or a DirectPaymentTicketOrder, and uses a default summary
 * string if none was passed. Both order fields and the summary are bound to FeeSummaryView, so the
 * type that was not received is bound as null. Confirm opens VerifyTicketNumActivity, the
 * order-detail text opens the order URL in WebViewActivity, and Back returns to SafePointActivity;
 * confirm and Back also finish this page. Each resume sends a page-browsing analytics event.
 */
package cn.briletia.violation.mvp.presenter.ticket;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.SafePointActivity;
import cn.briletia.martin.activity.web.WebViewActivity;
import cn.briletia.martin.mvp.presenter.base.RewriteLifecycleActivity;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.violation.model.beans.ticket.DirectPaymentTicketOrder;
import cn.briletia.violation.model.beans.ticket.TicketPaymentOrder;
import app.violation.ticket.ui.FeeSummaryView;

import java.io.Serializable;

public class TickPaySuccessActivity extends RewriteLifecycleActivity<FeeSummaryView> {

    /**
     * Intent extra keys: the Serializable paid order, and an optional summary text.
     */
    public static final String EXTRA_PAY_ORDER = "extra_pay_order";
    public static final String EXTRA_TICKET_PAYMENT_SUMMARY = "extra_ticket_payment_summary";

    private TicketPaymentOrder ticketPaymentOrder;
    private DirectPaymentTicketOrder directPaymentOrder;
    private String orderUrl;
    private String summary;

    @Override
    protected FeeSummaryView getViewIns() {
        return new FeeSummaryView(this);
    }

    /**
     * If the extra is neither order type, orderUrl stays null and openOrderDetail does nothing.
     */
    private void loadOrder() {
        if (getIntent() == null) return;
        Serializable order = getIntent().getSerializableExtra(EXTRA_PAY_ORDER);
        if (order instanceof TicketPaymentOrder) {
            this.ticketPaymentOrder = (TicketPaymentOrder) order;
            orderUrl = ticketPaymentOrder.getOrder_url();
        } else if (order instanceof  DirectPaymentTicketOrder) {
            this.directPaymentOrder = (DirectPaymentTicketOrder) order;
            orderUrl = directPaymentOrder.getOrder_url();
        }

        Intent intent = getIntent();
        summary = intent.getStringExtra(EXTRA_TICKET_PAYMENT_SUMMARY);
        // A blank or missing summary falls back to the shared ticket_payment_summary string.
        if (StringUtils.isBlank(summary)) {
            summary = getString(R.string.ticket_payment_summary);
        }
    }

    private void openSafePoint() {
        Intent intent = new Intent(this, SafePointActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings back an existing SafePointActivity and drops the
        // activities above it, instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    private void openOrderDetail() {
        // Without an order URL there is nothing to open, so the click is ignored.
        if (StringUtils.isBlank(orderUrl)) return;
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("extra_url", orderUrl);
        intent.putExtra("extra_title", "订单详情");
        startActivity(intent);
    }

    private void openVerifyTicket() {
        Intent intent = new Intent(this, VerifyTicketNumActivity.class);
        // NEW_TASK with CLEAR_TOP removes any activities above an existing
        // VerifyTicketNumActivity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void _onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_confirm:
                openVerifyTicket();
                break;
            case R.id.text_order_detail:
                openOrderDetail();
                break;
            default:
                super._onClick(v);
                break;
        }
    }

    @Override
    public void _onCreate(Bundle savedInstanceState) {
        super._onCreate(savedInstanceState);
        // loadOrder must run before the bind calls, because they read the fields it sets.
        mViewIns.setClickListeners(this, R.id.text_order_detail, R.id.bt_confirm);
        loadOrder();
        mViewIns.bindPaymentOrder(ticketPaymentOrder);
        mViewIns.bindOrder(directPaymentOrder);
        mViewIns.setDetails(summary);
    }

    @Override
    public void onBackPressed() {
        openSafePoint();
    }

    @Override
    public void _onResume() {
        super._onResume();
        SensorsTracker.create("appPageBrowsing")
                .putString(AnalyticsEventKeys.Common.subordinateChannel, "罚单代缴")
                .putString(AnalyticsEventKeys.Common.pageName, "罚单代缴支付成功页")
                .send();
    }
}
