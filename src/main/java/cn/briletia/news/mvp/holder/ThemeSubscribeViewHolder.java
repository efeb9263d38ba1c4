/*
 * Shows one subscribed theme as a row on the "my subscriptions" page. bind fills in the name, the
 * push switch, a circular cover image and the subscriber count, and routes clicks on the
 * unsubscribe view and the switch to onClick; the row's own click is routed there from the
 * constructor. From onClick, a row tap opens the theme detail for a result, unsubscribe updates
 * the stored subscription and removes the row from the adapter, and the switch either asks for
 * notification permission or saves the push flag. Each action also sends a SensorsTracker
 * analytics event. bind must run before any click, because theme is used without a null check.
 */
package cn.briletia.news.mvp.holder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import app.news.article.ArticleNewsManager;
import app.news.model.ArticleNewsThemeWrapper;
import cn.briletia.common.AppContext;
import cn.briletia.martin.R;
import cn.briletia.martin.util.Dialogs;
import cn.briletia.martin.util.ImageLoader;
import cn.briletia.martin.util.NotificationPermissionUtils;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.martin.util.glide.transform.CropCircleTransformation;
import cn.briletia.news.adapter.ThemeSubscriptionAdapter;
import cn.briletia.news.beans.ArticleNewsTheme;
import cn.briletia.news.mvp.presenter.ThemeDetailActivity;

import org.greenrobot.eventbus.EventBus;

public class ThemeSubscribeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private TextView titleView;
    private ToggleButton pushSwitch;
    private View container;
    private TextView subscriberCountView;
    private TextView unsubscribeView;
    private ImageView coverImage;

    private ArticleNewsTheme theme;

    private Context context;
    private ThemeSubscriptionAdapter adapter;

    /**
     * Sends an appElementClick event with the page name fixed to the subscription page and the
     * given element name.
     */
    private void trackElementClick(String eventName) {
        SensorsTracker.create("appElementClick")
                .putString(AnalyticsEventKeys.Common.pageName, "我的订阅页")
                .putString(AnalyticsEventKeys.Common.elementName, eventName)
                .send();
    }

    /**
     * Records a single theme (count 1) being unsubscribed on the subscription page, with its id as
     * a string and its name.
     */
    private void trackUnsubscribe(ArticleNewsTheme theme) {
        SensorsTracker.create("oldDriveSubscribe")
                .putString(AnalyticsEventKeys.OldDriver.operationMode, "取消订阅")
                .putNumber(AnalyticsEventKeys.OldDriver.themeNumber, 1)
                .putString(AnalyticsEventKeys.OldDriver.themeID, String.valueOf(theme.getTheme_id()))
                .putString(AnalyticsEventKeys.OldDriver.themeName, theme.getTheme())
                .putString(AnalyticsEventKeys.OldDriver.operationPage, "我的订阅页")
                .send();
    }

    /**
     * context is later cast to Activity to show the dialog and to start the detail page for a
     * result, so it must be an Activity.
     */
    public ThemeSubscribeViewHolder(Context context, View itemView, ThemeSubscriptionAdapter adapter) {
        super(itemView);
        this.context = context;
        this.adapter = adapter;
        initViews();
    }

    private void initViews() {
        // Only the row click is wired here; the unsubscribe and switch listeners are set in bind.
        itemView.setOnClickListener(this);
        titleView = itemView.findViewById(R.id.theme_name);
        unsubscribeView = itemView.findViewById(R.id.unsubscribe_view);
        pushSwitch = itemView.findViewById(R.id.push_switch);
        container = itemView.findViewById(R.id.container);
        coverImage = itemView.findViewById(R.id.cover_image);
        subscriberCountView = itemView.findViewById(R.id.subscriber_count);
    }

    /**
     * The theme is stored on the adapter before the dialog opens, and the dialog is handed the
     * switch, so the permission result can be tied to this row. The dialog cannot be dismissed by
     * touching outside it.
     */
    private void showPushDialog() {
        adapter.setSelectedTheme(theme);
        Dialog dialog = Dialogs.createPushPermissionDialog((Activity) context,
                2, pushSwitch);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Saves the switch's current checked state, which has already been flipped by the click, as
     * the theme's push flag through ArticleNewsManager.
     */
    private void savePushSetting() {
        theme.setAllow_push(pushSwitch.isChecked());
        ArticleNewsManager.getInstance().setThemeSubscription(theme);
    }

    /**
     * The theme is saved and the change is posted on EventBus before the row is removed.
     * getAdapterPosition is read only at removal, so it reflects the row's position at that
     * moment.
     */
    private void unsubscribe() {
        theme.setSubscribing(false);
        ArticleNewsManager.getInstance().setThemeSubscription(theme);
        EventBus.getDefault().post(new ArticleNewsThemeWrapper(theme));
        adapter.removeThemeAt(getAdapterPosition());
    }

    /**
     * theme must be non-null. The cover loads through the application context with a circle crop
     * and uses the default theme image as both placeholder and error image. A count of 1200 shows
     * as "1200人已订阅".
     */
    public void bind(ArticleNewsTheme theme) {
        this.theme = theme;
        titleView.setText(theme.getTheme());
        pushSwitch.setChecked(theme.isAllow_push());
        ImageLoader.loadUrl(AppContext.getContext(), theme.getTheme_image_url())
                .transform(new CropCircleTransformation(AppContext.getContext()))
                .placeholder(R.drawable.theme_img_default)
                .error(R.drawable.theme_img_default)
                .into(coverImage);
        subscriberCountView.setText(theme.getSubscriber_count() + "人已订阅");
        unsubscribeView.setOnClickListener(this);
        pushSwitch.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. A row tap reaches the first case only if the item
        // view's id is R.id.theme_item; otherwise it falls to default and does nothing.
        switch (v.getId()) {
            case R.id.theme_item: {
                Intent intent = new Intent(context, ThemeDetailActivity.class);
                intent.putExtra("extra_theme_id", theme.getTheme_id());
                ((Activity) context).startActivityForResult(intent, 3);
                trackElementClick("我的订阅页面-单个订阅主题点击");
            }
            break;
            case R.id.unsubscribe_view:
                // Tracking runs after unsubscribe; trackUnsubscribe still reads the theme's id and
                // name, which unsubscribe leaves in place.
                unsubscribe();
                trackElementClick("我的订阅页面-取消订阅");
                trackUnsubscribe(theme);
                break;
            case R.id.push_switch:
                // ToggleButton has already toggled when onClick runs. Turning push on while
                // notifications are disabled shows the permission dialog and saves nothing here.
                // Turning it off, or turning it on with notifications enabled, saves the setting
                // directly, and only turning it off is tracked.
                if (pushSwitch.isChecked() && !NotificationPermissionUtils.isNotificationEnabled()) {
                    showPushDialog();
                } else {
                    if (!pushSwitch.isChecked()) {
                        trackElementClick("我的订阅页面-关闭推送");
                    }
                    savePushSetting();
                }
                break;
            default:
                break;
        }
    }
}
