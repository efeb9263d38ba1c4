/*
 * Shows one fuel station's details. The station id comes from the launching intent, and
 * FetchStationTask fetches the station while the loading frame is shown. bindStation then fills
 * the name, address, distance, fuel list, discounts, banner, comment previews and item grid from
 * the stored station field. Comment previews are bound once in onCreate while station is still
 * null, which hides that section, and again on every bindStation. A data listener and an
 * activity-tracker callback are registered in onCreate and removed in onDestroy, and returning
 * from the comment page starts a fresh fetch.
 */
package cn.briletia.martin.activity.refuel;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.briletia.common.location.Location;
import cn.briletia.location.locate.LocationProvider;
import cn.briletia.common.util.ScreenUtils;
import cn.briletia.common.widget.AsyncImageView;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.BaseActivity3;
import cn.briletia.martin.activity.DialogBuilder;
import cn.briletia.martin.activity.SafePointActivity;
import cn.briletia.martin.activity.ScannerActivity;
import cn.briletia.martin.activity.wallet.MyMembershipActivity;
import cn.briletia.martin.analytics.Analytics;
import cn.briletia.martin.model.json.oil.OilStation;
import cn.briletia.martin.model.json.oil.OilStationComment;
import cn.briletia.martin.model.json.oil.OilStationDiscountInfo;
import cn.briletia.martin.model.json.oil.OilStationImage;
import cn.briletia.martin.task.oil.FetchStationTask;
import cn.briletia.martin.util.ActivityTracker;
import cn.briletia.martin.util.MapUtils;
import cn.briletia.martin.util.TimeUtils;
import cn.briletia.martin.util.analytics.EventTracker;
import cn.briletia.martin.widget.CompactGridView;
import cn.briletia.martin.widget.LoadingFrameLayout;
import cn.briletia.martin.widget.SpaceItemDecoration;
import cn.briletia.martin.widget.loopviewpager.LoopViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 详情界面
 */
public class OilStationDetailActivity extends BaseActivity3 {
    /**
     * Read from the launching intent, and 0 when the extra is absent; it is passed both to the
     * fetch task and to the comment page.
     */
    private int stationId;
    /**
     * Null until a fetch delivers it; bindStation does nothing while it is null, and bindComments
     * hides the comment section.
     */
    OilStation station;

    //    用于显示轮播图
    View bannerLayout;
    //    自动轮播器
    Runnable bannerAutoScroll = new BannerScrollRunnable(this);
    //    轮播延迟时间
    private final int bannerDelayMillis = 3000;
    LoopViewPager bannerPager;
    BannerAdapter bannerAdapter = new StationBannerAdapter(this);

    LoadingFrameLayout loadingFrame;

    private View vipBadge;
    private LinearLayout discountLayout;
    private TextView orderCountText;

    /**
     * Copied from the station's total comment count in bindComments, so it can exceed the number
     * of previews shown; it is forwarded to the comment page.
     */
    private int commentCount;

    //    最多预览评论总数
    private final int commentPreviewCount = 2;
    //    评论预览视图
    View[] previewViews = new View[commentPreviewCount];
    private View commentSection;
    private ViewGroup commentContainer;
    private View commentMoreButton;
    private View noCommentsView;
    private TextView commentCountText;
    private TextView vipSummaryText;
    private View itemsSection;

    /**
     * Same value as the literal 10 that openCommentPage passes to startActivityForResult, so
     * onActivityResult recognises the comment page's return.
     */
    private final int commentRequestCode = 10;

    private final int maxItemViews = 10;
    View[] itemViews = new View[maxItemViews];

    ImageView oilMoreIcon;

    private TextView stationName;
    private TextView distanceText;
    private TextView addressText;
    private RecyclerView serviceList;
    private ServiceAdapter serviceAdapter;

    private OilItemAdapter itemAdapter;


    @Override
    protected int getLayoutResId() {
        return R.layout.oil_activity_station_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // loadStationDetail uses loadingFrame, so this order relies on initViews having already
        // run inside super.onCreate.
        super.onCreate(savedInstanceState);

        stationId = getIntent().getIntExtra("extra_oil_station_id", 0);

        loadStationDetail();
        // Runs before any station is loaded, so this call only hides the comment section until the
        // fetch completes.
        bindComments();
        startListening();
    }

