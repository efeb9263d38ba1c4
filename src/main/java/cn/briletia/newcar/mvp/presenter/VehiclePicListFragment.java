/*
 * Shows a paged grid of vehicle pictures for one car series, filtered by picture type and an
 * optional color. refresh requests page 0 and replaces the shown list, while loadMore requests the
 * page held in nextPage and appends to it. Each successful response stores the server's next page
 * number, so both calls share that cursor. A failed refresh sets loadFailed and shows an error
 * view, and a tap on the loading layout then retries. Tapping a photo opens a viewer screen with
 * the loaded list and the paging state, so it can keep paging with the same filter.
 */
package cn.briletia.newcar.mvp.presenter;

import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.newcar.api.NewCarApi;
import app.newcar.adapter.PhotoAdapter;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.rx.Job;
import cn.briletia.martin.widget.dialog.LoadingDialog;
import cn.briletia.martin.mvp.presenter.base.RewriteLifecycleFragment;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.martin.widget.pageable.binder.ListLoader;
import cn.briletia.newcar.model.VehiclePicList;
import cn.briletia.newcar.model.VehiclePicType;
import cn.briletia.newcar.mvp.view.VehiclePicView2;
import rx.functions.Action1;

public class VehiclePicListFragment extends RewriteLifecycleFragment<VehiclePicView2> implements ListLoader.ConditionFilterDelegate, PhotoAdapter.OnPhotoClickListener {
    private String selectedColor;
    private VehiclePicType picType;
    /**
     * Page number to request next, taken from the last successful response; 0 means the server
     * reported no further page.
     */
    private int nextPage;
    private String csid;
    private LoadingDialog loadingHelper;
    private boolean firstResume = true;
    private String titleName;
    private String priceRange;
    private String queryPriceUrl;
    private String queryPriceTitle;
    private String styleName;
    /**
     * Set only by a failed refresh and cleared on retry, so taps on the loading layout do nothing
     * unless the last refresh failed.
     */
    private boolean loadFailed;

    @Override
    public void _onViewCreated(View view, Bundle savedInstanceState) {
        super._onViewCreated(view, savedInstanceState);
        mvpView.setClickListeners(this, R.id.content_loading_layout);
        // All values come from the fragment arguments. Without "pic_type_extra" picType stays
        // null, and both refresh and loadMore then return null without sending any request.
        picType = (VehiclePicType) getArguments().getSerializable("pic_type_extra");
        styleName = getArguments().getString("extra_vehicle_style_name");
        csid = getArguments().getString("extra_csid");
        titleName = getArguments().getString("extra_title_name");
        priceRange = getArguments().getString("extra_price_range");
        queryPriceUrl = getArguments().getString("extra_query_price_url");
        queryPriceTitle = getArguments().getString("extra_query_price_title");
        mvpView.setBrandAndSeries(titleName, priceRange);
        mvpView.setStyleId(queryPriceUrl);
        refresh();
    }

    @Override
    protected void onViewClick(View v) {
        if (v.getId() == R.id.content_loading_layout) {
            if (loadFailed) {
                loadFailed = false;
                mvpView.hideStatusViews();
                refresh();
            }
        }
        super.onViewClick(v);
    }

    private void trackPageBrowsing(String reMarks) {
        SensorsTracker.create("appPageBrowsing")
                .putString(AnalyticsEventKeys.Common.pageName, "新车-车型图片页")
                .putString(AnalyticsEventKeys.Common.reMarks, reMarks)
                .send();
    }

    private void trackElementClick(String elementName, int contentPosition) {
        SensorsTracker.create("appElementClick")
                .putString(AnalyticsEventKeys.Common.pageName, "新车-车型图片页")
                .putString(AnalyticsEventKeys.Common.elementName, elementName)
                .putNumber(AnalyticsEventKeys.Common.contentPosition, contentPosition + 1)
                .putString(AnalyticsEventKeys.Common.reMarks, "")
                .send();
    }

    @Override
    public void _onResume() {
        super._onResume();
        // The first resume is skipped because refresh() from _onViewCreated already logged the page
        // view. Later resumes log it again.
        if (firstResume) {
            firstResume = false;
        } else {
            trackPageBrowsing(styleName);
        }
    }

