/*
 * Shows one photo full screen in a zoomable PhotoView, with a loading bar visible from the start.
 * A local path is decoded straight away on the calling thread. A remote path is fetched through
 * the shared ImageLoader, and the result is handled by ImageLoadCallback. Any touch that reaches
 * the activity closes it with a zoom-out animation. Work posted through the handler is dropped in
 * onDestroy.
 */
package cn.briletia.martin.activity.violation.vehicle;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;

import cn.briletia.common.image.ImageLoader;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseActivity;
import cn.briletia.martin.util.BitmapUtils;
import cn.briletia.martin.util.DebugLog;
import cn.briletia.martin.widget.zoomview.PhotoView;
import cn.briletia.martin.widget.zoomview.PhotoZoomController;

public class DisplayPhotoActivity extends BaseActivity {

    private final String logTag = "DisplayPhotoActivity";
    ProgressBar loadingBar;
    PhotoView photoView;
    PhotoZoomController zoomController;
    ImageLoader imageLoader;
    private Handler handler = new Handler();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_display_photo;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch the activity receives closes the screen, not only a tap.
        onBackPressed();
        return super.onTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Enter animation 0 means none. The exit uses the zoom-out animation.
        overridePendingTransition(0, R.anim.photoview_zoom_out);
    }

    @Override
    protected void initViews() {
        super.initViews();
        loadingBar = (ProgressBar) findViewById(R.id.rbar_image_loading);
        loadingBar.setVisibility(View.VISIBLE);
        photoView = (PhotoView) findViewById(R.id.vehicle_license_photo_view);
        zoomController = new PhotoZoomController(photoView);
        zoomController.setListener(new ZoomStateListener(this));
        String photoPath = getIntent().getStringExtra("extra_photo_path"); // 图片所在位置
        // Defaults to true, so a caller that omits the flag gets local decoding.
        boolean fromLocal = getIntent().getBooleanExtra("extra_photo_is_from_local", true);
        DebugLog.log(logTag, "photoPath = " + photoPath + " photoIsFromLocal = " + fromLocal);
        if (fromLocal) {
            Bitmap bitmap = BitmapUtils.loadBitmap(this, photoPath);
            photoView.setImageBitmap(bitmap);
            // The zoom controller is updated after the bitmap is set, so it works from the new
            // image.
            zoomController.update();
        } else {
            imageLoader = ImageLoader.getInstance();
            imageLoader.loadImage(photoPath, new ImageLoadCallback(this));
        }
    }

    private void showPhoto(final String photoPath) {
        // Posting to a handler built during construction runs the display on the main thread.
        handler.post(new ShowPhotoRunnable(this, photoPath));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback and message, so a queued ShowPhotoRunnable
        // cannot run after destroy.
        handler.removeCallbacksAndMessages(null);
    }

}
