/*
 * Shows the statistics of one driving segment passed in the launching Intent, and lets the user
 * edit its start or end address, share a screenshot, or delete it. initViews reads the date and
 * Segment extras and leaves at once if either is missing; otherwise it binds the views and fills
 * them from the segment. Address edits run through UpdateAddrDialog for a result, and
 * onActivityResult swaps in the returned segment. Deletion runs a ConfigTask. Every way back to
 * the timeline goes through toTimeLineActivity, which returns the segment, the changed flag and
 * the deleted flag as the result.
 */
package cn.briletia.martin.activity.life.onroad;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.briletia.common.task.BaseTask;
import cn.briletia.common.util.TimeUtils3;
import cn.briletia.martin.widget.BaseScrollView;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.OldBaseFrameActivity;
import cn.briletia.martin.model.beans.ShareContent;
import cn.briletia.martin.model.beans.SharePage;
import cn.briletia.martin.model.beans.life.onroad.Segment;
import cn.briletia.martin.task.base.ConfigTask;
import cn.briletia.martin.util.Dialogs;
import cn.briletia.martin.util.MartinStringUtils;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.martin.util.ShareUtils;
import cn.briletia.martin.util.TimeUtils;
import cn.briletia.martin.util.screenshot.ScreenShotConfig;
import cn.briletia.martin.util.screenshot.ScreenShotter;
import cn.briletia.martin.util.analytics.AnalyticsHelper;
import cn.briletia.martin.widget.CustomDialogFragment;
import cn.briletia.martin.widget.RingView;

import java.io.Serializable;

