package cn.briletia.martin.widget.largezoomview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.appcompat.widget.AppCompatImageView;

import java.io.File;

/**
 * 大图查看：从文件解码显示，大图按屏幕尺寸降采样解码，避免整张读进内存
 */
public class SubsamplingScaleImageView extends AppCompatImageView {

    public SubsamplingScaleImageView(Context context) {
        super(context);
    }

    public SubsamplingScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * true 时整张图缩小到能放进视图，false 时按原尺寸居中
     */
    public void setNarrowToMiniScale(boolean narrow) {
        setScaleType(narrow ? ScaleType.FIT_CENTER : ScaleType.CENTER);
    }

    /**
     * subsample 为 true 时按屏幕宽高降采样解码；文件读不出时不改变当前显示
     */
    public void showImageFile(File file, boolean subsample) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (subsample) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int sample = 1;
            while (options.outWidth / (sample * 2) >= metrics.widthPixels
                    || options.outHeight / (sample * 2) >= metrics.heightPixels) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (bitmap != null) {
            setImageBitmap(bitmap);
        }
    }

    public void showImageResource(Context context, int resId) {
        setImageDrawable(context.getResources().getDrawable(resId));
    }
}
