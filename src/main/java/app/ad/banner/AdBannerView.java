package app.ad.banner;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import cn.briletia.ad.model.SatelLinkAdGroup;
import cn.briletia.common.AppContext;
import cn.briletia.common.util.ScreenUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.martin.widget.RoundedFrameLayout;
import cn.briletia.martin.widget.viewpager.loopviewpager.LoopViewPagerInPullLayout;

import app.violation.ui.SatelLinkAdPagerAdapter;

public class AdBannerView extends BaseView {
    private Activity activity;
    private LoopViewPagerInPullLayout bannerPager;
    private RoundedFrameLayout container;
    private SatelLinkAdPagerAdapter adapter;
    private long lastShowTime;

    private int marginDp;
    private boolean wideLayout;
    private boolean dotsEnabled;
    private boolean fixedHeight;
    private boolean widescreen;


    public AdBannerView(Activity activity, int marginDp, boolean wideLayout) {
        this(activity, marginDp, wideLayout, false, false);
    }

    public AdBannerView(Activity activity, int marginDp, boolean wideLayout, boolean dotsEnabled, boolean fixedHeight) {
        this(activity, marginDp, wideLayout, dotsEnabled, fixedHeight, false);
    }

    public AdBannerView(Activity activity, int marginDp, boolean wideLayout, boolean dotsEnabled, boolean fixedHeight, boolean widescreen) {
        this.activity = activity;
        this.marginDp = marginDp;
        this.wideLayout = wideLayout;
        this.dotsEnabled = dotsEnabled;
        this.fixedHeight = fixedHeight;
        this.widescreen = widescreen;
    }

    @Override
    public int getLayoutId2() {
        return wideLayout ? R.layout.layout_ad_banner_wide : R.layout.layout_ad_banner;
    }

    @Override
    protected void onViewInflated() {
        super.onViewInflated();
        container = findViewById2(R.id.container);
        bannerPager = findViewById2(R.id.banner_pager);
        bannerPager.setOffscreenPageLimit(5);
        bannerPager.setLoopInterval(500);
        bannerPager.setAutoLoopEnabled(true);

        ViewGroup.LayoutParams bannerParams = bannerPager.getLayoutParams();
        if (bannerParams == null) {
            bannerParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int screenWidth = ScreenUtils.getScreenWidth(AppContext.getAppContext());
        float heightRatio = (float) (widescreen ? 0.5625 : 0.15625);
        bannerParams.height = (int) ((screenWidth - ScreenUtils.dpToPx(AppContext.getAppContext(), marginDp)) * heightRatio);
        bannerPager.setLayoutParams(bannerParams);

        adapter = new SatelLinkAdPagerAdapter(activity, dotsEnabled, fixedHeight);
        bannerPager.setAdapter(adapter);
    }

    public void bindAdGroup(SatelLinkAdGroup adGroup) {
        if (adGroup == null || adGroup.isEmpty()) {
            getRootView().setVisibility(View.GONE);
            return;
        }
        lastShowTime = System.currentTimeMillis();
        adapter.setAds(adGroup);
        bannerPager.getLoopPagerAdapter().notifyDataSetChanged();
        getRootView().setVisibility(View.VISIBLE);
    }

    public void setContainerBackgroundColor(int color) {
        if (container != null) {
            container.setBackgroundColor(color);
        }
    }


}
