/*
 * Runs the login form for a roll account: a phone number and password are checked locally, then
 * sent with the current city id through ApiJob behind a loading dialog, and the returned roll list
 * goes to the submit listener. Errors live in errorMessage plus four flags; validation and server
 * replies set them, text watchers clear them as the user edits, and refreshError turns them into
 * errorView text, animated text and the number's color. A RollNumCityIdProvider must be set, or
 * submitting does nothing after validation.
 */
package cn.briletia.violation.mvp.presenter.roll;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.briletia.common.net.NetUtil;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.rx.dialog.DialogOptions;
import cn.briletia.common.util.StringUtils;
import cn.briletia.common.widget.DialogHelper;
import cn.briletia.martin.R;
import cn.briletia.martin.mvp.input.SimpleTextWatcher;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.util.Dialogs;
import cn.briletia.martin.widget.dialog.LoadingDialog;
import cn.briletia.violation.model.beans.roll.UserRollNumList;

import app.roll.view.RollNumberInputView;

import rx.functions.Action1;

public class RollNumLoginPresenter implements View.OnClickListener {
    private Context context;
    private RollNumberInputView view;
    private TextView errorView;
    private String errorMessage;
    private RollNumSubmitCallback submitListener;
    private RollNumCityIdProvider cityIdProvider;
    private DialogHelper loadingDialog;
    /**
     * Set by the number check; makes refreshError color the number field and is cleared by editing
     * the number.
     */
    private boolean mobileInvalid;
    private boolean passwordEmpty;
    /**
     * Set by server code 1280 and cleared by editing either field.
     */
    private boolean accountError;
    /**
     * Marks the message for one animated display, after which refreshError clears it.
     */
    private boolean showErrorToast;

    public RollNumLoginPresenter(Context context, int errorLayoutResId, View parent) {
        this.context = context;
        view = new RollNumberInputView();
        view.onCreateView(LayoutInflater.from(context), null);
        errorView = parent.findViewById(errorLayoutResId);
        bindEvents();
    }

    /**
     * Argument order is error id before layout id, the reverse of RollNumCodePresenter's matching
     * constructor.
     */
    public RollNumLoginPresenter(Context context, int errorLayoutResId, int mobileLayoutRes, View parent) {
        this.context = context;
        view = new RollNumberInputView();
        view.bindRootViewById(mobileLayoutRes, parent);
        errorView = parent.findViewById(errorLayoutResId);
        bindEvents();
    }

    /**
     * The length check rejects fewer than 11 characters and exactly 12: 11 passes, 12 fails, 13
     * passes. Checks stop at the first failure in the order number, password, connectivity.
     */
    private boolean validateInput() {
        String number = view.getNumber();
        if (StringUtils.isBlank(number) || number.length() < 11 || number.length() == 12) {
            mobileInvalid = true;
            errorMessage = "请输入正确手机号";
            return false;
        }

        if (StringUtils.isBlank(view.getSecret())) {
            passwordEmpty = true;
            errorMessage = "请输入密码";
            return false;
        }

        if (!NetUtil.isNetworkAvailable(context)) {
            showErrorToast = true;
            errorMessage = "网络连接失败，请检查网络设置";
            return false;
        }
        return true;
    }

    /**
     * Requires a non-null cityIdProvider, which onSubmit checks before calling.
     */
    private void submitLogin() {
        final ApiJob<UserRollNumList> job = new ApiJob<>(ApiRequests.rollNumLogin(view.getNumber(),
                cityIdProvider.getCurrentRollNumCityId(), view.getSecret()));
        DialogOptions statusConfig = job.getStatusConfig();
        statusConfig.setShowing(true);
        statusConfig.setDialog(new LoadingDialog(context));
        loadingDialog.bindJob(job);
        job.setOnNext(new Action1<UserRollNumList>() {
            @Override
            public void call(UserRollNumList userRollNumList) {
                showErrorToast = false;
                errorMessage = null;
                refreshError();
                if (submitListener != null) {
                    submitListener.onSubmitSucceed(userRollNumList);
                }
            }
        }).setOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                int errorCode = job.getErrorCode();
                // Code 1280 shows only inline, without animated text, and stays until the user
                // edits either field. Codes 1281 to 1283 and any other code show animated text
                // once.
                if (errorCode == 1280) {
                    accountError = true;
                    errorMessage = "账号或者密码错误";
                } else if (errorCode == 1282) {
                    showErrorToast = true;
                    errorMessage = "账号或密码错误，忘记密码请去官网找回";
                } else if (errorCode == 1281) {
                    showErrorToast = true;
                    errorMessage = "摇号官网暂时连接不上，请您稍后重试";
                } else if (errorCode == 1283) {
                    showErrorToast = true;
                    errorMessage = "摇号账户已存在哦！";
                } else {
                    showErrorToast = true;
                    errorMessage = "连接失败，服务器维护中";
                }
                refreshError();
            }
        }).execute();
    }

    private void bindEvents() {
        loadingDialog = new DialogHelper(context);
        // Same 3-4-4-2 grouping, 13 characters in total, a length validateInput accepts.
        view.setNumberPattern(" ", new int[]{3, 4, 4, 2});
        view.setClickListeners(this, R.id.button_submit_roll_num_login);
        view.addNumberWatcher(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (mobileInvalid) {
                    errorMessage = null;
                    mobileInvalid = false;
                }
                // An account error concerns both fields, so this watcher and the secret watcher
                // each clear it.
                if (accountError) {
                    accountError = false;
                    errorMessage = null;
                }
                refreshError();
            }
        });
        view.addSecretWatcher(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (passwordEmpty) {
                    errorMessage = null;
                    passwordEmpty = false;
                }
                if (accountError) {
                    accountError = false;
                    errorMessage = null;
                }
                refreshError();
            }
        });
    }

    private void onSubmit() {
        if (!validateInput()) {
            refreshError();
            return;
        }
        // Validation passed but there is no provider, so nothing is sent and nothing is shown.
        if (cityIdProvider == null) {
            return;
        }

        submitLogin();
    }

    public View getView() {
        return view.getRootView();
    }

    public void refreshError() {
        if (errorView == null) {
            return;
        }
        if (StringUtils.isBlank(errorMessage)) {
            errorView.setVisibility(View.GONE);
        } else {
            errorView.setVisibility(View.VISIBLE);
            errorView.setText(errorMessage);
            // With a context that is not an Activity, the flag and message persist and the text
            // stays inline.
            if (showErrorToast && context instanceof Activity) {
                Dialogs.showTextAnimated((Activity) context, errorView, errorMessage, 3000L);
                showErrorToast = false;
                errorMessage = null;
            }
        }
        // Only the number field gets an error color; the password has none.
        view.setNumberColor(context, mobileInvalid);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_submit_roll_num_login) {
            onSubmit();
        }
    }

    public void setCityIdProvider(RollNumCityIdProvider cityIdProvider) {
        this.cityIdProvider = cityIdProvider;
    }

    public void setSubmitListener(RollNumSubmitCallback listener) {
        this.submitListener = listener;
    }
}
