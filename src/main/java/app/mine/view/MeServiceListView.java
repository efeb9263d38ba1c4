/*
 * Builds a vertical list of text-link service rows. setServices clears the container and adds one
 * HorizontalNormalView per Service, sending a "show" analytics event for each row. Tapping a row
 * runs the service's own click action and then may send a "click" event. trackTextLinkEvent fills
 * in fixed page, module and form values, plus the 1-based position and the service URL. A null or
 * empty list hides the container instead.
 */
package app.mine.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.model.beans.main.service.Service;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.martin.servicelog.Event;
import cn.briletia.martin.util.ColorUtil;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.martin.widget.HorizontalNormalView;

import java.util.List;

public class MeServiceListView extends BaseView {

  private LinearLayout serviceContainer;
  private Context context;

  public MeServiceListView(Context context) {
    this.context = context;
  }

  @Override
  protected void onViewInflated() {
    super.onViewInflated();
    this.serviceContainer = findViewById2(R.id.ll_service_container);
  }

  private void trackTextLinkEvent(String event, int pos, String url) {
    SensorsTracker.create(event)
            .putString(AnalyticsEventKeys.AD.adConfigurationPage, "我的tab页")
            .putString(AnalyticsEventKeys.AD.adConfigurationModular, "我的tab页-文字链")
            .putNumber(AnalyticsEventKeys.AD.adConfigurationPosition, pos)
            .putString(AnalyticsEventKeys.AD.adConfigurationForm, "文字链")
            .putString(AnalyticsEventKeys.AD.adConfigurationLink, url)
            .send();
  }

  private void setViewVisible(View view, boolean visible) {
    // A null view is ignored, so this can run before inflation has set the container.
    if (view == null) return;
    view.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  /**
   * Converts sp to whole pixels using the font scale, rounding by adding 0.5: 14sp at a
   * scaledDensity of 2.75 is 38.5, which becomes 39.
   */
  private int spToPx(Context context, float spValue) {
    final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
    return (int) (spValue * fontScale + 0.5f);
  }

  public void setServices(List<Service> services) {
    if (services == null || services.size() == 0) {
      setViewVisible(serviceContainer, false);
    } else {
      setViewVisible(serviceContainer, true);
      // Removing the old rows first means each call replaces the list instead of appending to it.
      serviceContainer.removeAllViews();
      for (int i = 0; i < services.size(); i++) {
        final Service s = services.get(i);
        HorizontalNormalView hnv = new HorizontalNormalView(context);
        // Only the first row omits the top divider, so dividers appear only between rows.
        if (i == 0) {
          hnv.setShowTopDivider(false);
        } else {
          hnv.setShowTopDivider(true);
        }
        hnv.hideContentBackground();
        hnv.setLeftText(s.getTitle());
        hnv.setLeftTextSize(spToPx(context, 14));
        hnv.setRightTextSize(spToPx(context, 12));
        hnv.setRightText(s.getSummary());
        if (StringUtils.isNotBlank(s.getSummary_color())) {
          hnv.setRightTextColor(ColorUtil.parseColorOrDefault(s.getSummary_color(), Color.TRANSPARENT));
        }
        hnv.setDrawableRightResourceId(R.drawable.ic_arrow_small_right);
        final int position = i;
        hnv.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // The cast requires that this view was built with an Activity context; any other
            // context throws ClassCastException when a row is tapped.
            s.onServiceClick((Activity) context);
            int pos = position;
            // Clicks are reported only for positions below the length of
            // Event.ME_TAB_ADDITION_SERVICE_CLICK, while the show event below has no such limit.
            if (pos < Event.ME_TAB_ADDITION_SERVICE_CLICK.length) {
              trackTextLinkEvent("adConfigurationClick",pos + 1,s.getUrl());
            }
          }
        });
        if (i == 0) {
          hnv.setShowTopDivider(false);
        }
        hnv.resetLayout();
        serviceContainer.addView(hnv);
        // A show event is sent for every row each time setServices runs, so calling it again
        // reports the rows again.
        trackTextLinkEvent("adConfigurationShow",position + 1,s.getUrl());
      }
    }
  }
}
