/*
 * Drives the photo-based fault recognition screen: a camera preview with a flash toggle, a
 * scanning overlay, a preview of the chosen image, a loading bar, a timed tip, a row of helper
 * service entries and a vertical list of fault groups, each shown as a horizontally paged grid.
 * onViewInflated must run before the other methods, since it looks up every view they touch.
 * Callers drive the screen through the show and hide methods. showScanner and hideScanner also set
 * the scanning flag that blocks service clicks while recognition runs. Taps on faults and on a
 * group's more link go out through the FaultClickListener and are dropped while none is set.
 */
package app.fault.ui;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.briletia.common.widget.ToastUtils;
import cn.briletia.kizuna.model.beans.CarFault;
import cn.briletia.kizuna.model.beans.FaultGroup;
import cn.briletia.martin.model.beans.main.service.Service;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.martin.util.ImageLoader;
import cn.briletia.martin.widget.ScannerView;
import cn.briletia.martin.widget.viewpager.CirclePageIndicator;
import cn.briletia.violation.ocr.camera.Camera2View;
import cn.briletia.martin.R;

import com.gcssloop.widget.PagerConfig;
import com.gcssloop.widget.PagerGridLayoutManager;
import com.gcssloop.widget.PagerGridSnapHelper;

import java.util.List;

/**
 * 拍照测一测界面
 */
public class FaultScanView extends BaseView {

    private Camera2View cameraView;
    private RecyclerView faultList;
    private FaultGroupAdapter groupAdapter;
    private View faultContainer;
    private ImageView previewImage;
    private ScannerView scannerView;
    private ContentLoadingProgressBar loadingBar;
    private TextView tipText;
    private View hintView;
    private LinearLayout serviceContainer;
    private ImageView backButton;
    private ImageView flashButton;
    private FaultClickListener faultClickListener;
    /**
     * True from showScanner until hideScanner; only these two methods change it, and service
     * entries refuse clicks while it is set.
     */
    private boolean scanning = false;
    /**
     * Used for inflation, image loading and toasts. Service clicks cast it to Activity, so it must
     * be one.
     */
    private Context context;

    public FaultScanView(Context context) {
        this.context = context;
    }

    /**
     * Flash mode 1 shows the on icon; every other mode shows the off icon.
     */
    private void updateFlashIcon() {
        if (cameraView.getCameraControl().getFlashMode() == 1) {
            flashButton.setImageResource(R.drawable.fault_flash_on);
        } else {
            flashButton.setImageResource(R.drawable.fault_flash_off);
        }
    }

