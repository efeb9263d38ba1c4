/*
 * Drives the recall, insurance, inspection and valuation slots of a vehicle card through a chain
 * of four presenters, so that one bind call walks the chain and each link redraws its own views on
 * the shared holder. The outer class builds the chain lazily on the first valid bind and reuses it
 * afterwards, and release walks the same chain so each link can detach. Each link keeps the bound
 * vehicle, shows a filled or an empty state depending on whether the vehicle carries the matching
 * info, reports browse and click events to the analytics tracker, and routes taps through the
 * login screen with the real target class passed as an extra. The recall link also listens on the
 * default EventBus for a brand selection, saves it with a modify task, then opens the reminder
 * screen and posts the updated vehicle.
 */
package cn.briletia.violation.mvp.presenter.remind;

import cn.briletia.martin.R;
import cn.briletia.martin.mvp.presenter.VehicleInspectionCalculateActivity;
import cn.briletia.martin.mvp.presenter.remind.EditInsuranceActivity;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import cn.briletia.account.activity.login.LoginActivity;
import cn.briletia.account.model.session.AccountManager;
import cn.briletia.common.AppContext;
import cn.briletia.common.task.BaseTask;
import cn.briletia.martin.activity.web.WebViewActivity;
import cn.briletia.martin.servicelog.LogManager;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.violation.activity.vehicle.ChooseVehicleBrandCompatActivity;
import cn.briletia.violation.model.beans.violation.vehicle.SelectedVehicleBrandInfo;
import cn.briletia.violation.model.beans.violation.vehicle.Vehicle;
import cn.briletia.violation.model.event.violation.FinalVehicleEvent;
import cn.briletia.violation.model.event.violation.SelectedBrandEvent;

import app.license.view.VehicleCardView.VehicleActionHolder;
import app.vehicle.manager.VehicleManager;
import app.vehicle.util.VehicleTimeUtil;
import app.violation.vehicle.task.ModifyVehicleInfoTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The four chain fields stay null until the first bindVehicle call that passes its guard, and they
 * are never reset afterwards.
 */
public class VehicleRemindCardPresenter {
    /**
     * Head of the chain: every outside call goes through this field, and the other three links are
     * reached only through next.
     */
    RemindItemPresenter recallPresenter;
    RemindItemPresenter insurancePresenter;
    RemindItemPresenter inspectionPresenter;
    RemindItemPresenter evaluationPresenter;

    /**
     * Sends an appElementClick event with a fixed page name and the given element name; only the
     * click listeners below call it.
     */
    private void trackClick(String element) {
        SensorsTracker.create("appElementClick")
                .putString(AnalyticsEventKeys.Common.pageName, "\u67e5\u8fdd\u7ae0\u9996\u9875")//事件落的页面
                .putString(AnalyticsEventKeys.Common.elementName, element)//触发按钮所在板块

                .send();
    }

    /**
     * Browsing counterpart of trackClick, called from updateView whenever a filled state is drawn,
     * so every rebind reports it again.
     */
    private void trackBrowsing(String elementName) {
        SensorsTracker.create("appElementBrowsing")
                .putString(AnalyticsEventKeys.Common.pageName, "\u67e5\u8fdd\u7ae0\u9996\u9875")
                .putString(AnalyticsEventKeys.Common.elementName, elementName)
                .send();
    }

    /**
     * A positive day count becomes its own digits (15 gives "15"), while zero and every negative
     * count map to two fixed labels; callers choose the text size from the same sign, so the size
     * and the label always agree.
     */
    private String formatRemainingDays(int dayOffset) {
        String txt = "";
        if (dayOffset > 0) {
            txt = String.valueOf(dayOffset);
        } else if (dayOffset == 0) {
            txt = "\u4eca\u5929";
        } else {
            txt = "\u5df2\u8fc7\u671f";
        }
        return txt;
    }

