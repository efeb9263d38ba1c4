/*
 * Shows one fuel station's details and lets the user start paying for fuel there. The station
 * passed in the launching Intent supplies the id for a fetch by OilStationInfoTask. On success the
 * fetched copy replaces it; on failure the passed copy stays. Either way, initContent fills the
 * header, price strip, discount lines, banner pager, comment preview and goods grid. Taps flow
 * through onClick to dialogs or to other screens, and paying needs a login first; the login and
 * comment-list results return through onActivityResult to resume the pay flow or reload the
 * station, while the banner auto-scroll and screenshot callback started here are removed in
 * onDestroy.
 */
package cn.briletia.oil.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.briletia.martin.activity.refuel.RefuelOrderActivity;
import cn.briletia.account.activity.login.LoginAndRefreshGlobalActivity;
import cn.briletia.account.activity.membership.MyMembershipActivity;
import cn.briletia.account.model.session.AccountManager;
import cn.briletia.ad.model.SatelLinkGroupResponse;
import cn.briletia.common.AppContext;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.common.task.BaseTask;
import cn.briletia.common.util.FileUtils;
import cn.briletia.common.util.ScreenUtils;
import cn.briletia.common.util.StringUtils;
import cn.briletia.common.util.TimeUtils3;
import cn.briletia.martin.widget.dialog.LoadingDialog;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.location.locate.LocationProvider;
import cn.briletia.martin.activity.base.BaseFrameActivity;
import cn.briletia.martin.servicelog.LogManager;
import cn.briletia.martin.util.DistanceFormatter;
import cn.briletia.martin.util.ImageLoader;
import cn.briletia.martin.util.MapUtils;
import cn.briletia.martin.util.MartinStringUtils;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.martin.util.ScreenshotObserver;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.martin.util.glide.transform.CropCircleTransformation;
import cn.briletia.martin.util.analytics.AnalyticsHelper;
import cn.briletia.martin.widget.CompactGridView;
import cn.briletia.martin.widget.LoadingFrameLayout;
import cn.briletia.martin.widget.SpaceItemDecoration;
import cn.briletia.martin.widget.dialog.AlertDialog2;
import cn.briletia.martin.widget.viewpager.loopviewpager.LoopPagerAdapter2;
import cn.briletia.martin.widget.viewpager.loopviewpager.LoopViewPager;
import cn.briletia.oil.dialog.HtmlTextDialog;
import cn.briletia.oil.model.Gasoline;
import cn.briletia.oil.model.Goods;
import cn.briletia.oil.model.OilStation;
import cn.briletia.martin.model.json.oil.OilStationComment;
import cn.briletia.martin.model.json.oil.OilStationDiscountInfo;
import cn.briletia.martin.model.json.oil.OilStationImage;
import cn.briletia.oil.task.OilStationInfoTask;

import com.kwad.sdk.R;

import app.ad.banner.AdBannerView;
import app.base.api.AdApi;

import rx.functions.Action1;

import java.util.ArrayList;
import java.util.List;

public class OilStationDetailActivity extends BaseFrameActivity {
    /**
     * Intent extra key holding the Serializable OilStation this screen needs; onCreate finishes
     * the activity when it is absent.
     */
    public static final String EXTRA_OIL_STATION = "extra_oil_station";

    private LoadingFrameLayout loadingLayout;
    /**
     * Ad banner attached to the link_banner view; loadSatelLinks fills it with the bids of one ad
     * group.
     */
    private AdBannerView linkAdapter;
    private OilStationInfoTask oilStationTask;
    /**
     * Current station: first the copy from the Intent, then the copy the info task returns on
     * success. Several view-filling methods read it without a null check, so they rely on onCreate
     * having rejected a null extra.
     */
    private OilStation oilStation;
    private TextView orderCountText;
    private LoadingDialog loadingDialog;
    private TextView nameText;
    private TextView addressText;
    private TextView distanceText;
    private View phoneView;
    private View vipView;
    private TextView vipSummaryText;
    /**
     * Delay in milliseconds between automatic banner page turns, used for the first post in
     * initContent and for each repost by autoScrollTask.
     */
    private final int autoScrollInterval = 3000;
    /**
     * Upper bound on comments shown inline; the rest are reached through the comment list screen.
     */
    private final int maxPreviewComments = 2;
    private View commentSection;
    private TextView commentCountText;
    private ViewGroup commentContainer;
    private View commentFooter;
    TextView pageIndicator;
    private View commentEmptyView;
    private LinearLayout discountContainer;
    private View goodsSection;
    private GoodsAdapter goodsAdapter;
    private LoopViewPager bannerPager;
    private View bannerContainer;
    private Button payButton;
    /**
     * Total comment count from the station, cached by refreshComments so openCommentList can pass
     * it on.
     */
    private int commentCount;
    private RecyclerView gasolineRecycler;
    private GasolineAdapter gasolineAdapter;

