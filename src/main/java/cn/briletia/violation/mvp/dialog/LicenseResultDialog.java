/*
 * Shows a driver-licence points result as an arc gauge, a clearing period and a tiered message,
 * and lets the user send it through the WEIXIN or FRIEND_CIRCLE share channel or save it as an
 * image. onContentCreated fills the views from the DriverLicense given to the constructor and
 * routes the three buttons to onClick. onClick calls share with a channel, or with null for save,
 * and logs an event code. share captures the R.id.image view with a ScreenShotTask. Its callbacks
 * report through the DialogHelper listener and then either hand the saved file to ShareUtils or
 * finish with a save message.
 */
package cn.briletia.violation.mvp.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.TextView;

import cn.briletia.common.AppContext;
import cn.briletia.common.util.ImageUtils;
import cn.briletia.common.util.TimeUtils3;
import cn.briletia.common.widget.DialogHelper;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseDialog;
import cn.briletia.martin.model.beans.ShareContent;
import cn.briletia.martin.servicelog.LogManager;
import cn.briletia.martin.task.ScreenShotTask;
import cn.briletia.martin.util.ShareUtils;
import cn.briletia.martin.util.screenshot.ScreenShotConfig;
import cn.briletia.martin.util.screenshot.ScreenShotter;
import cn.briletia.martin.widget.ColorArcProgressBar;
import cn.briletia.share.ShareChannel;
import cn.briletia.violation.model.beans.violation.driverLicensePoint.DriverLicense;

public class LicenseResultDialog extends BaseDialog implements View.OnClickListener {
    private DriverLicense result;
    private Context context;
    private DialogHelper listener;

    public LicenseResultDialog(Context context, DialogHelper listener, DriverLicense result) {
        super(context);
        this.context = context;
        this.listener = listener;
        this.result = result;
    }

    /**
     * Captures R.id.image to a timestamped JPEG at quality 100 on a white background. A null
     * channel means save only.
     */
    private void share(final ShareChannel channel) {
        // The file name is a formatted current timestamp followed by _share.jpg.
        String fileName = ScreenShotter.getScreenshotPath(TimeUtils3.formatFileTimestamp(System.currentTimeMillis()) + "_share.jpg");
        ScreenShotConfig config = (new ScreenShotConfig(findViewById(R.id.image), fileName)).setQuality(100).setBackgroundColor(Color.WHITE);
        config.setDrawableRes(R.drawable.background_share_divider);
        ScreenShotTask task = new ScreenShotTask(this.context, config);
        task.setCallback(new ScreenShotTask.ScreenShotCallback() {
            public void onError( ScreenShotTask.SnapError error) {
                // An error is shown only when getErrorMessage yields text. Otherwise the failure
                // stays silent and the dialog stays open.
                if (error != null) {
                    String msg = getErrorMessage(error);
                    if (msg != null) {
                        LicenseResultDialog.this.listener.showMessage(msg, true);
                    }
                }
            }

            public void onSuccess(ScreenShotConfig[] results) {
                if (results != null && results.length > 0) {
                    // Only the first returned config is used, and only when it has a savePath. A
                    // null or empty result does nothing.
                    ScreenShotConfig savedConfig = results[0];
                    if (savedConfig != null && savedConfig.savePath != null) {
                        ShareContent shareContent = new ShareContent();
                        shareContent.setImageByLocalRes(savedConfig.savePath);
                        ImageUtils.scanMedia(context,savedConfig.savePath);
                        if (channel != null) {
                            // ShareUtils takes an Activity, so this cast throws ClassCastException
                            // if the dialog was built with a Context that is not an Activity.
                            ShareUtils.shareWithLocalImage((Activity) LicenseResultDialog.this.context, shareContent, channel, new ShareUtils.ShareCallbackImpl(LicenseResultDialog.this.context, null, 0L, false) {
                                // Only success is overridden here; other outcomes are left to
                                // ShareCallbackImpl. On success, both the message and the
                                // dismissal go through the listener.
                                public void onShareSuccess(ShareChannel channel, String type) {
                                    LicenseResultDialog.this.listener.showMessage("分享成功", true);
                                    LicenseResultDialog.this.listener.dismissDialog();
                                }
                            });
                        } else {
                            LicenseResultDialog.this.listener.showMessage("保存成功", true);
                            ImageUtils.scanMedia(LicenseResultDialog.this.context, savedConfig.savePath);
                            LicenseResultDialog.this.dismiss();
                        }
                    }
                }
            }
        });
        task.setShowProgress(true);
        task.execute(new Void[0]);
    }