    /** 将召回、保险、年检及估值的处理逻辑串联成职责链 */
    private void initPresenters(Activity activity, VehicleActionHolder holder) {
        // All four links get the same activity and holder, so they write into one card, each into
        // its own slot.
        recallPresenter = new RecallRemindPresenter(activity, holder);
        insurancePresenter = new InsuranceRemindPresenter(activity, holder);
        inspectionPresenter = new InspectionRemindPresenter(activity, holder);
        evaluationPresenter = new EvaluationRemindPresenter(activity, holder);
        // These setNext calls fix the traversal order to recall, insurance, inspection, valuation,
        // and evaluationPresenter keeps a null next, which ends the chain.
        recallPresenter.setNext(insurancePresenter);
        insurancePresenter.setNext(inspectionPresenter);
        inspectionPresenter.setNext(evaluationPresenter);
    }

    /**
     * Does nothing if no bind has built the chain yet; otherwise each link's onDetach runs in
     * chain order.
     */
    public void release() {
        if (recallPresenter != null) {
            recallPresenter.releaseChain();
        }
    }

    /**
     * Returns without changing anything when the holder or the activity is missing or the activity
     * is finishing.
     */
    public void bindVehicle(Activity activity, VehicleActionHolder holder, Vehicle vehicle) {
        if (holder == null || activity == null || activity.isFinishing()) return;
        // The chain is built once, with the activity and holder of the first call; later calls
        // with a different activity or holder still draw into the ones captured here.
        if (recallPresenter == null) {
            initPresenters(activity, holder);
        }
        recallPresenter.bindVehicle(vehicle);
    }

    // 调用时先setNext串联所有对象
    public abstract class RemindItemPresenter {
        /**
         * Replaced on every bind and read again inside click listeners at tap time, so a tap
         * always acts on the most recently bound vehicle.
         */
        protected Vehicle vehicle;
        protected Activity activity;
        protected RemindItemPresenter next;
        protected VehicleActionHolder callback;

        public RemindItemPresenter(Activity activity, VehicleActionHolder holder) {
            this.activity = activity;
            callback = holder;
        }

        /**
         * Each implementation sets both visual states of its slot and reassigns its button's
         * listener; it runs before the next link receives the vehicle.
         */
        protected abstract void updateView();

        /**
         * No-op hook called by releaseChain; only the recall link overrides it.
         */
        protected void onDetach() {
        }

        /**
         * Recursion depth equals the chain length, four links from the head.
         */
        public void releaseChain() {
            onDetach();
            if (next != null) {
                next.releaseChain();
            }
        }

        /** 判断当前车辆的年检是否处于“待提醒”状态 */
        protected boolean isInspectionWarning() {
            if (vehicle == null) return false;
            int dayOffset = VehicleTimeUtil.inspectionDayOffset(vehicle);
            return VehicleTimeUtil.isWithinInspectDays(dayOffset);
        }

        /** 判断当前车辆的保险是否处于“待提醒”状态 */
        protected boolean isInsuranceWarning() {
            if (vehicle == null) return false;
            int dayOffset = VehicleTimeUtil.insuranceDayOffset(vehicle);
            return VehicleTimeUtil.isWithinInsuranceDays(dayOffset);
        }

        public void setNext(RemindItemPresenter nextPresenter) {
            this.next = nextPresenter;
        }

        /**
         * Stores the vehicle, redraws this link, then forwards the same vehicle, null included,
         * down the chain.
         */
        public void bindVehicle(Vehicle vehicle) {
            this.vehicle = vehicle;
            updateView();
            if (next != null) {
                next.bindVehicle(vehicle);
            }
        }

        /**
         * Reads the vehicle id, so the vehicle must not be null; the login screen carries the
         * reminder screen as its target class and is started for a result with request code 10.
         */
        protected void openRemindActivity(Vehicle vehicle) {
            int vehicleId = vehicle.getVehicle_id();

            Intent intent = new Intent(activity, LoginActivity.class);
            intent.putExtra("extra_target_class", VehicleRemindActivity.class);
            intent.putExtra("EXTRA_SHOULD_DO_JUMP_AFTER_LOGIN", false);
            intent.putExtra("extra_vehicle_id", vehicleId);
            activity.startActivityForResult(intent, 10);
        }
    }

