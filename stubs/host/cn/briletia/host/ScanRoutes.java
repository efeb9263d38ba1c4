package cn.briletia.host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import okio.ByteString;

/**
 * Stand-in for the app's own server (test scope): the AI warning-light scan (app.fault.net.ScanApi,
 * under /mustang).
 * <ul>
 *   <li>Run input: "recg_indicators" (the lights: id, name, en_name, icon, level 0-2, desc,
 *   solution, guides, group_id), "recg_groups" (id, name, level; listed in id order with their
 *   lights), "recg_assistants" (the services shown under the camera), "recg_images" (what a
 *   picture shows: image_url, a picture the stand-in serves as "${host}/images/NAME", with the ids
 *   of the lights on it, "indicator_ids"; an uploaded photo of the same bytes is that picture),
 *   "recg_dealers" and "recg_servicers" (4S shops with "brand_ids", repair shops:
 *   name, address, phone, avgscore, city_id, latitude, longitude); oil stations are OilRoutes'.</li>
 *   <li>A recognition is kept (table "recognitions", recg_id) with its status: a photo with lights
 *   is recognised (1) with those lights, a photo known to show none is left to the user to compare
 *   himself (2), an unknown photo fails (0). Feedback is kept per recognition and light.</li>
 *   <li>A light comes with its similars: the other lights of its group.</li>
 *   <li>The user's vehicles are VehicleRoutes' vehicles, in the short form of the scan screens;
 *   the first is the scan page's vehicle.</li>
 *   <li>The photo goes first to the image cloud (ImageUploader's PUT under AppConfig's
 *   martin.image.upload.base, which HostServer points at {@link #UPLOAD_PATH} here): each upload is
 *   kept in table "recg_uploads" with its path, size and md5 (hex, of its bytes); the image url the app then sends ends in
 *   that path.</li>
 *   <li>Nearby lists compute each place's distance from the caller's point, nearest first, in pages
 *   of {@link #PAGE_SIZE} from page 1.</li>
 * </ul>
 */
public class ScanRoutes implements RouteSet {

    public static final String INDICATORS = "recg_indicators";
    public static final String GROUPS = "recg_groups";
    public static final String ASSISTANTS = "recg_assistants";
    public static final String IMAGES = "recg_images";
    public static final String RECOGNITIONS = "recognitions";
    public static final String FEEDBACKS = "recg_feedbacks";
    public static final String DEALERS = "recg_dealers";
    public static final String SERVICERS = "recg_servicers";
    public static final String UPLOADS = "recg_uploads";
    public static final String UPLOAD_PATH = "/image_cloud";

    public static final int STATUS_FAIL = 0;
    public static final int STATUS_OK = 1;
    public static final int STATUS_SELF_SCAN = 2;
    public static final int PAGE_SIZE = 10;

    @Override
    public void install(HostServer server) {
        Store store = server.store();

        server.on("PUT", UPLOAD_PATH + "/image/{year}/{month}/{day}/{hour}/{minute}/{name}", request -> {
            JsonObject upload = new JsonObject();
            upload.addProperty("path", request.path.substring(UPLOAD_PATH.length()));
            upload.addProperty("size", request.recorded.getBodySize());
            upload.addProperty("md5", request.recorded.getBody().md5().hex());
            store.insert(UPLOADS, "upload_id", upload);
            return HostResponse.ok();
        });

        server.on("GET", "/mustang/recg/indicators", request -> {
            JsonObject page = new JsonObject();
            page.add("assistants", rows(store.table(ASSISTANTS)));
            List<JsonObject> groups = new ArrayList<>(store.table(GROUPS));
            groups.sort(Comparator.comparingInt(g -> intOf(g, "id")));
            JsonArray list = new JsonArray();
            for (JsonObject group : groups) {
                JsonObject copy = group.deepCopy();
                copy.add("indicators", rows(store.select(INDICATORS, i -> intOf(i, "group_id") == intOf(group, "id"))));
                list.add(copy);
            }
            page.add("groups", list);
            JsonArray vehicles = userVehicles(store);
            if (vehicles.size() > 0) {
                page.add("vehicles", vehicles.get(0));
            }
            return HostResponse.ok(page);
        });

        server.on("GET", "/mustang/recg/indicators/{id}", request -> {
            JsonObject indicator = store.find(INDICATORS, "id", request.intParam("id", 0));
            if (indicator == null) {
                return HostResponse.notFound("没有这个指示灯");
            }
            return HostResponse.ok(withSimilars(store, indicator));
        });

        server.on("POST", "/mustang/recg", request -> {
            String imageUrl = request.param("image_url");
            if (imageUrl == null || imageUrl.isEmpty()) {
                return HostResponse.badRequest("请上传图片");
            }
            // the photo is known by its bytes: the upload the url names against the seed's pictures
            JsonObject upload = AccountRoutes.findBy(store, UPLOADS, "path", URI.create(imageUrl).getPath());
            String md5 = upload == null ? null : upload.get("md5").getAsString();
            JsonObject image = store.select(IMAGES, row -> md5 != null && md5.equals(pictureMd5(row))).stream().findFirst().orElse(null);
            JsonArray found = new JsonArray();
            if (image != null && image.has("indicator_ids")) {
                for (JsonElement id : image.getAsJsonArray("indicator_ids")) {
                    JsonObject indicator = store.find(INDICATORS, "id", id.getAsInt());
                    if (indicator != null) {
                        found.add(withSimilars(store, indicator));
                    }
                }
            }
            int status = image == null ? STATUS_FAIL : found.size() > 0 ? STATUS_OK : STATUS_SELF_SCAN;
            JsonObject recognition = new JsonObject();
            recognition.addProperty("img_url", imageUrl);
            recognition.addProperty("status", status);
            JsonObject user = AccountRoutes.sessionUser(store, request);
            if (user != null) {
                recognition.add("user_id", user.get("user_id"));
            }
            recognition.add("indicators", found);
            return HostResponse.ok(store.insert(RECOGNITIONS, "recg_id", recognition));
        });

        server.on("POST", "/mustang/recg/feedback", request -> {
            JsonObject recognition = store.find(RECOGNITIONS, "recg_id", request.intParam("recg_id", 0));
            if (recognition == null) {
                return HostResponse.notFound("没有这次识别");
            }
            int indicatorId = request.intParam("indicator_id", 0);
            boolean recognised = false;
            for (JsonElement e : recognition.getAsJsonArray("indicators")) {
                recognised |= intOf(e.getAsJsonObject(), "id") == indicatorId;
            }
            if (!recognised) {
                return HostResponse.badRequest("这次识别没有这个指示灯");
            }
            JsonObject feedback = new JsonObject();
            feedback.addProperty("recg_id", intOf(recognition, "recg_id"));
            feedback.addProperty("indicator_id", indicatorId);
            feedback.addProperty("is_success", request.intParam("is_success", 0));
            store.insert(FEEDBACKS, "feedback_id", feedback);
            return HostResponse.ok();
        });

        server.on("GET", "/mustang/user/vehicles", request -> HostResponse.ok(userVehicles(store)));

        server.on("GET", "/mustang/recg/dealers", request -> {
            String brandId = request.param("brand_id");
            return nearby(store.select(DEALERS, d -> brandId == null || hasBrand(d, brandId)), request, "dealers");
        });
        server.on("GET", "/mustang/recg/servicers", request -> nearby(store.table(SERVICERS), request, "servicers"));
        server.on("GET", "/mustang/recg/oil-stations", request -> nearby(store.table(OilRoutes.STATIONS), request, "oil_stations"));
    }

