/*
 * Shows driving records either as a per-day timeline or as a weekly summary, and lets the user
 * switch between them by tapping the date label. init reads the intent extras to choose the
 * starting mode and builds both fragments from the same extras. switchFragment then puts the
 * active one in the container. That fragment reports page changes through onPageTimeChanged, which
 * rewrites the date label and, in daily mode, the shake badge. The weeklyMode flag is state shared
 * by every path: it decides which fragment, share routine and date format apply. It is saved on
 * recreation and written back into the intent in onCreate, so init picks it up again.
 */
package cn.briletia.martin.activity.life.onroad;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import cn.briletia.common.AppContext;
import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.util.BitmapUtil;
import cn.briletia.common.util.FileUtils;
import cn.briletia.common.util.Logger;
import cn.briletia.common.util.TimeUtils3;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.core.R;
import cn.briletia.martin.activity.base.OldBaseFrameActivity;
import cn.briletia.martin.activity.life.recorder.DrvRecorder;
import cn.briletia.martin.driving.PowerSettings;
import cn.briletia.martin.model.beans.GlobalConfig;
import cn.briletia.martin.model.beans.ShareContent;
import cn.briletia.martin.model.beans.SharePage;
import cn.briletia.martin.mvp.presenter.MainActivity;
import cn.briletia.martin.service.onroad.ModeService;
import cn.briletia.martin.service.onroad.location.LocationCollector;
import cn.briletia.martin.util.Dialogs;
import cn.briletia.martin.util.FontManager;
import cn.briletia.martin.util.PermissionDialog;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.martin.util.RemoteConfig;
import cn.briletia.martin.util.ShareUtils;
import cn.briletia.martin.util.analytics.AnalyticsHelper;
import cn.briletia.martin.util.screenshot.ListScreenshotBuilder;
import cn.briletia.martin.util.screenshot.ScreenShotConfig;
import cn.briletia.martin.util.screenshot.ScreenShotter;
import cn.briletia.martin.widget.CustomDialogFragment;
import permissions.dispatcher.PermissionRequest;

/**
 * Hosts two swappable fragments, a toolbar with share, menu and shake buttons, and the location
 * permission callbacks.
 */
public class TimeLineActivity extends OldBaseFrameActivity implements TimeScrollFragment.OnPageTimeChangedListener {

    /**
     * Bundle key that carries weeklyMode across activity recreation.
     */
    public static final String KEY_WEEKLY_MODE = "key_weekly_mode";

    /**
     * Boolean extra; when true the screen opens, or on a new intent switches, to the weekly
     * summary.
     */
    public static final String EXTRA_WEEKLY_SUMMARY = "EXTRA_WEEKLY_SUMMARY";
    /**
     * Boolean extra; when true init shows the guide screen first and defers the GPS check until it
     * returns.
     */
    public static final String EXTRA_FIRST_ACCESS = "EXTRA_FIRST_ACCESS";
    /**
     * Millisecond timestamp to scroll to. init ignores values of 0 or below, but onNewIntent only
     * ignores negative ones, so 0 still scrolls there.
     */
    public static final String EXTRA_DATE = "EXTRA_DATE";
    public static final String EXTRA_CHECK_GPS_NEEDED = "EXTRA_CHECK_GPS_NEEDED";

    /**
     * Written false once the guide screen returns in onActivityResult.
     */
    public static final String PREF_TIMELINE_FIRST_ACCESS = PrefKeys.buildKey("PREF_TIMELINE_FIRST_ACCESS");

    /**
     * Request codes used to tell results apart in onActivityResult.
     */
    public final static int REQUEST_SHAKE = 123;
    public final static int REQUEST_GUIDE = 124;

    private ImageView shakeImageView;
    private TextView dateTextView;

    private TimeLineFragment timeLineFragment;
    private WeeklySummaryFragment weeklySummaryFragment;

    private boolean firstAccess;
    private boolean weeklyMode = false;

    /**
     * Source of the per-day shake counts drawn on the badge.
     */
    private PowerSettings shakeDataManager;

