/*
 * Hosts the Youzan X5 browser inside a tab fragment: createView builds a YouZanBrowserHost, and
 * _onViewCreated takes its browser, subscribes to share, file-chooser and auth events, then builds
 * a YouZanWebPresenter for the stored url. Auth events either start the app's own login (request
 * 100, with isLoginPending set) or fetch Youzan credentials from the app server and sync them into
 * the SDK and the browser. A successful login result syncs with refresh, and a cancelled one steps
 * the page back. UserChangedEvent from EventBus reloads the url, but only while no login started
 * by this fragment is pending.
 */
package cn.briletia.martin.activity.web.youzan;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.briletia.account.activity.login.BaseRemindLoginFragment;
import cn.briletia.account.activity.login.LoginDispatchActivity;
import app.event.notify.UserChangedEvent;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.web.WebPageView;
import cn.briletia.martin.model.beans.ShareContent;
import cn.briletia.martin.model.beans.YouzanLoginInfo;
import cn.briletia.martin.mvp.presenter.base.RewriteLifecycleFragment;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.util.ShareUtils;
import cn.briletia.share.ShareEntity;

import com.tencent.smtt.sdk.WebView;
import com.youzan.androidsdk.YouzanSDK;
import com.youzan.androidsdk.YouzanToken;
import com.youzan.androidsdk.event.AbsAuthEvent;
import com.youzan.androidsdk.event.AbsChooserEvent;
import com.youzan.androidsdk.event.AbsShareEvent;
import com.youzan.androidsdk.model.goods.GoodsShareModel;
import com.youzan.androidsdkx5.YouzanBrowser;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.functions.Action1;

public class YouZanTabFragment extends RewriteLifecycleFragment {
    private String url;
    private WebView webView;
    private YouZanWebPresenter presenter;

    /**
     * Called through createView; the host is bound to the current activity and later cast back to
     * get the browser.
     */
    public YouZanBrowserHost createBrowser() {
        return new YouZanBrowserHost(getActivity());
    }

    private YouzanBrowser browser;
    private int chooserRequestCode;

