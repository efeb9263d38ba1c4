package cn.briletia.martin.util.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;

/**
 * Glide 图片加载配置
 */
public class OkHttpProgressGlideModule implements com.bumptech.glide.e.a{

    @Override
    public void a(Context context, com.bumptech.glide.j builder) {
        // Decodes images as full 32-bit ARGB rather than a lower-memory format.
        builder.a(DecodeFormat.PREFER_ARGB_8888);
    }

    @Override
    public void a(Context context, Glide glide) {
    }
}
