/*
 * Lets the user get photos into ImageEditActivity from a gallery picker or from a camera, shown as
 * two tabbed fragments. The pager adapter is attached only after camera and storage permissions
 * are granted. onCreate builds the fragments and adapter and configures the picker and camera
 * callbacks. It then runs PickerPermissions.requestCameraPermissions, which calls back into
 * showPages, onShowRationale, onNeverAskAgain or onPermissionDenied. Both selection callbacks
 * start ImageEditActivity with an ArrayList of URIs and then finish this activity. Request code
 * 101 marks the return from the app settings screen, after which the permission check runs again.
 */
package cn.briletia.dianping.graphic.imagelib.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import cn.briletia.common.AppContext;
import cn.briletia.common.util.FileUtils;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.dianping.graphic.cameralibrary.engine.model.AspectRatio;
import cn.briletia.dianping.graphic.cameralibrary.engine.model.GalleryType;
import cn.briletia.dianping.graphic.imagelib.fragment.CainFilterCameraFragment;
import cn.briletia.dianping.graphic.imagelib.fragment.ImageStorageFragment;
import cn.briletia.dianping.graphic.imagelib.model.MimeType;
import cn.briletia.dianping.graphic.imagelib.view.TabPagerView;
import cn.briletia.martin.R;
import cn.briletia.martin.mvp.presenter.base.BaseActivityPresenter;
import cn.briletia.martin.util.PermissionDialog;

import com.gyf.immersionbar.ImmersionBar;

import permissions.dispatcher.PermissionRequest;

import vendor.media.capture.core.camera.engine.CameraLauncher;
import vendor.media.capture.core.camera.listener.OnCaptureListener;
import vendor.media.capture.core.picker.gallery.engine.MediaPicker;
import vendor.media.capture.core.picker.gallery.listener.OnMediaSelectedListener;
import media.graphic.lib.modules.image.scan.engine.impl.DefaultImageEngine;

import java.util.ArrayList;
import java.util.List;

public class PickOrCreatePhotoActivity extends BaseActivityPresenter<TabPagerView> {
    /**
     * Read once in onCreate with a default of false and passed to both fragments.
     */
    public static final String EXTRA_ONLY_SINGLE_IMAGE = "extra_only_single_image";

