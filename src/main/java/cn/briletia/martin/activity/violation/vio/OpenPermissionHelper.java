/*
 * Decides when to show two guides and opens the settings page one of them points to. One guide
 * asks the user to enable notifications. The other sends the user to a vendor settings page to
 * grant auto-start or association-start permission. Throttling state is kept in preferences as
 * timestamps, where a value of 0 or less means never, and resetGuideState clears it; the singleton
 * also holds an in-memory dismissed flag. getPermissionConfig builds, on first use and from
 * Build.BRAND, the intent, the settings package and the permission type for the device, and both
 * shouldShowPermissionGuide and openPermissionPage read it. Opening the page reports success or
 * failure to ServiceLogger and falls back to a web page if the intent cannot be started.
 */
package cn.briletia.martin.activity.violation.vio;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Method;

import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.util.AppInfoUtils;
import cn.briletia.martin.Application;
import cn.briletia.martin.activity.web.WebViewActivity;
import cn.briletia.martin.model.beans.violation.vio.GuidePermissionConfig;
import cn.briletia.martin.model.repo.ReportLogsRepo;
import cn.briletia.martin.mvp.presenter.violation.ViolationPresenter;
import cn.briletia.martin.servicelog.ServiceLogger;
import cn.briletia.martin.util.NotificationUtils;

public class OpenPermissionHelper {

    public enum NotifyGuidePosition {
        AT_SPLASH,  //引导出现在开屏页
        AT_VIOLATION_LIST;      //引导出现在违章列表
    }

    public enum GuidePermissionType {
        AUTO_START,     //自启动权限
        RELATION_START  //关联启动权限
    }

    public enum GuidePermissionBrand {
        VIVO,
        OPPO,
        HUAWEI,
        HONOR,
        SAMSUNG,
        MEIZU;

        /**
         * Matches a brand string against the constant names ignoring case and returns null for any
         * brand not listed; isBrandSupported depends on that null.
         */
        public static GuidePermissionBrand valuesOf(String name) {
            for (GuidePermissionBrand value : GuidePermissionBrand.values()) {
                if (value.toString().equalsIgnoreCase(name)) {
                    return value;
                }
            }
            return null;
        }
    }

    public enum FlymeVersionOfMeizu {
        FLYME_6,
        FLYME_5,
        FLYME_4,
        OTHERS
    }

    public enum SamsungSeries {
        S_SERIES,
        NOTE_SERIES,
        A_SERIES
    }

    /**
     * Built once on first use and then reused for the life of the singleton.
     */
    private GuidePermissionConfig permissionConfig;
    /**
     * Kept only in memory, so a dismissal lasts until the process ends.
     */
    private boolean notifyGuideDismissed;
    private static Context appContext;

    private static final String shouldExpandGuideViewKey = PrefKeys.buildKey("key_is_should_expand_guide_view");
    private static final String notifyGuideSplashTimeKey = PrefKeys.buildKey("key_notify_guide_last_show_time_in_splash");
    private static final String notifyGuideListClickTimeKey = PrefKeys.buildKey("key_notify_guide_last_click_time_in_violation_list");
    private static final String permissionGuideClickTimeKey = PrefKeys.buildKey("key_permission_guide_last_click_time");
    private static final String appUpgradeTimeKey = PrefKeys.buildKey("key_app_upgrade_time");

    private static OpenPermissionHelper instance = null;

    public static OpenPermissionHelper getInstance() {
        if (instance == null) {
            synchronized (OpenPermissionHelper.class) {
                if (instance == null) {
                    // The application context is captured together with the first instance and
                    // later used for the package-installed check.
                    appContext = Application.getAppContext();
                    instance = new OpenPermissionHelper();
                }
            }
        }
        return instance;
    }

    /*重置引导相关状态*/
    public void resetGuideState() {
        // Zero timestamps make both throttled checks treat the guides as never shown, so the
        // guides become due again at once.
        PreferenceUtils.putLong(notifyGuideSplashTimeKey, 0L);//开屏页引导上次出现时间
        PreferenceUtils.putLong(notifyGuideListClickTimeKey, 0L);//消息推送引导上次点击时间
        PreferenceUtils.putLong(permissionGuideClickTimeKey, 0L);//权限引导上次点击时间
        // The upgrade time starts the 7-day wait that shouldShowPermissionGuide applies before the
        // first association-start guide.
        PreferenceUtils.putLong(appUpgradeTimeKey, System.currentTimeMillis());

        // Makes the next consumeExpandGuideFlag call return true.
        PreferenceUtils.putBoolean(shouldExpandGuideViewKey, true);//设置引导展开标志
        PreferenceUtils.putLong(ViolationPresenter.KEY_LAST_TIME, 0L);
    }

