package cn.briletia.martin.util.glide;

import com.bumptech.glide.load.model.GlideUrl;

/**
 * 大图的下载地址，作为 Glide 的 model（load / download）
 */
public class ImageSource extends GlideUrl {

    public ImageSource(String url) {
        super(url);
    }
}
