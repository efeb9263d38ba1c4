package cn.briletia.host;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * Stand-in for the app's own server (test scope): traffic-limit reminders. The cities with their
 * limit rules are run input (table "tail_limit_cities", rows as the app reads them); the vehicles
 * are what the app sends, one a plate, each with the ids of the cities it is reminded for.
 */
public class TailLimitRoutes implements RouteSet {

    public static final String CITIES = "tail_limit_cities";
    public static final String VEHICLES = "tail_limit_vehicles";

    @Override
    public void install(HostServer server) {
        Store store = server.store();

        server.on("GET", "/tail_limit/cities", request -> HostResponse.ok(list(store.table(CITIES))));

        server.on("GET", "/tail_limit/vehicles", request -> HostResponse.ok(list(store.table(VEHICLES))));

        Handler save = request -> {
            String plate = request.param("license_plate_num");
            if (plate == null || plate.isEmpty()) {
                return HostResponse.error(400, 1001, "车牌号不能为空");
            }
            JsonArray cityIds = new JsonArray();
            String ids = request.param("city_ids");
            if (ids != null && !ids.isEmpty()) {
                for (String id : ids.split(",")) {
                    cityIds.add(Integer.parseInt(id.trim()));
                }
            }
            List<JsonObject> rows = store.table(VEHICLES);
            rows.removeIf(v -> plate.equals(v.get("license_plate_num").getAsString()));
            JsonObject vehicle = new JsonObject();
            vehicle.addProperty("license_plate_num", plate);
            vehicle.add("city_ids", cityIds);
            rows.add(vehicle);
            return HostResponse.ok(vehicle);
        };
        server.on("POST", "/tail_limit/vehicles", save);
        server.on("PUT", "/tail_limit/vehicles", save);

        server.on("DELETE", "/tail_limit/vehicles", request -> {
            String plate = request.param("license_plate_num");
            store.table(VEHICLES).removeIf(v -> v.get("license_plate_num").getAsString().equals(plate));
            return HostResponse.ok();
        });
    }

    private static JsonArray list(List<JsonObject> rows) {
        JsonArray list = new JsonArray();
        for (JsonObject row : rows) {
            list.add(row);
        }
        return list;
    }
}
