/*
 * Builds and keeps current the account tab: a scrolling page of helper views (user info, wallet,
 * tools, service banner, marquee, cards, common services, ad banner) filled from network jobs and
 * session state. refreshAll groups the payment account, tab services, order info and message
 * requests into one JobSet whose callback re-applies the login-dependent display and stops the
 * pull-to-refresh indicator. Login changes, EventBus events, returning activity results and the
 * forceRefresh flag all end in refreshAll or refreshLoginState. Click routing sends logged-out
 * users through LoginActivity with the target class attached. Per-account preference flags drive
 * the order and wallet update markers.
 */
package cn.briletia.account.mvp.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import cn.briletia.account.activity.login.LoginActivity;
import cn.briletia.account.activity.login.BindOrAlterAccountActivity;
import cn.briletia.martin.activity.profile.MoreActivity;
import cn.briletia.account.model.User;
import cn.briletia.account.model.beans.PaymentAccount;
import cn.briletia.account.model.beans.login.RegisterEventInfo;
import cn.briletia.account.model.beans.message.Message;
import cn.briletia.account.model.beans.message.MessagePage;
import cn.briletia.account.model.beans.message.MessageType;
import cn.briletia.account.model.beans.services.MineTabServices;
import cn.briletia.account.model.event.BooleanTriple;
import cn.briletia.account.model.event.BrandInfoEvent;
import cn.briletia.account.model.event.PlaceholderEvent;
import cn.briletia.account.model.event.UserPairEvent;
import cn.briletia.account.model.session.AccountManager;
import cn.briletia.account.model.session.MessageCache;
import cn.briletia.account.model.session.MessageStatus;
import cn.briletia.account.mvp.presenter.feedback.HelpFeedbackActivity;
import cn.briletia.account.mvp.presenter.message.MyMessageActivity;
import cn.briletia.account.mvp.presenter.order.MyOrderActivity;
import cn.briletia.account.activity.recharge.RechargeActivity;
import cn.briletia.ad.model.SatelLinkAdGroup;
import cn.briletia.ad.model.SatelLinkGroupResponse;
import cn.briletia.common.AppContext;
import cn.briletia.common.collection.PersistList;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.rx.CallbackJob;
import cn.briletia.common.rx.JobSet;
import cn.briletia.common.rx.Result;
import cn.briletia.common.task.BaseTask;
import cn.briletia.common.util.StringUtils;
import cn.briletia.common.widget.DialogHelper;
import cn.briletia.dianping.model.pay.DianPingUserOrderInfo;
import cn.briletia.dianping.mvp.presenter.DianPingUserCenterActivity;
import cn.briletia.dianping.mvp.presenter.DianPingUserShopCollectionActivity;
import cn.briletia.dianping.mvp.view.pay.order.WeicheCardsView;
import cn.briletia.location.manager.LocationManager2;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.web.WebViewActivity;
import cn.briletia.martin.nav.model.ValueHolder;
import cn.briletia.martin.cache.LaunchConfigCache;
import cn.briletia.martin.model.beans.GlobalConfig;
import cn.briletia.martin.model.beans.MyBusinessBanner;
import cn.briletia.martin.model.beans.ShareContent;
import cn.briletia.martin.model.beans.SharePage;
import cn.briletia.martin.model.beans.main.service.Service;
import cn.briletia.martin.mvp.presenter.base.RewriteLifecycleFragment;
import cn.briletia.martin.mvp.presenter.tab.controller.BaseTabController;
import cn.briletia.martin.mvp.presenter.tabs.TabManager;
import cn.briletia.martin.mvp.view.MinePageMarqueeView;
import cn.briletia.martin.servicelog.LogManager;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.martin.util.RemoteConfig;
import cn.briletia.martin.util.ServerUrls;
import cn.briletia.martin.util.ShareUtils;
import cn.briletia.martin.util.TaskUtils;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.martin.util.analytics.AnalyticsHelper;
import cn.briletia.martin.widget.pulltorefresh.PullRefreshLayout;
import cn.briletia.newcar.mvp.presenter.CarSeriesFollowActivity;
import cn.briletia.news.mvp.presenter.SubscriptionAndFavoriteActivity;
import cn.briletia.share.ShareEntity;
import cn.briletia.violation.model.beans.violation.vehicle.SelectedVehicleBrandInfo;
import cn.briletia.violation.model.beans.violation.vehicle.Vehicle;
import cn.briletia.violation.model.event.violation.FinalVehicleEvent;
import cn.briletia.violation.model.event.violation.VehicleEvent;
import cn.briletia.violation.model.event.violation.VehicleHolderEvent;
import cn.briletia.martin.model.event.violation.VehicleRemindInfoChangedEvent;
import cn.briletia.violation.model.event.violation.VehicleUpdateEvent;
import cn.briletia.violation.model.event.violation.ViolationNoticeEvent;
import cn.briletia.violation.model.event.violation.ViolationPlaceholderEvent;
import cn.briletia.violation.model.event.violation.ViolationResetEvent;
import cn.briletia.violation.mvp.presenter.ViolationQueryTabActivity;

import com.gyf.immersionbar.ImmersionBar;