    /*是否显示违章列表的消息推送引导*/
    public boolean shouldShowListNotifyGuide() {
        // A dismissal in this process hides the list guide whatever the stored timestamps say.
        return !notifyGuideDismissed && isNotifyGuideNeeded(NotifyGuidePosition.AT_VIOLATION_LIST);
    }

    public boolean isNotifyGuideNeeded(NotifyGuidePosition position) {
        boolean shouldShow = false;
        // The notification guide applies only while notifications are disabled, and a null
        // position also gives false.
        boolean enable = NotificationUtils.isNotificationEnabled();
        ReportLogsRepo.getInstance().addLog("isNotificationEnabled:" + enable);
        if (!enable) {
            if (position != null) {
                long lastTime = getLastNotifyTime(position);
                if (lastTime <= 0) {
                    shouldShow = true;
                } else {
                    long durTime = System.currentTimeMillis() - lastTime;
                    // 30 days is 2,592,000,000 ms. For example, a time stored 10 days ago gives
                    // 864,000,000 ms, which is below that, so the guide stays hidden.
                    if (durTime >= 30L * 24 * 3600 * 1000) {
                        shouldShow = true;
                    }
                }
            }
        }
        return shouldShow;
    }

    /*是否显示权限引导*/
    public boolean shouldShowPermissionGuide() {
        boolean shouldShow = false;
        // The permission guide needs a listed brand, notifications already enabled and the vendor
        // settings package installed. If the package is missing, that is only logged.
        if (isBrandSupported() && NotificationUtils.isNotificationEnabled() && getPermissionConfig() != null) {
            boolean installed = AppInfoUtils.isAppInstalled(appContext, getPermissionConfig().getPackageName());
            if (!installed) {
                ReportLogsRepo.getInstance().addLog("InstalledPkg false,Brand:" + android.os.Build.BRAND + " Model:" + android.os.Build.MODEL + " DisPlay" + android.os.Build.DISPLAY);
            } else {
                long lastTime = PreferenceUtils.getLong(permissionGuideClickTimeKey, -1L);
                GuidePermissionType type = getPermissionConfig().getType();
                long curTime = System.currentTimeMillis();
                long upTime = PreferenceUtils.getLong(appUpgradeTimeKey);
                // With no stored click, auto-start is due at once. Association-start waits until
                // more than 604,800,000 ms (7 days) have passed since the stored upgrade time.
                if (lastTime <= 0) {
                    if (type == GuidePermissionType.AUTO_START)
                        shouldShow = true;
                    else if (type == GuidePermissionType.RELATION_START) {
                        shouldShow = (curTime - upTime) > 604800000 ? true : false;
                    }
                } else {
                    // After a click, the same 30-day gap as for the notification guide applies.
                    long durTime = curTime - lastTime;
                    if (durTime >= 30L * 24 * 3600 * 1000) {
                        shouldShow = true;
                    }
                }
            }
        }
        return shouldShow;
    }

    public boolean shouldShowAnyGuide() {
        // Returns true only when neither the list notification guide nor the permission guide is
        // due.
        return !shouldShowListNotifyGuide() && !shouldShowPermissionGuide();
    }

    public void setPermissionGuideClickTime(long t) {
        PreferenceUtils.putLong(permissionGuideClickTimeKey, t);
    }

    /**
     * For the splash position the stored time is when the guide was shown; for the list position
     * it is when the guide was clicked. getLastNotifyTime reads both.
     */
    public void saveNotifyGuideTime(long t, NotifyGuidePosition position) {
        switch (position) {
            case AT_SPLASH:
                PreferenceUtils.putLong(notifyGuideSplashTimeKey, t);
                break;
            case AT_VIOLATION_LIST:
                PreferenceUtils.putLong(notifyGuideListClickTimeKey, t);
                break;
        }
    }

    public void setNotifyGuideDismissed(boolean v) {
        notifyGuideDismissed = v;
    }

    public boolean isBrandSupported() {
        return GuidePermissionBrand.valuesOf(android.os.Build.BRAND) != null;
    }

