/*
 * Drives a bottom slide-in panel that shows the current oil station and an optional list of nearby
 * stations to pick from. Callers supply stations through updateStations and then call show, which
 * picks one of three layouts. The choice depends on whether the loader reports nearby stations and
 * on how many stations were given. The list opens and closes through toggleExpanded, which keeps
 * the expanded flag in step with the translate animations, and a tap on a list row records a
 * selection in the adapter. Confirming through selectCurrentStation, closing, and opening or
 * closing the list are all reported to the registered listener.
 */
package app.oil.station.message;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.oil.adapter.OilStationAdapter;
import cn.briletia.common.AppContext;
import cn.briletia.common.util.ScreenUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.listener.AnimationEndListener;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.martin.util.ImageLoader;
import cn.briletia.martin.widget.MaxHeightListView;
import cn.briletia.oil.model.OilStation;
import cn.briletia.oil.task.NearbyOilStationLoader;

import com.bumptech.glide.RequestBuilder;

import java.util.ArrayList;
import java.util.List;

public class NearbyStationView extends BaseView implements View.OnClickListener, AdapterView.OnItemClickListener {
    private Activity activity;

    private View panelView;
    private View slidePanel;
    private View hintIconView;
    private View backView;
    private ImageView stationIconView;
    private TextView stationNameView;
    private TextView switchTextView;
    private View nearbyHintView;
    private View detailView;
    private MaxHeightListView stationList;
    private OilStationAdapter adapter;
    private View footerView;

    /**
     * True while the list is open. toggleExpanded flips it after starting an animation, and hide
     * resets it to false.
     */
    private boolean expanded;
    /**
     * When false, a click on the slender text view does not close the panel.
     */
    private boolean closable;

    /**
     * Only its hasNearbyStations answer is used, to choose the show layout and whether
     * toggleExpanded rewrites the switch label.
     */
    private NearbyOilStationLoader locator;

    private NearbyStationListener listener;
    /**
     * Starts empty, so show returns early until updateStations stores a non-empty list. The
     * caller's list is held by reference.
     */
    private List<OilStation> stations = new ArrayList<>();
    /**
     * When false, a click on the close view does nothing instead of confirming the selection.
     */
    private boolean selectable = false;

    public interface NearbyStationListener {
        /**
         * Called when the slide-in animation ends. The station is null when the adapter has no
         * selection, as after the nearby case clears it.
         */
        void onShown(@NonNull List<OilStation> stations, @Nullable OilStation station);

        /**
         * sortStations holds the same stations with the selected one moved to index 0.
         */
        void onStationSelected(@NonNull List<OilStation> sortStations, @NonNull OilStation station);

        void onClose();

        void onCollapsed();

        void onExpanded();
    }

    /**
     * The adapter is created here but attached to the list only in onViewInflated. Methods that
     * touch views must therefore run after inflation.
     */
    public NearbyStationView(Activity activity, NearbyOilStationLoader locator, int stationItemLayoutId) {
        this.activity = activity;
        this.locator = locator;
        this.adapter = new OilStationAdapter(stationItemLayoutId);
    }

    @Override
    protected void onViewInflated() {
        super.onViewInflated();
        slidePanel = findViewById(R.id.station_slide_panel);
        backView = findViewById(R.id.view_close);
        backView.setOnClickListener(this);
        stationIconView = findViewById(R.id.img_station_logo);
        stationNameView = findViewById(R.id.text_station_name);
        switchTextView = findViewById(R.id.text_station_switch);
        switchTextView.setOnClickListener(this);

        stationList = findViewById(R.id.station_nearby_list);
        panelView = findViewById(R.id.station_list_container);

        nearbyHintView = findViewById(R.id.view_station_nearby_hint);
        detailView = findViewById(R.id.layout_station_settings);
        hintIconView = findViewById(R.id.settings_current_station_hint);
        View infoButton = findViewById(R.id.btn_station_info);
        // Only this lookup is null-checked; the other ids are dereferenced directly.
        if (infoButton != null) {
            infoButton.setOnClickListener(this);
        }
        findViewById(R.id.text_oil_station_slender).setOnClickListener(this);
        footerView = findViewById(R.id.oil_station_list_footer);

        // The list's measured height later becomes the slide distance for both the expand and the
        // collapse animations.
        stationList.setMaxVisibleItemCount(3);
        stationList.setAdapter(adapter);
        stationList.setOnItemClickListener(this);
    }

