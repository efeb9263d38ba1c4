/*
 * Opens the screen for a service entry. handleService switches on the entry's service type, and
 * per case it starts an activity, opens a MainActivity tab through openMainTab, lets RedirectUtils
 * build or open a target from the entry's URL, or does nothing. Web entries also get share extras
 * from putShareExtras. A type that no case handles starts an update-check task, whose result shows
 * an unsupported-version dialog or falls back to a toast.
 */
package cn.briletia.martin.dispatch;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import cn.briletia.account.activity.RecommendationActivity;
import cn.briletia.account.activity.login.LoginActivity;
import cn.briletia.martin.model.json.AppUpdateInfo;
import cn.briletia.account.mvp.presenter.order.MyOrderActivity;
import cn.briletia.common.AppContext;
import cn.briletia.common.task.BaseTask;
import cn.briletia.common.util.StringUtils;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.activity.SafePointActivity;
import cn.briletia.martin.activity.life.emergency.EmergencyPhoneActivity;
import cn.briletia.martin.activity.life.onroad.OnRoadStartPage;
import cn.briletia.martin.activity.life.quote.QuoteActivity;
import cn.briletia.martin.activity.life.TailLimitRemindActivity;
import cn.briletia.martin.activity.web.WebViewActivity;
import cn.briletia.martin.model.beans.ShareContent;
import cn.briletia.martin.model.beans.main.service.BaseService;
import cn.briletia.martin.model.beans.main.service.ServiceType;
import cn.briletia.martin.mvp.presenter.AllServiceActivity;
import cn.briletia.martin.mvp.presenter.MainActivity;
import cn.briletia.martin.mvp.presenter.tab.controller.BaseTabController;
import cn.briletia.martin.util.Dialogs;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.martin.util.ShareUtils;
import cn.briletia.martin.activity.refuel.RechargeCardActivity;
import cn.briletia.share.ShareEntity;
import cn.briletia.violation.activity.pay.PaymentVehicleActivity;
import cn.briletia.violation.mvp.presenter.LicensePointLoginActivity;
import cn.briletia.violation.mvp.presenter.recall.VehicleReCallQueryActivity;
import cn.briletia.violation.mvp.presenter.roll.RollNumQueryActivity;
import cn.briletia.violation.mvp.presenter.ticket.VerifyTicketNumActivity;

import app.task.AppUpdateTask;

public class ServiceNavigator {

    private static void putShareExtras(BaseService service, Activity context, Intent intent) {
        // The share URL decides here, not getUrl; the intent is left untouched unless sharing is
        // allowed and this URL is not blank. Because of that check, extra_share_enabled is only
        // ever put as true.
        String url = service.getShare_url();
        if (service.isAllow_share() && StringUtils.isNotBlank(url)) {
            ShareEntity content = new ShareContent();
            ShareUtils.prefetchShareImage(context, service.getShare_image_url());
            content.setType(ShareEntity.Type.WEBVIEW).setUrl(url)
                    .setSummary(service.getShare_summary())
                    .setTitle(service.getShare_title())
                    .setShareImageUrl(
                            service.getShare_image_url());
            intent.putExtra("extra_share_content", content);
            intent.putExtra("extra_share_enabled", service.isAllow_share());
        }
    }

