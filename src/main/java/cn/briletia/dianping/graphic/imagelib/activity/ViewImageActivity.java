/*
 * Shows one cached image item, chosen by index, and lets the user save it. The index comes from an
 * int extra; a missing extra or a null lookup result finishes the activity. The save button has
 * ImageCacheManager save the item and then closes the screen.
 */
package cn.briletia.dianping.graphic.imagelib.activity;

import android.os.Bundle;
import android.view.View;

import cn.briletia.dianping.graphic.imagelib.model.ImageCacheManager;
import cn.briletia.dianping.graphic.imagelib.model.ImageItem;
import cn.briletia.dianping.graphic.imagelib.view.PhotoPreviewView;
import cn.briletia.martin.R;
import cn.briletia.martin.mvp.presenter.base.BaseActivityPresenter;

import com.gyf.immersionbar.ImmersionBar;

public class ViewImageActivity extends BaseActivityPresenter<PhotoPreviewView> {

    /**
     * Despite the name, this extra carries an int index into the cache manager's items, not an
     * ImageItem.
     */
    public static final String EXTRA_IMAGE_ITEM = "extra_image_item";

    private ImageItem imageItem;
    
    @Override
    protected void _onClick(View v) {
        switch (v.getId()) {
            case R.id.save_image_item_layout:
                saveItem();
                // The save call returns before finish runs, so the item is handed to the cache
                // manager first.
                finish();
                break;
            case R.id.back_iv:
                onBackPressed();
                break;
            default:
                super._onClick(v);
        }
    }

    @Override
    protected PhotoPreviewView getViewIns() {
        return new PhotoPreviewView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default of -1 doubles as the marker for a missing extra.
        int index = getIntent().getIntExtra(EXTRA_IMAGE_ITEM,-1);
        if(index == -1) {
            finish();
            return;
        }
        // The same singleton the editor fills; a null result for the index leads to finish below.
        imageItem = ImageCacheManager.getInstance().getImageItem(index);
        if(imageItem != null)
            mViewIns.showImage(imageItem);
        else
            finish();
        mViewIns.setClickListeners(this,R.id.save_image_item_layout,R.id.back_iv);
    }

    private void saveItem() {
        ImageCacheManager.getInstance().saveImageItem(imageItem);
    }

    @Override
    public void initImmersionBar() {
        ImmersionBar.with(this).fitsSystemWindows(true).statusBarDarkFont(false).statusBarColor(R.color.colorPrimaryDark).init();
    }
}
