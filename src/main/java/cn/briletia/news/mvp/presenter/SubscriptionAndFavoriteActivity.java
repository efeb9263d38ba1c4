/*
 * Presents subscriptions and favorites as two pages of one screen, with the article manager's load
 * job as the only init job. The starting tab comes from the launch extras, and the subscription
 * and favorite toolbar labels switch between page 0 and page 1. A back press is offered first to
 * the most recently added fragment that implements BackPressInterceptor, and each resume sends a
 * page-browsing analytics event.
 */
package cn.briletia.news.mvp.presenter;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.news.article.ArticleNewsManager;
import cn.briletia.common.rx.JobSet;
import cn.briletia.core.R;
import cn.briletia.martin.mvp.presenter.base.RewriteLifecycleActivity;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.news.mvp.view.lists.SubscriptionFavoriteView;

import java.util.List;

public class SubscriptionAndFavoriteActivity extends RewriteLifecycleActivity<SubscriptionFavoriteView>
{
    /**
     * Implemented by fragments that handle back themselves; returning true stops the activity from
     * handling the press.
     */
    public interface BackPressInterceptor{
        boolean consumeBackPress();
    }
    /**
     * Extra key for the starting page; only TO_FAVORITE_FRAGMENT is compared here, and any other
     * value or no extras leaves the view's default tab.
     */
    public static final String TO_PAGE_EXTRA = "to_page_extra";
    public static final String TO_FAVORITE_FRAGMENT = "to_favorite_fragment";
    public static final String TO_SUBSCRIPTION_FRAGMENT = "to_subscription_fragment";
    private View.OnClickListener toolbarClickListener;
    private Bundle intentExtras;

    @Override
    public JobSet _onBuildInitJobSet()
    {
        return JobSet.create().add(ArticleNewsManager.getInstance().getLoadJob());
    }

    private boolean handleBackInFragments(FragmentManager fragmentManager){
        List<Fragment> fragments = fragmentManager.getFragments();
        // With no fragment list the press is not consumed.
        if (fragments == null) {
            return false;
        } else {
            // Scans from last to first, so the most recently added fragment is asked first; the
            // first interceptor found decides alone, and earlier interceptors are not asked even
            // if it returns false.
            for (int i = fragments.size() - 1 ; i >= 0 ; i--){
                Fragment fragment = fragments.get(i);
                if(fragment instanceof BackPressInterceptor){
                    return ((BackPressInterceptor) fragment).consumeBackPress();
                }
            }
            return false;
        }
    }

    @Override
    public void _onCreate(Bundle savedInstanceState)
    {
        super._onCreate(savedInstanceState);
        intentExtras = getIntent().getExtras();
        if (intentExtras!= null && TO_FAVORITE_FRAGMENT.equals(intentExtras.getString(TO_PAGE_EXTRA))){
            // Index 1 is the favorite tab, matching selectPage(1) for favorite_text.
            mViewIns.selectTab(1);
        }
        // The listener must exist before setClickListeners, or that call would receive null.
        initToolbarClickListener();
        mViewIns.setClickListeners(toolbarClickListener, R.id.subscription_text, R.id.favorite_text);
    }

    @Override
    public void _onResume()
    {
        super._onResume();
        // Sent on every resume, including a return from another screen.
        SensorsTracker.create("appPageBrowsing")
                .putString(AnalyticsEventKeys.Common.pageName, "订阅收藏页面")
                .putString(AnalyticsEventKeys.Common.subordinateChannel, "示例通用")
                .send();
    }

    @Override protected SubscriptionFavoriteView getViewIns() {
        return new SubscriptionFavoriteView(this, getSupportFragmentManager());
    }

    @Override
    public void onBackPressed()
    {
        // true means a fragment consumed the press, so the activity does not close.
        if(handleBackInFragments(getSupportFragmentManager())){
            return;
        }
        super.onBackPressed();
    }

    private void initToolbarClickListener()
    {
        toolbarClickListener = new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                int id = v.getId();
                if(id == R.id.subscription_text){
                    // Page 0 is subscriptions and page 1 is favorites, the same indices _onCreate
                    // uses for tabs.
                    mViewIns.selectPage(0);
                }else if(id == R.id.favorite_text){
                    mViewIns.selectPage(1);
                }

            }
        };
    }


}
