/*
 * Entry screen of the ticket payment service: a ticket number field with a popup placed over it, a
 * counter of handled tickets drawn digit by digit, a rotating notice line and the status of the
 * latest order. bindHome fills all of these from a TicketHome. This view also serves as the notice
 * switcher's text provider, cycling through noticeList with noticeIndex. initPopup builds the
 * popup once during onViewInflated, and measurePopupOffset positions it both when togglePopup
 * shows it and when updatePopup moves it.
 */
package app.violation.ticket.ui;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.briletia.common.util.ScreenUtils;
import cn.briletia.common.util.StringUtils;
import cn.briletia.core.R;
import cn.briletia.martin.mvp.view.base.BaseFrameView;
import cn.briletia.martin.widget.AutoInsertSeparatorEditText;
import cn.briletia.martin.widget.FontTextView;
import cn.briletia.martin.widget.LoopTextSwitcher;
import cn.briletia.violation.model.beans.ticket.TicketHome;

import java.util.Iterator;
import java.util.List;

public class TicketHomeView extends BaseFrameView implements LoopTextSwitcher.TextProvider {

    private Button submitButton;
    private TextView tipText;
    private ViewGroup digitContainer;
    private LoopTextSwitcher noticeSwitcher;
    private ViewGroup orderStatusContainer;
    private TextView orderStatusText;
    private TextView failReasonText;
    /**
     * Notices supplied by bindHome; noticeIndex is the position of the next one getText returns,
     * and it is reset to 0 whenever a new list is bound.
     */
    private List<String> noticeList;
    private int noticeIndex;
    private AutoInsertSeparatorEditText ticketNoEdit;
    private View popupAnchor;
    private View popupContent;
    private PopupWindow popupWindow;
    private FontTextView popupFeeText;
    private TextView popupHintText;

