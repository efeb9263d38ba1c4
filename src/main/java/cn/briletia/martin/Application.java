/*
 * Wraps the real Android application as a Tinker application delegate and hands base-context
 * attachment and creation to AppInitializer. A static block sets global SmartRefreshLayout header
 * and footer factories. An ActivityTracker counts started activities to spot when the app moves
 * between background and foreground. When the count comes back up from zero, it posts an
 * AppForegroundEvent with the time spent in the background, unless setIsJumping has asked it to
 * skip one switch. checkReInitApp sends the user back to SplashActivity whenever APP_STATUS is not
 * APP_STATUS_NORMAL.
 */
package cn.briletia.martin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.briletia.common.AppContext;
import cn.briletia.martin.activity.SplashActivity;
import cn.briletia.martin.util.AppLaunchManager;
import cn.briletia.news.event.AppForegroundEvent;

import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.DefaultRefreshFooterCreator;
import com.scwang.smart.refresh.layout.listener.DefaultRefreshHeaderCreator;
import com.tencent.tinker.entry.DefaultApplicationLike;

import org.greenrobot.eventbus.EventBus;

public class Application extends DefaultApplicationLike {

    public static final String TAG = "Application_Main_Log";

    //应用状态
    public static final int APP_STATUS_KILLED = 0, APP_STATUS_NORMAL = 1;
    //当前App状态
    public static int APP_STATUS = APP_STATUS_KILLED;

    /**
     * When true, the next onActivityStarted posts no foreground event and clears this flag, so one
     * planned switch is not reported.
     */
    private static boolean mIsJumping = false;

    /**
     * Wall-clock milliseconds when the started-activity count last fell to zero; stays 0 until
     * that first happens.
     */
    private static long mFrontToBackTime = 0;

    private final AppInitializer mAppInitializer = new AppInitializer();

    /**
     * mActivityCount counts started activities; mRecreateCount goes negative for each stop caused
     * by a configuration change and is paid back on the matching start, so a rotation never
     * changes mActivityCount. Example: one activity rotates: on stop mRecreateCount becomes -1 and
     * the count stays 1; on restart mRecreateCount returns to 0, the count stays 1, and no event
     * fires.
     */
    private int mActivityCount, mRecreateCount;

    static {
        //设置全局的Header构建器
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
            @Override
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
                // The layout's own context is ignored; every header is built on the application
                // context.
                return new ClassicsHeader(AppContext.getContext());
            }
        });
        //设置全局的Footer构建器
        SmartRefreshLayout.setDefaultRefreshFooterCreator(new DefaultRefreshFooterCreator() {
            @Override
            public RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
                // The footer is built on the application context too, not the passed one.
                return new ClassicsFooter(AppContext.getContext());
            }
        });
    }


    public Application(android.app.Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag, long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);
    }

    /**
     * 应用是否需要重新走启动流程
     */
    public static boolean checkReInitApp(){
        // Any status other than normal counts as needing a fresh start; the splash is launched and
        // true is returned so the caller knows.
        if (Application.APP_STATUS != Application.APP_STATUS_NORMAL) {
            Intent intent = new Intent(AppContext.getContext(), SplashActivity.class);
            // NEW_TASK is needed because the start comes from the application context, not from an
            // Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppContext.getContext().startActivity(intent);
            return true;
        }
        return false;
    }

    public static void setIsJumping(boolean isJumping){
        mIsJumping = isJumping;
    }

    @Override
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);
        // The Tinker base is attached first, then the initializer gets the base context and this
        // delegate.
        mAppInitializer.onBaseContextAttached(base, this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mAppInitializer.onCreate(getApplication());

        // The tracker is registered only after AppInitializer.onCreate has run, so earlier
        // activity starts are not counted.
        getApplication().registerActivityLifecycleCallbacks(new ActivityTracker());
        AppLaunchManager.getInstance().init();
    }

    private class ActivityTracker implements android.app.Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }

        @Override
        public void onActivityStarted(Activity activity) {
            // A zero count at this point means no activity was visible, i.e. the app is coming
            // back from the background; the elapsed time is now minus the time of the last drop to
            // zero.
            if(mActivityCount == 0 && APP_STATUS == APP_STATUS_NORMAL && !mIsJumping){//说明从后台切换至前台
                EventBus.getDefault().post(new AppForegroundEvent(System.currentTimeMillis() - mFrontToBackTime));
            } else if (mIsJumping){
                mIsJumping = false;
            }
            // A start that follows a configuration-change stop pays back mRecreateCount instead of
            // raising the visible-activity count.
            if(mRecreateCount < 0){
                mRecreateCount++;
            } else {
                mActivityCount++;
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            // 配置变化导致的重建不计入前后台切换
            if(activity.isChangingConfigurations()){
                mRecreateCount--;
            } else {
                mActivityCount--;
            }
            // Reaching zero after any kind of stop marks the move to the background and stamps the
            // time.
            if(mActivityCount == 0){//说明切换至后台
                mFrontToBackTime = System.currentTimeMillis();
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }
}
