/*
 * Drives the help and feedback start page. On creation it wires view clicks to this activity and
 * requests the theme list. On success it binds service themes at the top and common themes below
 * and hides the retry footer; on failure it shows the footer. Clicks let the user call support
 * after a confirmation dialog, open an online service page in a web view, open the feedback form
 * after logging the tap, or retry the load from the footer. Each resume logs a page view.
 */
package cn.briletia.account.mvp.presenter.feedback;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.ui.account.view.FeedbackThemeView;
import cn.briletia.account.activity.settings.FeedbackActivity;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.util.FileUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.web.WebViewActivity;
import cn.briletia.martin.model.beans.HelpFeedbackResponse;
import cn.briletia.martin.mvp.presenter.base.RewriteLifecycleActivity;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.martin.widget.dialog.AlertDialog2;
import rx.functions.Action1;

/**
 * 帮助反馈
 */
public class HelpFeedbackActivity extends RewriteLifecycleActivity<FeedbackThemeView> {

    @Override
    protected FeedbackThemeView getViewIns() {
        return new FeedbackThemeView(this);
    }

    @Override
    public void _onCreate(Bundle savedInstanceState) {
        super._onCreate(savedInstanceState);
        mViewIns.setClickListener(this);

        loadHelpFeedback();
    }

    @Override
    protected void _onClick(View view) {
        switch (view.getId()) {
            case R.id.contact_us:
                showCallDialog();
                break;

            case R.id.feedback_btn:
                // Analytics records the page name and element name for this tap before the
                // feedback form opens.
                SensorsTracker.create("appElementClick")
                        .putString(AnalyticsEventKeys.Common.pageName, "帮助与反馈页面")
                        .putString(AnalyticsEventKeys.Common.elementName, "帮助与反馈页面-立即反馈入口")
                        .send();
                startActivity(new Intent(this, FeedbackActivity.class));
                break;

            case R.id.online_service:
                openOnlineService();
                break;

            case R.id.footer_container:
                loadHelpFeedback();
                break;

            // Any other view falls back to the base class click handling.
            default:
                super._onClick(view);
        }
    }

    private void openOnlineService() {
        // WebViewActivity receives its title and page address as the extra_title and extra_url
        // string extras.
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("extra_title", "在线客服");
        intent.putExtra("extra_url", "http://u.support.example/MO");
        startActivity(intent);
    }

    private void showCallDialog() {
        // The dialog shows the support number from resources, and the call button dials that same
        // resource, so changing the string changes both.
        new AlertDialog2.Builder(this)
                .setTitle2("联系客服")
                .setMessage(getString(R.string.feedback_phone_number))
                .setPositiveButton("拨打", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FileUtils.callPhone(HelpFeedbackActivity.this, getString(R.string.feedback_phone_number));
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void loadHelpFeedback() {
        // Passes 0 for both arguments, unlike the question list, which passes a theme id and 1;
        // the response is then read for its service and common theme lists.
        new ApiJob<HelpFeedbackResponse>(ApiRequests.getHelpFeedbackTheme(0, 0))
                .successHandler(new Action1<HelpFeedbackResponse>() {
                    @Override
                    public void call(HelpFeedbackResponse helpFeedbackResponse) {
                        // The footer is hidden on success so that a retry which succeeds clears
                        // the earlier error state.
                        mViewIns.setFooterVisible(false);
                        mViewIns.bindTopThemes(helpFeedbackResponse.getService_type());
                        mViewIns.bindThemes(helpFeedbackResponse.getCommon_type());
                    }
                })
                .setErrorCallback(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Failure only reveals the footer and leaves any previously bound themes
                        // as they were.
                        mViewIns.setFooterVisible(true);
                    }
                })
                .execute();
    }

    @Override
    public void _onResume() {
        super._onResume();
        SensorsTracker.create("appPageBrowsing")
                .putString(AnalyticsEventKeys.Common.subordinateChannel, "微车通用")
                .putString(AnalyticsEventKeys.Common.pageName, "帮助与反馈页面")
                .send();
    }
}
