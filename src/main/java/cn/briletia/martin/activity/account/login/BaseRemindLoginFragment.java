/*
 * Base fragment for a log-in prompt page with a register button and a log-in button, each opening
 * its activity for a result with a slide-in-from-bottom transition. An OK result from either is
 * reported to the host activity through LoginResultListener when the host implements it. Each step
 * is passed to trackLoginAction, which records events according to the Source the host set.
 * Subclasses can add a header or footer by returning a layout id, which initViews inflates into
 * the matching ViewStub; the main layout cannot change because getLayoutId is final.
 */
package cn.briletia.martin.activity.account.login;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;

import cn.briletia.martin.Application;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseFragment;
import cn.briletia.martin.servicelog.ServiceLogger;
import cn.briletia.martin.statisticsevent.beans.StatAction;

public class BaseRemindLoginFragment extends BaseFragment {
    /**
     * Set in onAttach and used as the Context for launching activities and for the transition.
     */
    private Activity hostActivity;

    private Button registerButton;

    /**
     * These are compile-time constants because onActivityResult uses them as switch case labels;
     * the two must stay distinct.
     */
    private final int registerRequestCode = 0;
    private final int loginRequestCode = 10;


    public enum LoginAction {
        START_LOGIN, START_REGISTER, LOGIN_SUCCESS, REGISTER_SUCCESS, CANCEL_LOGIN, LOGIN_PAGE_SHOW
    }

    public enum Source {
        /**
         * NONE records nothing in trackLoginAction.
         */
        NONE, YOU_ZAN_WEB, RECALL, INFORMATION;

        /**
         * Each enum constant is one shared instance, so a value set through setExtraData is seen
         * by every user of that constant until it is changed; only INFORMATION's value is read, in
         * trackLoginAction.
         */
        private int value;

        public int getValue() {
            return value;
        }

        public void setExtraData(int data) {
            this.value = data;
        }
    }

    private Source source = Source.NONE;

    private LoginResultListener resultListener;

    @Override
    protected void initViews() {
        super.initViews();
        registerButton = (Button) findViewById(R.id.register);
        registerButton.setOnClickListener(this);

        findViewById(R.id.login).setOnClickListener(this);

        ViewStub topRemindStub = (ViewStub) findViewById(R.id.vs_login_remind_top);
        ViewStub bottomRemindStub = (ViewStub) findViewById(R.id.vs_login_remind_bottom);

        // An id of 0, which the defaults return, leaves the stub uninflated.
        if (this.getTopRemindLayoutId() > 0 && topRemindStub != null) {
            topRemindStub.setLayoutResource(getTopRemindLayoutId());
            topRemindStub.inflate();
        }

        if (this.getBottomRemindLayoutId() > 0 && topRemindStub != null) {
            bottomRemindStub.setLayoutResource(getBottomRemindLayoutId());
            bottomRemindStub.inflate();
        }
    }

    /**
     * @return 子类提供的页头提示布局，0 表示不显示
     */
    protected int getTopRemindLayoutId() {
        return 0;
    }

    /**
     * @return 子类提供的页尾提示布局，0 表示不显示
     */
    protected int getBottomRemindLayoutId() {
        return 0;
    }


    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_base_login;
    }

    /**
     * Each call records LOGIN_PAGE_SHOW, so calling it twice with YOU_ZAN_WEB logs the page twice.
     * Set the source before any taps, because the click handlers read this field.
     */
    public void setSource(Source source) {
        this.source = source;

        trackLoginAction(this.source, LoginAction.LOGIN_PAGE_SHOW);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = activity;

        // A host that does not implement the interface gets no callback, and results are then only
        // tracked.
        if (activity instanceof LoginResultListener) {
            resultListener = (LoginResultListener) activity;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register:
                startActivityForResult(new Intent(hostActivity, RegistActivity.class), registerRequestCode);
                hostActivity.overridePendingTransition(R.anim.slide_in_from_bottom, 0);
                trackLoginAction(source, LoginAction.START_REGISTER);
                break;
            case R.id.login:
                startActivityForResult(new Intent(hostActivity, LoginActivity.class), loginRequestCode);
                hostActivity.overridePendingTransition(R.anim.slide_in_from_bottom, 0);
                trackLoginAction(source, LoginAction.START_LOGIN);
                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK counts; a cancelled login or registration records nothing here. Request
        // codes this fragment did not start go to the superclass.
        switch (requestCode) {
            case registerRequestCode:
                if (resultCode == Activity.RESULT_OK) {
                    trackLoginAction(source, LoginAction.REGISTER_SUCCESS);
                    if (resultListener != null) {
                        resultListener.onLoginFinished();
                    }
                }
                break;
            case loginRequestCode:
                if (resultCode == Activity.RESULT_OK) {
                    trackLoginAction(source, LoginAction.LOGIN_SUCCESS);
                    if (resultListener != null) {
                        resultListener.onLoginFinished();
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Only some source and action pairs record anything. YOU_ZAN_WEB has an event id for each of
     * the six actions and RECALL only for START_LOGIN and START_REGISTER. INFORMATION logs a
     * StatAction with its extra value for those same two actions, and NONE or a null argument
     * records nothing. For example, RECALL with LOGIN_SUCCESS passes through its case without
     * logging.
     */
    public void trackLoginAction(Source source, LoginAction action) {
        if (source == null || action == null) {
            return;
        }
        switch (action) {
            case START_LOGIN:
                if (source == Source.YOU_ZAN_WEB) {
                    trackEvent("1623");
                }
                if (source == Source.RECALL) {
                    trackEvent("1783");
                }
                if (source == Source.INFORMATION) {
                    // Sends the value stored through setExtraData along with the action.
                    ServiceLogger.getInstance(getActivity()).log(StatAction.LIFE_GOTO_LOGIN, Source.INFORMATION.getValue());
                }
                break;
            case START_REGISTER:
                if (source == Source.YOU_ZAN_WEB) {
                    trackEvent("1624");
                }
                if (source == Source.RECALL) {
                    trackEvent("1784");
                }
                if (source == Source.INFORMATION) {
                    ServiceLogger.getInstance(getActivity()).log(StatAction.LIFE_GOTO_REGISTER, Source.INFORMATION.getValue());
                }
                break;
            case LOGIN_SUCCESS:
                if (source == Source.YOU_ZAN_WEB) {
                    trackEvent("1626");
                }
                break;
            case REGISTER_SUCCESS:
                if (source == Source.YOU_ZAN_WEB) {
                    trackEvent("1627");
                }
                break;
            case CANCEL_LOGIN:
                if (source == Source.YOU_ZAN_WEB) {
                    trackEvent("1625");
                }
                break;
            case LOGIN_PAGE_SHOW:
                if (source == Source.YOU_ZAN_WEB) {
                    trackEvent("1622");
                }
                break;
            default:
                // do nothing
        }
    }

    /**
     * 收集event
     */
    private void trackEvent(String eventId) {
        // Every YOU_ZAN_WEB and RECALL event id goes through here as a plain string.
        ServiceLogger.getInstance(Application.getAppContext()).log(eventId);
    }

    /**
     * 登录或注册成功后的回调
     */
    public interface LoginResultListener {
        void onLoginFinished();
    }
}
