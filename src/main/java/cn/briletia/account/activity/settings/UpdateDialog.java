/*
 * Update prompt whose required flag makes it forced: no negative button and no cancel by back key
 * or outside touch. The flag also goes to the super constructor. False lets that constructor bind
 * content at once, while forceUpdate is still false; true defers binding to this constructor. The
 * three text views are assigned during binding and have no initializers, so they keep those
 * values. setTitle, setMessage and setDetail fill the inflated layout.
 */
package cn.briletia.account.activity.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.briletia.core.R;

public class UpdateDialog extends CustomDialog {
    private TextView titleView;
    private TextView messageText;
    private TextView detailText;

    public UpdateDialog(Context context, boolean required) {
        super(context, required);
        this.forceUpdate = required;
        // content binding is deferred until forceUpdate is set
        if (forceUpdate) {
            bindContent();
        }
    }

    /**
     * Its place after the constructor does not matter; with no initializer, binding inside the
     * super constructor reads false.
     */
    private boolean forceUpdate;

    @Override
    protected DialogConfig createConfig() {
        DialogConfig.Builder builder = new DialogConfig.Builder();
        // The negative text and background are set in both cases but shown only when the dialog is
        // not forced.
        if (forceUpdate) {
            builder.setShowNegative(false);
            setCanceledOnTouchOutside(false);
            setCancelable(false);
        } else {
            builder.setShowNegative(true);
        }
        builder.setShowIcon(true).setShowPositive(true).setIconRes(R.drawable.img_update_icon)
                .setBackgroundRes(R.drawable.bg_custom_dialog).setPositiveText("现在更新")
                .setPositiveBackground(R.drawable.deprecated_bg_btn_green_corner)
                .setNegativeText("稍后再说").setNegativeBackground(R.drawable.bg_btn_grey_4dp);
        return builder.build();
    }

    @Override
    protected View createContentView(LayoutInflater from) {
        View contentView = from.inflate(R.layout.value_update_dialog, null);
        titleView = contentView.findViewById(R.id.tv_title);
        messageText = contentView.findViewById(R.id.main_text);
        detailText = contentView.findViewById(R.id.detail_text);
        return contentView;
    }

    public void setMessage(CharSequence message) {
        messageText.setText(message);
    }

    public void setDetail(CharSequence message) {
        detailText.setText(message);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }
}