import app.api.AccountApi;
import app.api.MineTabApi;
import app.ad.banner.AdBannerView;
import app.base.api.AdApi;
import app.mine.view.MeScrollView;
import app.mine.view.MeServiceListView;
import app.mine.view.ServiceBannerView;
import app.mine.view.UserInfoView;
import app.mine.view.VehicleServicesView;
import app.mine.view.WalletView;
import app.dianping.api.DianPingApi;
import app.event.notify.UserChangedEvent;
import app.vehicle.manager.VehicleManager;
import app.violation.vehicle.task.ModifyVehicleInfoTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.List;

import rx.functions.Action1;

/**
 * Also receives card clicks from WeicheCardsView through onTargetClick, because _onViewCreated
 * registers this fragment as that view's listener.
 */
public class MineFragment extends RewriteLifecycleFragment<MeScrollView> implements WeicheCardsView.OnTargetClickListener {

    private Activity activity;

    private DialogHelper loadingDialog;

    private UserInfoView couponView;

    private WalletView walletView;

    private View toolsContainer;
    private VehicleServicesView toolsView;

    private MinePageMarqueeView marqueeView;

    private WeicheCardsView weicheCardsView;

    private ServiceBannerView serviceView;

    private MeServiceListView commonServiceView;

    /**
     * Comes from the "is_has_push_unread" argument. While true, the unread marker stays shown
     * after every message load, until the message entry is clicked.
     */
    private boolean hasPushUnread;

    /**
     * The login state last acted on. _onResume compares it with the live session to decide whether
     * a full reload is needed.
     */
    private boolean wasLoggedIn;

    /**
     * Holds the latest message page that has a message newer than the saved latest time. Opening
     * the message entry saves that time, and the later comparison in updateMessageState then
     * treats those messages as seen.
     */
    private MessagePage pendingMessagePage;

    /**
     * The vehicle from the last tab services response. It is handed to ViolationQueryTabActivity
     * and is changed in place when a brand is selected.
     */
    private Vehicle vehicle;

    /**
     * Set when a reload must happen on the next resume even though the login state did not change.
     * It is cleared when a refresh finishes or is skipped.
     */
    private boolean forceRefresh = false;

    /**
     * The batch from the latest refreshAll. While its status is running, new refreshAll calls are
     * dropped, and _onDestroy cancels it.
     */
    private JobSet requestJobSet;

    private AdBannerView adView;

    /**
     * The three request codes are distinct so that onActivityResult can tell which flow returned.
     * Being final with constant values, they can serve as case labels.
     */
    private final int requestCodeBalance = 3;
    private final int requestCodeBindPhone = 4;
    private final int requestCodeBindWeixin = 5;

    @Override
    public boolean isImmersiveEnabled() {
        return true;
    }

    @Override
    protected String getPageName() {
        return "AccountFragment";
    }

    @Override
    public JobSet _onBuildInitJobSet() {
        // Supplies jobs that load the MessageCache and MessageStatus singletons. requestMessages
        // and updateMessageState read those singletons later.
        return JobSet.create()
                .add(MessageCache.getInstance().getLoadJob())
                .add(MessageStatus.getInstance().getLoadJob());
    }

    @Override
    public void _onCreate(Bundle savedInstanceState) {
        super._onCreate(savedInstanceState);
    }

    @Override
    public void _onResume() {
        super._onResume();
        refreshLoginState();
        // Reloads when a reload was requested or the session changed since it was last seen. For
        // example, after logging in on LoginActivity, wasLoggedIn is false and isLoggedIn() is
        // true, so refreshAll(true) runs and the next line records true.
        if (forceRefresh || wasLoggedIn != isLoggedIn()) {
            refreshAll(true);
        }
        if (wasLoggedIn != isLoggedIn()) {
            wasLoggedIn = isLoggedIn();
        }

        trackPageBrowsing();
    }

    @Override
    public void _onStop() {
        super._onStop();
        mvpView.markEntered();
    }

    @Override
    public void _onDestroy() {
        super._onDestroy();
        // Stops any batch still in flight so its callbacks cannot write into views of a destroyed
        // fragment.
        TaskUtils.cancelJob(requestJobSet);
    }

    /**
     * Applies the display that depends only on local state (session and preferences), with no
     * network call. It runs on resume, after each refresh batch and after a bind result. It
     * returns early when detached because the helper views need the activity.
     */
    private void refreshLoginState() {
        if (getActivity() == null) {
            return;
        }
        if (isLoggedIn()) {
            walletView.showBalance();
            couponView.showUserInfo();
            // The order and wallet markers come from per-account preference flags, so each account
            // keeps its own. They are cleared when the matching entry is clicked or set through
            // the public save methods.
            boolean orderUpdate = PreferenceUtils.getBoolean(orderUpdateKey());
            serviceView.setMoreVisible(isLoggedIn() && orderUpdate);
            boolean walletUpdate = PreferenceUtils.getBoolean(walletUpdateKey());
            walletView.setContentVisible(isLoggedIn() && walletUpdate);
        } else {
            serviceView.setMoreVisible(false);
            walletView.showEmptyBalance();
            couponView.showLoginPrompt();
            // For logged-out users, the remote config decides whether the user info header shows
            // the new-user coupon text and arrow, or just hides the arrow.
            boolean newUserCoupon = RemoteConfig.getInstance().getConfig().isNew_user_coupon();
            if (newUserCoupon){
                refreshNewUserCoupon();
            }else {
                couponView.setArrowVisible(false);
            }
        }

    }