    @Override
    protected void onContentCreated() {
        super.onContentCreated();
        ColorArcProgressBar bar = this.findViewById(R.id.progress_bar);
        TextView time = this.findViewById(R.id.clean_time);
        TextView info = this.findViewById(R.id.points_info);
        View share_wx = this.findViewById(R.id.share_wx);
        View share_wx_circle = this.findViewById(R.id.share_wx_circle);
        View btn_save = this.findViewById(R.id.btn_save);
        share_wx.setOnClickListener(this);
        share_wx_circle.setOnClickListener(this);
        btn_save.setOnClickListener(this);
        bar.updateValue(this.result.getPoints(), true);
        time.setText(this.getCleanTimeText());
        info.setText(this.getPointsMessage());
    }

    public String getCleanTimeText() {
        // The times arrive in seconds and are multiplied by 1000 for millisecond formatting. A
        // value of zero or below counts as absent.
        boolean hasNoCleanTime = this.result.getLast_clean_time() * 1000L <= 0L;
        boolean hasNoNextTime = this.result.getNext_clean_time() * 1000L <= 0L;
        String lastCleanTime = hasNoCleanTime ? "" : TimeUtils3.formatTime("yyyy.MM.dd", this.result.getLast_clean_time() * 1000L);
        String nextCleanTime = hasNoNextTime ? "" : TimeUtils3.formatTime("yyyy.MM.dd", this.result.getNext_clean_time() * 1000L);
        // The range appears only when both ends exist. For example, a set last time with a next
        // time of 0 gives an empty string, not half a range.
        return !hasNoCleanTime && !hasNoNextTime ? lastCleanTime + " ～ " + nextCleanTime : "";
    }

    public SpannableString getPointsMessage() {
        String content;
        // point is the length of the headline before the newline and serves as the end index of
        // the enlarged span. 真遗憾! and 小问题! are 4 chars, 要小心哦! is 5 and 哇! is 2.
        byte point;
        // The tiers are checked from the top: 12 or more, 7 to 11, 1 to 6, then anything lower,
        // including 0 and negatives. For example, 8 points fails the first test, passes >= 7 and
        // gets the 5-char headline.
        if (this.result.getPoints() >= 12) {
            content = "真遗憾!\n好好学习，考试合格后还是好司机";
            point = 4;
        } else if (this.result.getPoints() >= 7) {
            content = "要小心哦!\n扣12分是要重新考试滴";
            point = 5;
        } else if (this.result.getPoints() >= 1) {
            content = "小问题!\n知错能改还是好司机";
            point = 4;
        } else {
            content = "哇!\n真棒，中国好司机";
            point = 2;
        }

        SpannableString spannableString = new SpannableString(content);
        // Only the headline is scaled, to 1.3 times the text size. INCLUSIVE_EXCLUSIVE governs
        // text later inserted at the span's edges.
        spannableString.setSpan(new RelativeSizeSpan(1.3F), 0, point, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public void onClick(View v) {
        // Each button starts share and then logs its own event code. The code is logged on every
        // click, whatever the capture later reports. The save case comes last, so it needs no
        // break.
        switch (v.getId()) {
            case R.id.share_wx:
                this.share(ShareChannel.WEIXIN);
                LogManager.getInstance(AppContext.getContext()).logEvent("1610");
                break;
            case R.id.share_wx_circle:
                this.share(ShareChannel.FRIEND_CIRCLE);
                LogManager.getInstance(AppContext.getContext()).logEvent("1609");
                break;
            case R.id.btn_save:
                this.share(null);
                LogManager.getInstance(AppContext.getContext()).logEvent("1608");
        }

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.dialog_license_result;
    }
}
