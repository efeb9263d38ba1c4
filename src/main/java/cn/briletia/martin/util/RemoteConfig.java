/*
 * Keeps the app's global config in a process-wide singleton: one GlobalConfig in memory, mirrored
 * as JSON in preferences under GLOBAL_CONFIG_KEY. Getters read through getConfig, so callers get
 * EMPTY_CONFIG rather than null before anything loads. refreshWithCallback loads the cached copy
 * when memory is empty, then fetches from the server on an IO scheduler and saves the result.
 * Every save writes memory and preferences and then may request a pending oil order for the
 * current account. applyConfig saves a config edited in the app and can push its notification
 * settings to the server, and a user change event reruns the refresh.
 */
package cn.briletia.martin.util;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

import cn.briletia.account.model.event.UserPairEvent;
import cn.briletia.account.model.session.AccountManager;
import cn.briletia.common.AppContext;
import cn.briletia.common.cache.FileCache;
import cn.briletia.common.image.ImageLoader;
import cn.briletia.common.collection.PersistList;
import cn.briletia.common.exception.CustomException;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.rx.CallbackJob;
import cn.briletia.common.rx.IJob;
import cn.briletia.common.rx.JobSet;
import cn.briletia.common.rx.Result;
import cn.briletia.common.rx.inner.schedulers.AppSchedulers;
import cn.briletia.common.util.JsonUtils2;
import cn.briletia.common.util.StringUtils;
import cn.briletia.location.manager.LocationManager2;
import cn.briletia.martin.activity.web.jobexecutor.Odyssey;
import cn.briletia.martin.model.beans.GlobalConfig;
import cn.briletia.martin.model.json.ReferralShareConfig;
import cn.briletia.martin.model.beans.UserOilOrderInfo;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.net.CachedRequests;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.functions.Action1;

/**
 * 管理远程的全局配置，并响应账户改变
 */
public class RemoteConfig {
    public static final String GLOBAL_CONFIG_KEY = PrefKeys.buildKey("key_global_config", "preference_name_propertyarray");

    /**
     * Null until the load job or a save sets it; every getter reads it through getConfig.
     */
    private GlobalConfig config;

    /**
     * Holder idiom: the class loader creates the instance once, on the first getInstance call.
     */
    private static class InstanceHolder {
        public static RemoteConfig INSTANCE = new RemoteConfig();
    }

    public static RemoteConfig getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Runs after each save. It is skipped when the config already has an order info with both a
     * plate number and an oil name. Otherwise, if both per-account preference values are
     * non-blank, it requests the order info. On success the stored values are cleared, so requests
     * stop; a failed request leaves them for the next save to retry.
     */
    private void fetchUserOilOrderInfo() {
        boolean hasNotify = config.getUser_oil_order_info() != null
                && StringUtils.isNotBlank(config.getUser_oil_order_info().getLicense_plate_num())
                && StringUtils.isNotBlank(config.getUser_oil_order_info().getOil_name());

        if (!hasNotify) {
            // The keys carry the account key, so each account has its own pending values.
            final String lastSelectNumKey = "key_last_select_num_" + AccountManager.getInstance().getAccountKey();
            PrefKeys.ensureKey(lastSelectNumKey);
            String lastSelectNum = PreferenceUtils.getString(lastSelectNumKey);

            final String oilNumKey = "key_oil_num_" + AccountManager.getInstance().getAccountKey();
            PrefKeys.ensureKey(oilNumKey);
            String oilNum = PreferenceUtils.getString(oilNumKey);
            if (StringUtils.isNotBlank(lastSelectNum) && StringUtils.isNotBlank(oilNum)) {
                ApiJob<UserOilOrderInfo> job =
                        new ApiJob<>(ApiRequests.getUserOilOrderInfo(lastSelectNum, oilNum));
                job.onSuccess(new Action1<UserOilOrderInfo>() {
                    @Override
                    public void call(UserOilOrderInfo info) {
                        PreferenceUtils.putString(lastSelectNumKey, "");
                        PreferenceUtils.putString(oilNumKey, "");

                        PrefKeys.removeKey(lastSelectNumKey);
                        PrefKeys.removeKey(oilNumKey);

                        // Writes preferences directly instead of calling saveConfig, which would
                        // run this method again.
                        config.setUser_oil_order_info(info);
                        String json = JsonUtils2.toJson(config);
                        PreferenceUtils.saveString(GLOBAL_CONFIG_KEY, json);
                    }
                });
                job.execute();
            }
        }
    }

