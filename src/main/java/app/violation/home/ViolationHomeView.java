/*
 * Drives the violation home screen: a header with status bar, vehicle tabs and a pager of vehicle
 * cards, a pull-to-refresh scroll area, a ticket area for unpaid counts and order status, service
 * groups and an ad entry. Header height is rebuilt from the status bar offset and whichever of
 * banner and tab indicator are visible, so adjustLayoutPadding reruns after each of those changes.
 * Tab red dots compare each vehicle's update and due times against last-read times kept in
 * LongValueCache under keys per tab flag name, which markRemindRead refreshes.
 * setOnTipClickListener must come before the setters that attach clickListener, since they read it
 * when they run. EventBus registration in onViewInflated is paired with unregistering, and
 * stopping the overtime animation cycle, in onDestroyView.
 */
package app.violation.home;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.briletia.ad.model.SatelLinkAd;
import cn.briletia.common.AppContext;
import cn.briletia.common.util.TimeUtils3;
import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.widget.BaseScrollView;
import cn.briletia.common.widget.GIFView;
import cn.briletia.core.R;
import cn.briletia.martin.cache.LongValueCache;
import cn.briletia.martin.model.beans.main.service.BaseService;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.martin.servicelog.LogManager;
import cn.briletia.martin.util.RemoteConfig;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.martin.widget.DianPingFloatingEntryView;
import cn.briletia.martin.widget.MaterialRippleLayout;
import cn.briletia.martin.widget.flag.PersistentFlagStrategy;
import cn.briletia.martin.widget.pulltorefresh.PullRefreshLayout;
import cn.briletia.martin.widget.pulltorefresh.pullableview.PullableLinearLayout;
import cn.briletia.martin.widget.pulltorefresh.pullableview.PullableScrollview;
import cn.briletia.martin.widget.viewpager.CustomViewPager;
import cn.briletia.martin.widget.viewpager.ViewPagerTitleIndicator;
import cn.briletia.violation.model.beans.violation.vehicle.Vehicle;
import cn.briletia.violation.model.beans.violation.vehicle.VehicleServiceGroup;
import cn.briletia.violation.model.beans.violation.vehicle.ViolationOrderDetail;
import cn.briletia.violation.model.beans.violation.vio.UnPaidViolationInfo;
import cn.briletia.martin.model.event.violation.VehicleRemindInfoChangedEvent;

