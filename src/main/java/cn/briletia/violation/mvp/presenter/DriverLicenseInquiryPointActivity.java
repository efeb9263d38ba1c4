/*
 * Shows the driver licenses stored in RemoteConfig as pages of a pager. The points detail for a
 * page is loaded the first time that page is shown and again on each pull-to-refresh. Adding and
 * editing go through CollectDriverLicenseActivity with request codes 101 and 100, and
 * onActivityResult reloads the list from RemoteConfig and picks the page to show. visitedPages
 * records the positions already loaded so that swiping back doesn't fetch again, and it is
 * reindexed when a license is deleted. A successful detail load is written back into the
 * RemoteConfig list and logged by points range, and every load also fetches ad bids for that
 * license.
 */
package cn.briletia.violation.mvp.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import app.base.api.AdApi;
import app.license.view.DriverLicensePageView;
import app.license.view.LicensePointsCard;
import cn.briletia.ad.model.SatelLinkGroupResponse;
import cn.briletia.common.AppContext;
import cn.briletia.common.cache.api.APICache;
import cn.briletia.common.cache.api.job.CacheJob;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.common.rx.CallbackJob;
import cn.briletia.common.rx.Result;
import cn.briletia.common.widget.DialogHelper;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.web.WebViewActivity;
import cn.briletia.martin.model.beans.GlobalConfig;
import cn.briletia.martin.mvp.presenter.base.RewriteLifecycleActivity;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.servicelog.LogManager;
import cn.briletia.martin.util.RemoteConfig;
import cn.briletia.martin.util.TaskUtils;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.martin.widget.pulltorefresh.PullRefreshLayout;
import cn.briletia.martin.widget.viewpager.CustomViewPager;
import cn.briletia.violation.mvp.dialog.LicenseResultDialog;
import cn.briletia.violation.model.beans.violation.driverLicensePoint.DriverLicense;
import rx.functions.Action1;

import java.util.ArrayList;
import java.util.List;