    /**
     * Draws into the holder's violation-count slot and handles taps on violationButton.
     */
    private class InspectionRemindPresenter extends RemindItemPresenter {
        public InspectionRemindPresenter(Activity activity, VehicleActionHolder holder) {
            super(activity, holder);
        }

        @Override
        protected void updateView() {
            // Filled state only when the vehicle has inspection info; otherwise the count layout
            // is hidden and the new-icon shown.
            if (vehicle != null && vehicle.getInspection_info() != null) {
                callback.violationCountLayout.setVisibility(View.VISIBLE);
                callback.newViolationIcon.setVisibility(View.GONE);
                callback.violationCountText.setText("\u5e74\u68c0\u5230\u671f");
                trackBrowsing("\u67e5\u8fdd\u7ae0\u9996\u9875-\u8f66\u8f86\u5361\u7247-\u5e74\u68c0\u5230\u671f");
                int dayOffset = VehicleTimeUtil.inspectionDayOffset(vehicle);
                // Colour rule: inside the warning window the texts turn red; outside it, a
                // positive offset uses the normal colour and zero or negative uses red. Example:
                // an offset of -3 gives red text at 12sp, hides the plate and shows the expired
                // label.
                if (isInspectionWarning()) {
                    setTextColorRes(callback.vehicleNameText, R.color.remind_warning_red);
                    setTextColorRes(callback.plateNumberText, R.color.remind_warning_red);
                } else {
                    if (dayOffset > 0) {
                        setTextColorRes(callback.vehicleNameText, R.color.remind_normal_text);
                        setTextColorRes(callback.plateNumberText, R.color.remind_normal_text);
                    } else {
                        setTextColorRes(callback.vehicleNameText, R.color.remind_warning_red);
                        setTextColorRes(callback.plateNumberText, R.color.remind_warning_red);
                    }
                }
                // Size and plate visibility depend only on the sign: an offset of 30 gives 14sp
                // with the plate shown, while 0 gives 12sp with the plate hidden.
                if (dayOffset > 0) {
                    callback.vehicleNameText.setTextSize(14f);
                    callback.plateNumberText.setVisibility(View.VISIBLE);
                } else {
                    callback.vehicleNameText.setTextSize(12f);
                    callback.plateNumberText.setVisibility(View.GONE);
                }
                callback.vehicleNameText.setText(formatRemainingDays(dayOffset));
            } else {
                callback.violationCountLayout.setVisibility(View.GONE);
                callback.newViolationIcon.setVisibility(View.VISIBLE);
                callback.violationCountText.setText("\u5e74\u68c0\u63d0\u9192");
            }

            // With inspection info the tap opens the reminder screen; without it, the login screen
            // leads to the inspection calculation screen, started without a result.
            callback.violationButton.setOnClickListener(v -> {
                if (vehicle != null && vehicle.getInspection_info() != null) {
                    trackClick("\u67e5\u8fdd\u7ae0\u9996\u9875-\u8f66\u8f86\u5361\u7247-\u5e74\u68c0\u5230\u671fnew");
                    openRemindActivity(vehicle);
                } else {
                    trackClick("\u67e5\u8fdd\u7ae0\u9996\u9875-\u8f66\u8f86\u5361\u7247-\u6dfb\u52a0\u5e74\u68c0new");
                    Intent intent = new Intent(activity, LoginActivity.class);
                    intent.putExtra("extra_vehicle_id", vehicle.getVehicle_id());
                    intent.putExtra("extra_target_class", VehicleInspectionCalculateActivity.class);
                    intent.putExtra("EXTRA_SHOULD_DO_JUMP_AFTER_LOGIN", false);
                    activity.startActivity(intent);
                }
            });
        }
    }

