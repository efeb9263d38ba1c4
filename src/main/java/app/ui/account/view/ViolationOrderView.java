/*
 * Shows a violation order's details with a payment countdown. When the countdown ends, or when
 * showExpired is called, the view switches to the expired state and notifies an optional
 * ExpireListener. bindOrderDetail fills the owner, phone, ticket list and fees, or shows the
 * load-error panel when the detail is null. onViewInflated must run before binding, because it
 * looks up every view and sets up the countdown callback.
 */
package app.ui.account.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.mine.adapter.ViolationTicketAdapter;
import cn.briletia.account.model.beans.ViolationOrderDetailInfo;
import cn.briletia.account.widget.countdown.CountdownView;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.martin.util.MartinStringUtils;

import org.android.agoo.huawei.R;

public class ViolationOrderView extends BaseView {

    private Context context;

    private View contentView;

    private ImageView statusIcon;
    private LinearLayout countdownPanel;
    private LinearLayout expiredPanel;
    private CountdownView countdownView;

    private TextView payHintView;
    private TextView expiredHintView;
    private TextView cancelTextView;

    private TextView vehicleLabel;
    private TextView vehicleNumberView;
    private TextView ownerView;
    private TextView phoneView;
    private RecyclerView ticketList;
    private ViolationTicketAdapter ticketAdapter;

    private TextView totalFeeView;
    private TextView discountView;
    private TextView serviceFeeView;

    private LinearLayout errorPanel;
    private ImageView errorIcon;
    private TextView errorText;

    /**
     * Optional listener; showExpired checks it for null before calling it.
     */
    private ExpireListener expireListener;

    public ViolationOrderView(Context context) {
        this.context = context;
    }


    @Override
    protected void onViewInflated() {
        super.onViewInflated();
        contentView = findViewById2(R.id.mLayoutContent);
        payHintView = findViewById2(R.id.payHintView);
        expiredHintView = findViewById2(R.id.expiredHintView);
        cancelTextView = findViewById2(R.id.cancelTextView);

        statusIcon = findViewById2(R.id.statusIcon);
        countdownPanel = findViewById2(R.id.countdownPanel);
        expiredPanel = findViewById2(R.id.expiredPanel);
        countdownView = findViewById2(R.id.countdownView);

        vehicleLabel = findViewById2(R.id.vehicleLabelTextView);
        vehicleNumberView = findViewById2(R.id.vehicleNumberTextView);
        ownerView = findViewById2(R.id.ownerTextView);
        phoneView = findViewById2(R.id.phoneTextView);
        ticketList = findViewById2(R.id.violationTicketList);
        LinearLayoutManager ticketLayoutManager = new LinearLayoutManager(context);
        ticketList.setLayoutManager(ticketLayoutManager);

        totalFeeView = findViewById2(R.id.totalFeeTextView);
        discountView = findViewById2(R.id.discountTextView);
        serviceFeeView = findViewById2(R.id.serviceFeeTextView);

        errorPanel = findViewById2(R.id.errorPanel);
        errorIcon = findViewById2(R.id.errorIcon);
        errorText = findViewById2(R.id.errorTextView);

        // Reaching the end of the countdown calls showExpired, which then notifies expireListener.
        countdownView.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
            @Override
            public void onCountdownEnd(CountdownView cv) {
                showExpired();
            }
        });
    }

    /**
     * Swaps the countdown panel and pay hint for the expired panel and hint, and hides the cancel
     * text, before notifying the listener.
     */
    public void showExpired() {
        statusIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_wait_expired));
        countdownPanel.setVisibility(View.GONE);
        expiredPanel.setVisibility(View.VISIBLE);

        payHintView.setVisibility(View.GONE);
        cancelTextView.setVisibility(View.GONE);
        expiredHintView.setVisibility(View.VISIBLE);

        if (expireListener != null) expireListener.onExpire();
    }

    /**
     * The remaining time as reported by CountdownView.
     */
    public long getRemainTime() {
        return countdownView.getRemainTime();
    }

    public void hideError() {
        errorPanel.setVisibility(View.GONE);
    }

    /**
     * A non-null detail shows the content and restarts the countdown from getValid_time(); for
     * example, 900 seconds starts it at 900000 ms. A null detail goes to showLoadError.
     */
    public void bindOrderDetail(ViolationOrderDetailInfo orderDetailInfo) {
        if (orderDetailInfo != null) {
            countdownPanel.setVisibility(View.VISIBLE);
            expiredPanel.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
            // valid time is given in seconds
            countdownView.start(orderDetailInfo.getValid_time() * 1000L);

            // A missing name or phone leaves only the label text.
            ownerView.setText("车主：" + (TextUtils.isEmpty(orderDetailInfo.getUser_name()) ?
                    "" : orderDetailInfo.getUser_name()));
            phoneView.setText("手机号：" + (TextUtils.isEmpty(orderDetailInfo.getPhone()) ?
                    "" : orderDetailInfo.getPhone()));
            // The adapter is created once, with the first order's vehicle id. Later binds reuse it
            // and only replace its data.
            if (ticketAdapter == null) {
                ticketAdapter = new ViolationTicketAdapter(context, orderDetailInfo.getVehicle_id());
                ticketList.setAdapter(ticketAdapter);
            }
            // The ticket list must be non-null. When it is empty, the list view is hidden and the
            // adapter keeps its previous data.
            if (orderDetailInfo.getViolation_tickets().size() > 0) {
                ticketList.setVisibility(View.VISIBLE);
                ticketAdapter.setData(orderDetailInfo.getViolation_tickets());
            } else {
                ticketList.setVisibility(View.GONE);
            }
            // Each fee is formatted to two decimal places after a currency sign.
            totalFeeView.setText("共支付￥" + MartinStringUtils.formatDecimal(orderDetailInfo.getTotal_fee(), 2));
            discountView.setText("￥" + MartinStringUtils.formatDecimal(orderDetailInfo.getDiscount_absolute(), 2));
            serviceFeeView.setText("￥" + MartinStringUtils.formatDecimal(orderDetailInfo.getAll_service_fee(), 2));
        } else {
            showLoadError();
        }
    }

    /**
     * Hides the content, shows the error panel, and sets its icon and retry message.
     */
    public void showLoadError() {
        contentView.setVisibility(View.GONE);
        errorPanel.setVisibility(View.VISIBLE);
        errorIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_error_operation_2x));
        errorText.setText("加载失败，请重试...");
    }

    /**
     * 支付错误码没有别的提示时用的文字：-1（网络错误）有通用提示，其余为空。
     */
    public static String getErrorText(int code) {
        return code == -1 ? "网络连接失败，请稍后重试" : "";
    }

    /**
     * Replaces any earlier listener; passing null turns notification off.
     */
    public void setExpireListener(ExpireListener expireListener) {
        this.expireListener = expireListener;
    }

    public interface ExpireListener {
        void onExpire();
    }

    @Override
    public int getLayoutId2() {
        return R.layout.activity_user_violation_order;
    }
}
