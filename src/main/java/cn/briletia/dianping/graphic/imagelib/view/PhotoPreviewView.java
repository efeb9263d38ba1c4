/*
 * Shows one image item's preview bitmap in a zoomable photo widget that is looked up after the
 * layout inflates.
 */
package cn.briletia.dianping.graphic.imagelib.view;

import cn.briletia.dianping.graphic.imagelib.model.ImageItem;
import cn.briletia.martin.R;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.martin.widget.zoomview.PhotoView;

public class PhotoPreviewView extends BaseView {
    private PhotoView photoView;

    @Override
    protected void onViewInflated() {
        super.onViewInflated();
        photoView = findViewById(R.id.photoView);
    }

    /**
     * photoView is bound in onViewInflated, so call this only after inflation.
     */
    public void showImage(ImageItem item) {
        photoView.setImageBitmap(item.getPreviewBitmap());
    }

    @Override
    public int getLayoutId2(){ return R.layout.view_photo_preview; }
}
