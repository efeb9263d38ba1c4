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
 * empty without one (but for the add-vehicle screen's bottom text, which the app reads unchecked:
 * an empty one); the push switches the app sends (updatePushSettings) are kept in it, so the next
 * fetch hands them back.</li>
 * <li>the acknowledgements of pushes received or tapped (ApiRequests.reportPushReceived) are kept in
 * the table "push_acks" (push_id, push_token, ack: 1 for a tap).</li>
 * </ul>
 */
public class LaunchRoutes implements RouteSet {

    public static final String LAUNCH_CONFIG = "launch_config";
    public static final String GLOBAL_CONFIG = "global_config";
    public static final String PUSH_ACKS = "push_acks";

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

        server.on("POST", "/push/ack", request -> {
            if (request.param("push_id") == null) {
                return HostResponse.badRequest("push_id missing");
            }
            JsonObject ack = new JsonObject();
            ack.addProperty("push_id", request.param("push_id"));
            ack.addProperty("push_token", request.param("push_token"));
            ack.addProperty("ack", request.intParam("ack", 0));
            store.insert(PUSH_ACKS, "push_ack_id", ack);
            return HostResponse.ok();
        });
    }

    private static JsonObject globalConfig(Store store) {
        JsonElement config = store.get(GLOBAL_CONFIG);
        JsonObject copy = config != null && config.isJsonObject() ? config.getAsJsonObject().deepCopy() : new JsonObject();
        if (!copy.has("add_vehicle_bottom_content")) {
            copy.addProperty("add_vehicle_bottom_content", "");
        }
        return copy;
    }
}
