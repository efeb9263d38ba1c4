/*
 * Decides when to show two guides, one asking the user to turn on notifications and one sending
 * them to a device-brand settings page, and opens that page. Show times, click times and an
 * upgrade time are kept in preferences, so the 30-day and 7-day waits survive restarts. The
 * dismissed flag and the built settings intent live only in the singleton. Callers get the
 * singleton, ask the should-show methods, record times with the setters after showing or clicking,
 * and call openPermissionPage. That method falls back to a web page when the settings screen
 * cannot be started.
 */
package cn.briletia.violation.activity.vio;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Method;

import cn.briletia.common.AppContext;
import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.util.AppInfoUtils;
import cn.briletia.martin.activity.web.WebViewActivity;
import cn.briletia.martin.servicelog.LogManager;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.martin.util.NotificationPermissionUtils;
import cn.briletia.violation.model.beans.violation.vio.PermissionGuideInfo;
import cn.briletia.violation.mvp.presenter.violation.ViolationQueryFragment;

public class OpenPermissionHelper {

    /**
     * Set inside getInstance before the instance is built, so it is filled whenever an instance
     * exists; the install check in shouldShowPermissionGuide reads it.
     */
    private static Context appContext;


    public enum GuidePermissionBrand {
        VIVO, OPPO, HUAWEI, HONOR, SAMSUNG, MEIZU;

        /**
         * Matches the constant names case-insensitively, so a lowercase build brand still matches
         * its constant. It returns null for any other value, and isBrandSupported treats that null
         * as an unsupported device.
         */
        public static GuidePermissionBrand valuesOf(String value) {
            for (GuidePermissionBrand b : GuidePermissionBrand.values()) {
                if (b.toString().equalsIgnoreCase(value)) {
                    return b;
                }
            }
            return null;
        }
    }

    public enum GuidePermissionType {
        AUTO_START, RELATION_START;
    }

    /**
     * Preference keys that keep guide state across launches. resetGuideTimes writes every one of
     * them.
     */
    private static final String expandGuideViewKey = PrefKeys.of("key_is_should_expand_guide_view");
    private static final String splashGuideTimeKey = PrefKeys.of("key_notify_guide_last_show_time_in_splash");
    private static final String violationListGuideTimeKey = PrefKeys.of("key_notify_guide_last_click_time_in_violation_list");
    private static final String permissionGuideClickTimeKey = PrefKeys.of("key_permission_guide_last_click_time");
    private static final String appUpgradeTimeKey = PrefKeys.of("key_app_upgrade_time");

    private static OpenPermissionHelper instance = null;


    /**
     * Built lazily by getPermissionGuide on first use and then reused for the life of the process;
     * it is never rebuilt.
     */
    private PermissionGuideInfo permissionGuide;

    public enum NotifyGuidePosition {
        AT_SPLASH,
        AT_VIOLATION_LIST
    }

    /**
     * Kept only in memory, so it is false again in a new process. It only suppresses the
     * violation-list guide.
     */
    private boolean guideDismissed;

    /**
     * Picks one of four event codes from the type and the outcome. A null type logs nothing.
     */
    private void reportGuideResult(boolean success, GuidePermissionType guideType) {
        if (guideType == null) {
            return;
        }

        String eventCode = null;
        switch (guideType) {
            case AUTO_START:
                eventCode = success? "1598" : "1599";
                break;
            case  RELATION_START:
                eventCode = success? "1596" : "1597";
                break;
        }

        LogManager.getInstance(AppContext.getContext()).logEvent(eventCode);
    }

//==============时间相关===============

    private long getLastNotifyGuideTime(final NotifyGuidePosition position) {
        // Starts at -1 and stays so for a position without a case. Callers treat -1 like "never
        // shown".
        long time = -1;
        switch (position) {
            case AT_SPLASH:
                time = PreferenceUtils.getLong(splashGuideTimeKey);
                break;
            case AT_VIOLATION_LIST:
                time =  PreferenceUtils.getLong(violationListGuideTimeKey);
                break;
            default:
        }
        return time;
    }

    public void setLastNotifyGuideTime(long time, final NotifyGuidePosition position) {
        switch (position) {
            case AT_SPLASH:
                PreferenceUtils.putLong(splashGuideTimeKey, time);
                break;
            case AT_VIOLATION_LIST:
                PreferenceUtils.putLong(violationListGuideTimeKey, time);
                break;
            default:
        }

    }

    public void setPermissionGuideClickTime(long currentTime) {
        PreferenceUtils.putLong(permissionGuideClickTimeKey, currentTime);
    }

//==============是否展示引导影响====================

    public void setGuideDismissed(boolean dismissed) {
        this.guideDismissed = dismissed;
    }


//================Public Methods==============

