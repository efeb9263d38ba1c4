/*
 * Shows the wallet's balance and coupon count, plus up to two configurable service entries. The
 * entries are appended to the service container after the container's first two children.
 * showBalance reads its values from AccountManager's current user, and showEmptyBalance shows
 * zeros; both hide contentView. Each service entry logs show and click events to LogManager and
 * SensorsTracker, as long as its index has a matching entry in the event arrays.
 */
package app.mine.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.briletia.account.model.User;
import cn.briletia.account.model.session.AccountManager;
import cn.briletia.common.AppContext;
import cn.briletia.martin.R;
import cn.briletia.martin.model.beans.main.service.Service;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.martin.servicelog.Event;
import cn.briletia.martin.servicelog.LogManager;
import cn.briletia.martin.util.MartinStringUtils;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;

import java.util.List;

public class WalletView extends BaseView {

  private LinearLayout serviceContainer;
  private View contentView;
  private TextView couponLabel;
  private TextView balanceLabel;
  private TextView balanceText;
  private TextView couponText;

  private Context context;

  public WalletView(Context context) {
    this.context = context;
  }

  @Override
  protected void onViewInflated() {
    super.onViewInflated();
    this.serviceContainer = findViewById2(R.id.ll_wallet_config);
    this.couponLabel = findViewById2(R.id.label_coupon);
    this.balanceLabel = findViewById2(R.id.label_balance);

    this.balanceText = findViewById2(R.id.text_balance);
    this.couponText = findViewById2(R.id.text_coupon);
    this.contentView = findViewById2(R.id.content_view);
  }

  private void logEvent(String event) {
    LogManager.getInstance(AppContext.getContext()).logEvent(event);
  }

  private void trackAdEvent(String event, String modularName, int pos, String form, String link) {
    SensorsTracker.create(event)
            .putString(AnalyticsEventKeys.AD.adConfigurationPage, "我的tab页")
            .putString(AnalyticsEventKeys.AD.adConfigurationModular, modularName)
            .putNumber(AnalyticsEventKeys.AD.adConfigurationPosition, pos)
            .putString(AnalyticsEventKeys.AD.adConfigurationForm, form)
            .putString(AnalyticsEventKeys.AD.adConfigurationLink, link)
            .send();
  }

  public void showBalance() {
    // Both balance methods hide the content view, so setContentVisible(true) must be called
    // separately to show it again.
    setContentVisible(false);
    User u = AccountManager.getInstance().getUser();
    // The balance is formatted to two decimal places and prefixed with the yuan sign.
    balanceText.setText("¥" + MartinStringUtils.formatDecimal(u.getBalance(), 2));
    couponText.setText(u.getCoupon_count() + "");
  }

  public void showEmptyBalance() {
    setContentVisible(false);
    balanceText.setText("0");
    couponText.setText("0");
  }

  public void setServices(List<Service> services) {
    // A null list leaves the current service views and label sizes unchanged.
    if (services == null) return;
    if (services.size() == 0) {
      // The labels use 14 when there are no service entries and shrink to 12 when entries are
      // shown.
      balanceLabel.setTextSize(14);
      couponLabel.setTextSize(14);
    } else {
      balanceLabel.setTextSize(12);
      couponLabel.setTextSize(12);
    }
    // subList caps the list at the first two services.
    if (services.size() > 2) services = services.subList(0, 2);
    // Removes children from index 2 upward, working backward, so the first two children stay and
    // entries from a previous call are replaced; with four children, index 3 is removed, then
    // index 2.
    for (int i = serviceContainer.getChildCount() - 1; i >= 2; i--) {
      serviceContainer.removeViewAt(i);
    }
    for (int i = 0; i < services.size(); i++) {
      // The item is inflated without a parent, so its layout params are supplied when addView is
      // called.
      View contentView = LayoutInflater.from(context).inflate(R.layout.item_vertical_service, null);
      TextView tvTitle = contentView.findViewById(R.id.tv_title);
      TextView tvSubTitle = contentView.findViewById(R.id.tv_summary);
      final Service s = services.get(i);
      final int position = i;
      tvTitle.setText(s.getTitle());
      tvSubTitle.setTextColor(Color.parseColor("#ff4f00"));
      tvSubTitle.setText(s.getSummary());
      // A width of 0 with weight 1 makes the entries share the row's width equally.
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
      contentView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The cast requires that this view was built with an Activity context.
          s.onServiceClick((Activity) context);
          int pos = position;
          // Clicks are logged only when the index has an entry in ME_TAB_WALLET_CONFIG_CLICK,
          // which also guards the array access.
          if (pos < Event.ME_TAB_WALLET_CONFIG_CLICK.length) {
            logEvent(Event.ME_TAB_WALLET_CONFIG_CLICK[pos]);
            trackAdEvent("adConfigurationClick", "我的tab页-钱财广告位", position + 1, "文字链", s.getUrl());
          }
        }
      });
      serviceContainer.addView(contentView, params);

      int pos = position;
      // Show events are sent on every setServices call, for indexes covered by
      // ME_TAB_WALLET_CONFIG_SHOW.
      if (pos < Event.ME_TAB_WALLET_CONFIG_SHOW.length) {
        logEvent(Event.ME_TAB_WALLET_CONFIG_SHOW[pos]);
        trackAdEvent("adConfigurationShow", "我的tab页-钱财广告位", position + 1, "文字链", s.getUrl());
      }
    }
  }

  public void setContentVisible(boolean visible) {
    contentView.setVisibility(visible ? View.VISIBLE : View.GONE);
  }
}
