/*
 * Image preview screen that inflates a zoomable PhotoView and fills it from an in-memory bitmap or
 * by loading a URL.
 */
package cn.briletia.dianping.mvp.view;

import cn.briletia.core.R;
import cn.briletia.dianping.graphic.imagelib.model.ImageItem;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.martin.util.ImageLoader;
import cn.briletia.martin.widget.zoomview.PhotoView;

public class ImagePreviewView extends BaseView {
    private PhotoView photoView;

    @Override
    public int getLayoutId2() {
        return R.layout.activity_image_preview;
    }

    @Override
    protected void onViewInflated() {
        super.onViewInflated();
        photoView = findViewById(R.id.photo_view);
    }

    /**
     * Both show methods need onViewInflated to have run first, since photoView stays null until
     * then.
     */
    public void showBitmap(ImageItem image) {
        photoView.setImageBitmap(image.getBitmap());
    }

    public void loadImage(String url) {
        ImageLoader.loadUrl(rootView.getContext(), url).placeholder(0).error(0).into(photoView);
    }
}