    /**
     * Stops the on-road service and syncs status 0 to the remote config. It then starts the
     * location collector again and returns to the start page, clearing activities above it before
     * finishing this one.
     */
    private void stopOnRoadMode() {
        AnalyticsHelper.addEvent(this, "ONROAD_CLOSE");

        stopService(new Intent(this, ModeService.class));

        GlobalConfig config = RemoteConfig.getInstance().getConfig();
        config.setOnroad_status(0);
        RemoteConfig.getInstance().applyAndSync(config);

        LocationCollector.getInstance(this).start();

        Intent intent = new Intent(this, OnRoadStartPage.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Shares the daily timeline as two screenshots of its list: the first row alone, and the rest
     * of the list.
     */
    private void shareTimeLine() {
        if (weeklyMode) {
            // 日统计和周统计的分享功能分离
            return;
        }

        View v = timeLineFragment.getCenterView();
        // Returns without sharing when the fragment has no current page or the page has no
        // timeline list yet.
        if (v == null || v.findViewById(R.id.lv_timeline) == null) {
            return;
        }
        ListView lv = ((ListView) v.findViewById(R.id.lv_timeline));
        long date = timeLineFragment.getPageTime();
        // The guard above means weeklyMode is false here, so the mileage share text is the one
        // picked.
        final String shareTitle = weeklyMode ? ShareUtils.randomDrivingAssistantShareText() : ShareUtils.randomMileageShareText();
        final ShareContent content = new ShareContent(SharePage.ONROAD_TIME_LINE, date, shareTitle, "");
        String fileName = TimeUtils3.formatFileDate(date);
        final String dateStr = TimeUtils3.formatDate(date);

        // builder1 captures only list position 0, saved with a "_head" suffix; builder2 captures
        // the list, saved with a "_list" suffix. Both use the page date in the file name.
        ListScreenshotBuilder builder1 = new ListScreenshotBuilder(lv, ScreenShotter.getScreenshotPath(fileName + "_head.jpg"));
        builder1.setIncludeHeader(false).setIncludeFooter(false).includePosition(0)
                .setTitle(dateStr)
                .setTitle("行驶数据统计")
                .setBackgroundColor(0xFF262C2F);
        ListScreenshotBuilder builder2 = new ListScreenshotBuilder(lv, ScreenShotter.getScreenshotPath(fileName + "_list.jpg"));
        builder2.setIncludeHeader(false).setIncludeFooter(false)
                .setTitle(dateStr)
                .setTitle("行驶数据统计")
                .setBackgroundColor(0xFF262C2F);

        // When the page shows today, position 0 is left out of the list image, so it appears only
        // in the head image.
        if (TimeUtils3.isSameDay(date, System.currentTimeMillis())) {
            builder2.excludePosition(0);
        }

        // The list screenshot is passed before the head screenshot.
        ShareUtils.shareTwoScreenshots(this, content, new ScreenShotConfig[]{builder2, builder1});
    }

    /**
     * Shares the weekly summary as one screenshot of its list view, titled with the week's date
     * range.
     */
    private void shareWeekly() {
        if (!weeklyMode) {
            // 日统计和周统计的分享功能分离
            return;
        }

        // Sharing is skipped while the fragment is still loading its data.
        if (weeklySummaryFragment.isLoading()) {
            // Data loading, cannot share
            return;
        }

        View v = weeklySummaryFragment.getCenterView();
        if (v == null)
            return;
        View weekly = v.findViewById(R.id.weekly_list);
        if (weekly == null)
            return;

        long date = weeklySummaryFragment.getPageTime();
        // The week's bounds come from the page time. The share content, the file name and the
        // title are all keyed on the week start, so every page inside one week produces the same
        // file name.
        final long dateStart = TimeUtils3.getWeekStart(date);
        final long dateEnd = TimeUtils3.getWeekEnd(date);
        final String shareTitle = ShareUtils.randomDrivingAssistantShareText();
        final ShareContent content = new ShareContent(SharePage.ONROAD_WEEK, dateStart, shareTitle, "");
        String fileName = ScreenShotter.getScreenshotPath(TimeUtils3.formatFileDate(TimeUtils3.getWeekStart(date)) + "_summary.jpg");
        String dateStr = TimeUtils3.formatDate(dateStart) + " - " + TimeUtils3.formatDate(dateEnd);
        ScreenShotConfig config = new ScreenShotConfig(weekly, fileName)
                .setTitle(dateStr)
                .setTitle("行驶数据统计")
                .setBackgroundColor(0xFF262C2F);
        ShareUtils.shareScreenshot(this, content, config, null);
        // The analytics event is recorded only after the share call has been made.
        AnalyticsHelper.addEvent(this, "ONROAD_SHARE_WEEKLY");
    }

    /**
     * Only the fragment for the current mode is moved; the other keeps its own date.
     */
    private void scrollToDate(long date) {
        if (weeklyMode) {
            weeklySummaryFragment.setDate(date);
        } else {
            timeLineFragment.setDate(date);
        }
    }


    /**
     * Clamps the count to 0..9, so 15 shows 9 and -2 shows 0. A count of 0 uses the _0 icon and
     * any other uses the _1 icon. The digit is drawn onto the icon with the Impact font.
     */
    private void setShakeBadge(int count) {
        if (count > 9) { // Max 9
            count = 9;
        }
        if (count <= 0) {
            count = 0;
        }
        int drawableId = R.drawable.wz_left_navi_shake_1;
        if (count == 0) {
            drawableId = R.drawable.wz_left_navi_shake_0;
        }
        // Load impact font.
        Typeface tf = FontManager.getInstance(this).getTypeface("Impact.ttf");
        // Draw text on bitmap
        Bitmap bitmap = BitmapUtil.drawText(this, drawableId,
                new BitmapUtil.TextOverlay(0.793f, 0.285f, 0.9f, 0.688f).setTypeface(tf)
                        .setText("" + count));
        // Recycling old bitmap.
        Drawable old = shakeImageView.getDrawable();
        // The bitmap behind the previous badge is recycled before the new one is set. Any
        // exception from recycling is swallowed.
        if (old instanceof BitmapDrawable) {
            try {
                ((BitmapDrawable) old).getBitmap().recycle();
            } catch (Exception e) {
            }
        }
        // Use bitmap.
        shakeImageView.setImageBitmap(bitmap);
    }

    /**
     * The id, icon and label arrays are parallel by index. The id of the tapped entry comes back
     * through onDialogClick.
     */
    private void showMenuDialog() {
        CustomDialogFragment.newInstance(true,
                new int[]{R.id.dialog_onroad_setting_stop, R.id.dialog_onroad_setting_help, R.id.dialog_onroad_setting_feedback, R.id.onroad_recorder}
                , new int[]{R.drawable.nm_left_navi_stop, R.drawable.nm_left_navi_help, R.drawable.nm_left_navi_feedback, R.drawable.nm_left_navi_video},
                new String[]{"关闭服务", "帮助", "反馈报错", "行车记录仪"}).show(getSupportFragmentManager(), "fragment_setting");
    }


    /**
     * Replaces the container with the fragment for the current mode, using a flip animation. It
     * also sets the title and hides the bottom centre button in weekly mode.
     */
    private void switchFragment() {
        TimeScrollFragment fragment = weeklyMode ? weeklySummaryFragment : timeLineFragment;
        setBottomCenterButtonVisible(!weeklyMode);

        this.getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.flip_back_in, R.anim.flip_back_out)
                .replace(R.id.container, fragment)
                .commit();

        setTitle(weeklyMode ? "周统计" : "在路上");
        if (weeklyMode) {
            // The analytics event fires only when entering weekly mode, not when leaving it.
            AnalyticsHelper.addEvent(this, "ONROAD_TO_WEEKLY");
        }
    }

    /**
     * True for null or a zero-length string; a string of spaces counts as non-empty.
     */
    public static boolean isEmptyString(String s) {
        return s == null || s.length() == 0;
    }

    @Override
    protected int getTitleMode() {
        return 1;
    }

    protected boolean isCustomTitleEnabled() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_on_road_timeline;
    }