    public boolean shouldExpandGuideView() {
        // Defaults to true, so the first call after install or after resetGuideTimes returns true.
        // Writing false right after makes every later call return false until the next reset.
        boolean isExpand = PreferenceUtils.getBoolean(expandGuideViewKey, true);
        // false 下次不再expand
        PreferenceUtils.putBoolean(expandGuideViewKey, false);
        return isExpand;
    }

    /**
     * Reads a system property through reflection, since the property API is not public. It returns
     * 0 on any failure.
     */
    private long getEmuiVersion() {
        try {
            StringBuilder sb = new StringBuilder();
            Class<?> property = Class.forName("android.os.SystemProperties");
            Method get = property.getDeclaredMethod("get", String.class);
            String Version = (String)get.invoke(property, "ro.build.version.emui");
            // Keeps only the digits and then pads with trailing zeros to 10 digits, so versions of
            // different lengths compare by position. For example, a value like "v3.1" gives "31",
            // then "3100000000", which is 3,100,000,000. An empty value pads to "0000000000",
            // which is 0.
            for(int i = 0; i < Version.length(); i++){
                char a = Version.charAt(i);
                if(a >= '0' && a <= '9'){
                    sb.append(a);
                }
            }
            int len = sb.length();
            for(int a = 10 - len;a > 0;a--){
                sb.append(0);
            }
            long EmuiCode = Long.valueOf(sb.toString());
            Log.e("OpenPermissionHelper", "BuildVersion:"+Version+" Code:"+EmuiCode);
            return EmuiCode;

        }catch (Exception e){
            Log.e("OpenPermissionHelper", "BuildVersion:Fail");
            return 0;
        }
    }

    private boolean isEmuiAboveThreshold(){
        // The threshold is 3,000,000,000, which is "3" padded to 10 digits. So 3.1 (3,100,000,000)
        // passes, while 3.0 or any failed read (0) does not.
        return getEmuiVersion() > 3_0_00_000_000L;
    }

    public static OpenPermissionHelper getInstance() {
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner check stops two threads that both saw null from building it twice.
        if (instance == null) {
            synchronized (OpenPermissionHelper.class) {
                if (instance == null) {
                    appContext = AppContext.getContext();
                    instance = new OpenPermissionHelper();
                }
            }
        }

        return instance;
    }

    public boolean shouldShowGuide() {
        // True only when neither the violation-list guide nor the permission guide wants to show.
        // Calling it can send the notification-state analytics event through shouldNotifyGuide.
        return !shouldShowViolationListGuide() && !shouldShowPermissionGuide();
    }

    public boolean shouldNotifyGuide(NotifyGuidePosition position) {
        // 用户决定
        boolean isNotificationEnabled = NotificationPermissionUtils.isNotificationEnabled();
        // Sent on every call, before any of the checks below, so each query reports the current
        // notification setting.
        SensorsTracker.create("appRuntimeReport")
                .putString(AnalyticsEventKeys.AndroidRuntime.androidMessageType, "\u6b63\u5e38")
                .putString(AnalyticsEventKeys.AndroidRuntime.androidMessage, "isNotificationEnabled:"+isNotificationEnabled)
                .send();

        if (isNotificationEnabled) {
            return false;
        }

        if (position == null) {
            return false;
        }

        long lastGuideTime = getLastNotifyGuideTime(position);
        // Zero after resetGuideTimes, and -1 when the position has no case, so both count as never
        // shown and the guide appears at once.
        if (lastGuideTime <= 0) {
            return true;
        }

        long currentTime = System.currentTimeMillis();

        // The leading long cast makes the product 2,592,000,000 ms, which is 30 days. In int
        // arithmetic this value would overflow. If the guide was last shown 10 days ago it stays
        // hidden; after 31 days it shows again.
        return (currentTime - lastGuideTime) >= (long)30 * 24 * 3600 * 1000;
    }


    public boolean shouldShowViolationListGuide() {
        // The dismissed flag is checked first, so once it is set the notification check and its
        // analytics event are skipped.
        return !guideDismissed && shouldNotifyGuide(NotifyGuidePosition.AT_VIOLATION_LIST);
    }

