/*
 * Form for entering or reviewing a ticket to be paid on the owner's behalf: ticket number, owner
 * name, phone, city, date, fine and vehicle numbers, plus an agreement box, an error tip, a
 * loading spinner and a submit control. onViewInflated looks up every view, binds a decimal input
 * watcher to the fine field and makes any scroll move focus off the ticket number field. Callers
 * fill the form field by field or from a DirectPaymentTicketOrder or TicketInfo, read values back
 * through the getters, and switch between editable and locked layouts with setEditMode and the
 * visibility setters. Every method except the constructor assumes onViewInflated has already run.
 */
package app.violation.ticket.ui;

import android.content.Context;
import android.text.InputFilter;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.widget.BaseScrollView;
import cn.briletia.core.R;
import cn.briletia.location.cache.CityManager;
import cn.briletia.location.city.model.WeicheCity;
import cn.briletia.martin.mvp.input.DecimalInputWatcher;
import cn.briletia.martin.mvp.view.base.BaseFrameView;
import cn.briletia.martin.util.MartinStringUtils;
import cn.briletia.martin.widget.AutoInsertSeparatorEditText;
import cn.briletia.martin.widget.EditTextWithClear;
import cn.briletia.violation.model.beans.ticket.DirectPaymentTicketOrder;
import cn.briletia.violation.model.beans.violation.vio.TicketInfo;

public class TicketFormView extends BaseFrameView {
    private EditTextWithClear plateEdit;
    private View plateSection;
    private EditTextWithClear bodyEdit;
    private View bodySection;
    private EditTextWithClear engineEdit;
    private View inputArea;
    private View normalArea;
    private EditTextWithClear userNameEdit;
    private AutoInsertSeparatorEditText phoneEdit;
    private View contentArea;
    private TextView cityText;
    private TextView dateText;
    private AutoInsertSeparatorEditText ticketNoEdit;
    private EditTextWithClear fineEdit;
    private TextView fineText;
    private View fineSection;
    private TextView hintText;
    private View tipArea;
    private TextView feeText;
    private CheckBox agreeCheckBox;
    private TextView errorText;
    private ImageView loadingIcon;
    /**
     * Loaded once during inflation and reused by each showLoading call.
     */
    private Animation rotateAnimation;
    private TextView submitText;

