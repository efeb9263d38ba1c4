package cn.briletia.host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the app's own server (test scope): the trip records (出行). What the app uploads is
 * kept: GPS points (table "onroad_points": latitude, longitude, accuracy, speed in km/h, time in ms;
 * from /onroad/gps and /onroad/raw; a point sent with speed 0, as the app's stored points are, goes at
 * the speed from the point before it: distance over time) and the transport modes it detected (table "onroad_segments":
 * start_time, end_time in ms, mode; segment_id is the start in seconds, the id the app edits and
 * deletes a segment by). A segment is answered with what its points give: start and end points,
 * distance (km), maximum and average speed (km/h). Days and weeks are the device's (the stand-in
 * runs beside the app), weeks start on Monday. The weekly summary adds up the driving (Car)
 * segments; the city's and the country's figures are run input (table "onroad_averages": city_id,
 * 0 for the country, time in seconds within the week, total_distance, total_time, max_speed), as
 * are the shake results (table "onroad_shake_results": type PK or COUNTRY_RANK_LIST, city_id, 0 for
 * any, result_url, share_content). Feedback is kept in "onroad_feedbacks". A trip's start and end
 * points are places (location_id: the point's time in seconds) whose suggested addresses are those
 * of the run input "onroad_addresses" (latitude, longitude, address) within 2 km, nearest first;
 * the address and remark the user picks for one are kept in "onroad_locations".
 */
public class OnRoadRoutes implements RouteSet {

    public static final String POINTS = "onroad_points";
    public static final String SEGMENTS = "onroad_segments";
    public static final String FEEDBACKS = "onroad_feedbacks";
    public static final String AVERAGES = "onroad_averages";
    public static final String SHAKE_RESULTS = "onroad_shake_results";
    public static final String ADDRESSES = "onroad_addresses";
    public static final String LOCATIONS = "onroad_locations";

    private static final int CAR = 3;
    private static final String[] MODES = {"Stay", "Walk", "Bike", "Car", "Run", "Bus", "Off"};

    @Override
    public void install(HostServer server) {
        Store store = server.store();

        server.on("POST", "/onroad/gps", request -> {
            addPoints(store, request.json().getAsJsonArray());
            return HostResponse.ok();
        });

        server.on("POST", "/onroad/raw", request -> {
            addPoints(store, JsonParser.parseString(request.param("points")).getAsJsonArray());
            for (JsonElement e : JsonParser.parseString(request.param("modes")).getAsJsonArray()) {
                JsonObject mode = e.getAsJsonObject();
                int id = (int) (mode.get("start_time").getAsLong() / 1000);
                store.delete(SEGMENTS, "segment_id", id);
                JsonObject row = new JsonObject();
                row.addProperty("segment_id", id);
                row.add("start_time", mode.get("start_time"));
                row.add("end_time", mode.get("end_time"));
                row.add("mode", mode.get("mode"));
                store.insert(SEGMENTS, "segment_id", row);
            }
            return HostResponse.ok();
        });

        server.on("GET", "/onroad/start_time", request -> {
            long first = 0;
            for (JsonObject point : store.table(POINTS)) {
                long time = point.get("time").getAsLong();
                first = first == 0 ? time : Math.min(first, time);
            }
            for (JsonObject segment : store.table(SEGMENTS)) {
                long time = segment.get("start_time").getAsLong();
                first = first == 0 ? time : Math.min(first, time);
            }
            JsonObject result = new JsonObject();
            result.addProperty("onroad_start_time", first / 1000);
            return HostResponse.ok(result);
        });

        // the segments that start on the day of start_time or on the days-1 days before it
        server.on("GET", "/onroad/segments", request -> {
            int days = request.intParam("days", 0);
            ZonedDateTime day = dayOf(request.intParam("start_time", 0));
            long from = day.minusDays(days - 1).toInstant().toEpochMilli();
            long to = day.plusDays(1).toInstant().toEpochMilli();
            JsonArray list = new JsonArray();
            for (JsonObject segment : segments(store, from, to)) {
                list.add(segment);
            }
            return HostResponse.ok(list);
        });

        server.on("PUT", "/onroad/segments/{segment_id}", request -> {
            String name = request.param("trans_mode");
            int mode = -1;
            for (int i = 0; i < MODES.length; i++) {
                if (MODES[i].equals(name)) {
                    mode = i;
                }
            }
            if (mode < 0) {
                return HostResponse.badRequest("出行方式错误");
            }
            JsonObject changes = new JsonObject();
            changes.addProperty("mode", mode);
            if (store.update(SEGMENTS, "segment_id", request.intParam("segment_id", 0), changes) == null) {
                return HostResponse.notFound("路段不存在");
            }
            return HostResponse.ok();
        });

        server.on("DELETE", "/onroad/segments/{segment_id}", request -> {
            if (!store.delete(SEGMENTS, "segment_id", request.intParam("segment_id", 0))) {
                return HostResponse.notFound("路段不存在");
            }
            return HostResponse.ok();
        });

        // the week of start_time and the days-1 weeks before it, oldest first
        server.on("GET", "/onroad/weekly_summary", request -> {
            int cityId = request.intParam("city_id", 0);
            ZonedDateTime thisWeek = dayOf(request.intParam("start_time", 0)).with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
            JsonArray list = new JsonArray();
            for (int i = request.intParam("days", 0) - 1; i >= 0; i--) {
                list.add(weeklySummary(store, thisWeek.minusWeeks(i), cityId));
            }
            return HostResponse.ok(list);
        });

        server.on("GET", "/onroad/shake", request -> {
            int cityId = request.intParam("city_id", 0);
            String type = request.param("type");
            for (JsonObject result : store.table(SHAKE_RESULTS)) {
                int resultCity = VehicleRoutes.intOf(result, "city_id");
                if (result.get("type").getAsString().equals(type) && (resultCity == 0 || resultCity == cityId)) {
                    return HostResponse.ok(result);
                }
            }
            return HostResponse.notFound("暂无结果");
        });

        // a trip point's 起点/终点 (UpdateAddrDialog): the addresses near the point of that id, and
        // the address and remark the user picks (sent as city_code, license_plate_num and phone)
        server.on("GET", "/violations/{location_id}/suggest_addresses", request -> {
            int id = request.intParam("location_id", 0);
            JsonArray list = new JsonArray();
            for (JsonObject point : store.select(POINTS, p -> p.get("time").getAsLong() / 1000 == id)) {
                suggestions(store, point).forEach(list::add);
            }
            JsonObject result = new JsonObject();
            result.add("suggest_addresses", list);
            return HostResponse.ok(result);
        });

        server.on("PUT", "/me/location", request -> {
            int id = request.intParam("city_code", 0);
            store.delete(LOCATIONS, "location_id", id);
            JsonObject kept = new JsonObject();
            kept.addProperty("location_id", id);
            kept.addProperty("address", request.param("license_plate_num"));
            kept.addProperty("remark", request.param("phone"));
            store.insert(LOCATIONS, "location_id", kept);
            return HostResponse.ok();
        });

        server.on("POST", "/onroad/feedback", request -> {
            JsonObject feedback = new JsonObject();
            feedback.add("error_types", JsonParser.parseString(request.param("error_types")));
            feedback.addProperty("content", request.param("content"));
            feedback.addProperty("segment_id", request.intParam("segment_id", 0));
            feedback.addProperty("time", System.currentTimeMillis() / 1000);
            store.insert(FEEDBACKS, "feedback_id", feedback);
            return HostResponse.ok();
        });
    }

    /** Keeps the points, one a time (a point sent again replaces the earlier one). */
    private static void addPoints(Store store, JsonArray points) {
        for (JsonElement e : points) {
            JsonObject point = e.getAsJsonObject();
            long time = point.get("time").getAsLong();
            store.table(POINTS).removeIf(p -> p.get("time").getAsLong() == time);
            store.table(POINTS).add(point.deepCopy());
        }
    }

    private static ZonedDateTime dayOf(long seconds) {
        return Instant.ofEpochSecond(seconds).atZone(ZoneId.systemDefault()).truncatedTo(ChronoUnit.DAYS);
    }

    /** The segments that start in [from, to) (ms), oldest first, each with what its points give. */
    private static List<JsonObject> segments(Store store, long from, long to) {
        List<JsonObject> rows = store.select(SEGMENTS, s -> s.get("start_time").getAsLong() >= from && s.get("start_time").getAsLong() < to);
        rows.sort(Comparator.comparingLong(s -> s.get("start_time").getAsLong()));
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject row : rows) {
            long start = row.get("start_time").getAsLong();
            long end = row.get("end_time").getAsLong();
            List<JsonObject> points = store.select(POINTS, p -> p.get("time").getAsLong() >= start && p.get("time").getAsLong() <= end);
            points.sort(Comparator.comparingLong(p -> p.get("time").getAsLong()));
            double distance = 0;
            double maxSpeed = 0;
            for (int i = 0; i < points.size(); i++) {
                JsonObject point = points.get(i);
                double speed = point.has("speed") ? point.get("speed").getAsDouble() : 0;
                if (i > 0) {
                    double step = NearbyRoutes.distanceKm(point.get("latitude").getAsDouble(), point.get("longitude").getAsDouble(), points.get(i - 1));
                    distance += step;
                    long ms = point.get("time").getAsLong() - points.get(i - 1).get("time").getAsLong();
                    speed = speed > 0 || ms <= 0 ? speed : step / (ms / 3600000.0);
                }
                maxSpeed = Math.max(maxSpeed, speed);
            }
            JsonObject segment = new JsonObject();
            segment.add("segment_id", row.get("segment_id"));
            segment.add("mode", row.get("mode"));
            segment.addProperty("start_time", start / 1000);
            segment.addProperty("end_time", end / 1000);
            segment.addProperty("distance", distance);
            segment.addProperty("max_speed", maxSpeed);
            segment.addProperty("avg_speed", end > start ? distance / ((end - start) / 3600000.0) : 0);
            if (!points.isEmpty()) {
                segment.add("start_point", location(store, points.get(0)));
                segment.add("end_point", location(store, points.get(points.size() - 1)));
            }
            result.add(segment);
        }
        return result;
    }

    /** A trip's point as a place: its id (the point's time in seconds), the address kept for it, else the nearest suggested. */
    private static JsonObject location(Store store, JsonObject point) {
        JsonObject location = new JsonObject();
        location.add("latitude", point.get("latitude"));
        location.add("longitude", point.get("longitude"));
        int id = (int) (point.get("time").getAsLong() / 1000);
        location.addProperty("location_id", id);
        JsonObject kept = store.find(LOCATIONS, "location_id", id);
        List<String> near = suggestions(store, point);
        if (kept != null) {
            location.add("address", kept.get("address"));
            location.add("remark", kept.get("remark"));
        } else if (!near.isEmpty()) {
            location.addProperty("address", near.get(0));
        }
        return location;
    }

    /** The addresses of "onroad_addresses" within 2 km of the point, nearest first. */
    private static List<String> suggestions(Store store, JsonObject point) {
        double latitude = point.get("latitude").getAsDouble();
        double longitude = point.get("longitude").getAsDouble();
        List<JsonObject> near = store.select(ADDRESSES, a -> NearbyRoutes.distanceKm(latitude, longitude, a) <= 2);
        near.sort(Comparator.comparingDouble(a -> NearbyRoutes.distanceKm(latitude, longitude, a)));
        List<String> addresses = new ArrayList<>();
        near.forEach(a -> addresses.add(a.get("address").getAsString()));
        return addresses;
    }

    /** The week's driving by day (Monday first) and in all, beside the city's and the country's. */
    private static JsonObject weeklySummary(Store store, ZonedDateTime week, int cityId) {
        JsonArray distances = new JsonArray();
        JsonArray times = new JsonArray();
        double totalDistance = 0;
        double totalTime = 0;
        double maxSpeed = 0;
        for (int d = 0; d < 7; d++) {
            double distance = 0;
            double time = 0;
            for (JsonObject segment : segments(store, week.plusDays(d).toInstant().toEpochMilli(), week.plusDays(d + 1).toInstant().toEpochMilli())) {
                if (segment.get("mode").getAsInt() == CAR) {
                    distance += segment.get("distance").getAsDouble();
                    time += (segment.get("end_time").getAsInt() - segment.get("start_time").getAsInt()) / 60;
                    maxSpeed = Math.max(maxSpeed, segment.get("max_speed").getAsDouble());
                }
            }
            distances.add(distance);
            times.add(time);
            totalDistance += distance;
            totalTime += time;
        }
        long from = week.toEpochSecond();
        long to = week.plusWeeks(1).toEpochSecond();
        JsonObject summary = new JsonObject();
        summary.addProperty("time", from);
        summary.addProperty("city_id", cityId);
        summary.addProperty("user_total_distance", totalDistance);
        summary.addProperty("user_total_time", totalTime);
        summary.addProperty("user_max_speed", maxSpeed);
        summary.add("total_distances", distances);
        summary.add("total_times", times);
        for (JsonObject average : store.select(AVERAGES, a -> a.get("time").getAsLong() >= from && a.get("time").getAsLong() < to)) {
            int averageCity = VehicleRoutes.intOf(average, "city_id");
            String prefix = averageCity == 0 ? "country_" : averageCity == cityId ? "city_" : null;
            if (prefix != null) {
                summary.add(prefix + "total_distance", average.get("total_distance"));
                summary.add(prefix + "total_time", average.get("total_time"));
                summary.add(prefix + "max_speed", average.get("max_speed"));
            }
        }
        return summary;
    }
}
