package cn.briletia.martin.activity.web;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import cn.briletia.common.rx.Result;
import cn.briletia.common.util.StringUtils;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.mvp.presenter.base.RewriteLifecycleFragment;
import cn.briletia.martin.mvp.view.web.WebPageFragment;

import java.util.List;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * 网页 tab（Web / 黑爵卡 tab、新车频道里的网页）。参数同 WebViewActivity：extra_url、extra_title...
 */
public class WebViewFragment extends RewriteLifecycleFragment<WebPageView> implements BaseWebPresenter.ViewCallback {
    private BaseWebPresenter presenter;

    @Override
    protected WebPageView createView() {
        return new WebPageFragment(getActivity());
    }

    /**
     * 设置要打开的网址；页面已经创建时直接打开，没创建时参数里没有网址才用它
     */
    public void setUrl2(String url) {
        if (presenter != null) {
            presenter.updateUrl(url);
            return;
        }
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
            setArguments(args);
        }
        // 参数里已有的网址（链接带来的 page_url）优先
        if (StringUtils.isBlank(args.getString("extra_url"))) {
            args.putString("extra_url", url);
        }
    }

    // 重新打开参数里的网址
    public void loadUrl() {
        if (presenter != null && getArguments() != null) {
            String url = getArguments().getString("extra_url");
            if (StringUtils.isNotBlank(url)) {
                presenter.updateUrl(url);
            }
        }
    }

    /**
     * 网页能回退时先回退；返回 true 表示已处理返回键
     */
    public boolean handleBackPressed() {
        if (presenter == null) {
            return false;
        }
        if (presenter.onBackPressed()) {
            return true;
        }
        if (mvpView.getWebView() != null && mvpView.getWebView().canGoBack()) {
            mvpView.getWebView().goBack();
            return true;
        }
        return false;
    }

    @Override
    public void _onViewCreated(View view, Bundle savedInstanceState) {
        super._onViewCreated(view, savedInstanceState);
        presenter = new BaseWebPresenter(this);
        presenter.setViewCallback(this);
        presenter.init(mvpView);
        mvpView.hideTitleBar();
    }

    @Override
    public void _onCreateAndInitialized(List<Result> results) {
        super._onCreateAndInitialized(results);
        presenter.loadOnCreate();
    }

    @Override
    public void _onResume() {
        super._onResume();
        presenter.onResume();
    }

    @Override
    public void _onPause() {
        super._onPause();
        presenter.onPause();
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            presenter.onDestroy();
            presenter = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onViewClick(View v) {
        super.onViewClick(v);
    }

    /**
     * 网页要求关闭时，tab 里的网页回到上一页
     */
    @Override
    public void finish() {
        handleBackPressed();
    }

    @Override
    public void addAnimation(Uri uri) {
        if (getActivity() != null) {
            getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        }
    }

    @Override
    public boolean requestPermission() {
        if (PermissionUtils.hasSelfPermissions(requireActivity(), Manifest.permission.CAMERA)) {
            return true;
        }
        WebViewFragmentPermissions.requestCameraPermission(this);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        WebViewFragmentPermissions.handlePermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (presenter == null) {
            return;
        }
        if (requestCode == 10 || requestCode == 11) {
            presenter.onFileChooserResult(requestCode, resultCode, data);
        } else if (requestCode == 2) {
            // 拍照/相册的结果（成功或取消）交给网页
            presenter.forwardActivityResult(resultCode, data);
        }
    }

    void onRefreshDone() {
        // 权限已有，网页再次选择图片时即可打开相机
    }

    void showRationaleDialog(PermissionRequest request) {
        request.proceed();
    }

    void onNeverAskAgain() {
        ToastUtils.makeText(getActivity(), "请在系统设置中打开相机权限", Toast.LENGTH_SHORT).show();
    }

    void showPermissionDeniedToast() {
        ToastUtils.makeText(getActivity(), "没有相机权限，无法拍照", Toast.LENGTH_SHORT).show();
    }
}
