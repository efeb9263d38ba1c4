/*
 * Runs app startup in a fixed order. init stores the application Context and a main-looper Handler
 * in AppContext, then finds the current process name by matching its pid, and then picks a path.
 * The main process gets upgrade handling, background preference work and TimeUtils2 setup. Other
 * processes, and processes it cannot identify, are passed to the subclass's abstract hooks. All
 * background work goes to the shared BackgroundExecutor pool.
 */
package cn.briletia.common;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;

import cn.briletia.common.thread.BackgroundExecutor;
import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.util.StringUtils;
import cn.briletia.common.util.Logger;
import cn.briletia.common.util.JsonUtils2;
import cn.briletia.common.util.TimeUtils2;
import cn.briletia.common.util.AppInfoUtils;

import java.util.List;

public abstract class BaseAppInitializer {
    protected abstract void onUpgrade(int oldVersionCode, int newVersionCode);

    protected abstract void initNonMainProcess(String processName);

    protected abstract void initUnknownProcess(String processName);

    private void runLeakCheck() {
        // Serializes a throwaway object on a pool thread and discards the result.
        submitBackground(new Runnable() {
            @Override
            public void run() {
                JsonUtils2.toJson(new Object());
            }
        });
    }

    private void runBackgroundTasks(){
        submitBackground(new Runnable() {
            @Override
            public void run() {
                List<String> allKeys = PrefKeys.getRegisteredKeys();
                // A null or empty key list is skipped, so no key is processed.
                if (allKeys != null && !allKeys.isEmpty()) {
                    for (String key : allKeys) {
                        PrefKeys.processKey(key);
                    }
                }
            }
        });
        runLeakCheck();
    }

    protected final void submitBackground(Runnable runnable) {
        // The shared pool is bounded, so submit can throw RejectedExecutionException when its
        // queue and all its threads are full.
        BackgroundExecutor.getExecutor().submit(runnable);
    }

    public void initContext(Context context) {
        // Stores the Context exactly as given, without switching to its application Context, and
        // leaves the Handler unset.
        AppContext.setContext(context);
    }

    public void init(Context context) {
        // init AppContext
        AppContext.setContext(context.getApplicationContext());
        AppContext.setHandler(new Handler(context.getMainLooper()));

        // detect running processes and determine next step
        int pid = android.os.Process.myPid();
        // Stays null if no running process entry has this pid.
        String processName = null;
        ActivityManager am = (ActivityManager) AppContext.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo procInfo : am.getRunningAppProcesses()) {
            if (procInfo.pid == pid) {
                processName = procInfo.processName;
                break;
            }
        }

        String packageName = AppContext.getContext().getPackageName();
        // The checks run in this order. A blank package name wins even when the process name is
        // known. A process named exactly like the package, ignoring case, is the main process. A
        // null process name counts as unknown. Any other name, such as the package name plus a
        // ":remote" suffix, is treated as a non-main process.
        if (StringUtils.isBlank(packageName)) {
            Logger.infoWithTag("BaseAppInitializer", "Context package name is empty. try invoke onInitUnknownProcess(). processName="
                    + processName);
            initUnknownProcess(processName);
        } else if (packageName.equalsIgnoreCase(processName)) {
            initMainProcess();
        } else if (processName == null) {
            Logger.errorWithTag("BaseAppInitializer", "Try to init unknown process since processName is empty.");
            initUnknownProcess(null);
        } else {
            Logger.infoWithTag("BaseAppInitializer", "Init non-main process. processName="
                    + processName + ", packageName=" + packageName);
            initNonMainProcess(processName);
        }
    }

    protected void initMainProcess() {
        Logger.infoWithTag("BaseAppInitializer", "Init main process.");
        // Log current version code to pref, and perform action on upgrade.
        PrefKeys.registerKey("PREF_KEY_LATEST_VERSION");
        // -1 means no version has been stored yet, so a first launch also calls onUpgrade, with -1
        // as the old code.
        int oldVerCode = PreferenceUtils.getInt("PREF_KEY_LATEST_VERSION", -1);
        int curVerCode = AppInfoUtils.getVersionCode(AppContext.getContext());
        if (oldVerCode != curVerCode) {
            Logger.debugWithTag("BaseAppInitializer", "Init after upgrade. oldVerCode=" + oldVerCode + ", curVerCode" + curVerCode);
            onUpgrade(oldVerCode, curVerCode);
            // The new code is saved only after onUpgrade returns, so if it throws, the upgrade
            // runs again on the next launch.
            PreferenceUtils.putInt("PREF_KEY_LATEST_VERSION", curVerCode);
        }

        // Run other background tasks.
        runBackgroundTasks();

        TimeUtils2.init();
    }
}