    public String getAddVehicleDialogContent() {
        return getConfig().getAdd_vehicle_dialog_content();
    }

    @NonNull
    @UiThread
    public GlobalConfig getConfig() {
        // Never returns null; before any load or save, callers get the shared EMPTY_CONFIG.
        if (config != null) {
            return config;
        }
        return EMPTY_CONFIG;
    }

    public Odyssey getOdyssey() {
        return getConfig().getOdyssey();
    }

    public String getOilPaymentDescription() {
        return getConfig().getOil_payment_description();
    }

    /**
     * 加油后没有小票时的帮助文字
     */
    public String getNoTicketHelpText() {
        String text = getConfig().getNo_ticket_help();
        return text == null ? "" : text;
    }

    public ReferralShareConfig getReferralShareConfig() {
        return getConfig().getReferral_share_config();
    }


    public String getDomainWhiteList() {
        return getConfig().getDomain_white_list();
    }

    public String getJsUrl() {
        return getConfig().getJs_url();
    }

    public IJob<GlobalConfig> createLoadJob() {
        return new CallbackJob<GlobalConfig>() {
            @Override
            protected GlobalConfig compute() {
                // Returns the in-memory config if set. Otherwise it loads from preferences and
                // keeps the result, EMPTY_CONFIG included, so config is non-null afterwards and
                // later refreshes skip this job.
                if (config != null) return config;
                config = loadCachedConfig();
                return config;
            }
        };
    }

    public GlobalConfig loadCachedConfig() {
        String json = PreferenceUtils.getString(GLOBAL_CONFIG_KEY);
        // A missing entry or a JSON parse exception yields EMPTY_CONFIG.
        if (json == null) return EMPTY_CONFIG;

        try {
            return JsonUtils2.fromJson(json, GlobalConfig.class);
        } catch (Exception e) {
            return EMPTY_CONFIG;
        }
    }

    public void refresh() {
        refreshWithCallback(null);
    }

    public void refreshWithCallback(final Action1<Result> callback) {
        JobSet jobSet = JobSet.create();

        // The cached-config job is added only when memory is empty, ahead of the fetch job, and
        // the order expression is set only when both jobs are present.
        if (config == null) {
            jobSet.add(createLoadJob());
            jobSet.setOrderExpression("A>B");
        }

        // The fetched config replaces memory and preferences through saveConfig, which also runs
        // the oil order lookup.
        jobSet.add(new GlobalConfigFetchJob().setOnNext(new Action1<GlobalConfig>() {
            @Override
            public void call(GlobalConfig remoteConfig) {
                saveConfig(remoteConfig);
            }
        }));
        if (callback != null) {
            jobSet.setCallback(new Action1<PersistList<Result>>() {
                @Override
                public void call(PersistList<Result> results) {
                    // 取最后一个 result
                    callback.call(results.get(results.size() - 1));
                }
            });
        }

        jobSet.execute();
    }

    @UiThread
    public void applyAndSync(GlobalConfig config) {
        applyConfig(config, true);
    }

    @UiThread
    public void applyConfig(GlobalConfig config, boolean sync) {
        // A null config is ignored. Otherwise it is saved first, and its four push settings go to
        // the server only when sync is true.
        if (config == null) return;

        saveConfig(config);

        if (sync) {
            new PushSyncTask(config).execute();
        }
    }

