/*
 * Shows a centred message under the update icon with two buttons, binding its content in
 * CustomDialog's constructor. createContentView builds the message TextView, and setTitle writes
 * into it rather than the window title. messageView has no field initializer, so the value
 * assigned while the super constructor binds the content survives after it returns.
 */
package cn.briletia.account.activity.settings;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.briletia.common.util.ScreenUtils;
import cn.briletia.core.R;

public class TextDialog extends CustomDialog {
    private TextView messageView;

    public TextDialog(Context context) {
        super(context, false);
    }


    @Override
    protected DialogConfig createConfig() {
        DialogConfig.Builder builder = new DialogConfig.Builder();
        builder.setShowIcon(true).setShowPositive(true).setShowNegative(true).setIconRes(R.drawable.img_update_icon)
                .setBackgroundRes(R.drawable.bg_custom_dialog).setPositiveText("现在更新")
                .setPositiveBackground(R.drawable.deprecated_bg_btn_green_corner)
                .setNegativeText("稍后再说").setNegativeBackground(R.drawable.bg_btn_grey_4dp);
        return builder.build();
    }

    /**
     * Text is 16 sp, with 5 dp extra line spacing at multiplier 1 and 5 dp top padding.
     */
    @Override
    protected View createContentView(LayoutInflater from) {
        messageView = new TextView(getContext());
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        messageView.setTextColor(getContext().getResources().getColor(R.color.text_color_secondary));
        messageView.setGravity(Gravity.CENTER);
        messageView.setLineSpacing(ScreenUtils.dpToPx(getContext(), 5.0F), 1);
        int value = ScreenUtils.dpToPx(getContext(), 5.0F);
        messageView.setPadding(0, value, 0, 0);
        return messageView;
    }

    /**
     * super.onCreate is what applies CustomDialog's window width and position.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Works only after construction, once messageView exists.
     */
    @Override
    public void setTitle(CharSequence title) {
        messageView.setText(title);
    }
}
