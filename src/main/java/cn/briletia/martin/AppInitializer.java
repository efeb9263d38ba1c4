package cn.briletia.martin;

import android.content.Context;

import androidx.multidex.MultiDex;

import app.imageloader.GlideAdImageLoader;

import cn.briletia.common.AppContext;
import cn.briletia.common.BaseAppInitializer;
import cn.briletia.common.net.NetConfig;
import cn.briletia.common.net.client.session.SessionManager;
import cn.briletia.common.net.resolver.SessionExpireResolver;
import cn.briletia.common.net.resolver.TimeNoSyncResolver;
import cn.briletia.common.util.Logger;
import cn.briletia.core.config.NebulaeAdConfig;
import cn.briletia.core.manager.NebulaeManager;
import cn.briletia.location.locate.LocationProvider;
import cn.briletia.martin.activity.SplashActivity;
import cn.briletia.martin.mvp.presenter.MainActivity;
import cn.briletia.martin.net.ApiErrorReporter;
import cn.briletia.martin.net.auth.CacheLoginTask;
import cn.briletia.martin.net.auth.RequestSigner;
import cn.briletia.martin.util.AppConfig;
import cn.briletia.martin.util.PushUtils;
import cn.briletia.push.PushManager;
import cn.briletia.tinker.TinkerResultService;

import com.tencent.tinker.entry.ApplicationLike;
import com.tencent.tinker.lib.listener.DefaultPatchListener;
import com.tencent.tinker.lib.patch.UpgradePatch;
import com.tencent.tinker.lib.reporter.DefaultLoadReporter;
import com.tencent.tinker.lib.reporter.DefaultPatchReporter;
import com.tencent.tinker.lib.tinker.Tinker;
import com.tencent.tinker.lib.tinker.TinkerInstaller;

import okhttp3.HttpUrl;

import org.greenrobot.eventbus.EventBus;

/**
 * 进程初始化：Tinker 代理 Application 的 onBaseContextAttached、onCreate 转到这里。
 * 主进程做升级检查、定位、广告、接口错误上报和推送；推送的其它进程只初始化推送。
 */
class AppInitializer extends BaseAppInitializer {
    private static final String TAG = "AppInitializer";

    void onBaseContextAttached(Context base, ApplicationLike applicationLike) {
        MultiDex.install(base);
        // attach 阶段就要用到 context
        initContext(base);
        // 热修复：补丁合成结果交给 TinkerResultService；一个进程只装一次
        if (!Tinker.isTinkerInstalled()) {
            TinkerInstaller.install(applicationLike, new DefaultLoadReporter(base), new DefaultPatchReporter(base),
                    new DefaultPatchListener(base), TinkerResultService.class, new UpgradePatch());
        }
    }

    void onCreate(android.app.Application application) {
        init(application);
    }

    @Override
    protected void initMainProcess() {
        super.initMainProcess();
        Context context = AppContext.getContext();
        // 网络层：会话 cookie 按 API 主机保存；请求签名；401 的错误码 1020 会话过期、1021 时间不同步；
        // 会话过期时用缓存的登录重新取会话；保存的 cookie 交给 SessionManager 取 session id
        NetConfig.getInstance().setApiHost(HttpUrl.get(AppConfig.getMainApiUrl()).host())
                .setApiRequestPreparer(RequestSigner::addSignedHeaders)
                .addResolver(1020, new SessionExpireResolver())
                .addResolver(1021, new TimeNoSyncResolver())
                .setSessionRefresher(() -> new CacheLoginTask().execute())
                .setCookieListener((url, cookies) -> SessionManager.storeCookie(cookies));
        LocationProvider.INSTANCE.init(context);
        // 广告层：开屏（AdSplashHelper）先看它是否初始化过；媒体 id 和各广告位 id 来自应用的设置
        for (String alias : new String[]{"ad_splash", "ad_banner", "ad_inter", "ad_native_express"}) {
            NebulaeAdConfig.mAdIdMap.put(alias, AppConfig.getAdSlotId(alias));
        }
        NebulaeAdConfig.mImageLoader = new GlideAdImageLoader();
        NebulaeManager.INSTANCE.setMediaID(AppConfig.getAdMediaId()).init((android.app.Application) context);
        // 一个进程只注册一次（测试在同一个沙箱里会再建 Application）
        if (!EventBus.getDefault().isRegistered(ApiErrorReporter.getInstance())) {
            ApiErrorReporter.getInstance().register();
        }
        initPush(context);
    }

    @Override
    protected void onUpgrade(int oldVersionCode, int newVersionCode) {
        // 引导页按版本名自己判断（SplashActivity.KEY_GUIDE_VERSION），数据库由 AppDatabase 升级
        Logger.infoWithTag(TAG, "upgrade " + oldVersionCode + " -> " + newVersionCode);
    }

    @Override
    protected void initNonMainProcess(String processName) {
        // 推送服务跑在自己的进程里
        initPush(AppContext.getContext());
    }

    @Override
    protected void initUnknownProcess(String processName) {
        initPush(AppContext.getContext());
    }

    private void initPush(Context context) {
        PushManager.getInstance(context)
                .setPushCallback(PushUtils.getInstance().createPushCallback())
                .addActivityClasses(SplashActivity.class, MainActivity.class)
                .init();
    }
}
