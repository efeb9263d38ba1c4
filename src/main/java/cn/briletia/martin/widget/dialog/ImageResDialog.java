/*
 * Dialog that shows one drawable resource in an image view. The resource is read once in
 * initViews, so setImageRes must be called before the views are set up. The dialog style is
 * applied when the window attaches, and outside taps close the dialog once it is shown.
 */
package cn.briletia.martin.widget.dialog;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;


import com.kwad.sdk.R;

public class ImageResDialog extends BaseDialog {

    @DrawableRes
    private int imageRes;

    public ImageResDialog(Context context) {
        super(context);
    }

    @Override
    protected void initViews() {
        super.initViews();
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(imageRes);
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        cn.briletia.martin.util.Dialogs.applyDialogStyle(this);
    }

    @Override
    public void show() {
        super.show();
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_image_res;
    }

    /**
     * Only stores the id; a later call does not update an image already on screen.
     */
    public void setImageRes(@DrawableRes int imageRes) {
        this.imageRes = imageRes;
    }
}
