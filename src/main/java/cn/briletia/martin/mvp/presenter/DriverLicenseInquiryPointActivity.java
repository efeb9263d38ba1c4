/*
 * Shows the cached driver licenses from RemoteConfig as pages of cards and queries each card's
 * points the first time its page is shown. After data load, refreshPage fills the view and the
 * first global layout runs the query for page 0; onPageSelected runs it for later pages, while
 * selectedPositions records which pages were already queried. Card callbacks open the edit page
 * with request 100, the points action dialog, a push toggle request or the rules web page, and the
 * add button opens the create page with request 101. onActivityResult uses these request and
 * result codes to update the cache, remap queried pages and refresh the view.
 */
package cn.briletia.martin.mvp.presenter;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.widget.DialogHelper;
import cn.briletia.martin.Application;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.web.WebViewActivity;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.model.beans.GlobalConfig;
import cn.briletia.martin.model.beans.violation.driverLicensePoint.DriverLicense;
import cn.briletia.martin.mvp.dialog.PointsActionDialog;
import cn.briletia.martin.mvp.presenter.base.BasePresenterActivity;
import cn.briletia.martin.mvp.view.DriverLicenseCardView;
import cn.briletia.martin.mvp.view.DriverLicenseInquiryPointView;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.martin.servicelog.ServiceLogger;
import cn.briletia.martin.util.RemoteConfig;
import cn.briletia.martin.util.TaskUtil;
import cn.briletia.martin.widget.viewpager.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