public class DriverLicenseInquiryPointActivity extends RewriteLifecycleActivity<DriverLicensePageView>
        implements ViewTreeObserver.OnGlobalLayoutListener, LicensePointsCard.DriverLicenseCardListener,
        CustomViewPager.OnPageChangeListener {

    /**
     * Filled from RemoteConfig by refreshLicenses; the pager's current page index is an index into
     * this list.
     */
    private List<DriverLicense> licenses;

    /**
     * Stays false until the first _onResume ends, so ad bids are reloaded only when the user
     * returns to the screen, not when it is first shown.
     */
    private boolean resumed = false;

    private ApiJob<DriverLicense> detailRequest;
    private DialogHelper messageHelper;

    /**
     * Page positions whose detail has already been requested; onPageSelected skips them, and a
     * delete shifts the higher positions down by one.
     */
    private List<Integer> visitedPages = new ArrayList<>();

    @Override
    protected void _onClick(View v) {
        switch (v.getId()) {
            case R.id.text_add_license:
                // Five licenses at most. Otherwise the add screen opens with request code 101 and
                // with the flag that stops it from opening this screen again.
                if (licenses.size() >= 5) {
                    messageHelper.showMessage("最多只能添加5个驾驶证哟", true);
                } else {
                    Intent intent = new Intent(this, CollectDriverLicenseActivity.class);
                    intent.putExtra(CollectDriverLicenseActivity.EXTRAS_FROM_INQUIRY_PAGE, true);
                    startActivityForResult(intent, 101);
                }
                // falls through to the base handling
            default:
                super._onClick(v);
                break;
        }
    }

    @Override
    protected DriverLicensePageView getViewIns() {
        return new DriverLicensePageView(this);
    }

    @Override
    public void _onCreate(Bundle savedInstanceState) {
        super._onCreate(savedInstanceState);
        messageHelper = new DialogHelper(this);

        // The list is read first so the pager starts on page 0; the first detail load waits for
        // onGlobalLayout.
        refreshLicenses(0);
        mViewIns.setClickListeners(this, R.id.text_add_license);
        mViewIns.setPageChangeListener(this);
        mViewIns.setRefreshListener(new PullRefreshLayout.PullRefreshListener() {
            @Override
            public boolean onRefresh() {
                // A refresh always reloads the current page, whether or not it is in visitedPages.
                loadCurrentLicense();
                return true;
            }
        });

        // The first layout pass triggers the initial detail load.
        mViewIns.getRootView().getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    /**
     * Fetches the bids for a fixed ad group and passes them to the view with the license they
     * belong to; a null response shows nothing.
     */
    private void loadBids(final DriverLicense driverLicense) {
        new ApiJob<SatelLinkGroupResponse>(AdApi.Companion.getSatelLinkGroups("685623802013")).setOnSuccess(new Action1<SatelLinkGroupResponse>() {
            @Override
            public void call(SatelLinkGroupResponse satelLinkGroupResponse) {
                if (satelLinkGroupResponse == null) {
                    return;
                }
                mViewIns.showLicenseAd(driverLicense, satelLinkGroupResponse.getBids());
            }
        }).execute();
    }

    /**
     * The card is updated right away. The cached points response for this row id is removed next,
     * and the current page is reloaded only once that removal has a result, whatever that result
     * is.
     */
    private void showLicense(final DriverLicense driverLicense) {
        mViewIns.updateLicense(driverLicense);
        new CallbackJob<Boolean>() {
            @Override
            protected Boolean compute() {
                return APICache.getInstance().removeResponse(ApiRequests.queryDriverLicensePoints(driverLicense.getRow_id()));
            }
        }.setOnResult(new Action1<Result>() {
            @Override
            public void call(Result result) {
                loadCurrentLicense();
            }
        }).execute();
    }

    /**
     * A linear search by row id that returns the first match, or -1 if none matches.
     */
    private int indexOfLicense(DriverLicense license, List<DriverLicense> driverLicenseList) {
        for (int i = 0; i < driverLicenseList.size(); i++) {
            if (driverLicenseList.get(i).getRow_id() == license.getRow_id()) {
                return i;
            }
        }

        return -1;
    }

    private void showLicenseDetail(DriverLicense driverLicense, boolean taskSuccess) {
        mViewIns.updateLicenseState(driverLicense, taskSuccess);
    }

    private void loadCurrentLicense() {
        final int index = mViewIns.getCurrentPageIndex();
        // Returns early when the list is missing or the pager index is past its end.
        if (licenses == null || licenses.size() <= index) {
            return;
        }
        mViewIns.startLoading();
        final ApiRequest request =
                ApiRequests.queryDriverLicensePoints(licenses.get(index).getRow_id());
        // The field holds only the latest job; that is the one _onDestroy cancels.
        detailRequest = new ApiJob<DriverLicense>(request);
        detailRequest.setUi(messageHelper);
        detailRequest.setOnSuccess(new Action1<DriverLicense>() {
            @Override
            public void call(DriverLicense driverLicense) {
                mViewIns.stopLoading();
                if (driverLicense != null) {
                    showLicenseDetail(driverLicense, true);
                    logPointsView(driverLicense);
                    // The detail fetched from the server replaces the matching entry in the cached
                    // list, so the other screens read the latest points.
                    updateLicenseInConfig(driverLicense);
                }
            }
        }).setOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                // On error, the loading state is ended.
                mViewIns.stopLoading();
                new CacheJob<DriverLicense>(request).setOnNext(new Action1<DriverLicense>() {
                    @Override
                    public void call(DriverLicense driverLicense) {
                        showLicenseDetail(driverLicense, false);
                    }
                });
            }
        }).execute();
        // Bids for the same license are requested at the same time as its detail.
        loadBids(licenses.get(index));
    }

    /**
     * Only replaces an existing entry with the same row id. When none matches, including when the
     * list was missing, nothing is applied.
     */
    private void updateLicenseInConfig(DriverLicense driverLicense) {
        GlobalConfig config = RemoteConfig.getInstance().getConfig();
        List<DriverLicense> licenses = config.getDrive_license();
        if (licenses == null) {
            licenses = new ArrayList<DriverLicense>();
        }

        int index = indexOfLicense(driverLicense, licenses);
        if (index != -1) {
            licenses.set(index, driverLicense);
            config.setDrive_license(licenses);
            RemoteConfig.getInstance().applyConfig(config, false);
        }
    }

    /**
     * Picks the event by points range. For example, 12 logs 1603, 9 logs 1602, 3 logs 1601, and 0
     * or any negative value logs 1600.
     */
    private void logPointsView(DriverLicense driverLicense) {
        int points = driverLicense.getPoints();
        String eventId;
        if (points == 12) {
            eventId = "1603";
        } else if (points >= 7) {
            eventId = "1602";
        } else if (points >= 1) {
            eventId = "1601";
        } else {
            eventId = "1600";
        }

        LogManager.getInstance(AppContext.getContext()).logEvent(eventId);
    }

    /**
     * Uses the same ranges as logPointsView but with share event ids. For example, 7 logs 1606 and
     * 1 logs 1605.
     */
    private void logPointsShare(DriverLicense driverLicense) {
        int points = driverLicense.getPoints();
        String eventId;
        if (points == 12) {
            eventId = "1607";
        } else if (points >= 7) {
            eventId = "1606";
        } else if (points >= 1) {
            eventId = "1605";
        } else {
            eventId = "1604";
        }

        LogManager.getInstance(AppContext.getContext()).logEvent(eventId);
    }

    /**
     * A negative index selects the last page. For example, with 3 licenses, -1 shows page 2, where
     * an appended license ends up.
     */
    private void refreshLicenses(int index) {
        licenses = RemoteConfig.getInstance().getConfig().getDrive_license();

        if (licenses == null || licenses.size() == 0) {
            // With no stored license, the add screen is opened and this screen is finished.
            startActivityForResult(new Intent(this, CollectDriverLicenseActivity.class), 101);
            finish();
        }

        mViewIns.showLicenseList(licenses, this);
        mViewIns.setCurrentPage(index < 0? licenses.size() - 1: index);
    }

    @Override
    public void _onDestroy() {
        TaskUtils.cancelJob(detailRequest);
        super._onDestroy();
    }

    @Override
    public void _onResume() {
        super._onResume();
        // Skips the first resume, since the first layout already loads bids for the first page.
        if (resumed && licenses != null) {
            loadBids(licenses.get(mViewIns.getCurrentPageIndex()));
        }

        SensorsTracker.create("appPageBrowsing")
                .putString(AnalyticsEventKeys.Common.subordinateChannel, "微车通用")
                .putString(AnalyticsEventKeys.Common.pageName, "驾驶证查分成功页面").send();
        resumed = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After an edit, the returned license is shown and its cache cleared, and then the list is
        // reloaded on the same page.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            DriverLicense driverLicense = (DriverLicense) data.getSerializableExtra(
                    CollectDriverLicenseActivity.EXTRAS_DRIVER_LICENSE);
            showLicense(driverLicense);
            refreshLicenses(mViewIns.getCurrentPageIndex());
        } else if (requestCode == 100 && resultCode == CollectDriverLicenseActivity.RESULT_DELETED) {
            int index = mViewIns.getCurrentPageIndex();
            List<Integer> updatedVisitedPages = new ArrayList<>();

            for (Integer pageIndex : visitedPages) {
                if (pageIndex.intValue() > index) {
                    updatedVisitedPages.add(pageIndex - 1);
                } else if (pageIndex.intValue() < index) {
                    updatedVisitedPages.add(pageIndex);
                }
            }

            visitedPages = updatedVisitedPages;
            refreshLicenses(index > 0? index - 1 : index);
        } else if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            refreshLicenses(-1);
        }
    }

    @Override
    public void onEditLicenseClick(DriverLicense driverLicense) {
        int index = mViewIns.getCurrentPageIndex();
        if (licenses == null || licenses.size() <= index) {
            return;
        }
        Intent intent = new Intent(this, CollectDriverLicenseActivity.class);
        intent.putExtra(CollectDriverLicenseActivity.EXTRAS_EDIT_MODE, true);
        intent.putExtra(CollectDriverLicenseActivity.EXTRAS_DRIVER_LICENSE, licenses.get(index));
        startActivityForResult(intent, 100);
    }

    private boolean initialLayoutDone;

    @Override
    public void onGlobalLayout() {
        if (!initialLayoutDone) {
            loadCurrentLicense();
            visitedPages.add(0);
            initialLayoutDone = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mViewIns.getRootView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        }
    }

    @Override
    public void onLicenseRegulationsClick() {
        LogManager.getInstance(this).logEvent("1580");

        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("extra_title", "驾驶证新规");
        intent.putExtra("extra_url", "https://links.example/16W");
        startActivity(intent);
    }

    @Override
    public void onNotifyCheckedChanged(boolean checked, DriverLicense driverLicense) {
        int index = mViewIns.getCurrentPageIndex();
        if (licenses == null || licenses.size() <= index) {
            return;
        }
        new ApiJob<>(ApiRequests.setLicensePushEnabled(checked, licenses.get(index).getRow_id())).execute();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        if (!visitedPages.contains(position)) {
            loadCurrentLicense();
            visitedPages.add(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onShareClick(DriverLicense driverLicense) {
        LicenseResultDialog licenseResultDialog = new LicenseResultDialog(this, messageHelper, driverLicense);
        logPointsShare(driverLicense);
        messageHelper.showDialog(licenseResultDialog, true);
    }
}