    /**
     * Scans the remote register event infos for position 2 entries with non-blank content. Each
     * match overwrites the subtitle, so the last match wins.
     */
    private void refreshNewUserCoupon() {
        GlobalConfig config = RemoteConfig.getInstance().getConfig();
        List<RegisterEventInfo> register_event_infos = config.getRegister_event_infos();
        boolean showACustomText = false;
        if (register_event_infos != null) {
            for (RegisterEventInfo eventInfo : config.getRegister_event_infos()) {
                if (eventInfo.getPosition() == 2 && !StringUtils.isBlank(eventInfo.getContent())) {
                    showACustomText = true;
                    couponView.setSubtitle(eventInfo.getContent());
                }
            }
        }
        // The arrow is shown only if at least one entry matched. A null list or no matches leaves
        // it hidden.
        couponView.setArrowVisible(showACustomText);

    }

    private boolean isLoggedIn() {
        return AccountManager.getInstance().isLoggedIn();
    }

    /**
     * Returns true when there is nothing unseen and false when the page's first message is newer
     * than the saved latest time. In the false case it also records the page as pending. For
     * example, with a saved time of 100 and a first message at 150, max_time becomes 150, the page
     * is kept, and false is returned.
     */
    private boolean updateMessageState(MessagePage messagePage) {
        // An empty page counts as all seen but leaves any earlier pending page in place.
        if (messagePage.getMessages() == null || messagePage.getMessages().size() == 0) {
            return true;
        }
        Message message = messagePage.getMessages().get(0);
        long latestTime = MessageStatus.getInstance().getLatestTime();
        // An equal time counts as seen, so a message stamped exactly at the saved time does not
        // raise the marker.
        if (latestTime >= message.getTime()) {
            pendingMessagePage = null;
            return true;
        }
        // max_time carries the newest time to the message entry click, which saves it and posts
        // it.
        messagePage.setMax_time(message.getTime());
        pendingMessagePage = messagePage;
        return false;
    }

    @Override
    public void _onViewCreated(View view, Bundle savedInstanceState) {
        super._onViewCreated(view, savedInstanceState);
        // Read before any request so that requestMessages and showUnreadMessageDot already see the
        // push flag.
        if (getArguments() != null) {
            hasPushUnread = getArguments().getBoolean("is_has_push_unread");
        }
        logEvent("2157");
        loadingDialog = new DialogHelper(activity);
        // Set here so that the first _onResume after creation does not count as a login change and
        // reload a second time.
        wasLoggedIn = isLoggedIn();
        // A pull reloads without forcing the indicator, since the pull gesture already shows it.
        // Returning true accepts the refresh.
        mvpView.setPullRefreshListener(new PullRefreshLayout.PullRefreshListener() {
            @Override
            public boolean onRefresh() {
                refreshAll(false);
                logEvent("1363");
                return true;
            }
        });
        mvpView.setScrollListener(new PullRefreshLayout.OnListScrollListener() {
            @Override
            public void onListScroll(int totalDistanceY) {
                // Scroll events can arrive before couponView is assigned a few lines below, hence
                // the null check.
                if (couponView != null) {
                    couponView.onVerticalScroll(totalDistanceY);
                }
            }
        });

        // Each helper view binds to its container inside the MeScrollView root. All of them must
        // exist before refreshAll, because the job callbacks write straight into them.
        couponView = new UserInfoView(getActivity());
        couponView.bindRootViewById(R.id.red_packet_container, mvpView.getRootView());

        walletView = new WalletView(getActivity());
        walletView.bindRootViewById(R.id.in_balance, mvpView.getRootView());

        toolsView = new VehicleServicesView();
        toolsView.bindRootViewById(R.id.platform_tools_container, mvpView.getRootView());
        toolsContainer = mvpView.findViewById(R.id.platform_tools_container);

        // A service tap runs the service's own click handling, then tracks the tap with its
        // position.
        serviceView = new ServiceBannerView(new ServiceBannerView.ServiceClickListener() {
            @Override
            public void onServiceClick(Service service, int position) {
                service.onServiceClick(getActivity());

                //事件埋点
                trackElementClick("我的tab页面-服务配置位"+position);
            }
        });
        serviceView.bindRootViewById(R.id.mine_service_layout, mvpView.getRootView());

        marqueeView = new MinePageMarqueeView();
        marqueeView.bindRootViewById(R.id.mine_page_marquee_container, mvpView.getRootView());

        marqueeView.setListener(new MinePageMarqueeView.OnBannerClickListener() {
            @Override
            public void onBannerClick(MyBusinessBanner banner, int position) {
                RedirectUtils.openUrl(activity, banner.getUrl() );
            }
        });

        weicheCardsView = new WeicheCardsView();
        weicheCardsView.bindRootViewById(R.id.in_points, mvpView.getRootView());
        weicheCardsView.setListener(this);

        commonServiceView = new MeServiceListView(getActivity());
        commonServiceView.bindRootViewById(R.id.in_common_service, mvpView.getRootView());

        adView = new AdBannerView(getActivity(), 30, true, true, true);
        adView.bindRootViewById(R.id.ad_banner_view, mvpView.getRootView());
        adView.setContainerBackgroundColor(getResources().getColor(R.color.service_bg_color));

        // With immersive mode on, the page and header are pushed down by the status bar height so
        // that content does not sit under the bar.
        if (isImmersiveEnabled() && getActivity() != null) {
            int barHeight;
            barHeight = ImmersionBar.getStatusBarHeight(getActivity());
            mvpView.setHeaderOffset(barHeight);
            couponView.setHeaderOffset(barHeight);
        }
        // The first load shows the indicator. showUnreadMessageDot then applies the argument flags
        // without waiting for the message request.
        refreshAll(true);
        showUnreadMessageDot();
    }