    private static void openMainTab(Activity context, String tabIndex) {
        Intent intent = new Intent(context, MainActivity.class);
        // tabIndex is one of the TabType values that handleService passes in.
        intent.putExtra("extra_tab_index", tabIndex);
        // SINGLE_TOP together with CLEAR_TOP makes Android finish the activities above an existing
        // MainActivity and deliver the new intent to it, instead of creating another instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void handleService(BaseService service, Activity activity) {
        // A null activity ends the call quietly. service and its type must be non-null, since
        // reading a null service or switching on a null enum throws NullPointerException.
        if (activity == null) { return; }

        ServiceType type = service.getService_type();
        // Each case body ends with break, so only one branch runs per call.
        switch (type) {
            case ORDER: {
                // The flow goes through LoginActivity, which receives MyOrderActivity as
                // extra_target_class.
                Intent intent = new Intent(activity, LoginActivity.class);
                intent.putExtra("extra_target_class", MyOrderActivity.class);
                activity.startActivity(intent);
                break;
            }
            case VIOLATION_PAYMENT: {
                // Cases like this one start their activity with no extras.
                Intent intent = new Intent(activity, PaymentVehicleActivity.class);
                activity.startActivity(intent);
                break;
            }
            case ARTICLE: {
                // CLEAR_TOP is not set here, unlike in openMainTab, so activities above
                // MainActivity are not cleared.
                Intent intent = new Intent(activity, MainActivity.class);
                intent.putExtra("extra_tab_index", BaseTabController.TabType.TAB_HOME.value);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activity.startActivity(intent);
                break;
            }
            case ONROAD: {
                Intent intent = new Intent(activity, OnRoadStartPage.class);
                activity.startActivity(intent);
                break;
            }
            case EMERGENCY_TELEPHONE: {
                Intent intent = new Intent(activity, EmergencyPhoneActivity.class);
                activity.startActivity(intent);
                break;
            }
            case TAIL_LIMIT: {
                Intent intent = new Intent(activity, TailLimitRemindActivity.class);
                activity.startActivity(intent);
                break;
            }
            case WEICHE_OIL_STATION: {
                // This is the same launch as ARTICLE, but for the oil tab.
                Intent intent = new Intent(activity, MainActivity.class);
                intent.putExtra("extra_tab_index", BaseTabController.TabType.TAB_OIL.value);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activity.startActivity(intent);
                break;
            }
            case NEARBY_ILLEGAL_PARKING_ADDRESSES: {
                // No action is taken for this type; the call returns without starting anything.
                break;
            }
            case REFERRAL_PROGRAM: {
                Intent intent = new Intent(activity, RecommendationActivity.class);
                activity.startActivity(intent);
                break;
            }
            case OIL_PREPAY_CARD: {
                Intent intent = new Intent(activity, RechargeCardActivity.class);
                activity.startActivity(intent);
                break;
            }
            case CAR_QUOTE: {
                Intent intent = new Intent(activity, QuoteActivity.class);
                activity.startActivity(intent);
                break;
            }
            case DRIVER_LICENSE_QUERY_POINT: {
                Intent intent = new Intent(activity, LicensePointLoginActivity.class);
                activity.startActivity(intent);
                break;
            }
            case TICKET_PAYMENT: {
                Intent intent = new Intent(activity, SafePointActivity.class);
                // SafePointActivity receives both the target class and LoginActivity as
                // extra_intent_class.
                intent.putExtra("extra_target_class", VerifyTicketNumActivity.class);
                intent.putExtra("extra_intent_class", LoginActivity.class);
                activity.startActivity(intent);
                break;
            }
            // Both types share the web branch.
            case JINRITOUTIAO:
            case WEB: {
                // extra_url is put even when the URL is blank; only the title is checked.
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("extra_url", service.getUrl());
                // A blank title is left out, so the web screen gets no title extra.
                if (StringUtils.isNotBlank(service.getTitle())) {
                    intent.putExtra("extra_title", service.getTitle());
                }
                putShareExtras(service, activity, intent);
                activity.startActivity(intent);
                break;
            }
            case AD_AGGREGATION: {
                // A blank URL skips this case, and a null intent from RedirectUtils starts
                // nothing.
                if (StringUtils.isNotBlank(service.getUrl())) {
                    Intent intent = RedirectUtils.getGroupPagesIntent(activity, Uri.parse(service.getUrl()));
                    if (intent != null) {
                        activity.startActivity(intent);
                    }
                }
                break;
            }
            case ARTICLE_DETAIL: {
                if (StringUtils.isNotBlank(service.getUrl())) {
                    // This uses the same guard as AD_AGGREGATION.
                    Intent intent = RedirectUtils.getArticleDetailIntent(activity, Uri.parse(service.getUrl()));
                    if (intent != null) {
                        activity.startActivity(intent);
                    }
                }
                break;
            }
            case ROLL_NUM: {
                Intent intent = new Intent(activity, LoginActivity.class);
                intent.putExtra("extra_target_class", RollNumQueryActivity.class);
                activity.startActivity(intent);
                break;
            }
            case RECALL: {
                Intent intent = new Intent(activity, VehicleReCallQueryActivity.class);
                activity.startActivity(intent);
                break;
            }
            case ARTICLE_NEWS_DETAIL: {
                if (StringUtils.isNotBlank(service.getUrl())) {
                    // RedirectUtils gets the raw string here rather than a Uri, and no intent
                    // comes back to start.
                    RedirectUtils.openNewsDetail(activity, service.getUrl());
                }
                break;
            }
            case ARTICLE_NEWS_THEME: {
                if (StringUtils.isNotBlank(service.getUrl())) {
                    Intent intent = RedirectUtils.getThemeDetailIntent(activity, Uri.parse(service.getUrl()));
                    if (intent != null) {
                        activity.startActivity(intent);
                    }
                }
                break;
            }
            case HOME_PAGE: {
                // HOME_PAGE passes TAB_HOME to openMainTab.
                openMainTab(activity, BaseTabController.TabType.TAB_HOME.value);
                break;
            }
            case LIFE: {
                // LIFE opens the same home tab as HOME_PAGE.
                openMainTab(activity, BaseTabController.TabType.TAB_HOME.value);
                break;
            }
            case VIOLATION: {
                openMainTab(activity, BaseTabController.TabType.TAB_VIOLATION.value);
                break;
            }
            case OIL: {
                openMainTab(activity, BaseTabController.TabType.TAB_OIL.value);
                break;
            }
            case MINE: {
                openMainTab(activity, BaseTabController.TabType.TAB_ME.value);
                break;
            }
            case MORE: {
                Intent intent = new Intent(activity, AllServiceActivity.class);
                activity.startActivity(intent);
                break;
            }
            case NEW_CAR:{
                // The new-car tab opens the same way as the other tab cases.
                openMainTab(activity, BaseTabController.TabType.TAB_NEWCAR.value);
                break;
            }
            default: {
                // Unknown service type: ask the user to update the app
                final AppUpdateTask task = new AppUpdateTask(activity);
                task.setShowProgressDialog(true);
                // task is final so that the listener can read the result through task.getResult()
                // rather than through the data argument.
                task.setTaskListener(new BaseTask.TaskListener() {
                    @Override
                    public void onSuccess(BaseTask t, Object data) {
                        AppUpdateInfo updateInfo = (AppUpdateInfo) task.getResult();
                        // A null dialog from Dialogs falls back to the same toast that onFail
                        // shows.
                        Dialog dialog = Dialogs.createUnsupportedVersionDialog(activity, updateInfo);
                        if (dialog == null) {
                            ToastUtils.makeText(AppContext.getContext(), "请升级到最新版本").show();
                        } else {
                            dialog.show();
                        }
                    }

                    @Override
                    public void onFail(BaseTask t, Object data) {
                        ToastUtils.makeText(AppContext.getContext(), "请升级到最新版本").show();
                    }
                });
                task.execute();
                break;
            }
        }
    }
}