    /**
     * Order is positional: index 0 holds the gallery fragment and index 1 the camera fragment,
     * matching the titles in getPageTitle.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private FragmentPagerAdapter pagerAdapter;

    /**
     * 拍摄照片
     */
    private void pickSingleImage() {
        // The camera is set to a square 1:1 frame with the back lens and no face-point or FPS
        // overlays.
        CameraLauncher.from(this).setAspectRatio(AspectRatio.RATIO_1_1).showFacePoints(false).showFps(false).useBackCamera(true).setOnCaptureListener(new OnCaptureListener() {
            @Override
            public void onCapture(Uri uri, GalleryType galleryType) {
                // Only PICTURE captures are forwarded; any other gallery type is ignored and this
                // activity stays open.
                if (galleryType == GalleryType.PICTURE) {
                    Intent intent = new Intent(PickOrCreatePhotoActivity.this, ImageEditActivity.class);
                    // The single URI is wrapped in an ArrayList because ImageEditActivity accepts
                    // the extra only when it is an ArrayList.
                    ArrayList<Uri> list = new ArrayList<>();
                    list.add(uri);
                    intent.putExtra(ImageEditActivity.EXTRA_IMAGE_URIS, list);
                    // Marks the input as a captured file, unlike the gallery path, which omits
                    // this flag.
                    intent.putExtra(ImageEditActivity.DELETE_INPUT_FILE, true);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    /**
     * 从相册中选择照片
     */
    private void pickImages(boolean isOnlyOneImage) {
        // Images only and no video; multiple selection unless isOnlyOneImage is true.
        pickImagesWithOptions(isOnlyOneImage, true, false);
    }

    private void pickImagesWithOptions(boolean isOnlyOneImage, boolean showImage, boolean showVideo) {
        // Shows a four-column grid with a capture tile, and mime types are limited to images
        // whatever showVideo says.
        MediaPicker.from(this)
                .mimeTypes(MimeType.ofImage())
                .imageLoader(new DefaultImageEngine())
                .spanCount(4)
                .showCapture(true)
                .showImage(showImage)
                .showVideo(showVideo)
                .singleSelect(isOnlyOneImage)
                .setOnMediaSelectedListener(new OnMediaSelectedListener() {
                    @Override
                    public void onMediaSelected(@Nullable ArrayList<Uri> imagePaths, ArrayList<String> videoPaths, boolean isOriginal) {
                        // A null or empty selection only shows a toast, so the editor is never
                        // started without images.
                        if (imagePaths == null || imagePaths.isEmpty()) {
                            ToastUtils.makeText(PickOrCreatePhotoActivity.this, "\u8bf7\u9009\u62e9\u56fe\u7247").show();
                            return;
                        }
                        Intent intent = new Intent(PickOrCreatePhotoActivity.this, ImageEditActivity.class);
                        // ArrayList<Uri> is Serializable, so it travels as a Serializable extra
                        // and passes the editor's instanceof ArrayList check.
                        intent.putExtra(ImageEditActivity.EXTRA_IMAGE_URIS, imagePaths);
                        startActivity(intent);
                        finish();
                    }
                });
    }

    /**
     * Reads the outer fragments list directly; it is built in onCreate after both fragments are
     * added, so it reports two pages.
     */
    private final class PickerPagerAdapter extends FragmentPagerAdapter {
        PickerPagerAdapter() {
            super(getSupportFragmentManager());
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // Titles exist only for positions 0 and 1; any other position gets an empty title.
            switch (position) {
                case 0:
                    return "\u76f8\u518c";
                case 1:
                    return "\u62cd\u7167";
            }

            return "";
        }
    }

    @Override
    protected TabPagerView getViewIns() {
        return new TabPagerView();
    }

    /**
     * Called from PickerPermissions once permissions are held; pagerAdapter already exists because
     * onCreate builds it before the permission check.
     */
    void showPages() {
        mViewIns.setPagerAdapter(pagerAdapter);
    }

    @Override
    public void initImmersionBar() {
        ImmersionBar.with(this).fitsSystemWindows(true).statusBarDarkFont(false).statusBarColor(R.color.colorPrimaryDark).init();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // back from the app settings screen: check the permissions again
        if (requestCode == 101) {
            // Runs the full check again, so a permission granted in settings now shows the pages,
            // and a still-missing one goes through the rationale or request flow.
            PickerPermissions.requestCameraPermissions(this);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean singleImage = getIntent().getBooleanExtra(EXTRA_ONLY_SINGLE_IMAGE, false);
        fragments.add(new ImageStorageFragment(singleImage));
        fragments.add(new CainFilterCameraFragment(singleImage));
        pagerAdapter = new PickerPagerAdapter();
        pickImages(false);
        pickSingleImage();
        // The permission check runs last because, when permissions are already held, it calls
        // showPages right away, and that needs pagerAdapter to be set.
        PickerPermissions.requestCameraPermissions(this);
    }

    @Override
    public boolean needImmersionBar() {
        return true;
    }

    /**
     * Used when a denial comes with no rationale expected. Confirming opens app settings with code
     * 101, which leads back to onActivityResult; cancelling finishes the activity.
     */
    void onNeverAskAgain() {
        PermissionDialog.showPermissionDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FileUtils.openAppSettingsForResult(PickOrCreatePhotoActivity.this, 101);
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onPermissionDenied();
            }
        }, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    void onPermissionDenied() {
        finish();
        // The toast uses the application context rather than this activity, which is already
        // finishing.
        ToastUtils.makeText(AppContext.getAppContext(), AppContext.getAppContext().getString(R.string.no_permission)).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Delegates after super; only the REQUEST_CAMERA code is acted on, and other codes are
        // ignored.
        PickerPermissions.handlePermissionResult(this, requestCode, grantResults);
    }

    /**
     * Confirming calls request.proceed, which makes the system request again; cancelling finishes
     * through onPermissionDenied.
     */
    void onShowRationale(final PermissionRequest request) {
        PermissionDialog.showPermissionDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                request.proceed();
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onPermissionDenied();
            }
        }, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
}
