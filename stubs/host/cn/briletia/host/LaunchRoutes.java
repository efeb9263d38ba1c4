package cn.briletia.host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Stand-in for the app's own server (test scope): the launch config the app reads at start
 * (ApiRequests.getLaunchConfig: the bottom tabs "tab_infos", "inject_js", the privacy protocol
 * version). It is run input: the value "launch_config" of the Store (a seed file's "values" or a
 * test's put). Without one the server has no config to hand out and answers an empty one, so the
 * app shows its default tabs.
 */
public class LaunchRoutes implements RouteSet {

    public static final String LAUNCH_CONFIG = "launch_config";

    @Override
    public void install(HostServer server) {
        Store store = server.store();

        server.on("GET", "/launch_config", request -> {
            JsonElement config = store.get(LAUNCH_CONFIG);
            return HostResponse.ok(config != null ? config : new JsonObject());
        });
    }
}
