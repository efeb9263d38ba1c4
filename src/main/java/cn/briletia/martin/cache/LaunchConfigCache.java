/*
 * Holds the launch configuration, filled by two jobs that onLoad runs as one set: one reads the
 * cached response and one fetches from the network. Each callback stores the config and copies its
 * inject_js value into the "pref_need_js" preference. ready records that the network result
 * arrived, and readOnce that getConfig was called after that. Together they let isReadyAndRead
 * tell whether the fresh config has been handed out.
 */
package cn.briletia.martin.cache;

import cn.briletia.common.cache.api.job.CacheJob;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.rx.JobSet;
import cn.briletia.martin.model.beans.LaunchConfig;
import cn.briletia.martin.model.beans.main.TabInfo;
import cn.briletia.martin.mvp.presenter.tab.controller.BaseTabController;
import cn.briletia.martin.net.ApiRequests;

import rx.functions.Action1;

public class LaunchConfigCache extends CacheRepository {
    private LaunchConfig config;

    private static class InstanceHolder {
        static LaunchConfigCache instance = new LaunchConfigCache();
    }

    private LaunchConfigCache(){}

    public static LaunchConfigCache getInstance(){
        return InstanceHolder.instance;
    }

    private boolean readOnce = false;
    private boolean ready = false;

    @Override
    protected void onLoad() {
        JobSet set = new JobSet();

        CacheJob<LaunchConfig> cacheJob = new CacheJob<>(ApiRequests.getLaunchConfig());
        cacheJob.setCacheCallback(new Action1<LaunchConfig>() {
            @Override
            public void call(LaunchConfig launchConfig) {
                // A null cached value is skipped, leaving both config and the preference as they
                // were.
                if (launchConfig != null) {
                    PreferenceUtils.put("pref_need_js", launchConfig.getInject_js());
                    config = launchConfig;
                }
            }
        });
        ApiJob<LaunchConfig> urlResponse = new ApiJob<>(ApiRequests.getLaunchConfig());
        urlResponse.setResultCallback(new Action1<LaunchConfig>() {
            @Override
            public void call(LaunchConfig launchConfig) {
                config = launchConfig;
                PreferenceUtils.put("pref_need_js", launchConfig.getInject_js());
                ready = true;
            }
        });

        set.add(cacheJob).add(urlResponse).setOrderExpression("A>B").execute();
    }

    public LaunchConfig getConfig() {
        // A call made before the network result returns the cached config or null, and it does not
        // count as a read.
        if (ready) {
            readOnce = true;
        }
        return config;
    }

    public boolean hasViolationTab() {
        // Returns false when there is no config or no tab list, and true as soon as one tab has
        // the violation type.
        if (config == null || config.getTab_infos() == null) { return false; }
        for (TabInfo info : config.getTab_infos()) {
            if (info.getTabType() == BaseTabController.TabType.TAB_VIOLATION) {
                return true;
            }
        }
        return false;
    }

    public boolean isReadyAndRead() {
        return ready && readOnce;
    }

}
