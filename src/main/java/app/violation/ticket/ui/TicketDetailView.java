/*
 * Payment confirmation screen for one ticket. bindTicket fills the vehicle, owner and fee rows
 * from a TicketModel, and setWalletPayment fills the payment split. The remaining methods read or
 * set the agreement box and style the pay button. Every view is looked up once in onViewInflated,
 * so all other methods need inflation to have run first. Amounts appear with a ￥ prefix and go
 * through formatAmount with two decimals.
 */
package app.violation.ticket.ui;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.briletia.common.util.StringUtils;
import cn.briletia.core.R;
import cn.briletia.martin.mvp.view.base.BaseFrameView;
import cn.briletia.violation.model.beans.ticket.TicketModel;

public class TicketDetailView extends BaseFrameView {

    private TextView plateText;
    private TextView bodyText;
    private TextView engineText;
    private TextView ownerText;
    private TextView phoneText;
    private TextView fineText;
    private TextView ticketNoText;
    private TextView spotFineText;
    private TextView serviceFeeText;
    private TextView reductionText;
    private TextView totalText;
    private TextView walletLabel;
    private TextView thirdAmountText;
    private TextView secondAmountText;
    private CheckBox agreeCheckBox;
    private View plateRow;
    private View bodyRow;
    private View engineRow;
    private View secondRow;
    private Button payButton;
    private View bottomArea;

    public TicketDetailView(Context context) {
        super(context);
    }

    /**
     * Shared formatter for every amount on this screen; 2 is passed as the number of decimals.
     */
    private String formatAmount(double amount) {
        return StringUtils.formatDouble(amount, 2);
    }

    /**
     * The label embeds the current balance. The second row is hidden unless thirdPayment is
     * positive, but its amount is written either way, so the text is already current if the row is
     * shown later. thirdAmountText receives walletPayment.
     */
    public void setWalletPayment(double balance, double thirdPayment, double walletPayment) {
        walletLabel.setText("微车余额支付(余额￥" + formatAmount(balance) +")");
        secondRow.setVisibility(thirdPayment > 0 ? View.VISIBLE : View.GONE);
        secondAmountText.setText("￥" + formatAmount(thirdPayment));
        thirdAmountText.setText("￥" + formatAmount(walletPayment));
    }

    public boolean isAgreed() {
        return agreeCheckBox.isChecked();
    }

    public void setAgreed(boolean isAgreed) {
        agreeCheckBox.setChecked(isAgreed);
    }

    /**
     * Switches only the background drawable between the two pay-button styles.
     */
    public void setPayButtonEnabled(boolean enabled) {
        if (enabled) {
            payButton.setBackgroundResource(R.drawable.ticket_button_pay);
        } else {
            payButton.setBackgroundResource(R.drawable.ticket_button_pay_disable);
        }
    }

    public void setPayButtonText(String text) {
        payButton.setText(text);
    }

    /**
     * A null ticket returns at once, so the previous contents stay on screen.
     */
    public void bindTicket(TicketModel ticket) {
        if (ticket == null) {
            return;
        }
        String plateNum = ticket.getLicensePlateNum();
        String bodyNum = ticket.getBodyNum();
        String engineNum = ticket.getEngineNum();
        // Each vehicle row is hidden when its value is null or blank, yet its text is still set,
        // so a row shown later never carries stale data.
        plateRow.setVisibility(StringUtils.isNotBlank(plateNum) ? View.VISIBLE : View.GONE);
        bodyRow.setVisibility(StringUtils.isNotBlank(bodyNum) ? View.VISIBLE : View.GONE);
        engineRow.setVisibility(StringUtils.isNotBlank(engineNum) ? View.VISIBLE : View.GONE);
        plateText.setText(plateNum);
        bodyText.setText(bodyNum);
        engineText.setText(engineNum);
        ownerText.setText(ticket.getUserName());
        phoneText.setText(ticket.getPhone());
        // Uses the model's formatted ticket number rather than a raw one.
        ticketNoText.setText(ticket.getFormatTicketNo());
        fineText.setText("￥" + formatAmount(ticket.getTicketFine()));
        spotFineText.setText("￥" + formatAmount(ticket.getSpotTicketFine()));
        serviceFeeText.setText("￥" + formatAmount(ticket.getServiceFee()));
        // The reduction is origin minus total; for example, origin 250 and total 220 show
        // "-￥30.00". When the two are equal it shows "-￥0.00".
        reductionText.setText("-￥" + formatAmount(ticket.getOriginFee() - ticket.getTotalFee()));
        totalText.setText("￥" + formatAmount(ticket.getTotalFee()));
        // The bottom area shows only when the spot fine is non-zero; for example, 0 hides it and
        // 50 shows it.
        setBottomVisible(ticket.getSpotTicketFine() != 0);
    }

    @Override
    public int getLayoutId2() {
        return R.layout.ticket_detail_view;
    }

    @Override
    protected void onViewInflated() {
        super.onViewInflated();
        setTitle("支付订单");
        // Adds a toolbar text item and gives it the fixed id toolbar_digit_1 so it can be found by
        // that id.
        TextView titleText = createTextView("常见问题", 0);
        titleText.setId(R.id.toolbar_digit_1);
        plateText = findViewById2(R.id.tv_plate_num);
        bodyText = findViewById2(R.id.tv_body_num);
        engineText = findViewById2(R.id.tv_engine_num);
        ownerText = findViewById2(R.id.tv_user_name);
        phoneText = findViewById2(R.id.tv_phone);
        fineText = findViewById2(R.id.tv_fine);
        ticketNoText = findViewById2(R.id.tv_ticket_no);
        spotFineText = findViewById2(R.id.fine_text);
        serviceFeeText = findViewById2(R.id.fee);
        reductionText = findViewById2(R.id.public_hint);
        totalText = findViewById2(R.id.tv_total_fee);
        walletLabel = findViewById2(R.id.wallet_pay);
        thirdAmountText = findViewById2(R.id.wallet_pay_value);
        secondAmountText = findViewById2(R.id.second_pay_value);
        agreeCheckBox = findViewById2(R.id.agreement);
        plateRow = findViewById2(R.id.plate_num_section);
        bodyRow = findViewById2(R.id.fine_section);
        engineRow = findViewById2(R.id.body_num_section);
        secondRow = findViewById2(R.id.second_pay_section);
        payButton = findViewById2(R.id.pay);
        bottomArea = findViewById2(R.id.normal_fill_area);
    }

    /**
     * Public, and also called by bindTicket to tie the bottom area to the spot fine.
     */
    public void setBottomVisible(boolean visible) {
        bottomArea.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