public class DriverLicenseInquiryPointActivity extends BasePresenterActivity implements
        ViewTreeObserver.OnGlobalLayoutListener, DriverLicenseCardView.Callback, CustomViewPager.OnPageChangeListener {
    private DialogHelper toastManager;
    /**
     * Reloaded from RemoteConfig on every refreshPage, so it follows the cached list after an add,
     * edit or delete.
     */
    private List<DriverLicense> licenses;
    // Pages whose points have already been queried
    private List<Integer> selectedPositions = new ArrayList<>();
    private ApiJob<DriverLicense> queryRequest;
    /**
     * Set once the first layout pass has run the initial query.
     */
    private boolean layoutReady;

    @Override
    protected BaseView createView() {
        return createContentView();
    }

    protected DriverLicenseInquiryPointView createContentView() {
        return new DriverLicenseInquiryPointView(this);
    }


    @Override
    public void onDataLoaded(List data) {
        super.onDataLoaded(data);

        // toastManager is created here, before the add button is bound, since the add click uses
        // it for its limit toast.
        toastManager = new DialogHelper(this);
        refreshPage(0);
        ((DriverLicenseInquiryPointView) contentView).bindClickListener(this, R.id.btn_add);
        ((DriverLicenseInquiryPointView) contentView).setCardCallback(this);
        ((DriverLicenseInquiryPointView) contentView).setActionListener(new AcceptableView(this));
        ((DriverLicenseInquiryPointView) contentView).getContentView().getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    /**
     * Reloads licenses and moves the view to a page; a negative page means the last one, so with 3
     * licenses -1 selects index 2. With no licenses the create page is started and this activity
     * finishes.
     */
    private void refreshPage(int current) {
        licenses = RemoteConfig.getInstance().getConfig().getDrive_license();
        if (licenses == null || licenses.size() == 0) {
            startActivityForResult(new Intent(this, CollectDriverLicenseActivity.class), 101);
            finish();
        }

        ((DriverLicenseInquiryPointView) contentView).setLicenses(licenses, this);
        ((DriverLicenseInquiryPointView) contentView).setCurrentItem(current < 0 ? licenses.size() - 1 : current);
    }

    @Override
    public void onRelease() {
        TaskUtil.cancel(queryRequest);
        super.onRelease();
    }

    /**
     * Queries points for the current page only when its index lies within the list; the loading
     * state is shown first, the job is attached to toastManager, Vehicle handles success and
     * ViolationId handles failure with the request.
     */
    final void queryPoints() {
        int selected = ((DriverLicenseInquiryPointView) contentView).getCurrentItem();
        if (licenses == null || licenses.size() <= selected) {
            return;
        }

        ((DriverLicenseInquiryPointView) contentView).showLoading();

        ApiRequest request = ApiRequests.getDriverLicensePoints(licenses.get(selected).getRow_id());
        queryRequest = new ApiJob<DriverLicense>(request);
        queryRequest.attach(toastManager);
        queryRequest
                .onSuccess(new Vehicle(this))
                .onFailure(new ViolationId(this, request))
                .execute();
    }

    /**
     * Maps points to a log event id: 12 gives 1603, 7 to 11 gives 1602, 1 to 6 gives 1601 and
     * anything else, such as 0, gives 1600; e.g. 9 points logs 1602.
     */
    private void logPointsShown(DriverLicense license) {
        int point = license.getPoints();
        String id = point == 12 ? "1603" :
                point >= 7 ? "1602" :
                        point >= 1 ? "1601" :
                                "1600";
        ServiceLogger.getInstance(Application.getAppContext()).log(id);
    }

    private void updateLicenseItem(DriverLicense license, boolean isOpen) {
        ((DriverLicenseInquiryPointView) contentView).updateLicense(license, isOpen);
    }

    /**
     * Unlike an upsert, this writes the config back only when a license with the same row id is
     * already cached; an unknown license is ignored.
     */
    private void updateLicenseInConfig(DriverLicense license) {
        GlobalConfig newConfig = RemoteConfig.getInstance().getConfig();
        List<DriverLicense> licenseList = newConfig.getDrive_license();
        if(licenseList == null) {
            licenseList = new ArrayList<>();
        }

        int index = findLicenseIndex(license, licenseList);
        if (index != -1) {
            licenseList.set(index, license);
            newConfig.setDrive_license(licenseList);
            RemoteConfig.getInstance().setConfig(newConfig, false);
        }
    }

    private int findLicenseIndex(DriverLicense license, List<DriverLicense> licenseList) {
        for (int i = 0; i < licenseList.size(); i++) {
            if (licenseList.get(i).getRow_id() == license.getRow_id()) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.btn_add:
                // At most 5 licenses; the extra makes the create page return RESULT_OK and finish
                // instead of opening a new inquiry page.
                if (licenses.size() >= 5) {
                    toastManager.showToast("最多只能添加5个驾驶证哟", true);
                } else {
                    Intent intent = new Intent(this, CollectDriverLicenseActivity.class);
                    intent.putExtra("EXTRAS_FROM_INQUIRY_PAGE", true);
                    startActivityForResult(intent, 101);
                }
                break;
            default:
                break;
        }
        // The base click handling runs for every view, after the add case.
        super.onViewClick(view);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 100: edit page, 101: add page; result 101 means the license was deleted
        if (requestCode == 100 && resultCode == RESULT_OK) {
            updateEditedLicense((DriverLicense) data.getSerializableExtra("EXTRAS_DRIVER_LICENSE"));
            refreshPage(((DriverLicenseInquiryPointView) contentView).getCurrentItem());
        } else if (requestCode == 100 && resultCode == 101) {
            int selected = ((DriverLicenseInquiryPointView) contentView).getCurrentItem();
            List<Integer> newSelectedPositions = new ArrayList<>();
            for (Integer pos : selectedPositions) {
                if (pos > selected) {
                    newSelectedPositions.add(pos - 1);
                } else if (pos < selected) {
                    newSelectedPositions.add(pos);
                }
            }
            selectedPositions = newSelectedPositions;
            int current = selected > 0 ? selected - 1 : selected;
            refreshPage(current);
        } else if (requestCode == 101 && resultCode == RESULT_OK) {
            // A license added from here is appended to the cached list by the create page, so the
            // last page is shown.
            refreshPage(-1);
        }
    }

    /**
     * Updates the card at once and hands the license to UpdateLicenseTask, whose completion goes
     * to UpdateLicenseCallback.
     */
    private void updateEditedLicense(DriverLicense license) {
        ((DriverLicenseInquiryPointView) contentView).updateLicense(license);
        new UpdateLicenseTask(this, license)
                .onComplete(new UpdateLicenseCallback(this))
                .execute();
    }

    /**
     * Runs the first points query after the view has been laid out, then removes the listener on
     * API 16 and later; on older versions the layoutReady flag keeps later layouts from querying
     * again.
     */
    @Override
    public void onGlobalLayout() {
        if (!layoutReady) {
            queryPoints();

            selectedPositions.add(0);
            layoutReady = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ((DriverLicenseInquiryPointView) contentView).getContentView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        }
    }

    /**
     * Edits the license of the current page rather than the argument, after checking that the
     * index is in range.
     */
    @Override
    public void onEditClick(DriverLicense license) {
        int selected = ((DriverLicenseInquiryPointView) contentView).getCurrentItem();
        if (licenses == null || licenses.size() <= selected) {
            return;
        }

        Intent intent = new Intent(this, CollectDriverLicenseActivity.class);
        intent.putExtra("EXTRAS_EDIT_MODE", true);
        intent.putExtra("EXTRAS_DRIVER_LICENSE", licenses.get(selected));
        startActivityForResult(intent, 100);
    }

    @Override
    public void onPointsActionClick(DriverLicense license) {
        PointsActionDialog dialog = new PointsActionDialog(this, toastManager, license);
        logPointsAction(license);
        toastManager.showDialog(dialog, true);
    }

    /**
     * Picks the event id from points with the same thresholds as logPointsShown, giving ids 1604
     * to 1607.
     */
    private void logPointsAction(DriverLicense license) {
        int point = license.getPoints();
        String id = point == 12 ? "1607" :
                point >= 7 ? "1606" :
                        point >= 1 ? "1605" :
                                "1604";
        ServiceLogger.getInstance(Application.getAppContext()).log(id);
    }

    @Override
    public void onPushSwitchChanged(boolean checked, DriverLicense license) {
        // Sends the new push setting for the current page's license; the job has no success or
        // failure handlers, so neither the card nor the cached config is changed here.
        int selected = ((DriverLicenseInquiryPointView) contentView).getCurrentItem();
        if (licenses == null || licenses.size() <= selected) {
            return;
        }

        DriverLicense target = licenses.get(selected);
        ApiJob<DriverLicense> updateLicenseRequest = new ApiJob<>(
                ApiRequests.setDriverLicensePush(checked, target.getRow_id())
        );
        updateLicenseRequest.execute();
    }

    @Override
    public void onRulesClick() {
        ServiceLogger.getInstance(this).log("1580");
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("extra_title", "驾驶证新规");
        intent.putExtra("extra_url", "https://links.example/16W");
        startActivity(intent);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Each page is queried once; going back to a page already in selectedPositions does
        // nothing.
        if (!selectedPositions.contains(position)) {
            queryPoints();
            selectedPositions.add(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

}
