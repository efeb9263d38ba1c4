/*
 * Fills a driver-license points card from a DriverLicense and forwards user actions to a
 * DriverLicenseCardListener. onViewInflated finds the views and sets click handlers that read the
 * license field only when clicked, so they pass whatever bindLicense stored last, or null before
 * the first bind. bindLicense derives the progress, period, remaining days, advice, action label
 * and push state from the license. showUpdateStatus shows a coloured result line that a shared
 * Runnable hides after a success.
 */
package app.license.view;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import app.ad.banner.AdBannerView;
import cn.briletia.ad.model.SatelLinkAdGroup;
import cn.briletia.common.AppContext;
import cn.briletia.common.util.StringUtils;
import cn.briletia.common.util.TimeUtils3;
import cn.briletia.martin.R;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.martin.widget.ColorArcProgressBar;
import cn.briletia.violation.model.beans.violation.driverLicensePoint.DriverLicense;

public class LicensePointsCard extends BaseView {
    /**
     * Cast to Activity in onViewInflated for the ad banner, so the card must be created with an
     * Activity context.
     */
    private Context context;
    private View detailsView;
    private TextView statusText;
    private ColorArcProgressBar progressBar;
    private TextView rangeText, daysText;
    private CheckBox pushCheckBox;
    private TextView pointsHintText, actionText;
    private AdBannerView adHolder;

    /**
     * Set by bindLicense; the click and checkbox callbacks hand this instance to the listener.
     */
    private DriverLicense license;

    private DriverLicenseCardListener listener;
    /**
     * Kept in a field so showUpdateStatus and hideUpdateStatus can cancel a pending hide with
     * removeCallbacks.
     */
    private Runnable hideStatusRunnable = new Runnable() {
        @Override
        public void run() {
            if (statusText != null) {
                statusText.setVisibility(View.GONE);
            }
        }
    };

    public LicensePointsCard(Context context) {
        super();
        this.context = context;
    }

