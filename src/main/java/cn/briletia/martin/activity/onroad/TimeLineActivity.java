/*
 * Hosts the "on the road" timeline and switches between a day page and a week page. Both page
 * fragments are created once in onCreate, and the weeklyMode flag picks the visible one in
 * switchMode. The flag is restored after recreation and can be changed by a date tap or a new
 * intent. Page callbacks update the date label and the badge icon. The title-bar buttons lead to
 * sharing screenshots, the shake screen and a menu. Results come back from the guide (124), the
 * shake screen (123) and the update dialogs (result 31), and closeService tears the mode down.
 */
package cn.briletia.martin.activity.onroad;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.util.TextBadgeStyle;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.BaseActivity;
import cn.briletia.martin.activity.mainpage.MainActivity;
import cn.briletia.martin.activity.recorder.DrvRecorder;
import cn.briletia.martin.location.LocationCollector;
import cn.briletia.martin.model.ModelStore;
import cn.briletia.martin.model.ShareContent;
import cn.briletia.martin.model.beans.GlobalConfig;
import cn.briletia.martin.model.json.SharePage;
import cn.briletia.martin.service.onroad.ModeService;
import cn.briletia.martin.util.AppLogger;
import cn.briletia.martin.util.BitmapLoader;
import cn.briletia.martin.util.ConfigManager;
import cn.briletia.martin.util.DialogUtils;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.martin.util.ShareHelper;
import cn.briletia.martin.util.TimeUtils;
import cn.briletia.martin.util.TypefaceManager;
import cn.briletia.martin.util.analytics.Analytics;
import cn.briletia.martin.util.screenshot.ListScreenShotBuilder;
import cn.briletia.martin.util.screenshot.ScreenShotBuilder;
import cn.briletia.martin.util.screenshot.ScreenShotPath;
import cn.briletia.martin.widget.MenuDialogBuilder;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * Page fragments report their visible time through onPageTimeChanged, and menu picks arrive
 * through onMenuClick.
 */
