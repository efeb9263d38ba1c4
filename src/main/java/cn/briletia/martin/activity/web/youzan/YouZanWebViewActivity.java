/*
 * Activity form of the Youzan store page: a WebViewActivity whose view is a YouZanBrowserHost and
 * whose presenter is a YouZanWebPresenter bound to that host's browser. getPresenter first runs
 * initWebView, which subscribes to share, file-chooser and auth events in the same way as the tab
 * fragment. Auth either starts LoginDispatchActivity with REQUEST_LOGIN or fetches Youzan
 * credentials from the app server and syncs them into the SDK and the browser. Back presses walk
 * the page history before closing the activity.
 */
package cn.briletia.martin.activity.web.youzan;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.briletia.account.activity.login.BaseRemindLoginFragment;
import cn.briletia.account.activity.login.LoginDispatchActivity;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.martin.activity.web.BaseWebPresenter;
import cn.briletia.martin.activity.web.WebPageView;
import cn.briletia.martin.activity.web.WebViewActivity;
import cn.briletia.martin.model.beans.ShareContent;
import cn.briletia.martin.model.beans.YouzanLoginInfo;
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

import rx.functions.Action1;

public class YouZanWebViewActivity extends WebViewActivity {
    /**
     * Request code used to start login and to recognise its result.
     */
    private static final int REQUEST_LOGIN = 100;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The chooser's stored request code is checked first, so file results go back to the
        // browser before any other routing.
        if (requestCode == chooserRequestCode) {
            browser.receiveFile(requestCode, data);
        } else if (requestCode == REQUEST_LOGIN && resultCode == Activity.RESULT_OK) {
            loginAndSync(true);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected WebPageView getViewIns() {
        return new YouZanBrowserHost(this);
    }

    /**
     * Set by the chooser event just before the chooser is started.
     */
    private int chooserRequestCode;

    private void launchLogin() {
        Intent intent = new Intent(this, LoginDispatchActivity.class);
        intent.putExtra("extra_source_page", BaseRemindLoginFragment.Source.YOU_ZAN_WEB);
        startActivityForResult(intent, REQUEST_LOGIN);
    }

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

    private void shareGoods(GoodsShareModel shareModel) {
        ShareContent shareContent = ShareContent.EMPTY_SHARE_CONTENT;
        shareContent.setTitle(shareModel.getTitle())
                .setSummary(shareModel.getDesc())
                .setUrl(shareModel.getLink())
                .setType(ShareEntity.Type.WEBVIEW)
                .setShareImageUrl(shareModel.getImgUrl());
        // The same field mapping as in the tab fragment, with this activity as the host for the
        // share dialog.
        ShareUtils.showShareChoices(this, shareContent, true, null);
    }

    private void loginAndSync(boolean refresh) {
        new ApiJob<YouzanLoginInfo>(ApiRequests.createYouzanLoginRequest(refresh)).onSuccess(new Action1<YouzanLoginInfo>() {
            @Override
            public void call(YouzanLoginInfo youzanLoginInfo) {
                YouzanToken kdtToken = toToken(youzanLoginInfo);
                YouzanSDK.sync(YouZanWebViewActivity.this, kdtToken);
                browser.sync(kdtToken);
            }
        }).onError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // mWebPresenter is the presenter that getPresenter returned to the base class.
                mWebPresenter.getLoadingDialog().showMessage("登录失败，请返回重试", true);
            }
        }).execute();
    }

    private YouzanBrowser browser;

    @Override
    public void onBackPressed() {
        // pageGoBack returns false when there is no page to go back to, and only then does the
        // activity close normally.
        if (!browser.pageGoBack()) {
            super.onBackPressed();
        }
    }

    @Override
    protected BaseWebPresenter getPresenter() {
        initWebView();
        YouZanWebPresenter presenter = new YouZanWebPresenter(this);
        // browser must already be set by initWebView, otherwise the presenter gets null. The
        // page view is given to the presenter by the base's init.
        presenter.setBrowser(browser);
        return presenter;
    }

    protected WebView initWebView() {
        // mViewIns must be the YouZanBrowserHost that getViewIns returns.
        browser = ((YouZanBrowserHost) mViewIns).getBrowser();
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
                chooserRequestCode = requestCode;
                startActivityForResult(chooserIntent, requestCode);
            }
        });

        // 授权事件回调，参数说明是否登录，需要拉起自身登录
        browser.subscribe(new AbsAuthEvent() {
            @Override
            public void call(Context context, boolean yzLogin) {
                // yzLogin true with no app login opens the login screen; otherwise sync runs with
                // yzLogin as the refresh flag.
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
    public void _onCreate(Bundle savedInstanceState) {
        super._onCreate(savedInstanceState);
        // X5 内核的视频播放参数
        if (browser.getX5WebViewExtension() != null) {
            Bundle data = new Bundle();
            data.putBoolean("standardFullScreen", false);
            data.putBoolean("supportLiteWnd", false);
            data.putInt("DefaultVideoScreen", 1);
            // Passes the standardFullScreen, supportLiteWnd and DefaultVideoScreen values through
            // the X5 extension's misc-method call.
            browser.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);
        }
    }
}
