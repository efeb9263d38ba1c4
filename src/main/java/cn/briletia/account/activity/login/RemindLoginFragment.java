/*
 * Shows a login reminder with a phone number and, when remote config carries one, a registration
 * event message. The phone may arrive before or after initViews: setPhone stores it and writes it
 * to the view only once the view exists, and initViews applies any stored value.
 */
package cn.briletia.account.activity.login;

import android.view.View;
import android.widget.TextView;

import cn.briletia.account.model.beans.login.RegisterEventInfo;
import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.model.beans.GlobalConfig;
import cn.briletia.martin.util.RemoteConfig;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;

public class RemindLoginFragment extends BaseRemindLoginFragment {

    private String phone;
    private TextView phoneTextView;
    private TextView registerEventTextView;

    /**
     * Every configured event with position 0 and non-blank content overwrites the text, so the
     * last matching entry wins; if none match, the view keeps whatever visibility the layout gave
     * it.
     */
    private void showRegisterEvent() {
        if (registerEventTextView == null) {
            return;
        }
        GlobalConfig config = RemoteConfig.getInstance().getConfig();
        if (config != null && config.getRegister_event_infos() != null) {
            for (RegisterEventInfo info :
                    config.getRegister_event_infos()) {
                if (info.getPosition() == 0) {
                    if (!StringUtils.isBlank(info.getContent())) {
                        registerEventTextView.setText(info.getContent());
                        registerEventTextView.setVisibility(View.VISIBLE);
                    }
                }

            }
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        registerEventTextView = findView(R.id.register_event_text_view);
        phoneTextView = findView(R.id.phone_text_view);
        // A blank stored phone leaves the layout's own text in place.
        if (StringUtils.isNotBlank(phone)) {
            phoneTextView.setText(phone);
        }
        showRegisterEvent();
    }

    @Override
    protected int getPrimaryExtraLayout() {
        return R.layout.view_remind_login_primary;
    }

    @Override
    protected int getSecondaryExtraLayout() {
        return R.layout.view_remind_login_secondary;
    }

    public void setPhone(String phone) {
        this.phone = phone;
        if (phoneTextView != null) {
            phoneTextView.setText(phone);
        }
    }

    @Override
    public void onResume() {
        // Sends a page-browsing event naming this screen on every resume.
        super.onResume();
        SensorsTracker.create("appPageBrowsing")
                .putString(AnalyticsEventKeys.Common.subordinateChannel, "畅行通用")
                .putString(AnalyticsEventKeys.Common.pageName, "引导登录注册页面")
                .send();
    }
}
