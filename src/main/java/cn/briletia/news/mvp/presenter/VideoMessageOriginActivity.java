/*
 * Shows an article detail page for video, using VideoDetailView, an immersive status bar with
 * light text and a close button that acts like back. _onCreate moves the header below the status
 * bar, pageBrowsingEvent adds a video event with the article id and summary after the parent's
 * event, and stop and destroy pass through to the view so it can hide its header and tear down.
 */
package cn.briletia.news.mvp.presenter;

import android.os.Bundle;
import android.view.View;

import cn.briletia.core.R;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.news.mvp.view.NewsDetailView;
import cn.briletia.news.mvp.view.VideoDetailView;

import com.gyf.immersionbar.ImmersionBar;

public class VideoMessageOriginActivity extends MessageOriginActivity{
    @Override protected NewsDetailView getViewIns() {
        return new VideoDetailView(this);
    }

    @Override public boolean needImmersionBar()
    {
        return true;
    }

    @Override public void _onCreate(Bundle savedInstanceState){
        super._onCreate(savedInstanceState);
        // The close button is routed to this activity's _onClick.
        mMessageOriginView.setClickListeners(this, R.id.navigation_close);
        if(needImmersionBar()) {
            // The header is moved down by the bar height returned by ImmersionBar.getStatusBarHeight, so it is not
            // drawn under the immersive status bar.
            int headerOffset = ImmersionBar.getStatusBarHeight(this);
            mMessageOriginView.setHeaderOffset(headerOffset);
        }

    }

    @Override public void _onClick(View v)
    {
        int id = v.getId();
        if(id == R.id.navigation_close){
            // Close goes through onBackPressed, so it follows the same back rules as the system
            // back key.
            onBackPressed();
        }else{
            super._onClick(v);
        }
    }

    @Override
    protected void pageBrowsingEvent()
    {
        // The parent's event is sent first; this one needs mArticleNews to be loaded for its id
        // and summary.
        super.pageBrowsingEvent();
        SensorsTracker.create("appPageBrowsing")
                .putString(AnalyticsEventKeys.Common.pageName,"视频详情页")
                .putNumber(AnalyticsEventKeys.OldDriver.articleID, mArticleNews.getArticle_id())
                .putString(AnalyticsEventKeys.OldDriver.articleName, mArticleNews.getSummary()).send();
    }
    @Override protected void initImmersionBar()
    {


        ImmersionBar.with(this)
                .statusBarDarkFont(false)
                .init();
    }

    @Override public void _onStop()
    {
        super._onStop();
        // The view is told its header is hidden on every stop, after the parent's stop handling.
        mMessageOriginView.onHeaderHidden();
    }

    @Override public void _onDestroy()
    {
        super._onDestroy();
        // The view is torn down after the parent's destroy handling.
        mMessageOriginView.onDestroyView();
    }
}
