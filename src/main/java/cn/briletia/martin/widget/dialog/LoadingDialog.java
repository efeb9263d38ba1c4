/*
 * Non-cancelable loading overlay showing an animated ScrollLoadingDrawable and a waving text
 * label. Text set before onCreate is held in pendingText and applied when the views are bound;
 * later calls update the label directly. showIfHidden and dismissIfShowing make repeated show or
 * hide calls harmless.
 */
package cn.briletia.martin.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.widget.ImageView;

import cn.briletia.martin.R;
import cn.briletia.martin.widget.loading.ScrollLoadingDrawable;
import cn.briletia.martin.widget.WavingTexts;

public class LoadingDialog extends Dialog {

    private ScrollLoadingDrawable drawable;
    private ImageView imageView;

    private WavingTexts wavingTexts;

    private String pendingText;

    public LoadingDialog(Context context) {
        super(context, R.style.translucent_dialog);
        // With cancelable off, neither the back key nor an outside tap closes it; only dismiss
        // does.
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        imageView = findViewById(R.id.loading_dialog_image);
        drawable = new ScrollLoadingDrawable(getContext());
        imageView.setImageDrawable(drawable);
        drawable.start();

        wavingTexts = findViewById(R.id.loading_dialog_text);
        // Applies text stored by setWaveText before the view existed; with none, the label keeps
        // its layout text.
        if (!TextUtils.isEmpty(pendingText)) {
            wavingTexts.setWaveText(pendingText);
        }
        wavingTexts.startDelayed();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    public void showIfHidden() {
        if (!isShowing()) {
            show();
        }
    }

    public void dismissIfShowing() {
        if (isShowing()) {
            dismiss();
        }
    }

    /**
     * Empty text is ignored and the previous label stays. Otherwise the text is stored and, if the
     * view exists, the wave animation is restarted with it.
     */
    public void setWaveText(String text) {
        if (!TextUtils.isEmpty(text)) {
            pendingText = text;
            if (wavingTexts != null) {
                wavingTexts.setWaveText(text);
                wavingTexts.startDelayed();
            }
        }
    }
}
