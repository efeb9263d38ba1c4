/*
 * Shows an oil member card on an inflated view with two panels: an intro panel holding a refresh
 * button, and a QR panel with the card number. showIntro and setMemberCard switch between them.
 * Clicks go through onClick to the listener inherited from BaseCard: a QR tap carries the QR
 * bitmap, and refresh carries nothing. refresh also regenerates the QR view.
 */
package cn.briletia.martin.widget.oil;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.briletia.martin.R;
import cn.briletia.martin.model.json.oil.OilCard;
import cn.briletia.martin.widget.QRCodeView;

public class OilMemberCard extends BaseCard {

    private TextView numberText;

    private QRCodeView qrCodeView;

    private LayoutInflater inflater;
    private View rootView;
    private View introPanel;
    private View qrPanel;

    private OilCard card;

    public OilMemberCard(Context context) {
        super(context);
        initViews(context);
    }

    public OilMemberCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        setBackgroundResource(R.drawable.corner_white_shape_red);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.view_oil_member_card, this);
        introPanel = rootView.findViewById(R.id.panel_intro);
        qrPanel = rootView.findViewById(R.id.panel_qr);
        qrCodeView = (QRCodeView) qrPanel.findViewById(R.id.member_qr_view);
        // The QR view is wired to onClick, so a tap on it becomes a listener action carrying its
        // bitmap.
        qrCodeView.setOnClickListener(this);
        numberText = (TextView) qrPanel.findViewById(R.id.number);
        // The refresh button sits in the intro panel, so it can only be reached while showIntro's
        // panel is visible.
        introPanel.findViewById(R.id.btn_member_refresh).setOnClickListener(this);
    }

    @Override
    public void refresh() {
        super.refresh();
        if (qrCodeView != null) {
            qrCodeView.refresh();
        }
    }

    public void showIntro() {
        // INVISIBLE keeps the QR panel's space while the intro panel is shown.
        introPanel.setVisibility(VISIBLE);
        qrPanel.setVisibility(INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.member_qr_view:
                // The QR bitmap goes to the listener with the view id; nothing happens when no
                // listener is set.
                if (listener != null) {
                    listener.onAction(id, qrCodeView.getQRBitmap());
                }
                break;
            case R.id.btn_member_refresh:
                if (listener != null) {
                    listener.onAction(id, null);
                }
                break;
            default:
                super.onClick(v);
        }
    }

    public void setMemberCard(OilCard card) {
        // Setting a card always switches to the QR panel, even when card is null.
        introPanel.setVisibility(INVISIBLE);
        qrPanel.setVisibility(VISIBLE);

        this.card = card;

        // A null card gives an empty number and an empty QR string, so the label reads just "No.".
        // Otherwise the values are concatenated into text; for example, number 1024 shows
        // "No.1024".
        String number = card == null ? ""
                : "" + card.getNo();
        String qrcode = card == null ? ""
                : "" + card.getQr_text();

        numberText.setText("No." + number);
        qrCodeView.setImageQRCode(qrcode);

    }
}