    /**
     * Asks the app server for Youzan login info, with refresh passed through unchanged. On success
     * the token is synced both SDK-wide and into this browser; on failure the presenter's loading
     * dialog shows the error, so presenter must already exist.
     */
    private void loginAndSync(boolean refresh) {
        new ApiJob<YouzanLoginInfo>(ApiRequests.createYouzanLoginRequest(refresh)).onSuccess(new Action1<YouzanLoginInfo>() {
            @Override
            public void call(YouzanLoginInfo youzanLoginInfo) {
                YouzanToken kdtToken = toToken(youzanLoginInfo);
                YouzanSDK.sync(getActivity(), kdtToken);
                browser.sync(kdtToken);
            }
        }).onError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                presenter.getLoadingDialog().showMessage("登录失败，请返回重试", true);
            }
        }).execute();
    }

    /**
     * A null login info gives a null token without building one; otherwise the access token,
     * cookie key and cookie value are copied field by field.
     */
    private YouzanToken toToken(YouzanLoginInfo loginInfo) {
        if (loginInfo == null) {
            return null;
        }
        YouzanToken token = new YouzanToken();
        token.setAccessToken(loginInfo.getAccess_token());
        token.setCookieKey(loginInfo.getCookie_key());
        token.setCookieValue(loginInfo.getCookie_value());
        return token;
    }

    private void launchLogin() {
        // Set before launching so the UserChangedEvent raised by logging in does not reload the
        // page mid-flow; cleared when result 100 arrives.
        isLoginPending = true;
        Intent intent = new Intent(getActivity(), LoginDispatchActivity.class);
        intent.putExtra("extra_source_page", BaseRemindLoginFragment.Source.YOU_ZAN_WEB);
        // Request code 100 is matched literally in onActivityResult.
        startActivityForResult(intent, 100);
    }

    private boolean isLoginPending = false;

    private void shareGoods(GoodsShareModel shareModel) {
        // Maps the Youzan goods model to share fields: title, desc as summary, link as url, image
        // url, and the WEBVIEW share type.
        ShareContent shareContent = ShareContent.EMPTY_SHARE_CONTENT;
        shareContent.setTitle(shareModel.getTitle())
                .setSummary(shareModel.getDesc())
                .setUrl(shareModel.getLink())
                .setType(ShareEntity.Type.WEBVIEW)
                .setShareImageUrl(shareModel.getImgUrl());
        ShareUtils.showShareChoices(getActivity(), shareContent, true, null);
    }

    protected WebView initWebView() {
        // mvpView must be the YouZanBrowserHost returned by createView, or this cast fails.
        browser = ((YouZanBrowserHost) mvpView).getBrowser();
        // 支持商品分享
        browser.sharePage();

        // 商品分享事件
        browser.subscribe(new AbsShareEvent() {
            @Override
            public void call(Context context, GoodsShareModel shareModel) {
                shareGoods(shareModel);
            }
        });

        // 表单上传，图片上传事件回调，即第三个参数 requestCode
        browser.subscribe(new AbsChooserEvent() {
            @Override
            public void call(Context context, Intent chooserIntent, int requestCode) throws ActivityNotFoundException {
                // Stored so onActivityResult can tell the chooser's result apart and hand it back
                // through receiveFile.
                chooserRequestCode = requestCode;
                startActivityForResult(chooserIntent, requestCode);
            }
        });

        // 授权事件回调，参数说明是否登录，需要拉起自身登录
        browser.subscribe(new AbsAuthEvent() {
            @Override
            public void call(Context context, boolean yzLogin) {
                // Only a Youzan login request from a user not logged into the app opens the login
                // screen; any other case syncs directly, with yzLogin as the refresh flag, e.g.
                // yzLogin false gives loginAndSync(false).
                if (yzLogin && !cn.briletia.account.model.session.AccountManager.getInstance().isLoggedIn()) {
                    launchLogin();
                } else {
                    loginAndSync(yzLogin);
                }
            }
        });

        return browser;
    }

    @Override
    public void _onViewCreated(View view, Bundle savedInstanceState) {
        super._onViewCreated(view, savedInstanceState);
        ((YouZanBrowserHost) mvpView).setClickListeners(this, new int[]{R.id.error_page});

        // Must run before the presenter is built, since setBrowser reads the browser field that
        // initWebView fills.
        webView = initWebView();

        presenter = new YouZanWebPresenter(this);
        presenter.setBrowser(browser);
        presenter.attachView((WebPageView) mvpView);
        // url is whatever setUrl2 stored before the view was created; later changes reach only
        // retry and user-change reloads, not the presenter.
        presenter.setUrl(url);

        // X5 内核的视频播放参数
        if (webView.getX5WebViewExtension() != null) {
            Bundle data = new Bundle();
            data.putBoolean("standardFullScreen", false);
            data.putBoolean("supportLiteWnd", false);
            data.putInt("DefaultVideoScreen", 1);
            webView.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);
        }
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.error_page:
                // Retry does nothing without a url; otherwise presenter state, the host's error
                // page and the page itself are reset in that order.
                if (StringUtils.isNotEmpty(url)) {
                    presenter.onRetry();
                    ((YouZanBrowserHost) mvpView).resetPage();
                    webView.reload();
                }
                break;
            default:
                super.onViewClick(v);
                break;
        }
    }

    @Override
    public void _onCreate(Bundle savedInstanceState) {
        super._onCreate(savedInstanceState);
        // Paired with the unregister in _onDestroy; onUserChanged receives events only between the
        // two.
        EventBus.getDefault().register(this);
    }

    public boolean isTitleBarVisible() {
        return true;
    }

    @Override
    public void _onDestroy() {
        super._onDestroy();
        presenter.destroy();
        // Unregisters the bus registration made in _onCreate.
        EventBus.getDefault().unregister(this);
    }

    public void setUrl2(String url) {
        // The check is not needed to read the result: the field ends equal to the argument either
        // way, and nothing is reloaded here.
        if (StringUtils.isEmpty(this.url) || !this.url.equals(url)) {
            this.url = url;
        }
    }

    @Override
    public BaseView createView() {
        return createBrowser();
    }

    public boolean goBack() {
        // Returns false when the browser is not built yet or has no history, leaving back handling
        // to the caller.
        if (browser != null && browser.pageCanGoBack()) {
            return browser.pageGoBack();
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == chooserRequestCode) {
            browser.receiveFile(requestCode, data);
        } else if (requestCode == 100) {
            // A cancelled login steps the page back, leaving the page that asked for login;
            // success syncs with a fresh token.
            isLoginPending = false;
            if (resultCode == Activity.RESULT_OK) {
                loginAndSync(true);
            } else {
                browser.pageGoBack();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        ((YouZanBrowserHost) mvpView).setHidden(hidden);
    }

    @Subscribe
    public void onUserChanged(UserChangedEvent user) {
        // During this fragment's own login flow the page is refreshed by loginAndSync instead, so
        // a reload here is skipped.
        if (!isLoginPending) {
            webView.loadUrl(url);
        }
    }
}
