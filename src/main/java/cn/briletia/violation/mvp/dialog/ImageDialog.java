package cn.briletia.violation.mvp.dialog;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseDialog;
import cn.briletia.martin.util.Dialogs;

/**
 * Dialog that shows a single drawable resource set before show().
 */
public class ImageDialog extends BaseDialog {
    private ImageView imageView;
    private int imageRes;

    public ImageDialog(Context context) {
        super(context);
    }

    @Override
    protected void onContentCreated() {
        imageView = findViewById(R.id.imageView);
    }

    public void setImageRes(@DrawableRes int imageRes) {
        this.imageRes = imageRes;
    }

    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Dialogs.applyDialogStyle( this);
    }

    /**
     * The image is applied after super.show(), which is when the view set up by onContentCreated is in
     * place; setImageRes after show has no effect until the next show.
     */
    public void show() {
        super.show();
        this.imageView.setImageResource(imageRes);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.dialog_image;
    }
}
