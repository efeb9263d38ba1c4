package cn.briletia.host;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the app's own server (test scope): places near the user. The places are run input
 * (table "nearby_pois": type CAMERA, PARK, PAYMENT, PETROL or STATION, name, address, latitude,
 * longitude, extra_names, extra_values); a query lists those of its type within 5 km of its
 * position, nearest first.
 */
public class NearbyRoutes implements RouteSet {

    public static final String POIS = "nearby_pois";
    private static final double RADIUS_KM = 5.0;

    @Override
    public void install(HostServer server) {
        Store store = server.store();

        server.on("GET", "/nearby/pois", request -> {
            String type = request.param("type");
            double latitude;
            double longitude;
            try {
                latitude = Double.parseDouble(request.param("latitude"));
                longitude = Double.parseDouble(request.param("longitude"));
            } catch (RuntimeException e) {
                return HostResponse.badRequest("缺少位置");
            }
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject poi : store.select(POIS, p -> p.has("type") && p.get("type").getAsString().equals(type))) {
                if (distanceKm(latitude, longitude, poi) <= RADIUS_KM) {
                    found.add(poi);
                }
            }
            found.sort(Comparator.comparingDouble(p -> distanceKm(latitude, longitude, p)));
            JsonArray list = new JsonArray();
            for (JsonObject poi : found) {
                list.add(poi.deepCopy());
            }
            return HostResponse.ok(list);
        });
    }

    static double distanceKm(double latitude, double longitude, JsonObject poi) {
        double lat1 = Math.toRadians(latitude);
        double lat2 = Math.toRadians(poi.get("latitude").getAsDouble());
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(poi.get("longitude").getAsDouble() - longitude);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