    @Override
    protected void initViews() {
        super.initViews();

        setTitle("加油站详情");
        loadingFrame = (LoadingFrameLayout) findViewById(R.id.loading_frame);

        findViewById(R.id.button_prompt).setOnClickListener(this);
        itemsSection = findViewById(R.id.oil_item_section);
        CompactGridView itemGrid = (CompactGridView) findViewById(R.id.oil_item_grid);
        itemAdapter = new OilItemAdapter(this);
        itemGrid.setAdapter(itemAdapter);

        orderCountText = (TextView) findViewById(R.id.text_order_count);

        discountLayout = (LinearLayout) findViewById(R.id.discount_layout);

        findViewById(R.id.button_pay_direct).setOnClickListener(this);

        stationName = (TextView) findViewById(R.id.text_station_name);
        addressText = (TextView) findViewById(R.id.text_address);
        distanceText = (TextView) findViewById(R.id.text_distance);

        vipBadge = findViewById(R.id.text_vip_badge);

        commentContainer = (ViewGroup) findViewById(R.id.pre_oil_comment_container);
        commentMoreButton = findViewById(R.id.text_more_comments);
        noCommentsView = findViewById(R.id.text_no_comments);
        commentCountText = (TextView) findViewById(R.id.comment_count_text);
        commentSection = findViewById(R.id.comment_section);

        vipSummaryText = (TextView) findViewById(R.id.vip_summary_text);

        bannerLayout = findViewById(R.id.aad_image_layout);
        bannerPager = (LoopViewPager) findViewById(R.id.aad_image_pager);
        bannerPager.setScrollDuration(600);
        bannerPager.setOnPageChangeListener(new BannerPageChangeListener(this));

        serviceList = (RecyclerView) findViewById(R.id.service_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        serviceList.setLayoutManager(layoutManager);
        // Converts 15 dp to pixels, e.g. density 2.0 gives 30 px between service items.
        int spacing = (int) (ScreenUtils.getDensity(this) * 15f);
        serviceList.addItemDecoration(new SpaceItemDecoration(0, spacing));
        serviceAdapter = new ServiceAdapter(this);
        serviceList.setAdapter(serviceAdapter);

        oilMoreIcon = (ImageView) findViewById(R.id.iv_more_icon);

        findViewById(R.id.button_address_detail).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_pay_direct:
                // Both analytics systems record the tap before the scanner flow is opened.
                Analytics.getInstance(this).onEvent("1068");
                EventTracker.onEvent(OilStationDetailActivity.this, "OIL_STATION_SCAN");
                openSafePoint();
                break;
            case R.id.text_vip_badge:
                openMembership();
                break;
            case R.id.button_prompt:
                showPromptDialog();
                break;
            case R.id.text_more_comments:
            case R.id.text_no_comments:
                openCommentPage();
                break;
            case R.id.button_address_detail:
                openAddressDetail();
                break;
            default:
                super.onClick(v);
        }
    }


    /**
     * Kept in a field so that the instance registered in startListening is the same one
     * stopListening removes.
     */
    private DataListener dataListener = new StationDataListener(this);

    private void startListening() {
        OilDataManager.getInstance().register(dataListener, 10);
        registerTracker();
    }

    private void stopListening() {
        OilDataManager.getInstance().unregister(dataListener);
        ActivityTracker.unregister(this.getComponentName().getClassName());
    }

