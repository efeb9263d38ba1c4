package cn.briletia.martin.activity.web.youzan;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.activity.web.BaseWebPresenter;
import cn.briletia.martin.activity.web.WebPageView;

import com.youzan.androidsdkx5.YouzanBrowser;

/**
 * The web page presenter of the Youzan shop: the title bar, share and dialogs as for any web page,
 * the pages themselves in the shop's browser.
 */
public class YouZanWebPresenter extends BaseWebPresenter {
    private YouzanBrowser browser;

    public YouZanWebPresenter(FragmentActivity activity) {
        super(activity);
    }

    public YouZanWebPresenter(Fragment fragment) {
        super(fragment);
    }

    public void setBrowser(YouzanBrowser browser) {
        this.browser = browser;
    }

    public void attachView(WebPageView view) {
        init(view);
    }

    public void setUrl(String url) {
        updateUrl(url);
    }

    @Override
    public void loadUrl(String url) {
        if (browser != null && StringUtils.isNotBlank(url)) {
            browser.loadUrl(url);
        }
    }

    public void onRetry() {
        resetPageState();
    }

    public void destroy() {
        onDestroy();
    }
}