    public boolean shouldShowPermissionGuide() {
        if (!isBrandSupported()) {
            return false;
        }

        // 通知权限已开启时才继续判断
        if (!NotificationPermissionUtils.isNotificationEnabled()) {
            return false;
        }

        if (getPermissionGuide() == null) {
            return false;
        }

        // The guide's message field holds the package name of the settings app, so the guide is
        // skipped when that package is not on the device.
        if (!AppInfoUtils.isPackageInstalled(appContext, getPermissionGuide().getMessage())) {
            // 系统设置应用未安装时不展示引导
            SensorsTracker.create("appRuntimeReport")
                    .putString(AnalyticsEventKeys.AndroidRuntime.androidMessageType, "\u5f02\u5e38")
                    .putString(AnalyticsEventKeys.AndroidRuntime.androidMessage, "InstalledPkg false,Brand:"+ Build.BRAND +" Model:"+Build.MODEL+" DisPlay"+Build.DISPLAY)
                    .send();
            return false;
        }

        long lastPermissionGuideTime = PreferenceUtils.getLong(permissionGuideClickTimeKey, -1);

        final GuidePermissionType guideType = getPermissionGuide().getPermissionType();

        long currentTime = System.currentTimeMillis();
        long appUpgradeTime = PreferenceUtils.getLong(appUpgradeTimeKey);

        // If the user has never clicked, an AUTO_START guide shows at once. A RELATION_START guide
        // also waits for more than 7 days (604,800,000 ms, which fits in an int) since the stored
        // upgrade time. For example, 3 days after resetGuideTimes it stays hidden, and after 8
        // days it shows.
        if (lastPermissionGuideTime <= 0) {
            if (guideType == GuidePermissionType.AUTO_START) {
                return true;
            } else if (guideType == GuidePermissionType.RELATION_START && (currentTime - appUpgradeTime) > (long)(7 * 24 * 3600 * 1000)) {
                return true;
            }

        } else if ((currentTime - lastPermissionGuideTime) >= (long)30 * 24 * 3600 * 1000) {
            return true;
        }

        return false;
    }

