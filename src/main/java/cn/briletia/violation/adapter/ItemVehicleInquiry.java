/*
 * Row view for a dealer quote list that inflates its layout into itself and shows dealer name,
 * address, mode, sales area, a vendor price and an optional reference price. Its Checkable methods
 * delegate to an inner CheckBox, so a container that checks rows can drive the box through this
 * view. Each constructor runs initViews, and every setter uses a child view found there, so the
 * setters work only once construction has finished.
 */
package cn.briletia.violation.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.briletia.common.util.StringUtils;

import cn.briletia.martin.R;
public class ItemVehicleInquiry extends RelativeLayout implements Checkable {
    private CheckBox checkBox;
    private TextView vendorPrice;
    private TextView referencePrice;
    private TextView dealerAddress;
    private TextView dealerName;
    private TextView dealerSaleRange;
    private TextView dealerMode;

    public ItemVehicleInquiry(Context context) {
        super(context);
        initViews();
    }

    public ItemVehicleInquiry(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ItemVehicleInquiry(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Passing this with attachToRoot true makes the inflated children direct children of this
        // RelativeLayout rather than of a nested wrapper view.
        LayoutInflater.from(getContext()).inflate(R.layout.item_vehicle_inquiry, this, true);
        checkBox = findViewById(R.id.check_box);
        // The box only displays state. With clicks and focus turned off, touches go to the row,
        // and the state changes only through setChecked or toggle.
        checkBox.setClickable(false);
        checkBox.setFocusable(false);
        dealerName = findViewById(R.id.dealer_name);
        dealerAddress = findViewById(R.id.dealer_address);
        vendorPrice = findViewById(R.id.price_range_text);
        dealerMode = findViewById(R.id.dealer_mode);
        dealerSaleRange = findViewById(R.id.sale_area);
        referencePrice = findViewById(R.id.reference_price);
    }

    @Override
    public boolean isChecked() {
        return checkBox.isChecked();
    }

    @Override
    public void setChecked(boolean isChecked) {
        checkBox.setChecked(isChecked);
    }

    @Override
    public void toggle() {
        checkBox.toggle();
    }

    public void setDealerAddress(CharSequence dealerAddressValue) {
        dealerAddress.setText(dealerAddressValue);
    }

    public void setDealerMode(CharSequence dealerModeValue) {
        // toString is called first, so a null argument throws. Whitespace-only text such as "  "
        // counts as blank and is hidden with INVISIBLE, which keeps the view's space in the
        // layout.
        String modeString = dealerModeValue.toString();
        boolean isShow = StringUtils.isNotBlank(modeString);
        dealerMode.setVisibility(isShow ? VISIBLE : INVISIBLE);
        dealerMode.setText(isShow ? dealerModeValue : "");
    }

    public void setDealerName(CharSequence dealerNameValue) {
        dealerName.setText(dealerNameValue);
    }

    public void setDealerSaleRange(CharSequence saleRange) {
        String rangeString = saleRange.toString();
        boolean isShow = StringUtils.isNotBlank(rangeString);
        dealerSaleRange.setVisibility(isShow ? VISIBLE : INVISIBLE);
        // Visible text gets the "售" prefix, so an input of "A" shows as "售A". Blank input clears
        // the text.
        dealerSaleRange.setText(isShow ? "售" + saleRange : "");
    }

    public void setReferencePrice(CharSequence referencePriceValue) {
        referencePrice.setText(referencePriceValue);
        // Unlike the other optional fields, this one is hidden with GONE, which collapses its
        // space. Only null or empty text hides it, so "  " stays visible because isEmpty does not
        // trim.
        referencePrice.setVisibility(TextUtils.isEmpty(referencePriceValue) ? GONE : VISIBLE);
    }

    public void setReferencePriceTextColor(int color) {
        referencePrice.setTextColor(color);
    }

    public void setVendorPrice(CharSequence vendorPriceValue) {
        vendorPrice.setText(vendorPriceValue);
    }
}
