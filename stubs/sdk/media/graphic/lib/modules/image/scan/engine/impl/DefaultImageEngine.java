package media.graphic.lib.modules.image.scan.engine.impl;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

import media.graphic.lib.modules.image.scan.engine.ImageEngine;

/**
 * Stand-in for the picker library's default image loader (see ThumbnailConfig); hands on to
 * Glide, which also draws a video's first frame.
 */
public class DefaultImageEngine implements ImageEngine {
    @Override
    public void loadImageThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, String path) {
        Glide.with(context)
                .asBitmap()
                .load(path == null ? null : new File(path))
                .apply(new RequestOptions().override(resize, resize).placeholder(placeholder).centerCrop())
                .into(imageView);
    }

    @Override
    public void loadVideoThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, String path) {
        loadImageThumbnail(context, resize, placeholder, imageView, path);
    }
}
