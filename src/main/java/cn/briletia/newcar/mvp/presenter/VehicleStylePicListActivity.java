/*
 * Shows the picture list for one car style: it reads the style id, series name, price range and
 * channel from the launching intent, hands them to a VehiclePicView3, and loads the pictures
 * through NewCarApi. The loaded VehiclePicList is kept in a field so the bottom price button can
 * open its ask-price address. Until a load succeeds, that button only sends its analytics event.
 * Clicks on the view's buttons come back through _onClick, and a failed load shows an error view
 * whose reload button runs refresh again.
 */
package cn.briletia.newcar.mvp.presenter;

import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.rx.Job;
import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.widget.dialog.LoadingDialog;
import cn.briletia.martin.R;
import cn.briletia.martin.mvp.presenter.base.RewriteLifecycleActivity;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.common.widget.DialogHelper;
import cn.briletia.newcar.model.VehiclePicList;
import cn.briletia.newcar.mvp.view.VehiclePicView3;
import app.newcar.api.NewCarApi;

import rx.functions.Action1;

/**
 * @desc 车款对应的车型图片列表页
 */

public class VehicleStylePicListActivity extends RewriteLifecycleActivity<VehiclePicView3> {
    public static final String EXTRA_CAR_SERIES_NAME = "extra_car_series_name";
    public static final String EXTRA_PRICE_RANGE = "extra_price_range";
    public static final String EXTRA_CSID = "extra_csid";
    private String csid;
    /**
     * Loading-state callback attached to every refresh job; it is created in getViewIns, so
     * refresh relies on that having run first.
     */
    private DialogHelper carLoadingDialog;
    private String carSeriesName;
    /**
     * Last successful result; null until the first load succeeds, and the bottom price button
     * skips navigation while it is null.
     */
    private VehiclePicList vehiclePicList;
    /**
     * Optional channel from the intent; when not blank it is added to the ask-price address as a
     * channel parameter.
     */
    private String channel;

    @Override
    protected void _onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                onBackPressed();
                break;
            case R.id.btn_style_select:
                mViewIns.resetColorList();
                break;
            case R.id.reload:
                mViewIns.hideErrorView();
                refresh();
                break;
            case R.id.tv_random_pic:
                mViewIns.trackPicPageClick("新车-车型图片页-颜色悬浮按钮", "");
                toggleViewState();
                break;
            case R.id.tv_bottom_price_btn:
                if (vehiclePicList != null) {
                    String name = vehiclePicList.getTitle();
                    String askPrice = vehiclePicList.getAskPrice();
                    if (StringUtils.isNotBlank(channel)) {
                        // The parameter is joined with '&' and no '?', so it extends whatever
                        // query askPrice already holds; e.g. "...?id=1" with channel "app" becomes
                        // "...?id=1&channel=app".
                        askPrice += "&channel=" + channel;
                    }
                    // A blank title is passed as null rather than as an empty string, so openUrl
                    // gets no title.
                    name = StringUtils.isBlank(name) ? null : name;
                    RedirectUtils.openUrl(this, askPrice, name);
                }
                // Sent on every tap, including taps before the list has loaded.
                reportBottomPriceClick("新车-车型图片页-询底价按钮", this.carSeriesName, "");
                break;
            default:
                break;
        }
        // The base class handling runs after the cases above, for every click.
        super._onClick(v);
    }

    private void reportBottomPriceClick(String eventPosition, String carModels, String carDetail) {
        SensorsTracker.create("bottomPriceClick")
                .putString(AnalyticsEventKeys.Common.pageName, "新车-车型图片页")
                .putString(AnalyticsEventKeys.NewCar.elementPosition, eventPosition)
                .putString(AnalyticsEventKeys.NewCar.carModels, carModels)
                .putString(AnalyticsEventKeys.NewCar.carDetail, carDetail)
                .send();
    }

    /**
     * Flips the color list: hidden becomes shown, and shown is reset through resetColorList, the
     * same call the style-select button uses.
     */
    private void toggleViewState() {
        if (mViewIns.isColorListVisible()) {
            mViewIns.resetColorList();
        } else {
            mViewIns.showColorList();
        }
    }

    @Override
    public void _onCreate(final Bundle savedInstanceState) {
        super._onCreate(savedInstanceState);

        final Intent intent = getIntent();
        csid = intent.getStringExtra(EXTRA_CSID);
        // Read under the literal key "extra_channel", which has no public constant like the other
        // extras, so launchers must use this exact string.
        channel = intent.getStringExtra("extra_channel");
        carSeriesName = intent.getStringExtra(EXTRA_CAR_SERIES_NAME);
        mViewIns.setVehicleStyleName(carSeriesName);
        mViewIns.setPriceRange(intent.getStringExtra(EXTRA_PRICE_RANGE));
        mViewIns.setCsid(csid);
        mViewIns.setChannel(channel);
        mViewIns.setClickListeners(this, R.id.btn_style_select, R.id.tv_random_pic, R.id.tv_bottom_price_btn, R.id.reload);
        // The first load starts only after the view has received its csid and channel.
        refresh();
    }


    @Override
    protected VehiclePicView3 getViewIns() {
        // Created here next to the view so refresh can attach it as a job callback.
        carLoadingDialog = new DialogHelper(this);
        return new VehiclePicView3(this);
    }


    /**
     * Builds and runs a new job on each call. On success the result is stored and handed to the
     * view; on failure the error view is shown. The job is returned so callers can keep a handle
     * on it.
     */
    public Job refresh() {
        ApiJob<VehiclePicList> job =
                new ApiJob<VehiclePicList>(NewCarApi.getVehiclePics(csid, null, null, 0));
        job.addCallback(carLoadingDialog);
        // Sets a LoadingDialog as the job's status dialog, in addition to the carLoadingDialog
        // callback.
        job.getStatusConfig().setStatusDialog(new LoadingDialog(this));
        job.onSuccess(new Action1<VehiclePicList>() {
            @Override
            public void call(VehiclePicList vehiclePicList) {
                VehicleStylePicListActivity.this.vehiclePicList = vehiclePicList;
                mViewIns.setVehiclePicList(vehiclePicList);
            }
        }).setOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                mViewIns.showErrorView();
            }
        }).execute();
        return job;
    }

    /**
     * Starts the activity that RedirectUtils maps url to; blank urls, and urls that map to no
     * intent, do nothing.
     */
    public void jumpToOtherPage(final Activity context, String url) {
        if (StringUtils.isBlank(url)) {
            return;
        }
        final Intent intent = RedirectUtils.getIntentForUrl(context,
                Uri.parse(url));
        if (intent != null) {
            context.startActivity(intent);
        }
    }
}
