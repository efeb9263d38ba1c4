/*
 * Carries the verify step posted on the EventBus; a null step closes the dialog.
 */
package cn.briletia.violation.mvp.presenter.violation.account;

public class VerifyStepEvent {
    public DataSourceAccountVerifyDialog.VerifyStep step;

    public VerifyStepEvent(DataSourceAccountVerifyDialog.VerifyStep step) {
        this.step = step;
    }
}