    /**
     * Memory is set before the oil order lookup runs, because that lookup reads this.config.
     */
    private void saveConfig(GlobalConfig config) {
        if (config == null) return;
        this.config = config;
        String json = JsonUtils2.toJson(config);
        PreferenceUtils.saveString(GLOBAL_CONFIG_KEY, json);

        fetchUserOilOrderInfo();
    }

    private class PushSyncTask extends ApiJob<Void> {
        public PushSyncTask(GlobalConfig config) {
            // Sends enable_push, onroad_daily_push, onroad_status and lower_price_push; with
            // EMPTY_CONFIG these are -1, -1, 0 and -1.
            this(ApiRequests.updatePushSettings(config.getEnable_push(), config.getOnroad_daily_push(), config.getOnroad_status(), config.getLower_price_push()));
        }

        public PushSyncTask(ApiRequest request) {
            super(request);
        }
    }

    private class GlobalConfigFetchJob extends CallbackJob<GlobalConfig> {
        public GlobalConfigFetchJob() {
            // Server work runs on the IO scheduler, and onNext, with saveConfig inside it, is
            // delivered on the default scheduler.
            super.setSubscribeScheduler(AppSchedulers.io());
            super.setObserveScheduler(AppSchedulers.defaultScheduler());
        }

        public GlobalConfig loadConfigFromServer() throws CustomException {
            // The request carries the selected city's id at fetch time.
            ApiRequest request = ApiRequests.getGlobalConfig(LocationManager2.getInstance().getSelectedCity().getId());
            Context context = AppContext.getContext();
            GlobalConfig config = (GlobalConfig) CachedRequests.loadWithCache(request, -1L, -1L);
            // The domain white list is also copied to a plain "white_list" preference.
            PreferenceUtils.putString("white_list", config.getDomain_white_list());
            if (config.getBackground_image() != null) {
                String bg = config.getBackground_image();
                // The background image is preloaded only when it is not already in the image
                // cache.
                if (ImageLoader.getInstance().getCached(bg) == null) {
                    ImageLoader.getInstance().load(bg, null);
                }
            }

            String jsUrl = config.getJs_url();

            // Any cached copy of the script file is deleted before its download is started again.
            File jsCache = FileCache.getInstance(context).getFile(jsUrl);
            if ((jsCache != null) && (jsCache.exists())) {
                jsCache.delete();
            }
            if (jsUrl != null)
                FileCache.getInstance(context).download(jsUrl, null);
            // This reads the Odyssey from the newly fetched config, not from the one now in
            // memory, since saveConfig has not run yet.
            if (config.getOdyssey() != null) {
                String odysseyJsUrl = config.getOdyssey().getJsUrl();
                File odysseyJsCache = FileCache.getInstance(context).getFile(odysseyJsUrl);
                if ((odysseyJsCache != null) && (odysseyJsCache.exists())) {
                    odysseyJsCache.delete();
                }
                if (odysseyJsUrl!=null){
                FileCache.getInstance(context).download(odysseyJsUrl,null);
            }

            }
            return config;
        }

        @Override
        protected GlobalConfig compute() throws Throwable {
            return loadConfigFromServer();
        }

    }

    /**
     * Returned by getConfig and loadCachedConfig when no config exists. Its push getters answer -1
     * and onroad_status answers 0; all other getters keep GlobalConfig's behaviour.
     */
    private static class EmptyGlobalConfig extends GlobalConfig {
        private static final long serialVersionUID = 1L;

        @Override
        public int getEnable_push() {
            return -1;
        }

        @Override
        public int getOnroad_daily_push() {
            return -1;
        }

        @Override
        public int getOnroad_status() {
            return 0;
        }

        @Override
        public int getLower_price_push() {
            return -1;
        }

    }

    public static final EmptyGlobalConfig EMPTY_CONFIG = new EmptyGlobalConfig();

    private RemoteConfig() {
        // Registration happens when the singleton is first created, so onUserChanged receives only
        // events posted after the first getInstance call.
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onUserChanged(UserPairEvent event) {
        // Any user change refreshes the config, and the oil order lookup after the save then uses
        // the new account's keys.
        refresh();
    }
}
