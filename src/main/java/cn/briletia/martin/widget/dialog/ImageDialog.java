/*
 * Dialog that shows a single Drawable passed at construction, styled by Dialogs.applyDialogStyle.
 * Tapping the close view or outside the dialog dismisses it.
 */
package cn.briletia.martin.widget.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import cn.briletia.common.AppContext;
import cn.briletia.common.util.ScreenUtils;
import cn.briletia.martin.util.Dialogs;

import com.kwad.sdk.R;

public class ImageDialog extends BaseDialog{
    private Drawable drawable;
    private ImageView imageView;

    public ImageDialog(Context context, Drawable drawable) {
        super(context);
        this.drawable = drawable;
        Dialogs.applyDialogStyle(this);
    }

    /**
     * Width left for the image: the default dialog width minus a 5dp margin on each side. Example:
     * a 1080px default width at density 3 gives 1080 − 2×15 = 1050px.
     */
    public static int getMaxWidth() {
        return BaseDialog.getDefaultWidth() - 2*ScreenUtils.dpToPx(AppContext.getContext(), 5.0F);
    }

    @Override
    protected void initViews() {
        setCanceledOnTouchOutside(true);
        findViewById(R.id.image_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        imageView = findViewById(R.id.image);
        imageView.setImageDrawable(drawable);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_image;
    }
}
