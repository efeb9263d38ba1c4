/*
 * Edits a list of image URIs passed in through the launching intent. On creation it shows a
 * loading dialog and asks the shared ImageCacheManager to load the images. It then waits for an
 * EmptyModel event on EventBus before giving the loaded items to the CropEditView and dismissing
 * the dialog. EventBus registration in _onCreateAndInitialized is paired with unregistration in
 * _onDestroy. Saving stores the view's crop state, then has the cache manager save all items, and
 * returns RESULT_OK.
 */
package cn.briletia.dianping.graphic.imagelib.activity;

import android.net.Uri;
import android.view.View;

import cn.briletia.common.rx.Result;
import cn.briletia.common.util.Logger;
import cn.briletia.dianping.graphic.imagelib.model.ImageCacheManager;
import cn.briletia.dianping.graphic.imagelib.model.ImageItem;
import cn.briletia.dianping.graphic.imagelib.model.data.EmptyModel;
import cn.briletia.dianping.graphic.imagelib.view.CropEditView;
import cn.briletia.martin.R;
import cn.briletia.martin.mvp.presenter.base.RewriteLifecycleActivity;
import cn.briletia.martin.widget.dialog.LoadingDialog;

import com.gyf.immersionbar.ImmersionBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ImageEditActivity extends RewriteLifecycleActivity<CropEditView> implements CropEditView.OnImageUpdatedListener {
    /**
     * Key for an ArrayList of Uri; only an ArrayList value is accepted when the intent is read.
     */
    public static final String EXTRA_IMAGE_URIS = "extra_image_uris";
    /**
     * Boolean extra that callers set alongside the URIs when the input is a freshly captured file.
     */
    public static final String DELETE_INPUT_FILE = "delete_input_file";

    private ArrayList<ImageItem> imageItems;
    private List<Uri> imageUris;

    @Override
    protected void _onClick(View v) {
        switch (v.getId()) {
            case R.id.crop_menu_back:
                onBackPressed();
                break;
            case R.id.crop_menu_save:
                saveAndFinish();
                break;
            case R.id.hide_crop_layout:
                mViewIns.hideCropPanel();
                break;
            case R.id.hide_gpuimage_layout:
                mViewIns.hideFilterPanel();
                break;
            default:
                super._onClick(v);

        }
    }

    @Override
    protected CropEditView getViewIns() {
        return new CropEditView(this);
    }

    @Override
    public void _onCreateAndInitialized(List<Result> result) {
        super._onCreateAndInitialized(result);
        // Registration comes before loadImages so the EmptyModel posted when loading ends can
        // reach onImageLoadFinish; a non-sticky event posted before registration would be lost.
        EventBus.getDefault().register(this);

        // Created here and dismissed in onImageLoadFinish, so the dialog stays up for the whole
        // load.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setWaveText("\u521d\u59cb\u5316\u56fe\u50cf\u5904\u7406\u6a21\u5757");
        loadingDialog.showIfHidden();

        Serializable ser = getIntent().getSerializableExtra(EXTRA_IMAGE_URIS);
        // A missing extra or a non-ArrayList value leaves imageUris null, and that null is still
        // passed to loadImages.
        if (ser instanceof ArrayList) {
            imageUris = (ArrayList) ser;
        }
        ImageCacheManager.getInstance().loadImages(imageUris);
        mViewIns.setClickListeners(this, R.id.crop_menu_save, R.id.crop_menu_back, R.id.hide_crop_layout, R.id.hide_gpuimage_layout);
        mViewIns.setOnImageUpdatedListener(this);
    }

    @Override
    public void onImageUpdated(int index, ImageItem imageItem) {
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open crop or filter panel; the activity closes only when no panel
        // was visible.
        if (mViewIns.hidePanelIfVisible()) {
            return;
        }
        super.onBackPressed();
    }

    private void saveAndFinish() {
        // The view's crop state is saved before the cache manager writes every item.
        mViewIns.saveCropState();
        ImageCacheManager.getInstance().saveAll();
        setResult(RESULT_OK);
        finish();
    }

    private LoadingDialog loadingDialog;

    /**
     * With the default thread mode the handler runs on the thread that posted the event, and it
     * updates views and the dialog.
     */
    @Subscribe
    public void onImageLoadFinish(EmptyModel emptyModel) {
        Logger.debugWithTag("GPUIMAGE", "onImageLoadFinish");
        // Reads from the same singleton that loadImages filled.
        imageItems = ImageCacheManager.getInstance().getImageItems();
        mViewIns.setItems(imageItems);
        loadingDialog.dismissIfShowing();
    }

    @Override
    public void _onDestroy() {
        // Unregistering before super stops further events from reaching an activity that is being
        // destroyed.
        EventBus.getDefault().unregister(this);
        super._onDestroy();
    }

    @Override
    public void initImmersionBar() {
        ImmersionBar.with(this).fitsSystemWindows(true).statusBarDarkFont(false).statusBarColor(R.color.colorPrimaryDark).init();
    }

    @Override
    public boolean needImmersionBar() {
        return true;
    }
}