    @Override
    protected VehiclePicView2 createView() {
        loadingHelper = new LoadingDialog(getActivity());
        return new VehiclePicView2(getActivity(), this, this);
    }

    /**
     * Changing the color restarts paging from page 0 through refresh, and every later loadMore
     * also sends the new color.
     */
    public void setSelectedColor(String color) {
        this.selectedColor = color;
        refresh();
    }

    @Override
    public Job loadMore() {
        if (picType == null) return null;
        // Uses the cursor from the previous response: if refresh returned nextPage 2, this
        // requests page 2, and a reply with nextPage 3 moves the cursor to 3.
        ApiJob<VehiclePicList> job = new ApiJob<VehiclePicList>(NewCarApi.getVehiclePics(csid, selectedColor, picType.getVal(), nextPage));
        job.setLoadingDialog(loadingHelper);
        job.onSuccess(new Action1<VehiclePicList>() {
            @Override
            public void call(VehiclePicList picList) {
                // If the response or its data is null, nextPage keeps its old value and the enable
                // check below still runs on that old value.
                if (picList != null && picList.getPicData() != null) {
                    nextPage = picList.getPicData().getNextPage();
                    mvpView.appendPics(picList.getPicData());
                }
                // a next page of 0 means there is nothing more to load
                if (nextPage == 0)
                    mvpView.setRefreshEnabled(false);
                else mvpView.setRefreshEnabled(true);
                mvpView.finishLoadMore();
            }
        }).setOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // On failure only the load-more indicator stops and the cursor is unchanged, so
                // the next loadMore asks for the same page again.
                mvpView.finishLoadMore();
            }
        }).execute();
        return job;
    }

    @Override
    public Job refresh() {
        if (picType == null) return null;

        // The page view is logged on every refresh, including color changes and retries, not only
        // on first display.
        trackPageBrowsing(styleName);

        // Always page 0, whatever nextPage currently holds.
        ApiJob<VehiclePicList> job = new ApiJob<VehiclePicList>(NewCarApi.getVehiclePics(csid, selectedColor, picType.getVal(), 0));
        job.setLoadingDialog(loadingHelper);
        job.getStatusConfig().setDialog(new cn.briletia.martin.widget.dialog.LoadingDialog(getActivity()));
        job.onSuccess(new Action1<VehiclePicList>() {
            @Override
            public void call(VehiclePicList picList) {
                if (picList != null && picList.getPicData() != null) {
                    nextPage = picList.getPicData().getNextPage();
                    mvpView.setPicData(picList.getPicData());
                    // Unlike loadMore, the enabled state changes here only when data came back.
                    if (nextPage == 0)
                        mvpView.setRefreshEnabled(false);
                    else mvpView.setRefreshEnabled(true);
                }
                mvpView.finishRefresh();
            }
        }).setOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Makes the next tap on the loading layout trigger a retry in onViewClick.
                loadFailed = true;
                mvpView.finishRefresh();
                mvpView.showErrorView();
            }
        }).execute();

        return job;
    }

    @Override
    public void onPhotoClick(int position) {
        trackElementClick("新车-车型图片页-图片区域", position);

        Intent intent = new Intent(getActivity(), DisplayVehiclePicListActivity.class);
        intent.putExtra("extra_pic_index", position);
        // The loaded pictures go out together with nextPage, the color and the type value below,
        // so the viewer can request further pages with the same filter.
        intent.putExtra("extra_vehicle_pic_list", mvpView.getPicData());
        intent.putExtra("extra_title_name", titleName);
        intent.putExtra("extra_price_range", priceRange);
        intent.putExtra("extra_query_price_url", queryPriceUrl);
        intent.putExtra("extra_query_price_title", queryPriceTitle);
        intent.putExtra("extra_csid", csid);
        intent.putExtra("extra_next_page", nextPage);
        intent.putExtra("extra_selected_color", selectedColor);
        intent.putExtra("extra_type_val", picType != null ? picType.getVal() : null);
        intent.putExtra("extra_vehicle_style_name", styleName);
        getActivity().startActivity(intent);
    }
}
