/*
 * Sizes a banner container to the screen width minus 15 dp on each side and loads an ad into it.
 * It publishes that width to NebulaeAdConfig.Banner and shows or hides the container and root view
 * from the ad callbacks. onViewInflated must run before loadBanner, because it sets
 * bannerContainer, which the ad helper and the callbacks use.
 */
package cn.briletia.martin.mvp.view.home;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import cn.briletia.common.AppContext;
import cn.briletia.common.util.ScreenUtils;
import cn.briletia.core.config.NebulaeAdConfig;
import cn.briletia.core.helper.AdBannerHelper;
import cn.briletia.core.listener.BannerListener;
import cn.briletia.martin.R;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.martin.widget.viewpager.loopviewpager.LoopViewPagerInPullLayout;

public class HomeBannerFragment extends BaseView {
    private LoopViewPagerInPullLayout viewPager;
    private FrameLayout bannerContainer;
    /**
     * Host activity that is handed to AdBannerHelper.show.
     */
    private Activity activity;

    public HomeBannerFragment(Activity activity) {
        this.activity = activity;
    }

    private void hideBanner() {
        bannerContainer.setVisibility(View.GONE);
        // The whole root view is hidden as well, so the section takes no space when no ad is
        // shown.
        hideRootView();
    }

    private void showBanner() {
        bannerContainer.setVisibility(View.VISIBLE);
        showRootView();
    }

    @Override
    protected void onViewInflated() {
        viewPager = findViewById(R.id.dashboard_top_view_loop_view_pager);
        bannerContainer = findViewById(R.id.banner_container);
        // 15 dp is converted to pixels for the current density.
        int margin = ScreenUtils.dpToPx(AppContext.getContext(), 15.0F);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) viewPager.getLayoutParams();
        layoutParams.leftMargin = margin;
        layoutParams.rightMargin = margin;
        // Example: a 1080 px wide screen at density 3 gives a 45 px margin and a banner width of
        // 990.
        int bannerWidth = ScreenUtils.getScreenWidth(AppContext.getContext()) - margin * 2;
        // The pager's params, now carrying both side margins, are applied to the container too, so
        // both are inset by the same amount.
        bannerContainer.setLayoutParams(layoutParams);
        NebulaeAdConfig.Banner.INSTANCE.setWidth(bannerWidth);
        NebulaeAdConfig.Banner.INSTANCE.setHeight(0);
    }

    public void loadBanner() {
        // Only loaded, all-failed and close change visibility; a single onAdFailed leaves the
        // banner as it is until onAdFailedAll arrives.
        new AdBannerHelper().show(activity, bannerContainer, new BannerListener() {
            @Override
            public void onAdLoaded(String local) {
                showBanner();
            }

            @Override
            public void onAdFailedAll(String local) {
                hideBanner();
            }

            @Override
            public void onAdClose(String local) {
                hideBanner();
            }

            @Override
            public void onAdStartRequest(String local) {

            }

            @Override
            public void onAdExpose(String local) {

            }

            @Override
            public void onAdFailed(String local, String reason) {

            }

            @Override
            public void onAdClicked(String local) {

            }

            @Override
            public void onLeftApp(String local) {
            }

            @Override
            public void onStartDownload(String local) {
            }

            @Override
            public void onFinishDownload(String local) {

            }

            @Override
            public void onStartInstall(String local) {

            }

            @Override
            public void onFinishInstall(String local) {

            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

}
