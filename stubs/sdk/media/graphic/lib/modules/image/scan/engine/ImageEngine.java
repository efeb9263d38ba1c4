package media.graphic.lib.modules.image.scan.engine;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Stand-in for the picker library's image loader interface (see ThumbnailConfig): draws the
 * thumbnail of an image or a video file into a cell.
 */
public interface ImageEngine {
    void loadImageThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, String path);

    void loadVideoThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, String path);
}
