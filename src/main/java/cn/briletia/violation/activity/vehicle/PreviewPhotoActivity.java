/*
 * Shows a photo, read from the file path in EXTRA_IMAGE_PATH, and lets the user either confirm it,
 * which returns RESULT_OK without data, or close it without a result.
 */
package cn.briletia.violation.activity.vehicle;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import cn.briletia.common.util.BitmapUtil;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseActivity;
import cn.briletia.martin.util.BitmapUtils;

public class PreviewPhotoActivity extends BaseActivity {
    public static final String EXTRA_IMAGE_PATH = "extra_image_path";

    private ImageView previewImage;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_preview_photo;
    }

    /**
     * First tries a decode sized to the image view. On OutOfMemoryError it falls back to
     * BitmapUtils' sampled decode. Any other error leaves bitmap null, so the screen shows a toast
     * and closes.
     */
    private void loadPreviewImage() {
        String imagePath = getIntent().getStringExtra(EXTRA_IMAGE_PATH);

        Bitmap bitmap = null;
        try {
            bitmap = BitmapUtil.loadBitmap(imagePath, previewImage.getWidth(), previewImage.getHeight());
        } catch (OutOfMemoryError e) {
            bitmap = BitmapUtils.decodeSampledBitmap(this, imagePath);
        } catch (Throwable e) {
            // any other failure leaves bitmap null and shows the error toast below
        }

        if (bitmap != null) {
            previewImage.setImageBitmap(bitmap);
        } else {
            ToastUtils.makeText(this, "图片打开失败，请稍后重试").show();
            finish();
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        previewImage = findViewById(R.id.photo_preview_image);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.preview_close_button:
                finish();
                break;
            case R.id.preview_confirm_button:
                setResult(RESULT_OK);
                finish();
                break;
            default:
                super.onClick(v);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Posting to the view defers loading until after layout, so getWidth and getHeight give
        // the view's real size rather than 0. This runs on every onStart, so returning to the
        // screen decodes the image again.
        previewImage.post(new Runnable() {
            @Override
            public void run() {
                loadPreviewImage();
            }
        });
    }
}
