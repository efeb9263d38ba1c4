/*
 * Shows a NewsTabFragment as a second-level screen, inside R.id.container, with dark status-bar
 * text.
 */
package cn.briletia.news.mvp.presenter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import cn.briletia.core.R;
import cn.briletia.martin.mvp.presenter.base.BaseActivityPresenter;
import cn.briletia.news.mvp.view.ArticleBaseView;

import com.gyf.immersionbar.ImmersionBar;

public class NewsTabActivity extends BaseActivityPresenter<ArticleBaseView> {
    private NewsTabFragment newsTabFragment;

    @Override
    protected ArticleBaseView getViewIns() {
        return new ArticleBaseView();
    }

    @Override
    public void initImmersionBar() {
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .init();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The field belongs to this instance, so each new activity builds a fresh fragment here.
        if (newsTabFragment == null) {
            Bundle fragmentInit = new Bundle();
            // The argument bundle carries is_in_second_page set to true.
            fragmentInit.putBoolean("is_in_second_page", true);
            newsTabFragment = (NewsTabFragment) Fragment.instantiate(this, NewsTabFragment.class.getName(), fragmentInit);
            // Fragment.instantiate already attaches this bundle; setting it again passes the same
            // arguments.
            newsTabFragment.setArguments(fragmentInit);
        }
        // replace removes any fragment already in the container; commit runs asynchronously.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, newsTabFragment).commit();
    }
}