    private void bindPushSwitch(boolean pushOn) {
        // detach the listener so that setting the state does not report a change
        setCheckedListeners(null, pushCheckBox.getId());
        pushCheckBox.setChecked(pushOn);
        // Attached again after setChecked, so only later toggles reach the listener, together with
        // the license bound at that moment.
        setCheckedListeners(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (null != listener)
                    listener.onNotifyCheckedChanged(isChecked, license);
            }
        }, pushCheckBox.getId());
    }

    /**
     * Negative counts are shown as 0. Only the number part is coloured and enlarged 1.6 times: for
     * 15 days the text is "15 天" and both spans cover indices 0 to 2, which leaves the unit
     * unstyled.
     */
    private void setRemainingDays(int days) {
        if (days < 0)
            days = 0;

        String number = days + "";
        String text = number + " 天";
        SpannableString spannableString = new SpannableString(text);
        int color = AppContext.getInstance().getResources().getColor(R.color.divider_dark_gold);
        ForegroundColorSpan foreSpan = new ForegroundColorSpan(color);
        RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(1.6f);
        spannableString.setSpan(foreSpan, 0, number.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(relativeSizeSpan, 0, number.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        daysText.setText(spannableString);
    }

    private void setPointsHint(String s) {
        pointsHintText.setText(s);
        // A blank hint uses INVISIBLE rather than GONE, so the view keeps its space in the layout.
        pointsHintText.setVisibility(StringUtils.isBlank(s) ? View.INVISIBLE : View.VISIBLE);
    }

    private void setQueryPeriod(long startTs, long endTs) {
        // A timestamp of zero or below counts as absent, and the dates are shown only when both
        // ends are present; otherwise only the label is set.
        boolean startIsNull = startTs <= 0, endIsNull = endTs <= 0;
        String startDate = startIsNull ? "" : TimeUtils3.formatWithPattern("yyyy.MM.dd", startTs);
        String endDate = endIsNull ? "" : TimeUtils3.formatWithPattern("yyyy.MM.dd", endTs);

        String wholeText = "查分周期：";
        if (!startIsNull && !endIsNull) {
            wholeText = "查分周期: " + startDate + " ～ " + endDate;
        }
        rangeText.setText(wholeText);
    }

    private void setActionText(String s) {
        actionText.setVisibility(View.VISIBLE);
        actionText.setText(s);
    }

    @Override
    protected void onViewInflated() {
        statusText = findViewById2(R.id.text_status);
        progressBar = findViewById2(R.id.progressBar);

        rangeText = findViewById2(R.id.text_range);
        pointsHintText = findViewById2(R.id.text_points_subtitle);
        daysText = findViewById2(R.id.text_days);
        pushCheckBox = findViewById2(R.id.checkbox_notify);
        detailsView = findViewById2(R.id.btn_details);

        actionText = findViewById2(R.id.text_action);

        TextView edtLicense = findViewById2(R.id.button_edit_infomation);

        detailsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != listener)
                    listener.onLicenseRegulationsClick();
            }
        });

        actionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != listener)
                    listener.onShareClick(license);
            }
        });

        edtLicense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != listener)
                    listener.onEditLicenseClick(license);
            }
        });

        progressBar.updateValue(0f, true);
        // The banner is bound to ad_container inside this card's root view; showAd later supplies
        // the ad group.
        adHolder = new AdBannerView((Activity) context, 0, false);
        adHolder.bindRootViewById(R.id.ad_container, getRootView());
    }

    @Override
    public int getLayoutId2() {
        return R.layout.card_license_points;
    }

    /**
     * timestamp is in seconds and is multiplied by 1000 for formatting; zero or below drops the
     * time suffix. Pending hides are cancelled first so an older success cannot hide this message
     * early. Only a success schedules a hide after 3000 ms; a failure message stays until
     * replaced.
     */
    public void showUpdateStatus(boolean success, String message, long timestamp) {
        int textColor = AppContext.getInstance().getResources().getColor(success ? R.color.green_text : R.color.red_text);
        String lastUpdateTime = TimeUtils3.formatWithPattern("yyyy-MM-dd HH:mm", timestamp * 1000);
        String newText;
        if (success) {
            newText = message + (timestamp > 0 ? ("，本次更新时间：" + lastUpdateTime) : "");
        } else {
            newText = message + (timestamp > 0 ? ("，上次更新时间：" + lastUpdateTime) : "");
        }
        statusText.removeCallbacks(hideStatusRunnable);
        statusText.setText(newText);
        statusText.setTextColor(textColor);
        statusText.setVisibility(View.VISIBLE);
        if (success) {
            statusText.postDelayed(hideStatusRunnable, 3000);
        }
    }

    /**
     * Only cancels a pending auto-hide; the status text keeps its current visibility.
     */
    public void hideUpdateStatus() {
        if (statusText != null) {
            statusText.removeCallbacks(hideStatusRunnable);
        }
    }

    /**
     * Resets progress and texts to placeholders and hides the action text; the stored license and
     * the push checkbox are left as they are.
     */
    public void resetView() {
        this.setProgress(0);

        rangeText.setText("查分周期：");
        pointsHintText.setText("");
        daysText.setText("天");
        actionText.setVisibility(View.GONE);
    }

    public void setProgress(int progress) {
        progressBar.updateValue(progress, true);
    }

    /**
     * License times are seconds, hence the 1000L factor. Remaining days are the daysBetween result
     * plus one, clamped at zero by setRemainingDays. Push is on only when getAllow_push returns 1.
     */
    public void bindLicense(DriverLicense license) {
        this.license = license;
        this.setProgress(license.getPoints());
        this.setQueryPeriod(license.getLast_clean_time() * 1000L, license.getNext_clean_time() * 1000L);
        this.setRemainingDays(TimeUtils3.daysBetween(license.getNext_clean_time() * 1000L, System.currentTimeMillis()) + 1);
        this.setPointsHint(getAdviceText(license.getPoints()));
        this.setActionText(getActionLabel(license.getPoints()));
        final boolean notify = license.getAllow_push() == 1;
        bindPushSwitch(notify);
    }

    public void showAd(SatelLinkAdGroup adGroup) {
        adHolder.bindAdGroup(adGroup);
    }

    public void setListener(DriverLicenseCardListener listener) {
        this.listener = listener;
    }

    /**
     * Bands are checked from the top: 12 or more, 7 to 11, 1 to 6, and anything below 1 including
     * negatives; for example 8 points gives the second label. getAdviceText uses the same bands.
     */
    private String getActionLabel(int points) {
        if (points >= 12) {
            return "求安慰";
        } else if (points >= 7) {
            return "求支援";
        } else if (points >= 1) {
            return "去分享";
        } else {
            return "去炫耀";
        }
    }

    private String getAdviceText(int points) {
        if (points >= 12) {
            return "真遗憾！好好学习，考试合格后还是好司机";
        } else if (points >= 7) {
            return "要小心哦！扣12分是要重新考试滴";
        } else if (points >= 1) {
            return "小问题！知错能改还是好司机";
        } else {
            return "哇！真棒，中国好司机";
        }
    }

    /**
     * Each callback is invoked only while a listener is set, and its license argument is null if
     * bindLicense has not yet run.
     */
    public interface DriverLicenseCardListener {
        void onEditLicenseClick(DriverLicense license);

        void onShareClick(DriverLicense license);

        void onLicenseRegulationsClick();

        void onNotifyCheckedChanged(boolean notify, DriverLicense license);
    }
}
