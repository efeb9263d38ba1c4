package cn.briletia.host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the app's own server (test scope): the home page (ApiRequests.getHomeLatestInfo,
 * getHomeAllServices; its articles are the news feed's /feeds/recommendations in NewsRoutes).
 * <ul>
 * <li>/home/latest: the home's own settings are run input, the value "home_latest" (icons, theme
 * banners, hot services, function window, titles, background urls, upgrade_home, the oil flags...;
 * none means an empty home). To it the answer adds the weather of the asked city (table
 * "home_weathers", rows with a city_id) and that city's limit numbers by weekday, computed from its
 * rules in TailLimitRoutes' "tail_limit_cities" (day_of_week 1 is Monday, 7 Sunday; a day without a
 * rule does not limit). Ads are never filled.</li>
 * <li>/home/services: the service groups (table "home_service_groups") in their "sequence" order,
 * each with the services of table "home_services" that carry its service_group_id (its
 * home_all_services).</li>
 * <li>/ad_aggregations/{id}: an aggregation page (table "ad_aggregations", rows with an id, title,
 * banners, hot_services, groups of items, more_text/more_img/more_link; run input). Entries of its
 * lists that carry a city_id other than the asked city's are left out; lists it lacks are empty.</li>
 * <li>/app/update: the newest version of the app is run input, the value "app_update" (version_code,
 * version_name, release_note, download_url, force_update); none means no newer version.</li>
 * <li>/home/updates: the update times of the tabs and the push count are run input, the value
 * "home_updates" (HomeUpdates' *_update_time fields, push_msg_count). To them the answer adds what
 * came after the times the app sends back (the message_updates it got last): the violations of the
 * kept vehicles (VehicleRoutes) after violations_msg_time, the alerts of table "home_alert_msgs"
 * (alert_msg_id, title, msg, time, city_id; 0 for every city) of the asked city after
 * alert_msg_time, the articles of subscribed themes (NewsRoutes) after reading_msg_time; each kind
 * as one message update with its count and newest time (the sent time when none came).</li>
 * </ul>
 */
public class HomeRoutes implements RouteSet {

    public static final String HOME_LATEST = "home_latest";
    public static final String WEATHERS = "home_weathers";
    public static final String SERVICE_GROUPS = "home_service_groups";
    public static final String SERVICES = "home_services";
    public static final String HOME_UPDATES = "home_updates";
    public static final String ALERT_MSGS = "home_alert_msgs";
    public static final String AD_AGGREGATIONS = "ad_aggregations";
    public static final String APP_UPDATE = "app_update";

    private static final String[] WEEKDAYS = {"monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday"};

    @Override
    public void install(HostServer server) {
        Store store = server.store();

        server.on("GET", "/home/latest", request -> {
            int cityId = request.intParam("city_id", 0);
            JsonElement settings = store.get(HOME_LATEST);
            JsonObject latest = settings != null && settings.isJsonObject() ? settings.getAsJsonObject().deepCopy() : new JsonObject();
            latest.keySet().removeIf(key -> key.startsWith("satellink_"));
            latest.add("weathers", rows(store.select(WEATHERS, w -> intOf(w, "city_id") == cityId)));
            JsonObject limits = tailLimits(store, cityId);
            if (limits != null) {
                latest.add("tail_limit_num", limits);
            }
            return HostResponse.ok(latest);
        });

        server.on("GET", "/home/updates", request -> updates(store, request));

        server.on("GET", "/home/services", request -> {
            List<JsonObject> groups = new ArrayList<>(store.table(SERVICE_GROUPS));
            groups.sort(Comparator.comparingInt(g -> intOf(g, "sequence")));
            JsonArray list = new JsonArray();
            for (JsonObject group : groups) {
                JsonObject copy = group.deepCopy();
                int groupId = intOf(group, "service_group_id");
                copy.add("home_all_services", rows(store.select(SERVICES, s -> intOf(s, "service_group_id") == groupId)));
                list.add(copy);
            }
            JsonObject result = new JsonObject();
            result.add("service_groups", list);
            return HostResponse.ok(result);
        });

        server.on("GET", "/ad_aggregations/{id}", request -> {
            int cityId = request.intParam("city_id", 0);
            JsonObject page = store.find(AD_AGGREGATIONS, "id", Integer.parseInt(request.pathParams.get("id")));
            if (page == null) {
                return HostResponse.notFound("页面不存在");
            }
            JsonObject answer = page.deepCopy();
            for (String list : new String[]{"banners", "hot_services", "groups"}) {
                JsonArray kept = new JsonArray();
                if (page.has(list)) {
                    for (JsonElement entry : page.getAsJsonArray(list)) {
                        int entryCity = intOf(entry.getAsJsonObject(), "city_id");
                        if (entryCity == 0 || entryCity == cityId) {
                            kept.add(entry.deepCopy());
                        }
                    }
                }
                answer.add(list, kept);
            }
            return HostResponse.ok(answer);
        });

        server.on("GET", "/app/update", request -> {
            JsonElement update = store.get(APP_UPDATE);
            return HostResponse.ok(update != null ? update.deepCopy() : new JsonObject());
        });
    }

    private static HostResponse updates(Store store, HostRequest request) {
        int cityId = request.intParam("city_id", 0);
        int violationsSince = request.intParam("violations_msg_time", 0);
        int alertsSince = request.intParam("alert_msg_time", 0);
        int readingSince = request.intParam("reading_msg_time", 0);
        JsonElement settings = store.get(HOME_UPDATES);
        JsonObject updates = settings != null && settings.isJsonObject() ? settings.getAsJsonObject().deepCopy() : new JsonObject();

        List<JsonObject> violations = new ArrayList<>();
        for (JsonObject vehicle : store.table(VehicleRoutes.VEHICLES)) {
            for (JsonObject v : VehicleRoutes.violationsOf(store, vehicle)) {
                if (intOf(v, "violation_time") > violationsSince) {
                    violations.add(v);
                }
            }
        }
        List<JsonObject> alerts = store.select(ALERT_MSGS,
                a -> (intOf(a, "city_id") == 0 || intOf(a, "city_id") == cityId) && intOf(a, "time") > alertsSince);
        alerts.sort(Comparator.comparingInt(a -> intOf(a, "time")));
        List<JsonObject> articles = store.select(NewsRoutes.ARTICLES, a -> intOf(a, "create_time") > readingSince
                && NewsRoutes.primaryTheme(a) != null && NewsRoutes.subscribed(store, intOf(NewsRoutes.primaryTheme(a), "theme_id")));

        JsonArray messages = new JsonArray();
        messages.add(messageUpdate(0, violations, "violation_time", violationsSince, "violation_address"));
        messages.add(messageUpdate(1, alerts, "time", alertsSince, "title"));
        messages.add(messageUpdate(2, articles, "create_time", readingSince, "title"));
        updates.add("message_updates", messages);
        updates.addProperty("new_violation_count", violations.size());
        updates.addProperty("new_subscription_article_count", articles.size());
        JsonArray alertMsgs = new JsonArray();
        for (JsonObject alert : alerts) {
            JsonObject msg = new JsonObject();
            msg.add("alert_msg_id", alert.get("alert_msg_id"));
            msg.add("title", alert.get("title"));
            msg.add("msg", alert.get("msg"));
            alertMsgs.add(msg);
        }
        updates.add("alert_msgs", alertMsgs);
        return HostResponse.ok(updates);
    }

    /** One kind's update: how many rows came after since, the newest one's time and title. */
    private static JsonObject messageUpdate(int type, List<JsonObject> rows, String timeField, int since, String titleField) {
        JsonObject update = new JsonObject();
        update.addProperty("message_type", type);
        update.addProperty("count", rows.size());
        update.addProperty("time", since);
        for (JsonObject row : rows) {
            if (intOf(row, timeField) >= intOf(update, "time")) {
                update.addProperty("time", intOf(row, timeField));
                update.add("title", row.get(titleField));
            }
        }
        return update;
    }

    /** The city's limit numbers of each weekday, or null for a city with no rules. */
    private static JsonObject tailLimits(Store store, int cityId) {
        List<JsonObject> cities = store.select(TailLimitRoutes.CITIES, c -> intOf(c, "city_id") == cityId);
        if (cities.isEmpty() || !cities.get(0).has("tail_limit_rules")) {
            return null;
        }
        JsonObject limits = new JsonObject();
        for (String day : WEEKDAYS) {
            limits.addProperty(day, "不限行");
        }
        for (JsonElement rule : cities.get(0).getAsJsonArray("tail_limit_rules")) {
            int day = intOf(rule.getAsJsonObject(), "day_of_week");
            if (day >= 1 && day <= 7) {
                limits.addProperty(WEEKDAYS[day - 1], rule.getAsJsonObject().get("display_rule").getAsString());
            }
        }
        return limits;
    }

    private static JsonArray rows(List<JsonObject> rows) {
        JsonArray list = new JsonArray();
        for (JsonObject row : rows) {
            list.add(row.deepCopy());
        }
        return list;
    }

    private static int intOf(JsonObject row, String field) {
        return row.has(field) && !row.get(field).isJsonNull() ? row.get(field).getAsInt() : 0;
    }
}