    /**
     * Mirrors the inspection link's logic, but in the status and points slot, with licenseButton
     * as its trigger.
     */
    private class InsuranceRemindPresenter extends RemindItemPresenter {
        public InsuranceRemindPresenter(Activity activity, VehicleActionHolder holder) {
            super(activity, holder);
        }

        @Override
        protected void updateView() {
            if (vehicle != null && vehicle.getInsurance_info() != null) {
                trackBrowsing("\u67e5\u8fdd\u7ae0\u9996\u9875-\u8f66\u8f86\u5361\u7247-\u4fdd\u9669\u5230\u671f");
                callback.violationStatusLayout.setVisibility(View.VISIBLE);
                callback.leftIcon.setVisibility(View.GONE);
                int dayOffset = VehicleTimeUtil.insuranceDayOffset(vehicle);
                // Same colour rule as inspection, using the insurance offset and window from
                // VehicleTimeUtil.
                if (isInsuranceWarning()) {
                    setTextColorRes(callback.pointsValueText, R.color.remind_warning_red);
                    setTextColorRes(callback.violationStatusText, R.color.remind_warning_red);
                } else {
                    if (dayOffset > 0) {
                        setTextColorRes(callback.pointsValueText, R.color.remind_normal_text);
                        setTextColorRes(callback.violationStatusText, R.color.remind_normal_text);
                    } else {
                        setTextColorRes(callback.pointsValueText, R.color.remind_warning_red);
                        setTextColorRes(callback.violationStatusText, R.color.remind_warning_red);
                    }
                }
                if (dayOffset > 0) {
                    callback.violationStatusText.setTextSize(14f);
                    callback.pointsValueText.setVisibility(View.VISIBLE);
                } else {
                    callback.violationStatusText.setTextSize(12f);
                    callback.pointsValueText.setVisibility(View.GONE);
                }
                callback.violationStatusText.setText(formatRemainingDays(dayOffset));
                callback.pointsLabelText.setText("\u4fdd\u9669\u5230\u671f");
            } else {
                callback.violationStatusLayout.setVisibility(View.GONE);
                callback.leftIcon.setVisibility(View.VISIBLE);
                callback.pointsLabelText.setText("\u4fdd\u9669\u63d0\u9192");
            }
            // Without insurance info the tap opens the insurance editor through login, passing
            // extra_is_edit as true.
            callback.licenseButton.setOnClickListener(v -> {
                if (vehicle != null && vehicle.getInsurance_info() != null) {
                    trackClick("\u67e5\u8fdd\u7ae0\u9996\u9875-\u8f66\u8f86\u5361\u7247-\u4fdd\u9669\u5230\u671fnew");
                    openRemindActivity(vehicle);
                } else {
                    trackClick("\u67e5\u8fdd\u7ae0\u9996\u9875-\u8f66\u8f86\u5361\u7247-\u6dfb\u52a0\u4fdd\u9669new");
                    Intent intent = new Intent(activity, LoginActivity.class);
                    intent.putExtra("extra_target_class", EditInsuranceActivity.class);
                    intent.putExtra("EXTRA_SHOULD_DO_JUMP_AFTER_LOGIN", false);
                    intent.putExtra("extra_vehicle_id", vehicle.getVehicle_id());
                    intent.putExtra("extra_is_edit", true);
                    activity.startActivity(intent);
                }
            });
        }

    }

    /**
     * Resolves the colour through the application context, so the result does not depend on which
     * activity is bound.
     */
    private void setTextColorRes(TextView textView, @ColorRes int colorId) {
        textView.setTextColor(ContextCompat.getColor(AppContext.getContext(), colorId));
    }

    /**
     * Draws into the points slot and handles taps on insuranceButton.
     */
    private class EvaluationRemindPresenter extends RemindItemPresenter {
        public EvaluationRemindPresenter(Activity activity, VehicleActionHolder holder) {
            super(activity, holder);
        }

