/*
 * Builds a dialog from a fixed frame layout with an optional icon, a content area and up to two
 * buttons, leaving the content view and a DialogConfig to subclasses. The constructor inflates the
 * frame and, unless its flag is true, calls bindContent. bindContent asks the subclass for both
 * pieces and applies the config to the icon, background and buttons. When the flag is true the
 * subclass must call bindContent itself, after setting any fields its factory methods read.
 * onCreate then sizes and places the window once the content is already bound.
 */
package cn.briletia.account.activity.settings;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.briletia.common.AppContext;
import cn.briletia.common.util.ScreenUtils;
import cn.briletia.core.R;

public abstract class CustomDialog extends Dialog {
    protected View rootView;
    private LinearLayout contentContainer;
    private ImageView iconView;
    private LinearLayout buttonContainer;
    private Button positiveButton;
    private Button negativeButton;
    protected View contentView;
    protected DialogConfig config;

    /**
     * The boolean only decides whether bindContent runs here; the dialog style is the same either
     * way. Subclass fields are not yet assigned while this runs, so a subclass whose createConfig
     * reads them passes true.
     */
    public CustomDialog(Context context, boolean theme) {
        super(context, R.style.BDTheme_AlertDialog);
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_custom_dialog, null);
        contentContainer = rootView.findViewById(R.id.contentView);
        iconView = rootView.findViewById(R.id.iconView);
        buttonContainer = rootView.findViewById(R.id.buttonLayout);
        positiveButton = rootView.findViewById(R.id.positiveButton);
        negativeButton = rootView.findViewById(R.id.negativeButton);
        setContentView(rootView);

        if (!theme) bindContent();
    }

    /**
     * Returns 80% of the screen width, truncated: a 1080 px screen gives 864 px.
     */
    public static int getDialogWidth() {
        return (int) (ScreenUtils.getScreenWidth(AppContext.get()) * 0.8);
    }

    /**
     * With TOP gravity, y is the gap from the screen top, and half the icon height is subtracted
     * as well: screen 1920, dialog 800 and icon 200 give 960 - 400 - 100 = 460. Does nothing if
     * the dialog has no window.
     */
    private void applyWindowParams() {
        Window window = this.getWindow();
        if (window == null) return;
        WindowManager.LayoutParams attrs = window.getAttributes();
        attrs.width = getDialogWidth();
        attrs.gravity = Gravity.TOP;
        int screenHeight = ScreenUtils.getScreenHeight(this.getContext());
        int dialogHeight = ScreenUtils.measureViewHeight(rootView);
        int iconHeight = iconView.getMeasuredHeight();
        int offset = screenHeight / 2 - dialogHeight / 2 - iconHeight / 2;
        attrs.y = offset;
        this.getWindow().setAttributes(attrs);
    }

    /**
     * Stops without touching any view when either factory returns null. With the icon shown, the
     * container and the content view both get a 52 dp top margin so the content sits below the
     * icon; without it both margins are 0.
     */
    public void bindContent() {
        contentView = createContentView(LayoutInflater.from(getContext()));
        config = createConfig();
        if (contentView == null || config == null) return;

        boolean showIcon = config.showIcon;
        int iconRes = config.iconRes;

        boolean showPositive = config.showPositive;
        boolean showNegative = config.showNegative;
        int backgroundRes = config.backgroundRes;
        int negativeBackgroundRes = config.negativeBackground;
        int positiveBackgroundRes = config.positiveBackground;
        CharSequence positiveButtonText = config.positiveText;
        CharSequence negativeButtonText = config.negativeText;

        iconView.setVisibility(showIcon ? View.VISIBLE : View.GONE);
        int offsetY = showIcon ? ScreenUtils.dpToPx(getContext(), 52.0F) : 0;
        // The cast requires the container's parent in the layout to be a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentContainer
                .getLayoutParams();
        params.setMargins(0, offsetY, 0, 0);
        contentContainer.setLayoutParams(params);
        iconView.setImageResource(showIcon ? iconRes : 0);
        contentContainer.setBackgroundResource(backgroundRes);
        //按钮
        positiveButton.setVisibility(showPositive ? View.VISIBLE : View.GONE);
        // A hidden button also gets empty text and background 0, so no values from the layout
        // remain on it.
        positiveButton.setText(showPositive ? positiveButtonText : "");
        positiveButton.setBackgroundResource(showPositive ? positiveBackgroundRes : 0);

        //取消按钮
        negativeButton.setVisibility(showNegative ? View.VISIBLE : View.GONE);
        negativeButton.setText(showNegative ? negativeButtonText : "");
        negativeButton.setBackgroundResource(showNegative ? negativeBackgroundRes : 0);

        //按钮容器
        buttonContainer.setVisibility((showPositive || showNegative) ? View.VISIBLE : View.GONE);
        // The button row is hidden only when both buttons are. The content view fills its
        // container and repeats the icon offset as its top margin.
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(ViewGroup
                .LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentParams.setMargins(0, offsetY, 0, 0);
        contentView.setLayoutParams(contentParams);
        // Index 0 puts the content before any child the container already holds. Each call adds
        // another view, so this runs once per dialog.
        contentContainer.addView(contentView, 0);
    }

    protected abstract DialogConfig createConfig();

    protected abstract View createContentView(LayoutInflater from);

    /**
     * Only attaches the listener; a click does not dismiss the dialog unless the listener does.
     */
    public void setNegativeListener(View.OnClickListener listener) {
        negativeButton.setOnClickListener(listener);
    }

    public void setPositiveListener(View.OnClickListener listener) {
        positiveButton.setOnClickListener(listener);
    }

    /**
     * Window placement waits until creation, when the content bound in the constructor can be
     * measured with it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyWindowParams();
    }
}
