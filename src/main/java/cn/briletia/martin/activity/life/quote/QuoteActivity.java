/*
 * Shows a two-tab car quote screen that swaps a brand-browsing fragment and a vehicle-selection
 * fragment in one container, with a text strip above them that rotates recent quote records. A
 * poller started in onStart and stopped in onStop delivers records to onNewRecordArrived. Those
 * records go into a capped queue that showNextRecord steps through every five seconds, and it
 * re-posts itself through a shared Handler. The brand fragment calls back with ads and filters,
 * which are passed to the selection fragment.
 */
package cn.briletia.martin.activity.life.quote;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cn.briletia.common.AppContext;
import cn.briletia.common.util.ScreenUtils;
import cn.briletia.common.util.TimeUtils3;
import cn.briletia.core.R;
import cn.briletia.martin.activity.base.BaseActivity;
import cn.briletia.martin.activity.quote.QuoteGarageActivity;
import cn.briletia.martin.model.json.carquoter.CarQuoteAd;
import cn.briletia.martin.model.beans.life.quote.CarQuoteLatestInfo;
import cn.briletia.martin.model.beans.life.quote.CarQuoteRecord;
import cn.briletia.martin.model.beans.life.quote.FiltersResponse;
import cn.briletia.martin.servicelog.LogManager;
import cn.briletia.martin.util.FixedSizePriorityQueue;