    public PermissionGuideInfo getPermissionGuide() {
        if (permissionGuide == null) {
            // The brand comes from the build brand string, through the case-insensitive match in
            // valuesOf. Each case fills the intent, the package name kept in the message field,
            // and the guide type.
            GuidePermissionBrand brand = GuidePermissionBrand.valuesOf(Build.BRAND);
            permissionGuide = new PermissionGuideInfo();
            permissionGuide.setBrand(brand);

            switch (brand) {
                case VIVO: {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName("com.vivo.appfilter", "com.vivo.appfilter.activity.StartupManagerActivity"));
                    permissionGuide.setIntent(intent);
                    permissionGuide.setMessage("com.vivo.appfilter");
                    permissionGuide.setPermissionType(GuidePermissionType.RELATION_START);
                    break;
                }
                case OPPO: {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.startup_manager").addCategory(Intent.CATEGORY_DEFAULT);
                    permissionGuide.setIntent(intent);
                    permissionGuide.setMessage("com.coloros.safecenter");
                    permissionGuide.setPermissionType(GuidePermissionType.AUTO_START);
                    break;
                }
                case HUAWEI:
                case HONOR:{
                    Intent intent = new Intent();

                    // Newer system versions, as measured by getEmuiVersion, use a different intent
                    // action from older ones. Both branches add the default category.
                    if (isEmuiAboveThreshold()) {
                        intent.setAction("huawei.intent.action.HSM_STARTUPAPP_MANAGER");
                    } else {
                        intent.setAction("huawei.intent.action.HSM_BOOTAPP_MANAGER");
                    }
                    intent.addCategory(Intent.CATEGORY_DEFAULT);

                    permissionGuide.setIntent(intent);
                    permissionGuide.setMessage("com.huawei.systemmanager");
                    permissionGuide.setPermissionType(GuidePermissionType.AUTO_START);
                    break;
                }
                case SAMSUNG:{
                    Intent intent = new Intent();
                    SamsungSeries series = getSamsungSeries();
                    // NOTE_SERIES and any other value share the default branch. That branch uses a
                    // different package name than the other two series.
                    switch (series) {
                        case S_SERIES:
                        case A_SERIES:
                            intent.setAction("com.samsung.android.sm.ACTION_RAM").addCategory(Intent.CATEGORY_DEFAULT);
                            permissionGuide.setIntent(intent);
                            permissionGuide.setMessage("com.samsung.android.sm");
                            permissionGuide.setPermissionType(GuidePermissionType.AUTO_START);
                            break;
                        case NOTE_SERIES:
                        default:
                            intent.setAction("com.samsung.android.sm.ACTION_AUTO_RUN").addCategory(Intent.CATEGORY_DEFAULT);
                            permissionGuide.setIntent(intent);
                            permissionGuide.setMessage("com.samsung.android.sm_cn");
                            permissionGuide.setPermissionType(GuidePermissionType.AUTO_START);
                    }
                    break;
                }
                case MEIZU:{
                    Intent intent = new Intent();
                    FlymeVersionOfMeizu flymeVersion = getFlymeVersion();
                    // Each version needs a different way to reach its background or auto-run
                    // settings: an action for the newest and unknown versions, an explicit
                    // component for the middle one, and a permission action for the oldest.
                    switch (flymeVersion) {
                        case FLYME_6:
                        case OTHERS:
                            intent.setAction("com.meizu.safe.security.background_manager_settings").addCategory(Intent.CATEGORY_DEFAULT);
                            break;
                        case FLYME_5:
                            intent.setComponent(new ComponentName("com.meizu.safe", "com.meizu.safe.permission.AutoRunActivity"));
                            break;
                        case FLYME_4:
                            intent.setAction("com.meizu.safe.PERMISSION_SETTING");
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            break;
                    }
                    permissionGuide.setIntent(intent);
                    permissionGuide.setMessage("com.meizu.safe");
                    permissionGuide.setPermissionType(GuidePermissionType.AUTO_START);
                    break;
                }
            }
        }
        return permissionGuide;
    }

    public enum SamsungSeries {
        S_SERIES, NOTE_SERIES, A_SERIES
    }


    public enum FlymeVersionOfMeizu {
        FLYME_6, FLYME_5, FLYME_4, OTHERS
    }


    public SamsungSeries getSamsungSeries() {
        SamsungSeries series = SamsungSeries.NOTE_SERIES;
        String model = Build.MODEL;

        // The checks run in order, so a model string that contains both "-G" and "-A" counts as
        // S_SERIES. A model that contains neither falls back to NOTE_SERIES.
        if (model.contains("-G")) {
            series = SamsungSeries.S_SERIES;
        } else if (model.contains("-A")) {
            series = SamsungSeries.A_SERIES;
        }
        return series;
    }

    public FlymeVersionOfMeizu getFlymeVersion() {
        FlymeVersionOfMeizu versionOfMeizu = FlymeVersionOfMeizu.OTHERS;
        String display = Build.DISPLAY;
        // The newest version is checked first. A display string matching none of the three
        // patterns stays OTHERS, which getPermissionGuide handles like the newest version.
        if (display.contains("Flyme 6") || display.contains("Flyme OS 6")) {
            versionOfMeizu = FlymeVersionOfMeizu.FLYME_6;
        } else if (display.contains("Flyme 5") || display.contains("Flyme OS 5")) {
            versionOfMeizu = FlymeVersionOfMeizu.FLYME_5;
        } else if (display.contains("Flyme 4") || display.contains("Flyme OS 4")) {
            versionOfMeizu = FlymeVersionOfMeizu.FLYME_4;
        }
        return versionOfMeizu;
    }

    public boolean isBrandSupported() {
        GuidePermissionBrand brand = GuidePermissionBrand.valuesOf(Build.BRAND);

        if (brand == null) {
            return false;
        }

        return true;
    }

    public void resetGuideTimes() {
        // Zeroed times read as never shown, so both notification positions and the permission
        // guide become eligible at once. The exception is a RELATION_START guide, whose 7-day wait
        // starts from the fresh upgrade time written next.
        PreferenceUtils.putLong(splashGuideTimeKey, 0);
        PreferenceUtils.putLong(violationListGuideTimeKey, 0);
        PreferenceUtils.putLong(permissionGuideClickTimeKey, 0);
        PreferenceUtils.putLong(appUpgradeTimeKey, System.currentTimeMillis());
        PreferenceUtils.putBoolean(expandGuideViewKey, true);
        // Also clears a key owned by the violation query fragment, so its guide time is reset
        // along with the ones here.
        PreferenceUtils.putLong(ViolationQueryFragment.pushGuideLastShowTimeKey, 0);
    }

    public void openPermissionPage(Activity activity) {
        if (activity == null) {
            return;
        }

        if (getPermissionGuide() == null) {
            return;
        }

        // The intent is reused from the cached guide. A brand case that never set an intent leaves
        // it null, and the method then does nothing.
        Intent intent = getPermissionGuide().getIntent();
        if (intent == null) {
            return;
        }

        final GuidePermissionType guideType = getPermissionGuide().getPermissionType();

        try {
            // Success is reported only after startActivity returns. If no activity handles the
            // intent, the call throws, and the catch branch takes over.
            activity.startActivity(intent);
            reportGuideResult(true, guideType);
        } catch (Exception e) {
            // Records the failure twice, once as the event code and once as an analytics report
            // that carries the device details and the cause. It then opens an in-app web page as a
            // fallback instead of the settings screen.
            reportGuideResult(false, guideType);
            SensorsTracker.create("appRuntimeReport")
                    .putString(AnalyticsEventKeys.AndroidRuntime.androidMessageType, "\u5f02\u5e38")
                    .putString(AnalyticsEventKeys.AndroidRuntime.androidMessage, "startPermissionPageError,Brand:"+ Build.BRAND
                            +" Model:"+Build.MODEL
                            +" DisPlay"
                            +Build.DISPLAY + " Cause:" + e.getCause())
                    .send();

            Intent h5Intent = new Intent(activity, WebViewActivity.class);
            h5Intent.putExtra("extra_url", "https://short-link.example/1c9");
            activity.startActivity(h5Intent);
        }
    }
}
