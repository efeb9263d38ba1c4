package cn.briletia.martin.activity.web;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import cn.briletia.common.rx.Result;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.location.locate.LocationProvider;
import cn.briletia.martin.R;
import cn.briletia.martin.mvp.presenter.base.RewriteLifecycleActivity;
import cn.briletia.martin.mvp.view.web.WebPageFragment;
import cn.briletia.martin.nav.LocationRequestEvent;
import cn.briletia.share.ShareChannel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.List;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * 应用内网页页面。Intent 参数：extra_url 网址，extra_title 标题，extra_share_enabled 显示分享，
 * extra_share_content 分享内容，extra_need_origin_ua 使用原始 UA，need_ajax 注入 ajax 代理。
 * 网页逻辑在 {@link BaseWebPresenter}，界面在 {@link WebPageView}。
 */
public class WebViewActivity extends RewriteLifecycleActivity<WebPageView> implements BaseWebPresenter.ViewCallback {
    protected BaseWebPresenter mWebPresenter;
    protected WebView mWebView;

    @Override
    protected WebPageView getViewIns() {
        return new WebPageFragment(this);
    }

    // 子类可以换成自己的 presenter
    protected BaseWebPresenter getPresenter() {
        return new BaseWebPresenter(this);
    }

    @Override
    public void _onCreate(android.os.Bundle savedInstanceState) {
        super._onCreate(savedInstanceState);
        mWebPresenter = getPresenter();
        mWebPresenter.setViewCallback(this);
        mWebPresenter.init(mViewIns);
        mWebView = mViewIns.getWebView();
        mViewIns.setClickListeners(this, R.id.toolbar_container);
        EventBus.getDefault().register(this);
    }

    @Override
    public void _onCreateAndInitialized(List<Result> results) {
        super._onCreateAndInitialized(results);
        // 子类可以在 _onCreate 里关掉 loadOnCreate，自己决定什么时候加载
        mWebPresenter.loadOnCreate();
    }

    @Override
    public void _onResume() {
        super._onResume();
        mWebPresenter.onResume();
    }

    @Override
    public void _onPause() {
        super._onPause();
        mWebPresenter.onPause();
    }

    @Override
    public void _onDestroy() {
        super._onDestroy();
        EventBus.getDefault().unregister(this);
        mWebPresenter.onDestroy();
    }

    @Override
    protected void _onClick(View v) {
        if (v.getId() == R.id.toolbar_container) {
            onBackPressed();
            return;
        }
        if (v.getId() == R.id.done_btn) {
            mWebPresenter.loadPendingUrl();
            return;
        }
        super._onClick(v);
    }

    /**
     * 出错页的点击：重新加载当前网页
     */
    protected void handleErrorPageClick() {
        if (mWebView != null) {
            mWebView.reload();
        }
    }

    /**
     * 调用页面里的 JS 函数，参数按字符串传入
     */
    protected void invokeJs(String function, String... args) {
        mWebPresenter.webClient.invokeJs(function, args);
    }

    /**
     * 页面发起的分享成功后回调；子类按需处理
     */
    protected void onJsShareSuccess(String callBack, ShareChannel shareChannel, String result) {
    }

    @Override
    public void onViewClick(View v) {
        _onClick(v);
    }

    @Override
    public void setTitle(CharSequence title) {
        mViewIns.setTitle(title);
    }

    @Override
    public void onBackPressed() {
        if (mWebPresenter != null && mWebPresenter.onBackPressed()) {
            return;
        }
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == 10 || requestCode == 11) && mWebPresenter.fileChooserCallback != null) {
            mWebPresenter.onFileChooserResult(requestCode, resultCode, data);
        } else if (requestCode == 2) {
            // 拍照/相册的结果（成功或取消）交给网页
            mWebPresenter.forwardActivityResult(resultCode, data);
        }
    }

    @Override
    public void addAnimation(Uri uri) {
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    /**
     * 选择图片前检查相机和存储权限；没有时去申请，并返回 false
     */
    @Override
    public boolean requestPermission() {
        if (PermissionUtils.hasSelfPermissions(this, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return true;
        }
        WebViewActivityPermissions.requestCameraPermission(this);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        WebViewActivityPermissions.handlePermissionsResult(this, requestCode, grantResults);
    }

    // 网页请求定位
    @Subscribe
    public void onLocationRequest(LocationRequestEvent event) {
        WebViewActivityPermissions.requestLocationPermission(this);
    }

    void checkCameraPermission() {
        // 权限已有，网页再次选择图片时即可打开相机
    }

    void onShowRationale(PermissionRequest request) {
        request.proceed();
    }

    void onPermissionDenied() {
        ToastUtils.makeText(this, "没有相机权限，无法拍照", Toast.LENGTH_SHORT).show();
    }

    void onNeverAskAgain() {
        ToastUtils.makeText(this, "请在系统设置中打开相机权限", Toast.LENGTH_SHORT).show();
    }

    void refreshLocation() {
        LocationProvider.INSTANCE.refreshLocation();
    }

    void OnShowLocationRationale(PermissionRequest request) {
        request.proceed();
    }

    void onLocationPermissionDenied() {
    }

    void onLocationNeverAskAgain() {
    }
}