    /**
     * Hint icon shown only when there are more fuel grades than fit across the screen.
     */
    private ImageView oilsMoreIcon;

    /**
     * Sends an element-click analytics event tagged with this page's name and the given element
     * label.
     */
    private void trackElementClick(String name) {
        SensorsTracker.create("appElementClick")
                .putString(AnalyticsEventKeys.Common.pageName, "加油站详情页")
                .putString(AnalyticsEventKeys.Common.elementName, name)
                .send();
    }

    /**
     * Sends a page-browse analytics event with this page's name and channel; onResume calls it, so
     * each return to the screen is counted.
     */
    private void trackPageBrowsing() {
        SensorsTracker.create("appPageBrowsing")
                .putString(AnalyticsEventKeys.Common.subordinateChannel, "加油频道")
                .putString(AnalyticsEventKeys.Common.pageName, "加油站详情页")
                .send();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_oil_station_detail;
    }

    @Override
    protected void initViews() {
        super.initViews();
        setTitle("加油站详情");

        // The title-bar text button gets the phone_icon id, so its clicks reach the phone_icon
        // case in onClick; initContent hides it when the station has no phone number.
        phoneView = addTextButton(R.id.phone_icon, "联系油站");

        loadingLayout = findViewById(R.id.loading_layout);

        findViewById(R.id.oil_station_iconview).setOnClickListener(this);

        goodsSection = findViewById(R.id.goods_section);
        CompactGridView goodsGrid = findViewById(R.id.goods_grid);
        goodsGrid.setAdapter(goodsAdapter = new GoodsAdapter());
        orderCountText = findViewById(R.id.order_count);

        discountContainer = findViewById(R.id.discount_container);

        payButton = findViewById(R.id.pay_continue);
        payButton.setOnClickListener(this);
        nameText = findViewById(R.id.title);
        addressText = findViewById(R.id.station_address);

        distanceText = findViewById(R.id.distance);
        vipView = findViewById(R.id.vip_station_container);
        commentContainer = findViewById(R.id.comments_container);
        commentFooter = findViewById(R.id.comment_footer);
        commentEmptyView = findViewById(R.id.comment_empty);
        commentCountText = findViewById(R.id.comment_count);
        commentSection = findViewById(R.id.comment_section);
        vipSummaryText = findViewById(R.id.vip_station_summary);

        bannerContainer = findViewById(R.id.viewpager_container);
        pageIndicator = findViewById(R.id.page_indicator);

        bannerPager = findViewById(R.id.viewpager);
        // A page turn animates over 600 ms, well inside the 3000 ms auto-scroll interval.
        bannerPager.setScrollDuration(600);
        bannerPager.setOnPageChangeListener(new PageChangeListener());

        gasolineRecycler = findViewById(R.id.gasoline_recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        gasolineRecycler.setLayoutManager(layoutManager);
        // The decoration gets 15 dp converted to pixels; at density 3 the value passed is 45.
        gasolineRecycler.addItemDecoration(
                new SpaceItemDecoration(0, (int) (ScreenUtils.getDensity(this) * 15))
        );
        gasolineRecycler.setAdapter(gasolineAdapter = new GasolineAdapter());
        oilsMoreIcon = findViewById(R.id.oils_more_icon);
        findViewById(R.id.navigation_iconview).setOnClickListener(this);

        // The ad view is created with arguments 0 and false, then attached to the link_banner view
        // inside contentArea.
        linkAdapter = new AdBannerView(this, 0, false);
        linkAdapter.bindRootViewById(R.id.link_banner, contentArea);
    }

    /**
     * Rebuilds the comment preview from oilStation. The whole section is hidden while the station
     * is null or marked as waiting. Otherwise the count line shows, followed by either up to
     * maxPreviewComments inline items with the footer, or the empty view. Example: 5 comments give
     * two inline items plus the footer; zero comments show only the count and the empty view.
     */
    private void refreshComments() {
        if (oilStation == null || oilStation.isWaiting_oil_station()) {
            commentSection.setVisibility(View.GONE);
            return;
        }
        List<OilStationComment> comments = oilStation.getComments();
        commentSection.setVisibility(View.VISIBLE);
        // hasComment drives three views together: the list and its footer show as a pair, and the
        // empty view shows only without them.
        boolean hasComment = comments.size() > 0;

        String commentTemplate = getString(R.string.oil_station_comment_count);
        commentCount = oilStation != null ? oilStation.getComment_count() : 0;
        commentCountText.setText(String.format(commentTemplate, commentCount));

        commentContainer.setVisibility(hasComment ? View.VISIBLE : View.GONE);
        commentFooter.setVisibility(hasComment ? View.VISIBLE : View.GONE);
        commentEmptyView.setVisibility(!hasComment ? View.VISIBLE : View.GONE);

        int count = Math.min(comments.size(), maxPreviewComments);
        // Old items are cleared first, since this runs on create and again after every fetch.
        commentContainer.removeAllViews();
        for (int i = 0; i < count; i++) {
            // Null entries are skipped, so fewer rows than counted may appear.
            View commentView = createCommentView(comments.get(i));
            if (commentView != null) {
                commentContainer.addView(commentView);
            }
        }
    }

    /**
     * Inflates one comment row with a circular avatar, using the default image while loading or on
     * error, plus name, formatted time and text. It returns null for a null comment, which the
     * caller skips.
     */
    private View createCommentView(OilStationComment comment) {
        if (comment == null) {
            return null;
        }

        View itemView = View.inflate(this, R.layout.oil_station_comment_item, null);
        ImageView avatarView = itemView.findViewById(R.id.avatar);
        TextView nameView = itemView.findViewById(R.id.name_view);
        TextView timeView = itemView.findViewById(R.id.time);
        TextView textView = itemView.findViewById(R.id.text);

        CropCircleTransformation circleTransform = new CropCircleTransformation(this);

        ImageLoader.loadUrl(this, comment.getHead_image_url())
                .placeholder(R.drawable.user_info_weiche_default_imageview)
                .error(R.drawable.user_info_weiche_default_imageview)
                .transform(circleTransform)
                .into(avatarView);

        nameView.setText(comment.getName());
        // create_time is in seconds. Multiplying by the long 1000L converts it to milliseconds in
        // long arithmetic, so large second counts cannot overflow an int.
        timeView.setText(TimeUtils3.formatDateTimeSeconds(comment.getCreate_time() * 1000L));
        textView.setText(comment.getComment());
        return itemView;
    }

    /**
     * Fetches the station by id with the loading overlay shown and no progress dialog. On success
     * the fetched station replaces the current one; on failure the current one stays. Either way,
     * initContent redraws the screen and the overlay is hidden. The ad links are requested
     * alongside. onCreate and the return from the comment list both call this.
     */
    private void loadOilStation() {
        oilStationTask = new OilStationInfoTask(this, oilStation.getOil_station_id());
        oilStationTask.setShowProgressDialog(false);
        oilStationTask.setCallback(new BaseTask.TaskListener() {
            @Override
            public void onSuccess(BaseTask task, Object result) {
                loadingLayout.hideLoading();
                oilStation = (OilStation) oilStationTask.getResult();
                initContent();
            }

            @Override
            public void onFail(BaseTask task, Object result) {
                initContent();
                loadingLayout.hideLoading();
            }
        });
        loadingLayout.showLoading();
        oilStationTask.execute();

        loadSatelLinks();
    }

    /**
     * Requests one fixed ad link group and hands its bids to the ad banner; a null response leaves
     * the banner unchanged.
     */
    private void loadSatelLinks() {
        ApiRequest config = AdApi.getSatelLinkGroup("685623802020");
        new ApiJob<SatelLinkGroupResponse>(config).onSuccess(new Action1<SatelLinkGroupResponse>() {
            @Override
            public void call(SatelLinkGroupResponse response) {
                if (response == null) {
                    return;
                }
                linkAdapter.bindAdGroup(response.getBids());
            }
        }).execute();
    }

    /**
     * Rebuilds the discount lines from oilStation, and an empty list hides the container. Each row
     * is full width, and the first row's divider is hidden, so dividers only separate rows.
     */
    private void refreshDiscounts() {
        List<OilStationDiscountInfo> infos = oilStation.getDiscount_info();
        discountContainer.removeAllViews();
        if (infos.size() == 0) {
            discountContainer.setVisibility(View.GONE);
            return;
        } else {
            discountContainer.setVisibility(View.VISIBLE);
        }

        for (final OilStationDiscountInfo info : infos) {
            View itemView = createDiscountView(info);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            // indexOf gives the row's position, used only to find the first row.
            int index = infos.indexOf(info);
            if (index == 0) {
                itemView.findViewById(R.id.divider).setVisibility(View.GONE);
            }

            discountContainer.addView(itemView, params);
        }
    }

    /**
     * Inflates a discount row. Tapping the name opens the discount's URL when it is not blank;
     * otherwise it shows the discount's summary in a dialog. The icon falls back to the default
     * banner image.
     */
    private View createDiscountView(final OilStationDiscountInfo info) {
        View itemView = getLayoutInflater().inflate(R.layout.oil_station_discount_line_item, null);
        TextView nameView = itemView.findViewById(R.id.content);
        nameView.setText(info.getName());
        nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtils.isNotBlank(info.getUrl())) {
                    RedirectUtils.openUrl(OilStationDetailActivity.this, info.getUrl());
                } else {
                    showDiscountDetail(info);
                }
            }
        });

        ImageView iconView = itemView.findViewById(R.id.station_icon_view);
        ImageLoader.loadUrl(this, info.getIcon_image_url())
                .placeholder(R.drawable.default_banner)
                .error(R.drawable.default_banner)
                .into(iconView);
        return itemView;
    }

    /**
     * Shows the discount summary in an inflated TextView inside a dialog whose single button only
     * closes it.
     */
    private void showDiscountDetail(final OilStationDiscountInfo info) {
        final TextView textView = (TextView) getLayoutInflater().inflate(
                R.layout.oil_station_discount_detail_dialog, null, false);
        textView.setText(info.getSummary());

        AlertDialog2.Builder builder = new AlertDialog2.Builder(this);
        builder.setTitle2("优惠通知")
                .setCustomView(textView)
                .setPositiveButton("知道了", null);
        builder.show();
    }

    /**
     * Opens HtmlTextDialog when the station icon is tapped; nothing station-specific is passed to
     * it.
     */
    private void showOilDialog() {
        HtmlTextDialog dialog = new HtmlTextDialog(this);
        dialog.show();
    }

    /**
     * Shows the station logo, name and short address. The positive button hands the station's
     * coordinates and name to MapUtils.navigate; the negative one only closes.
     */
    private void showNavigateDialog() {
        View contentView = getLayoutInflater().inflate(R.layout.oil_station_confirm_item, null, false);

        ImageView iconView = contentView.findViewById(R.id.station_logo);
        TextView nameView = contentView.findViewById(R.id.service_name_view);
        TextView addressView = contentView.findViewById(R.id.address_view);

        ImageLoader.loadUrl(this, oilStation.getIcon_url())
                .error(R.drawable.default_banner)
                .placeholder(R.drawable.default_banner)
                .into(iconView);
        nameView.setText(oilStation.getName());
        addressView.setText(oilStation.getShort_address());

        new AlertDialog2.Builder(this)
                .setTitle2("导航")
                .setCustomView(contentView)
                .setPositiveButton("去这里", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MapUtils.navigate(OilStationDetailActivity.this, oilStation.getLatitude(), oilStation.getLongitude(), oilStation.getName());
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Shows the station's phone number, and the positive button dials it through
     * FileUtils.callPhone.
     */
    private void showCallDialog() {
        new AlertDialog2.Builder(this)
                .setTitle2("联系油站")
                .setMessage(oilStation.getPhone())
                .setPositiveButton("拨打", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FileUtils.callPhone(OilStationDetailActivity.this, oilStation.getPhone());
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Asks users to confirm they are at this station before ordering. It uses the same layout as
     * the navigation dialog, and its positive button logs an event, then opens RefuelOrderActivity
     * with the station.
     */
    private void showConfirmStationDialog() {
        // build confirm station dialog
        View contentView = getLayoutInflater().inflate(R.layout.oil_station_confirm_item, null, false);

        ImageView iconView = contentView.findViewById(R.id.station_logo);
        TextView nameView = contentView.findViewById(R.id.service_name_view);
        TextView addressView = contentView.findViewById(R.id.address_view);

        ImageLoader.loadUrl(this, oilStation.getIcon_url())
                .error(R.drawable.default_banner)
                .placeholder(R.drawable.default_banner)
                .into(iconView);
        nameView.setText(oilStation.getName());
        addressView.setText(oilStation.getShort_address());

        new AlertDialog2.Builder(this)
                .setTitle2("请确认油站")
                .setCustomView(contentView)
                .setPositiveButton("我在这家油站", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LogManager.getInstance(AppContext.getContext()).logEvent("1527");
                        openRefuelOrder(oilStation);
                    }
                })
                .setNegativeButton("我不在", null)
                .show();
    }

    /**
     * Opens the comment list with the station id, the cached comment count and the user's comment
     * status. Request code 10 makes onActivityResult reload the station on return, whatever the
     * result code, so new comments appear.
     */
    private void openCommentList() {
        Intent intent = new Intent(this, OilStationCommentActivity.class);
        intent.putExtra("extra_oil_station_id", oilStation.getOil_station_id());
        intent.putExtra("extra_comment_count", commentCount);
        intent.putExtra("extra_user_comment_status", oilStation.getUser_comment_status());
        startActivityForResult(intent, 10);
    }

    private void openMembership() {
        startActivity(new Intent(this, MyMembershipActivity.class));
    }

    private void openEasyPay() {
        startActivity(new Intent(this, OilEasyPayActivity.class));
    }

    /**
     * Request code for the login screen; onActivityResult resumes the pay flow from it.
     */
    private static final int REQUEST_LOGIN = 1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_LOGIN: {
                // The pay flow resumes only with both a success result and a logged-in session, so
                // a cancelled or failed login leaves the user on this screen.
                if (resultCode == RESULT_OK && AccountManager.getInstance().isLoggedIn()) {
                    startPayFlow();
                }
                break;
            }
            case 10:
                loadOilStation();
                break;
        }
        // The base class handles the result after the local cases.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Chooses the pay path. Stations supporting no-QR payment first ask the user to confirm the
     * station, then open the refuel order. All others go straight to OilEasyPayActivity.
     */
    private void startPayFlow() {
        if (oilStation.isSupport_no_qrcode()) {
            showConfirmStationDialog();
        } else {
            openEasyPay();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comment_empty: {
                openCommentList();
                break;
            }
            case R.id.vip_station_container: {
                openMembership();
                break;
            }
            case R.id.pay_continue: {
                // The pay button logs through three analytics channels before the login check, so
                // a tap is counted even when a login follows.
                trackElementClick("加油站详情页-不下车付油费按钮");
                LogManager.getInstance(this).logEvent("1068");
                AnalyticsHelper.addEvent(this, "OIL_STATION_SCAN");

                // 未登录，先登录
                if (!AccountManager.getInstance().isLoggedIn()) {
                    Intent loginIntent = new Intent(OilStationDetailActivity.this, LoginAndRefreshGlobalActivity.class);
                    // The login screen is told not to jump anywhere on its own; this screen
                    // continues with startPayFlow when the result comes back.
                    loginIntent.putExtra("EXTRA_SHOULD_DO_JUMP_AFTER_LOGIN", false);
                    startActivityForResult(loginIntent, REQUEST_LOGIN);
                } else {
                    startPayFlow();
                }
                break;
            }
            case R.id.navigation_iconview: {
                LogManager.getInstance(this).logEvent("1174");
                showNavigateDialog();
                break;
            }
            case R.id.phone_icon: {
                showCallDialog();
                break;
            }
            case R.id.oil_station_iconview: {
                showOilDialog();
                break;
            }
            case R.id.comment_footer:
                trackElementClick("加油站详情页-查看更多评论按钮");
                openCommentList();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogManager.getInstance(this).logEvent("1477");
        oilStation = (OilStation) getIntent().getSerializableExtra(EXTRA_OIL_STATION);
        if (oilStation == null) {
            finish();
            return;
        }
        loadingDialog = new LoadingDialog(this);

        loadOilStation();
        // Fills the comment preview from the passed station; initContent rebuilds it when the
        // fetch reports.
        refreshComments();

        // Each screenshot taken while this screen is registered logs an event. The callback is
        // keyed by class name and unregistered in onDestroy.
        registerScreenShotObserver();
    }

    private void registerScreenShotObserver() {
        ScreenshotObserver.registerCallback(OilStationDetailActivity.class.getName(), new ScreenshotObserver.ScreenshotListener() {
            @Override
            public void onScreenshot() {
                LogManager.getInstance(OilStationDetailActivity.this).logEvent("1191");
            }
        });
    }

    /**
     * Fills every data-driven view from oilStation. It runs after each fetch, success or failure,
     * so each step resets its views rather than appending to them.
     */
    private void initContent() {
        if (oilStation == null) return;

        phoneView.setVisibility(StringUtils.isNotBlank(oilStation.getPhone()) ? View.VISIBLE : View.GONE);

        // Three price cards fit the screen width (see GasolineAdapter), so the more-icon appears
        // from four grades up.
        if (oilStation.getOils() != null && oilStation.getOils().size() >= 4) {
            oilsMoreIcon.setVisibility(View.VISIBLE);
        } else {
            oilsMoreIcon.setVisibility(View.GONE);
        }

        gasolineAdapter.setGasolines(oilStation.getOils());
        orderCountText.setText("成交" + oilStation.getOrder_count() + "单");
        nameText.setText(oilStation.getName());
        addressText.setText(oilStation.getAddress());

        // The VIP row shows only when the station offers VIP privileges; its summary text is set
        // either way.
        vipView.setVisibility(oilStation.isVip_privilege_available() ? View.VISIBLE : View.GONE);
        vipSummaryText.setText(oilStation.getVip_summary());

        Location location = LocationProvider.INSTANCE.getLastLocation();
        // INVISIBLE rather than GONE keeps the distance line's space when no last location is
        // known.
        if (location == null) {
            distanceText.setVisibility(View.INVISIBLE);
        } else {
            distanceText.setVisibility(View.VISIBLE);
            // The text is the distance from the last known location to the station, formatted by
            // DistanceFormatter.
            String distance = DistanceFormatter.formatDistanceBetween(
                    location.getLatitude(),
                    location.getLongitude(),
                    oilStation.getLatitude(),
                    oilStation.getLongitude());

            distanceText.setText(distance);
        }

        // 优惠
        refreshDiscounts();

        // Viewpager
        bannerPager.setScrollingEnable(true);
        List<OilStationImage> images = new ArrayList<>();
        // The banner list is copied, so the padding below leaves the station's own list untouched.
        // An empty list gets one blank image, so the pager still shows a page.
        images.addAll(oilStation.getBanner());
        if (images.isEmpty()) {
            images.add(new OilStationImage());
        }

        // setImages keeps at most maxBannerPages images.
        bannerAdapter.setImages(images);
        bannerPager.setAdapter(bannerAdapter);
        // Resetting to page 0 makes the indicator start again at 1 after a reload.
        bannerPager.setCurrentItem(0);
        bannerCount = images.size();

        bannerContainer.setVisibility(images.isEmpty() ? View.GONE : View.VISIBLE);

        // With one page, swiping and the indicator are turned off; autoScrollTask also does
        // nothing in that case.
        if (bannerCount <= 1) {
            bannerPager.setScrollingEnable(false);
            pageIndicator.setVisibility(View.GONE);
        } else {
            pageIndicator.setText("1/" + bannerCount);
        }

        // 加油站评论
        refreshComments();
        // Removing before posting keeps a single pending auto-scroll when initContent runs again
        // after a reload.
        handler.removeCallbacks(autoScrollTask);
        handler.postDelayed(autoScrollTask, autoScrollInterval);

        // The goods section shows only when the station lists items; GoodsAdapter limits how many
        // cells appear.
        if (oilStation.getItems() != null && oilStation.getItems().size() > 0) {
            goodsSection.setVisibility(View.VISIBLE);
            goodsAdapter.setGoods(oilStation.getItems());
        } else {
            goodsSection.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the page indicator in step with the banner pager.
     */
    public class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // The modulo maps any pager position onto 1..bannerCount, so a looping pager's
            // positions wrap. Example: with 3 banners, position 4 gives 4 % 3 + 1 = 2, and the
            // indicator shows 2/3.
            position = position % bannerCount + 1;
            if (position == bannerCount + 1) {
                position = 1;
            } else if (position == 0) {
                position = bannerCount;
            }
            pageIndicator.setText(position + "/" + bannerCount);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * Holds the four text views of one price card, so binding does not look them up again.
     */
    private class GasolineViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView priceText;
        TextView reductionText;
        TextView marketPriceText;

        public GasolineViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.oil_item_name_text);
            priceText = itemView.findViewById(R.id.oil_item_price_text);
            reductionText = itemView.findViewById(R.id.reduction);
            marketPriceText = itemView.findViewById(R.id.market_price);
        }
    }

    /**
     * Horizontal list of fuel grades, each card sized so three fill the screen width minus 60 dp
     * of margins.
     */
    private class GasolineAdapter extends RecyclerView.Adapter<GasolineViewHolder> {
        private final List<Gasoline> gasolines;
        private final int itemWidth;

        public GasolineAdapter() {
            gasolines = new ArrayList<>();
            // Example: a 1080 px wide screen at density 3 gives (1080 - 180) / 3 = 300 px per
            // card.
            itemWidth = (int) ((ScreenUtils.getScreenWidth(OilStationDetailActivity.this)
                    - 60f * ScreenUtils.getDensity(OilStationDetailActivity.this))/ 3);
        }

        private Gasoline getGasoline(int position) {
            return gasolines.get(position);
        }

        @Override
        public void onBindViewHolder(GasolineViewHolder holder, int position) {
            // Uses the item's existing layout params when present, else new ones, and sets the
            // width on every bind, so recycled views keep the computed size.
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams() != null
                    ? holder.itemView.getLayoutParams() : new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.width = itemWidth;
            holder.itemView.setLayoutParams(layoutParams);

            Gasoline gasoline = getGasoline(position);
            holder.nameText.setText(gasoline.getOil_name());

            holder.priceText.setVisibility(View.VISIBLE);
            holder.priceText.setText("￥" + gasoline.getWeiche_price());

            holder.marketPriceText.setText("市场价" + gasoline.getMarket_price());

            // The saving is the market price minus this app's price, and it is shown only from 0.1
            // up. For example, 7.8 against 7.5 gives about 0.3 and shows the label, while 7.55
            // against 7.5 gives 0.05 and hides it.
            float reduction = (float) (gasoline.getMarket_price() - gasoline.getWeiche_price());
            if (reduction >= 0.1) {
                holder.reductionText.setVisibility(View.VISIBLE);
                holder.reductionText.setText("降" + reduction + "元");
            } else {
                holder.reductionText.setVisibility(View.GONE);
            }
        }

        @Override
        public GasolineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so onBindViewHolder supplies the layout params and the
            // fixed width.
            View view = LayoutInflater.from(OilStationDetailActivity.this).inflate(
                    R.layout.gasoline_recycler_item, null, false);
            return new GasolineViewHolder(view);
        }

        /**
         * A null list is ignored and the current grades kept; otherwise the list is replaced and
         * the view refreshed.
         */
        public void setGasolines(List<Gasoline> gasolines) {
            if (gasolines == null) return;
            this.gasolines.clear();
            this.gasolines.addAll(gasolines);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return gasolines.size();
        }
    }

    /**
     * Maximum number of banner pages kept by setImages.
     */
    private final int maxBannerPages = 10;

    /**
     * Base for banner adapters. It holds the image list and routes the looping pager's destroy
     * callback to the normal destroyItem.
     */
    abstract class BannerPagerAdapter extends PagerAdapter implements LoopPagerAdapter2.ItemDestroyCallback {
        protected List<OilStationImage> images = new ArrayList<>();

        @Override
        public void destroyLoopItem(ViewGroup container, int position, boolean readdEligible, Object object) {
            destroyItem(container, position, object);
        }

        public void setImages(List<OilStationImage> images) {
            if (images == null) return;
            this.images.clear();

            // Copies at most maxBannerPages images; for example, 12 images keep the first 10.
            for (int i = 0; i < images.size() && i < maxBannerPages; i++) {
                this.images.add(images.get(i));
            }

            notifyDataSetChanged();
        }
    }

    /**
     * One page an image; an image with a link opens it.
     */
    private class ImagePagerAdapter extends BannerPagerAdapter {
        private final Context context;

        ImagePagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so an identity comparison
            // is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page gets a new ImageView filled by centre-cropped image loading, and the view
            // is added to the container before being returned.
            final OilStationImage image = images.get(position);
            ImageView view = new ImageView(context);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader.loadUrl(context, image.getImage_url()).centerCrop().into(view);
            // Only images with a non-blank jump URL get a click handler.
            if (StringUtils.isNotBlank(image.getJump_url())) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RedirectUtils.openUrl(context, image.getJump_url());
                    }
                });
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view that instantiateItem added.
            container.removeView((View) object);
        }
    }

    /**
     * Starts the refuel order screen with the station and a fixed order-origin code.
     */
    private void openRefuelOrder(OilStation station) {
        Intent intent = new Intent(this, RefuelOrderActivity.class);
        intent.putExtra("extra_oil_station", station);
        intent.putExtra("extra_order_origin", "1530");
        startActivity(intent);
    }

    // a screen setting the base screens do not read
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    private final int maxImageCount = 10;
    View[] goodsViews = new View[maxImageCount];
    View[] placeholderViews = new View[2];
    /**
     * Created when the activity is constructed, with the activity as context; initContent only
     * swaps its images.
     */
    BannerPagerAdapter bannerAdapter = new ImagePagerAdapter(this);
    /**
     * Page count used by the indicator and onPageSelected; initContent sets it from the padded
     * image list.
     */
    int bannerCount;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending auto-scroll, so the runnable does not fire after the screen is gone.
        handler.removeCallbacks(autoScrollTask);
        ScreenshotObserver.unregisterCallback(OilStationDetailActivity.class.getName());
        if (loadingDialog != null) {
            loadingDialog.dismissIfShowing();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        trackPageBrowsing();
    }

    /**
     * Turns to the next banner page and reposts itself every autoScrollInterval. It stops
     * reposting once the adapter has one page or none. initContent and onDestroy remove any
     * pending post.
     */
    Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            if (bannerAdapter.getCount() <= 1) return;
            bannerPager.scrollToNext();
            handler.postDelayed(autoScrollTask, autoScrollInterval);
        }
    };

    /**
     * Grid adapter for the station's goods. It shows at most four cells, and an odd count is
     * padded with one add cell so rows stay full.
     */
    private class GoodsAdapter extends BaseAdapter {
        private final List<Goods> goodsList;
        private final int viewTypeGoods = 0;
        private final int viewTypeAdd = 1;
        /**
         * Tapping a goods image only shows a toast telling the user that goods can be bought after
         * paying for fuel.
         */
        private View.OnClickListener tipClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.makeText(OilStationDetailActivity.this, "加油支付成功后才可以购买商品噢~", Toast.LENGTH_SHORT).show();
            }
        };

        public GoodsAdapter() {
            goodsList = new ArrayList<>();
        }

        @Override
        public Goods getItem(int position) {
            // Out-of-range positions get an empty Goods instead of throwing.
            if (position < 0 || position >= goodsList.size()) {
                return new Goods();
            } else {
                return goodsList.get(position);
            }
        }

        public void setGoods(List<Goods> goods) {
            if (goods != null) {
                goodsList.clear();
                goodsList.addAll(goods);
                notifyDataSetChanged();
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            // Examples: 1 good gives 2 cells, 3 give 4, 2 give 2, and 5 or more give 4. The
            // padding cell is the add view chosen by getItemViewType.
            int count = goodsList.size();

            if (count >= 4) return 4;
            if (count % 2 != 0) {
                return count + 1;
            } else {
                return count;
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Positions past the end of the goods list are the padding cell.
            if (position < goodsList.size()) {
                return viewTypeGoods;
            } else {
                return viewTypeAdd;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Chooses between the add cell and a goods cell by position.
            int type = getItemViewType(position);
            if (type != viewTypeGoods) {
                return createAddView(position, convertView);
            } else {
                return createGoodsView(position, convertView, parent);
            }
        }

        private View createAddView(int position, View convertView) {
            // The add cell carries no data, so a supplied convertView is returned as is.
            return convertView == null ? View.inflate(
                    OilStationDetailActivity.this, R.layout.goods_item_add, null) : convertView;
        }

        private View createGoodsView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView when given, inflating the goods layout only when there is none.
            if (convertView == null) {
                convertView = View.inflate(OilStationDetailActivity.this, R.layout.goods_item, null);
            }

            ImageView imageView = convertView.findViewById(R.id.image);
            TextView nameText = convertView.findViewById(R.id.price_item_name_text);
            TextView priceText = convertView.findViewById(R.id.price_item_price_text);
            TextView originalPriceText = convertView.findViewById(R.id.original_price);
            TextView soldText = convertView.findViewById(R.id.sold);
            ImageView soldOutIcon = convertView.findViewById(R.id.sold_out_icon);

            // Positions in this branch are below the list size, so getItem returns a real entry.
            Goods goods = getItem(position);

            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            ImageLoader.loadUrl(OilStationDetailActivity.this, goods.getImage_url())
                    .placeholder(R.drawable.default_goods_image)
                    .error(R.drawable.default_goods_image)
                    .into(imageView);

            imageView.setOnClickListener(tipClickListener);

            soldText.setText("已售" + goods.getSold() + "件");

            // Strike-through marks the original price as crossed out.
            originalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

            // The original price shows only when this app's price is lower; INVISIBLE otherwise
            // keeps cell heights equal.
            if (goods.getWeiche_price() < goods.getOriginal_price()) {
                originalPriceText.setText("￥" + MartinStringUtils.formatDecimal(goods.getOriginal_price(), 2));
                originalPriceText.setVisibility(View.VISIBLE);
            } else {
                originalPriceText.setVisibility(View.INVISIBLE);
            }

            // The price is formatted with two decimals before the span offsets are taken from it.
            String priceString = MartinStringUtils.formatDecimal(goods.getWeiche_price(), 2);
            SpannableString sp = new SpannableString("￥" + priceString);
            // Enlarges the integer digits 1.5 times. For price string 12.50 the text is ￥12.50 and
            // the point sits at index 2 of the price string, so the span runs from 1 to 3 and
            // covers 12.
            sp.setSpan(new RelativeSizeSpan(1.5f), 1, priceString.indexOf('.') + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            priceText.setText(sp);

            // Type 1 shows the plain name; any other type is prefixed with a flash-sale icon.
            if (goods.getGoods_type() == 1) {
                nameText.setText(goods.getName());
            } else {
                // The leading # is a placeholder character that the image span draws over.
                SpannableString spannableString = new SpannableString("#" + goods.getName());
                Drawable drawable = getResources().getDrawable(R.drawable.flash_sale_icon);

                float density = ScreenUtils.getDensity(OilStationDetailActivity.this);
                if (drawable != null) {
                    // The icon is set to 30 by 16 dp in pixels, for example 90 by 48 at density 3.
                    drawable.setBounds(0, 0, (int) (30 * density), (int) (16 * density));
                    ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
                    spannableString.setSpan(imageSpan,
                            0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                nameText.setText(spannableString);
            }
            // INVISIBLE keeps the layout the same whether or not the item is sold out.
            soldOutIcon.setVisibility(goods.isSold_out() ? View.VISIBLE : View.INVISIBLE);
            return convertView;
        }
    }
}