        @Override
        protected void updateView() {

            // Three states: both flags set and a value other than -1 shows the number at 14sp;
            // both flags with -1 shows a fixed no-quote text at 12sp with the fine label hidden;
            // anything else shows the empty state.
            if (vehicle.isNeed_vehicle_evaluation() && vehicle.isVehicle_evaluation_info()) {
                if (vehicle.getVehicle_evaluation() != -1) {
                    callback.pointsLayout.setVisibility(View.VISIBLE);
                    callback.rightIcon.setVisibility(View.GONE);
                    callback.fineLabelText.setVisibility(View.VISIBLE);
                    callback.fineValueText.setText(String.valueOf(vehicle.getVehicle_evaluation()));
                    callback.fineValueText.setTextSize(14f);
                    callback.insuranceLabelText.setText("\u8f66\u8f86\u4f30\u503c");
                } else {
                    callback.pointsLayout.setVisibility(View.VISIBLE);
                    callback.rightIcon.setVisibility(View.GONE);
                    callback.fineLabelText.setVisibility(View.GONE);
                    callback.fineValueText.setText("\u6682\u65e0\u62a5\u4ef7");
                    callback.fineValueText.setTextSize(12f);
                    callback.insuranceLabelText.setText("\u5f53\u524d\u4f30\u503c");
                }
            } else {
                callback.pointsLayout.setVisibility(View.GONE);
                callback.rightIcon.setVisibility(View.VISIBLE);
                callback.insuranceLabelText.setText("\u8f66\u8f86\u4f30\u503c");
            }

            // Anonymous class rather than lambda; it reads the vehicle at tap time, so the status
            // matches the latest bind.
            callback.insuranceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same condition as the priced display state above, and it picks which click
                    // label is tracked.
                    boolean status = (vehicle.isNeed_vehicle_evaluation() && vehicle.isVehicle_evaluation_info()
                            && vehicle.getVehicle_evaluation() != -1);
                    trackClick(status ? "\u67e5\u8fdd\u7ae0\u9996\u9875-\u8f66\u8f86\u5361\u7247-\u5df2\u6709\u4f30\u503cnew" : "\u67e5\u8fdd\u7ae0\u9996\u9875-\u8f66\u8f86\u5361\u7247-\u6dfb\u52a0\u4f30\u503cnew");

                    String url = vehicle.getVehicle_evaluation_url();
                    // TextUtils.isEmpty covers null as well, so with no URL the click is tracked
                    // but nothing opens.
                    if (TextUtils.isEmpty(url)) {
                        return;
                    }

                    Intent intent = new Intent(activity, WebViewActivity.class);
                    intent.putExtra("extra_url", url);
                    activity.startActivity(intent);
                }
            });
        }
    }

    /**
     * Public, unlike the insurance, inspection and valuation links, and it is the only link that
     * subscribes to EventBus.
     */
    public class RecallRemindPresenter extends RemindItemPresenter {
        public RecallRemindPresenter(Activity activity, VehicleActionHolder holder) {
            super(activity, holder);
        }

        /**
         * Unregisters first so that each registration handles at most one brand selection.
         */
        @Subscribe
        public void onVehicleBrandSelected(SelectedBrandEvent e) {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }

            SelectedVehicleBrandInfo selectedVehicleBrand = e.getBrandInfo();
            if (selectedVehicleBrand == null) {
                return;
            }
            // The vehicle is looked up by the id carried in the event, and then its type, brand
            // and sub-type are copied over before the save task runs.
            Vehicle newVehicle = VehicleManager.getInstance().findVehicle(selectedVehicleBrand.getVehicleId());
            newVehicle.setVehicle_type(selectedVehicleBrand.getVehicleType());
            newVehicle.setVehicle_brand(selectedVehicleBrand.getVehicleBrand());
            newVehicle.setVehicle_sub_type(selectedVehicleBrand.getVehicleSubType());
            ModifyVehicleInfoTask task = new ModifyVehicleInfoTask(activity, newVehicle);
            // An empty loading message is passed through unchanged to the task.
            task.setMessage("");
            // Failure is ignored; on success the task result is cast to Vehicle, stored with
            // updateVehicle, the reminder screen is opened for it, and a FinalVehicleEvent
            // carrying it is posted.
            task.setListener(new BaseTask.TaskListener() {
                @Override
                public void onFailure(BaseTask finishedTask, Object result) {

                }

                @Override
                public void onSuccess(BaseTask finishedTask, Object result) {
                    Vehicle modifiedVehicle = (Vehicle) ((ModifyVehicleInfoTask) finishedTask).getResult();
                    VehicleManager.getInstance().updateVehicle(modifiedVehicle, false);
                    openRemindActivity(modifiedVehicle);
                    EventBus.getDefault().post(new FinalVehicleEvent(modifiedVehicle));
                }
            });
            task.execute();
        }

        /**
         * Drops any pending registration, so a released card no longer receives brand events.
         */
        @Override
        protected void onDetach() {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        }

        @Override
        protected void updateView() {
            if (vehicle != null && vehicle.getVehicle_recall_info() != null) {

                trackBrowsing("\u67e5\u8fdd\u7ae0\u9996\u9875-\u8f66\u8f86\u5361\u7247-\u5df2\u6709\u53ec\u56de");
                callback.fineLayout.setVisibility(View.VISIBLE);
                callback.warningIcon.setVisibility(View.GONE);
                callback.actionLabelText.setText("\u53ec\u56de\u8bb0\u5f55");
                // The count is the size of the recall news list, for example three entries show
                // "3", and it is "0" when the list is null.
                if (vehicle.getVehicle_recall_info() != null && vehicle.getVehicle_recall_info().getRecall_news() != null) {
                    callback.inspectionLabelText.setText(vehicle.getVehicle_recall_info().getRecall_news().size() + "");
                } else {
                    callback.inspectionLabelText.setText("0");
                }
            } else {
                callback.fineLayout.setVisibility(View.GONE);
                callback.warningIcon.setVisibility(View.VISIBLE);
                callback.actionLabelText.setText("\u67e5\u8be2\u53ec\u56de");
            }

            // Inside this lambda, this refers to the RecallRemindPresenter itself, so that is the
            // object registered with EventBus.
            callback.inspectionButton.setOnClickListener(v -> {
                if (vehicle != null && vehicle.getVehicle_recall_info() != null) {
                    openRemindActivity(vehicle);
                    LogManager.getInstance(AppContext.getContext()).logEvent("1796");
                    trackClick("\u67e5\u8fdd\u7ae0\u9996\u9875-\u8f66\u8f86\u5361\u7247-\u5df2\u6709\u53ec\u56denew");
                } else {
                    // Registers only when logged in and not already registered, because EventBus
                    // rejects a second registration of the same subscriber; the brand chooser is
                    // opened through login in either case.
                    if (!EventBus.getDefault().isRegistered(this) && (AccountManager.getInstance().isLoggedIn())) {
                        EventBus.getDefault().register(this);
                    }
                      Intent intent = new Intent(activity, LoginActivity.class);
                      intent.putExtra("extra_target_class", ChooseVehicleBrandCompatActivity.class);
                      intent.putExtra("EXTRA_SHOULD_DO_JUMP_AFTER_LOGIN", false);
                      intent.putExtra("extra_vehicle_id", vehicle.getVehicle_id());
                      activity.startActivityForResult(intent, 10);
                    LogManager.getInstance(AppContext.getContext()).logEvent("1790");
                    trackClick("\u67e5\u8fdd\u7ae0\u9996\u9875-\u8f66\u8f86\u5361\u7247-\u6dfb\u52a0\u53ec\u56denew");
                }
            });
        }
    }
}