    public TicketFormView(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId2() {
        return R.layout.ticket_form_view;
    }

    @Override
    protected void onViewInflated() {
        super.onViewInflated();
        setTitle("罚单代缴");
        // 右上角标题
        TextView titleText = createTextView("服务介绍", 0);
        // Gives the toolbar text the fixed id toolbar_digit_1 so it can be looked up by that id.
        titleText.setId(R.id.toolbar_digit_1);
        hintText = findViewById2(R.id.public_hint);
        plateEdit = findViewById2(R.id.plate_num);
        bodyEdit = findViewById2(R.id.body_num);
        engineEdit = findViewById2(R.id.engine_num);
        plateSection = findViewById2(R.id.plate_input_section);
        fineSection = findViewById2(R.id.fine_section);
        bodySection = findViewById2(R.id.body_num_section);
        userNameEdit = findViewById2(R.id.user_name);
        phoneEdit = findViewById2(R.id.phone);
        contentArea = findViewById2(R.id.content_area);
        cityText = findViewById2(R.id.city);
        dateText = findViewById2(R.id.date);
        tipArea = findViewById2(R.id.area_tip);
        ticketNoEdit = findViewById2(R.id.ticket_no);
        fineEdit = findViewById2(R.id.fine);
        fineText = findViewById2(R.id.fine_text);
        feeText = findViewById2(R.id.fee);
        agreeCheckBox = findViewById2(R.id.agreement);
        loadingIcon = findViewById2(R.id.loading);
        errorText = findViewById2(R.id.error_tip);
        submitText = findViewById2(R.id.submit);
        normalArea = findViewById2(R.id.normal_fill_area);
        inputArea = findViewById2(R.id.area_input);
        rotateAnimation = AnimationUtils.loadAnimation(getContext2(), R.anim.rotate_start);
        // The fine field accepts typed amounts through this decimal watcher; setFineFilter adds
        // input filters on top of it.
        DecimalInputWatcher.create().bindEditText(fineEdit);

        ((BaseScrollView) findViewById2(R.id.scrollView)).setOnScrollChangedListener(new BaseScrollView.ScrollChangedListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                // Fires on every scroll change, whatever the offsets, and moves focus only if the
                // ticket number field currently holds it.
                moveFocusToUserName();
            }
        });
    }

    public void setFineFilter(InputFilter inputFilter) {
        // Replaces the whole filter array with this single filter, so any filters set earlier are
        // dropped.
        fineEdit.setFilters(new InputFilter[]{inputFilter});
    }

    public void setErrorVisible(boolean isErrorVisible) {
        errorText.setVisibility(isErrorVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * A null or blank message is ignored and the previous text stays. Visibility is controlled
     * separately through setErrorVisible.
     */
    public void showError(String error) {
        if (StringUtils.isBlank(error)) {
            return;
        }
        errorText.setText(error);
    }

    /**
     * Clears both focus flags so the field can take no focus at all, touch included, which keeps
     * its text read-only.
     */
    private void makeUnfocusable(EditText editText) {
        editText.setFocusableInTouchMode(false);
        editText.setFocusable(false);
    }

    private void disableClick(View view) {
        view.setClickable(false);
    }

    /**
     * The text getters for body, engine, plate and user name trim whitespace. getTicketNo returns
     * the displayed ticket text untrimmed, and getOriginTicketNo and getOriginPhone ask the
     * separator widget for its origin text instead.
     */
    public String getBodyNum() {
        return bodyEdit.getText().toString().trim();
    }

    public String getEngineNum() {
        return engineEdit.getText().toString().trim();
    }

    public String getTicketNo() {
        return ticketNoEdit.getText().toString();
    }

    public String getPlateNum() {
        return plateEdit.getText().toString().trim();
    }

    public String getUserName() {
        return userNameEdit.getText().toString().trim();
    }

    public String getOriginTicketNo() {
        return ticketNoEdit.getOriginText();
    }

    public String getOriginPhone() {
        return phoneEdit.getOriginText();
    }

    public String getCity() {
        return cityText.getText().toString();
    }

    public String getDate() {
        return dateText.getText().toString();
    }

    /**
     * The fill methods prefix the fine with "￥", so one leading "￥" is stripped here. For example,
     * "￥200.0" returns "200.0", while "200" is returned as it is.
     */
    public String getFine() {
        String text = fineEdit.getText().toString();
        if (text.startsWith("￥")) {
            text = text.substring(1);
        }
        return text;
    }

    /**
     * Passing true locks the name, phone and fine fields against focus, hides the tip area and
     * makes the input and content areas non-clickable. Passing false touches none of these and
     * only hides the content area.
     */
    public void setEditMode(boolean isEditMode) {
        if (isEditMode) {
            makeUnfocusable(userNameEdit);
            makeUnfocusable(phoneEdit);
            makeUnfocusable(fineEdit);
            tipArea.setVisibility(View.GONE);
            disableClick(inputArea);
            disableClick(contentArea);
        } else {
            contentArea.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the ticket number, name and phone directly. The city id is resolved through the
     * CityManager singleton, and an unknown id leaves the city text unchanged.
     */
    public void fillFromOrder(DirectPaymentTicketOrder order) {
        ticketNoEdit.setText(order.getTicket_no());
        userNameEdit.setText(order.getUser_name());
        phoneEdit.setText(order.getPhone());
        WeicheCity city = CityManager.getInstance().getWeicheCityById(order.getCity_id());
        if (city != null) {
            cityText.setText(city.getName());
        }
        // A zero fine leaves the fine field as it was. Otherwise the value is concatenated
        // unformatted after "￥", unlike setFineAmount's two-decimal text.
        if (0 != order.getTicket_fine()) {
            fineEdit.setText("￥" + order.getTicket_fine());
        }
    }

    /**
     * Same idea as fillFromOrder, but it also sets the date, takes the city name directly and
     * returns quietly on null. The phone is not touched.
     */
    public void fillFromTicketInfo(TicketInfo ticketInfo) {
        if (ticketInfo == null) {
            return;
        }
        ticketNoEdit.setText(ticketInfo.getTicket_no());
        userNameEdit.setText(ticketInfo.getFined_person());
        cityText.setText(ticketInfo.getCity_name());
        dateText.setText(ticketInfo.getTicket_date());
        if (0 != ticketInfo.getTicket_fine()) {
            fineEdit.setText("￥" + ticketInfo.getTicket_fine());
        }
    }

    public boolean isAgreed() {
        return agreeCheckBox.isChecked();
    }

    public void setPlateSectionVisible(boolean visible) {
        plateSection.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setBodySectionVisible(boolean visible) {
        bodySection.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setFineSectionVisible(boolean visible) {
        fineSection.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The input area and the normal fill area are always shown or hidden together.
     */
    public void setInputVisible(boolean visible) {
        inputArea.setVisibility(visible ? View.VISIBLE : View.GONE);
        normalArea.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setAgreed(boolean isChecked) {
        agreeCheckBox.setChecked(isChecked);
    }

    public void setSubmitEnabled(boolean enabled) {
        submitText.setEnabled(enabled);
    }

    public void setSubmitText(String text) {
        submitText.setText(text);
    }

    public void setHintText(String hint) {
        hintText.setText(hint);
    }

    /**
     * Focus moves to the name field after the text is set.
     */
    public void setUserName(String userName) {
        userNameEdit.setText(userName);
        userNameEdit.requestFocus();
    }

    /**
     * Writes the two-decimal amount to the fineText label, not to the editable fine field that
     * getFine reads.
     */
    public void setFineAmount(double fine) {
        String text = MartinStringUtils.formatDecimal(fine, 2);
        fineText.setText("￥" + text);
    }

    /**
     * Phone and ticket number setters go through the separator widget, which owns the display and
     * origin forms of the text.
     */
    public void setPhone(String phone) {
        phoneEdit.setTextWithSeparator(phone);
    }

    public void setPhoneWithSeparator(String text, int[] separatePositions) {
        phoneEdit.setSeparator(text, separatePositions);
    }

    public void setFeeAmount(double fee) {
        String text = MartinStringUtils.formatDecimal(fee, 2);
        feeText.setText("￥" + text);
    }

    public void setCity(String city) {
        cityText.setText(city);
    }

    public void setDate(String date) {
        dateText.setText(date);
    }

    public void setTicketNoWithSeparator(String text, int[] separatePositions) {
        ticketNoEdit.setSeparator(text, separatePositions);
    }

    /**
     * The previous animation is cleared before starting, so repeated calls restart the rotation
     * instead of stacking animations.
     */
    public void showLoading() {
        loadingIcon.setVisibility(View.VISIBLE);
        loadingIcon.clearAnimation();
        loadingIcon.startAnimation(rotateAnimation);
    }

    public void hideLoading() {
        // The animation is cleared before hiding so the icon does not keep rotating while it is
        // gone.
        loadingIcon.clearAnimation();
        loadingIcon.setVisibility(View.GONE);
    }

    /**
     * Does nothing unless the ticket number field has focus, so scrolling never takes focus from
     * other fields.
     */
    public void moveFocusToUserName() {
        if (ticketNoEdit.hasFocus()) {
            userNameEdit.requestFocus();
        }
    }
}
