package cn.briletia.host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the app's own server (test scope): the user's vehicles and their violations.
 * Violations are the traffic authority's records, given as run input (table "violations", rows
 * with license_plate_num); a vehicle shows those of its plate, with totals computed from them.
 * The violation tab's services beside the vehicles are run input too (value vehicle_services).
 */
public class VehicleRoutes implements RouteSet {

    public static final String VEHICLES = "vehicles";
    public static final String VIOLATIONS = "violations";
    static final int PAGE_SIZE = 20;

    @Override
    public void install(HostServer server) {
        Store store = server.store();

        server.on("GET", "/vehicles", request -> {
            JsonArray list = new JsonArray();
            for (JsonObject vehicle : store.table(VEHICLES)) {
                list.add(withViolations(store, vehicle, -1, 0));
            }
            return HostResponse.ok(list);
        });

        // the vehicles with their totals, and the violation tab's services (run input, value vehicle_services)
        server.on("GET", "/vehicles/latest", request -> {
            JsonElement services = store.get("vehicle_services");
            JsonObject latest = services != null && services.isJsonObject() ? services.getAsJsonObject() : new JsonObject();
            JsonArray list = new JsonArray();
            for (JsonObject vehicle : store.table(VEHICLES)) {
                list.add(withViolations(store, vehicle, -1, 0));
            }
            latest.add("vehicles", list);
            return HostResponse.ok(latest);
        });

        server.on("POST", "/vehicles", request -> {
            JsonObject vehicle = request.json().getAsJsonObject();
            String plate = plate(vehicle);
            if (plate.isEmpty()) {
                return HostResponse.error(400, 1001, "车牌号不能为空");
            }
            if (!store.select(VEHICLES, v -> plate.equals(plate(v))).isEmpty()) {
                return HostResponse.error(400, 1016, "您已经添加过相同的车辆");
            }
            vehicle.addProperty("license_plate_num", plate);
            JsonObject stored = store.insert(VEHICLES, "vehicle_id", vehicle);
            return HostResponse.ok(withViolations(store, stored, -1, 0));
        });

        server.on("PUT", "/vehicles/{vehicle_id}", request -> {
            JsonObject changes = request.json().getAsJsonObject();
            JsonObject stored = store.update(VEHICLES, "vehicle_id", request.intParam("vehicle_id", 0), changes);
            if (stored == null) {
                return HostResponse.error(404, 1000, "车辆不存在");
            }
            return HostResponse.ok(withViolations(store, stored, -1, 0));
        });

        // the owner's details the payment needs (identity card, licence images...), kept on the vehicle
        server.on("PUT", "/vehicles/{vehicle_id}/owner", request -> {
            JsonObject stored = store.update(VEHICLES, "vehicle_id", request.intParam("vehicle_id", 0), request.json().getAsJsonObject());
            if (stored == null) {
                return HostResponse.error(404, 1000, "车辆不存在");
            }
            return HostResponse.ok(withViolations(store, stored, -1, 0));
        });

        server.on("DELETE", "/vehicles/{vehicle_id}", request -> {
            if (!store.delete(VEHICLES, "vehicle_id", request.intParam("vehicle_id", 0))) {
                return HostResponse.error(404, 1000, "车辆不存在");
            }
            return HostResponse.ok();
        });

        server.on("GET", "/vehicles/{vehicle_id}/violations", request -> {
            JsonObject vehicle = store.find(VEHICLES, "vehicle_id", request.intParam("vehicle_id", 0));
            if (vehicle == null) {
                return HostResponse.error(404, 1000, "车辆不存在");
            }
            return HostResponse.ok(withViolations(store, vehicle,
                    request.intParam("last_id", 0), request.intParam("load_count", 0)));
        });

        server.on("GET", "/violations/{violation_id}", request -> {
            JsonObject violation = store.find(VIOLATIONS, "violation_id", request.intParam("violation_id", 0));
            if (violation == null) {
                return HostResponse.error(404, 1000, "违章不存在");
            }
            JsonObject copy = violation.deepCopy();
            for (JsonObject vehicle : store.table(VEHICLES)) {
                if (plate(vehicle).equals(plate(violation))) {
                    copy.addProperty("vehicle_id", vehicle.get("vehicle_id").getAsInt());
                }
            }
            return HostResponse.ok(copy);
        });

        // 修正地点: the place the user marked on the map for one of the vehicle's violations
        server.on("GET", "/violations/location", request -> {
            JsonObject vehicle = store.find(VEHICLES, "vehicle_id", request.intParam("vehicle_id", 0));
            JsonObject violation = store.find(VIOLATIONS, "violation_id", request.intParam("violation_id", 0));
            if (vehicle == null || violation == null || !plate(vehicle).equals(plate(violation))) {
                return HostResponse.error(404, 1000, "违章不存在");
            }
            violation.addProperty("violation_latitude", Double.parseDouble(request.param("lat")));
            violation.addProperty("violation_longitude", Double.parseDouble(request.param("lon")));
            return HostResponse.ok();
        });

        server.on("POST", "/vehicles/{vehicle_id}/violations/read", request -> {
            JsonObject vehicle = store.find(VEHICLES, "vehicle_id", request.intParam("vehicle_id", 0));
            if (vehicle == null) {
                return HostResponse.error(404, 1000, "车辆不存在");
            }
            Set<Integer> ids = new HashSet<>();
            String param = request.param("violation_ids");
            if (param != null) {
                for (String id : param.split(",")) {
                    ids.add(Integer.parseInt(id.trim()));
                }
            }
            for (JsonObject violation : violationsOf(store, vehicle)) {
                if (ids.contains(violation.get("violation_id").getAsInt())) {
                    violation.addProperty("is_read", true);
                }
            }
            return HostResponse.ok();
        });
    }

