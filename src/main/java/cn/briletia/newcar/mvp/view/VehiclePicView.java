/*
 * Shows a vehicle's pictures in a ViewPager, asks its LoadMoreListener for more when the user
 * drags past the last page, and shows toasts at the edges. showPics must run first, because it
 * sets the pics list and adapter that addPics, getCurrentBigImage and the page listener read.
 * addPics then appends a batch and clears loadingMore so that another load can start. Each slide
 * is sent to analytics with its direction.
 */
package cn.briletia.newcar.mvp.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import cn.briletia.common.util.StringUtils;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.mvp.view.base.BaseFrameView;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.newcar.model.VehiclePic;
import cn.briletia.newcar.model.VehiclePicData;

import app.newcar.adapter.PhotoPagerAdapter;

import java.util.List;

public class VehiclePicView extends BaseFrameView {
    private List<VehiclePic> pics;
    /**
     * Index of the selected page, updated in onPageSelected.
     */
    private int currentIndex;
    private PhotoPagerAdapter picAdapter;
    private LoadMoreListener loadMoreListener;
    private boolean isDragging;
    /**
     * True from a loadMore request until addPics receives the batch, so repeated edge drags send
     * only one request.
     */
    private boolean loadingMore;
    private String carName;
    private boolean noMoreData;

    public interface LoadMoreListener {
        void loadMore();
    }

    private ViewPager viewPager;
    private TextView titleView;

    public VehiclePicView(Context context, LoadMoreListener loadMoreListener) {
        super(context);
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    protected void onViewInflated() {
        viewPager = (ViewPager) findViewById2(R.id.viewPager);
        titleView = (TextView) findViewById2(R.id.title);
        addLoadingView();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // An offset of 0 while dragging means the page did not move, so the user is
                // pulling against the first or last page.
                if (isDragging && positionOffsetPixels == 0) {
                    if (currentIndex == pics.size() - 1) {
                        // Once markNoMoreData has been called, the last page only shows the
                        // all-loaded toast.
                        if (noMoreData) {
                            ToastUtils.makeToast(context, context.getResources().getString(R.string.toast_car_all_loaded, carName)).show();
                            return;
                        }
                        if (loadMoreListener != null && !loadingMore) {
                            loadingMore = true;
                            loadMoreListener.loadMore();
                        }
                    } else if (currentIndex == 0) {
                        ToastUtils.makeToast(context, context.getResources().getString(R.string.toast_car_no_left_part, carName)).show();
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                // The direction is computed before currentIndex is updated, so moving from page 2
                // to page 3 is reported as a right slide.
                trackPicSlide("新车-图片详情页-左右滑动", currentIndex < position ? "右滑" : "左滑");
                currentIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // State 1 is ViewPager's dragging state.
                isDragging = state == 1;
            }
        });
    }

    private void addLoadingView() {
        ImageView loading = new ImageView(context);
        loading.setImageResource(R.drawable.ic_loading);
        addViewToContent(loading, null);
    }

    @Override
    public int getLayoutId2() {
        return R.layout.view_vehicle_pic;
    }

    public void addPics(VehiclePicData vp) {
        if (vp == null) return;
        pics.addAll(vp.getPics());
        picAdapter.addPhotos(vp.getPics());
        // Moves one page past the current one, which lands on the first newly added picture when
        // the user was on the last page.
        viewPager.setCurrentItem(currentIndex + 1, true);
        loadingMore = false;
    }


    public String getCurrentBigImage() {
        // Uses currentIndex, so it returns the picture last reported by onPageSelected.
        return pics.get(currentIndex).getBigimg();
    }


    public void trackPicSlide(String item, String action) {
        SensorsTracker.create("appElementClick")
                .putString(AnalyticsEventKeys.Common.pageName, "新车-图片详情页")
                .putString(AnalyticsEventKeys.Common.elementName, item)
                .putNumber(AnalyticsEventKeys.Common.contentPosition, 1)
                .putString(AnalyticsEventKeys.Common.reMarks, action)
                .send();
    }

    public void showPics(VehiclePicData vp, int from) {
        if (vp == null) return;
        pics = vp.getPics();
        picAdapter = new PhotoPagerAdapter(context, vp.getPics());
        viewPager.setAdapter(picAdapter);
        // A negative from leaves the pager on its default page.
        if (from >= 0)
            viewPager.setCurrentItem(from);
    }

    public void markNoMoreData() {
        noMoreData = true;
    }

    public void setCarName(String carName) {
        if (StringUtils.isNotBlank(carName)) {
            titleView.setText(carName);
        }
    }

    /**
     * Stores the name for the toast texts and builds the title from it; blank names are ignored.
     */
    public void setPicTitle(String carName) {
        if (StringUtils.isNotBlank(carName)) {
            this.carName = carName;
            setTitle(carName + "图片");
        }
    }
}
