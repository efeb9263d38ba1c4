/*
 * Edits a batch of images one at a time. A thumbnail strip picks the current item, and a crop
 * widget shows that item's filtered bitmap and crop state. Slide-up panels hold the filter choices
 * and a crop seek bar with a ratio picker. Each switch, seek change and explicit save copies the
 * crop widget's state and captured bitmap back into the current item, and the confirm button stays
 * disabled until every item reports processed. onViewInflated must run before setItems, because
 * selecting the first item uses the filter adapter built there, and the filter and seek callbacks
 * expect an item to be selected.
 */
package cn.briletia.dianping.graphic.imagelib.view;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.briletia.dianping.graphic.cameralibrary.engine.model.AspectRatio;
import cn.briletia.dianping.graphic.imagelib.adapter.FilterAdapter;
import cn.briletia.dianping.graphic.imagelib.adapter.ImageThumbAdapter;
import cn.briletia.dianping.graphic.imagelib.model.ImageItem;
import cn.briletia.dianping.graphic.imagelib.widget.CropImageView;
import cn.briletia.dianping.graphic.imagelib.widget.RatioImageView;
import cn.briletia.martin.R;
import cn.briletia.martin.listener.AnimationEndListener;
import cn.briletia.martin.mvp.view.base.BaseView;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.insfilter.GPUImageFilterTools;

public class CropEditView extends BaseView implements FilterAdapter.OnFilterSelectedListener {
    private RecyclerView thumbList;
    private CropImageView cropView;
    private RatioImageView ratioView;
    private RecyclerView filterList;
    private TextView confirmButton;
    private ImageView cropButton;
    private ImageView filterButton;
    private AppCompatSeekBar seekBar;
    private RelativeLayout cropPanel;
    private RelativeLayout filterPanel;
    /**
     * Assigned before the thumbnail list is built, since the first selection already counts over
     * it in updateConfirmState.
     */
    private List<ImageItem> items;
    private FilterAdapter filterAdapter;
    private ImageThumbAdapter thumbAdapter;
    private OnImageUpdatedListener listener;
    private ImageItem currentItem;
    private Context context;
    /**
     * Index of currentItem in the thumbnail list, reported to the listener when the user moves to
     * another thumbnail.
     */
    private int selectedPosition = 0;

    public CropEditView(Context context) {
        this.context = context;
    }

    // Confirm stays disabled while any image is still unprocessed
    private void updateConfirmState() {
        // Counts down from the list size once per processed item. With 3 items and 1 processed, 2
        // remain and the button shows that number plus the pending label, while 0 enables it. An
        // empty list enables it at once.
        int size = items.size();
        for (ImageItem item : items) {
            if (item.isProcessed()) size--;
        }
        if (size > 0) {
            confirmButton.setEnabled(false);
            confirmButton.setText(size + "张待处理");
        } else {
            confirmButton.setEnabled(true);
            confirmButton.setText("完成");
        }
    }

