/*
 * Shows a hybrid web page from the imported com.youzan.sdk library and keeps the page's login
 * state in step with the app account. onCreate reads the URL, title and short-URL extras from the
 * intent. It may log the SDK user out first, and when the app account is signed in it fetches a
 * login token with an ApiJob and syncs it into the view. subscribeEvents routes the page's auth,
 * share and file-chooser events back into the activity. onActivityResult feeds login results
 * (request code 257) and chooser results back to the view, using fileChooserRequestCode to
 * recognize the chooser's result.
 */
package cn.briletia.martin.activity.web.youzan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import android.content.Context;

import cn.briletia.account.activity.login.BaseRemindLoginFragment;
import cn.briletia.account.activity.login.LoginDispatchActivity;
import cn.briletia.account.model.session.AccountManager;
import cn.briletia.common.AppContext;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseActivity;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.model.beans.ShareContent;
import cn.briletia.martin.model.beans.YouzanLoginInfo;
import cn.briletia.martin.util.ShareUtils;
import cn.briletia.share.ShareEntity;

import com.youzan.sdk.YouzanHybrid;
import com.youzan.sdk.YouzanSDK;
import com.youzan.sdk.YouzanToken;
import com.youzan.sdk.event.AbsAuthEvent;
import com.youzan.sdk.event.AbsChooserEvent;
import com.youzan.sdk.event.AbsShareEvent;
import com.youzan.sdk.model.goods.GoodsShareModel;
import com.youzan.sdk.web.plugin.YouzanClient;

public class YouzanActivity extends BaseActivity {

    /**
     * Set in onCreate and used afterwards by every event handler and result callback.
     */
    YouzanHybrid hybridView;

    /**
     * Request code of the last file chooser the page opened; stays 0 until the first chooser event
     * arrives.
     */
    int fileChooserRequestCode = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_youzan;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() == null) {
            finish();
        }

        hybridView = (YouzanHybrid) findViewById(R.id.view_youzan_hybrid);
        // Handlers are registered before loadUrl so they are already in place when the first page
        // starts loading.
        subscribeEvents((YouzanClient) hybridView);
        String url = getIntent().getStringExtra("extra_url_of_youzan");

        if (StringUtils.isNotEmpty(url)) {
            // The SDK logout and the token sync below run only when a URL was supplied.
            if (getIntent().getBooleanExtra("extra_logout_at_first", false)) {
                YouzanSDK.userLogout(AppContext.getAppContext());
            }
            if (AccountManager.getInstance().isLoggedIn()) {
                // Passes true as the request's async flag; the token arrives later through the
                // success handler in loadUserInfo.
                loadUserInfo(true);
            }
        }
        hybridView.loadUrl(url);
        String title = getIntent().getStringExtra("extra_title_of_youzan");
        setTitle(StringUtils.isEmpty(title) ? "微车优品" : title);
        // Nothing is started when the short-URL extra is absent or empty.
        loadShortUrl(getIntent().getStringExtra("extra_short_url_of_youzan"));
    }

    /**
     * Returns false; sharing here goes through the page's own share event, handled in
     * subscribeEvents.
     */
    protected boolean isShareEnabled() {
        return false;
    }

    /**
     * The parameter shadows the field of the same name; callers pass that same view cast to
     * YouzanClient.
     */
    private void subscribeEvents(YouzanClient hybridView) {
        // 授权：页面要登录用户而 App 未登录时拉起登录，否则同步登录信息
        hybridView.subscribe(new AbsAuthEvent() {
            @Override
            public void call(Context context, boolean needLogin) {
                if (needLogin && !AccountManager.getInstance().isLoggedIn()) {
                    openLogin();
                } else {
                    loadUserInfo(needLogin);
                }
            }
        });
        // Goods shared from the page go to shareGoods, which opens the app's share choices.
        hybridView.subscribe(new AbsShareEvent() {
            @Override
            public void call(Context context, GoodsShareModel model) {
                shareGoods(model);
            }
        });
        hybridView.subscribe(new AbsChooserEvent() {
            @Override
            public void call(Context context, Intent chooserIntent, int requestCode) {
                // Stored before launching so that onActivityResult can tell this result apart from
                // the login screen's.
                fileChooserRequestCode = requestCode;
                startActivityForResult(chooserIntent, requestCode);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Chooser results go to receiveFile whether or not the user picked a file, so the page is
        // also told on cancel, when data may be null; the superclass only sees results that are
        // not RESULT_OK.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 257:
                    // 257 is the code openLogin uses, so after a successful login the new
                    // account's token is pushed into the page.
                    loadUserInfo(true);
                    break;
                default:
                    if (fileChooserRequestCode == requestCode) {
                        hybridView.receiveFile(requestCode, data);
                    }
                    break;
            }
        } else {
            if (fileChooserRequestCode == requestCode) {
                hybridView.receiveFile(requestCode, data);
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // pageGoBack returns false when the page has no history to go back to, and only then does
        // back close the activity.
        if (!hybridView.pageGoBack()) {
            super.onBackPressed();
        }
    }

    /**
     * Copies the model's title, description, link and image URL into
     * ShareContent.EMPTY_SHARE_CONTENT as a WEBVIEW share, then opens the share choices.
     */
    private void shareGoods(GoodsShareModel model) {
        ShareContent content = ShareContent.EMPTY_SHARE_CONTENT;
        content.setTitle(model.getTitle())
                .setSummary(model.getDesc()).setUrl(model.getLink())
                .setType(ShareEntity.Type.WEBVIEW)
                .setShareImageUrl(model.getImgUrl());
        ShareUtils.showShareChoices(this, content, true, null);
    }

    /**
     * The result comes back to onActivityResult under code 257; the extra tags the web page as the
     * source of the login.
     */
    final void openLogin() {
        Intent intent = new Intent(this, LoginDispatchActivity.class);
        intent.putExtra("extra_source_page", BaseRemindLoginFragment.Source.YOU_ZAN_WEB);
        startActivityForResult(intent, 257);
    }

    /**
     * Only a success handler is set: the response is turned into a token by convertToken and
     * synced into the view.
     */
    private void loadUserInfo(final boolean async) {
        new ApiJob<YouzanLoginInfo>(ApiRequests.createYouzanLoginRequest(async)).setSuccessHandler(info -> ((YouzanClient) hybridView).sync(convertToken(info))).execute();
    }

    /**
     * Returns null when info is null; otherwise copies the access token and the cookie key and
     * value.
     */
    private YouzanToken convertToken(YouzanLoginInfo info) {
        YouzanToken token = null;
        if (info != null) {
            token = new YouzanToken();
            token.setAccessToken(info.getAccess_token());
            token.setCookieKey(info.getCookie_key());
            token.setCookieValue(info.getCookie_value());
        }
        return token;
    }

    private void loadShortUrl(final String longUrl) {
        // Null or empty URLs are skipped.
        if (!StringUtils.isEmpty(longUrl)) {
            new ShortUrlTask(this, longUrl).execute();
        }
    }
}
