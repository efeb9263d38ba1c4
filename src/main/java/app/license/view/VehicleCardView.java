/*
 * Renders one vehicle card: name and brand logo, plate, a status icon, and the unhandled-violation
 * count with points and fine. It also has a remind section that VehicleRemindCardPresenter fills
 * through VehicleActionHolder. onViewInflated must run before the binding and loading methods,
 * because it builds both holders and registers with EventBus; onDestroyView unregisters and
 * releases the presenter. While a query runs, startLoading shows a staged loading animation driven
 * by a Handler, and bindViolationStatus hides it and shows the result. The shown vehicle is kept
 * in a field that showVehicle sets and that remind-change events replace with the manager's copy
 * before the remind section is rebound.
 */
package app.license.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.briletia.common.AppContext;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.util.ScreenUtils;
import cn.briletia.common.util.StringUtils;
import cn.briletia.common.widget.GIFView;
import cn.briletia.martin.R;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.martin.util.ImageLoader;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.martin.widget.FontTextView;
import cn.briletia.martin.widget.MaterialRippleLayout;
import cn.briletia.violation.model.beans.violation.vehicle.Vehicle;
import cn.briletia.martin.model.event.violation.VehicleRemindInfoChangedEvent;
import cn.briletia.violation.mvp.presenter.remind.VehicleRemindCardPresenter;
import cn.briletia.violation.mvp.vehicle.AddVehicleActivityNew;
import cn.briletia.violation.util.FromType;
import cn.briletia.violation.util.VehicleUtils;
import app.vehicle.manager.VehicleManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 车辆信息卡片
 */

public class VehicleCardView extends BaseView {

    /**
     * Activity given at construction; it supplies colors, drawables, screen width and the edit
     * screen's launch, even when showVehicle is passed a different activity.
     */
    private Activity activity;
    /**
     * Created on the first bindRemind and reused for every later vehicle; released in
     * onDestroyView.
     */
    private VehicleRemindCardPresenter remindPresenter;
    private VehicleCardHolder cardHolder;
    private VehicleActionHolder actionHolder;

    /**
     * The vehicle currently bound. The edit-entry click reads its id from here, so after a remind
     * event it uses the manager's copy.
     */
    private Vehicle vehicle;

