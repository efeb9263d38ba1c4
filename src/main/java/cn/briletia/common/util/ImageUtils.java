/*
 * Reads and prepares local images and videos: a video frame, a PNG signature check, image
 * dimensions, downsampled bitmaps, thumbnails and media scanner registration. The decoding methods
 * run two passes: a bounds-only decode fills outWidth and outHeight, a sample size is chosen from
 * them, and a second decode loads the reduced bitmap.
 */
package cn.briletia.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.util.Pair;

import cn.briletia.common.device.DeviceInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ImageUtils {
	/**
	 * 获取视频的指定帧(frame)，既可以作为视频的预览图，也可以作为视频缩略图(thumbnail)
     * @param path 视频路径
     * @param time 微秒
	 * */
	@SuppressLint("NewApi")
	public static Bitmap getVideoFrame(String path, long time) {
	    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
	    try {
	        retriever.setDataSource(path);
	        // OPTION_CLOSEST_SYNC returns the sync frame nearest to time, so the frame may differ
	        // from the exact microsecond; a bad source ends in null.
	        return retriever.getFrameAtTime(time, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
	    } catch (RuntimeException ex) {
	        return null;
	    } finally {
	        try{
	            retriever.release();
	        } catch (Exception ex) {
	            // Ignore failures while cleaning up.
	        }
	    }
	}

	/**
	 * Held as ints so values above 0x7F can be written; each is cast to byte before comparing.
	 */
	private static final  int[] pngSignature = {0x89, 0x50, 0x4e, 0x47, 0x0d, 0x0a, 0x1a, 0x0a};
	private static final int[] pngTrailer = {0x00, 0x00, 0x00, 0x00, 0x49, 0x45, 0x4e, 0x44, 0xae, 0x42, 0x60, 0x82};
	/**检查一个文件是否是标准PNG格式
	 * @param path 待检查的文件
	 * **/
	public static boolean isPngFile(String path) {
		if (path == null) return false;
		File f = new File(path);
		long length = f.length();
		// A missing file reports length 0, so it fails the size check before any stream is opened.
		if (!f.exists() || !f.isFile() 
				|| length < pngSignature.length + pngTrailer.length) {
			return false;
		}

		byte[] buf = new byte[50];
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(f);
			fis.read(buf, 0, pngSignature.length);
			for (int i = 0; i < pngSignature.length; i++) {
				if (buf[i] != (byte)pngSignature[i])
					return false;
			}
			
			// After the first read the stream sits past the signature, so this skip lands on the
			// trailer. Example: a 100-byte file skips 80 bytes from offset 8 and reads offsets 88
			// to 99.
			fis.skip(length - pngSignature.length - pngTrailer.length);
			fis.read(buf, 0, pngTrailer.length);
			for (int i = 0; i < pngTrailer.length; i++) {
				if (buf[i] != (byte)pngTrailer[i])
					return false;
			}

			return true;
		} catch (Exception e) {
			return false;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					// Ignore failures while closing.
				}
			}
		}
	}
	
    public static Pair<Integer, Integer> getImageSize(String path) {
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Fills outWidth and outHeight without allocating pixels; an undecodable file leaves
            // them at -1, and any exception gives null instead of a pair.
            opts.inJustDecodeBounds = true;
            Bitmap b = BitmapFactory.decodeFile(path, opts);
            int w = opts.outWidth;
            int h = opts.outHeight;
            // 只解码边界时通常不会返回 Bitmap
            if (b != null)
                b.recycle();
            return new Pair<Integer, Integer>(w, h);
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * 图片能解码出宽高时为有效图片
     */
    public static boolean isImageValid(String path) {
        Pair<Integer, Integer> size = getImageSize(path);
        return size != null && size.first > 0 && size.second > 0;
    }

    /**
     * 按目标宽高取 2 的幂次采样解码，解码后不小于目标尺寸
     */
    public static Bitmap decodeSampledBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Doubles the sample size while the next halving still meets both targets. Example:
        // 4000x3000 for 1000x700 goes 1, 2, 4 and stops because 4000/8 = 500 < 1000, decoding
        // 1000x750. width and height must be positive.
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 获得图片的缩放版本
     *
     * @param path 图片路径
     * @param width 目标宽度
     * @param height 目标高度
     */
    public static Bitmap getThumbnail(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);

        float scaleWidth = ((float) options.outWidth) / width;
        float scaleHeight = ((float) options.outHeight) / height;

        // The smaller ratio keeps both target sides covered, and the floor of 1 never enlarges.
        // Example: 3000x2000 for 300x300 gives ratios 10 and 6.67, so the scale is 6.67.
        float scale = Math.min(scaleWidth, scaleHeight);
        scale = Math.max(scale, 1.0f);

        options.inJustDecodeBounds = false;
        // The cast truncates 6.67 to 6, and the decoder rounds a sample size down to a power of
        // two, so 4 is used and 750x500 is decoded.
        options.inSampleSize = (int)scale;
        bitmap = BitmapFactory.decodeFile(path, options);
        // Center-crops and scales to exactly width by height, recycling the intermediate bitmap.
        Bitmap bm = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bm;
    }

    /**
     * 创建视频缩略图
     */
    public static Bitmap getVideoThumbnail(String videoPath, int kind) {
        return ThumbnailUtils.createVideoThumbnail(videoPath, kind);
    }

    /**
     * 将图片添加至系统媒体库
     *
     * @param context 上下文
     * @param fileOrVideoPath 媒体路径
     */
    public static void scanMedia(Context context, String fileOrVideoPath) {
        // Below API 11 the whole external cache directory is announced, and for API 11 to 18 the
        // single file is announced. From 19 on, MediaScannerConnection scans the file. Both
        // broadcasts go to the system, so the media scanner receives them.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            context.sendBroadcast(
                    new Intent( Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + DeviceInfo.externalCacheDir)));
        } else if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
	        scanIntent.setData(Uri.fromFile(new File(fileOrVideoPath)));
	        context.sendBroadcast(scanIntent);
        } else {
            // Null MIME types let the scanner infer the type from the extension; no completion
            // callback is given.
            MediaScannerConnection.scanFile(context, new String[] { fileOrVideoPath }, null, null);
        }
    }
}
