package com.youzan.sdk.loader.image.interfaces;

import android.content.Context;
import android.net.Uri;
import androidx.annotation.Keep;
import android.widget.ImageView;

/**
 * 图片加载器接口
 */
@Keep
public interface ImageLoaderProvider {
	
	/**
	 * 创建一个ImageView的实例，由实现者决定实例类型。
	 * @param context context
	 */
	ImageView createImageView(Context context);

	/**
	 * 将指定地址(URL)的图片绑定到ImageView上面。
	 * @param imageView 用于展示图片的容器。
	 * @param uri 图片的Uri。
	 * @param with 图片的展示宽度。
	 * @param height 图片的展示高度。
	 * @param defaultResId  默认图片ResId。
	 * @param errorColorId  错误图片底色。
	 * @param errorTextColorId 错误信息颜色。
	 */
	void paintImageView(ImageView imageView, Uri uri, int with, int height, int defaultResId, int errorColorId, int errorTextColorId);
}
