/*
 * Hosts the message tabs view and opens the page given by the TYPE extra. It registers on the
 * default EventBus while alive and receives the IntValueEvent that the list fragments post after
 * each load, using it to update the tab badge. A back press is first offered to a fragment that
 * implements BackPressInterceptor. Otherwise a launch from a push returns to MainActivity's me
 * tab, and any other launch falls back to the normal back behaviour.
 */
package cn.briletia.account.mvp.presenter.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import cn.briletia.account.model.event.IntValueEvent;
import cn.briletia.common.rx.JobSet;
import cn.briletia.martin.R;
import cn.briletia.martin.mvp.presenter.MainActivity;
import cn.briletia.martin.mvp.presenter.base.RewriteLifecycleActivity;
import cn.briletia.martin.mvp.presenter.tab.controller.BaseTabController;
import cn.briletia.martin.servicelog.LogManager;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.news.mvp.presenter.SubscriptionAndFavoriteActivity;

import app.news.article.ArticleNewsManager;
import app.message.list.MessageTabView;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;

public class MyMessageActivity extends RewriteLifecycleActivity<MessageTabView> implements View.OnClickListener {

    public static final String TYPE = "type";

    private View.OnClickListener tabClickListener;

    /**
     * Walks the fragments from the last added to the first and lets the first one that implements
     * BackPressInterceptor decide. Its result is returned even when false, so earlier fragments
     * are not asked.
     */
    private boolean handleBackInFragments() {
        FragmentManager frgMgr = getSupportFragmentManager();
        List<Fragment> fragments = frgMgr.getFragments();

        if (fragments == null) {
            return false;
        }

        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);

            if (fragment instanceof SubscriptionAndFavoriteActivity.BackPressInterceptor) {
                return ((SubscriptionAndFavoriteActivity.BackPressInterceptor) fragment).consumeBackPress();
            }
        }

        return false;
    }

    @Override
    public JobSet _onBuildInitJobSet() {
        JobSet js = JobSet.create()
                .add(ArticleNewsManager.getInstance().getLoadJob());
        return js;
    }

    @Override
    public void _onCreate(Bundle savedInstanceState) {
        super._onCreate(savedInstanceState);
        // TYPE selects the initial page, and 0 is used when the extra is absent.
        int currentPage = getIntent().getIntExtra(TYPE, 0);
        mViewIns.setCurrentPage(currentPage);
        // Pairs with the unregister in _onDestroy; without registration the badge subscriber below
        // never receives events.
        EventBus.getDefault().register(this);

        // Logs a fixed event id once per creation.
        LogManager.getInstance(this).logEvent("2186");

        setupClickListeners();
    }

    @Override
    public void _onDestroy() {
        super._onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void _onResume() {
        super._onResume();
        // Sends a page-browsing analytics record on every resume, not only on the first showing.
        SensorsTracker.create("appPageBrowsing")
                .putString(AnalyticsEventKeys.Common.subordinateChannel, "易行通用")
                .putString(AnalyticsEventKeys.Common.pageName, "我的消息页面")
                .send();
    }

    @Override
    protected MessageTabView getViewIns() {
        return new MessageTabView(this, getSupportFragmentManager());
    }

    @Override
    public void onBackPressed() {
        if (handleBackInFragments()) {
            return;
        }

        // A screen opened from a push may have nothing beneath it, so the user is sent to the main
        // screen instead of leaving the app.
        if (isEnterFromPush()) {
            returnToMainTab();
        } else {
            super.onBackPressed();
        }
    }


    private void setupClickListeners() {
        tabClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tab_car:
                        // Page types 1 and 2 are the same numbers the notification and event lists
                        // use as tab indices.
                        mViewIns.selectPageForType(1);
                        break;
                    case R.id.tab_service:
                        mViewIns.selectPageForType(2);
                        break;
                    default:
                        break;
                }
            }
        };

    }

    @Subscribe
    public void onMessageUnReadCountChangedEvent(IntValueEvent event) {
        // The value is the posting fragment's tab index, for example 2 from the event list.
        mViewIns.updateTabBadge(event.getValue());
    }

    private void returnToMainTab() {
        // begin a new mainActivity
        Intent i = new Intent(this, MainActivity.class);
        // CLEAR_TOP together with SINGLE_TOP removes the activities above an existing MainActivity
        // and delivers the intent to that instance instead of creating a new one.
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("extra_tab_index", BaseTabController.TabType.TAB_ME.value);
        startActivity(i);
        finish();
    }

    @Override
    public void _onClick(View v) {

    }
}