    /** The md5 of the picture a recg_images row names ("${host}/images/NAME"), null when the stand-in serves none. */
    private static String pictureMd5(JsonObject row) {
        String url = row.has("image_url") ? row.get("image_url").getAsString() : "";
        Path file = url.contains("/images/") ? CommonRoutes.imageFile(url.substring(url.lastIndexOf("/images/") + 8)) : null;
        try {
            return file == null ? null : ByteString.of(Files.readAllBytes(file)).md5().hex();
        } catch (IOException e) {
            return null;
        }
    }

    private static JsonObject withSimilars(Store store, JsonObject indicator) {
        JsonObject copy = indicator.deepCopy();
        int id = intOf(indicator, "id");
        int groupId = intOf(indicator, "group_id");
        copy.add("similars", rows(store.select(INDICATORS, i -> intOf(i, "group_id") == groupId && intOf(i, "id") != id)));
        return copy;
    }

    /** VehicleRoutes' vehicles as the scan screens' SimpleVehicle: brand, type (series) and sub-type (model). */
    static JsonArray userVehicles(Store store) {
        JsonArray list = new JsonArray();
        for (JsonObject vehicle : store.table(VehicleRoutes.VEHICLES)) {
            JsonObject brand = object(vehicle, "vehicle_brand");
            JsonObject type = object(vehicle, "vehicle_type");
            JsonObject subType = object(vehicle, "vehicle_sub_type");
            JsonObject simple = new JsonObject();
            simple.addProperty("license_plate_num", VehicleRoutes.plate(vehicle));
            copy(brand, "brand_id", simple, "brand_id");
            copy(brand, "name", simple, "brand");
            copy(brand, "image_url", simple, "brand_logo");
            copy(type, "vehicle_type_id", simple, "type_id");
            copy(type, "name", simple, "type");
            copy(type, "image_url", simple, "type_logo");
            copy(subType, "vehicle_sub_type_id", simple, "sub_type_id");
            copy(subType, "detail_type", simple, "sub_type");
            list.add(simple);
        }
        return list;
    }

    /** The places of the asked city (all when none is asked), nearest first, one page. */
    private static HostResponse nearby(List<JsonObject> places, HostRequest request, String field) {
        int cityId = request.intParam("city_id", 0);
        double lat = Double.parseDouble(request.param("latitude"));
        double lon = Double.parseDouble(request.param("longitude"));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject place : places) {
            if (cityId == 0 || !place.has("city_id") || intOf(place, "city_id") == cityId) {
                JsonObject copy = place.deepCopy();
                copy.addProperty("distance", Math.round(OilRoutes.distanceMetres(lat, lon,
                        place.get("latitude").getAsDouble(), place.get("longitude").getAsDouble())));
                rows.add(copy);
            }
        }
        rows.sort(Comparator.comparingDouble(p -> p.get("distance").getAsDouble()));
        int page = Math.max(1, request.intParam("page", 1));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < rows.size() && i < page * PAGE_SIZE; i++) {
            list.add(rows.get(i));
        }
        JsonObject answer = new JsonObject();
        answer.add(field, list);
        answer.addProperty("tatal", rows.size());
        answer.addProperty("total_page", (rows.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        return HostResponse.ok(answer);
    }

    private static boolean hasBrand(JsonObject dealer, String brandId) {
        if (!dealer.has("brand_ids")) {
            return false;
        }
        for (JsonElement id : dealer.getAsJsonArray("brand_ids")) {
            if (id.getAsString().equals(brandId)) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject object(JsonObject row, String field) {
        return row.has(field) && row.get(field).isJsonObject() ? row.getAsJsonObject(field) : new JsonObject();
    }

    private static void copy(JsonObject from, String field, JsonObject to, String as) {
        if (from.has(field) && !from.get(field).isJsonNull()) {
            to.addProperty(as, from.get(field).getAsString());
        }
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