    public boolean consumeExpandGuideFlag() {
        // Defaults to true and is cleared on every read, so only the first call after a fresh
        // install or a reset returns true.
        boolean expand = PreferenceUtils.getBoolean(shouldExpandGuideViewKey, true);
        PreferenceUtils.putBoolean(shouldExpandGuideViewKey, false);
        return expand;
    }

    public void openPermissionPage(Activity activity) {
        if (activity == null || getPermissionConfig() == null)
            return;
        Intent intent = getPermissionConfig().getIntent();
        if (intent != null) {
            GuidePermissionType type = getPermissionConfig().getType();
            // The settings activity may not exist on a given device build, so starting it is
            // guarded. Either outcome is reported with the config's permission type.
            try {
                activity.startActivity(intent);
                reportPermissionResult(true, type);
            } catch (Exception e) {
                reportPermissionResult(false, type);
                ReportLogsRepo.getInstance().addLog("startPermissionPageError,Brand:" + android.os.Build.BRAND + " Model:" + android.os.Build.MODEL + " DisPlay" + android.os.Build.DISPLAY + " Cause:" + e.getCause());

                // When the start fails, the user is sent to a help page in WebViewActivity
                // instead.
                Intent i = new Intent(activity, WebViewActivity.class);
                i.putExtra("extra_url", "https://short.example/1c9");
                activity.startActivity(i);
            }
        }
    }