import app.imageloader.AdTracker;
import app.license.view.HotServiceSection;
import app.vehicle.manager.VehicleManager;
import app.vehicle.util.VehicleTimeUtil;
import app.violation.ui.VehicleCardAdapter;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ViolationHomeView extends BaseView {

    /**
     * Fired from the pager's page selection, after the new tab's red dot is cleared and its
     * reminders are marked read.
     */
    public interface PageSwitchListener {
        void onPageSwitched();
    }

    private Activity activity;
    private DianPingFloatingEntryView dianPingEntry;
    private Drawable logoDrawable;
    private ImageView backButton;
    private TextView titleText;
    private View statusBarView;
    private FrameLayout bottomLayout;
    private CustomViewPager viewPager;
    private ViewPagerTitleIndicator titleIndicator;
    private ViewGroup contentContainer;
    private PullRefreshLayout refreshLayout;
    private View bannerView;
    private ImageView bannerCloseButton;
    private LinearLayout serviceGroupContainer;

    private PullableLinearLayout pullableLayout;
    private View ticketLayout;
    private View tipsLayout;
    private TextView payTipText;
    private TextView payTipSubText;
    private TextView violationCountText;
    private View tipDivider;
    private LinearLayout payTipLayout;
    private LinearLayout payAnimLayout;
    private TextView captionText;
    private TextView overtimeText;
    private GIFView gifView;
    private ImageView refundIcon;

    private Animation inAnimation;
    private Animation outAnimation;

    private View.OnClickListener clickListener;

    private PageSwitchListener pageSwitchListener;

    private PullableScrollview scrollView;
    private LinearLayout headerLayout;
    private View tipBar;

    private View headerSpacer;
    private View serviceView;
    private LinearLayout serviceContainer;
    private MaterialRippleLayout pendingButton;
    private MaterialRippleLayout historyButton;
    private MaterialRippleLayout carButton;
    private MaterialRippleLayout fineButton;
    /**
     * Screen density read once in the constructor; it turns the 3dp header gap into pixels.
     */
    private final float density;

    /**
     * Flip flag for animationRunnable: true means the next run slides the overtime text in, so the
     * first run after the 3 s delay shows it.
     */
    private AtomicBoolean toggleState = new AtomicBoolean(true);
    /**
     * Set to false when animationRunnable slides the overtime text in and true when it brings the
     * pay layout back; setOrderDetail reads false to slide the pay layout back in.
     */
    private boolean isOvertimeShown = true;
    /**
     * Keeps the header animation and the button enabling to real transitions, not every scroll
     * callback.
     */
    private boolean isHeaderHidden = false;
    private boolean refreshing;
    /**
     * Zero until setStatusBarOffset runs; getHeaderHeight adds it to the header height.
     */
    private int statusBarHeight = 0;

    private boolean isAttached = false;

    public ViolationHomeView(Activity activity) {
        super();
        this.activity = activity;
        this.density = AppContext.getContext().getResources().getDisplayMetrics().density;
    }

    @Override
    public int getLayoutId2() {
        return R.layout.activity_review;
    }

    @Override
    protected void onViewInflated() {
        // EventBus rejects a second registration of the same subscriber, so this must not run
        // again before onDestroyView unregisters.
        EventBus.getDefault().register(this);
        backButton = findViewById(R.id.iv_back);
        logoDrawable = backButton.getDrawable().mutate();
        titleText = findViewById(com.kwad.sdk.R.id.title);
        statusBarView = findViewById(R.id.v_statusbar_outer);
        bottomLayout = findViewById(R.id.bottom_button_layout);
        viewPager = findViewById(R.id.vpg_vio_warpper);
        titleIndicator = findViewById(R.id.indicator);
        contentContainer = findViewById(R.id.ll_root_warpper);
        refreshLayout = findViewById(R.id.prl_refresh_layout);
        bannerView = findViewById(R.id.banner_view);
        bannerCloseButton = findViewById(R.id.banner_close);
        serviceGroupContainer = findViewById(R.id.service_group_list);
        pullableLayout = findViewById(R.id.content_layout);
        ticketLayout = findViewById(R.id.rl_ticket_warpper);
        tipsLayout = findViewById(R.id.rl_ticket_tips);
        payTipText = findViewById(R.id.tv_pay_tip_text);
        payTipSubText = findViewById(R.id.tv_pay_tip_subtext);
        violationCountText = findViewById(R.id.tv_violation_count);
        tipDivider = findViewById(R.id.v_ticket_divider);
        payTipLayout = findViewById(R.id.pay_view);
        payAnimLayout = findViewById(R.id.car_logo_pay);
        captionText = findViewById(R.id.tv_vio_count);
        overtimeText = findViewById(R.id.tv_overtime_count);
        gifView = findViewById(R.id.iv_ticket_gif);
        refundIcon = findViewById(R.id.icon);
        scrollView = findViewById(R.id.scrollView);
        headerLayout = findViewById(R.id.tool_bar);
        tipBar = findViewById(R.id.v_gray_line_tips);
        headerSpacer = findViewById(R.id.header_space);
        serviceView = findViewById(R.id.rl_violation_service_card);

        serviceContainer = findViewById(R.id.ll_service_list_area);
        pendingButton = findViewById(R.id.vio_unpay);
        historyButton = findViewById(R.id.vio_history);
        carButton = findViewById(R.id.vio_car);
        fineButton = findViewById(R.id.vio_fine);
        // Each scroll shows or hides the tip bar by vertical offset and re-applies the indicator
        // selection for the current page.
        scrollView.setOnScrollChangedListener(new BaseScrollView.ScrollChangedListener() {

            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                toggleTipBar(t);
                titleIndicator.onPageSelected(viewPager.getCurrentItem());
            }
        });

        pullableLayout.setChildView(scrollView);

        titleIndicator.setScrollViewChildBackGround(ContextCompat.getColor(AppContext.getContext(), R.color.alpha_0));

        refreshLayout.setOnScrollListener(new PullRefreshLayout.OnListScrollListener() {
            @Override
            public void onListScroll(int lastVisibleItem) {
                // A negative last visible item hides the header once and disables the back button
                // and bottom layout; a non-negative one reverses this only if it was hidden.
                if (lastVisibleItem < 0 && !isHeaderHidden) {
                    isHeaderHidden = true;
                    animateHeaderVisibility(false);
                    backButton.setEnabled(false);
                    bottomLayout.setEnabled(false);
                    titleIndicator.onPageSelected(viewPager.getCurrentItem());
                } else if (lastVisibleItem >= 0 && isHeaderHidden) {
                    isHeaderHidden = false;
                    animateHeaderVisibility(true);
                    backButton.setEnabled(true);
                    bottomLayout.setEnabled(true);
                }
            }
        });

        dianPingEntry = findViewById(R.id.view_dianping);
    }

    private void toggleTipBar(int evenTop) {
        // Offsets below the h1 dimension hide the gray tip bar; offsets at or above it show it.
        if (evenTop < AppContext.getContext().getResources().getDimension(R.dimen.h1)) {
            tipBar.setVisibility(View.GONE);
        } else {
            tipBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * fillAfter keeps each view at its end position, so a slid-out view stays out until the
     * opposite animation runs; setOrderDetail rebuilds both before use.
     */
    private void initAnimations() {
        inAnimation = AnimationUtils.loadAnimation(AppContext.getContext(), R.anim.slide_in_from_top);
        inAnimation.setFillAfter(true);
        outAnimation = AnimationUtils.loadAnimation(AppContext.getContext(), R.anim.slide_out_to_top);
        outAnimation.setFillAfter(true);
    }

    /**
     * Returns true when any of four checks holds for the tab at index: new violations updated
     * after the last read, a recall reminder updated after it, or an insurance or inspection due
     * date that crossed a configured day threshold since the last read.
     */
    private boolean shouldShowRemind(Vehicle vehicle, int index) {
        // Last-read time for this tab, in epoch seconds as markRemindRead stores it; the update
        // times are compared against it directly.
        long remind_last_read_time = LongValueCache.getInstance().getValue(PersistentFlagStrategy.buildUpdateTimeKey(titleIndicator.getFlagName(index)));
        if (vehicle.getNew_violation_count() > 0 && vehicle.getViolation_update_time() > remind_last_read_time) {
            return true;
        }

        if (vehicle.getRecall_reminder_update_time() > remind_last_read_time) {
            return true;
        }

        if (vehicle.getInsurance_info() != null) {
            // Insurance and inspection use their own suffixed keys, though markRemindRead always
            // writes all three together.
            long insurance_last_read_time = LongValueCache.getInstance().getValue(PersistentFlagStrategy.buildUpdateTimeKey(titleIndicator.getFlagName(index) + "_insurance"));
            long insurance_time = vehicle.getInsurance_info().getNext_insurance_time();
            //判断时间差
            int first = VehicleTimeUtil.toDayOffset(insurance_time);
            long second = getDaysBetween(insurance_time, insurance_last_read_time);
            for (int i : VehicleTimeUtil.parseCommaSeparatedIds(RemoteConfig.getInstance().getConfig().getVehicle_insurance_calendar())) {
                // A threshold fires when the current day offset is within it but the gap at last
                // read was beyond it; with threshold 7, first 5 and second 10 give true, while
                // second 6 gives false.
                if (first <= i && second > i) {
                    return true;
                }
            }
        }

        if (vehicle.getInspection_info() != null) {
            long inspect_last_read_time = LongValueCache.getInstance().getValue(PersistentFlagStrategy.buildUpdateTimeKey(titleIndicator.getFlagName(index) + "_inspection"));
            long inspection_time = vehicle.getInspection_info().getNext_check_time();
            long stamp_time = vehicle.getInspection_info().getNext_stamp_time();
            // A zero stamp time means only the check time counts; otherwise the earlier wins, so
            // check 2000 and stamp 1500 use 1500.
            if (stamp_time != 0) {
                inspection_time = Math.min(inspection_time, stamp_time);
            }
            int first = VehicleTimeUtil.toDayOffset(inspection_time);
            long second = getDaysBetween(inspection_time, inspect_last_read_time);
            for (int i : VehicleTimeUtil.parseCommaSeparatedIds(RemoteConfig.getInstance().getConfig().getVehicle_inspect_calendar())) {
                if (first <= i && second > i) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Header top margin and the spacer height both take getHeaderHeight, so scroll content starts
     * right below the header; callers rerun this after banner, indicator or status bar changes.
     */
    private void adjustLayoutPadding() {
        int header_height = getHeaderHeight();

        //设置头部layout的边距，
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) headerLayout.getLayoutParams();
        layoutParams.topMargin = header_height;
        headerLayout.setLayoutParams(layoutParams);

        //设置过车按钮下面view距离，viewPager上面的间距
        if (bannerView.getVisibility() == View.VISIBLE || titleIndicator.getVisibility() == View.VISIBLE) {
            // The 3dp bottom gap matches the extra 3dp getHeaderHeight adds under the same
            // condition.
            contentContainer.setPadding(0, 0, 0, (int) (3 * density));
        } else {
            contentContainer.setPadding(0, 0, 0, 0);
        }

        RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) headerSpacer.getLayoutParams();
        relativeLayoutParams.height = header_height;
        relativeLayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        headerSpacer.setLayoutParams(relativeLayoutParams);
    }

    /**
     * Trims the four texts in place on the caller's object; blank or null fields are left
     * untouched.
     */
    private void trimDetailText(ViolationOrderDetail orderDetail) {
        if (!StringUtils.isBlank(orderDetail.getCaption())) {
            orderDetail.setCaption(orderDetail.getCaption().trim());
        }
        if (!StringUtils.isBlank(orderDetail.getSubhead())) {
            orderDetail.setSubhead(orderDetail.getSubhead().trim());
        }
        if (!StringUtils.isBlank(orderDetail.getOvertime_title())) {
            orderDetail.setOvertime_title(orderDetail.getOvertime_title().trim());
        }
        if (!StringUtils.isBlank(orderDetail.getAttach_title())) {
            orderDetail.setAttach_title(orderDetail.getAttach_title().trim());
        }
    }


    public void animateHeaderVisibility(boolean visible) {
        int statusbarAnim = visible ? R.anim.statusbar_in_top_animation : R.anim.statusbar_out_top_animation;
        Animation headerAnimation = AnimationUtils.loadAnimation(AppContext.getContext(), statusbarAnim);
        headerAnimation.setFillAfter(true);
        statusBarView.startAnimation(headerAnimation);
    }

    /**
     * statusBarHeight is replaced, but the container's top margin is added to, so two calls with
     * 24 raise the margin by 48.
     */
    public void setStatusBarOffset(int statusBarOffset) {
        statusBarHeight = statusBarOffset;
        statusBarView.setPadding(0, statusBarOffset, 0, 0);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentContainer.getLayoutParams();
        //需要加上状态栏的高度
        layoutParams.topMargin += statusBarOffset;
        contentContainer.setLayoutParams(layoutParams);
        adjustLayoutPadding();
    }

    /**
     * 获取header的高度
     */
    private int getHeaderHeight() {
        // Sum of status bar, the h2 base height, and h6 and h1_plus only for a visible banner and
        // indicator.
        int bannerHeight = bannerView.getVisibility() == View.VISIBLE ? (int) AppContext.getContext().getResources().getDimension(R.dimen.h6) : 0;
        int ticketTipsHeight = titleIndicator.getVisibility() == View.VISIBLE ? (int) AppContext.getContext().getResources().getDimension(R.dimen.h1_plus) : 0;
        int header_height = statusBarHeight + (int) AppContext.getContext().getResources().getDimension(R.dimen.h2) + bannerHeight + ticketTipsHeight;
        if (bannerView.getVisibility() == View.VISIBLE || titleIndicator.getVisibility() == View.VISIBLE) {
            // Compound assignment truncates the float: with density 2.75 this adds 8, not 8.25.
            header_height += 3 * density;
        }
        return header_height;
    }

    /**
     * Returns 0 while the measured view has no height yet, meaning no usable value; the service
     * card takes precedence over the pager.
     */
    public int getContentTopOffset() {
        int contentHeight = (int) (getHeaderHeight() + AppContext.getContext().getResources().getDimension(R.dimen.h7));
        if (serviceView != null && serviceView.getVisibility() == View.VISIBLE) {
            if (serviceView.getHeight() == 0) return 0;
            contentHeight += serviceView.getHeight();
        } else if (contentContainer.getVisibility() == View.VISIBLE && viewPager.getVisibility() == View.VISIBLE) {
            if (viewPager.getHeight() == 0) return 0;
            contentHeight += viewPager.getHeight();
        }
        return contentHeight;
    }

    public void setViewPagerAdapter(VehicleCardAdapter adapter) {
        // Adds a new listener on each call, so calling twice fires selection handling twice per
        // page change.
        viewPager.addOnPageChangeListener(new CustomViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                titleIndicator.setTabHighlight(position, false);
                markRemindRead(position);
                if (pageSwitchListener != null) {
                    pageSwitchListener.onPageSwitched();
                }
            }
        });
        viewPager.setAdapter(adapter);
        titleIndicator.setViewPager(viewPager);
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setVehicleList(List<Vehicle> vehicleList, int selectedPosition) {
        // Fewer than two vehicles, including null or empty, hides the tabs and shrinks the header
        // through adjustLayoutPadding.
        if (vehicleList == null || vehicleList.isEmpty() || vehicleList.size() < 2) {
            titleIndicator.setVisibility(View.GONE);
            adjustLayoutPadding();
            return;
        }
        titleIndicator.setVisibility(View.VISIBLE);
        titleIndicator.populateTabs();
        titleIndicator.setSelectedTab(selectedPosition);
        viewPager.setCurrentItem(selectedPosition);
        //小红点的处理
        for (int i = 0; i < vehicleList.size(); i++) {
            if (i == selectedPosition) {
                titleIndicator.setTabHighlight(i, false);
                markRemindRead(i);
                continue;
            }
            Vehicle vehicleItem = vehicleList.get(i);
            titleIndicator.setTabHighlight(i, shouldShowRemind(vehicleItem, i));
        }
        adjustLayoutPadding();
    }

    public void setServiceGroups(List<VehicleServiceGroup> groups, BaseService.ServiceCallback callback) {
        // Cleared first so each call replaces the previous sections; null or empty groups leave
        // the container empty.
        serviceGroupContainer.removeAllViews();
        if (groups == null || groups.isEmpty()) {
            return;
        }

        for (int i = 0; i < groups.size(); i++) {
            HotServiceSection section = new HotServiceSection();
            section.onCreateView(LayoutInflater.from(rootView.getContext()), null);
            section.bind(groups.get(i), callback);
            // With three groups, index 0 is highlighted, and containers 0 and 1 are visible while
            // 2 is hidden; a single group is both highlighted and hidden.
            if (i == 0) {
                section.setHighlighted(true);
            } else {
                section.setHighlighted(false);
            }
            if (i == groups.size() - 1) {
                section.setContainerVisible(false);
            } else {
                section.setContainerVisible(true);
            }
            serviceGroupContainer.addView(section.getRootView());
        }
    }

    public void setViolationSummary(int count, int payCount) {
        // The divider appears only when the pay layout is also visible; with count 0 or less the
        // ticket area survives only if the pay layout still shows.
        if (count > 0) {
            setTicketLayoutVisible(true);
            tipsLayout.setVisibility(View.VISIBLE);
            if (payTipLayout.getVisibility() == View.VISIBLE) {
                tipDivider.setVisibility(View.VISIBLE);
            }
            // Counts go into HTML with colored font tags; this and setUnpaidInfo write the same
            // views, so the last call wins.
            payTipText.setText(Html.fromHtml("当前有<font color=\"#ff5f5f\">" + count + "</font>条可代缴违章"));
            payTipSubText.setText(Html.fromHtml("已有 <font color=\"#00cb7c\">" + payCount + "</font> 车主在这里缴费成功"));
            // clickListener is read now; setting it later does not reach this view.
            tipsLayout.setOnClickListener(clickListener);
        } else {
            tipsLayout.setVisibility(View.GONE);
            tipDivider.setVisibility(View.GONE);
            setTicketLayoutVisible(payTipLayout.getVisibility() == View.VISIBLE);
        }
    }

    public void setOrderDetail(ViolationOrderDetail detail, boolean show) {
        // Hiding mirrors setViolationSummary: the ticket area stays only while the tips layout is
        // visible.
        if (!show || detail == null) {
            payTipLayout.setVisibility(View.GONE);
            tipDivider.setVisibility(View.GONE);
            setTicketLayoutVisible(tipsLayout.getVisibility() == View.VISIBLE);
            return;
        }

        if (tipsLayout.getVisibility() == View.VISIBLE) {
            tipDivider.setVisibility(View.VISIBLE);
        }
        setTicketLayoutVisible(true);
        payTipLayout.setVisibility(View.VISIBLE);
        payTipLayout.setOnClickListener(clickListener);

        trimDetailText(detail);
        captionText.setText(Html.fromHtml(detail.getCaption()));
        // The refund icon hides when error_status is 1 or a refund status is present.
        if (detail.getError_status() == 1 || !StringUtils.isBlank(detail.getRefund_status())) {
            refundIcon.setVisibility(View.GONE);
        } else {
            refundIcon.setVisibility(View.VISIBLE);
        }
        // Color.parseColor throws IllegalArgumentException on an unrecognized string, so
        // caption_color must be a valid color such as "#RRGGBB".
        captionText.setTextColor(Color.parseColor(detail.getCaption_color()));
        refundIcon.setOnClickListener(clickListener);
        gifView.setImageGif(R.drawable.no_face_time);
        gifView.startPlayback();
        // A browsing event is sent each time a detail is shown.
        trackElementClick("查违章首页-违章订单状态条");

        ticketLayout.setVisibility(View.VISIBLE);
        initAnimations();
        // With an overtime title, any pending cycle is cancelled and restarted after 3 s, so
        // repeated calls never stack runnables; without one the cycle stops and the pay layout
        // slides back in if the overtime text was showing.
        if (!StringUtils.isBlank(detail.getOvertime_title())) {
            overtimeText.setText(detail.getOvertime_title());
            AppContext.getHandler().removeCallbacks(animationRunnable);
            AppContext.getHandler().postDelayed(animationRunnable, 3000);
        } else {
            AppContext.getHandler().removeCallbacks(animationRunnable);
            if (!isOvertimeShown) {
                payAnimLayout.startAnimation(inAnimation);
                overtimeText.startAnimation(outAnimation);
            }
        }
    }

    public void setUnpaidInfo(UnPaidViolationInfo unPaidViolationInfo) {
        // Null or a non-positive unpaid count hides the tips; the ticket area survives only while
        // the pay layout is visible.
        if (unPaidViolationInfo == null || unPaidViolationInfo.getNonpay_order_count() <= 0) {
            tipsLayout.setVisibility(View.GONE);
            tipDivider.setVisibility(View.GONE);
            setTicketLayoutVisible(payTipLayout.getVisibility() == View.VISIBLE);
            return;
        }
        setTicketLayoutVisible(true);
        tipsLayout.setVisibility(View.VISIBLE);
        if (payTipLayout.getVisibility() == View.VISIBLE) {
            tipDivider.setVisibility(View.VISIBLE);
        }
        payTipText.setText(Html.fromHtml("当前有<font color=\"#ff5f5f\">"
                + unPaidViolationInfo.getNonpay_order_count() + "</font>笔未支付订单"));

        // Points 6 and fines 200 give "扣6分   罚款¥200".
        payTipSubText.setText("扣" + unPaidViolationInfo.getViolation_points()
                + "分   罚款¥" + unPaidViolationInfo.getViolation_fines());

        tipsLayout.setOnClickListener(clickListener);
    }

    /**
     * Only stored; views receive it when the setters that attach it run.
     */
    public void setOnTipClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    public void setPageSwitchListener(PageSwitchListener listener) {
        this.pageSwitchListener = listener;
    }


    public void setSmoothScrollFinishedListener(PullRefreshLayout.OnSmoothScrollFinishedListener listener) {
        refreshLayout.setOnSmoothScrollFinishedListener(listener);
    }

    public void setPullRefreshListener(PullRefreshLayout.PullRefreshListener listener) {
        refreshLayout.setPullRefreshListener(listener);
    }

    public void updateServiceCard(boolean show) {
        // The service card and the pager with its bottom layout are mutually exclusive; the bottom
        // layout gets the click listener either way.
        viewPager.setVisibility(show ? View.GONE : View.VISIBLE);
        bottomLayout.setVisibility(show ? View.GONE : View.VISIBLE);
        bottomLayout.setOnClickListener(clickListener);
        if (show) {
            if (serviceView != null) {
                LogManager.getInstance(rootView.getContext()).logEvent("1462");
                serviceView.setVisibility(View.VISIBLE);
            }
            serviceContainer.setOnClickListener(clickListener);
            pendingButton.setOnClickListener(clickListener);
            historyButton.setOnClickListener(clickListener);
            carButton.setOnClickListener(clickListener);
            fineButton.setOnClickListener(clickListener);
        } else {
            // Returns early if the card is already gone, so the hide event is logged only on a
            // real transition.
            if (serviceView != null && serviceView.getVisibility() == View.GONE) {
                return;
            }
            if (serviceView != null) {
                serviceView.setVisibility(View.GONE);
            }
            LogManager.getInstance(rootView.getContext()).logEvent("1464");
        }
    }


    public void setAdBanner(SatelLinkAd data) {
        // Null data leaves the entry as it was.
        if (data == null) return;
        dianPingEntry.setVisibility(View.VISIBLE);
        dianPingEntry.setData(data);
        dianPingEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdTracker.handleClick(v);
            }
        });
        AdTracker.trackExposure(dianPingEntry, data);
    }

    /**
     * adjustLayoutPadding runs in both branches because header height depends on banner
     * visibility.
     */
    public void setBannerVisible(boolean isVisible, View.OnClickListener listener) {
        if (isVisible) {
            bannerView.setVisibility(View.VISIBLE);
            bannerView.setOnClickListener(listener);
            bannerCloseButton.setOnClickListener(listener);
            adjustLayoutPadding();
        } else {
            bannerView.setVisibility(View.GONE);
            adjustLayoutPadding();
        }
    }

    public void setTicketLayoutVisible(boolean isVisible) {
        ticketLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void setBackButtonVisible(boolean isVisible) {
        // Passing false does not hide the button; it only skips showing it.
        if (isVisible && backButton != null) {
            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(clickListener);
        }
    }

    public void startRefresh(boolean showProgress) {
        refreshLayout.startRefreshing(showProgress);
        refreshing = true;
    }

    public void stopRefresh(boolean showRefreshAnimation) {
        refreshing = false;
        refreshLayout.stopRefreshing(showRefreshAnimation);
    }


    private void markRemindRead(int position) {
        // Seconds, not milliseconds: 12,345,678 ms is stored as 12,345.
        long current_date = System.currentTimeMillis() / 1000;
        String vehicleId = titleIndicator.getFlagName(position);
        LongValueCache.getInstance().saveValue(PersistentFlagStrategy.buildUpdateTimeKey(vehicleId), current_date);
        LongValueCache.getInstance().saveValue(PersistentFlagStrategy.buildUpdateTimeKey(vehicleId + "_insurance"), current_date);
        LongValueCache.getInstance().saveValue(PersistentFlagStrategy.buildUpdateTimeKey(vehicleId + "_inspection"), current_date);
    }

    /**
     * Takes epoch seconds and converts to milliseconds; returns 0 when first is earlier than
     * second, otherwise TimeUtils3.daysBetween.
     */
    private int getDaysBetween(long first, long second) {
        first *= 1000;
        second *= 1000;
        return first < second ? 0 : TimeUtils3.daysBetween(first, second);
    }

    private void trackElementClick(String elementName) {
        SensorsTracker.create("appElementBrowsing")
                .putString(AnalyticsEventKeys.Common.pageName, "查违章首页")
                .putString(AnalyticsEventKeys.Common.elementName, elementName)
                .send();
    }

    @Subscribe
    public void onRemindInfoChanged(VehicleRemindInfoChangedEvent event) {
        // Events without a remind kind are ignored; the tab index is the vehicle's position in
        // VehicleManager's list, and unknown ids return early.
        if (event.remindKind != null) {
            //更新当前页面
            int currentPage = viewPager.getCurrentItem();
            Vehicle vehicleItem = VehicleManager.getInstance().findVehicle(event.vehicleId);
            int index = VehicleManager.getInstance().getVehicles().indexOf(vehicleItem);
            if (vehicleItem == null || index < 0) {
                return;
            }
            titleIndicator.setTabHighlight(index, shouldShowRemind(vehicleItem, index));
            // On the current page the dot is cleared at once and the reminders are marked read.
            if (currentPage == index) {
                titleIndicator.setTabHighlight(index, false);
                markRemindRead(index);
            }
        }
    }

    public int getCurrentPage() {
        return viewPager.getCurrentItem();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering and removing the runnable stop events and the 3 s cycle from touching
        // destroyed views.
        EventBus.getDefault().unregister(this);
        AppContext.getHandler().removeCallbacks(animationRunnable);
    }

    /**
     * 动画执行方法，每3秒切换一次
     */
    private Runnable animationRunnable = new Runnable() {
        @Override
        public void run() {
            payAnimLayout.clearAnimation();
            overtimeText.clearAnimation();
            // getAndSet returns the old value and stores its negation, so runs alternate: overtime
            // text in, then pay layout back, and so on.
            if (toggleState.getAndSet(!toggleState.get())) {
                payAnimLayout.startAnimation(outAnimation);
                overtimeText.startAnimation(inAnimation);
                isOvertimeShown = false;
            } else {
                overtimeText.startAnimation(outAnimation);
                payAnimLayout.startAnimation(inAnimation);
                isOvertimeShown = true;
            }
            // The runnable reschedules itself every 3 seconds until removeCallbacks is called in
            // setOrderDetail or onDestroyView.
            AppContext.getHandler().postDelayed(animationRunnable, 3000);
        }
    };
}
