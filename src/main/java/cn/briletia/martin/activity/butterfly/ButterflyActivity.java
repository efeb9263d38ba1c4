/*
 * Drives the home screen. It loads home data and vehicles for the current city, then fills a
 * four-slot row of service cards, an on-road card, badges, a bottom ad and a four-panel fragment
 * layout. Every onResume reloads the data. A user change clears vehicles and forces the reload;
 * otherwise refreshIfNeeded picks a forced or a plain reload. Both paths go through
 * refreshHomeData, which runs the network tasks and calls refreshViews. Many "new" and "clicked"
 * markers are kept in PreferenceUtil storage, so badges and dialogs hold across restarts. City
 * changes arrive through a listener and a broadcast, and both call checkCityChange.
 */
package cn.briletia.martin.activity.butterfly;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.briletia.common.location.CityChangeListener;
import cn.briletia.location.cache.CityManager;
import cn.briletia.location.city.model.ICity;
import cn.briletia.common.location.LocationService;
import cn.briletia.common.task.BaseTask;
import cn.briletia.common.task.TaskCallback;
import cn.briletia.common.util.CacheManager;
import cn.briletia.common.widget.AsyncImageView;
import cn.briletia.common.widget.CompatScrollView;
import cn.briletia.common.widget.CustomToast;
import cn.briletia.martin.activity.BaseActivity;
import cn.briletia.martin.activity.WebViewActivity;
import cn.briletia.martin.activity.checkpoint.CheckPointActivity;
import cn.briletia.martin.activity.life.article.ArticleActivity;
import cn.briletia.martin.activity.life.LifeActivity;
import cn.briletia.martin.activity.life.MyOrderActivity;
import cn.briletia.martin.activity.life.PaymentVehicleActivity;
import cn.briletia.martin.activity.profile.CustomDialog;
import cn.briletia.martin.activity.profile.MoreActivity;
import cn.briletia.martin.activity.violation.AddVehicleActivity;
import cn.briletia.martin.activity.violation.VehicleViolations;
import cn.briletia.martin.database.MessageDao;
import cn.briletia.martin.database.VehicleDao;
import cn.briletia.martin.location.LocationCollector;
import cn.briletia.martin.manager.ResourceManager;
import cn.briletia.martin.model.DataManager;
import cn.briletia.martin.model.OnRoadManager;
import cn.briletia.martin.model.json.AlertMsg;
import cn.briletia.martin.model.json.BottomAd;
import cn.briletia.martin.model.beans.GlobalConfig;
import cn.briletia.martin.model.json.HomeInfo;
import cn.briletia.martin.model.json.HomeNotification;
import cn.briletia.martin.model.json.OneSystemNotification;
import cn.briletia.martin.model.json.Service;
import cn.briletia.martin.model.beans.life.service.ServiceType;
import cn.briletia.martin.model.json.SystemNotifications;
import cn.briletia.martin.model.json.Vehicle;
import cn.briletia.martin.task.MultiTaskWraper;
import cn.briletia.martin.task.request.CheckUpdateTask;
import cn.briletia.martin.task.request.HomeInfoTask;
import cn.briletia.martin.task.request.RankListTask;
import cn.briletia.martin.task.request.RefreshVehiclesTask;
import cn.briletia.martin.task.request.VehicleUpdateTask;
import cn.briletia.martin.util.AccountManager;
import cn.briletia.martin.util.ConfigManager;
import cn.briletia.martin.util.DialogUtil;
import cn.briletia.martin.util.EventTracker;
import cn.briletia.martin.util.PreferenceUtil;
import cn.briletia.martin.util.StringUtil;
import cn.briletia.martin.util.TypefaceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Receives panel taps from the fragment layout through OnChildViewClickListener and plain view
 * taps through onClick, and routes each one to a screen.
 */
public class ButterflyActivity extends BaseActivity implements OnChildViewClickListener {

  DataManager dataManager;
  private VehicleDao vehicleManager;
  private MessageDao messageCounter;
  Context context;

  GlobalConfig.DialogueGuidance guidance;

  HomeInfo homeInfo;
  HomeNotification notification;

  /**
   * The most recent dialog shown here: the guide, an alert or the city dialog.
   * isGuideDialogShowing reads it to hold the guide back while that dialog is open.
   */
  Dialog currentDialog;
  private Dialog cityDialog;

  private ButterflyFragmentLayout fragmentLayout;
  private Animation refreshAnimation;
  private AsyncImageView bottomAdImage;
  private TextView bottomAdText;
  private View bottomAdContainer;
  private AsyncImageView avatarImage;
  private TextView loginTipText;
  private CompatScrollView scrollView;
  private ViewGroup contentView;

  ImageView refreshButton;
  private TextView newEventsText;
  private ImageView walletUpdateBadge;

  private LinearLayout serviceContainer;
  private TextView onRoadDistanceText;
  private TextView onRoadTitleText;
  private View onRoadOnView;
  private View onRoadClosedView;

  /**
   * Preference key holding the id of the last home guide answered. Either dialog button writes it,
   * so a guide with that id is not offered again.
   */
  private final String guideDialogIdKey = "key_mian_page_guide_dialog_id";
  List vehicles;
  /**
   * MultiTaskWraper instances started by refreshHomeData that have not yet reported. onDestroy
   * cancels whatever is still here.
   */
  Set pendingTasks = new HashSet();
  private Handler handler = new Handler();
  /**
   * City id of the last HomeInfoTask built. It starts at 0, so the first refreshIfNeeded with a
   * known city counts as a city change.
   */
  private int cityId = 0;
  /**
   * Selected city id already handled by checkCityChange; the start value of -1 lets the first
   * check run.
   */
  private int lastCityId = -1;
  /**
   * User id seen at the previous onResume. It starts as null, so the first resume with a non-null
   * id counts as a user change.
   */
  private String lastUserId = null;
  /**
   * Set once the first network-driven refreshViews has scrolled to the bottom, so later refreshes
   * leave the scroll position alone.
   */
  private boolean scrolledToBottom = false;