    private void slideOutAndHide(final View view) {
        // Moves the view down from its place by the parent's full height. It stays VISIBLE during
        // the 300 ms slide and becomes GONE only when the animation ends.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 1.0f);
        animation.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                view.setVisibility(View.GONE);
            }
        });
        animation.setDuration(300);
        animation.setInterpolator(new DecelerateInterpolator());
        view.startAnimation(animation);
    }

    private void slideInAndShow(View view) {
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 1, Animation.RELATIVE_TO_PARENT, 0.0f);
        animation.setDuration(300);
        animation.setInterpolator(new DecelerateInterpolator());
        // Visibility is set before starting, so the slide up from one parent height below is
        // actually drawn.
        view.setVisibility(View.VISIBLE);
        view.startAnimation(animation);
    }

    private void setupFilterList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        filterList.setLayoutManager(layoutManager);
        filterAdapter = new FilterAdapter();
        filterList.setAdapter(filterAdapter);
        filterAdapter.setOnFilterSelectedListener(this);
    }

    private void setupThumbList(List<ImageItem> list) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        thumbList.setLayoutManager(layoutManager);
        thumbAdapter = new ImageThumbAdapter(context, list);
        thumbList.setAdapter(thumbAdapter);
        thumbAdapter.setOnItemClickListener(new ImageThumbAdapter.OnThumbSelectedListener() {
            @Override
            public void onItemClicked(int position, ImageItem item) {
                // Reports the outgoing item and index before selectItem replaces them. Its crop is
                // saved only afterwards inside selectItem, so the listener gets the state from the
                // last save. Tapping the already selected thumbnail still reports it.
                if (listener != null) {
                    listener.onImageUpdated(selectedPosition, currentItem);
                }
                selectItem(position, item);
            }
        });
        // A null or empty list selects nothing and leaves currentItem null.
        if (list != null && list.size() > 0) {
            selectItem(0, list.get(0));
        }
    }

    /**
     * Swaps the crop panel for the filter panel, animating only panels whose visibility actually
     * changes, so repeated taps do not restart a slide.
     */
    private void showFilterPanel() {
        if (cropPanel.getVisibility() == View.VISIBLE)
            slideOutAndHide(cropPanel);
        if (filterPanel.getVisibility() != View.VISIBLE)
            slideInAndShow(filterPanel);
    }

    /**
     * Does the same as showFilterPanel with the two panels swapped.
     */
    private void showCropPanel() {
        if (filterPanel.getVisibility() == View.VISIBLE)
            slideOutAndHide(filterPanel);
        if (cropPanel.getVisibility() != View.VISIBLE)
            slideInAndShow(cropPanel);
    }

    private void selectItem(int position, ImageItem item) {
        // Stores the outgoing item's crop before the crop widget is reloaded; this is skipped on
        // the first selection.
        if (currentItem != null) {
            saveCropState();
        }
        currentItem = item;
        selectedPosition = position;
        cropView.setImageBitmap(item.getFilteredBitmap());
        cropView.setCropState(currentItem.getCropState());
        // Saving right after loading captures a cropped bitmap for the new item at once, from its
        // restored crop state.
        saveCropState();
        updateConfirmState();
        // Highlights the item's stored filter; filterAdapter must already exist from
        // onViewInflated.
        filterAdapter.selectFilter(item.getFilterType());
    }

    @Override
    public void onFilterSelected(GPUImageFilterTools.FilterType type) {
        // Changes the displayed bitmap but not the item's saved cropped bitmap, which the next
        // saveCropState refreshes.
        currentItem.setFilterType(type);
        cropView.setImageBitmap(currentItem.getFilteredBitmap());
    }

    @Override
    protected void onViewInflated() {
        super.onViewInflated();
        cropView = findViewById(R.id.cropView);
        ratioView = findViewById(R.id.ratioView);
        confirmButton = findViewById(R.id.confirmButton);
        filterList = findViewById(R.id.filterList);
        thumbList = findViewById(R.id.thumbList);
        cropButton = findViewById(R.id.cropButton);
        filterButton = findViewById(R.id.filterButton);
        seekBar = findViewById(R.id.seekBar);
        cropPanel = findViewById(R.id.cropPanel);
        filterPanel = findViewById(R.id.filterPanel);

        cropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCropPanel();
            }
        });
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterPanel();
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Also runs for programmatic changes because fromUser is not checked. It stores
                // the progress and re-captures the crop on each step.
                currentItem.setProgress(progress);
                saveCropState();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        ratioView.setOnRatioSelectedListener(new RatioImageView.OnRatioSelectedListener() {
            @Override
            public void onRatioSelected(AspectRatio ratio) {
                // Maps each ratio to a crop mode as written: RATIO_1_1 goes to setFreeRatio,
                // RATIO_4_3 goes to setRatio4x3, and any other value goes to setLockedRatio.
                if (ratio == AspectRatio.RATIO_1_1) {
                    cropView.setFreeRatio();
                } else if (ratio == AspectRatio.RATIO_4_3) {
                    cropView.setRatio4x3();
                } else {
                    cropView.setLockedRatio();
                }
            }
        });

        setupFilterList();
    }

    public void hideFilterPanel() {
        if (filterPanel.getVisibility() == View.VISIBLE)
            slideOutAndHide(filterPanel);
    }

    public void hideCropPanel() {
        if (cropPanel.getVisibility() == View.VISIBLE)
            slideOutAndHide(cropPanel);
    }

    public boolean hidePanelIfVisible() {
        // Hides at most one panel per call, checking the filter panel first. It returns true when
        // a panel was hidden and false when both were already hidden.
        if (filterPanel.getVisibility() == View.VISIBLE) {
            slideOutAndHide(filterPanel);
            return true;
        }
        if (cropPanel.getVisibility() == View.VISIBLE) {
            slideOutAndHide(cropPanel);
            return true;
        }

        return false;
    }

    public void saveCropState() {
        // Does nothing before the first selection. Otherwise it copies both the crop state and a
        // fresh capture, which selectItem later restores the state from.
        if (currentItem != null) {
            currentItem.setCropState(cropView.getCropState());
            currentItem.setCroppedBitmap(cropView.captureBitmap());
        }
    }

    public void setOnImageUpdatedListener(OnImageUpdatedListener listener) {
        this.listener = listener;
    }

    public void setItems(List<ImageItem> items) {
        // Replaces the list and rebuilds the thumbnail adapter. Any previous currentItem is saved
        // and then replaced by item 0.
        this.items = items;
        setupThumbList(items);
    }

    @Override
    public int getLayoutId2() {
        return R.layout.view_crop_edit;
    }

    /**
     * Receives the position and item being left when another thumbnail is tapped.
     */
    public interface OnImageUpdatedListener {
        void onImageUpdated(int position, ImageItem item);
    }
}