    public GuidePermissionConfig getPermissionConfig() {
        if (permissionConfig == null) {
            // Each case sets the intent, the package that shouldShowPermissionGuide checks is
            // installed, and the permission type. Vivo is the only brand given association-start.
            GuidePermissionBrand brand = GuidePermissionBrand.valuesOf(android.os.Build.BRAND);
            permissionConfig = new GuidePermissionConfig();
            permissionConfig.setBrand(brand);
            switch (brand) {
                case VIVO: {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName("com.vivo.appfilter", "com.vivo.appfilter.activity.StartupManagerActivity"));
                    permissionConfig.setIntent(intent);
                    permissionConfig.setPackageName("com.vivo.appfilter");
                    permissionConfig.setType(GuidePermissionType.RELATION_START);
                    break;
                }
                case OPPO: {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.startup_manager");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    permissionConfig.setIntent(intent);
                    permissionConfig.setPackageName("com.coloros.safecenter");
                    permissionConfig.setType(GuidePermissionType.AUTO_START);
                    break;
                }
                case HUAWEI:
                case HONOR: {
                    Intent intent = new Intent();
                    // EMUI above 3.0 and older releases use different actions to open the startup
                    // manager.
                    if (isEmuiVersionHigh()) {
                        intent.setAction("huawei.intent.action.HSM_STARTUPAPP_MANAGER");
                    } else {
                        intent.setAction("huawei.intent.action.HSM_BOOTAPP_MANAGER");
                    }
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    permissionConfig.setIntent(intent);
                    permissionConfig.setPackageName("com.huawei.systemmanager");
                    permissionConfig.setType(GuidePermissionType.AUTO_START);
                    break;
                }
                case SAMSUNG: {
                    Intent intent = new Intent();
                    // The series taken from the model name chooses between two Samsung settings
                    // packages and actions. The NOTE series and any unmatched value share the
                    // second branch.
                    switch (getSamsungSeries()) {
                        case A_SERIES:
                        case S_SERIES:
                            intent.setAction("com.samsung.android.sm.ACTION_RAM");
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            permissionConfig.setIntent(intent);
                            permissionConfig.setPackageName("com.samsung.android.sm");
                            permissionConfig.setType(GuidePermissionType.AUTO_START);
                            break;
                        case NOTE_SERIES:
                        default:
                            intent.setAction("com.samsung.android.sm.ACTION_AUTO_RUN");
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            permissionConfig.setIntent(intent);
                            permissionConfig.setPackageName("com.samsung.android.sm_cn");
                            permissionConfig.setType(GuidePermissionType.AUTO_START);
                            break;
                    }
                    break;
                }
                case MEIZU: {
                    Intent intent = new Intent();
                    // Flyme 6 and unrecognised versions share the background-manager action, while
                    // Flyme 5 targets an explicit component.
                    switch (getFlymeVersion()) {
                        case FLYME_4:
                            intent.setAction("com.meizu.safe.PERMISSION_SETTING");
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            break;
                        case FLYME_5:
                            intent.setComponent(new ComponentName("com.meizu.safe", "com.meizu.safe.permission.AutoRunActivity"));
                            break;
                        case FLYME_6:
                        case OTHERS:
                            intent.setAction("com.meizu.safe.security.background_manager_settings");
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            break;
                    }
                    permissionConfig.setIntent(intent);
                    permissionConfig.setPackageName("com.meizu.safe");
                    permissionConfig.setType(GuidePermissionType.AUTO_START);
                    break;
                }
            }
        }
        return permissionConfig;
    }

    private long getLastNotifyTime(NotifyGuidePosition position) {
        // -1 comes back only if no case matches; each position reads its own timestamp key.
        long lastTime = -1;
        switch (position) {
            case AT_SPLASH:
                lastTime = PreferenceUtils.getLong(notifyGuideSplashTimeKey);
                break;
            case AT_VIOLATION_LIST:
                lastTime = PreferenceUtils.getLong(notifyGuideListClickTimeKey);
                break;
        }
        return lastTime;
    }

    public FlymeVersionOfMeizu getFlymeVersion() {
        FlymeVersionOfMeizu flyme = FlymeVersionOfMeizu.OTHERS;
        String d = android.os.Build.DISPLAY;
        // Checks the newest version first and accepts both the "Flyme N" and "Flyme OS N"
        // spellings in Build.DISPLAY. Anything else stays OTHERS.
        if (d.contains("Flyme 6") || d.contains("Flyme OS 6")) {
            flyme = FlymeVersionOfMeizu.FLYME_6;
        } else if (d.contains("Flyme 5") || d.contains("Flyme OS 5")) {
            flyme = FlymeVersionOfMeizu.FLYME_5;
        } else if (d.contains("Flyme 4") || d.contains("Flyme OS 4")) {
            flyme = FlymeVersionOfMeizu.FLYME_4;
        }
        return flyme;
    }

    public SamsungSeries getSamsungSeries() {
        SamsungSeries series = SamsungSeries.NOTE_SERIES;
        String m = android.os.Build.MODEL;
        // A model containing "-G" maps to the S series and one containing "-A" to the A series;
        // anything else defaults to the NOTE series.
        if (m.contains("-G")) {
            series = SamsungSeries.S_SERIES;
        } else if (m.contains("-A")) {
            series = SamsungSeries.A_SERIES;
        }
        return series;
    }

    /**
     * EMUI版本是否高于3.0
     */
    private boolean isEmuiVersionHigh() {
        // Because the code is padded to 10 digits, 3.0 becomes 3,000,000,000 and is not above the
        // threshold, while 3.1 becomes 3,100,000,000 and is.
        return getEmuiVersionCode() > 3000000000L;
    }

    /**
     * 读取EMUI版本号，取其中的数字并补齐为10位，失败时返回0
     */
    private long getEmuiVersionCode() {
        long v = 0;
        try {
            // SystemProperties is not public API, so it is reached by reflection. Any exception
            // leaves v at 0, and an empty property pads to ten zeros, which is also 0.
            Class classType = Class.forName("android.os.SystemProperties");
            Method getMethod = classType.getDeclaredMethod("get", new Class<?>[]{String.class});
            String version = (String) getMethod.invoke(classType, new Object[]{"ro.build.version.emui"});
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < version.length(); ++i) {
                char ch = version.charAt(i);
                if (ch >= '0' && ch <= '9')
                    sb.append(ch);
            }
            // Right-pads with zeros so that versions with different numbers of digits line up by
            // their leading digit. For example, "3.1" keeps the digits "31" and becomes
            // 3100000000.
            int count = 10 - sb.length();
            for (int j = count; j > 0; --j) {
                sb.append(0);
            }
            v = Long.valueOf(sb.toString());
            Log.e("OpenPermissionHelper", "BuildVersion:"+version+" Code:"+v);
        } catch (Exception e) {
            Log.e("OpenPermissionHelper", "BuildVersion:Fail");
        }
        return v;
    }

    /**
     * Each permission type has its own pair of success and failure codes, which are sent to
     * ServiceLogger. A null type sends nothing.
     */
    private void reportPermissionResult(boolean success, GuidePermissionType type) {
        if (type == null)
            return;
        String code = null;
        switch (type) {
            case AUTO_START:
                code = success ? "1598" : "1599";
                break;
            case RELATION_START:
                code = success ? "1596" : "1597";
                break;
        }
        ServiceLogger.getInstance(Application.getAppContext()).log(code);
    }
}