import java.util.Calendar;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class QuoteActivity extends BaseActivity implements CarQuoteRecordPoller.OnNewRecordListener, CarBrandFragment.CarQuoteInfoListener, CarBrandFragment.VehicleFiltersListener {
    /**
     * Caps both the capacity of the record queue and the length of the rotation cycle.
     */
    private static final int MAX_RECORD_SIZE = 20;
    /**
     * Delay in milliseconds between two rotated records.
     */
    private static final int ROTATE_INTERVAL = 5000;

    private TextView tvTabAutoHome;
    private TextView tvTabDidi;
    private TextSwitcher tsAdvertisement;
    private CarBrandFragment carBrandFragment;
    private SelectVehicleFragment selectVehicleFragment;
    private CarQuoteRecordPoller quoteDataManager;
    private FixedSizePriorityQueue<CarQuoteRecord> records;
    /**
     * Position within the queue's iteration order of the next record to display; wraps back to 0
     * at the end of the cycle.
     */
    private int recordIndex;
    private Handler handler;
    /**
     * Posted through handler so each displayed record schedules the next one.
     */
    private Runnable rotateRunnable = new Runnable() {
        @Override
        public void run() {
            showNextRecord();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogManager.getInstance(this).logEvent("1128");

        quoteDataManager = new CarQuoteRecordPoller(this);
        handler = new Handler();
        // switchFragment uses the fragments and tab views that initViews creates, so they must
        // exist by this point; this opens the brand tab first.
        switchFragment(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Polling runs only while the activity is started, with this activity as the listener for
        // new records.
        quoteDataManager.startPolling(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        quoteDataManager.stopPolling();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_quote;
    }

    @Override
    protected void initViews() {
        tvTabAutoHome = findViewById(R.id.tv_tab_left);
        tvTabDidi = findViewById(R.id.tv_tab_right);

        tsAdvertisement = findViewById(R.id.ts_record);
        tsAdvertisement.setBackgroundColor(getResources().getColor(R.color.hex_eff1f6));
        tsAdvertisement.setInAnimation(AppContext.getContext(), R.anim.slide_in_from_bottom);
        tsAdvertisement.setOutAnimation(AppContext.getContext(), R.anim.slide_out_to_top);
        // A TextSwitcher alternates between two child views, so exactly two are created; each
        // setText fills the hidden one and animates it in.
        for (int i = 0; i < 2; i++) {
            View view = createSwitcherView();
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
            if (layoutParams == null) {
                // createSwitcherView sets no layout params, so each child gets a centred frame
                // 25dp tall.
                layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        ScreenUtils.dpToPx(this, 25f));
                layoutParams.gravity = Gravity.CENTER;
            }
            tsAdvertisement.addView(view, i, layoutParams);
        }

        carBrandFragment = (CarBrandFragment) Fragment.instantiate(this, CarBrandFragment.class.getName(),
                getIntent().getExtras());
        selectVehicleFragment = (SelectVehicleFragment) Fragment.instantiate(this, SelectVehicleFragment.class.getName(),
                getIntent().getExtras());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_nav_back:
                super.onClick(v);
                break;
            case R.id.tv_garage:
                LogManager.getInstance(this).logEvent("1131");
                startActivity(new Intent(this, QuoteGarageActivity.class));
                break;
            case R.id.tv_tab_left:
                LogManager.getInstance(this).logEvent("1129");
                switchFragment(true);
                break;
            case R.id.tv_tab_right:
                LogManager.getInstance(this).logEvent("1130");
                switchFragment(false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // A back press first closes the brand fragment's drawer while that tab is showing; only
        // otherwise does it leave the screen.
        if (!carBrandFragment.isHidden() && carBrandFragment.isDrawerOpen()) {
            carBrandFragment.closeDrawer();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onNewRecordArrived(List<CarQuoteRecord> rs) {
        if (records == null) {
            // Created lazily on the first batch, and its comparator ranks a higher record_id ahead
            // of a lower one.
            records = new FixedSizePriorityQueue<>(MAX_RECORD_SIZE, new Comparator<CarQuoteRecord>() {
                @Override
                public int compare(CarQuoteRecord lhs, CarQuoteRecord rhs) {
                    return rhs.getRecord_id() - lhs.getRecord_id();
                }
            });
        }
        records.addAll(rs);
        // Each new batch restarts the rotation from the first position.
        recordIndex = 0;
        // Drops the pending rotation before showNextRecord posts a fresh one, so two chains never
        // run together and halve the interval.
        handler.removeCallbacks(rotateRunnable);
        showNextRecord();
    }

    @Override
    public void onCarQuoteLatestInfoChanged(CarQuoteLatestInfo latestInfo) {
        for (CarQuoteAd ad : latestInfo.getAds()) {
            // Only ads at position 1 reach the selection fragment; if several match, the last one
            // in the list is kept.
            if (ad.getPosition() == 1) {
                selectVehicleFragment.setAd(ad);
            }
        }
    }

    @Override
    public void onSelectVehicleFiltersLoaded(FiltersResponse filters) {
        // Null filters are ignored, so the selection fragment keeps whatever it had.
        if (filters != null && selectVehicleFragment != null) {
            selectVehicleFragment.setFilters(filters);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears every pending post, including the rotation, so nothing updates the views after
        // destruction.
        handler.removeCallbacksAndMessages(null);

        quoteDataManager.destroy();
    }

    private View createSwitcherView() {
        TextView v = new TextView(this);
        v.setBackgroundColor(getResources().getColor(R.color.hex_eff1f6));
        v.setGravity(Gravity.CENTER);
        // Density times 5 gives about 5dp of vertical padding in pixels.
        int padding = (int) (ScreenUtils.getDensity(this) * 5f);
        int leftMargin = ScreenUtils.dpToPx(this, 5f);
        v.setPadding(0, padding, 0, padding);
        v.setCompoundDrawablePadding(leftMargin);
        v.setCompoundDrawablesWithIntrinsicBounds(R.drawable.quote_ad_icon, 0, 0, 0);
        v.setTextColor(getResources().getColor(R.color.text_color_minor));
        v.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f);
        v.setSingleLine();
        return v;
    }

    private void showNextRecord() {
        if (records == null || records.isEmpty()) {
            return;
        }

        // Advance to the record at the current rotation position
        Iterator<CarQuoteRecord> iterator = records.iterator();
        // Skips recordIndex entries, in the queue's iterator order, to reach the current record;
        // the loop also stops if the iterator runs out.
        for (int i = recordIndex; iterator.hasNext() && i > 0; i--) {
            iterator.next();
        }
        CarQuoteRecord CarQuoteRecord = iterator.next();

        // create_time is multiplied by 1000, so it is read as seconds and turned into
        // milliseconds.
        String time = formatRecordTime(CarQuoteRecord.getCreate_time() * 1000L);
        tsAdvertisement.setText(time + CarQuoteRecord.getSummary());

        recordIndex++;
        // Wraps at the smaller of the cap and the current size; with 3 records the index runs 0,
        // 1, 2, 0.
        if (recordIndex >= Math.min(MAX_RECORD_SIZE, records.size())) {
            recordIndex = 0;
        }

        handler.postDelayed(rotateRunnable, ROTATE_INTERVAL);
        // The strip becomes visible only once there is a record to show.
        if (tsAdvertisement.getVisibility() != View.VISIBLE) {
            tsAdvertisement.setVisibility(View.VISIBLE);
        }
    }

    private void styleTab(TextView tab, boolean selected) {
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, selected ? 17f : 15f);
        tab.setTextColor(getResources().getColor(selected ? R.color.text_color_emphasis : R.color.text_color_additional));
    }

    /**
     * Exactly one tab is emphasised, with 17sp text against 15sp for the other.
     */
    private void updateTabHighlight(boolean leftSelected) {
        styleTab(tvTabAutoHome, leftSelected);
        styleTab(tvTabDidi, !leftSelected);
    }

    private void switchFragment(boolean showLeftFragment) {
        Fragment showing;
        Fragment hiding;
        if (showLeftFragment) {
            showing = carBrandFragment;
            hiding = selectVehicleFragment;
        } else {
            showing = selectVehicleFragment;
            hiding = carBrandFragment;
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // A fragment is added on its first showing and merely shown after that, so each of the two
        // is attached to fl_fragments once; the first switch to the right tab adds
        // selectVehicleFragment and hides carBrandFragment.
        if (!showing.isVisible()) {
            if (!showing.isAdded()) {
                ft.add(R.id.fl_fragments, showing);
            } else {
                ft.show(showing);
            }

            if (showing == selectVehicleFragment) {
                LogManager.getInstance(this).logEvent("1165");
            }
        }
        if (hiding.isVisible()) {
            ft.hide(hiding);
        }
        // Allowing state loss lets a tab switch commit even after the activity's state has been
        // saved, at the cost of that change possibly not being restored.
        ft.commitAllowingStateLoss();
        updateTabHighlight(showLeftFragment);
    }

    // Formats the record time relative to now, followed by a full-width comma
    private String formatRecordTime(final long pictureTimestamp) {
        String time;
        long currentTimestamp = System.currentTimeMillis();

        Calendar curCal = Calendar.getInstance();
        Calendar picCal = Calendar.getInstance();
        curCal.setTimeInMillis(currentTimestamp);
        picCal.setTimeInMillis(pictureTimestamp);

        // The year check comes first, so a record from late in the previous year shows a full date
        // even if it is under a day old.
        if (curCal.get(Calendar.YEAR) != picCal.get(Calendar.YEAR)) {
            time = TimeUtils3.formatWithPattern("yyyy年MM月dd日", pictureTimestamp) + "，";
        } else {
            int minutesBetween = (int) TimeUtils3.minutesBetween(currentTimestamp, pictureTimestamp);
            long hoursBetween = TimeUtils3.hoursBetween(currentTimestamp, pictureTimestamp);
            int daysBetween = TimeUtils3.daysBetween(currentTimestamp, pictureTimestamp);
            if (daysBetween > 3) {
                time = TimeUtils3.formatWithPattern("MM月dd日", pictureTimestamp) + "，";
            } else if (daysBetween > 0) {
                time = daysBetween == 1 ? "昨天，" : daysBetween + "天前，";
            } else if (hoursBetween > 0) {
                time = hoursBetween + "小时前，";
            } else {
                // Zero or fewer minutes still reads as one minute ago, so the label never shows
                // zero minutes.
                time = minutesBetween > 0 ? minutesBetween + "分钟前，" : "1分钟前，";
            }
        }

        return time;
    }
}
