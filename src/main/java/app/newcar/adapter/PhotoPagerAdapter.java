/*
 * Pages through vehicle photos full screen, one zoomable image per page. instantiateItem inflates
 * a page and adds it to the container; when a photo exists at that position, it downloads the big
 * image to a file through Glide. The page view itself is the key object, which isViewFromObject
 * and destroyItem rely on. ProgressBarTarget wraps the file target to drive a ring progress bar
 * during the download. A failed load shows a placeholder and a retry layout whose tap restarts the
 * same download, and tapping the image triggers the activity's back handling.
 */
package app.newcar.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import cn.briletia.martin.R;
import cn.briletia.martin.util.glide.ImageSource;
import cn.briletia.martin.util.glide.ProgressDownloadTarget;
import cn.briletia.martin.widget.RingProgressBar;
import cn.briletia.martin.widget.largezoomview.SubsamplingScaleImageView;
import cn.briletia.newcar.model.VehiclePic;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.util.List;

public class PhotoPagerAdapter extends PagerAdapter {
    private List<VehiclePic> photos;
    private Context context;
    private Activity activity;

    public PhotoPagerAdapter(Context context, List<VehiclePic> photos) {
        this.context = context;
        // The context is cast to Activity here, so constructing with any other kind of context
        // throws ClassCastException. Glide and onBackPressed both use this activity.
        this.activity = (Activity) context;
        // The list is kept by reference, so addPhotos appends into the caller's list.
        this.photos = photos;
    }

    @Override
    public int getCount() {
        return photos == null ? 0 : photos.size();
    }

    /**
     * With a null list nothing is appended, but the pager is still told to refresh.
     */
    public void addPhotos(List<VehiclePic> photos) {
        if (this.photos != null) {
            this.photos.addAll(photos);
        }
        notifyDataSetChanged();
    }

    /**
     * The SimpleTarget receives the downloaded File. On success the file goes to the large image
     * view and both the ring and the retry layout are hidden. On failure a placeholder drawable is
     * shown and the retry layout is made visible.
     */
    private void loadImage(View loadingView,
                           SubsamplingScaleImageView largeImageView,
                           RingProgressBar progressBar, String url, ImageSource source) {
        SimpleTarget target = new SimpleTarget<File>() {
            @Override
            public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                largeImageView.showImageFile(resource, true);
                progressBar.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                largeImageView.showImageResource(activity,R.drawable.placeholder_default_photo);
                progressBar.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
            }
        };

        // The wrapper lets progress callbacks update the ring while the inner target still
        // receives the final file or the failure. Its url is the same string the ImageSource was
        // built from.
        ProgressDownloadTarget progressDownloadTarget = new ProgressBarTarget<>(target,
                progressBar,
                activity);
        progressDownloadTarget.setUrl(url);
        Glide.with(activity)
                .download(source)
                .into(progressDownloadTarget);
    }

    /**
     * One listener instance is shared by every page.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            activity.onBackPressed();
        }
    };

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View root = LayoutInflater.from(activity).inflate(R.layout.vh_gallery_item_image, container, false);
        SubsamplingScaleImageView largeImageView = root.findViewById(R.id.image);
        View loadingLayout = root.findViewById(R.id.loading);
        ImageView iv_stateIcon = root.findViewById(R.id.iv_stateIcon);
        TextView tv_state_note = root.findViewById(R.id.tv_state_note);
        // The retry layout's icon and text are set up front; the layout stays hidden until a load
        // fails.
        iv_stateIcon.setImageResource(R.drawable.ic_load_image_state_failed);
        tv_state_note.setText("加载失败，点击重试");

        loadingLayout.setVisibility(View.GONE);
        largeImageView.setNarrowToMiniScale(true);
        final RingProgressBar progressBar = root.findViewById(R.id.handleview);

        largeImageView.setOnClickListener(backClickListener);
        progressBar.setVisibility(View.VISIBLE);
        // The page is added with the ring already visible, so it shows while the download runs.
        container.addView(root, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        // With no photo at this position, the page shows only the ring and starts no download.
        if (photos != null && photos.size() > position && photos.get(position) != null) {
            String url = photos.get(position).getBigimg();
            ImageSource source = new ImageSource(url);
            loadImage(loadingLayout, largeImageView, progressBar, url, source);
            // Retry hides the failure layout, shows the ring again and reruns the download with
            // the same url and source.
            loadingLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadingLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    loadImage(loadingLayout, largeImageView, progressBar, url, source);
                }
            });
        }
        // The root view doubles as the key object returned to the pager.
        return root;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Identity check that matches the key returned by instantiateItem.
        return view == object;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    /**
     * Maps download lifecycle callbacks onto one page's ring progress bar: completion hides it,
     * and cancellation changes no view state.
     */
    private class ProgressBarTarget<T, R> extends ProgressDownloadTarget<T, R> {

        private RingProgressBar mProgressBar;

        public ProgressBarTarget(Target<R> target, RingProgressBar progressBar, Context context) {
            super(target, context);
            this.mProgressBar = progressBar;
        }

        @Override
        protected void onLoadStarted() {
            // The ring is shown as soon as loading starts, so progress updates stay visible.
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onComplete() {
            mProgressBar.setVisibility(View.GONE);
        }

        @Override
        protected void onCancelled() {

        }

        @Override
        protected void onProgress(long downloadedBytes, long totalBytes) {
            // The f literal makes the product a float before dividing, so 512 of 2048 bytes gives
            // 25.0, which the cast turns into 25.
            int progress = (int) (downloadedBytes * 100f / totalBytes);
            mProgressBar.setProgress(progress);
        }

        @Override
        public float getScale() {
            return 1f;
        }
    }
}
