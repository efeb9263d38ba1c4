package cn.briletia.host;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the app's own server (test scope): the tickets map. Check points (cameras) and the
 * places where parking tickets are given are the authorities' records, run input: tables
 * "check_points" (rows as the app reads them, with city_id), "illegal_parking_addresses" (with
 * city_id, road_id and added_time in seconds) and "illegal_parking_roads" (road_id, road_points).
 * Nearby lists hold what lies within 5 km of the asked position, nearest first; the city's
 * frequent violations are its check points by total_violation_count and its ticket places by
 * recent_violation_count, most first.
 */
public class CheckPointRoutes implements RouteSet {

    public static final String CHECK_POINTS = "check_points";
    public static final String ADDRESSES = "illegal_parking_addresses";
    public static final String ROADS = "illegal_parking_roads";

    private static final double RADIUS_KM = 5.0;
    private static final long NEW_SECONDS = 7 * 24 * 3600;

    @Override
    public void install(HostServer server) {
        Store store = server.store();

        server.on("GET", "/check_points/{check_point_id}", request -> {
            JsonObject point = store.find(CHECK_POINTS, "check_point_id", request.intParam("check_point_id", 0));
            return point == null ? HostResponse.notFound("检测点不存在") : HostResponse.ok(point);
        });

        server.on("GET", "/check_points/cameras", request ->
                HostResponse.ok(list(nearby(store.table(CHECK_POINTS), request))));

        server.on("GET", "/illegal_parking_addresses/nearby", request -> {
            int cityId = request.intParam("city_id", 0);
            List<JsonObject> addresses = nearby(store.select(ADDRESSES, a -> VehicleRoutes.intOf(a, "city_id") == cityId), request);
            JsonArray roads = new JsonArray();
            for (JsonObject road : store.table(ROADS)) {
                int roadId = VehicleRoutes.intOf(road, "road_id");
                if (addresses.stream().anyMatch(a -> VehicleRoutes.intOf(a, "road_id") == roadId)) {
                    roads.add(road.deepCopy());
                }
            }
            long since = System.currentTimeMillis() / 1000 - NEW_SECONDS;
            JsonObject result = new JsonObject();
            result.add("illegal_parking_addresses", list(addresses));
            result.add("roads", roads);
            result.addProperty("new_ipa_count", store.select(ADDRESSES,
                    a -> VehicleRoutes.intOf(a, "city_id") == cityId && VehicleRoutes.intOf(a, "added_time") >= since).size());
            return HostResponse.ok(result);
        });

        server.on("GET", "/frequent_violations", request -> {
            int cityId = request.intParam("city_id", 0);
            List<JsonObject> points = store.select(CHECK_POINTS, p -> VehicleRoutes.intOf(p, "city_id") == cityId);
            points.sort(Comparator.comparingInt((JsonObject p) -> VehicleRoutes.intOf(p, "total_violation_count")).reversed());
            List<JsonObject> addresses = store.select(ADDRESSES, a -> VehicleRoutes.intOf(a, "city_id") == cityId);
            addresses.sort(Comparator.comparingInt((JsonObject a) -> VehicleRoutes.intOf(a, "recent_violation_count")).reversed());
            JsonObject result = new JsonObject();
            result.add("check_points", list(points));
            result.add("illegal_parking_addresses", list(addresses));
            return HostResponse.ok(result);
        });
    }

    /** The rows within RADIUS_KM of the request's latitude and longitude, nearest first. */
    private static List<JsonObject> nearby(List<JsonObject> rows, HostRequest request) {
        double latitude = Double.parseDouble(request.param("latitude"));
        double longitude = Double.parseDouble(request.param("longitude"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject row : rows) {
            if (NearbyRoutes.distanceKm(latitude, longitude, row) <= RADIUS_KM) {
                found.add(row);
            }
        }
        found.sort(Comparator.comparingDouble(r -> NearbyRoutes.distanceKm(latitude, longitude, r)));
        return found;
    }

    private static JsonArray list(List<JsonObject> rows) {
        JsonArray list = new JsonArray();
        for (JsonObject row : rows) {
            list.add(row.deepCopy());
        }
        return list;
    }
}