    static String plate(JsonObject row) {
        JsonElement plate = row.get("license_plate_num");
        return plate == null || plate.isJsonNull() ? "" : plate.getAsString().trim().toUpperCase();
    }

    /** The violations recorded for the vehicle's plate, newest first. */
    static List<JsonObject> violationsOf(Store store, JsonObject vehicle) {
        String plate = plate(vehicle);
        List<JsonObject> list = new ArrayList<>(store.select(VIOLATIONS, v -> plate.equals(plate(v))));
        list.sort(Comparator.comparingInt((JsonObject v) -> intOf(v, "violation_time")).reversed());
        return list;
    }

    static int intOf(JsonObject row, String field) {
        JsonElement e = row.get(field);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    static boolean boolOf(JsonObject row, String field) {
        JsonElement e = row.get(field);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    /**
     * A copy of the vehicle with its totals and, unless lastId is -1, a page of its violations
     * from the newest: the page loadCount of PAGE_SIZE (the list counts its pages from 0). The app
     * sends as lastId the top row it holds (0: none), and a reload lists the rows again from it.
     */
    static JsonObject withViolations(Store store, JsonObject vehicle, int lastId, int loadCount) {
        JsonObject copy = vehicle.deepCopy();
        int count = 0, fine = 0, points = 0;
        int unhandledCount = 0, unhandledFine = 0, unhandledPoints = 0;
        int unreadCount = 0, unreadFine = 0, unreadPoints = 0, newCount = 0;
        List<JsonObject> violations = violationsOf(store, vehicle);
        for (JsonObject v : violations) {
            int f = intOf(v, "violation_fine");
            int p = intOf(v, "violation_points");
            count++;
            fine += f;
            points += p;
            if (!boolOf(v, "violation_handled")) {
                unhandledCount++;
                unhandledFine += f;
                unhandledPoints += p;
            }
            if (!boolOf(v, "is_read")) {
                unreadCount++;
                unreadFine += f;
                unreadPoints += p;
                newCount += boolOf(v, "violation_handled") ? 0 : 1;
            }
        }
        copy.addProperty("total_violation_count", count);
        copy.addProperty("total_violation_fine", fine);
        copy.addProperty("total_violation_points", points);
        copy.addProperty("unhandled_violation_count", unhandledCount);
        copy.addProperty("unhandled_violation_fine", unhandledFine);
        copy.addProperty("unhandled_violation_points", unhandledPoints);
        copy.addProperty("unread_violation_count", unreadCount);
        copy.addProperty("unread_violation_fine", unreadFine);
        copy.addProperty("unread_violation_points", unreadPoints);
        copy.addProperty("new_violation_count", newCount);
        int payable = ViolationRoutes.payableViolations(store, vehicle).size();
        copy.addProperty("violation_payable_count", payable);
        copy.addProperty("violation_ticket_count", payable);
        copy.addProperty("violation_payment_available", payable > 0);
        if (lastId >= 0) {
            JsonArray page = new JsonArray();
            int skipped = 0;
            for (JsonObject v : violations) {
                if (skipped++ < loadCount * PAGE_SIZE) {
                    continue;
                }
                if (page.size() >= PAGE_SIZE) {
                    break;
                }
                JsonObject item = v.deepCopy();
                item.addProperty("vehicle_id", intOf(vehicle, "vehicle_id"));
                page.add(item);
            }
            copy.add("violations", page);
        }
        return copy;
    }
}