    /**
     * Must run after initViews, because the delayed scroll is posted through shakeImageView.
     */
    void init() {
        shakeDataManager = PowerSettings.getInstance(this);

        firstAccess = getIntent().getBooleanExtra(EXTRA_FIRST_ACCESS, false);
        weeklyMode = getIntent().getBooleanExtra(EXTRA_WEEKLY_SUMMARY, false);

        // Both fragments receive the same intent extras, so each sees EXTRA_DATE and the mode
        // flag.
        timeLineFragment = (TimeLineFragment) TimeLineFragment.instantiate(this,
                TimeLineFragment.class.getName(), getIntent().getExtras());
        weeklySummaryFragment = (WeeklySummaryFragment) WeeklySummaryFragment.instantiate(this,
                WeeklySummaryFragment.class.getName(), getIntent().getExtras());

        // Runs after both fragments exist, because it picks one of them by weeklyMode.
        switchFragment();

        // On first access the GPS check waits for the guide result. Otherwise it runs right away.
        if (firstAccess) {
            startActivityForResult(new Intent(this, TimeLineGuideActivity.class), REQUEST_GUIDE);
        } else {
            checkGpsEnabled();
        }

        // -1 marks a missing date. The scroll is posted 200 ms later, because the fragment
        // transaction just committed runs asynchronously and must attach before setDate is called.
        final long date = getIntent().getLongExtra(EXTRA_DATE, -1);
        if (date > 0) {
            shakeImageView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollToDate(date);
                }
            }, 200);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        setTitle("在路上");
        setBottomLayout(R.layout.view_time_line_bottom);

        // The share button is added only when isShareEnabled allows it. Without it, onShare cannot
        // be reached from the toolbar.
        if (isShareEnabled()) {
            addRightButton(R.id.share, R.drawable.nm_right_share_white);
        }

        addMenuButton(R.id.feedback, R.drawable.nm_right_menu);

        // The shake icon gets the id R.id.shake so that onClick can route taps on it.
        shakeImageView = createNavImageView(R.drawable.wz_left_navi_shake_0);
        shakeImageView.setId(R.id.shake);
        addLeftView(shakeImageView);

        dateTextView = (TextView) findViewById(R.id.date);
        // Taps on the date label toggle between daily and weekly mode in onClick.
        dateTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.shake: {
                AnalyticsHelper.addEvent(this, "ONROAD_PK");
                Intent intent = new Intent(this, ShakeActivity.class);
                // Sends the timeline page time to the shake screen. The same extra name is read
                // back in onActivityResult to refresh the badge.
                intent.putExtra("extra_page_date", timeLineFragment.getPageTime());
                Logger.warn("pagedate from is : " + TimeUtils3.formatFileDate(timeLineFragment.getPageTime()));
                startActivityForResult(intent, REQUEST_SHAKE);
                break;
            }
            case R.id.share:
                onShare();
                break;
            case R.id.feedback:
                showMenuDialog();
                break;
            case R.id.date:
                // Flips the mode and swaps fragments. The new fragment then reports its page time,
                // which relabels the date.
                weeklyMode = !weeklyMode;
                switchFragment();
                break;
            default:
                super.onClick(view);
        }
    }


    /**
     * Switches mode only when the extra is present and differs from the current mode, so an
     * unchanged mode does not replay the flip animation.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent == null)
            return;
        if (intent.hasExtra(EXTRA_WEEKLY_SUMMARY)) {
            boolean ws = intent.getBooleanExtra(EXTRA_WEEKLY_SUMMARY, false);
            if (ws != weeklyMode) {
                weeklyMode = ws;
                switchFragment();
            }
        }
        long date = intent.getLongExtra(EXTRA_DATE, -1);
        if (date < 0) {
            return;
        }
        scrollToDate(date);
    }

    @Override
    public void onPageTimeChanged(long pageTime) {
        Logger.debug("onPageTimeChanged  = " + TimeUtils3.formatShortDate(pageTime));
        String date;
        if (weeklyMode) {
            date = TimeUtils3.formatShortDate(TimeUtils3.getWeekStart(pageTime)) + " - "
                    + TimeUtils3.formatShortDate(TimeUtils3.getWeekEnd(pageTime));
        } else {
            date = TimeUtils3.formatShortDate(pageTime) + " 周" + "日一二三四五六"
                    .charAt(TimeUtils3.getDayOfWeek(pageTime));
            // The shake badge is refreshed only in daily mode.
            initShakeNum(pageTime);
        }
        if (date == null) {
            return;
        }
        dateTextView.setText(date);
    }

    /**
     * Reads the stored shake count for the given time and redraws the badge.
     */
    public void initShakeNum(long time) {
        setShakeBadge(shakeDataManager.getShakeCount(time));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_GUIDE) {
            firstAccess = false;
            checkGpsEnabled();
            PreferenceUtils.putBoolean(PREF_TIMELINE_FIRST_ACCESS, false);
            scrollToDate(System.currentTimeMillis());
            return;
        }
        // Every remaining case needs the returned intent, so a null one ends here.
        if (data == null)
            return;
        // A result code of 31 from any request is passed to the timeline fragment as a segment
        // edit, ahead of the shake check.
        if (resultCode == 31) {
            timeLineFragment.onSegmentEdited(data);
        } else if (requestCode == REQUEST_SHAKE) { // Restore shake count.
            // Redraws the badge for the date returned by the shake screen, or time 0 if that extra
            // is missing.
            initShakeNum(data.getLongExtra("extra_page_date", 0));
        }
    }


    private void onShare() {
        if (weeklyMode) {
            shareWeekly();
        } else {
            shareTimeLine();
        }
    }

    /**
     * Prompts only when the GPS provider is off. The positive button opens location settings, or
     * shows a toast when no activity can handle that intent. The negative button just closes the
     * dialog.
     */
    private void checkGpsEnabled() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("\"在路上\"功能需要开启此服务")
                    .setTitle("\"GPS\"未开启")
                    .setPositiveButton("开启", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            } catch (ActivityNotFoundException e) {
                                ToastUtils.makeText(TimeLineActivity.this, "请手动开启GPS功能", Toast.LENGTH_SHORT).show();
                            }
                            dialog.dismiss();
                        }
                    });
            builder.setNegativeButton("取消", null);

            Dialog dlg = builder.create();
            Dialogs.applyDialogStyle(dlg);
            dlg.show();
        }
    }


    @Override
    public void onDialogClick(int id) {
        switch (id) {
            case R.id.dialog_onroad_setting_help:
                AnalyticsHelper.addEvent(this, "ONROAD_HELP");
                RedirectUtils.openUrl(this, "http://short.example/7i", "help_title", 1);
                break;
            case R.id.dialog_onroad_setting_feedback:
                AnalyticsHelper.addEvent(this, "ONROAD_FEEDBACK");
                startActivity(new Intent(this, OnRoadFeedbackActivity.class));
                break;
            // Stopping the mode needs confirmation first; stopOnRoadMode runs only on the positive
            // button.
            case R.id.dialog_onroad_setting_stop:
                Dialog dlg = new AlertDialog.Builder(this)
                        .setTitle("关闭\"在路上\"")
                        .setMessage("您确定要关闭\"在路上\"模式吗")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                stopOnRoadMode();
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("取消", null).create();
                Dialogs.applyDialogStyle(dlg);
                dlg.show();
                break;
            case R.id.onroad_recorder:{
                AnalyticsHelper.addEvent(this, "ONROAD_RECORDER_FROM_MENU");
                startActivity(new Intent(this, DrvRecorder.class));
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the mode and writes it back into the intent, because init reads the mode from
        // the intent extra and not from this field.
        if (savedInstanceState != null) {
            weeklyMode = savedInstanceState.getBoolean(KEY_WEEKLY_MODE);
            getIntent().putExtra(EXTRA_WEEKLY_SUMMARY, weeklyMode);
        }
        // Starts the location permission flow. Its outcomes come back through
        // onRequestPermissionsResult and the rationale, denied and never-ask callbacks below.
        TimeLinePagePermissions.requestLocationWithCheck(this);
    }

    @Override
    protected Class getBackPage() {
        return MainActivity.class;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to the permission helper, which dispatches to the callbacks below.
        TimeLinePagePermissions.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the mode so onCreate can restore it after recreation.
        outState.putBoolean(KEY_WEEKLY_MODE, weeklyMode);
    }

    /**
     * Proceeds with the request when the user accepts. Cancelling cancels the request and also
     * closes the screen.
     */
    void onShowRationale(final PermissionRequest request) {
        PermissionDialog.showPermissionDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                request.proceed();
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                request.cancel();
                finish();
            }
        }, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * The screen cannot continue without location, so denial shows a message and finishes.
     */
    void onPermissionDenied() {
        ToastUtils.makeToast(AppContext.getContext(), "在路上功能需要您授予定位权限").show();
        finish();
    }

    /**
     * Offers the app settings page, opened with request code 101. Cancelling is handled the same
     * as a denial and closes the screen.
     */
    void onNeverAskAgain() {
        PermissionDialog.showPermissionDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FileUtils.openAppSettingsForResult(TimeLineActivity.this, 101);
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onPermissionDenied();
            }
        }, Manifest.permission.ACCESS_FINE_LOCATION);
    }
}
