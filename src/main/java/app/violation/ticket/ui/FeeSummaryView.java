/*
 * Shows the fee summary of a paid ticket order: the total, the amount saved against the original
 * fee, a one-line breakdown of how it was paid, a list of detail lines and a banner of ad links.
 * onViewInflated looks up the views, builds the banner and starts the link request, so the bind
 * methods and setDetails need inflation to have happened first. bindOrder and bindPaymentOrder
 * pass the same seven fields from two order types into renderFees, which formats every amount to
 * two decimals.
 */
package app.violation.ticket.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ad.banner.AdBannerView;
import app.base.api.AdApi;
import app.base.api.ApiParams;
import cn.briletia.ad.model.SatelLinkGroupResponse;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.util.StringUtils;
import cn.briletia.core.R;
import cn.briletia.martin.mvp.view.base.BaseFrameView;
import cn.briletia.martin.util.MartinStringUtils;
import cn.briletia.violation.model.beans.ticket.DirectPaymentTicketOrder;
import cn.briletia.violation.model.beans.ticket.TicketPaymentOrder;
import rx.functions.Action1;

public class FeeSummaryView extends BaseFrameView {

    /**
     * Kept for resource lookups and for the banner constructor; the base class receives it only as
     * a context.
     */
    private Activity activity;
    private TextView totalFeeText;
    private TextView savedText;
    private TextView detailText;
    private ViewGroup detailContainer;
    private AdBannerView linkAdapter;

    public FeeSummaryView(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    private String formatMoney(double money) {
        return MartinStringUtils.formatDecimal(money, 2);
    }

    /**
     * Builds one grey text row for setDetails; each line of the detail text gets its own inflated
     * row.
     */
    private View createDetailView(String detail) {
        View view = View.inflate(getContext2(), R.layout.text_view, null);
        TextView textView = view.findViewById(R.id.text);
        textView.setTextColor(activity.getResources().getColor(R.color.text_color_additional));
        textView.setText(detail);
        return view;
    }

    /**
     * Example: total 200, origin 230, balance 50, channel "alipay", payment 150, service 10, spot
     * fine 0 gives "￥200.00", a visible "已省￥30.00" and a detail line of balance ￥50.00, then
     * Alipay ￥150.00, then a service-fee part of ￥10.00.
     */
    private void renderFees(double totalFee, double originFee, double balanceFee, double paymentFee,
                            double serviceFee, double spotFine, String paymentChannel) {
        // The savings label shows only when the original fee is above the total, so zero or
        // negative savings hide it, though its text is still written.
        savedText.setVisibility((originFee - totalFee) > 0 ? View.VISIBLE : View.GONE);
        totalFeeText.setText("￥" + formatMoney(totalFee));
        savedText.setText("已省￥" + formatMoney(originFee - totalFee));
        String wayTip = "";
        // Only these two channel values are recognised; any other value leaves wayTip empty, and
        // then the paymentFee segment is not added at all.
        if ("alipay".equals(paymentChannel)) {
            wayTip = "支付宝支付￥";
        } else if ("weixin".equals(paymentChannel)) {
            wayTip = "微信支付￥";
        }
        StringBuilder builder = new StringBuilder();
        if (balanceFee > 0) {
            builder.append("微车账户余额支付￥" + formatMoney(balanceFee));
        }
        if (StringUtils.isNotBlank(wayTip)) {
            // The separator goes between the balance and channel segments only when both are
            // present.
            if (balanceFee > 0) {
                builder.append("，");
            }
            builder.append(wayTip + formatMoney(paymentFee));
        }
        // Service fee and spot fine are appended after the payment segments, each with its own
        // leading separator, and only when positive.
        if (serviceFee > 0) {
            builder.append("，含￥" + formatMoney(serviceFee) + "服务费");
        }
        if (spotFine > 0) {
            builder.append("，￥" + formatMoney(spotFine) + "滞纳金");
        }
        detailText.setText(builder.toString());
    }

    /**
     * Requests the ad link group with the common parameters and, on success, hands its bids to the
     * banner; a null response is ignored and the banner keeps whatever it had.
     */
    private void loadSatelLinks() {
        ApiJob<SatelLinkGroupResponse> adLinJob = new ApiJob<>(AdApi.getSatelLinks(ApiParams.Common.get()));
        adLinJob.onSuccess(new Action1<SatelLinkGroupResponse>() {
            @Override
            public void call(SatelLinkGroupResponse satelLinkGroupResponse) {
                if (satelLinkGroupResponse == null) {
                    return;
                }
                linkAdapter.bindAdGroup(satelLinkGroupResponse.getBids());
            }
        }).execute();
    }

    @Override
    public int getLayoutId2() {
        return R.layout.fee_summary_view;
    }

    @Override
    protected void onViewInflated() {
        super.onViewInflated();
        setTitle("罚单代缴");
        totalFeeText = findViewById2(R.id.total_fee);
        savedText = findViewById2(R.id.public_hint);
        detailText = findViewById2(R.id.detail_fee);
        detailContainer = findViewById2(R.id.detail);
        // The banner must exist before loadSatelLinks runs, because the success callback
        // dereferences linkAdapter.
        linkAdapter = new AdBannerView(activity, 0, false);
        linkAdapter.bindRootViewById(R.id.ad_banner, rootView);
        loadSatelLinks();
    }

    /**
     * Old rows are removed first so repeated calls replace the list. CRLF is turned into LF so
     * that split leaves no trailing "\r"; for example, "a\r\nb" gives two rows, "a" and "b".
     */
    public void setDetails(String details) {
        detailContainer.removeAllViews();
        details = details.replace("\r\n", "\n");
        String[] items = details.split("\n");
        // split drops trailing empty strings, so the array is empty only when the text is made up
        // of line breaks alone (for example "\n\n"); the raw text then becomes a single row.
        if (items == null || items.length == 0) {
            View view = createDetailView(details);
            detailContainer.addView(view);
        } else {
            for (String item : items) {
                View view = createDetailView(item);
                detailContainer.addView(view);
            }
        }
    }

    /**
     * A null order returns at once, leaving the previously rendered fees on screen.
     */
    public void bindOrder(DirectPaymentTicketOrder order) {
        if (order == null) {
            return;
        }
        renderFees(order.getTotal_fee(), order.getOrigin_fee(), order.getBalance_fee(), order.getPayment_fee(),
                order.getService_fee(), order.getSpot_ticket_fine(), order.getPayment_channel());
    }

    public void bindPaymentOrder(TicketPaymentOrder order) {
        if (order == null) {
            return;
        }
        renderFees(order.getTotal_fee(), order.getOrigin_fee(), order.getBalance_fee(), order.getPayment_fee(),
                order.getService_fee(), order.getSpot_ticket_fine(), order.getPayment_channel());
    }
}