    @Override
    protected void onDestroy() {
        // Undoes both registrations made in onCreate, so the data manager and tracker stop holding
        // this activity.
        super.onDestroy();
        stopListening();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads whatever result code the comment page returns, so a newly posted comment shows
        // up in the previews and the count.
        if (commentRequestCode == requestCode) {
            loadStationDetail();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    final void loadStationDetail() {
        FetchStationTask task = new FetchStationTask(this, stationId);
        // The task's own progress UI is turned off because the loading frame shows the loading
        // state instead.
        task.setShowProgress(false);
        task.setCallback(new StationFetchCallback(this, task));
        loadingFrame.showLoading();
        task.execute();
    }


    private void showPromptDialog() {
        new ConfirmDialog(this).show();
    }

    private void openMembership() {
        Intent intent = new Intent(this, MyMembershipActivity.class);
        startActivity(intent);
    }

    private void openCommentPage() {
        Intent intent = new Intent(this, OilStationCommentActivity.class);
        intent.putExtra("extra_oil_station_id", stationId);
        intent.putExtra("extra_comment_count", commentCount);
        // Reads station directly; the comment buttons sit inside the comment section, which
        // bindComments shows only once station is set.
        intent.putExtra("extra_user_comment_status", station.getUser_comment_status());
        startActivityForResult(intent, 10);
    }

    private void openSafePoint() {
        Intent intent = new Intent(this, SafePointActivity.class);
        intent.putExtra("extra_intent_class", ScannerActivity.class);
        startActivity(intent);
    }

    private void openAddressDetail() {
        Analytics.getInstance(this).onEvent("1174");
        // The analytics event is logged even before data arrives, but the address screen opens
        // only once a station has been loaded.
        if (station != null) {
            Intent intent = new Intent(this, StationAddressDetailActivity.class);
            intent.putExtra("extra_gas_station_data", station);
            startActivity(intent);
        }
    }

    final void bindStation() {
        if (station != null) {

            // Shows the "more" icon only for four or more fuels, e.g. 3 fuels hide it and 4 show
            // it.
            if (station.getOils() != null && station.getOils().size() >= 4) {
                oilMoreIcon.setVisibility(View.VISIBLE);
            } else {
                oilMoreIcon.setVisibility(View.GONE);
            }
            serviceAdapter.setOils(station.getOils());

            orderCountText.setText("成交" + station.getOrder_count() + "单");
            stationName.setText(station.getName());
            addressText.setText(station.getAddress());
            vipBadge.setVisibility(station.isVip_privilege_available() ? View.VISIBLE : View.GONE);
            vipSummaryText.setText(station.getVip_summary());

            // Without a last known location, the distance view is made invisible but keeps its
            // space in the layout.
            Location location = LocationProvider.getInstance(this).getLastLocation();
            if (location == null) {
                distanceText.setVisibility(View.INVISIBLE);
            } else {
                distanceText.setVisibility(View.VISIBLE);
                String distance = MapUtils.getDistanceText(location.getLatitude(), location.getLongitude(),
                        station.getLatitude(), station.getLongitude());
                distanceText.setText(distance);
            }

            bindDiscounts();
            // Scrolling is re-enabled first because an earlier bind with a single image may have
            // disabled it.
            bannerPager.setScrollingEnable(true);
            List<OilStationImage> banner = new ArrayList<>();
            banner.addAll(station.getBanner());
            if (banner.isEmpty()) {
                // This empty placeholder makes the adapter show its default image, and it means
                // the list holds at least one entry from here on.
                banner.add(new OilStationImage()); // 为了显示默认图片
            }
            bannerAdapter.setImages(banner);
            bannerPager.setAdapter(bannerAdapter);
            bannerPager.setCurrentItem(0);
            if (banner.isEmpty()) {
                bannerLayout.setVisibility(View.GONE);
            } else {
                bannerLayout.setVisibility(View.VISIBLE);
            }
            // With one image, e.g. only the placeholder, swiping is turned off.
            if (banner.size() <= 1) {
                bannerPager.setScrollingEnable(false);
            }

            bindComments();

            // Removing the pending callback first keeps repeated binds, such as the reload after
            // the comment page, from stacking several auto-scroll timers.
            handler.removeCallbacks(bannerAutoScroll);
            handler.postDelayed(bannerAutoScroll, bannerDelayMillis);

            // A null or empty item list hides the whole item section instead of showing an empty
            // grid.
            if (station.getItems() == null || station.getItems().size() <= 0) {
                itemsSection.setVisibility(View.GONE);
            } else {
                itemsSection.setVisibility(View.VISIBLE);
                itemAdapter.setItems(station.getItems());
            }
        }
    }

    private void bindComments() {
        if (station == null) {
            commentSection.setVisibility(View.GONE);
        } else {
            List<OilStationComment> comments = station.getComments();
            commentSection.setVisibility(View.VISIBLE);
            boolean hasComments = comments.size() > 0;
            String countFormat = this.getString(R.string.station_comment_count);

            commentCount = station != null ? station.getComment_count() : 0;
            commentCountText.setText(String.format(countFormat, commentCount));

            // With no comments, the container and the "more" button are hidden and the no-comments
            // view, which also opens the comment page, is shown.
            commentContainer.setVisibility(hasComments ? View.VISIBLE : View.GONE);
            commentMoreButton.setVisibility(hasComments ? View.VISIBLE : View.GONE);
            noCommentsView.setVisibility(hasComments ? View.GONE : View.VISIBLE);

            // Caps the previews at commentPreviewCount, e.g. 5 comments give 2 previews and 1
            // comment gives 1.
            int count = Math.min(comments.size(), commentPreviewCount);
            // Old previews are cleared first so that a reload replaces them instead of appending.
            commentContainer.removeAllViews();
            for (int i = 0; i < count; i++) {
                View v = createCommentView(comments.get(i));
                if (v != null) {
                    commentContainer.addView(v);
                }
            }
        }
    }

    private void bindDiscounts() {
        List<OilStationDiscountInfo> discountInfos = station.getDiscount_info();
        // Earlier discount rows are cleared so that rebinding after a reload does not duplicate
        // them.
        discountLayout.removeAllViews();
        if (discountInfos == null || discountInfos.size() == 0) {
            discountLayout.setVisibility(View.GONE);
        } else {
            discountLayout.setVisibility(View.VISIBLE);

            for (OilStationDiscountInfo info : discountInfos) {
                // Invalid entries get no row at all.
                if (info.isValid()) {
                    final View v = createDiscountView(info);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Only the entry at list index 0 hides its divider line; if that entry fails
                    // isValid, every added row keeps its line.
                    int index = discountInfos.indexOf(info);
                    if (index == 0) {
                        View verticalLine = v.findViewById(R.id.vertical_line);
                        verticalLine.setVisibility(View.GONE);
                    }
                    discountLayout.addView(v, lp);
                }
            }
        }
    }

    private void registerTracker() {
        // Registered under this activity's class name, the same key stopListening unregisters.
        ActivityTracker.register(this.getComponentName().getClassName(), new StationTrackerCallback(this));
    }

    private View createCommentView(OilStationComment comment) {
        View view = null;
        // A null comment yields a null view, which bindComments skips.
        if (comment != null) {
            view = View.inflate(this, R.layout.oil_station_comment_item, null);
            AsyncImageView headImage = (AsyncImageView) view.findViewById(R.id.comment_head_image);
            TextView nameText = (TextView) view.findViewById(R.id.comment_name);
            TextView timeText = (TextView) view.findViewById(R.id.comment_time);
            TextView commentText = (TextView) view.findViewById(R.id.comment_text);
            headImage.loadImage(comment.getHead_image_url(), 2.0f);
            nameText.setText(comment.getName());
            // The create time is multiplied by 1000 before formatting, so it is treated as seconds
            // and passed on as milliseconds.
            timeText.setText(TimeUtils.formatTime(comment.getCreate_time() * 1000L));
            commentText.setText(comment.getComment());
        }
        return view;
    }

    private View createDiscountView(OilStationDiscountInfo info) {
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.oil_item_discount_type, null);
        TextView nameText = (TextView) view.findViewById(R.id.text_name);

        nameText.setText(info.getName());

        // Only the name text is clickable; the listener receives the info so that the tap can act
        // on this particular discount.
        nameText.setOnClickListener(new DiscountClickListener(this, info));

        AsyncImageView imageView = (AsyncImageView) view.findViewById(R.id.image_type_icon);
        imageView.setImageUrl(info.getIcon_image_url());
        return view;
    }

    private void showDiscountDetail(OilStationDiscountInfo info) {
        LayoutInflater inflater = this.getLayoutInflater();
        TextView textView = (TextView) inflater.inflate(R.layout.oil_diacount_detail_dialog, null, false);

        // Appending an empty string turns the summary into a String, whatever type getSummary
        // returns.
        textView.setText(info.getSummary() + "");
        DialogBuilder builder = new DialogBuilder(OilStationDetailActivity.this);
        builder.setTitle("优惠通知").setView(textView).setPositiveButton("知道了", null);
        builder.show();
    }

    @Override
    protected boolean showsActionBar() {
        return false;
    }
}
