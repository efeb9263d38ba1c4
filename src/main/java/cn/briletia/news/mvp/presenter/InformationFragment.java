/*
 * Hosts the information screen's tab pages inside an InformationView delegate. At init it fills
 * the tabs from the classifications cached in ArticleNewsCache, and when the view is ready it
 * picks a starting tab from the fragment arguments. The fragment passes itself to the default
 * EventBus in onAttach and onDetach and has subscriber methods for home-tab, guide-popup and
 * new-intent events, which select, refresh or decorate tabs. onHiddenChanged forwards the hidden
 * state to every tab page, and when shown again it reselects or refreshes the first and last tabs.
 * loadingHelper is created in onInit and released in onDestroyView, and the video player's media
 * is released on lifecycle destroy.
 */
package cn.briletia.news.mvp.presenter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.widget.DialogHelper;
import cn.briletia.martin.model.event.NewIntentEvent;
import cn.briletia.martin.mvp.presenter.base.RewriteLifecycleFragment;
import cn.briletia.martin.mvp.presenter.tab.controller.BaseTabController;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.martin.task.HomeTabEvent;
import cn.briletia.news.beans.ClassifyResponse;
import cn.briletia.news.beans.OptionalType;
import cn.briletia.news.data.cache.ArticleNewsCache;
import cn.briletia.news.event.InformationGuideEvent;
import cn.briletia.news.event.TabSelectEvent;
import cn.briletia.news.mvp.view.InformationView;

import com.gyf.barlibrary.ImmersionBar;
import com.shuyu.gsyvideoplayer.GSYVideoManager;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class InformationFragment extends RewriteLifecycleFragment {

    private DialogHelper loadingHelper;

    /**
     * Public preference key, built from a fixed name through PrefKeys.buildKey.
     */
    public static final String guidePopupPrefKey = PrefKeys.buildKey("pref_daily_recommend_guied_popup");

    /**
     * Leaves the current tab unchanged when the bundle is null or lacks the identifier key.
     * Otherwise the stored string, even a null one, goes to selectTab.
     */
    private void selectTabFromArguments(Bundle args){
        if (args == null || !args.containsKey("extra_information_tab_identifier"))
            return;

        String tab_identifier = args.getString("extra_information_tab_identifier");

        ((InformationView) viewDelegate).selectTab(tab_identifier);
    }

    public InformationView createView() {
        return new InformationView(getActivity());
    }

    @Override
    public boolean isImmersiveEnabled(){
        return true;
    }

    @Override
    public void initStatusBar(){
        ImmersionBar.with(this).a(true).a();
    }

    @Override
    public void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);
        // The status bar adjustment runs only while immersive mode is enabled (always true here)
        // and an activity is attached. The colour comes from ImmersionBar.c for that activity.
        if (isImmersiveEnabled() && getActivity() != null) {
            int color = ImmersionBar.c(getActivity());
            ((InformationView) viewDelegate).adjustStatusBar(color);
        }

        // With no cached classify response, setClassifies receives null.
        ClassifyResponse classifyResponse = ArticleNewsCache.getInstance().getClassifyResponse();

        ((InformationView) viewDelegate).setClassifies(classifyResponse == null?null : classifyResponse.getClassify());
        // Created here and released in onDestroyView, so onDestroyView relies on onInit having run
        // first.
        loadingHelper = new DialogHelper(getActivity());
        ((InformationView) viewDelegate).setClickListener(this);
    }

    @Override
    protected void onViewClick(View v){
        switch (v.getId()){
            default:
                super.onViewClick(v);
                break;
        }
    }

    @Override
    public void onInitView(List list) {
        super.onInitView(list);
        selectTabFromArguments(getArguments());
    }

    @Override
    public void onDestroyLifecycle(){
        super.onDestroyLifecycle();
        // Releases the shared video player's media when the information screen's lifecycle ends.
        GSYVideoManager.instance().releaseMediaPlayer();
    }

    @Override
    protected String getPageName() {
        return "InformationFragment";
    }

    @Override
    public BaseView createViewDelegate() {
        return createView();
    }

    public boolean isFullScreen(){
        // Returns false when the fragment has no activity. Otherwise it returns whatever
        // GSYVideoManager.a reports for that activity.
        return getActivity() != null && GSYVideoManager.a(getActivity());
    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        EventBus.getDefault().a(this);
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        loadingHelper.release();
    }

    @Override
    public void onDetach(){
        super.onDetach();
        EventBus.getDefault().c(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden){
        super.onHiddenChanged(hidden);

        // Null entries in the tab list are skipped, and a null list skips the forwarding step
        // entirely.
        List<BaseInformationTabFragment> fragmentList = ((InformationView) viewDelegate).getTabFragments();

        // Forward the hidden state to every tab page
        if (fragmentList != null) {
            for (Fragment fragment : fragmentList) {
                if (fragment == null)
                    continue;

                fragment.onHiddenChanged(hidden);
            }
        }
        // An index of -1 skips this block. For example, with the first tab at 0, showing the
        // fragment while tab 2 is current selects tab 0. If tab 0 is already current, a
        // TabSelectEvent for the current fragment is handed to EventBus.d instead.
        int firstTabIndex = ((InformationView) viewDelegate).getFirstTabIndex();
        if (-1 != firstTabIndex && !hidden) {
            if (((InformationView) viewDelegate).getCurrentTabIndex() != firstTabIndex) {
                ((InformationView) viewDelegate).selectFirstTab();
            } else {
                EventBus.getDefault().d(new TabSelectEvent(((InformationView) viewDelegate).getCurrentFragment()));
            }
        }

        // This block runs after the first-tab block. When both indices are set and differ, the
        // last tab is selected in the end, because the current index has changed by the time this
        // check runs.
        int lastTabIndex = ((InformationView) viewDelegate).getLastTabIndex();
        if (-1 != lastTabIndex && !hidden) {
            if (((InformationView) viewDelegate).getCurrentTabIndex() != lastTabIndex) {
                ((InformationView) viewDelegate).selectLastTab();
            } else {
                ((InformationView) viewDelegate).refreshLastTab();
            }
        }
    }

    @Subscribe
    public void onHomeToInformationEvent(HomeTabEvent event){
        ((InformationView) viewDelegate).onHomeToInformation();
    }

    @Subscribe
    public void onInformationGuideEvent(InformationGuideEvent event){
        // The guide popup appears only for a non-null event whose show flag is set, and only while
        // this fragment is visible.
        if (event != null && isVisible() && event.show) {
            ((InformationView) viewDelegate).showGuidePopup(loadingHelper);
        }
    }

    @Subscribe
    public void onNewIntent(NewIntentEvent event) {

        // Only intents whose "extra_tab_index" equals the TAB_LIFE value are handled. Tab
        // selection reuses the argument path, and the subscribe tab is also refreshed when the
        // identifier matches OptionalType.SUBSCRIBE.
        if (BaseTabController.TabType.TAB_LIFE.value.equals(event.intent.getStringExtra("extra_tab_index"))){
            Bundle args = event.intent.getExtras();
            selectTabFromArguments(args);

            if (args != null) {
                String tab_identifier = args.getString("extra_information_tab_identifier");

                if (OptionalType.SUBSCRIBE.getValue().equals(tab_identifier)) {
                    ((InformationView) viewDelegate).refreshSubscribeTab();
                }
            }
        }

    }
}
