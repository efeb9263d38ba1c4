package app.dianping.core.media.image.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Reading and writing image files: bitmaps to JPEG files, camera frames to files, remote images to
 * local files, asset and file bitmaps back into memory. Failures leave no file and are not thrown.
 */
public class ImageFileUtils {

    /**
     * 保存图片到文件，notifyGallery 为 true 时通知相册扫描
     */
    public static void saveBitmap(Context context, String path, Bitmap bitmap, boolean notifyGallery) {
        if (bitmap == null || path == null) return;
        File file = new File(path);
        FileOutputStream out = null;
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) parent.mkdirs();
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } catch (IOException e) {
            file.delete();
            return;
        } finally {
            closeQuietly(out);
        }
        if (notifyGallery && context != null) {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        }
    }

    /**
     * Writes a frame of RGBA pixels, width by height, as a JPEG file.
     */
    public static void saveImage(String path, ByteBuffer buffer, int width, int height) {
        if (buffer == null || width <= 0 || height <= 0) return;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        buffer.rewind();
        bitmap.copyPixelsFromBuffer(buffer);
        saveBitmap(null, path, bitmap, false);
        bitmap.recycle();
    }

    /**
     * Downloads the image at url into path; runs on the caller's thread, so never on the main one.
     */
    public static void saveRemoteImage(Context context, String path, String url, boolean notifyGallery) {
        try {
            Bitmap bitmap = Glide.with(context).asBitmap().load(url).submit().get();
            saveBitmap(context, path, bitmap, notifyGallery);
        } catch (Exception e) {
            new File(path).delete();
        }
    }

    public static Bitmap getAssetBitmap(Context context, String assetPath) {
        InputStream in = null;
        try {
            in = context.getAssets().open(assetPath);
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    public static Bitmap loadBitmap(String path) {
        if (path == null || !new File(path).isFile()) return null;
        return BitmapFactory.decodeFile(path);
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
