/*
 * Shows one photo full screen in a zoomable PhotoView, using the path from EXTRA_PHOTO_PATH. Local
 * photos, the default, are decoded at once with sampling. Otherwise ImageLoader preloads the URL
 * and the bitmap is fetched and shown through the handler. Any tap or touch on the activity closes
 * it with an exit animation.
 */
package cn.briletia.violation.activity.vehicle;

import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;

import cn.briletia.common.image.ImageLoader;
import cn.briletia.common.util.Logger;
import cn.briletia.martin.activity.base.BaseActivity;
import cn.briletia.martin.util.BitmapUtils;
import cn.briletia.martin.widget.zoomview.PhotoView;

import com.kwad.sdk.R;

import java.io.File;

public class DisplayPhotoActivity extends BaseActivity{
    public static final String EXTRA_PHOTO_PATH = "extra_photo_path";
    public static final String EXTRA_PHOTO_IS_FROM_LOCAL = "extra_photo_is_from_local";

    private ProgressBar progressBar;
    private PhotoView photoView;
    private ImageLoader imageLoader;
    /**
     * Refers to the same view as photoView. It is used for scale resets and the close-on-click
     * listener.
     */
    private PhotoView zoomHelper;
    /**
     * Created during construction, so posted runnables run on the main thread, where views may be
     * touched.
     */
    private Handler handler = new Handler();
    private final String tag = DisplayPhotoActivity.class.getSimpleName();

    private void showPhoto(final String photoPath){
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The bitmap is read back from the loader by path, rather than taken from the
                // callback, then the zoom is reset to fit the new image.
                Bitmap bitmap = imageLoader.getBitmap(photoPath);
                photoView.setImageBitmap(bitmap);
                zoomHelper.resetScale();
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void initViews() {
        super.initViews();

        progressBar = findViewById(R.id.progress);
        progressBar.setVisibility(View.VISIBLE);
        photoView = findViewById(R.id.photo_view);
        zoomHelper = photoView;
        zoomHelper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        String photoPath = getIntent().getStringExtra(EXTRA_PHOTO_PATH);
        // Defaults to true, so a caller that omits the flag gets the local-file path.
        boolean photoIsFromLocal = getIntent().getBooleanExtra(EXTRA_PHOTO_IS_FROM_LOCAL, true);

        Logger.debugWithTag(tag, "photoPath = " + photoPath + " photoIsFromLocal = " + photoIsFromLocal);

        if (photoIsFromLocal) {
            Bitmap bitmap = BitmapUtils.decodeSampledBitmap(this, photoPath);
            photoView.setImageBitmap(bitmap);
            progressBar.setVisibility(View.GONE);
            zoomHelper.resetScale();
        } else {
            imageLoader = ImageLoader.getInstance();
            imageLoader.preload(photoPath, new ImageLoader.ImageLoadListener() {
                @Override
                public void onLoadFinish(String url, Bitmap bitmap) {
                    showPhoto(url);
                }

                @Override
                public void onProgressChange(String url, int percent) {

                }

                @Override
                public void onLoadFailed(String url, Exception e) {
                    Log.e(tag, "photo load failed, url = " + url, e);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                        }
                    });

                }
            });
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_display_photo;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Replaces the default close transition with the exit animation.
        overridePendingTransition(0,R.anim.activity_exit);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending posts so no view updates run after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that reaches the activity closes it.
        onBackPressed();
        return super.onTouchEvent(event);
    }
}