    /**
     * Stage counter for the loading animation: startLoading resets it to 0 and each handler
     * message raises it by one.
     */
    private int loadingStep = 0;
    // Advances the loading hint every 5 seconds
    private Handler loadingHandler = new Handler() {
        // The Handler is tied to the looper of the thread that builds this view. With
        // startLoading's immediate message, stages 1, 2 and 3 appear at 0, 5 and 10 s. A fourth
        // message at 15 s raises the step to 4, which matches no stage, so the step-3 text stays
        // and no further message is sent.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            loadingStep++;

            updateLoadingStage();

            if (loadingStep <= 3) {
                loadingHandler.sendEmptyMessageDelayed(0, 5000);
            }
        }
    };

    private View.OnClickListener detailClickListener;

    /**
     * Steps 1 to 3 each set a title, subtitle and GIF; any other step changes nothing but still
     * restarts playback.
     */
    private void updateLoadingStage() {
        if (loadingStep == 1) {
            cardHolder.loadingTitle.setText("请稍等...");
            cardHolder.loadingSubtitle.setText("正在为您更新最新违章");
            cardHolder.loadingGif.setImageGif(R.drawable.vehicle_card_loading_state_1);
        } else if (loadingStep == 2) {
            cardHolder.loadingTitle.setText("加速请求中...");
            cardHolder.loadingSubtitle.setText("官方数据直连，线上缴费更安全");
            cardHolder.loadingGif.setImageGif(R.drawable.vehicle_card_loading_state_2);
        } else if (loadingStep == 3) {
            cardHolder.loadingTitle.setText("已享vip线路查询");
            cardHolder.loadingSubtitle.setText("试试点击右侧查看违章");
            cardHolder.loadingGif.setImageGif(R.drawable.vehicle_card_loading_state_3);
        }
        cardHolder.loadingGif.startPlayback();
    }

    public VehicleCardView(Activity activity) {
        this.activity = activity;
    }

    /**
     * Shows either the loading views or the result views (empty-state layout, hint, count), never
     * both. Hiding also cancels the timer and resets texts and GIF to stage 1, so the next
     * startLoading begins from the first stage.
     */
    private void setLoadingVisible(boolean visible) {
        cardHolder.loadingGif.setVisibility(visible ? View.VISIBLE : View.GONE);
        cardHolder.loadingSubtitle.setVisibility(visible ? View.VISIBLE : View.GONE);
        cardHolder.loadingTitle.setVisibility(visible ? View.VISIBLE : View.GONE);
        cardHolder.emptyStateLayout.setVisibility(visible ? View.GONE : View.VISIBLE);
        cardHolder.emptyStateHint.setVisibility(visible ? View.GONE : View.VISIBLE);
        cardHolder.violationCount.setVisibility(visible ? View.GONE : View.VISIBLE);
        if (!visible) {
            cancelLoadingTimer();
            cardHolder.loadingTitle.setText("请稍等...");
            cardHolder.loadingSubtitle.setText("正在为您更新最新违章");
            cardHolder.loadingGif.setImageGif(R.drawable.vehicle_card_loading_state_1);
            cardHolder.loadingGif.tryFinish();
        }
    }

    /**
     * Sends an analytics click event tagged with this page's name and the given element name.
     */
    private void reportElementClick(String controlName) {
        SensorsTracker.create("appElementClick")
                .putString(AnalyticsEventKeys.Common.pageName, "查违章首页")
                .putString(AnalyticsEventKeys.Common.elementName, controlName)
                .send();
    }

    /**
     * Sends an analytics browse event with the same page name and the given element name.
     */
    private void reportElementBrowsing(String controlName) {
        SensorsTracker.create("appElementBrowsing")
                .putString(AnalyticsEventKeys.Common.pageName, "查违章首页")
                .putString(AnalyticsEventKeys.Common.elementName, controlName)
                .send();
    }

    public void setCardClickListener(View.OnClickListener cardClickListener) {
        this.cardClickListener = cardClickListener;
    }

    private View.OnClickListener cardClickListener;

    /**
     * Negative values show as a dash: -1 gives "-", 0 gives "0", 150 gives "150".
     */
    private String formatFine(int value) {
        return value >= 0 ? Integer.toString(value) : "-";
    }

    /**
     * Same rule as formatFine, applied to points.
     */
    private String formatPoints(int value) {
        return value >= 0 ? Integer.toString(value) : "-";
    }

    @Override
    protected void onViewInflated() {
        // Both holders find their views under rootView, so they can only be built after the layout
        // is inflated.
        cardHolder = new VehicleCardHolder(rootView);
        actionHolder = new VehicleActionHolder(rootView);

        // Matched by the unregister in onDestroyView; the subscriber below receives remind
        // changes.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        if (remindPresenter != null) {
            remindPresenter.release();
        }
    }

    @Subscribe
    public void onRemindInfoChanged(final VehicleRemindInfoChangedEvent event) {
        // Events for other vehicle ids, or arriving before any vehicle is shown, are ignored.
        if (vehicle != null && event != null && vehicle.getVehicle_id() == event.vehicleId) {
            // Replaces the shown vehicle with the manager's current copy for that id before the
            // remind section is rebound.
            vehicle = VehicleManager.getInstance().findVehicle(event.vehicleId);
            if (event.remindKind != null) {
                switch (event.remindKind) {
                    case INSURANCE:
                        // Writes 0 as the last-click time for the changed kind; the key ends with
                        // the vehicle id, so each vehicle keeps its own value. Other kinds leave
                        // preferences untouched.
                        PreferenceUtils.putLong(PrefKeys.buildKey("key_last_insurance_click_time_" + vehicle.getVehicle_id()), 0L);
                        break;
                    case INSPECTION:
                        PreferenceUtils.putLong(PrefKeys.buildKey("key_last_inspection_click_time_" + vehicle.getVehicle_id()), 0L);
                        break;
                    default:
                }
            }
            bindRemind(vehicle);
        }
    }

    public void showVehicle(Activity activity, final Vehicle vehicle) {
        // Does nothing for a null vehicle, a null activity, or an activity that is finishing.
        if (vehicle != null && activity != null && !activity.isFinishing()) {
            this.vehicle = vehicle;
            bindVehicle(activity, vehicle);
            bindRemind(vehicle);
        }
    }

    /**
     * Pending stage messages are cleared and the step is reset first, so a repeated call restarts
     * the sequence; the immediate message then moves it to step 1.
     */
    public void startLoading() {
        cancelLoadingTimer();
        loadingStep = 0;
        setLoadingVisible(true);
        loadingHandler.sendEmptyMessage(0);
    }

    /**
     * Hiding the loading views here also cancels the stage timer. A count above zero selects red
     * and the "has" background, zero or less the status-bar color and the "not" background. For
     * example, 3 violations, 6 points and a fine of -1 show 3 in red and a dash for the fine.
     */
    public void bindViolationStatus(Vehicle vehicle) {
        setLoadingVisible(false);
        int unhandledVioCount = vehicle.getUnhandled_violation_count();
        if (unhandledVioCount > 0) {
            cardHolder.violationCount.setTextColor(ContextCompat.getColor(activity, R.color.red));
            cardHolder.violationCount.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_vehicle_card_violation_bg_has));
            cardHolder.violationLabel.setTextColor(ContextCompat.getColor(activity, R.color.red));

            cardHolder.violationLabel.setText("未处理违章");
        } else {
            cardHolder.violationCount.setTextColor(ContextCompat.getColor(activity, R.color.color_status_bar));
            cardHolder.violationCount.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_vehicle_card_violation_bg_not));
            cardHolder.violationLabel.setTextColor(ContextCompat.getColor(activity, R.color.color_status_bar));
            cardHolder.violationLabel.setText("当前无违章");
        }
        cardHolder.violationCount.setTextWithLimit(vehicle.getUnhandled_violation_count() + "");

        // The badge's visibility comes from the manager's check, while its text always uses
        // getNew_violation_count.
        cardHolder.newViolationText.setVisibility((VehicleManager.getInstance().hasNewViolations(vehicle)) ? View.VISIBLE : View.GONE);
        cardHolder.newViolationText.setText(vehicle.getNew_violation_count() + "条新违章");

        cardHolder.pointsText.setText("扣分  " + formatPoints(vehicle.getUnhandled_violation_points()) + "分");
        cardHolder.fineText.setText("罚款  " + formatFine(vehicle.getUnhandled_violation_fine()) + "元");
    }

    /**
     * Passing null removes every pending message and callback of this handler, which ends the
     * stage sequence.
     */
    public void cancelLoadingTimer() {
        if (loadingHandler != null) {
            loadingHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * A null or blank brand-and-type name hides the logo, shows the arrow and puts a prompt text
     * in its place.
     */
    private void bindVehicle(Context context, final Vehicle vehicle) {
        String vehicleName = VehicleUtils.getBrandAndTypeName(vehicle);
        if (vehicleName == null || vehicleName.trim().length() == 0) {
            cardHolder.brandIcon.setVisibility(View.GONE);
            cardHolder.arrowIcon.setVisibility(View.VISIBLE);
            vehicleName = "选择车型享更多服务";
        } else {
            cardHolder.brandIcon.setVisibility(View.VISIBLE);
            cardHolder.arrowIcon.setVisibility(View.GONE);
        }
        cardHolder.vehicleName.setText(vehicleName);
        // The logo is loaded only when type, brand and image URL are all present, with the default
        // logo as both placeholder and error image; otherwise the icon keeps whatever it showed
        // before.
        if (vehicle.getVehicle_type() != null && vehicle.getVehicle_brand() != null
                && vehicle.getVehicle_brand().getImage_url() != null) {
            ImageLoader.loadUrl(context, (vehicle.getVehicle_brand().getImage_url()))
                    .error(R.drawable.bg_vehicle_card_logo_default)
                    .placeholder(R.drawable.bg_vehicle_card_logo_default)
                    .into(cardHolder.brandIcon);
        }
        // The normal spacing is kept when a status icon is shown; without an icon the semi-large
        // spacing is used instead.
        int marginValue = (int) AppContext.getContext().getResources().getDimension(R.dimen.app_spacing_normal);
        // Status 1 shows the failure icon and 3 the overdue icon; every other value hides the
        // icon.
        if (vehicle.getVehicle_info_ok() == 1) {
            cardHolder.warningIcon.setImageResource(R.drawable.vehicle_card_order_fail);
            cardHolder.warningIcon.setVisibility(View.VISIBLE);
        } else if (vehicle.getVehicle_info_ok() == 3) {
            cardHolder.warningIcon.setImageResource(R.drawable.vehicle_card_order_overdue);
            cardHolder.warningIcon.setVisibility(View.VISIBLE);
        } else {
            cardHolder.warningIcon.setVisibility(View.GONE);
            marginValue = (int) AppContext.getContext().getResources().getDimension(R.dimen.app_spacing_semi_large);
        }
        // The plate's max width is the screen width minus that spacing, e.g. 1080 - 48 = 1032
        // pixels; a result of zero or less leaves the max width unchanged.
        marginValue = ScreenUtils.getScreenWidth(activity) - marginValue;

        if (marginValue > 0) {
            cardHolder.plateNumber.setMaxWidth(marginValue);
        }
        // A non-blank comment takes the plate's place: the province part is cleared and the
        // comment fills the number field.
        if (StringUtils.isNotBlank(vehicle.getComment())) {
            cardHolder.plateProvince.setText("");
            cardHolder.plateNumber.setText(vehicle.getComment());
        } else {
            // The plate is split after its first character, e.g. "X12345" gives "X" and "12345"; a
            // null plate or one of length 1 or less leaves both fields as they were.
            if (vehicle.getLicense_plate_num() != null && vehicle.getLicense_plate_num().length() > 1) {
                String licensePlateNum = vehicle.getLicense_plate_num();
                String provincePart = licensePlateNum.substring(0, 1);
                String numberPart = licensePlateNum.substring(1);
                cardHolder.plateProvince.setText(provincePart);
                cardHolder.plateNumber.setText(numberPart);
            }
        }
        // While a request for this vehicle is pending, the loading state is left in place;
        // otherwise the last known violation status is shown at once.
        if (!VehicleManager.getInstance().hasPendingRequest(vehicle.getVehicle_id())) {
            bindViolationStatus(vehicle);
        }
        // A browse event is sent on every bind, not only the first.
        reportElementBrowsing("查违章首页-车辆卡片-查看违章按钮");

        cardHolder.remindText.setVisibility(View.VISIBLE);

        // The see-violation text and both containers share one action: forward to
        // detailClickListener if set, then hide the new-violation badge.
        cardHolder.remindText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (detailClickListener != null) {
                    detailClickListener.onClick(v);
                }
                cardHolder.newViolationText.setVisibility(View.GONE);
            }
        });
        cardHolder.leftContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (detailClickListener != null) {
                    detailClickListener.onClick(v);
                }
                cardHolder.newViolationText.setVisibility(View.GONE);
            }
        });
        cardHolder.rightContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (detailClickListener != null) {
                    detailClickListener.onClick(v);
                }
                cardHolder.newViolationText.setVisibility(View.GONE);
            }
        });
        cardHolder.cardDivider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the vehicle in the field rather than the parameter, then reports the click.
                AddVehicleActivityNew.start(activity, true, VehicleCardView.this.vehicle.getVehicle_id(), FromType.fromVehicleCard);
                reportElementClick("查违章首页-车辆卡片-编辑入口");
            }
        });
    }

    /**
     * Creates the presenter once and reuses it; every call rebinds it with the action holder and
     * the given vehicle.
     */
    private void bindRemind(Vehicle vehicle) {
        if (remindPresenter == null) {
            remindPresenter = new VehicleRemindCardPresenter();
        }
        remindPresenter.bindVehicle(activity, actionHolder, vehicle);
    }

    public void setDetailClickListener(View.OnClickListener detailClickListener) {
        this.detailClickListener = detailClickListener;
    }

    @Override
    public int getLayoutId2() {
        return R.layout.view_vehicle_card;
    }

    /**
     * Finds each card-body view once under the inflated root; as a private inner class it is used
     * only within VehicleCardView.
     */
    private class VehicleCardHolder {
        public VehicleCardHolder(View rootView) {
            brandIcon = rootView.findViewById(R.id.image_brand);
            plateProvince = rootView.findViewById(R.id.text_plate_province);
            plateNumber = rootView.findViewById(R.id.text_plate_number);
            vehicleName = rootView.findViewById(R.id.tv_vehicle_name);
            violationCount = rootView.findViewById(R.id.text_violation);
            violationLabel = rootView.findViewById(R.id.lable_violation);
            pointsText = rootView.findViewById(R.id.text_points);
            fineText = rootView.findViewById(R.id.fine);
            newViolationText = rootView.findViewById(R.id.text_new_violation);
            remindText = rootView.findViewById(R.id.see_violation);
            arrowIcon = rootView.findViewById(R.id.image_arrow);
            leftContainer = rootView.findViewById(R.id.container_left);
            rightContainer = rootView.findViewById(R.id.container_right);
            warningIcon = rootView.findViewById(R.id.image_vehicle_warning);
            cardDivider = rootView.findViewById(R.id.card_divider);
            emptyStateLayout = rootView.findViewById(R.id.layout_empty_state);
            emptyStateHint = rootView.findViewById(R.id.layout_hint);
            loadingTitle = rootView.findViewById(R.id.text_loading_title);
            loadingSubtitle = rootView.findViewById(R.id.text_loading_subtitle);
            loadingGif = rootView.findViewById(R.id.gif_loading_view);
        }

        ImageView brandIcon;
        TextView plateProvince;
        TextView plateNumber;
        TextView vehicleName;
        FontTextView violationCount;
        TextView violationLabel;
        TextView pointsText;
        TextView fineText;
        TextView newViolationText;
        TextView remindText;

        ImageView arrowIcon;
        ImageView warningIcon;
        ViewGroup leftContainer;
        ViewGroup rightContainer;

        View cardDivider;
        LinearLayout emptyStateLayout;
        LinearLayout emptyStateHint;
        TextView loadingTitle;
        TextView loadingSubtitle;
        GIFView loadingGif;
    }

    /**
     * Holds the remind and action views handed to VehicleRemindCardPresenter in bindRemind. Unlike
     * VehicleCardHolder it is public with public fields, which makes them reachable from that
     * presenter.
     */
    public class VehicleActionHolder {

        public VehicleActionHolder(View rootView) {
            this.violationButton = rootView.findViewById(R.id.btn_query_violation);
            this.licenseButton = rootView.findViewById(R.id.btn_query_license);
            this.insuranceButton = rootView.findViewById(R.id.btn_insurance);
            this.inspectionButton = rootView.findViewById(R.id.btn_inspection);

            this.violationCountLayout = rootView.findViewById(R.id.layout_body3);
            this.violationStatusLayout = rootView.findViewById(R.id.layout_body_left);
            this.pointsLayout = rootView.findViewById(R.id.layout_point);
            this.fineLayout = rootView.findViewById(R.id.layout_fine);

            this.newViolationIcon = rootView.findViewById(R.id.image_new_violations);
            this.leftIcon = rootView.findViewById(R.id.icon_left);
            this.rightIcon = rootView.findViewById(R.id.icon_right);
            this.warningIcon = rootView.findViewById(R.id.icon_warning);

            this.vehicleNameText = rootView.findViewById(R.id.text_vehicle_name);
            this.plateNumberText = rootView.findViewById(R.id.text_vehicle_plate);
            this.violationCountText = rootView.findViewById(R.id.text_violation_count);
            this.violationStatusText = rootView.findViewById(R.id.text_violation_pay);
            this.pointsValueText = rootView.findViewById(R.id.text_point_value);
            this.pointsLabelText = rootView.findViewById(R.id.text_point);
            this.fineValueText = rootView.findViewById(R.id.text_fine_value);
            this.fineLabelText = rootView.findViewById(R.id.text_fine);
            this.insuranceLabelText = rootView.findViewById(R.id.text_insurance);
            this.inspectionLabelText = rootView.findViewById(R.id.text_inspection);
            this.remindLabelText = rootView.findViewById(R.id.text_remind);
            this.actionLabelText = rootView.findViewById(R.id.text_action);
        }

        public MaterialRippleLayout violationButton;
        public MaterialRippleLayout licenseButton;
        public MaterialRippleLayout insuranceButton;
        public MaterialRippleLayout inspectionButton;

        public LinearLayout violationCountLayout;
        public LinearLayout violationStatusLayout;
        public LinearLayout pointsLayout;
        public LinearLayout fineLayout;

        public ImageView newViolationIcon;
        public ImageView leftIcon;
        public ImageView rightIcon;
        public ImageView warningIcon;

        public TextView vehicleNameText;
        public TextView plateNumberText;
        public TextView violationCountText;
        public TextView violationStatusText;
        public TextView pointsValueText;
        public TextView pointsLabelText;
        public TextView fineValueText;
        public TextView fineLabelText;
        public TextView insuranceLabelText;
        public TextView inspectionLabelText;
        public TextView remindLabelText;
        public TextView actionLabelText;
    }
}
