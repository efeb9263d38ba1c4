package cn.briletia.martin.activity.web;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import cn.briletia.common.util.ScreenUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.mvp.view.base.BaseWebFrameView;
import cn.briletia.martin.widget.LoadingWithTextLayout;

/**
 * 网页页面的 view：标题栏（BaseWebFrameView）下放一个 WebView 和加载动画，
 * 右上角的分享图标由 presenter 控制显示。
 */
public class WebPageView extends BaseWebFrameView {
    private WebView webView;
    private LoadingWithTextLayout loadingLayout;
    private ImageView actionIcon;

    public WebPageView(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId2() {
        return R.layout.activity_web;
    }

    @Override
    protected void onViewInflated() {
        super.onViewInflated();
        webView = findViewById(R.id.web);
        loadingLayout = findViewById(R.id.loading_layout);
    }

    public WebView getWebView() {
        return webView;
    }

    // 标题栏右侧的分享图标，默认隐藏
    public ImageView getCloseButton() {
        if (actionIcon == null) {
            actionIcon = addRightImage(R.drawable.ic_web_share);
            actionIcon.setId(R.id.share_btn);
            actionIcon.setVisibility(View.GONE);
        }
        return actionIcon;
    }

    public void setActionIconVisible(boolean visible) {
        getCloseButton().setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void hideTitleBar() {
        backgroundView.setVisibility(View.GONE);
    }

    // 页面开始加载时调用，子类据此更新返回状态
    public void onPageReady() {
        if (webView != null) {
            setNavigationEnabled(webView.canGoBack());
        }
    }

    public void showLoading() {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.VISIBLE);
            loadingLayout.show();
        }
    }

    public void hideLoading() {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    public void dismissLoadingView() {
        hideLoading();
        hideProgress();
    }

    public void finishLoading() {
        dismissLoadingView();
        showContentView();
    }

    public void showContentView() {
        if (webView != null) {
            webView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 全屏网页：标题栏背景透明，网页从屏幕顶端开始
     */
    public void enterFullScreen() {
        backgroundView.getBackground().mutate().setAlpha(0);
        setDividerVisibility(View.GONE);
    }

    // 全屏时标题栏避开状态栏
    public void applyFullScreenPadding() {
        int statusBarHeight = ScreenUtils.getStatusBarHeight(context);
        topContainer.setPadding(topContainer.getPaddingLeft(), statusBarHeight,
                topContainer.getPaddingRight(), topContainer.getPaddingBottom());
    }

    public void setTitleWithIcons(CharSequence title, int color, int icon) {
        setTitleWithIcon(title, color, icon);
    }

    public View createTextWithId(int id, String text) {
        View view = createTextView(text);
        view.setId(id);
        return view;
    }

    public View createIconWithId(int id, int drawableId) {
        ImageView view = addRightImage(drawableId);
        view.setId(id);
        return view;
    }

    public View addRightTextButton(int id, String text) {
        return createTextWithId(id, text);
    }

    public View addTitleRightText(int id, String text, int colorRes) {
        View view = createColoredTextView(text, colorRes);
        view.setId(id);
        return view;
    }

    /**
     * 把给定的 view 放到标题栏右侧，并给它指定 id；已有同 id 的 view 时替换它
     */
    public View wrapViewWithId(int id, View view) {
        View old = rightContainer.findViewById(id);
        int index = -1;
        if (old != null && old.getParent() == rightContainer) {
            index = rightContainer.indexOfChild(old);
            rightContainer.removeView(old);
        }
        view.setId(id);
        rightContainer.setVisibility(View.VISIBLE);
        if (index >= 0) {
            rightContainer.addView(view, index);
        } else {
            rightContainer.addView(view);
        }
        return view;
    }

    public View replaceView(int id, View view) {
        return wrapViewWithId(id, view);
    }
}