    /**
     * Starts one batch of account, services, order and message requests plus a separate ad
     * request. fixAfterLogin only controls whether the refresh indicator is shown
     * programmatically. Callers pass true after login or account changes and false for vehicle or
     * pull refreshes.
     */
    public void refreshAll(boolean fixAfterLogin) {
        // Only one batch runs at a time. A call that overlaps a running batch stops the indicator,
        // clears forceRefresh and returns without queuing, so its request is not run again later.
        if (requestJobSet != null && requestJobSet.getStatus().isRunning()) {
            mvpView.stopRefresh();
            forceRefresh = false;
            return;
        }
        // The payment account job is null when logged out, so a logged-out batch holds three jobs
        // instead of four.
        ApiJob<PaymentAccount> apiJob = requestPaymentAccount();
        requestJobSet = new JobSet();
        if (apiJob != null) {
            requestJobSet.add(apiJob);
        }
        requestJobSet.add(requestMineServices());
        requestJobSet.add(loadDianPingOrder());
        requestJobSet.add(requestMessages());
        // Runs once with the results of the whole batch, so the login display and the indicator
        // are settled after every job reports, whatever each job returned.
        requestJobSet.setCallback(new Action1<PersistList<Result>>() {
            @Override
            public void call(PersistList<Result> results) {
                refreshLoginState();
                mvpView.stopRefresh();
                forceRefresh = false;
            }
        });
        if (fixAfterLogin) {
            mvpView.startRefresh();
        }
        requestJobSet.execute();
        // The ad request runs on its own, outside requestJobSet and its callback.
        loadAdGroups();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Caches the host activity for intents and dialogs. It stays valid until onDetach clears
        // it.
        this.activity = getActivity();
        // Registering on attach and unregistering on detach ties every @Subscribe handler below to
        // the attached period.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
        EventBus.getDefault().unregister(this);
    }

    @Override
    public MeScrollView createView() {
        return new MeScrollView(getActivity());
    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            // SINGLE_TOP avoids stacking a second login screen when one is already on top.
            case R.id.login_register_entry: {
                logEvent("2167");
                trackElementClick("我的tab页面-登录注册按钮");
                Intent intent = new Intent(activity, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                break;
            }

            //事件埋点
            case R.id.tv_my_vehicle: {
                //我的车型关注
                trackElementClick("我的tab页面-我的车型关注");
                openCarSeriesFollow();
                break;
            }
            case R.id.layout_my_follow: {
                    trackElementClick("我的tab页面-我的订阅收藏");
                    // Logged-out users go through login with an empty bundle, and the target
                    // activity opens after login.
                    if (AccountManager.getInstance().isLoggedIn()) {
                        startActivity(new Intent(activity, SubscriptionAndFavoriteActivity.class));
                    } else {
                        startLoginThenActivity(SubscriptionAndFavoriteActivity.class, new Bundle());
                    }
                break;
            }
            case R.id.top_play_to_review: //点评主页
                trackElementClick("我的tab页面-点评主页");
                openActivityIfLoggedIn(DianPingUserCenterActivity.class, false, 0, null);
                break;
            case R.id.in_order: {
                logEvent("2176");
                trackElementClick("我的tab页面-我的订单");

                // Clearing the stored order flag and hiding the marker before navigating keeps the
                // marker off on return, because refreshLoginState reads the same flag.
                saveOrderUpdateFlag(false);
                serviceView.setMoreVisible(false);
                openActivityIfLoggedIn(MyOrderActivity.class, false, 0, null);
                break;
            }
            case R.id.top_user_info_avatar: //头像
                trackElementClick("我的tab页面-头像");
                break;
            case R.id.rl_help: //帮助与反馈
                trackElementClick("我的tab页面-帮助与反馈");
                logEvent("2180");
                AnalyticsHelper.addEvent(activity, "SETTING_FEEDBACK");
                startActivity(new Intent(activity, HelpFeedbackActivity.class));
                break;
            case R.id.tv_more:
            case R.id.title_settings_container: {
                logEvent("2166");
                trackElementClick("我的tab页面-更多按钮");
                startActivity(new Intent(activity, MoreActivity.class));
                break;
            }
            case R.id.layout_my_message:
            case R.id.message_entrance_image_view: {
                logEvent("2174");
                trackElementClick("我的tab页面-消息入口");
                AnalyticsHelper.addEvent(activity, "PROFILE_MESSAGE");
                startActivity(new Intent(activity, MyMessageActivity.class));
                // Opening messages marks the pending page as read: its max_time is saved and
                // broadcast, and the unread markers and the show-flag argument are cleared, so
                // showUnreadMessageDot will not show them again.
                if (pendingMessagePage != null) {
                    MessageStatus.getInstance().saveLatestTime(pendingMessagePage);
                    EventBus.getDefault().post(new ValueHolder(pendingMessagePage.getMax_time()));
                }
                hasPushUnread = false;
                couponView.setVipVisible(false);
                mvpView.setFloatIconVisible(false);
                clearShowFlagArgument();
                break;
            }
            case R.id.balance_number_in_balance_text_view: {
                logEvent("2168");
                trackElementClick("我的tab页面-余额");
                AnalyticsHelper.addEvent(activity, "WALLET_PAGE_BALANCE");
                saveBalanceUpdateFlag(false);
                // A logged-out tap goes through login, and forceRefresh guarantees that the next
                // resume reloads the balance.
                if(!isLoggedIn()){
                    forceRefresh = true;
                }

                openActivityIfLoggedIn(RechargeActivity.class, true, requestCodeBalance, null);
                break;
            }
            case R.id.redpacket_text_title_text_view: {
                logEvent("2169");
                AnalyticsHelper.addEvent(activity, "WALLET_PAGE_COUPON");
                saveWalletUpdateFlag(false);
                openWebPage(ServerUrls.getMyCouponUrl(), "我的优惠券");
                trackElementClick("我的tab页面-券包");
                break;
            }
            case R.id.bind_phone_text_view://绑定手机或微信
            {
                User user = AccountManager.getInstance().getUser();

                // With a phone number on the session user, the flow binds Weixin with an empty id.
                // Without one, it binds a phone and passes the user's existing Weixin id.
                boolean hasPhone = StringUtils.isNotBlank(user.getUser_phone());

                String weixinId = !hasPhone ? user.getWeixin_id() : "";
                startBindAccount(hasPhone, weixinId);
                break;
            }
            case R.id.layout_jump_web:
                openWebPage(ServerUrls.getExchangeCouponUrl(), "兑换优惠券");
                logEvent("2179");
                trackElementClick("我的tab页面-兑换优惠券");
                break;
            case R.id.layout_vehicle_management:
                trackElementClick("我的tab页面-更多按钮");

                // Routes to the vehicles list when the launch config includes a violation tab.
                // Otherwise it opens the query activity with the vehicle from the last services
                // response, which may be null before that response arrives.
                if (LaunchConfigCache.getInstance().hasViolationTab()) {
                    startActivity(RedirectUtils.getVehiclesIntent(getActivity(), null));
                } else {
                    ViolationQueryTabActivity.start(getActivity(), vehicle);
                }
                break;
            case R.id.tv_help_friends: {
                trackElementClick("我的tab页面-推荐给好友");
                shareWeiche();
                logEvent("2181");
                break;
            }
            case R.id.toolbar_collect:
                openActivityIfLoggedIn(DianPingUserShopCollectionActivity.class, false, 0, null);
                break;
            case R.id.id_iv_weiche_help://帮助
                RedirectUtils.openUrl(activity,"http://short.example/BY", "帮助", 1);
                break;
            default:
                super.onViewClick(v);
                break;
        }
    }

