/*
 * Drives the form where a user enters a 13-character roll code and a short note name, checks both
 * locally, then submits a new code or updates an existing one through ApiJob behind a loading
 * dialog. errorMessage plus three flags hold the shared error state: validation or the server
 * reply sets them, the text watchers clear the field-specific ones as the user types, and
 * refreshError renders them into errorView and the field colors. A RollNumCityIdProvider must be
 * set before submitting, and setRollNum switches later submits to the update request.
 */
package cn.briletia.violation.mvp.presenter.roll;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.briletia.common.net.NetUtil;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.common.rx.dialog.DialogOptions;
import cn.briletia.common.util.StringUtils;
import cn.briletia.common.widget.DialogHelper;
import cn.briletia.martin.R;
import cn.briletia.martin.mvp.input.SimpleTextWatcher;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.util.Dialogs;
import cn.briletia.martin.widget.dialog.LoadingDialog;
import cn.briletia.violation.model.beans.roll.UserRollNum;
import cn.briletia.violation.model.beans.roll.UserRollNumList;

import app.roll.view.RollNumberFormView;

import rx.functions.Action1;

import java.util.regex.Pattern;

public class RollNumCodePresenter implements View.OnClickListener {
    private Context context;
    private RollNumberFormView view;
    private TextView errorView;
    /**
     * Single message shared by every check; whichever step sets it last is what refreshError
     * shows.
     */
    private String errorMessage;
    /**
     * Ties the message to the note field, so only editing the note clears it.
     */
    private boolean emptyName;
    /**
     * Ties the message to the number field, so only editing the number clears it.
     */
    private boolean invalidLength;
    private RollNumSubmitCallback submitListener;
    private RollNumCityIdProvider cityIdProvider;
    private boolean usingExistingRoll;
    private UserRollNum rollNum;
    /**
     * When set, refreshError shows the message once as animated text and then clears both the flag
     * and the message.
     */
    private boolean networkError;
    private DialogHelper loadingDialog;

    /**
     * Accepts a typed or pasted chunk only if every character is an ASCII letter, digit, the
     * middle dot or a CJK unified ideograph; otherwise it returns an empty string and drops the
     * whole chunk, while null keeps it. For example, pasting "Li4" is kept and "Li-4" is dropped
     * entirely. An empty source, as on deletion, also returns "", which changes nothing.
     */
    private static class AlphanumericInputFilter implements InputFilter {
        private String regex = "^[a-zA-Z0-9·\\u4e00-\\u9fa5]+$";
        private Pattern compiledPattern = Pattern.compile(regex);

        public AlphanumericInputFilter() {
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            boolean matches = Pattern.matches(regex, source);
            if (matches) {
                return null;
            } else {
                return "";
            }
        }
    }

    /**
     * Inflates a standalone form, but parent must still be non-null because the error view is
     * looked up in it.
     */
    public RollNumCodePresenter(Context context, int errorLayoutResId, View parent) {
        this.context = context;
        view = new RollNumberFormView();
        view.onCreateView(LayoutInflater.from(context), null);
        errorView = parent.findViewById(errorLayoutResId);
        bindEvents();
    }

    /**
     * Binds to a form layout already inside parent; note the argument order differs from
     * RollNumLoginPresenter's matching constructor.
     */
    public RollNumCodePresenter(Context context, int mobileLayoutRes, int errorLayoutResId, View parent) {
        this.context = context;
        view = new RollNumberFormView();
        view.bindRootViewById(mobileLayoutRes, parent);
        errorView = parent.findViewById(errorLayoutResId);
        bindEvents();
    }

    /**
     * Checks run in order and stop at the first failure, so only one message is set: number
     * length, then note, then connectivity. For example, a 10-character number with an empty note
     * reports only the number, and the note flag stays false.
     */
    private boolean validateInput() {
        String number = view.getNumber();
        if (StringUtils.isBlank(number) || number.length() < 13) {
            invalidLength = true;
            errorMessage = "请输入13位摇号编码";
            return false;
        }
        if (StringUtils.isBlank(view.getComment())) {
            emptyName = true;
            errorMessage = "请输入一个备注姓名";
            return false;
        }

        if (!NetUtil.isNetworkAvailable(context)) {
            networkError = true;
            errorMessage = "网络连接失败，请检查网络设置";
            return false;
        }

        return true;
    }

