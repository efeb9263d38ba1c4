/*
 * Sets up the app at startup as an Application delegate, then runs setup code chosen by which
 * process it is running in. onBaseContextAttached runs first and stores the base context, installs
 * MultiDex and runs the Tinker helper. onCreate then swaps in the application context and a
 * main-looper Handler; both are kept in static fields that CommonLib and the static getters share.
 * initProcess finds the current process name and calls the main, non-main or unknown hook. In the
 * main process it records version upgrades, submits two init tasks to the thread pool and
 * initialises API, log and startup settings on the main thread, using the AppConfig from
 * getAppConfig().
 */
package cn.briletia.martin;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Process;
import android.support.multidex.MultiDex;
import android.util.Log;

import cn.briletia.common.CommonLib;
import cn.briletia.common.api.config.ApiConfig;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.pref.PreferenceMigration;
import cn.briletia.common.thread.ThreadPool;
import cn.briletia.common.util.DeviceInfoUtils;
import cn.briletia.common.util.LogUtils;
import cn.briletia.common.util.StartupUtils;
import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.util.tinker.TinkerHelper;

import com.tencent.tinker.loader.app.DefaultApplicationLike;

import java.util.List;

public abstract class BaseApplication extends DefaultApplicationLike {
	private static final String TAG = "Application";
	/**
	 * Holds the base context during attach and the application context from onCreate on;
	 * getAppContext and composeDeviceInfo read it.
	 */
	protected static Context sContext;
	/**
	 * Stays null until onCreate, so getMainHandler returns null if called earlier.
	 */
	protected static Handler sHandler;
	/**
	 * Filled in onCreate before initProcess; main-process init dereferences it, so getAppConfig
	 * must not return null there.
	 */
	protected AppConfig mAppConfig;

	public static final String PREF_KEY_LATEST_DEVICE = "PREF_KEY_LATEST_DEVICE";
	/**
	 * Key for the last version code seen in the main process, compared on every main-process
	 * start.
	 */
	public static final String PREF_KEY_LATEST_VERSION = "PREF_KEY_LATEST_VERSION";

	public BaseApplication(android.app.Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag, long applicationStartElapsedTime, long applicationStartMillis, Intent tinkerResultIntent) {
		super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillis, tinkerResultIntent);
	}

	public static Handler getMainHandler() {
		return sHandler;
	}

	protected abstract AppConfig getAppConfig();

	@Override
	public void onBaseContextAttached(Context base) {
		super.onBaseContextAttached(base);
		// Stored before the calls below so that static access to the context already works during
		// attach.
		sContext = base;
		MultiDex.install(base);
		CommonLib.setContext(sContext);
		// tinker [
		TinkerHelper.setApplicationLike(this);
		// The helper is given this delegate before init, enable and install are called on it.
		TinkerHelper.init();
		TinkerHelper.setEnabled(true);
		TinkerHelper.install(this);
		// ] tinker
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Replaces the base context stored in onBaseContextAttached with the application context.
		sContext = getApplication().getApplicationContext();
        sHandler = new Handler(sContext.getMainLooper());

		CommonLib.setContext(sContext);
		CommonLib.setMainHandler(sHandler);
		// Read after CommonLib has its context and handler, and before the process hooks that use
		// it.
		mAppConfig = getAppConfig();

		initProcess();
	}

	/**
	 * Finds the process name by matching this pid in the running-process list; it stays null if
	 * nothing matches.
	 */
	private void initProcess() {
		int pid = Process.myPid();
		String processName = null;
		ActivityManager am = (ActivityManager) sContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo appProcess : procInfos) {
			if (appProcess.pid == pid) {
				processName = appProcess.processName;
				break;
			}
		}

		String pkgName = sContext.getPackageName();
		// An empty package name goes to the unknown hook, passing whatever name was found.
		if (StringUtils.isEmpty(pkgName)) {
			Log.i(TAG, "Context package name is empty. try invoke onInitUnknownProcess(). processName=" + processName);
			onInitUnknownProcess(processName);
		} else if (pkgName.equalsIgnoreCase(processName)) {
			// The process name equals the package name, ignoring case, so this is the default
			// process.
			onInitMainProcess();
		} else if (processName != null) {
			Log.i(TAG, "Init non-main process. processName=" + processName + ", packageName=" + pkgName);
			// A named process other than the package's own, such as a package name plus a
			// ":suffix", goes here.
			onInitNonMainProcess(processName);
		} else {
			Log.e(TAG, "Try to init unknown process since processName is empty.");
			onInitUnknownProcess(null);
		}
	}

	/**
	 * Called in the main process when the stored version code differs from the current one.
	 *
	 * @param previousVerCode stored version code, -1 if none was stored
	 * @param currentVerCode  version code of the running app
	 */
	protected abstract void onApplicationUpgraded(int previousVerCode, int currentVerCode);

	protected void onInitMainProcess() {
		Log.i(TAG, "Init main process.");

		PreferenceMigration.migrate(BaseApplication.PREF_KEY_LATEST_DEVICE);
		PreferenceMigration.migrate(BaseApplication.PREF_KEY_LATEST_VERSION);

		// Upgrading
		final int UNKNOWN_VERCODE = -1;
		// Returns -1 when nothing has been stored yet, so a fresh install also counts as an
		// upgrade. For example, nothing stored and current code 42 calls onApplicationUpgraded(-1,
		// 42) and then stores 42. A downgrade also triggers the hook because the test is !=.
		int oldVerCode = PreferenceUtils.getInt(BaseApplication.PREF_KEY_LATEST_VERSION, UNKNOWN_VERCODE);
		int curVerCode = DeviceInfoUtils.getVersionCode(sContext);
		if (oldVerCode != curVerCode) {
			Log.d(TAG, "Init after upgrade. oldVerCode=" + oldVerCode + ", curVerCode" + curVerCode);
			onApplicationUpgraded(oldVerCode, curVerCode);
			// Saved only after the hook returns, so if the hook throws, it runs again on the next
			// start.
			PreferenceUtils.putInt(BaseApplication.PREF_KEY_LATEST_VERSION, curVerCode);
		}

		// main process private code
		innerInitMainProcessAsync();
		// The async tasks have already been submitted, so they may run while this main-thread
		// setup is still going on.
		innerInitMainProcessOnMainThread();
	}

	protected abstract void onDeviceInfoChanged();

	/**
	 * Joins brand, model and device id with "{#}". It needs sContext to be set first.
	 */
	static String composeDeviceInfo() {
		return DeviceInfoUtils.getDeviceBrand(sContext) + "{#}" +
				DeviceInfoUtils.getDeviceModel(sContext) + "{#}" +
				DeviceInfoUtils.getDeviceId(sContext);
	}

	protected abstract void onInitNonMainProcess(String processName);

	protected abstract void onInitUnknownProcess(String processName);

	/**
	 * Both tasks receive this delegate and go to the shared executor; nothing here orders or waits
	 * for them.
	 */
	private void innerInitMainProcessAsync() {
		ConfigInitTask configTask = new ConfigInitTask(this);
		StatsInitTask statsTask = new StatsInitTask(this);
		ThreadPool.getExecutor().submit(configTask);
		ThreadPool.getExecutor().submit(statsTask);
	}

	private void innerInitMainProcessOnMainThread() {
		// Takes its settings from the AppConfig that the subclass supplied in onCreate.
		ApiConfig.init(mAppConfig.getApiConfig());
		LogUtils.init(mAppConfig.getLogConfig());
		StartupUtils.init();
	}

	public static Context getAppContext() {
		return sContext;
	}

}
