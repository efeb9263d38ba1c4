/*
 * Hosts the favorites tab. It creates a FavoriteTabView, builds a FavoriteArticlePresenter once
 * the view exists, and forwards pause, resume and destroy to it. Back presses go first to the
 * video player's full-screen exit.
 */
package cn.briletia.news.mvp.presenter.subtab;

import android.os.Bundle;
import android.view.View;

import cn.briletia.martin.mvp.presenter.base.RewriteLifecycleFragment;
import cn.briletia.news.mvp.presenter.SubscriptionAndFavoriteActivity;
import cn.briletia.news.mvp.view.lists.FavoriteTabView;

public class MyFavoriteFragment extends RewriteLifecycleFragment<FavoriteTabView> implements SubscriptionAndFavoriteActivity.BackPressInterceptor {
    private FavoriteArticlePresenter presenter;

    @Override
    public void _onViewCreated(View mainView, Bundle savedInstanceState) {
        super._onViewCreated(mainView, savedInstanceState);
        // Building the presenter binds the view and starts the first load right away.
        presenter = new FavoriteArticlePresenter(mvpView, getActivity());
    }

    @Override
    public FavoriteTabView createView() {
        return new FavoriteTabView(getActivity());
    }

    @Override
    public void _onCreate(Bundle savedInstanceState) {
        super._onCreate(savedInstanceState);

    }

    @Override
    public void _onDestroy() {
        super._onDestroy();
        // Assumes _onViewCreated ran first; otherwise presenter is still null here.
        presenter.onDestroy();
    }


    @Override
    public void _onPause() {
        super._onPause();
        // Pausing the presenter clears the displayed articles.
        presenter.onPause();

    }

    @Override
    public void _onResume() {
        super._onResume();
        presenter.onResume();
    }

    @Override
    public boolean consumeBackPress() {
        // The result comes straight from the video manager's full-screen exit call.
        return com.shuyu.gsyvideoplayer.GSYVideoManager.backFromWindowFull(getActivity());
    }
}
