/*
 * Shows one oil coupon on a card inflated into itself: its title, a consumption count shown only
 * for collection-type coupons, and a QR code. Clicks are routed through onClick to the listener
 * inherited from BaseCard, tagged with the clicked view's id. A QR tap carries the QR bitmap;
 * refresh carries no payload. refresh also regenerates the QR view.
 */
package cn.briletia.martin.widget.oil;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.briletia.martin.R;
import cn.briletia.martin.model.json.oil.OilCoupon;
import cn.briletia.martin.model.json.oil.OilCouponType;
import cn.briletia.martin.widget.QRCodeView;

public class OilCouponCard extends BaseCard {

    TextView titleText;

    private QRCodeView qrCodeView;

    private TextView countText;

    private LayoutInflater inflater;
    private View rootView;

    private OilCoupon coupon;

    public OilCouponCard(Context context) {
        super(context);
        initViews(context);
    }

    public OilCouponCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        setBackgroundResource(R.drawable.corner_white_shape);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.view_oil_coupon_card, this);
        qrCodeView = (QRCodeView) rootView.findViewById(R.id.qr_view);
        // The QR view reports its clicks to this card's onClick, which turns them into listener
        // actions.
        qrCodeView.setOnClickListener(this);
        titleText = (TextView) rootView.findViewById(R.id.text_title);
        // A LayoutListener built with this card is attached to the title's global layout events.
        titleText.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(this));
        countText = (TextView) rootView.findViewById(R.id.text_count);

    }

    @Override
    public void refresh() {
        super.refresh();
        if (qrCodeView != null) {
            qrCodeView.refresh();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.qr_view:
                // A QR tap passes the view id and the current QR bitmap to the listener; with no
                // listener, the tap is ignored.
                if (listener != null) {
                    listener.onAction(id, qrCodeView.getQRBitmap());
                }
                break;
            case R.id.btn_refresh:
                // Refresh passes only the id, with a null payload.
                if (listener != null) {
                    listener.onAction(id, null);
                }
                break;
            default:
                super.onClick(v);
        }
    }

    public void setCouponCard(OilCoupon coupon) {
        this.coupon = coupon;

        // A null coupon clears the title; otherwise concatenation turns whatever getTitle returns
        // into text.
        String title = coupon == null ? "" : "" + coupon.getTitle();
        titleText.setText(title);

        // The count row appears only when the coupon type equals COLLECTION's value; for example,
        // a count of 3 reads "已消费 3次". Every other case uses GONE, so the row takes no space.
        if (coupon != null && coupon.getCoupon_type() == OilCouponType.COLLECTION.getValue()) {
             String count = coupon == null ? "" : "已消费 " + coupon.getCurrent_collection_count() + "次";
            countText.setText(count);
            countText.setVisibility(View.VISIBLE);
        } else {
            countText.setVisibility(GONE);
        }

        // A null coupon passes null to the QR view; otherwise the QR text is passed as a string.
        String qrcode = coupon == null ? null : "" + coupon.getQr_text();
        qrCodeView.setImageQRCode(qrcode);
    }
}