public class TimeLineActivity extends BaseActivity implements OnMenuClickListener {
    /**
     * Preference key written as false once the guide screen returns; the first-access flag itself
     * is read from the intent extra, not from this preference.
     */
    public static final String FIRST_ACCESS_KEY = PrefKeys.getKey("PREF_TIMELINE_FIRST_ACCESS");
    /**
     * weeklyMode is true when the week page is shown; switchMode and every share and scroll call
     * branch on it.
     */
    private boolean firstAccess, weeklyMode = false;
    private ImageView badgeView;
    private TextView dateText;
    private ModelStore modelStore;
    private DayPageFragment dayPage;
    private WeekPageFragment weekPage;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_menu_bar_no_title;
    }

    @Override
    protected void initViews() {
        super.initViews();
        setTitle("在路上");
        setCustomTitleView(R.layout.view_onroad_title);

        // Share button.
        if (isShareEnabled()) {
            // The left slot holds the share button; it shows on both the day and week pages.
            addLeftButton(R.id.titlebar_left_button, R.drawable.selector_titlebar_close);
        }

        // Menu button.
        addRightButton(R.id.titlebar_right_button, R.drawable.selector_titlebar_menu);

        // Badge Button
        badgeView = createTitleBarImage(R.drawable.selector_onroad_bar_badge_zero);
        // The id lets onClick send badge taps to the shake screen.
        badgeView.setId(R.id.titlebar_message_button);
        addTitleBarView(badgeView);

        // Date Button
        dateText = (TextView) findViewById(R.id.tv_date);
        // A tap on the date label toggles between the day and week pages.
        dateText.setOnClickListener(this);
    }

    @Override
    protected Class getParentActivityClass() {
        return MainActivity.class;
    }

    @Override
    protected int getEnterAnimation() {
        return R.anim.fade_in_anim;
    }

    @Override
    protected int getExitAnimation() {
        return R.anim.slide_out_left_anim;
    }

    @Override
    protected int getTitleBarType() {
        return 1;
    }

    @Override
    protected boolean isFullScreen() {
        return false;
    }

    /**
     * The share button routes by mode; each share method returns without opening a dialog if its
     * page view is not ready.
     */
    private void shareCurrentPage() {
        if (weeklyMode) {
            shareWeekPage();
        } else {
            shareDayPage();
        }
    }

    /**
     * Builds two list screenshots of the day's driving list, both named after the page date: a
     * heading-only image (suffix _head) and a full list image (suffix _list).
     */
    private void shareDayPage() {
        if (!weeklyMode) {
            // The fragment's view can be null before it is attached, so sharing is silently
            // skipped then.
            View page = dayPage.getContentView();
            if (page == null || page.findViewById(R.id.lv_driving_details) == null)
                return;
            PullToRefreshListView listView = (PullToRefreshListView) page.findViewById(R.id.lv_driving_details);
            ListView shotlist = listView.getRefreshableView();
            long pageDate = dayPage.getPageDate();
            String slogan = weeklyMode ? ShareHelper.getWeekSlogan() : ShareHelper.getDaySlogan();
            ShareContent shareContent = new ShareContent(SharePage.ONROAD_TIME_LINE, pageDate, slogan, "");

            String shareHeadName, shareListName, title;
            shareHeadName = TimeUtils.toDateKey(pageDate);
            shareListName = TimeUtils.toDateKey(pageDate);
            title = TimeUtils.toShareDate(pageDate);

            ListScreenShotBuilder shareHeadBuilder = new ListScreenShotBuilder(shotlist, ScreenShotPath.getPath(shareHeadName + "_head.jpg"));
            // Item count 0 keeps list rows out of this image, leaving only the two titles.
            shareHeadBuilder.setShowHeader(false)
                    .setShowFooter(false)
                    .setItemCount(0)
                    .addTitle(title)
                    .addTitle("行驶数据统计")
                    .setTitleColor(0xff262c2f);
            ListScreenShotBuilder shareListBuilder = new ListScreenShotBuilder(shotlist, ScreenShotPath.getPath(shareListName + "_list.jpg"));
            shareListBuilder.setShowHeader(false)
                    .setShowFooter(false)
                    .addTitle(title)
                    .addTitle("行驶数据统计")
                    .setTitleColor(0xff262c2f);
            // When the page shows today, the list image starts at position 1 rather than 0.
            if(TimeUtils.isSameDay(pageDate, System.currentTimeMillis())){
                shareListBuilder.setStartPosition(1);
            }

            // The list image is passed before the heading image in the builder array.
            DialogUtils.showShareDialog(this, shareContent, new ScreenShotBuilder[]{shareListBuilder,shareHeadBuilder});
        }
    }

    /**
     * Shares one image of the week summary view, titled with the week's start and end dates and
     * filed under the start date's key; with no week data nothing happens.
     */
    private void shareWeekPage() {
        if (!weeklyMode || weekPage.isDataEmpty()) {
            return;
        }
        View page = weekPage.getContentView();
        if (page == null)
            return;
        View shotsummary = page.findViewById(R.id.ll_week_summary);
        if (shotsummary == null)
            return;

        long date = weekPage.getPageDate(), start, end;
        start = TimeUtils.getWeekStart(date);
        end = TimeUtils.getWeekEnd(date);

        String slogan = ShareHelper.getWeekSlogan();
        ShareContent shareContent = new ShareContent(SharePage.ONROAD_WEEK, start, slogan, "");

        String shareSummaryName = TimeUtils.toDateKey(TimeUtils.getWeekStart(date));
        String summaryTitle = TimeUtils.toShareDate(start) + " - " + TimeUtils.toShareDate(end);
        DialogUtils.showShareDialog(this, shareContent,
                new ScreenShotBuilder(shotsummary, ScreenShotPath.getPath(shareSummaryName + "_summary.jpg"))
                        .addTitle(summaryTitle)
                        .addTitle("行驶数据统计")
                        .setTitleColor(0xff262c2f));
        // Logged only on the path where the share dialog was shown.
        Analytics.onEvent(this, "ONROAD_SHARE_WEEKLY");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both fragments get the same intent extras, so toggling modes reuses these instances
        // instead of rebuilding them.
        modelStore = ModelStore.getInstance(this);
        firstAccess = getIntent().getBooleanExtra("EXTRA_FIRST_ACCESS", false);
        weeklyMode = getIntent().getBooleanExtra("EXTRA_WEEKLY_SUMMARY", false);
        dayPage = (DayPageFragment) DayPageFragment.instantiate(this, DayPageFragment.class.getName(), getIntent().getExtras());
        weekPage = (WeekPageFragment) WeekPageFragment.instantiate(this, WeekPageFragment.class.getName(), getIntent().getExtras());

        // After recreation the saved mode overrides the intent extra, so the page the user last
        // had stays in place.
        if (savedInstanceState != null) {
            weeklyMode = savedInstanceState.getBoolean("key_weekly_mode");
        }

        // Runs after weeklyMode is final, so the right fragment and title are installed first.
        switchMode();
        // On first access the GPS prompt is deferred; onActivityResult for request 124 runs it
        // after the guide closes.
        if (firstAccess) {
            startActivityForResult(new Intent(this, TimeLineGuideActivity.class), 124);
        } else checkGpsEnabled();

        // Move to the date specified in Extras.
        long date = getIntent().getLongExtra("EXTRA_DATE", -1);
        // Only positive dates scroll here, and the scroll is posted 200 ms later instead of
        // running during onCreate.
        if (date > 0) {
            badgeView.postDelayed(new ScrollToDateRunnable(this, date), 200);
        }
    }

    /**
     * Shows a prompt only when the GPS provider is off; the positive button is handled by
     * GpsEnableListener, and cancel just dismisses.
     */
    private void checkGpsEnabled() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("\"在路上\"功能需要开启此服务")
                    .setTitle("\"GPS\"未开启")
                    .setPositiveButton("开启", new GpsEnableListener(this));

            builder.setNegativeButton("取消", null);
            Dialog dialog = builder.create();
            DialogUtils.setupDialog(dialog);
            dialog.show();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the read in onCreate, using the same key.
        outState.putBoolean("key_weekly_mode", weeklyMode);
    }

    /**
     * Forwards to whichever page is active; the other page is not scrolled.
     */
    private void scrollToDate(long date) {
        if (weeklyMode) {
            weekPage.scrollToDate(date);
        } else {
            dayPage.scrollToDate(date);
        }
    }

    /**
     * The chosen fragment goes to the root container with slide-in and slide-out animations. The
     * title and the visible left button are reset on every switch.
     */
    private void switchMode() {
        TimeLinePageFragment active = (weeklyMode ? weekPage : dayPage);
        setLeftButtonVisible(true);
        i().a().a(R.anim.slide_in_right_anim, R.anim.slide_out_left_anim).b(R.id.root, active).a();
        setTitle(weeklyMode ? "周统计" : "在路上");
        if (weeklyMode) Analytics.onEvent(this, "ONROAD_TO_WEEKLY");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 124 is handled whatever the result code or data. It clears the first-access
        // preference, runs the deferred GPS check and scrolls to the current time.
        if (requestCode == 124) { // From timeline guide activity.
            firstAccess = false;
            checkGpsEnabled();
            PreferenceUtils.putBoolean(FIRST_ACCESS_KEY, false);
            scrollToDate(System.currentTimeMillis());
        } else if (data != null) {
            // Result code 31 is checked before the request code, so any non-null result with code
            // 31 goes to the day page.
            if (resultCode == 31) {  // From the update dialogs.
                dayPage.handleResult(data);
            } else if (requestCode == 123) { // From ShakeActivity
                // A missing date falls back to 0 before the badge lookup.
                long date = data.getLongExtra("extra_page_date", 0);
                updateBadgeForDate(date);
            }
        }
    }

    @Override
    public void onPageTimeChanged(long timeStamp) {
        AppLogger.debug("onPageTimeChanged  = "+ TimeUtils.toDisplayDate(timeStamp));
        String text = null;
        if (weeklyMode) {
            long start = TimeUtils.getWeekStart(timeStamp);
            long end = TimeUtils.getWeekEnd(timeStamp);
            text = TimeUtils.toDisplayDate(start) + " - " + TimeUtils.toDisplayDate(end);
        } else {
            // getDayOfWeek must return 0..6, because it indexes a seven-character string whose
            // first character is used for index 0.
            text = TimeUtils.toDisplayDate(timeStamp) + " 周" + "日一二三四五六".charAt(TimeUtils.getDayOfWeek(timeStamp));
            updateBadgeForDate(timeStamp);
        }

        if (text != null) {
            dateText.setText(text);
        }
    }

    /**
     * Reads the count for that date from ModelStore and redraws the badge.
     */
    public void updateBadgeForDate(long date) {
        int number = modelStore.getBadgeCount(date);
        updateBadge(number);
    }

    /**
     * Clamps the count to 0..9 before drawing, so 12 shows as 9 and -3 as 0; a zero count uses the
     * separate zero icon.
     */
    private void updateBadge(int num) {
        int max = 9;
        num = (num > max ? max : num);
        num = (num <= 0 ? 0 : num);
        int icon = (num == 0 ? R.drawable.selector_onroad_bar_badge_zero
                : R.drawable.selector_onroad_bar_badge);

        Typeface typeface = TypefaceManager.getInstance(this).getTypeface("Impact.ttf");
        Bitmap bitmap = BitmapLoader.createBadge(this, icon, new TextBadgeStyle(0.793f, 0.285f, 0.9f, 0.688f)
                .setTypeface(typeface)
                .setText(num + ""));

        // The previous badge bitmap is recycled before the new one is set, and any exception from
        // recycling is ignored.
        Drawable dable = badgeView.getDrawable();
        if (dable instanceof BitmapDrawable) {
            try {
                ((BitmapDrawable) dable).getBitmap().recycle();
            } catch (Exception e) {
            }
        }
        badgeView.setImageBitmap(bitmap);
    }

    // Events.
    @Override
    public void onClick(View view) {
        // Click ids from initViews are handled here; any other id goes to BaseActivity.
        switch (view.getId()) {
            case R.id.tv_date:  // Date text button
                weeklyMode = !weeklyMode;
                switchMode();
                break;
            case R.id.titlebar_right_button:  // Menu button.
                showMenu();
                break;
            case R.id.titlebar_left_button:  // Share button
                shareCurrentPage();
                break;
            case R.id.titlebar_message_button: // Shake button
                Analytics.onEvent(this, "ONROAD_PK");
                Intent intent = new Intent(this, ShakeActivity.class);
                // The shake screen always gets the day page's date, even in week mode; its result
                // (request 123) refreshes the badge for the date it returns.
                intent.putExtra("extra_page_date", dayPage.getPageDate());
                AppLogger.info("pagedate from is : "+TimeUtils.toDateKey(dayPage.getPageDate()));
                startActivityForResult(intent, 123);
                break;
            default:
                super.onClick(view);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A null intent is ignored. The mode switches only when the extra is present and differs,
        // so an unchanged mode causes no fragment swap.
        super.onNewIntent(intent);
        if (intent == null) {
            return;
        }

        if (intent.hasExtra("EXTRA_WEEKLY_SUMMARY")) {
            boolean weeklySummary = intent.getBooleanExtra("EXTRA_WEEKLY_SUMMARY", false);
            if (weeklySummary != weeklyMode) {
                weeklyMode = weeklySummary;
                switchMode();
            }
        }

        long date = intent.getLongExtra("EXTRA_DATE", -1);
        // Unlike onCreate, a date of 0 is accepted here, and the scroll runs at once.
        if (date >= 0) {
            scrollToDate(date);
        }
    }

    /**
     * The id, icon and label arrays are parallel by index, so each entry has to be changed in all
     * three together.
     */
    private void showMenu() {
        MenuDialogBuilder.create(true,
                new int[]{R.id.minus, R.id.help, R.id.feedback, R.id.recorder},
                new int[]{R.drawable.selector_menu_menu_close, R.drawable.selector_menu_help, R.drawable.selector_menu_feedback, R.drawable.selector_menu_recorder},
                new String[]{"关闭服务", "帮助", "反馈报错", "行车记录仪"}).a(i(), "fragment_setting");
    }

    @Override
    public void onMenuClick(int id) {
        // Ids from showMenu's array are handled here; the close entry only asks for confirmation,
        // and CloseServiceListener is given this activity.
        switch (id) {
            case R.id.minus:
                Dialog dialog = new AlertDialog.Builder(this)
                        .setTitle("关闭\"在路上\"")
                        .setMessage("您确定要关闭\"在路上\"模式吗")
                        .setPositiveButton("确定", new CloseServiceListener(this))
                        .setNegativeButton("取消", null)
                        .create();
                DialogUtils.setupDialog(dialog);
                dialog.show();
                break;
            case R.id.feedback:
                Analytics.onEvent(this, "ONROAD_FEEDBACK");
                Intent intent = new Intent(this, OnRoadFeedbackActivity.class);
                startActivity(intent);
                break;
            case R.id.help:
                Analytics.onEvent(this, "ONROAD_HELP");
                String Url = "http://links.example/7i";
                RedirectUtils.redirect(this, Url, "help_title", 1);
                break;
            case R.id.recorder:
                Analytics.onEvent(this, "ONROAD_RECORDER_FROM_MENU");
                startActivity(new Intent(this, DrvRecorder.class));
                break;
        }
    }

    /**
     * Order of teardown: log the event, stop ModeService, set the saved config's onroad status to
     * 0, stop location collection, then open the start page with clear-top and finish.
     */
    final void closeService() {
        Analytics.onEvent(this, "ONROAD_CLOSE");

        // Stop the service and update the config.
        stopService(new Intent(this, ModeService.class));

        GlobalConfig config = ConfigManager.getInstance(this).getConfig();
        if (config != null) {
            config.setOnroad_status(0);
        }
        ConfigManager.getInstance(this).saveConfig(config);

        LocationCollector.getInstance(this).stop();

        Intent close = new Intent(this, OnRoadStartPage.class);
        close.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(close);
        finish();
    }
}
