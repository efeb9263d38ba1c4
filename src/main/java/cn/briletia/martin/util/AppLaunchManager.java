package cn.briletia.martin.util;

import app.news.article.ArticleNewsManager;
import cn.briletia.martin.cache.LaunchConfigCache;

/**
 * 启动时要从服务器取的配置：进程启动就开始加载首页 Tab 的启动配置（先缓存后网络）、全局配置
 * 和资讯缓存（其中的频道列表），闪屏、引导之后的首页和资讯 Tab 直接读它们。
 */
public class AppLaunchManager {

    private static class InstanceHolder {
        static final AppLaunchManager INSTANCE = new AppLaunchManager();
    }

    private AppLaunchManager() {
    }

    public static AppLaunchManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void init() {
        LaunchConfigCache.getInstance().getLoadJob().execute();
        RemoteConfig.getInstance().refresh();
        ArticleNewsManager.getInstance().getLoadJob().execute();
    }
}
