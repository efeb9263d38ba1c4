/*
 * Applies the same default as the other Glide module: decoding prefers ARGB_8888, and no
 * components are registered.
 */
package cn.briletia.martin.util.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;

/**
 * Glide 图片加载配置
 */
public class OkHttpProgressGlideModule implements com.bumptech.glide.module.GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // Keeps alpha at 4 bytes per pixel; a 200x100 image decoded in this format takes 80,000
        // bytes.
        builder.setDefaultRequestOptions(new RequestOptions().format(DecodeFormat.PREFER_ARGB_8888));
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
    }
}
