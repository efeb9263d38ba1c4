/*
 * Hosts the push-history tab. It creates a PushHistoryTabView, builds a PushHistoryPresenter once
 * the view exists, and forwards pause, resume and destroy to it. Each resume also sends a visit
 * analytics event. Back presses go first to the video player's full-screen exit.
 */
package cn.briletia.news.mvp.presenter.subtab;

import android.os.Bundle;
import android.view.View;

import cn.briletia.martin.mvp.presenter.base.RewriteLifecycleFragment;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.news.mvp.presenter.SubscriptionAndFavoriteActivity;
import cn.briletia.news.mvp.view.lists.PushHistoryTabView;

public class PushHistoryFragment extends RewriteLifecycleFragment<PushHistoryTabView> implements SubscriptionAndFavoriteActivity.BackPressInterceptor {
    private PushHistoryPresenter presenter;

    @Override
    public void _onViewCreated(View mainView, Bundle savedInstanceState) {
        super._onViewCreated(mainView, savedInstanceState);
        // Building the presenter binds the view and immediately loads the first page.
        presenter = new PushHistoryPresenter(mvpView, getActivity());

    }

    @Override
    public PushHistoryTabView createView() {
        return new PushHistoryTabView(getActivity());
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

        // The visit event is sent on every resume, before the presenter marks loading complete.
        SensorsTracker.create("oldDriverVisit")
                .putString(AnalyticsEventKeys.OldDriver.visitMode, "文章推送页面浏览")
                .send();
        presenter.onResume();
    }

    @Override
    public boolean consumeBackPress() {
        // The result comes straight from the video manager's full-screen exit call.
        return com.shuyu.gsyvideoplayer.GSYVideoManager.backFromWindowFull(getActivity());
    }
}