    @Override
    public int getLayoutId2() {
        return R.layout.layout_station_slide;
    }

    @Override
    public void onClick(View l) {
        // Close confirms only when the view is selectable, and the slender text closes only when
        // closable. The info button always slides the panel out, and the switch label toggles the
        // list.
        switch (l.getId()) {
            case R.id.view_close:
                if (selectable) selectCurrentStation();
                break;
            case R.id.btn_station_info:
                animateOut();
                break;
            case R.id.text_station_switch:
                toggleExpanded();
                break;
            case R.id.text_oil_station_slender:
                if (closable) {
                    animateOut();
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // When selectPosition returns false, nothing changes. On success, the header shows the
        // picked station's icon and name, and the detail and back views become visible.
        boolean success = adapter.selectPosition(position);
        if (success) {
            OilStation station = adapter.getSelectedStation();
            ((RequestBuilder) ImageLoader.loadUrl(activity, station.getIcon_url())
                    .placeholder(R.drawable.ic_oil_station_logo_default))
                    .into(stationIconView);
            stationNameView.setText(station.getName());

            detailView.setVisibility(View.VISIBLE);
            backView.setVisibility(View.VISIBLE);
            // Redraws the rows so the new selection shows.
            adapter.notifyDataSetChanged();
        }
    }

    private void collapsePanel() {
        // Slides the panel from its resting place down by the list height in pixels. For example,
        // a 300 px list moves it from 0 to 300 over 400 ms. The list stays visible during the
        // slide and is set to GONE only when the animation ends.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.ABSOLUTE, measureListHeight());
        slidePanel.setAnimation(animation);
        animation.setDuration(400);
        animation.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                slidePanel.clearAnimation();
                stationList.setVisibility(View.GONE);
            }
        });
        animation.start();
    }

    private void expandPanel() {
        // The list is made visible before the animation so it is laid out inside the panel. The
        // panel then starts one list height lower and slides up to 0.
        stationList.setVisibility(View.VISIBLE);
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.ABSOLUTE, measureListHeight(), Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(400);
        slidePanel.clearAnimation();
        slidePanel.startAnimation(animation);
    }

    // Measures the list against the screen size when it has not been laid out yet.
    public int measureListHeight() {
        // A measured height of 0 means the list has not been measured yet. It is then measured
        // with AT_MOST screen bounds, so the result never exceeds the screen height.
        if (stationList.getMeasuredHeight() == 0) {
            int height = View.MeasureSpec.makeMeasureSpec(ScreenUtils.getScreenHeight(activity), View.MeasureSpec.AT_MOST);
            int width = View.MeasureSpec.makeMeasureSpec(ScreenUtils.getScreenWidth(activity), View.MeasureSpec.AT_MOST);
            stationList.measure(width, height);
        }
        return stationList.getMeasuredHeight();
    }

    private void flashTextColor(final TextView tv, @ColorInt int color) {
        // Keeps the current colour so the shared handler can restore it 1000 ms after switching to
        // the flash colour.
        final int oriColor = tv.getCurrentTextColor();
        tv.setTextColor(color);
        AppContext.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                tv.setTextColor(oriColor);
            }
        }, 1000);
    }

    public void selectCurrentStation() {
        OilStation station = adapter.getSelectedStation();
        // With no selection, the listener is not called. Instead the switch label flashes red for
        // a second and the list opens so the user can pick a station.
        if (station == null) {
            flashTextColor(switchTextView, Color.RED);
            if (!expanded) {
                toggleExpanded();
            }
            return;
        }
        if (listener != null) {
            // Selected station goes first in the list handed to the listener
            List<OilStation> ss = new ArrayList<>(stations.size());
            ss.addAll(stations);
            ss.remove(station);
            ss.add(0, station);
            listener.onStationSelected(ss, station);
        }
    }

    public void setClosable(boolean closable) {
        this.closable = closable;
    }

    public void setSelectable(boolean canConfirm) {
        this.selectable = canConfirm;
    }

    public void setFooterVisible(boolean visible) {
        if (footerView != null) {
            footerView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setListener(NearbyStationListener listener) {
        this.listener = listener;
    }

    public void updateStations(List<OilStation> stations, Location center) {
        // Null or empty input is ignored, so the previous stations and header stay in place.
        if (stations == null || stations.isEmpty()) return;
        this.stations = stations;
        // The header always shows the first station, whatever the adapter has selected.
        OilStation station = stations.get(0);
        ((RequestBuilder) ImageLoader.loadUrl(activity, station.getIcon_url())
                .placeholder(R.drawable.ic_oil_station_logo_default))
                .into(stationIconView);
        stationNameView.setText(station.getName());
        adapter.setStations(stations, center);
    }

    public void show() {
        // Nothing happens before updateStations has supplied stations, so onShown never fires with
        // an empty list.
        if (stations.isEmpty()) return;
        slidePanel.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.view_anim_slide_in_bottom);
        animation.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (listener != null) listener.onShown(stations, adapter.getSelectedStation());
            }
        });
        animation.setDuration(300);

        // With nearby stations, the selection is cleared, the hint is shown, the label is
        // left-aligned and the list opens at once. With more than one station, the first station
        // is shown with its details and a centred label that offers a change, and the list stays
        // closed. With a single station, the detail and hint views are hidden.
        if (locator.hasNearbyStations()) {
            adapter.clearSelection();
            nearbyHintView.setVisibility(View.VISIBLE);
            hintIconView.setVisibility(View.VISIBLE);
            switchTextView.setText("附近有多家油站，点击选择");
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) switchTextView.getLayoutParams();
            layoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            switchTextView.setVisibility(View.VISIBLE);
            // This opens the list only while expanded is false. If it is still true, the list
            // closes instead.
            toggleExpanded();
        } else if (stations.size() > 1) {
            backView.setVisibility(View.VISIBLE);
            switchTextView.setText("不在这个油站？点击修改");
            detailView.setVisibility(View.VISIBLE);
            hintIconView.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) switchTextView.getLayoutParams();
            layoutParams.gravity = Gravity.CENTER;
            switchTextView.setVisibility(View.VISIBLE);
        } else {
            detailView.setVisibility(View.GONE);
            hintIconView.setVisibility(View.GONE);
            backView.setVisibility(View.VISIBLE);
        }

        // The slide-in runs on the inner container, while the outer slidePanel was already made
        // visible above.
        panelView.startAnimation(animation);
    }

    public void animateOut() {
        // hide runs only when the slide-out ends, so onClose follows the animation.
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.view_anim_slide_out_bottom);
        animation.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                hide();
            }
        });
        slidePanel.startAnimation(animation);
    }

    /**
     * Hides at once with no animation and resets expanded, so the next toggle opens the list. Each
     * call notifies onClose.
     */
    public void hide() {
        slidePanel.setVisibility(View.GONE);
        stationList.setVisibility(View.GONE);
        expanded = false;
        if (listener != null) listener.onClose();
    }

    private void toggleExpanded() {
        Drawable drawable;
        // When open, it shows the collapse icon and collapses; when closed, it shows the expand
        // icon and expands. The label is rewritten only when there are no nearby stations, which
        // keeps the nearby prompt in place.
        if (expanded) {
            drawable = activity.getResources().getDrawable(R.drawable.ic_btn_station_collapse);
            collapsePanel();
            if (!locator.hasNearbyStations()) switchTextView.setText("不在这个油站？点击修改");
            if (listener != null) listener.onCollapsed();
        } else {
            drawable = activity.getResources().getDrawable(R.drawable.ic_btn_station_expand);
            expandPanel();
            if (!locator.hasNearbyStations()) switchTextView.setText("选择您当前所在油站");
            if (listener != null) listener.onExpanded();
        }
        switchTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        // Flipped after the animation has started. A collapse still hides the list later, in its
        // end callback.
        expanded = !expanded;
    }
}
