/*
 * Shows a bottom-anchored, full-width dialog with a stepped seek bar for the web text size and an
 * OK button that dismisses it. onCreate positions the bar from the stored preference and attaches
 * the listener passed through setSeekBarListener; the dialog's own code never writes the size.
 * show applies the window layout each time the dialog is displayed.
 */
package app.news.textsize;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;

import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.martin.R;
import cn.briletia.news.mvp.presenter.MessageOriginActivity;
import cn.briletia.news.widget.StageSeekBar;

public class TextSizeDialog extends Dialog implements View.OnClickListener {
    private static final String textSizeKey = PrefKeys.key("key_web_text_size");

    public TextSizeDialog(Context context) {
        this(context, R.style.Theme_Dialog_Not_Shut_Keyboard);
    }

    public TextSizeDialog(Context context, int theme) {
        super(context, theme);
    }

    private SeekBar.OnSeekBarChangeListener seekBarListener;


    /**
     * Must be called before the first show(). onCreate runs once at that point and attaches
     * whatever listener is set then, so a later call does not reach the seek bar.
     */
    public void setSeekBarListener(SeekBar.OnSeekBarChangeListener seekBarListener) {
        this.seekBarListener = seekBarListener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textsize_ok_btn:
                dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.textsize_dialog);
        this.findViewById(R.id.textsize_ok_btn).setOnClickListener(this);
        StageSeekBar stageSeekBar = this.findViewById(R.id.textsizeBar);
        // The bar position is the stored size minus one, defaulting to MIDDLE's value; a stored 3
        // selects point 2.
        stageSeekBar.setNearestPoint(PreferenceUtils.getInt(textSizeKey, MessageOriginActivity.TextSize.MIDDLE.getValue()) - 1);
        stageSeekBar.setOnSeekBarChangeListener(seekBarListener);

    }

    @Override
    public void show() {
        // The window attributes are changed after super.show(), once the dialog has been created
        // and its window exists.
        super.show();

        // stretch the dialog to the screen width and pin it to the bottom

        Window window = this.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        // Uses the full display width, so the dialog spans the screen whatever width the theme
        // gives it by default.
        params.width = window.getWindowManager().getDefaultDisplay().getWidth();
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
    }
}