public class DrivingDetailsActivity extends OldBaseFrameActivity implements
        BaseScrollView.ScrollChangedListener {
    public static final String NAME = "DrivingDetailsActivity";

    private Segment segment;
    public static final String EXTRA_DETAILS_DATE = "EXTRA_DETAILS_DATE";
    public static final String EXTRA_DELETE_SEG = "EXTRA_DELETE_SEG";
    public static final int SUCCESS_MSG = 1;
    public static final int FAIL_MSG = 0;
    /**
     * Request code for the address editor; onActivityResult accepts results only for this code.
     */
    public static int REQUEST_ADDR = 101;
    public static int RESULT_DRIVE_DETAIL = 41;

    private long detailsDate = -1;
    private RingView scoreRing;
    private TextView scoreText;
    private TextView avgSpeedText;
    private TextView maxSpeedText;
    private TextView oilText;
    private TextView oilRankText;
    private TextView startAddrText;
    private TextView endAddrText;
    private ImageView oilHelpIcon;
    private TextView distanceText;
    private TextView timeText;
    private TextView dateText;
    /**
     * Remembers which address was tapped, so onActivityResult knows whether to refresh the start
     * or the end text.
     */
    private boolean isStartPoint;

    /**
     * Both flags travel back to the timeline in toTimeLineActivity; they are set by address edits
     * and by deletion.
     */
    private boolean isDataChanged = false;
    private boolean isDeleted = false;

    private void bindViews() {
        scoreRing = (RingView) findViewById(R.id.score_ring);
        scoreText = (TextView) findViewById(R.id.score_text_view);
        avgSpeedText = (TextView) findViewById(R.id.average_num_text_view);
        maxSpeedText = (TextView) findViewById(R.id.speed_num_text_view);
        oilText = (TextView) findViewById(R.id.oil_text_view);
        oilRankText = (TextView) findViewById(R.id.oil_rank_text_view);
        startAddrText = (TextView) findViewById(R.id.start_addr);
        endAddrText = (TextView) findViewById(R.id.end_addr);
        distanceText = (TextView) findViewById(R.id.distance);
        timeText = (TextView) findViewById(R.id.time);
        dateText = (TextView) findViewById(R.id.date);
        oilHelpIcon = (ImageView) findViewById(R.id.oil_help);
        // The oil help icon's clicks go to this activity's onClick.
        oilHelpIcon.setOnClickListener(this);
    }

    /**
     * Both outcomes finish the activity through toTimeLineActivity. Success reports the data
     * changed and the segment deleted. Failure shows a toast and reports it not deleted, leaving
     * isDataChanged as it was.
     */
    private void deleteSegment() {
        final ConfigTask task = new ConfigTask(this, segment.getSegment_id());
        BaseTask.TaskListener listener = new BaseTask.TaskListener() {
            @Override
            public void onSuccess(BaseTask task, Object result) {
                isDataChanged = true;
                isDeleted = true;
                toTimeLineActivity();
            }

            @Override
            public void onFailure(BaseTask task, Object result) {
                ToastUtils.makeText(DrivingDetailsActivity.this, "删除出错，请重试！", Toast.LENGTH_SHORT).show();
                isDeleted = false;
                toTimeLineActivity();
            }
        };
        task.setTaskListener(listener);
        task.setShowProgress(true);
        task.execute();
    }

    /**
     * A non-empty remark, as judged by UpdateAddrDialog.isEmptyString, is shown in place of the
     * raw address.
     */
    private void setAddressText(TextView view, String address, String remark) {
        String text = address;
        if (!UpdateAddrDialog.isEmptyString(remark)) {
            text = remark;
        }
        view.setText(text);
    }

    /**
     * Refreshes only one side, from the segment that onActivityResult has just replaced.
     */
    private void refreshAddress(boolean isStart) {
        if (isStart) {
            String address = segment.getStart_point().getAddress();
            String remark = segment.getStart_point().getRemark();
            setAddressText(startAddrText, address, remark);
        } else {
            String address = segment.getEnd_point().getAddress();
            String remark = segment.getEnd_point().getRemark();
            setAddressText(endAddrText, address, remark);
        }
    }

    private void bindSegmentData() {
        if (segment == null) {
            return;
        }
        // Any exception while binding is printed, and the fields not yet set keep their layout
        // defaults.
        try {
            setAddressText(startAddrText, segment.getStart_point().getAddress(), segment.getStart_point().getRemark());
            setAddressText(endAddrText, segment.getEnd_point().getAddress(), segment.getEnd_point().getRemark());
            distanceText.setText(MartinStringUtils.formatDecimal(segment.getDistance(), 1) + "km");
            long start = segment.getStart_time();
            // Start and end times are multiplied by 1000 before formatting, and both the duration
            // and the date line use the scaled values.
            start *= 1000;
            long end = segment.getEnd_time();
            end *= 1000;
            String duration = TimeUtils.formatDurationMinutes(end, start);
            timeText.setText(duration);
            scoreText.setText("" + (int) segment.getDriving_score());
            avgSpeedText.setText("" + (int) segment.getAvg_speed());
            maxSpeedText.setText("" + (int) segment.getMax_speed());
            // The ring shows oil wear against a fixed scale of 99. For example, a wear of 45 gives
            // 45/99 ≈ 0.45, and 120 is clamped to 99 and gives 1.0.
            int ratio = 99;
            float ratio2 = calcOilRatio(ratio, (int) segment.getOil_wear());
            scoreRing.setProgress(ratio2);
            oilText.setText("" + (int) segment.getOil_wear());
            oilRankText.setText("超越" + (int) segment.getOil_wear_rank() + "%的车主");
            String d = TimeUtils3.formatShortDate(start);
            String s = TimeUtils3.formatHourMinute(start);
            String e = TimeUtils3.formatHourMinute(end);
            dateText.setText(d + "  " + s + " - " + e);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onShare() {
        View shareView = findViewById(R.id.content_container);
        // The screenshot file is named from detailsDate, so shares of the same date reuse one file
        // name.
        String filePath = ScreenShotter.getScreenshotPath(TimeUtils3.formatDate(detailsDate) + "_details.jpg");
        ScreenShotConfig screenShotConfig = new ScreenShotConfig(shareView, filePath).setTitle("行驶数据统计").setBackgroundColor(-14275537);
        String title = ShareUtils.randomFuelSavingShareText();
        ShareContent content = new ShareContent(SharePage.ONROAD_EVENT, segment.getSegment_id(), title, "");
        ShareUtils.shareScreenshot(this, content, screenShotConfig, null);
        AnalyticsHelper.addEvent(this, "ONROAD_SHARE_DETAIL");
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The share button is added only when isShareEnabled allows it; the menu button is always
        // present.
        setRightButton(R.id.menuBtn, R.drawable.menu_setting_bg);
        if (isShareEnabled()) {
            addRightButton(R.id.shareBtn, R.drawable.share_button_bg);
        }

        Intent intent = getIntent();
        if (intent != null) {
            detailsDate = intent.getLongExtra(EXTRA_DETAILS_DATE, -1);
            Serializable serializable = intent.getSerializableExtra("segment");
            if (serializable != null && serializable instanceof Segment) {
                segment = (Segment) serializable;
            }
        }

        // Missing data leaves the screen before any view is bound or any listener is set.
        if (detailsDate <= 0 || segment == null) {
            onBackPressed();
            return;
        }
        setTitle("行车数据统计");
        bindViews();

        // Fills the address views ahead of bindSegmentData, whose try block fills them again.
        setAddressText(startAddrText, segment.getStart_point().getAddress(), segment.getStart_point().getRemark());
        setAddressText(endAddrText, segment.getEnd_point().getAddress(), segment.getEnd_point().getRemark());
        bindSegmentData();

        startAddrText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isStartPoint = true;
                toUpdateAddrDialog(true);
            }
        });

        endAddrText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isStartPoint = false;
                toUpdateAddrDialog(false);
            }
        });
        BaseScrollView scrollView = (BaseScrollView) findViewById(R.id.scroll_view);
        scrollView.setOnScrollChangedListener(this);
    }

    @Override
    protected Class getBackPage() {
        return TimeLineActivity.class;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null) {
            return;
        }
        // Only a result from the address dialog carrying the RESULT_DIALOG code is handled. The
        // segment is replaced even when nothing changed, but the screen is refreshed only when
        // is_data_changed is true.
        if (requestCode == REQUEST_ADDR && resultCode == OnRoadDialogActivity.RESULT_DIALOG) {
            segment = (Segment) data.getSerializableExtra("segment");
            boolean changed = data.getBooleanExtra("is_data_changed", false);
            if (!changed) {
                return;
            }
            isDataChanged = true;
            refreshAddress(isStartPoint);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.driving_details_activity;
    }

    @Override
    protected int getMenuColorType() {
        return 1;
    }

    @Override
    public void onBackPressed() {
        // When the screen was opened from a push, back goes through toTimeLineActivity, so the
        // timeline still receives the result extras.
        if (!isEnterFromPush()) {
            super.onBackPressed();
            return;
        }
        toTimeLineActivity();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_back_icon:
                toTimeLineActivity();
                break;
            case R.id.shareBtn:
                onShare();
                break;
            case R.id.menuBtn:
                // The three arrays are parallel: ids, icons and labels must keep the same length
                // and order. The chosen id comes back through onDialogClick.
                CustomDialogFragment.newInstance(true, new int[]{
                                R.id.setting_help, R.id.setting_del, R.id.setting_report},
                        new int[]{R.drawable.onroad_help_dialog_bg,
                                R.drawable.delete_dialog_bg,
                                R.drawable.onroad_report_dialog_bg},
                        new String[]{"帮助", "删除本段", "反馈报错"}).show(
                        getSupportFragmentManager(), "fragment_setting");
                break;
            case R.id.oil_help:
                AnalyticsHelper.addEvent(this, "ONROAD_DETAIL_OIL_HELP");
                RedirectUtils.openUrl(this, "http://m.app.example/oil.html", "help_title", 1);
            default:
                break;
        }
    }

    @Override
    public void onDialogClick(int id) {
        switch (id) {
            case R.id.setting_help:
                AnalyticsHelper.addEvent(this, "ONROAD_DETAIL_OIL_HELP");
                RedirectUtils.openUrl(this, "http://u.link.example/7i", "help_title", 1);
                break;
            case R.id.setting_report:
                startActivity(new Intent(this, OnRoadFeedbackActivity.class));
                break;
            case R.id.setting_del:
                // Deletion asks for confirmation first; only the positive button runs
                // deleteSegment.
                Dialog dialog = new AlertDialog.Builder(this)
                        .setTitle("删除本段数据")
                        .setMessage("您确定要删除吗")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                deleteSegment();
                                dialogInterface.dismiss();
                            }
                        })
                        .setNegativeButton("取消", null)
                        .create();
                Dialogs.applyDialogStyle(dialog);
                dialog.show();
                break;
        }
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        showTopDividerMomently();
    }

    /**
     * Always finishes with result code 31. The extras "segment" and "is_data_changed" use the same
     * keys that OnRoadDialogActivity defines for its results.
     */
    public void toTimeLineActivity() {
        Intent intent = new Intent(this, TimeLineActivity.class);
        intent.putExtra("segment", segment);
        intent.putExtra("is_data_changed", isDataChanged);
        intent.putExtra(EXTRA_DELETE_SEG, isDeleted);
        setResult(31, intent);
        finish();
    }

    /**
     * The parameter shadows the field; the caller has already stored the same value in
     * isStartPoint before calling.
     */
    public void toUpdateAddrDialog(boolean isStartPoint) {
        Intent intent = new Intent(this, UpdateAddrDialog.class);
        intent.putExtra("from", NAME);
        intent.putExtra("is_start_point", isStartPoint);
        intent.putExtra("segment", segment);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, REQUEST_ADDR);
        AnalyticsHelper.addEvent(this, "ONROAD_DETAIL_EDIT_ADDRESS");
    }

    @Override
    protected boolean showsTopDivider() {
        return false;
    }

    /**
     * Clamps wear to standard and returns a fraction between 0 and 1 for non-negative wear; the
     * float factor keeps the division from truncating to 0.
     */
    private float calcOilRatio(int standard, int wear) {
        if (wear > standard) {
            wear = standard;
        }
        return 1.0f * wear / standard;
    }
}