    private void shareWeiche() {
        ShareContent content = new ShareContent(SharePage.SHARE_WEICHE, 0L);
        content.setTitle("和我一起用”微车”吧")
                .setSummary("微车不仅仅是查违章工具，也是防贴条利器，更是智能行车助手哟~")
                .setUrl("https://short.example/rt")
                .setType(ShareEntity.Type.WEBVIEW)
                .setImageByLocalRes(R.drawable.share_icon);
        // The cached activity must be a FragmentActivity for this cast.
        ShareUtils.showDirectShareDialog((FragmentActivity) activity, content, false, null);
    }

    private void openCarSeriesFollow() {
        startActivity(new Intent(activity, CarSeriesFollowActivity.class));
    }

    private void clearShowFlagArgument() {
        // Removing the argument stops later calls to showUnreadMessageDot, for example in
        // onHiddenChanged, from showing the marker again.
        if (getArguments() != null && getArguments().getBoolean("isShowFlag"))
            getArguments().remove("isShowFlag");
    }

    private void startBindAccount(boolean hasPhoneNumber, String weixinId) {
        // Every value is chosen by hasPhoneNumber. With a phone, it uses bind type 0,
        // requestCodeBindWeixin and event "2163". Without one, it uses bind type 1,
        // requestCodeBindPhone and event "2165", plus the Weixin extras.
        String actionType = hasPhoneNumber ? "SETTING_BIND_WEIXIN" : "SETTING_BIND_PHONE";
        int bindType = hasPhoneNumber ? 0 : 1;
        int requestCode = hasPhoneNumber ? requestCodeBindWeixin : requestCodeBindPhone;
        String event=hasPhoneNumber ? "2163" : "2165";
        logEvent(event);
        AnalyticsHelper.addEvent(activity, actionType);
        Intent intent = new Intent(activity, BindOrAlterAccountActivity.class);
        intent.putExtra("extra_bind_type", bindType);
        if (!hasPhoneNumber) {
            intent.putExtra("extra_weixin_id", weixinId);
            intent.putExtra("extra_new_weixin", false);
        }
        startActivityForResult(intent, requestCode);
    }

    /**
     * 加载点评订单信息
     */
    private ApiJob<DianPingUserOrderInfo> loadDianPingOrder() {
        // The order info result fills the cards view. The job itself runs inside the batch from
        // refreshAll.
        ApiJob<DianPingUserOrderInfo> job = new ApiJob<>(DianPingApi.RequestFactory.loadUserOrders());
        job.setOnNext(new Action1<DianPingUserOrderInfo>() {
            @Override
            public void call(DianPingUserOrderInfo httpResult) {
                weicheCardsView.bindOrderInfo(httpResult);
            }
        });
        loadingDialog.attachJob(job);
        return job;
    }

