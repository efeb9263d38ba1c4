/*
 * Shows a multi-step account verification dialog in which only one step view is shown at a time
 * inside a container. setCurrentVerifyStep drives every transition: onCreate calls it with the
 * step given to the constructor, and later StepEvents replace the shown view with the one
 * createStepView builds. A FINISH step dismisses the dialog and then notifies the finish listener,
 * while a null step only dismisses it. The static currentStep records the last step actually shown
 * so other code can read it through getCurrentStep.
 */
package cn.briletia.martin.mvp.presenter.violation.account;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import cn.briletia.common.util.ScreenUtils;
import cn.briletia.martin.Application;
import cn.briletia.martin.R;

public class DataSourceAccountVerifyDialog extends Dialog {

    /**
     * Called after the dialog is dismissed on reaching FINISH, and not called when a null step
     * closes it.
     */
    public interface OnVerifyFinishedListener {
        void onVerifyFinished();
    }

    /**
     * FINISH has no view of its own; it only ends the dialog, while each of the other six values
     * maps to one step class in createStepView.
     */
    public enum VerifyStep {
        VERIFY_IDENTITY_INFO,
        VERIFY_PASSWORD,
        SET_PASSWORD,
        INPUT_CAPTCHA,
        RESET_PASSWORD,
        SELECT_OWNER,
        FINISH,
    }

    private Context context;
    /**
     * The first step to show; it is applied in onCreate once the container exists.
     */
    private VerifyStep step;
    /**
     * Passed unchanged to every step view that createStepView builds.
     */
    private int sourceId;
    private View closeButton;
    /**
     * Holds only the current step's view and is cleared before each new one is added.
     */
    private LinearLayout container;
    private View dialogContainer;
    private OnVerifyFinishedListener finishListener;
    private VerifyStepView stepView;

    /**
     * Static, so it is shared by every instance and outlives the dialog; it changes only when a
     * step view is shown and is not reset on FINISH or dismissal.
     */
    private static VerifyStep currentStep;

    public DataSourceAccountVerifyDialog(Context context, VerifyStep step, int sourceId) {
        super(context, R.style.BaseDialog);
        this.context = context;
        this.step = step;
        this.sourceId = sourceId;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        org.greenrobot.eventbus.c.a().a(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        org.greenrobot.eventbus.c.a().c(this);
    }

    /**
     * Re-renders the current step in place without building a new view; it does nothing before the
     * first step is shown.
     */
    public void refreshStep() {
        if (stepView != null) {
            stepView.refresh();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the window resizes for the soft keyboard and the keyboard
        // starts hidden.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_verify_data_source_account);
        // Outside touches do not close it; only the close button, the back key or a step change
        // does.
        setCanceledOnTouchOutside(false);
        closeButton = findViewById(R.id.close);
        closeButton.setOnClickListener(new CloseClickListener(this));
        dialogContainer = findViewById(R.id.ll_dialog_container);
        container = (LinearLayout) findViewById(R.id.container_root);
        // This runs after container is found, because setCurrentVerifyStep silently ignores a step
        // while container is null.
        setCurrentVerifyStep(new StepEvent(step));
        dialogContainer.addOnLayoutChangeListener(new DialogLayoutListener(this));
    }

    @Override
    public void onBackPressed() {
        // Calls dismiss rather than the default back handling, which would call cancel, so any
        // cancel listener is not triggered.
        dismiss();
    }

    @Override
    public void show() {
        // The width is applied after super.show; for a 1080 px wide screen it becomes (int)(1080 *
        // 0.8) = 864 px.
        super.show();

        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // dialog宽度为屏幕宽度的0.8倍
            lp.width =  (int) (ScreenUtils.getScreenWidth(Application.getAppContext()) * 0.8);
            window.setAttributes(lp);
        }
    }

    public void setOnFinishListener(OnVerifyFinishedListener finishListener) {
        this.finishListener = finishListener;
    }

    @org.greenrobot.eventbus.j
    public void setCurrentVerifyStep(StepEvent event) {
        // A null step closes the dialog without calling the finish listener.
        if (event.step == null) {
            dismiss();
        } else if (event.step == VerifyStep.FINISH) {
            dismiss();
            if (finishListener != null) {
                finishListener.onVerifyFinished();
            }
        } else if (container != null) {
            currentStep = event.step;
            // The step is recorded in currentStep before its view is built and swapped in.
            stepView = createStepView(event.step);
            container.removeAllViews();
            container.addView(stepView.getView());
        }
    }

    private VerifyStepView createStepView(VerifyStep step) {
        VerifyStepView stepView = null;
        switch (step) {
            case VERIFY_IDENTITY_INFO:
                stepView = new VerifyIdentityStep(sourceId);
                break;
            case VERIFY_PASSWORD:
                stepView = new VerifyPasswordStep(sourceId);
                break;
            case SET_PASSWORD:
                stepView = new SetPasswordStep(sourceId);
                break;
            case INPUT_CAPTCHA:
                stepView = new InputCaptchaStep(sourceId);
                break;
            case RESET_PASSWORD:
                stepView = new ResetPasswordStep(sourceId);
                break;
            case SELECT_OWNER:
                // Only the owner selection step also receives the context.
                stepView = new SelectOwnerStep(sourceId, context);
                break;
            // Only FINISH reaches here, and setCurrentVerifyStep handles it before calling, so no
            // null view is returned there.
            default:
                break;
        }
        return stepView;
    }

    public static VerifyStep getCurrentStep() {
        return currentStep;
    }
}