  /**
   * Shows the unread message count from MessageDao for the current user and hides the label at
   * zero. Any Throwable is logged and swallowed, so a failing lookup does not break onResume or
   * refreshViews.
   */
  private void updateMessageCount() {
    try {
      String userId = AccountManager.getInstance(context).getUserId(context);
      int newMessageCount = messageCounter.getNewMessageCount(userId);
      if (newMessageCount > 0) {
        newEventsText.setVisibility(View.VISIBLE);
        newEventsText.setText("" + newMessageCount);
      } else if (!AccountManager.getInstance(this).isLoggedIn(this)
          && !PreferenceUtil.getFlag(this, "click_login_button")) {
        newEventsText.setVisibility(View.INVISIBLE);
      } else {
        newEventsText.setVisibility(View.INVISIBLE);
      }
    } catch (Throwable e) {
      Log.e("ButterflyActivity", "BdError", e);
    }
  }

  /**
   * The wallet badge shows only when there are no new messages and the per-user wallet flag is
   * set. Tapping the avatar clears that flag.
   */
  private void updateWalletBadge() {
    String userId = AccountManager.getInstance(context).getUserId(context);
    if (messageCounter.getNewMessageCount(userId) > 0) {
      walletUpdateBadge.setVisibility(View.INVISIBLE);
    } else if (PreferenceUtil.getFlag(context, "key_is_mainpage_show_wallet_update_" + userId)) {
      walletUpdateBadge.setVisibility(View.VISIBLE);
    } else {
      walletUpdateBadge.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * Registers how each of the four panels builds its content: 0 home, 1 violation, 2 life, 3
   * weather. These indices match the mainIndex cases in onChildViewClick. onCreate calls this
   * right after the DAOs exist and before any refresh.
   */
  private void setupFragmentCallbacks() {
    fragmentLayout.setFragmentInitializer(0, new FragmentInitializer() {
      @Override
      public void onInit(ButterflyFragment fragment, ButterflyFragmentLayout layout) {
        fragment.setContentView(LayoutInflater.from(context)
            .inflate(cn.briletia.martin.R.layout.fragment_butterfly_home, null));
      }
    });
    fragmentLayout.setFragmentInitializer(3, new FragmentInitializer() {
      @Override
      public void onInit(ButterflyFragment fragment, ButterflyFragmentLayout layout) {
        fragment.setContentView(LayoutInflater.from(context)
            .inflate(cn.briletia.martin.R.layout.fragment_butterfly_weather, null));
      }
    });
    fragmentLayout.setFragmentInitializer(2, new FragmentInitializer() {
      @Override
      public void onInit(ButterflyFragment fragment, ButterflyFragmentLayout layout) {
        fragment.setContentView(LayoutInflater.from(context)
            .inflate(cn.briletia.martin.R.layout.fragment_butterfly_life, null));
      }
    });
    fragmentLayout.setFragmentInitializer(1, new FragmentInitializer() {
      @Override
      public void onInit(ButterflyFragment fragment, ButterflyFragmentLayout layout) {
        fragment.setContentView(LayoutInflater.from(context)
            .inflate(cn.briletia.martin.R.layout.fragment_butterfly_violation, null));

        // The vehicle panel is seeded straight from the DAO, not from the vehicles field, so it
        // has data even before the first refreshViews.
        fragment.setData(getSortedVehicles());
      }
    });
  }

  /**
   * Marks each hot service whose hint date changed as updated and not clicked, which makes
   * hasNewServiceBadge true for it.
   */
  private void loadMainPageTask() {
    CheckUpdateTask task = new CheckUpdateTask(this);
    task.setCallback(new CheckUpdateTask.MainPageTaskCallback() {

      @Override
      public void onResult(CheckUpdateTask task) {
        if (task.isFinished()) {
          SystemNotifications notification_list = task.getSystemNotifications();
          if (notification_list != null && notification_list.getHot_service_hints() != null) {
            ArrayList<OneSystemNotification> notification = notification_list.getHot_service_hints();
            for (int i = 0; i < notification.size(); i++) {
              OneSystemNotification n = notification.get(i);
              int id = n.getId();
              long date = PreferenceUtil.getLong(ButterflyActivity.this, "key_hot_service_update_time_"
                  + n.getId());
              // Hint dates arrive in seconds and are stored in milliseconds. For example, a hint
              // date of 1500 becomes 1500000. Any difference from the stored value, earlier or
              // later, re-arms the badge.
              long newDate = n.getHints_date() * 1000L;
              if (date != newDate) {
                PreferenceUtil.putBoolean(ButterflyActivity.this, "key_hot_service_update_" + id, true);
                PreferenceUtil.putBoolean(ButterflyActivity.this, "key_metro_item_clicked_" + id, false);
                PreferenceUtil.putLong(ButterflyActivity.this, "key_hot_service_update_time_" + id,
                    newDate);
              }
            }
          }
        }
      }
    });

    task.execute();
  }

  /**
   * The flag is set by requestForceRefresh and consumed by refreshHomeData.
   */
  private boolean hasForceRefreshFlag() {
    return CacheManager.getInstance(this).getCache("cached_flag_forse_refresh") != null;
  }

  /**
   * Clears DataManager's cache along with the flag.
   */
  private void clearForceRefreshFlag() {
    CacheManager.getInstance(this).removeCache("cached_flag_forse_refresh");
    dataManager.clearCache();
  }

  /**
   * The login tip shows only when no user is logged in; the avatar URL is loaded in both cases.
   */
  private void updateUserHead() {
    String headUrl = AccountManager.getInstance(context).getUser().getHead_img_url() + "?a=1";
    avatarImage.setImageUrlAndLoad(headUrl);
    if (!AccountManager.getInstance(context).isLoggedIn(context)) {
      loginTipText.setVisibility(View.VISIBLE);
      loginTipText.setText("请登录");
    } else {
      loginTipText.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * When the server's checkpoint update time (seconds, compared as milliseconds) differs from the
   * stored one, stores the new time and clears both clicked flags.
   */
  private void checkRankUpdate() {
    if (homeInfo != null) {
      long lastUpdateTime = PreferenceUtil.getLong(this, "rank_update_date");
      long currentUpdateTime = homeInfo.getFrequent_cp_update_time() * 1000L;
      if (currentUpdateTime != lastUpdateTime) {
        PreferenceUtil.putLong(this, "rank_update_date", currentUpdateTime);
        PreferenceUtil.putBoolean(this, "rank_data_clicked", false);
        PreferenceUtil.putBoolean(context, "cps_clicked", false);
      }
    }
  }

  /**
   * hasNewRankData runs first and may itself write rank flags before these two are reset.
   */
  private void clearRankClickFlags() {
    if (hasNewRankData()) {
      PreferenceUtil.putBoolean(context, "cps_clicked", false);
      PreferenceUtil.putBoolean(context, "rank_data_clicked", false);
    }
  }

  /**
   * Can run before the on-road card exists. The view fields stay null until createOnRoadView
   * inflates it, and onResume calls this before any data arrives, hence the null checks.
   */
  private void updateOnRoadCard() {
    OnRoadManager onRoadManager = OnRoadManager.getInstance(this);
    boolean onRoad = onRoadManager.isOnRoad();
    if (onRoadClosedView != null) {
      onRoadClosedView.setVisibility(onRoad ? View.INVISIBLE : View.VISIBLE);
    }
    if (onRoadOnView != null) {
      onRoadOnView.setVisibility(onRoad ? View.VISIBLE : View.INVISIBLE);
    }

    double todayDistance = 0.0;
    if (homeInfo != null) {
      todayDistance = homeInfo.getToday_distance();
    }
    // Distances above 99 show the fixed "99+" text, e.g. 120.5. Exactly 99 is not above 99, so it
    // is passed to formatDecimal with one decimal.
    String distanceString = (todayDistance > 99) ? "99+" : StringUtil.formatDecimal(todayDistance, 1);
    if (onRoadDistanceText != null) {
      onRoadDistanceText.setText(distanceString);
      onRoadDistanceText.setTypeface(TypefaceManager.getInstance(context).getTypeface("Impact.ttf"));
    }
    if (onRoadTitleText != null) {
      onRoadTitleText.setText(getOnRoadText());
    }
  }

  private RefreshVehiclesTask createVehicleRefreshTask() {
    RefreshVehiclesTask vehicleTask = new RefreshVehiclesTask(this);
    return vehicleTask;
  }

  /**
   * Rebuilds the row in slot order: up to three hot services, then the on-road card right after
   * them, then invisible placeholders up to slot 3. With two services, slots 0-1 are services,
   * slot 2 is on-road and slot 3 is a placeholder. With no services, on-road is slot 0 and slots
   * 1-3 are placeholders.
   */
  private void rebuildServiceList() {
    serviceContainer.removeAllViews();
    int hotServiceCount = addHotServices();
    addOnRoadView(hotServiceCount);
    addPlaceholderViews(hotServiceCount + 1);
  }

  /**
   * A fresh params object is made for each child. Weight 1 on every cell splits the row's spare
   * width evenly among the four cells.
   */
  private LinearLayout.LayoutParams createServiceLayoutParams() {
    LinearLayout.LayoutParams params =
        new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
    params.weight = 1f;
    params.gravity = Gravity.CENTER;
    return params;
  }

  /**
   * @return number of hot services
   */
  private int addHotServices() {
    // Sorts the server list in place by ascending service id, then renders at most the first
    // three. This leaves at least one slot for the on-road card.
    int serviceCount = 0;
    if (homeInfo != null && homeInfo.getServices() != null) {
      List<Service> allHotServices = homeInfo.getServices();
      Collections.sort(allHotServices, new Comparator<Service>() {

        @Override
        public int compare(Service a, Service b) {
          return a.getService_id() - b.getService_id();
        }
      });
      serviceCount = Math.min(allHotServices.size(), 3);
      for (int i = 0; i < serviceCount; i++) {
        Service s = allHotServices.get(i);
        View hotServiceView = createServiceView(i, s);
        serviceContainer.addView(hotServiceView, createServiceLayoutParams());
      }
    }
    return serviceCount;
  }

  private String getOnRoadText() {
    OnRoadManager onRoadManager = OnRoadManager.getInstance(this);
    String onRoadText = (onRoadManager.isOnRoad()) ? "今日行驶" : "在路上";
    return onRoadText;
  }

  /**
   * Scrolls so the bottom of the content meets the bottom of the viewport. For example, content
   * 1800 px tall in a 1200 px view scrolls to y=600; content that fits does not scroll.
   */
  private void scrollToBottom() {
    int scrollHeight = contentView.getMeasuredHeight();
    int viewHeight = scrollView.getHeight();
    if (scrollHeight - viewHeight > 0) {
      scrollView.scrollTo(0, scrollHeight - viewHeight);
    }
  }

  /**
   * Empties the current list in place and redraws the panels. onResume uses it on a user change so
   * the previous user's vehicles are not displayed.
   */
  private void clearVehicles() {
    if (vehicles != null) {
      vehicles.clear();
    }
    fragmentLayout.refreshFragments();
  }

  /**
   * Sorts the DAO's list in place with Vehicle.UNREAD_COMPARATOR and returns that same list
   * object.
   */
  private List getSortedVehicles() {
    List<Vehicle> vs = vehicleManager.getVehicles();
    Collections.sort(vs, Vehicle.UNREAD_COMPARATOR);
    return vs;
  }

  /**
   * Compares the server's checkpoint and ticket update times (seconds scaled to ms) with the cache
   * time of the current city's RankListTask. That task is built only to read the cache time and is
   * not executed here. Either time being newer counts as new data. Side effects: clears the
   * checkpoint-clicked flag or sets the ticket-update flag. Returns false when there is no current
   * city or no homeInfo.
   */
  private boolean hasNewRankData() {
    boolean hasNewData = false;
    ICity city = CityManager.getInstance(this).getCurrentCity();
    if (city != null) {
      int cityId = city.getId();
      RankListTask rankTask = new RankListTask(this, cityId);
      long lastClickedDate = rankTask.getCacheTime();
      if (homeInfo != null) {
        boolean hasCPUpdate = homeInfo.getFrequent_cp_update_time() * 1000L > lastClickedDate;

        if (hasCPUpdate) {
          PreferenceUtil.putBoolean(context, "rank_checkpoint_clicked", false);
        }

        boolean hasIpaUpdate = homeInfo.getHot_ipa_update_time() * 1000L > lastClickedDate;

        if (hasIpaUpdate) {
          PreferenceUtil.putBoolean(context, "is_rank_ticket_update", true);
        }

        hasNewData = hasCPUpdate || hasIpaUpdate;
      }
    }
    return hasNewData;
  }

  /**
   * Request code 105 is matched in onActivityResult to reload vehicles after one is added.
   */
  private void openAddVehicle() {
    Intent intent = new Intent(this, AddVehicleActivity.class);
    startActivityForResult(intent, 105);
  }

  /**
   * The ad is shown only while its time window is valid and the user has not closed it. The
   * visibility preference defaults to true, so an ad never closed is shown.
   */
  private boolean shouldShowBottomAd() {
    boolean should = false;
    if (notification != null && notification.getBottom_ad() != null) {
      BottomAd ad = notification.getBottom_ad();
      boolean clicked = !PreferenceUtil.getBoolean(this, "key_bottom_ad_visible", true);
      should = ad.isTimeValide() && !clicked;
    }
    return should;
  }

  /**
   * A new ad id resets the closed state, so closing one ad does not hide the next. Example: stored
   * id 7 and server id 8 stores 8 and marks the ad visible again; server id 7 keeps whatever the
   * close button wrote.
   */
  private void updateBottomAd() {
    if (notification != null && notification.getBottom_ad() != null) {
      BottomAd ad = notification.getBottom_ad();
      long newId = ad.getAd_id();
      long lastId = PreferenceUtil.getLong(context, "key_bottom_ad_id");
      if (newId != lastId) {
        PreferenceUtil.putLong(context, "key_bottom_ad_id", newId);
        PreferenceUtil.putBoolean(context, "key_bottom_ad_visible", true);
      }
      if (!shouldShowBottomAd()) {
        setBottomAdVisible(false);
      } else {
        setBottomAdVisible(true);
        bottomAdImage.setImageUrlAndLoad(ad.getAd_pic_url());
        bottomAdText.setText(ad.getContent());
        // The listener is replaced on each call, so a tap opens the jump URL of the ad just
        // loaded.
        bottomAdContainer.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            EventTracker.onEvent(context, "ENTRY_URL_WEB_VIEW");
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.setData(Uri.parse(ad.getJump_url()));
            context.startActivity(intent);
          }
        });
      }
    } else {
      setBottomAdVisible(false);
    }
  }

  /**
   * Launches the guide only for logged-out users, and only while the stored flag is unset. The
   * flag is written before the launch, so the guide is not repeated even if it is left early.
   */
  private void showGuidePageIfNeeded() {
    boolean loggedIn = AccountManager.getInstance(context).isLoggedIn(context);
    if (!PreferenceUtil.getBoolean(context, "key_guide_page_showed", false) && !loggedIn) {
      PreferenceUtil.putBoolean(context, "key_guide_page_showed", true);
      Intent intent = new Intent(this, ButterflyGuideActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
      startActivity(intent);
    }
  }

  /**
   * If the cached slot view already holds this service id, reuses it and only refreshes its badge.
   * Otherwise inflates a new card, styles it from homeInfo and caches it in the slot.
   */
  private View createServiceView(int index, Service service) {
    View layout = null;
    if (getHotServiceId(index) == service.getService_id()) {
      updateNewBadge(hotServiceViews[index], service.getService_id());
      layout = hotServiceViews[index];
    } else {
      layout = getLayoutInflater().inflate(cn.briletia.martin.R.layout.widget_hot_service, null);

      View background = layout.findViewById(cn.briletia.martin.R.id.service_background);
      GradientDrawable drawable = (GradientDrawable) background.getBackground();

      // Colors are chosen by card position, not by service id. A missing or short array leaves the
      // drawable's own color. For example, 0x3399FF becomes 0xFF3399FF.
      int[] hotServiceColors = homeInfo.getHot_service_colors();
      if (hotServiceColors != null && index < hotServiceColors.length) {
        int color = hotServiceColors[index];
        // colors come without alpha, force them opaque
        drawable.setColor(color | 0xff000000);
      }

      AsyncImageView serviceImg = (AsyncImageView) layout.findViewById(cn.briletia.martin.R.id.service_img);
      serviceImg.loadImage(service.getHot_icon_url(), 2.0F);

      TextView serviceTitle = (TextView) layout.findViewById(cn.briletia.martin.R.id.service_title);
      serviceTitle.setText(service.getHot_title());

      updateNewBadge(layout, service.getService_id());
      final View badgeView = layout.findViewById(cn.briletia.martin.R.id.iv_hot_service_new);

      // A tap hides this view's badge before dispatching; only the view's badge visibility is
      // changed here.
      layout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (badgeView.getVisibility() == View.VISIBLE) {
            badgeView.setVisibility(View.INVISIBLE);
          }

          handleServiceClick(v, service);
        }
      });

      setHotServiceView(layout, index, service.getService_id());
    }
    return layout;
  }

  /**
   * Other screens call this to make the next refreshHomeData on this screen a forced reload.
   * refreshIfNeeded also treats the flag as a reason to reload.
   */
  public static void requestForceRefresh(Context context) {
    CacheManager.getInstance(context).putFlag("cached_flag_forse_refresh");
  }

  /**
   * Four cell views cached by slot index 0-3. Each is tagged with what it holds: a service id, 0
   * for the on-road card, or -1 for a placeholder. The row builders reuse a view when its tag
   * matches.
   */
  private View hotServiceViews[] = new View[4];

  /**
   * The badge is visible only when the service is marked updated and has not yet been marked
   * clicked.
   */
  private void updateNewBadge(View view, int serviceId) {
    View badgeView = view.findViewById(cn.briletia.martin.R.id.iv_hot_service_new);
    if (badgeView != null) {
      badgeView
          .setVisibility(hasNewServiceBadge(serviceId) ? View.VISIBLE : View.INVISIBLE);
    }
  }

  /**
   * Null views and indices outside 0-3 are ignored. The tag written here is what getHotServiceId
   * compares later.
   */
  private void setHotServiceView(View view, int serviceIndex, int serviceId) {
    if (view != null && serviceIndex <= 3 && serviceIndex >= 0) {
      hotServiceViews[serviceIndex] = null;
      view.setTag(serviceId);
      hotServiceViews[serviceIndex] = view;
    }
  }

  /**
   * Order, violation payment and article types open their own screens. Any other type opens the
   * web view with the service's URL and title as extras.
   */
  private void handleServiceClick(View v, Service service) {
    Intent intent = null;
    if (service.getService_type() == ServiceType.ORDER.getValue()) {
      EventTracker.onEvent(context, "MAINPAGE_LIFE_MYORDER");
      intent = new Intent(context, MyOrderActivity.class);
    } else if (service.getService_type() == ServiceType.VIOLATION_PAYMENT.getValue()) {
      EventTracker.onEvent(context, "PAYMENT_MAINPAGE_ENTRY");
      intent = new Intent(context, PaymentVehicleActivity.class);
    } else if (service.getService_type() == ServiceType.ARTICLE.getValue()) {
      EventTracker.onEvent(context, "MAINPAGE_LIFE_ARTICLE_SERVICE");
      intent = new Intent(context, ArticleActivity.class);
    } else {
      intent = new Intent(context, WebViewActivity.class);
      intent.putExtra("extra_url", service.getHot_url());
      intent.putExtra("extra_title", service.getHot_title());
    }
    startActivity(intent);
  }

  /**
   * A null vehicle opens the add screen only when the count is zero. A null vehicle with vehicles
   * present, such as an out-of-range panel index, does nothing.
   */
  private void openVehicle(Vehicle v, int vehicleCount) {
    if (v == null) {
      if (vehicleCount == 0) {
        EventTracker.onEvent(this, "ADD_VEHICLE_FRAME");
        openAddVehicle();
      }
    } else {
      Intent intent = new Intent(this, VehicleViolations.class);
      intent.putExtra("extra_vehicle", v);
      startActivity(intent);
    }
  }

  /**
   * Runs a VehicleUpdateTask for one city id, wrapped in a one-element list.
   */
  private void requestVehicleUpdate(int cityId) {
    List<Integer> cityIds = new ArrayList<Integer>();
    cityIds.add(cityId);
    VehicleUpdateTask updateTask = new VehicleUpdateTask(context, cityIds);
    updateTask.execute();
  }

  /**
   * Loads home data for the current city. A user tap or the cached force flag makes the reload
   * forced. The flag is cleared at once, so one flag forces only one reload. Vehicles are
   * refetched only when the reload is forced or none are stored.
   */
  private void refreshHomeData(boolean userTriggered) {
    boolean forceRefresh = userTriggered;
    if (hasForceRefreshFlag()) {
      forceRefresh = true;
      clearForceRefreshFlag();
    }
    // force upate when user triggers update.
    RefreshVehiclesTask vehicleRefreshTask = null;
    if (forceRefresh || vehicleManager.getVehicleCount() == 0) {
      vehicleRefreshTask = createVehicleRefreshTask();
    }
    HomeInfoTask homeInfoTask = createHomeTask(forceRefresh);
    // With no current city no task is built, and nothing starts, not even the refresh animation.
    if (homeInfoTask != null) {
      // Reads what the task already holds before it runs. If that differs from what is shown,
      // redraws at once without scrolling.
      HomeInfo newHomeInfo = homeInfoTask.getHomeInfo();
      HomeNotification newNotification = homeInfoTask.getHomeNotification();

      // Empty objects let the equals check run on first use, before anything has been loaded.
      if (homeInfo == null) {
        homeInfo = new HomeInfo();
      }
      if (notification == null) {
        notification = new HomeNotification();
      }
      boolean no_change = homeInfo.equals(newHomeInfo) && notification.equals(newNotification);
      if (!no_change) {
        homeInfo = newHomeInfo;
        notification = newNotification;
        refreshViews(false);
      }

      MultiTaskWraper tasks = new MultiTaskWraper(this);

      refreshButton.startAnimation(refreshAnimation);
      tasks.addTask(homeInfoTask);
      if (vehicleRefreshTask != null) {
        tasks.addTask(vehicleRefreshTask);
      }

      // Once the combined tasks finish, redraws with scrolling allowed. The wrapper is removed
      // from pendingTasks whether or not it finished.
      tasks.setCallback(new TaskCallback() {

        @Override
        public void onResult(BaseTask task) {
          if (task.isFinished()) {
            homeInfo = homeInfoTask.getHomeInfo();
            notification = homeInfoTask.getHomeNotification();
            refreshViews(true);
          }
          pendingTasks.remove(tasks);
        }
      });

      // Tracked before execute so onDestroy can cancel it while it runs.
      pendingTasks.add(tasks);
      tasks.execute();
    }
  }

  /**
   * Integer.MIN_VALUE means the slot is out of range, empty or untagged. It never equals the 0 and
   * -1 tags used for the on-road card and placeholders.
   */
  private int getHotServiceId(int index) {
    int id = Integer.MIN_VALUE;
    if (index <= 3 && index >= 0) {
      View view = hotServiceViews[index];
      if (view != null && view.getTag() instanceof Integer) {
        id = (Integer) view.getTag();
      }
    }
    return id;
  }

  /**
   * Also records the city in cityId, which refreshIfNeeded later compares to detect a city switch.
   * The parameter becomes the task's force-refresh setting.
   */
  private HomeInfoTask createHomeTask(boolean userTriggered) {
    ICity city = CityManager.getInstance(this).getCurrentCity();
    if (city == null) {
      return null;
    }
    cityId = city.getId();

    HomeInfoTask homeInfoTask = new HomeInfoTask(this, cityId);
    homeInfoTask.setForceRefresh(userTriggered);
    return homeInfoTask;
  }

  /**
   * The on-road card takes the slot right after the hot services and is tagged 0.
   */
  private void addOnRoadView(int viewIndex) {
    View layout = createOnRoadView(viewIndex);
    setHotServiceView(layout, viewIndex, 0);
    serviceContainer.addView(layout, createServiceLayoutParams());
  }

  /**
   * Skipped while the activity is finishing. Updates every home section from the current fields.
   * animate is true only for finished network results, and only the first such call scrolls to the
   * bottom.
   */
  private void refreshViews(boolean animate) {
    if (isFinishing()) {
      return;
    }
    updateBottomAd();
    updateWalletBadge();
    updateMessageCount();
    checkRankUpdate();
    clearRankClickFlags();
    updateUserHead();

    rebuildServiceList();

    vehicles = getSortedVehicles();
    fragmentLayout.refreshFragments();

    if (!scrolledToBottom && animate) {
      scrollToBottom();
      scrolledToBottom = true;
    }
  }

  /**
   * Fills slots from startIndex through 3 with invisible cells that still take up space, so the
   * visible cards keep equal widths. Example: startIndex 2 runs startView 0 and 1 for slots 2 and
   * 3; startIndex 4 adds nothing. A cached placeholder (tag -1) is reused; any other slot gets a
   * fresh inflate.
   */
  private void addPlaceholderViews(int startIndex) {
    if (startIndex < 4) {
      for (int startView = 0; startView <= 3 - startIndex; startView++) {
        View view = null;
        int index = startIndex + startView;
        if (getHotServiceId(index) == -1) {
          view = hotServiceViews[index];
        } else {
          view = getLayoutInflater().inflate(cn.briletia.martin.R.layout.widget_hot_service, null);
        }
        view.setVisibility(View.INVISIBLE);
        setHotServiceView(view, startIndex + startView, -1);
        serviceContainer.addView(view, createServiceLayoutParams());
      }
    }
  }

  /**
   * GONE also removes the space. initViews starts the container only as INVISIBLE, until the first
   * update.
   */
  private void setBottomAdVisible(boolean visible) {
    bottomAdContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    bottomAdImage.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  /**
   * The guide dialog is tried only after config has loaded, since shouldShowHomeGuide reads the
   * guidance from it.
   */
  private void initData() {
    loadMainPageTask();
    ConfigManager.getInstance(this).loadConfig(true,
        new ConfigManager.GetConfigCallback() {

          @Override
          public void onDataLoadFinished(GlobalConfig config) {
            showHomeGuide();
          }
        });
  }

  private boolean hasNewServiceBadge(int serviceId) {
    boolean clicked =
        PreferenceUtil.getBoolean(context, "key_metro_item_clicked_" + serviceId, false);
    boolean update =
        PreferenceUtil
            .getBoolean(context, "key_hot_service_update_" + serviceId, false);
    return !clicked && update;
  }

  /**
   * If the slot already holds the on-road card (tag 0), reuses it. Otherwise inflates the card and
   * stores its subviews in the fields updateOnRoadCard writes to. Tapping the card only refreshes
   * its contents.
   */
  private View createOnRoadView(int viewIndex) {
    View onRoadView = null;
    if (getHotServiceId(viewIndex) == 0) {
      updateOnRoadCard();
      onRoadView = hotServiceViews[viewIndex];
    } else {
      onRoadView = getLayoutInflater().inflate(cn.briletia.martin.R.layout.widget_onroad, null);
      onRoadOnView = onRoadView.findViewById(cn.briletia.martin.R.id.onroad_on);
      onRoadClosedView = onRoadView.findViewById(cn.briletia.martin.R.id.onroad_closed);
      onRoadDistanceText = (TextView) onRoadView.findViewById(cn.briletia.martin.R.id.text_onroad_dist);
      onRoadTitleText = (TextView) onRoadView.findViewById(cn.briletia.martin.R.id.onroad_title);
      onRoadView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          updateOnRoadCard();
        }
      });
      onRoadView.setTag(0);
      hotServiceViews[viewIndex] = onRoadView;
      updateOnRoadCard();
    }
    return onRoadView;
  }

  private boolean isGuideDialogShowing() {
    boolean showing = false;
    if (currentDialog != null) {
      showing = currentDialog.isShowing();
    }
    return showing;
  }

  /**
   * True when config has guidance whose id differs from the last one answered, whose time window
   * is valid, and no tracked dialog is open. It also stores the guidance in the field the dialog
   * buttons read.
   */
  private boolean shouldShowHomeGuide() {
    boolean should = false;
    GlobalConfig config = ConfigManager.getInstance(context).getConfig();
    if (config != null) {
      guidance = config.getHomepage_guidance();
      if (guidance != null) {
        boolean newGuidance = true;
        int lastGuidanceId = PreferenceUtil.getInt(context, guideDialogIdKey, -1);
        newGuidance = guidance.getGuidance_id() != lastGuidanceId;

        should = newGuidance && guidance.isTimeValid() && !isGuideDialogShowing();
      }
    }
    return should;
  }

  /**
   * Both buttons store the guidance id, so either answer retires this guide. Only the positive
   * button marks checkpoints clicked and opens them. The dialog becomes currentDialog, which
   * blocks a second guide while it is open.
   */
  final void showHomeGuide() {
    if (!shouldShowHomeGuide()) {
      return;
    }

    CustomDialog dialogBuilder = new CustomDialog(context);
    dialogBuilder
        .setTitleText(guidance.getTitle())
        .setContent(guidance.getContent())
        .setPositiveButton(guidance.getButton(), new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which) {
            PreferenceUtil.putInt(context, guideDialogIdKey,
                guidance.getGuidance_id());
            PreferenceUtil.putBoolean(context, "cps_clicked", true);
            Intent intent = new Intent(context, CheckPointActivity.class);
            startActivity(intent);
            dialogBuilder.dismiss();
          }
        }).setNegativeButton("稍后提醒我", new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which) {
            PreferenceUtil.putInt(context, guideDialogIdKey,
                guidance.getGuidance_id());
            dialogBuilder.dismiss();
          }
        });
    dialogBuilder.setButtonTextColor(-1);
    DialogUtil.registerDialog(dialogBuilder);
    dialogBuilder.show();
    currentDialog = dialogBuilder;
  }

  /**
   * Open alert dialogs keyed by alert id, so one alert is not stacked twice. An entry is removed
   * when either of its buttons is pressed.
   */
  SparseArray alertDialogs = new SparseArray();

  /**
   * Shows each alert in homeInfo that has not been answered before. Either button stores the flag
   * "msg" plus the alert id, which skips that alert from then on. An alert whose dialog is still
   * open is not shown again.
   */
  final void showAlertMessages() {
    if (homeInfo == null) {
      return;
    }
    List alert_msgs = homeInfo.getAlert_msgs();

    if (alert_msgs != null && alert_msgs.size() > 0) {
      for (Iterator iter = alert_msgs.iterator(); iter.hasNext();) {
        AlertMsg msg = (AlertMsg) iter.next();
        String title = msg.getTitle() + "";
        String content = msg.getMsg() + "";
        final int msgId = msg.getAlert_msg_id();

        final String key = "msg" + msgId;
        if (key == null || PreferenceUtil.getFlag(context, key)) {
          continue;
        }

        Dialog lastDialog = (Dialog) alertDialogs.get(msgId);
        if (lastDialog == null || !lastDialog.isShowing()) {
          // The builder starts with blank text and is filled in only after the finishing check.
          final CustomDialog dlgBuilder = new CustomDialog(this)
              .setTitleText("").setMessage("").setIconRes(cn.briletia.martin.R.drawable.alarm);

          DialogInterface.OnClickListener okListener =
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  PreferenceUtil.putBoolean(context, key, true);
                  alertDialogs.remove(msgId);
                  dlgBuilder.dismiss();
                }
              };
          DialogInterface.OnClickListener cancelListener =
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  PreferenceUtil.putBoolean(context, key, true);
                  alertDialogs.remove(msgId);
                  dlgBuilder.dismiss();
                }
              };

          // If the activity is finishing, the loop ends and no later alerts are shown.
          if (!ButterflyActivity.this.isFinishing()) {
            alertDialogs.put(msgId, dlgBuilder);
            dlgBuilder.setAutoDismiss(true).setPositiveButton("知道啦", okListener)
                .setNegativeButton("不再提醒", cancelListener).setTitleText(title)
                .setMessage(content).setIconRes(cn.briletia.martin.R.drawable.alarm);
            DialogUtil.registerDialog(dlgBuilder);
            dlgBuilder.show();
            currentDialog = dlgBuilder;
          } else {
            return;
          }
        }
      }
    }
  }

  /**
   * Registered in onCreate and removed in onDestroy. Both sources lead to checkCityChange.
   */
  private void registerCityListener() {
    LocationService.getInstance(this).addCityChangeListener(cityListener);
    IntentFilter filter = new IntentFilter("action.briletia.selected_city_changed");
    registerReceiver(cityChangeReceiver, filter);
  }

  private void unregisterCityListener() {
    LocationService.getInstance(this).removeCityChangeListener(cityListener);
    unregisterReceiver(cityChangeReceiver);
  }

  /**
   * Offers the city-change dialog when the selected city differs from the current one, once per
   * new selected city id. lastCityId is updated even when no dialog is needed. Example: selected
   * 5, current 3 and lastCityId -1 shows the dialog; a second check with 5 still selected shows
   * nothing. An earlier dialog still open is dismissed first, and any error from that is ignored.
   */
  final void checkCityChange() {
    ICity selectedCity = CityManager.getInstance(this).getSelectedCity();
    ICity currentCity = CityManager.getInstance(this).getCurrentCity();
    if (selectedCity != null && currentCity != null) {
      int selectedCityId = selectedCity.getId();
      int realCityId = currentCity.getId();
      if (lastCityId != selectedCityId) {
        lastCityId = selectedCityId;
        if (selectedCityId != realCityId) {
          if (cityDialog != null && cityDialog.isShowing()) {
            try {
              cityDialog.dismiss();
            } catch (Exception e) {
            }
          }
          cityDialog = DialogUtil.showCityChangedDialog(this);
          currentDialog = cityDialog;
        }
      }
    }
  }

  /**
   * Reloads when the current city differs from the one last loaded, when the force flag is set, or
   * when any vehicle has vehicle_info_ok equal to 1 (which also forces the reload). Returns
   * whether it reloaded. The flag is only read here; refreshHomeData clears it.
   */
  private boolean refreshIfNeeded() {
    ICity currentCity = CityManager.getInstance(this).getCurrentCity();
    boolean cityChanged = currentCity != null && currentCity.getId() != cityId;
    boolean forceRefresh = hasForceRefreshFlag();

    // a vehicle with updated info forces a full refresh
    boolean vehicleUpdated = false;
    if (vehicles != null && vehicles.size() > 0) {
      for (Vehicle v : (List<Vehicle>) vehicles) {
        if (v.getVehicle_info_ok() == 1) {
          vehicleUpdated = true;
        }
      }
      if (vehicleUpdated) {
        forceRefresh = true;
      }
    }
    boolean result = cityChanged || forceRefresh || vehicleUpdated;
    if (result) {
      refreshHomeData(forceRefresh);
    }
    return result;
  }

  /**
   * Compares with the id from the previous call and always records the new one. A null id never
   * counts as a change.
   */
  private boolean hasUserChanged() {
    String userId = AccountManager.getInstance(this).getUserId(this);
    boolean changed =
        userId != null && !userId.equals(lastUserId);
    lastUserId = userId;
    return changed;
  }

  private BroadcastReceiver cityChangeReceiver = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {
      checkCityChange();
    }
  };

  private CityChangeListener cityListener = new CityChangeListener() {

    @Override
    public void onRealCityChanged(ICity realCity) {
    }

    // Only changes of the current city trigger a check; real-city changes are ignored.
    @Override
    public void onCurrentCityChanged(ICity city) {
      checkCityChange();
    }
  };

  @Override
  protected int getLayoutId() {
    return cn.briletia.martin.R.layout.activity_butterfly;
  }

  /**
   * Binds views and click targets. The refresh animation is loaded once and reused, and onClick
   * checks its state to ignore taps while a reload spins.
   */
  @Override
  protected void initViews() {
    super.initViews();
    fragmentLayout = (ButterflyFragmentLayout) findViewById(cn.briletia.martin.R.id.butterfly);
    fragmentLayout.setOnChildViewClickListener(this);

    newEventsText = (TextView) findViewById(cn.briletia.martin.R.id.new_events);
    walletUpdateBadge = (ImageView) findViewById(cn.briletia.martin.R.id.wallet_update);

    refreshButton = (ImageView) findViewById(cn.briletia.martin.R.id.refresh);
    refreshAnimation =
        AnimationUtils.loadAnimation(this,
            cn.briletia.martin.R.anim.anticlockwise_rotation);
    refreshAnimation.setInterpolator(new LinearInterpolator());
    refreshButton.setAnimation(refreshAnimation);

    // Taps on the background or the scroll view reach onClick, which sets the fragment layout's
    // next open view to 1.
    findViewById(cn.briletia.martin.R.id.main).setOnClickListener(this);
    findViewById(cn.briletia.martin.R.id.butterfly_srollview).setOnClickListener(this);

    bottomAdImage = (AsyncImageView) findViewById(cn.briletia.martin.R.id.bottom_ad_image);
    bottomAdText = (TextView) findViewById(cn.briletia.martin.R.id.bottom_ad_text);
    bottomAdContainer = findViewById(cn.briletia.martin.R.id.bottom_ad_container);
    bottomAdContainer.setVisibility(View.INVISIBLE);
    findViewById(cn.briletia.martin.R.id.close_ad).setOnClickListener(this);

    avatarImage = (AsyncImageView) findViewById(cn.briletia.martin.R.id.more);
    loginTipText = (TextView) findViewById(cn.briletia.martin.R.id.tv_login_tip);

    scrollView = (CompatScrollView) findViewById(cn.briletia.martin.R.id.butterfly_srollview);
    contentView = (ViewGroup) findViewById(cn.briletia.martin.R.id.content);
    serviceContainer = (LinearLayout) findViewById(cn.briletia.martin.R.id.service_container);
  }

  @Override
  protected int getOutAnimation() {
    return cn.briletia.martin.R.anim.fade_out_fast;
  }

  @Override
  protected int getInAnimation() {
    return cn.briletia.martin.R.anim.fade_in_fast;
  }

  /**
   * Only OK results are handled. For request 105 with a vehicle list already loaded, requests a
   * config update, reloads vehicles and sets panel 1's item count. With no list yet it returns
   * without calling super. OK results for other request codes go to super.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (resultCode == RESULT_OK) {
      switch (requestCode) {
        case 105: {
          if (vehicles != null && fragmentLayout != null) {
            ConfigManager.getInstance(this).requestUpdate(true);
            vehicles = getSortedVehicles();
            fragmentLayout.setItemCount(1, vehicles.size());
            break;
          }
          return;
        }
      }
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  /**
   * IndexUtil splits the packed index into a panel (mainIndex) and an item within it
   * (fragmentIndex). Panel 1 uses the item index, bounds-checked, to pick a vehicle from the
   * sorted list.
   */
  @Override
  public void onChildViewClick(int index, View view) {
    int mainIndex = IndexUtil.getMainIndex(index);
    int fragmentIndex = IndexUtil.getFragmentIndex(index);
    Intent intent = null;
    switch (mainIndex) {
      case 0: {
        EventTracker.onEvent(context, "MAINPAGE_MAP");
        intent = new Intent(this, CheckPointActivity.class);
        PreferenceUtil.putBoolean(context, "cps_clicked", true);
        startActivity(intent);
      }
        break;
      case 1: {
        intent = null;
        int vehicleCount = vehicles == null ? 0 : vehicles.size();
        Vehicle v = null;
        if (vehicles != null
            && fragmentIndex >= 0
            && fragmentIndex < vehicles.size()) {
          v = (Vehicle) vehicles.get(fragmentIndex);
        }
        openVehicle(v, vehicleCount);
      }
        break;
      case 2: {
        EventTracker.onEvent(context, "MAINPAGE_LIFE");
        PreferenceUtil.putBoolean(context, "life_clicked", true);
        PreferenceUtil.putBoolean(context, "key_life_article_click", false);
        intent = new Intent(this, LifeActivity.class);
        startActivity(intent);
      }
        break;
      case 3: {
        EventTracker.onEvent(context, "MAINPAGE_WEATHER");
        intent = null;
      }
        break;

      default:
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // context must be set before the DAOs, the callbacks and the update methods below use it.
    context = this;
    PreferenceUtil.putBoolean(context, "key_life_rotate", true);
    dataManager = DataManager.getInstance(this);
    vehicleManager =
        new VehicleDao(this);
    messageCounter = new MessageDao(context);

    // Fragment initializers are registered before initData and updateBottomAd, which can trigger
    // view work.
    setupFragmentCallbacks();

    initData();
    registerCityListener();
    LocationCollector.getInstance(context).setCollectEnabled(true);
    updateBottomAd();
    showGuidePageIfNeeded();
  }

  /**
   * Cancels task wrappers still pending, with interruption, and ignores errors such as an entry
   * that is not an AsyncTask. Then releases resources and removes the city listeners added in
   * onCreate.
   */
  @Override
  protected void onDestroy() {
    for (Object task : pendingTasks) {
      try {
        ((AsyncTask) task).cancel(true);
      } catch (Exception e) {
      }
    }
    pendingTasks.clear();
    alertDialogs.clear();
    super.onDestroy();
    ResourceManager.getInstance(this).release();
    unregisterCityListener();
  }

  /**
   * Every resume reloads. A user change clears vehicles and forces the reload. Otherwise
   * refreshIfNeeded reloads when it finds a reason, and a plain unforced reload runs when it does
   * not.
   */
  @Override
  protected void onResume() {
    super.onResume();
    updateMessageCount();
    updateOnRoadCard();

    if (hasUserChanged()) {
      clearVehicles();
      refreshHomeData(true);
      updateUserHead();
    } else if (!refreshIfNeeded()) {
      // City and user not changed.
      refreshHomeData(false);
    }
  }

  /**
   * Checking here catches city changes made while this screen was stopped.
   */
  @Override
  protected void onStart() {
    super.onStart();
    checkCityChange();
  }

  /**
   * Time of the last back press that showed the exit hint instead of leaving.
   */
  private long lastBackPressTime = 0;

  /**
   * Exits only on a second press within 2000 ms. Example: presses at 10000 and 11500 ms exit;
   * presses at 10000 and 12500 ms show the hint again and restart the window.
   */
  @Override
  public void onBackPressed() {
    long when = System.currentTimeMillis();
    if (when - lastBackPressTime < 2000) {
      super.onBackPressed();
    } else {
      lastBackPressTime = when;
      CustomToast.makeText(this, "再按一次退出微车", 0).show();
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case cn.briletia.martin.R.id.refresh: {
        // A tap is ignored while the refresh animation is running (started and not yet ended).
        if (!refreshAnimation.hasStarted() || refreshAnimation.hasEnded()) {
          refreshHomeData(true);
          EventTracker.onEvent(this, "MAINPAGE_REFRESH");
        }
      }
        break;
      case cn.briletia.martin.R.id.main:
      case cn.briletia.martin.R.id.butterfly_srollview:
        fragmentLayout.setNextOpenView(1);
        break;
      case cn.briletia.martin.R.id.close_ad:
        // Storing false keeps this ad hidden until a different ad id arrives.
        PreferenceUtil.putBoolean(context, "key_bottom_ad_visible", false);
        setBottomAdVisible(false);
        break;
      case cn.briletia.martin.R.id.add_vehicle:
        EventTracker.onEvent(this, "ADD_VEHICLE_LEFT_BUTTON");
        openAddVehicle();
        break;
      case cn.briletia.martin.R.id.more: {
        EventTracker.onEvent(this, "MAINPAGE_PROFILE");
        // Opening the profile clears the per-user wallet flag and hides the badge at once.
        String userId = AccountManager.getInstance(context).getUserId(context);
        if (PreferenceUtil.getFlag(context, "key_is_mainpage_show_wallet_update_" + userId)) {
          PreferenceUtil.putBoolean(context, "key_is_mainpage_show_wallet_update_" + userId, false);
        }

        walletUpdateBadge.setVisibility(View.INVISIBLE);
        Intent intent = new Intent(this, MoreActivity.class);
        startActivity(intent);
      }
        break;
      default:
        super.onClick(v);
        break;
    }
  }
}
