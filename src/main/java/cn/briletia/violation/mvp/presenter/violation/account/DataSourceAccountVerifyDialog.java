/*
 * Hosts a multi-step account verification in one dialog, one presenter at a time. Each VerifyStep
 * except FINISH maps to an AccountVerifyPresenter whose view fills the inner container. Steps
 * arrive as VerifyStepEvents on the EventBus, which presenters post. The dialog receives them only
 * while attached to a window, and setCurrentVerifyStep swaps the content. The step now shown is
 * kept in a static field that presenters read through getCurrentStep to avoid re-posting it.
 * Reaching FINISH closes the dialog and calls the success callback.
 */
package cn.briletia.violation.mvp.presenter.violation.account;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import cn.briletia.common.AppContext;
import cn.briletia.common.util.ScreenUtils;
import cn.briletia.martin.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DataSourceAccountVerifyDialog extends Dialog {

    /**
     * 验证步骤，对应具体的 Presenter 类
     */
    public enum VerifyStep {
        /**
         * 验证身份信息
         */
        VERIFY_IDENTITY_INFO,

        /**
         * 输入密码
         */
        VERIFY_PASSWORD,
        /**
         * 设置密码
         */
        SET_PASSWORD,

        /**
         * 输入短信验证码确认账户
         */
        INPUT_CAPTCHA,

        /**
         * 重置密码
         */
        RESET_PASSWORD,

        /**
         * 选择真实车主
         */
        SELECT_OWNER,

        /**
         * 完成或退出，接下来不需要进行任何任何操作，直接关闭 Dialog
         */
        FINISH
    }

    /**
     * Static, so it is shared by every dialog instance. It is written only when a step's view is
     * actually placed in the container.
     */
    private static VerifyStep currentStep;

    public interface VerifyCallback {
        void success();
    }

    private View contentView, closeButton;

    private VerifyCallback successCallback;

    private VerifyStep initialStep;

    private LinearLayout contentContainer;

    /**
     * Presenter of the step now on screen; it is replaced on each step change.
     */
    private AccountVerifyPresenter presenter;

    private int vehicleIndex;

    private Context context;

    public DataSourceAccountVerifyDialog(Context context, VerifyStep initialStep, int vehicleIndex) {
        super(context, R.style.TransparentDialogDark);
        this.context = context;
        this.initialStep = initialStep;
        this.vehicleIndex = vehicleIndex;
    }

    /**
     * Builds the presenter for one step, and each presenter inflates its view and runs init in its
     * constructor. FINISH yields null, but setCurrentVerifyStep handles FINISH before calling
     * here.
     */
    private AccountVerifyPresenter createPresenter(VerifyStep step) {
        AccountVerifyPresenter p;
        switch (step) {
            case VERIFY_PASSWORD:
                p = new InputPasswordPresenter(vehicleIndex);
                break;
            case SET_PASSWORD:
                p = new SetPasswordPresenter(vehicleIndex);
                break;
            case VERIFY_IDENTITY_INFO:
                p = new AccountInfoPresenter(vehicleIndex);
                break;
            case INPUT_CAPTCHA:
                p = new SmsCodeVerifyPresenter(vehicleIndex);
                break;
            case RESET_PASSWORD:
                p = new PasswordResetPresenter(vehicleIndex);
                break;
            case SELECT_OWNER:
                p = new SelectOwnerPresenter(vehicleIndex, context);
                break;
            case FINISH:
            default:
                p = null;
                break;
        }
        return p;
    }

    public static VerifyStep getCurrentStep() {
        return currentStep;
    }

    public void clearInputFocus() {
        if (presenter != null) {
            presenter.clearInputFocus();
        }
    }

    public void setSuccessCallback(VerifyCallback callback) {
        successCallback = callback;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Events are delivered only between this registration and the unregister in
        // onDetachedFromWindow.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onBackPressed() {
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Resize mode lets the container shrink when the soft keyboard opens, which the layout
        // listener below relies on.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container);

        setCanceledOnTouchOutside(false);

        closeButton = findViewById(R.id.close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        contentView = findViewById(R.id.container_main);
        contentContainer = findViewById(R.id.extra_container);

        // The initial step is applied by a direct call once contentContainer is found, because
        // setCurrentVerifyStep ignores steps before then.
        setCurrentVerifyStep(new VerifyStepEvent(initialStep));

        contentView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // A zero bottom means there was no earlier real layout, so no change in height can
                // be read from it.
                if (oldBottom == 0 || bottom == 0) {
                    return;
                }

                // The view growing means the keyboard closed; a shrink is ignored.
                if (bottom - oldBottom > 0) {
                    // soft keyboard hide
                    clearInputFocus();
                }
            }
        });
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void setCurrentVerifyStep(VerifyStepEvent event) {
        VerifyStep step = event.step;
        if (step == null) {
            dismiss();
            return;
        } else if (step == VerifyStep.FINISH) {
            dismiss();

            if (successCallback != null) {
                successCallback.success();
            }

            return;
        }
        if (contentContainer == null) {
            // dialog 内容还未加载出来
            return;
        }

        currentStep = step;
        presenter = createPresenter(step);

        contentContainer.removeAllViews();
        contentContainer.addView(presenter.getView());
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            // Width is set after super.show() to 80% of the screen width; for example, a
            // 1080-pixel screen gives 864.
            params.width = (int) (ScreenUtils.getScreenWidth(AppContext.getContext()) * 0.8);
            window.setAttributes(params);
        }
    }
}
