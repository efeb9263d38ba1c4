package cn.briletia.host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Stand-in for the app's own server (test scope): what the app reads at process start.
 * <ul>
 * <li>the launch config (ApiRequests.getLaunchConfig: the bottom tabs "tab_infos", "inject_js", the
 * privacy protocol version): the value "launch_config" of the Store (a seed file's "values" or a
 * test's put). Without one the server has no config to hand out and answers an empty one, so the
 * app shows its default tabs.</li>
 * <li>the global config (ApiRequests.getGlobalConfig, RemoteConfig): the value "global_config",
 * empty without one; the push switches the app sends (updatePushSettings) are kept in it, so the
 * next fetch hands them back.</li>
 * </ul>
 */
public class LaunchRoutes implements RouteSet {

    public static final String LAUNCH_CONFIG = "launch_config";
    public static final String GLOBAL_CONFIG = "global_config";

    private static final String[] PUSH_SWITCHES = {"enable_push", "onroad_daily_push", "onroad_status", "lower_price_push"};

    @Override
    public void install(HostServer server) {
        Store store = server.store();

        server.on("GET", "/launch_config", request -> {
            JsonElement config = store.get(LAUNCH_CONFIG);
            return HostResponse.ok(config != null ? config : new JsonObject());
        });

        server.on("GET", "/global_config", request -> HostResponse.ok(globalConfig(store)));

        server.on("PUT", "/global_config/push", request -> {
            JsonObject config = globalConfig(store);
            for (String name : PUSH_SWITCHES) {
                String value = request.param(name);
                if (value == null) {
                    return HostResponse.badRequest(name + " missing");
                }
                config.addProperty(name, Integer.parseInt(value));
            }
            store.put(GLOBAL_CONFIG, config);
            return HostResponse.ok();
        });
    }

    private static JsonObject globalConfig(Store store) {
        JsonElement config = store.get(GLOBAL_CONFIG);
        return config != null && config.isJsonObject() ? config.getAsJsonObject().deepCopy() : new JsonObject();
    }
}
