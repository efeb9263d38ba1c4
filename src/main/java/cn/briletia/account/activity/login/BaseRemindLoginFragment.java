package cn.briletia.account.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewStub;

import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseFragment;
import cn.briletia.martin.servicelog.LogManager;
import cn.briletia.martin.statisticsevent.beans.StatAction;

/**
 * 引导登录/注册的页面。子类可在登录按钮上下各加一块提示布局，并通过 Source 说明从哪个流程进入。
 * 登录或注册成功后，实现了 LoginSuccessListener 的宿主 Activity 收到回调。
 */
public class BaseRemindLoginFragment extends BaseFragment {
    private static final int REQUEST_REGISTER = 0;
    private static final int REQUEST_LOGIN = 10;

    private Activity hostActivity;
    private LoginSuccessListener successListener;
    private Source source = Source.NONE;

    public enum LoginAction {
        START_LOGIN, START_REGISTER, LOGIN_SUCCESS, REGISTER_SUCCESS, CANCEL_LOGIN, LOGIN_PAGE_SHOW
    }

    /**
     * 枚举常量是共享的实例，setExtraData 设置的值对该常量的所有使用者都可见。
     */
    public enum Source {
        NONE, YOU_ZAN_WEB, RECALL, INFORMATION;

        private int value;

        public int getValue() {
            return value;
        }

        public void setExtraData(int data) {
            this.value = data;
        }
    }

    /**
     * 登录或注册成功后的回调
     */
    public interface LoginSuccessListener {
        void onLoginSuccess();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_base_login;
    }

    /**
     * @return 登录按钮上方的提示布局，0 表示不显示
     */
    protected int getPrimaryExtraLayout() {
        return 0;
    }

    /**
     * @return 登录按钮下方的提示布局，0 表示不显示
     */
    protected int getSecondaryExtraLayout() {
        return 0;
    }

    @Override
    protected void initViews() {
        super.initViews();
        findView(R.id.register).setOnClickListener(this);
        findView(R.id.login).setOnClickListener(this);

        ViewStub primaryStub = findView(R.id.vs_login_remind_top);
        ViewStub secondaryStub = findView(R.id.vs_login_remind_bottom);
        if (getPrimaryExtraLayout() > 0 && primaryStub != null) {
            primaryStub.setLayoutResource(getPrimaryExtraLayout());
            primaryStub.inflate();
        }
        if (getSecondaryExtraLayout() > 0 && secondaryStub != null) {
            secondaryStub.setLayoutResource(getSecondaryExtraLayout());
            secondaryStub.inflate();
        }
    }

    /**
     * 每次调用都按新的来源记录一次页面展示。
     */
    public void setSource(Source source) {
        this.source = source;
        handleLoginAction(this.source, LoginAction.LOGIN_PAGE_SHOW);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = activity;
        if (activity instanceof LoginSuccessListener) {
            successListener = (LoginSuccessListener) activity;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.register) {
            startActivityForResult(new Intent(hostActivity, RegistActivity.class), REQUEST_REGISTER);
            handleLoginAction(source, LoginAction.START_REGISTER);
        } else if (v.getId() == R.id.login) {
            startActivityForResult(new Intent(hostActivity, LoginActivity.class), REQUEST_LOGIN);
            handleLoginAction(source, LoginAction.START_LOGIN);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_REGISTER || requestCode == REQUEST_LOGIN) {
            if (resultCode == Activity.RESULT_OK) {
                handleLoginAction(source, requestCode == REQUEST_REGISTER ? LoginAction.REGISTER_SUCCESS : LoginAction.LOGIN_SUCCESS);
                if (successListener != null) {
                    successListener.onLoginSuccess();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 按来源记录登录动作：YOU_ZAN_WEB 记录每种动作，RECALL 只记录开始登录和开始注册，
     * INFORMATION 同样只记录这两种，并带上 setExtraData 设置的值。
     */
    public void handleLoginAction(Source source, LoginAction action) {
        if (source == null || action == null) {
            return;
        }
        switch (action) {
            case START_LOGIN:
                if (source == Source.YOU_ZAN_WEB) {
                    trackEvent("1623");
                } else if (source == Source.RECALL) {
                    trackEvent("1783");
                } else if (source == Source.INFORMATION) {
                    LogManager.getInstance(getActivity()).logEvent(String.valueOf(StatAction.LIFE_GOTO_LOGIN));
                }
                break;
            case START_REGISTER:
                if (source == Source.YOU_ZAN_WEB) {
                    trackEvent("1624");
                } else if (source == Source.RECALL) {
                    trackEvent("1784");
                } else if (source == Source.INFORMATION) {
                    LogManager.getInstance(getActivity()).logEvent(String.valueOf(StatAction.LIFE_GOTO_REGISTER));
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
                break;
        }
    }

    private void trackEvent(String eventId) {
        if (getActivity() != null) {
            LogManager.getInstance(getActivity()).logEvent(eventId);
        }
    }
}