    public TicketHomeView(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId2() {
        return R.layout.ticket_home_view;
    }

    @Override
    protected void onViewInflated() {
        super.onViewInflated();
        setTitle("罚单代缴");
        TextView titleText = createTextView("服务介绍", 0);
        titleText.setId(R.id.toolbar_digit_1);
        ticketNoEdit = findViewById2(R.id.ticket_no);
        popupAnchor = findViewById2(R.id.ticket_no_wrapper);
        findViewById2(R.id.root).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Any touch on the root clears the ticket field's focus. Returning false leaves
                // the touch unconsumed so normal handling still runs.
                ticketNoEdit.clearFocus();
                return false;
            }
        });
        tipText = findViewById2(R.id.error_tip);
        submitButton = findViewById2(R.id.btn_submit);
        digitContainer = findViewById2(R.id.tip_resolve_count);
        noticeSwitcher = findViewById2(R.id.tip_resolve);
        orderStatusContainer = findViewById2(R.id.ticket_order_container);
        failReasonText = findViewById2(R.id.failure_reason);
        orderStatusText = findViewById2(R.id.ticket_order_status);
        initPopup();
    }

    public void clearTicketNoFocus() {
        ticketNoEdit.clearFocus();
    }

    public String getTicketNo() {
        return ticketNoEdit.getOriginText();
    }

    /**
     * Draws one inflated cell per decimal digit, replacing the earlier ones. A digit that starts a
     * group of three counted from the right gets an 8dp left margin, and the others get 2dp. For
     * example, 12345 (len 5) gets the wide gap before "3", showing 12 345.
     */
    private void renderLatestNum(int number) {
        digitContainer.removeAllViews();
        char[] digits = String.valueOf(number).toCharArray();
        int len = digits.length;
        for (int i = 0; i < len; i++) {
            View view = View.inflate(context, R.layout.ticket_resolve_count_bg, null);
            TextView digitText = view.findViewById(R.id.tip_resolve_count_item);
            digitText.setText("" + digits[i]);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) digitText.getLayoutParams();
            // (len - i) is the number of digits from this one to the end, so a multiple of 3 marks
            // the start of a three-digit group.
            if ((len - i) % 3 == 0) {
                params.leftMargin = ScreenUtils.dpToPx(context, 8.0F);
            } else {
                params.leftMargin = ScreenUtils.dpToPx(context, 2.0F);
            }
            digitContainer.addView(view);
        }
    }

    @Override
    public Spanned getText() {
        // Walks the iterator past noticeIndex entries and returns the next one parsed as HTML,
        // then advances the index with wrap-around. For example, with three notices the indexes
        // run 0, 1, 2, 0.
        Iterator<String> iterator = noticeList.iterator();
        for (int j = noticeIndex; iterator.hasNext() && j > 0; j--) {
            iterator.next();
        }
        Spanned spanned = Html.fromHtml(iterator.next());
        noticeIndex++;
        if (noticeIndex >= noticeList.size()) {
            noticeIndex = 0;
        }
        return spanned;
    }

    @Override
    public void onDestroyView() {
        // The notice switcher is stopped before the base class tears the view down.
        noticeSwitcher.stop();
        super.onDestroyView();
    }

    public void bindHome(TicketHome home) {
        if (home == null) {
            return;
        }
        // A null home returns before this, so nothing is changed in that case.
        renderLatestNum(home.getNew_latest_num());
        // The order block is shown only when order data exists. The fail reason is written only
        // when non-null, so an earlier reason can remain.
        if (home.getOrder_data() != null) {
            orderStatusContainer.setVisibility(View.VISIBLE);
            if (home.getOrder_data().getFail_reason() != null) {
                failReasonText.setText(home.getOrder_data().getFail_reason());
            }
            orderStatusText.setText(home.getOrder_data().getOrder_status());
            // Only this exact failure status string turns the status text red.
            if ("办理失败".equals(home.getOrder_data().getOrder_status())) {
                orderStatusText.setTextColor(ContextCompat.getColor(context, R.color.error_red));
            }
        }
        // A new notice list resets the index to the first notice and restarts the switcher with
        // this view as provider.
        if (home.getTop_msg() != null) {
            this.noticeList = home.getTop_msg();
            this.noticeIndex = 0;
            noticeSwitcher.setTextProvider(this).start();
        }
        // If there is an unpaid ticket with a number, that number is prefilled into the field.
        if (home.getNo_paid_ticket() != null && home.getNo_paid_ticket().getTicket_no() != null) {
            ticketNoEdit.setText(home.getNo_paid_ticket().getTicket_no());
        }
    }

    public void setSubmitEnabled(boolean enabled) {
        submitButton.setEnabled(enabled);
    }

    /**
     * A null or blank tip is ignored and the current tip text stays.
     */
    public void setTipText(String tipText) {
        if (StringUtils.isBlank(tipText)) {
            return;
        }
        this.tipText.setText(tipText);
    }

    public void addTicketNoWatcher(TextWatcher textWatcher) {
        ticketNoEdit.addTextChangedListener(textWatcher);
    }

    public void setTicketNo(String ticketNo) {
        // Null is ignored, but an empty string still clears the field.
        if (ticketNo == null) {
            return;
        }
        ticketNoEdit.setText(ticketNo);
    }

    public void setPopupFeeText(String feeText) {
        // Hidden for empty text. The width limit is the screen width minus 40dp before the text is
        // applied.
        popupFeeText.setVisibility(feeText.length() > 0 ? View.VISIBLE : View.GONE);
        popupFeeText.setTextWidthLimit(ScreenUtils.getScreenWidth(getContext2()) - ScreenUtils.dpToPx(getContext2(), 40.0F));
        popupFeeText.setTextWithLimit(feeText);
    }

    public void setTicketNoColor(int color) {
        ticketNoEdit.setTextColor(context.getResources().getColor(color));
    }

    public void setTicketNoFocusListener(View.OnFocusChangeListener focusListener) {
        ticketNoEdit.setOnFocusChangeListener(focusListener);
    }

    // returns {upward offset above the ticket number field, popup height}
    private int[] measurePopupOffset() {
        // The popup content has not been laid out, so it is measured with unspecified specs to get
        // a height. The result is {field height + popup height - 5dp, popup height}, so the popup
        // sits above the field and overlaps its top by 5dp. For example, a 40px field, a 100px
        // popup and 15px for 5dp give {125, 100}.
        popupContent.measure(0, 0);
        int offset = ticketNoEdit.getMeasuredHeight();
        int height = popupWindow.getContentView().getMeasuredHeight();
        return new int[]{offset + height - ScreenUtils.dpToPx(getContext2(), 5.0F), height};
    }

    public void updatePopup() {
        int[] measure = measurePopupOffset();
        // Uses the same offset as togglePopup, with an explicit full width and the measured
        // height.
        popupWindow.update(ticketNoEdit, 0, -measure[0], ViewGroup.LayoutParams.MATCH_PARENT, measure[1]);
    }

    public void setPopupHint(boolean showErrorTip) {
        // true picks the illegal-city warning string as plain text, and false picks the search
        // hint string, which is parsed as HTML.
        String error = getContext2().getResources().getString(showErrorTip ? R.string.wrong_tip_in_not_legal_city : R.string.try_search);
        this.popupHintText.setText(showErrorTip ? error : Html.fromHtml(error));
    }

    /**
     * Shows the popup at the measured upward offset from the ticket field, then picks the hint: an
     * empty field selects the warning string and any text selects the search hint.
     */
    public void togglePopup(boolean enabled) {
        if (enabled) {
            int[] measure = measurePopupOffset();
            popupWindow.showAsDropDown(ticketNoEdit, 0, -measure[0]);
            setPopupHint(ticketNoEdit.getText().toString().length() <= 0);
        } else {
            popupWindow.dismiss();
        }
    }

    public void setTicketNoWithSeparator(String text, int[] separatePositions) {
        ticketNoEdit.setSeparator(text, separatePositions);
    }

    private void initPopup() {
        // Inflated without a parent. The popup is full width and wraps its content height; it is
        // created here once and reused by every toggle and update.
        popupContent = LayoutInflater.from(getContext2()).inflate(R.layout.contract_popup_layout, null);
        popupHintText = popupContent.findViewById(R.id.popup_text);
        popupFeeText = popupContent.findViewById(R.id.popup_fee);
        popupWindow = new PopupWindow(popupContent, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Only shows or hides the tip; its text is set through setTipText.
     */
    public void setTipVisible(boolean visible) {
        tipText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
