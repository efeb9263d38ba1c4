/*
 * Hosts the camera. It first runs ResourceHelper.initResources through a CallbackJob. When that
 * job succeeds it puts a CainCameraPreviewFragment into R.id.container as a child; on failure it
 * shows a toast. It passes its pictureOnly flag to the child and registers itself as the child's
 * capture listener. Each picture Uri it receives goes to CameraParam's captureCallback as a
 * PICTURE.
 */
package cn.briletia.dianping.graphic.imagelib.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;

import cn.briletia.common.rx.CallbackJob;
import cn.briletia.common.rx.Result;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.core.R;
import cn.briletia.dianping.graphic.cameralibrary.engine.model.GalleryType;
import cn.briletia.dianping.graphic.imagelib.view.ImageLibLayoutView;
import cn.briletia.graphic.effects.core.resource.ResourceHelper;
import cn.briletia.martin.mvp.presenter.base.RewriteLifecycleFragment;

import media.graphic.lib.modules.camera.engine.camera.CameraParam;
import media.graphic.lib.modules.camera.listener.OnPreviewCaptureListener;

import rx.functions.Action1;

import java.util.List;

public class CainFilterCameraFragment extends RewriteLifecycleFragment<ImageLibLayoutView> implements OnPreviewCaptureListener {
    private CainCameraPreviewFragment previewFragment;

    private boolean pictureOnly;

    /**
     * The no-arg constructor leaves pictureOnly false. A recreated instance gets the flag back
     * from the saved state in _onCreate.
     */
    public CainFilterCameraFragment(boolean pictureOnly) {
        this.pictureOnly = pictureOnly;
    }

    public CainFilterCameraFragment() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("pictureOnly", pictureOnly);
    }

    @Override
    public void _onCreate(Bundle savedInstanceState) {
        super._onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            pictureOnly = savedInstanceState.getBoolean("pictureOnly", pictureOnly);
        }
    }

    @Override
    protected ImageLibLayoutView createView() {
        return new ImageLibLayoutView();
    }

    @Override
    public void _onCreateAndInitialized(List<Result> results) {
        super._onCreateAndInitialized(results);
        // The camera is set up only after the base fragment reports that it is created and
        // initialized.
        initCamera();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void _onResume() {
        super._onResume();
        // Sets FLAG_FORCE_NOT_FULLSCREEN on the host window each time the fragment resumes.
        getActivity().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    }

    @Override
    public void onPictureCaptured(Uri fileUri) {
        // Without a registered captureCallback the Uri is dropped.
        if (CameraParam.getInstance().captureCallback != null) {
            CameraParam.getInstance().captureCallback.onMediaCaptured(fileUri, GalleryType.PICTURE);
        }
    }

    private void initCamera() {
        CallbackJob job = new CallbackJob() {
            @Override
            protected Object compute() throws Throwable {
                // Filter resources must be ready before the preview fragment is shown, because its
                // filter list reads ResourceHelper.
                ResourceHelper.initResources(CainFilterCameraFragment.this.getActivity());
                return null;
            }
        };
        job.setOnNext(new Action1() {
            @Override
            public void call(Object o) {
                // The preview fragment is created only on success. On error the user sees a
                // failure toast and no preview.
                showPreviewFragment();
            }
        }).setOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                ToastUtils.makeText(getContext(), "相机初始化失败").show();
            }
        });
        job.execute();
    }

    private void showPreviewFragment() {
        previewFragment = new CainCameraPreviewFragment(pictureOnly);
        previewFragment.setCameraListener(this);

        // Replaces the container's content with the tag "fragment_camera" and puts the change on
        // the back stack under the same name.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.container, previewFragment, "fragment_camera")
                .addToBackStack("fragment_camera")
                .commit();
    }
}