    /**
     * Inflates one service entry and appends it to serviceContainer. index is zero-based but is
     * logged one-based, so the third service is sent as 第3个.
     */
    private void addServiceView(Service service, final int index) {
        View item = LayoutInflater.from(context).inflate(R.layout.item_fault_service, serviceContainer, false);
        TextView title = item.findViewById(R.id.fault_item_title);
        ImageView icon = item.findViewById(R.id.fault_item_icon);
        title.setText(service.getTitle());
        ImageLoader.loadUrl(context, service.getIcon_url()).into(icon);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While an image is being recognized, the click only shows a toast; the service is
                // not opened and no event is logged.
                if (isScanning()) {
                    ToastUtils.makeText(context, "图片正在识别中，请稍后").show();
                    return;
                }
                service.onServiceClick((Activity) context);
                SensorsTracker.create("appElementClick").putString(AnalyticsEventKeys.Common.pageName, "AI故障识别首页").putString(AnalyticsEventKeys.Common.elementName, "AI故障识别首页—出行助手第" + (index + 1) + "个").send();
            }
        });
        serviceContainer.addView(item);
    }

    /**
     * Resolves a content URI to a file path through the content resolver. A failing query is only
     * printed and, like a null cursor, falls back to uri.getPath().
     */
    private String getImagePath(Uri uri) {
        String path;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, null, null, null);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        if (cursor == null) {
            path = uri.getPath();
        } else {
            // An empty cursor or a provider without the DATA column falls back to the URI's own
            // path. The cursor is always closed.
            try {
                int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                path = cursor.moveToFirst() && idx >= 0 ? cursor.getString(idx) : uri.getPath();
            } finally {
                cursor.close();
            }
        }
        return path;
    }

    public void showHint() {
        hintView.setVisibility(View.VISIBLE);
    }

    public void showScanner() {
        scannerView.setVisibility(View.VISIBLE);
        scanning = true;
    }

    /**
     * Hides the tip again 3000 ms later. Calling this twice schedules two hide tasks, and the
     * first one to run hides it.
     */
    public void showTip() {
        tipText.setVisibility(View.VISIBLE);
        tipText.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (tipText != null) {
                    tipText.setVisibility(View.GONE);
                }
            }
        }, 3000);
    }

    @Override
    protected void onViewInflated() {
        super.onViewInflated();
        cameraView = findViewById(R.id.camera_view);
        cameraView.initCamera(-1, context);
        cameraView.setOrientation(0);
        faultList = findViewById(R.id.fault_list);
        faultList.setLayoutManager(new LinearLayoutManager(context));
        groupAdapter = new FaultGroupAdapter();
        faultList.setAdapter(groupAdapter);
        faultContainer = findViewById(R.id.fault_container);
        previewImage = findViewById(R.id.fault_preview_image);
        backButton = findViewById(R.id.fault_back_button);
        scannerView = findViewById(R.id.scanner_view);
        serviceContainer = findViewById(R.id.fault_service_container);
        loadingBar = findViewById(R.id.loading_bar);
        tipText = findViewById(R.id.fault_tip_text);
        hintView = findViewById(R.id.fault_hint_view);
        //挡住背后了的按钮事件
        scannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        flashButton = findViewById(R.id.flash_button);
        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any mode other than 0 is switched to 0, so the button always ends on 0 or 1, the
                // two states updateFlashIcon tells apart.
                if (cameraView.getCameraControl().getFlashMode() == 0) {
                    cameraView.getCameraControl().setFlashMode(1);
                } else {
                    cameraView.getCameraControl().setFlashMode(0);
                }
                updateFlashIcon();
                SensorsTracker.create("appElementClick").putString(AnalyticsEventKeys.Common.pageName, "AI故障识别首页").putString(AnalyticsEventKeys.Common.elementName, "AI故障识别首页—闪光灯").send();
            }
        });
        ImageView view = findViewById(R.id.fault_scan_image);
        // The image's drawable must be an AnimationDrawable for this cast to succeed.
        AnimationDrawable ad = (AnimationDrawable) view.getDrawable();
        ad.start();
    }

    /**
     * Also clears the scanning flag, which re-enables service clicks.
     */
    public void hideScanner() {
        scannerView.setVisibility(View.GONE);
        scanning = false;
    }

    public Camera2View getCameraView() {
        return cameraView;
    }

    /**
     * Sets both the plain visibility and the bar's own hide(); showLoading mirrors this with
     * VISIBLE and show().
     */
    public void hideLoading() {
        loadingBar.setVisibility(View.GONE);
        loadingBar.hide();
    }

    public boolean isScanning() {
        return scanning;
    }

    /**
     * Returns the screen to the live camera state: it clears and hides the preview, hides the
     * hint, overlay and fault container, and refreshes the flash icon. It leaves the scanning
     * flag, loading bar, tip and back button as they are, so service clicks stay blocked until
     * hideScanner runs.
     */
    public void resetView() {
        previewImage.setVisibility(View.GONE);
        previewImage.setImageBitmap(null);
        hintView.setVisibility(View.GONE);
        scannerView.setVisibility(View.GONE);
        faultContainer.setVisibility(View.GONE);
        updateFlashIcon();
    }

    public void setFaultClickListener(FaultClickListener faultClickListener) {
        this.faultClickListener = faultClickListener;
    }

    /**
     * Hands the list to the adapter by reference and redraws all groups; null shows an empty list.
     */
    public void setFaultGroups(List<FaultGroup> data) {
        groupAdapter.setData(data);
    }

    /**
     * Takes a View visibility constant, such as View.VISIBLE or View.GONE, for the fault
     * container.
     */
    public void setHeaderVisibility(int visibility) {
        faultContainer.setVisibility(visibility);
    }

    /**
     * A null list is ignored. Entries are appended without clearing the container, so calling this
     * twice shows each service twice.
     */
    public void showServices(List<Service> list) {
        if (list == null) {
            return;
        }

        for (int i = 0; i < list.size(); i++) {
            addServiceView(list.get(i), i);
        }
    }

    public void showBackButton() {
        backButton.setVisibility(View.VISIBLE);
    }

    public void showLoading() {
        loadingBar.setVisibility(View.VISIBLE);
        loadingBar.show();
    }

    public void showBitmap(Bitmap bitmap) {
        previewImage.setVisibility(View.VISIBLE);
        ImageLoader.loadBitmap(context, bitmap).error(0).placeholder(0).into(previewImage);
    }

    /**
     * The URI is first resolved to a file path by getImagePath, and that path is then loaded as if
     * it were a URL.
     */
    public void showImageUri(Uri uri) {
        previewImage.setVisibility(View.VISIBLE);
        ImageLoader.loadUrl(context, getImagePath(uri)).error(0).placeholder(0).into(previewImage);
    }

    @Override
    public int getBackgroundColor() {
        return R.color.vehicle_tab_bg;
    }

    @Override
    public int getLayoutId2() {
        return R.layout.view_fault_scan;
    }

    /**
     * Shows one FaultGroupHolder per fault group; a null list counts as zero items.
     */
    private class FaultGroupAdapter extends RecyclerView.Adapter<FaultGroupHolder> {

        private List<FaultGroup> groups;

        @Override
        public void onBindViewHolder(@NonNull FaultGroupHolder holder,
                                     int position) {
            holder.bind(groups.get(position));
        }

        @NonNull
        @Override
        public FaultGroupHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                   int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fault_group, parent, false);
            return new FaultGroupHolder(view);
        }

        @Override
        public int getItemCount() {
            return groups == null ? 0 : groups.size();
        }

        public void setData(List<FaultGroup> groups) {
            this.groups = groups;
            notifyDataSetChanged();
        }
    }

    /**
     * Holds one group's title, its paged grid of faults, a page indicator and a more link. The
     * adapter, layout manager and snap helper are created once per holder and reused for every
     * group later bound to it.
     */
    private class FaultGroupHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private RecyclerView itemList;
        private CirclePageIndicator pageIndicator;
        private TextView moreView;

        private FaultItemAdapter adapter;
        private final PagerGridSnapHelper snapHelper;
        private final PagerGridLayoutManager layoutManager;

        public FaultGroupHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title_view);
            itemList = itemView.findViewById(R.id.item_list);
            itemList.setNestedScrollingEnabled(false);
            pageIndicator = itemView.findViewById(R.id.page_indicator);
            moreView = itemView.findViewById(R.id.more_view);
            moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (faultClickListener != null) {
                        faultClickListener.onMoreClick();
                    }
                }
            });
            adapter = new FaultItemAdapter();
            // A grid of 3 rows by 4 columns paging horizontally, so each page holds up to 12
            // faults; 30 faults give 3 pages.
            layoutManager = new PagerGridLayoutManager(3, 4, 1);
            // Keeps the dots in step with the grid: a page change moves the current dot, and a
            // change in page count resizes the row of dots.
            layoutManager.setPageListener(new PagerGridLayoutManager.PageListener() {
                @Override
                public void onPageSelect(int pageIndex) {
                    pageIndicator.setCurrentPage(pageIndex);
                }

                @Override
                public void onPageSizeChanged(int pagerCount) {
                    pageIndicator.setPageCount(pagerCount);
                }
            });
            itemList.setLayoutManager(layoutManager);
            itemList.setAdapter(adapter);
            // Makes flings stop on whole pages.
            snapHelper = new PagerGridSnapHelper();
            snapHelper.attachToRecyclerView(itemList);
            // A static setting of the paging library, so it applies to every grid and is set again
            // each time a holder is created.
            PagerConfig.setMillisecondsPreInch(100.0F);
        }

        public void bind(FaultGroup faultGroup) {
            // Title text and leading icon both come from the group.
            titleView.setText(faultGroup.getName());
            titleView.setCompoundDrawablesWithIntrinsicBounds(faultGroup.getIndicatorDrawable(), null, null, null);
            adapter.setGroup(faultGroup);
            adapter.setGroup(faultGroup);
            // The holder is reused across groups, so the grid and the indicator are moved back to
            // the first page for each new group.
            itemList.scrollToPosition(0);
            pageIndicator.setCurrentPage(0);
            pageIndicator.requestLayout();
        }
    }

    /**
     * Lists the faults of one group, taken from its indicators; a null list counts as zero items.
     */
    private class FaultItemAdapter extends RecyclerView.Adapter<FaultItemHolder> {

        private List<CarFault> faults;

        @Override
        public void onBindViewHolder(@NonNull FaultItemHolder holder, int position) {
            final CarFault fault = faults.get(position);
            holder.bind(fault);
            // A fresh listener is attached on every bind and captures this position's fault, so a
            // recycled holder reports the fault it currently shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (faultClickListener != null) {
                        faultClickListener.onFaultClick(fault);
                    }
                }
            });
        }

        @NonNull
        @Override
        public FaultItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fault, parent, false);
            return new FaultItemHolder(itemView);
        }

        @Override
        public int getItemCount() {
            return faults == null ? 0 : faults.size();
        }

        /**
         * Keeps the group's indicator list by reference and redraws the whole grid.
         */
        public void setGroup(FaultGroup group) {
            this.faults = group.getIndicators();
            notifyDataSetChanged();
        }
    }

    private class FaultItemHolder extends RecyclerView.ViewHolder {

        private ImageView iconView;
        private TextView nameView;

        public FaultItemHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.fault_icon_view);
            nameView = itemView.findViewById(R.id.name_view);
        }

        public void bind(CarFault fault) {
            // The icon is scaled to fit inside the view.
            ImageLoader.loadUrl(context, fault.getIcon()).placeholder(0).error(0).fitCenter().into(iconView);
            nameView.setText(fault.getName());
        }
    }

    /**
     * Receives taps from the fault grids: onFaultClick for one fault, onMoreClick for any group's
     * more link, which passes no group.
     */
    public interface FaultClickListener {

        void onFaultClick(CarFault fault);

        void onMoreClick();
    }

}
