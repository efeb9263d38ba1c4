/*
 * Base for each step shown inside the account-verify dialog. The constructor creates and inflates
 * the subclass's view, fills a table that maps server error codes to messages, and then calls the
 * subclass's init. Subclasses handle their own clicks and send requests. They pass each returned
 * account to handleAccountStatus, which posts a VerifyStepEvent on the EventBus when the account's
 * status maps to a step other than the one now showing. The dialog listens for that event and
 * swaps presenters.
 */
package cn.briletia.violation.mvp.presenter.violation.account;

import android.view.LayoutInflater;
import android.view.View;

import cn.briletia.common.AppContext;
import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.mvp.view.base.ViewContract;
import cn.briletia.martin.widget.EditTextWithClear;
import cn.briletia.violation.model.beans.violation.vehicle.Web122Account;
import cn.briletia.violation.model.beans.violation.vehicle.Web122AccountStatus;
import cn.briletia.violation.util.VehicleUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;

public abstract class AccountVerifyPresenter<T extends ViewContract> implements View.OnClickListener {

    protected T view;

    private HashMap<Integer, String> errorMessages;

    /**
     * Order matters here. The view exists and is inflated before init runs, so init may use view.
     * But init runs inside this constructor, before any subclass field assigned after super() has
     * its value.
     */
    public AccountVerifyPresenter(int vehicleIndex) {
        view = createView();
        view.onCreateView(LayoutInflater.from(AppContext.getContext()), null);

        initErrorMessages();

        init(vehicleIndex);
    }

    protected abstract T createView();

    protected abstract void init(int vehicleIndex);

    private void initErrorMessages() {
        errorMessages = new HashMap<>();
        errorMessages.put(1000, "车辆不存在");
        errorMessages.put(1300, "账户不存在");
        errorMessages.put(1025, "获取短信验证码过于频繁");
        errorMessages.put(1023, "短信验证码错误");
        errorMessages.put(1007, "密码设置次数过于频繁");
    }

    /**
     * Codes missing from the table fall back to a generic network-failure text. For example, 1023
     * gives the wrong-SMS-code message, and 9999 gives the fallback.
     */
    protected String getErrorMessage(int errorCode) {
        String message = errorMessages.get(errorCode);
        if (StringUtils.isBlank(message)) {
            return "网络连接失败，请稍后再试";
        }
        return message;
    }

    /**
     * Only hides the clear icon of a focused EditTextWithClear. Other focused views are left
     * alone.
     */
    public void clearInputFocus() {
        View v = view.getRootView().findFocus();
        if (v instanceof EditTextWithClear) {
            ((EditTextWithClear) v).hideClearIcon();
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * @param account 12123 账户信息
     * @return 是否需要停止后续，执行本方法结果处理逻辑
     */
    protected boolean handleAccountStatus(Web122Account account) {
        if (account == null) {
            return false;
        }
        Web122AccountStatus status = account.getWeb_122_account_status();
        DataSourceAccountVerifyDialog.VerifyStep step = VehicleUtils.toVerifyStep(status);
        if (step == null) {
            return false;
        }

        // Returns false when the mapped step is already showing, so the caller shows the server's
        // error text instead of posting the same step again.
        DataSourceAccountVerifyDialog.VerifyStep currentStep = DataSourceAccountVerifyDialog.getCurrentStep();
        if (step == currentStep) {
            return false;
        }

        EventBus.getDefault().post(new VerifyStepEvent(step));
        return true;
    }

    public View getView() {
        return view == null ? null : view.getRootView();
    }
}
