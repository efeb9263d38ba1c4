package cn.briletia.martin.activity.web.youzan;

import android.content.Context;
import android.view.View;

import cn.briletia.martin.R;
import cn.briletia.martin.activity.web.WebPageView;

import com.youzan.androidsdkx5.YouzanBrowser;

/**
 * The Youzan shop page's view (tab and screen): the frame and title bar of the web pages, with the
 * shop's browser in place of the page and an error page that retries on a tap.
 */
public class YouZanBrowserHost extends WebPageView {
    private YouzanBrowser browser;
    private View errorPage;

    public YouZanBrowserHost(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId2() {
        return R.layout.view_youzan_browser;
    }

    @Override
    protected void onViewInflated() {
        super.onViewInflated();
        browser = findViewById(R.id.youzan_browser);
        errorPage = findViewById(R.id.error_page);
    }

    public YouzanBrowser getBrowser() {
        return browser;
    }

    /**
     * Back to the page after a retry.
     */
    public void resetPage() {
        errorPage.setVisibility(View.GONE);
        browser.setVisibility(View.VISIBLE);
    }

    /**
     * A hidden tab pauses its page.
     */
    public void setHidden(boolean hidden) {
        if (hidden) {
            browser.onPause();
        } else {
            browser.onResume();
        }
    }
}