    private CallbackJob<MessagePage> requestMessages() {
        // Fetches the message page of all types. Its result drives both the message cache and the
        // unread markers.
        ApiJob<MessagePage> request = new ApiJob<>(AccountApi.fetchMessages(MessageType.ALL, 0, 2));
        loadingDialog.attachJob(request);
        request.setOnNext(new Action1<MessagePage>() {
            @Override
            public void call(MessagePage messagePage) {
                // Stops the indicator as soon as messages arrive, without waiting for the other
                // jobs in the batch.
                mvpView.stopRefresh();
                if (messagePage == null) {
                    return;
                }
                List<Message> messages = messagePage.getMessages();

                MessageCache messageCache = MessageCache.getInstance();
                // A non-null page may carry a null message list, which caches nothing.
                if (messages != null) {
                    for (Message message : messages) {
                        // message_type must match a MessageType constant name, because valueOf
                        // throws on any other string.
                        messageCache.addMessage(message, MessageType.valueOf(message.getMessage_type()));
                    }
                }

                // This reads as (count > 0 AND not all seen) OR hasPushUnread. updateMessageState
                // therefore runs only when count is positive, so a zero count leaves
                // pendingMessagePage unchanged. A push flag shows the markers regardless of the
                // page.
                if (messagePage.getCount() > 0 && !updateMessageState(messagePage) || hasPushUnread) {
                    couponView.setVipVisible(true);
                    mvpView.setFloatIconVisible(true);
                } else {
                    mvpView.setFloatIconVisible(false);
                    couponView.setVipVisible(false);
                }
            }
        }).setOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
            }
        });
        return request;
    }

    private ApiJob<MineTabServices> requestMineServices() {
        // Requests the tab's service layout for the current city's id. A null response leaves
        // every view as it was.
        ApiJob<MineTabServices> request = new ApiJob<>(MineTabApi.fetchMineTabServices(LocationManager2.getInstance().getCurrentCity().getId()));
        request.setOnNext(new Action1<MineTabServices>() {
                    @Override
                    public void call(MineTabServices mineTabServices) {
                        if (mineTabServices == null) {
                            return;
                        }
                        walletView.setServices(mineTabServices.getMy_wallet_service());
                        commonServiceView.setServices(mineTabServices.getMy_common_service());
                        serviceView.setServices(mineTabServices.getMy_service());

                        // The vehicle is kept for later clicks and brand edits, even when the
                        // response carries none.
                        vehicle = mineTabServices.getMy_vehicle();
                        toolsView.bindVehicleServices(vehicle,mineTabServices.getMy_tool());
                        // The tools container is shown only for a non-empty tool list. A null or
                        // empty list hides it.
                        if (mineTabServices.getMy_tool() != null && mineTabServices.getMy_tool().size() != 0){
                            toolsContainer.setVisibility(View.VISIBLE);
                        }else{
                            toolsContainer.setVisibility(View.GONE);
                        }
                        marqueeView.setBanners(mineTabServices.getMy_business_banners());
                    }
                });
        loadingDialog.attachJob(request);
        return request;
    }

    /**
     * The target class travels to LoginActivity as an extra, and any bundle entries are merged
     * into the same intent for the target to read.
     */
    private void startLoginThenActivity(Class cls, @Nullable Bundle bundle) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("extra_target_class", cls);
        if (bundle != null)
            intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * When logged in, it starts cls directly, for a result if forResult is set. When logged out,
     * it ignores forResult and reqCode and hands cls and extras to the login flow, so
     * onActivityResult does not see that request code.
     */
    private void openActivityIfLoggedIn(final Class cls, boolean forResult, final int reqCode, Bundle extras) {
        if (isLoggedIn()) {
            if (forResult) {
                startActivityForResult(new Intent(activity, cls), reqCode);
            } else {
                startActivity(new Intent(activity, cls));
            }
        } else {
            startLoginThenActivity(cls, extras);
        }
    }

    /**
     * Logged-out users reach the web page through login, with the url and title packed into the
     * extras that the login flow passes on with WebViewActivity.
     */
    private void openWebPage(String url, String title) {
        if (isLoggedIn()) {
            RedirectUtils.openUrl(activity, url, title, 1);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("extra_url", url);
            bundle.putString("extra_title", title);
            startLoginThenActivity(WebViewActivity.class, bundle);
        }
    }

    /**
     * Each key appends the current account key before passing through PrefKeys.userKey, so the
     * flags read and written depend on which account is signed in at call time.
     */
    private static String balanceUpdateKey() {
        return PrefKeys.userKey("key_show_balance_update_" + AccountManager.getInstance().getAccountKey());
    }

    private static String orderUpdateKey() {
        return PrefKeys.userKey("key_is_morepage_show_order_update_" + AccountManager.getInstance().getAccountKey());
    }

    private static String walletUpdateKey() {
        return PrefKeys.userKey("key_is_morepage_show_wallet_update_" + AccountManager.getInstance().getAccountKey());
    }

    /**
     * These are static and public so that code outside this fragment can set or clear the flags
     * without an instance.
     */
    public static void saveBalanceUpdateFlag(boolean show) {
        PreferenceUtils.putBoolean(balanceUpdateKey(), show);
    }

    public static void saveOrderUpdateFlag(boolean show) {
        PreferenceUtils.putBoolean(orderUpdateKey(), show);
    }

    public static void saveWalletUpdateFlag(boolean show) {
        PreferenceUtils.putBoolean(walletUpdateKey(), show);
    }

    private void showUnreadMessageDot() {
        // This only ever shows the markers, when the "isShowFlag" argument or the push flag is
        // set. Hiding happens in requestMessages and on the message entry click.
        if (getArguments() != null && (getArguments().getBoolean("isShowFlag") || hasPushUnread)) {
            couponView.setVipVisible(true);
            mvpView.setFloatIconVisible(true);
        }
    }

    /**
     * 请求账户信息
     */
    @Nullable
    private ApiJob<PaymentAccount> requestPaymentAccount() {
        // Returning null when logged out tells refreshAll to leave the account job out of the
        // batch.
        if (!isLoggedIn()) {
            return null;
        }
        int cityId = LocationManager2.getInstance().getCurrentCity().getId();
        ApiJob<PaymentAccount> apiJob = null;
        if (AccountManager.getInstance().isLoggedIn()) {
            apiJob = new ApiJob<>(AccountApi.fetchPaymentAccount(cityId));
            apiJob.setOnNext(new Action1<PaymentAccount>() {
                @Override
                public void call(PaymentAccount paymentAccount) {
                    // Copies the fresh account fields into the session user and saves the session
                    // before updating the views, so showUserInfo reads the new values.
                    User user = AccountManager.getInstance().getUser();
                    fillUserFromAccount(user, paymentAccount);
                    AccountManager.getInstance().updateSession(user);

                    int availableTaskCouponCount = paymentAccount.getAvailable_task_coupon_count();
                    // The count becomes the service banner title: zero or less clears it, 1 to 99
                    // is shown as is, and anything above 99 is capped. For example, 5 gives "5张"
                    // and 120 gives "99+张".
                    if (availableTaskCouponCount <= 0) {
                        serviceView.setTitle("");
                    } else {
                        serviceView.setTitle(availableTaskCouponCount > 99 ? "99+张" : (availableTaskCouponCount + "张"));
                    }
                    couponView.showUserInfo();
                }
            });
        }
        loadingDialog.attachJob(apiJob);
        return apiJob;
    }

    /**
     * Copies each account field onto the user. Nothing is copied if either argument is null.
     */
    private void fillUserFromAccount(User user, PaymentAccount account) {
        if (user != null && account != null) {
            user.setBalance(account.getBalance());
            user.setHead_img_url(account.getHead_img_url());
            user.setNickname(account.getName());
            user.setBalance_update_time(account.getBalance_update_time());
            user.setCoupon_count(account.getCoupon_count());
            // The driver info status and VIP fields are stored through getValue() rather than as
            // the objects themselves.
            user.setDriver_info_status(account.getDriver_info_status().getValue());
            user.setExpense(account.getExpense());
            user.setHas_payment_password(account.isHas_payment_password());
            user.setHas_withdrawal(account.isHas_withdrawal());
            user.setNo_password_payment_available(account.isNo_password_payment_available());
            user.setVip_expire_time(account.getVip_expire_time());
            user.setVip(account.getVip().getValue());
            user.setDriver_info_status_update_time(account.getDriver_info_status_update_time());
            user.setVip_due(account.getVip_due());
        }
    }

    private void logEvent(String event) {
        LogManager.getInstance(AppContext.getContext()).logEvent(event);
    }

    @Override
    public void initStatusBar() {
        ImmersionBar
                .with(this)
                .statusBarDarkFont(true)
                .init();
    }

    @Override
    public void onTargetClick(String url) {
        // Tracks the card click under the member card element name, then opens the URL supplied by
        // the cards view.
        SensorsTracker.create("appElementClick")
                .putString(AnalyticsEventKeys.Common.pageName, "我的tab页")
                .putString(AnalyticsEventKeys.Common.elementName, "我的tab页-我的会员卡")
                .send();
        RedirectUtils.openUrl(getActivity(), url);
    }

    private void trackPageBrowsing() {
        // Browsing is only reported while the current tab is the me tab, so calls from onResume or
        // onHiddenChanged on another tab send nothing.
        if(TabManager.getInstance().getCurrentTabType() == BaseTabController.TabType.TAB_ME){
            SensorsTracker.create("appPageBrowsing")
                    .putString(AnalyticsEventKeys.Common.subordinateChannel, "微车通用")
                    .putString(AnalyticsEventKeys.Common.pageName, "我的tab页")
                    .send();
        }
    }

    private void trackElementClick(String elementName) {
        SensorsTracker.create("appElementClick")
                .putString(AnalyticsEventKeys.Common.pageName, "我的tab页")
                .putString(AnalyticsEventKeys.Common.elementName,elementName)
                .send();
    }

    /**
     * 加载广告
     */
    private void loadAdGroups(){
        // Fetches ad groups for a fixed id and binds the response's bids to the ad banner. A null
        // response leaves the banner unchanged.
        ApiJob<SatelLinkGroupResponse> apiJob = new ApiJob<>(AdApi.fetchAdGroups("685623802010"));
        apiJob.setOnNext(new Action1<SatelLinkGroupResponse>() {
            @Override
            public void call(SatelLinkGroupResponse satelLinkGroupResponse) {
                if(satelLinkGroupResponse==null){
                    return;
                }
                showAdGroup(satelLinkGroupResponse.getBids());
            }
        });
        apiJob.execute();
    }

    private void showAdGroup(SatelLinkAdGroup adGroup){
        adView.bindAdGroup(adGroup);
    }

    @Subscribe
    public void onAccountInfoUpdate(BooleanTriple booleanTriple) {
        // The first flag shows the order marker and the second shows the wallet content, each only
        // when logged in. A full refresh follows either way.
        if (booleanTriple.first) {
            serviceView.setMoreVisible(isLoggedIn());
        }
        if (booleanTriple.second) {
            walletView.setContentVisible(isLoggedIn());
        }
        refreshAll(true);
    }

    @Subscribe
    public void onVehiclesRepoReset(UserChangedEvent event) {
        refreshAll(false);
    }

    @Subscribe
    public void onUserChanged(UserPairEvent event) {
        // Applies the new session first, then records it in wasLoggedIn so the next _onResume does
        // not treat it as a change and reload again.
        refreshLoginState();
        wasLoggedIn = isLoggedIn();
        refreshAll(true);
    }

    @Subscribe
    public void onViolationCountChangeEvent(ViolationPlaceholderEvent event) {
        refreshAll(false);
    }

    @Subscribe
    public void onReminderUpdate(ViolationNoticeEvent event) {
        refreshAll(false);
    }

    @Subscribe
    public void onAddVehicleSuccess(VehicleEvent event) {
        refreshAll(false);
    }

    @Subscribe
    public void onEditVehicleSuccess(FinalVehicleEvent event) {
        refreshAll(false);
    }

    @Subscribe
    public void onDeleteVehicleSuccess(VehicleHolderEvent event) {
        refreshAll(false);
    }

    @Subscribe
    public void onWebUpdateVehicle(ViolationResetEvent event) {
        refreshAll(false);
    }

    @Subscribe
    public void onRemindInfoChanged(VehicleRemindInfoChangedEvent event) {
        refreshAll(false);
    }

    /**
     * 车辆变更
     */
    @Subscribe
    public void onVehicleInfoRefresh(VehicleUpdateEvent event) {
        refreshAll(false);
    }

    @Subscribe
    public void setForceRefresh(PlaceholderEvent event) {
        // Only marks the flag. The reload happens on the next _onResume, which then clears it.
        if (event != null) {
            forceRefresh = true;
        }
    }


    /**
     * 选中品牌
     */
    @Subscribe
    public void onBrandSelected(BrandInfoEvent event) {

        SelectedVehicleBrandInfo brandInfo = event.getBrandInfo();
        // Brand info is applied only when both the event's brand and the stored vehicle exist. The
        // fields of the stored vehicle are overwritten before the update task runs.
        if (brandInfo != null && vehicle != null) {
            vehicle.setVehicle_type(brandInfo.getVehicleType());
            vehicle.setVehicle_brand(brandInfo.getVehicleBrand());
            vehicle.setVehicle_sub_type(brandInfo.getVehicleSubType());

            // Sends the modified vehicle to the server with a progress indicator shown.
            BaseTask baseTask = new ModifyVehicleInfoTask(getActivity(), vehicle);
            baseTask.setShowProgress(true);
            baseTask.setTaskListener(new BaseTask.TaskListener() {
                @Override
                public void onSuccess(BaseTask baseTask, Object data) {
                    // On success, the returned vehicle replaces the one in VehicleManager, and
                    // posting FinalVehicleEvent reaches onEditVehicleSuccess on this fragment too,
                    // which calls refreshAll(false).
                    Vehicle vehicle = (Vehicle) ((ModifyVehicleInfoTask) baseTask).getResult();
                    VehicleManager.getInstance().updateVehicle(vehicle, false);
                    EventBus.getDefault().post(new FinalVehicleEvent(vehicle));
                }

                @Override
                public void onFailure(BaseTask baseTask, Object data) {

                }
            });
            baseTask.execute();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Every id routed in onViewClick must be listed here to receive clicks.
        mvpView.setClickListeners(this, R.id.toolbar_collect, R.id.id_iv_weiche_help,
                R.id.in_order, R.id.top_user_info_avatar, R.id.top_play_to_review, R.id.bind_phone_text_view,
                R.id.login_register_entry, R.id.rl_help, R.id.layout_my_follow,R.id.tv_more,R.id.title_settings_container,
                R.id.balance_number_in_balance_text_view, R.id.redpacket_text_title_text_view, R.id.layout_jump_web,
                R.id.tv_help_friends, R.id.tv_my_vehicle, R.id.layout_my_message,R.id.message_entrance_image_view,
                R.id.layout_vehicle_management);
        return v;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the tab becomes visible again, the unread marker is reapplied from the arguments
        // and the push flag. Browsing is tracked on both show and hide, and trackPageBrowsing
        // filters by the current tab.
        if (!hidden) {
            showUnreadMessageDot();
        }
        trackPageBrowsing();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A recharge that returns OK reloads everything, because the balance changed on the
        // server. Any other request code goes to the superclass.
        switch (requestCode){
            case requestCodeBalance:
                if (resultCode == Activity.RESULT_OK) {
                    this.refreshAll(true);
                }
                break;
            case requestCodeBindPhone:
            case requestCodeBindWeixin:
                //绑定成功
                if (resultCode == Activity.RESULT_OK) {
                    this.refreshLoginState();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }
}
