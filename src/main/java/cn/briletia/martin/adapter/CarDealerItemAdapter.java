/*
 * Renders one dealer quote into an inquiry row, formatting the dealer's price and a
 * reference-price line whose form depends on whether a vehicle model was passed as the extra.
 * createView must run before bindData, because binding writes into the row view that createView
 * creates and keeps in a field.
 */
package cn.briletia.martin.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;

import cn.briletia.common.AppContext;
import cn.briletia.common.util.StringUtils;
import cn.briletia.core.R;
import cn.briletia.martin.adapter2.ItemViewHolder;
import cn.briletia.martin.model.json.carquoter.CarQuoteDealer;
import cn.briletia.martin.model.beans.life.quote.CarQuoteVehicleModel;
import cn.briletia.violation.adapter.ItemVehicleInquiry;

import java.math.BigDecimal;

public class CarDealerItemAdapter extends ItemViewHolder<CarQuoteDealer, CarQuoteVehicleModel> {
    private ItemVehicleInquiry inquiryView;

    public CarDealerItemAdapter(Context context) {
        super(context);
    }

    @Override
    public View createView(LayoutInflater inflater) {
        inquiryView = new ItemVehicleInquiry(getContext());
        return inquiryView;
    }

    @Override
    public void bindData(CarQuoteDealer dealer) {
        bindDealer();
    }

    private void bindDealer() {
        CarQuoteDealer dealer = getData();
        CarQuoteVehicleModel selectedModel = getExtra();
        String name = dealer.getName();
        String address = dealer.getAddress();
        String mode = dealer.getMode();
        String range = dealer.getSale_range();
        double price = dealer.getVendor_price();
        String price_str;
        // A zero or negative vendor price shows a no-quote label instead of a number. Otherwise
        // the price is formatted to 2 digits and followed by the ten-thousand unit.
        if (price > 0) {
            price_str = StringUtils.formatDouble(price, 2) + "万";
        } else {
            price_str = "暂无报价";
        }
        inquiryView.setVendorPrice(price_str);
        CharSequence reference_price;
        // Without a selected model, the dealer's own reference price is shown struck through
        // across its whole length.
        if (selectedModel == null) {
            reference_price = dealer.getReference_price();
            SpannableString spannableString = new SpannableString(reference_price);
            spannableString.setSpan(new StrikethroughSpan(), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            reference_price = spannableString;
        } else {
            final double refPrice = selectedModel.getReference_price_number();
            final double discount;
            // With a model, the row shows the drop from the model's reference price, and only when
            // both prices are positive and the drop is at least 0.1. For example, reference 20 and
            // price 18.5 give 1.5, which is rounded half-up to two places and shown as 1.5 with
            // the unit. Any other case shows empty text.
            if (price > 0 && refPrice > 0 && (discount = refPrice - price) >= 0.1) {
                reference_price = " 降" + new BigDecimal(discount).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "万";
            } else {
                reference_price = "";
            }
            // Only this branch recolours the reference text to the secondary colour. The
            // struck-through branch leaves the view's colour as it was.
            inquiryView.setReferencePriceTextColor(AppContext.getAppContext().getResources().getColor(R.color.text_color_secondary));
        }
        inquiryView.setReferencePrice(reference_price);
        inquiryView.setDealerName(name);
        inquiryView.setDealerAddress(address);
        inquiryView.setDealerMode(mode);
        inquiryView.setDealerSaleRange(range);
    }
}