    private void bindEvents() {
        loadingDialog = new DialogHelper(context);

        // The note accepts only characters the filter allows, and at most 8 of them.
        view.setCommentFilters(new AlphanumericInputFilter(), new InputFilter.LengthFilter(8));

        view.setClickListeners(this, R.id.button_submit_roll_num_login);

        // Groups of 3, 4, 4 and 2 add up to the 13 characters validateInput requires.
        view.setNumberPattern(" ", new int[]{3, 4, 4, 2});

        view.addNumberWatcher(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Clears only an error raised for this field, so a note error survives edits to
                // the number.
                if (invalidLength) {
                    errorMessage = null;
                    invalidLength = false;
                }
                refreshError();
            }
        });

        view.addCommentWatcher(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (emptyName) {
                    errorMessage = null;
                    emptyName = false;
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

        // Validation passed but there is no provider, so the submit is dropped without any
        // message.
        if (cityIdProvider == null) {
            return;
        }

        ApiRequest request;
        // The update path needs both the flag and a non-null roll; otherwise a new code is
        // submitted, with arguments in a different order.
        if (usingExistingRoll && rollNum != null) {
            request = ApiRequests.updateRollNum(rollNum.getRoll_id(),
                    cityIdProvider.getCurrentRollNumCityId(), view.getComment(), view.getNumber());
        } else {
            request = ApiRequests.submitRollNum(view.getNumber(),
                    cityIdProvider.getCurrentRollNumCityId(), view.getComment());
        }
        final ApiJob<UserRollNumList> userRollListJob = new ApiJob<>(request);
        DialogOptions statusConfig = userRollListJob.getStatusConfig();
        // The job's loading dialog is shown while the request runs, and DialogHelper is bound to
        // the job.
        statusConfig.setShowing(true);
        statusConfig.setDialog(new LoadingDialog(context));
        loadingDialog.bindJob(userRollListJob);
        userRollListJob.setOnNext(new Action1<UserRollNumList>() {
            @Override
            public void call(UserRollNumList userRollNums) {
                // Success clears any earlier error before handing the returned list to the
                // listener.
                networkError = false;
                errorMessage = null;
                refreshError();
                if (submitListener != null) {
                    submitListener.onSubmitSucceed(userRollNums);
                }
            }
        }).setOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                int errorCode = userRollListJob.getErrorCode();
                // Every failure sets networkError, so each server message appears once as animated
                // text and is then cleared; codes 1282 and 1281 get their own wording, and any
                // other code gets the generic one.
                networkError = true;
                if (errorCode == 1282) {
                    errorMessage = "该摇号编码已经存在哦！";
                } else if (errorCode == 1281) {
                    networkError = true;
                    errorMessage = "摇号官网暂时连接不上，请您稍后重试";
                } else {
                    errorMessage = "连接失败，服务器维护中";
                }
                refreshError();
            }
        }).execute();
    }

    /**
     * true returns the view's hint mode, false its edit mode.
     */
    public View getView(boolean reverseColors) {
        return reverseColors ? view.showHintMode() : view.showEditMode();
    }

    /**
     * Shows or hides errorView based on errorMessage and recolors both fields from the flags, but
     * does nothing at all, colors included, if the error view was not found. After the animated
     * text the view stays visible with the old text until the next refresh; with a context that is
     * not an Activity, the message stays inline instead.
     */
    public void refreshError() {
        if (errorView == null) {
            return;
        }
        if (StringUtils.isBlank(errorMessage)) {
            errorView.setVisibility(View.GONE);
        } else {
            errorView.setVisibility(View.VISIBLE);
            errorView.setText(errorMessage);
            if (networkError && context instanceof Activity) {
                Dialogs.showTextAnimated((Activity) context, errorView, errorMessage, 3000L);
                networkError = false;
                errorMessage = null;
            }
        }
        view.setNumberColor(context, invalidLength);
        view.setCommentColor(context, emptyName);
    }

    public void setCityIdProvider(RollNumCityIdProvider cityIdProvider) {
        this.cityIdProvider = cityIdProvider;
    }

    /**
     * No method here sets usingExistingRoll back to false, so once a roll is bound every later
     * submit is an update.
     */
    public void setRollNum(UserRollNum num) {
        usingExistingRoll = true;
        rollNum = num;
        view.bindRollNum(num);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_submit_roll_num_login) {
            onSubmit();
        }
    }

    public void setSubmitListener(RollNumSubmitCallback listener) {
        this.submitListener = listener;
    }
}
