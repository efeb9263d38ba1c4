package cn.briletia.host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the app's own server (test scope): the calls that many screens make.
 * <ul>
 * <li>ad slots (AdApi, /ad/satel_links): the ads come from the ad network, which isn't rebuilt:
 * every slot answers no ad (ret 0, no bids), so the screens show none and go on; so does the ad
 * layer's server (NebulaeRepository, /sdk/*): each slot is its own provider's, whose ads are none;</li>
 * <li>the event log the app uploads (EventUploader, /log/android): each event of its "data" is
 * kept in the table "log_events";</li>
 * <li>the vehicle brands (/vehicle_brands): the table "vehicle_brands" (brand_id, name,
 * name_pinyin, image_url, vehicle_sub_brands), by name_pinyin;</li>
 * <li>the cities (/cities): the table "cities" (city_id, name, city_pinyin, province_name,
 * license_prefixes...; test true: only in the test list);</li>
 * <li>help and feedback (/help/themes/{id}): the themes of the table "help_themes" (theme_id,
 * theme_name, icon_url, type "service" for the top row, else common) and a theme's questions of
 * the table "help_questions" (id, theme_id, question, answer);</li>
 * <li>the opened deep-link ads the app reports (the dsp_jump link, /dsp/deeplink): each report
 * (ad_id, count) is kept in the table "dsp_deeplink_reports"; the app reads no body;</li>
 * <li>images (/images/{name}): the file of that name in the folder of the seed (or the folder the
 * property martin.host.images names). A seed names one as "${host}/images/NAME", which Store.load
 * points at this server.</li>
 * </ul>
 */
public class CommonRoutes implements RouteSet {

    public static final String LOG_EVENTS = "log_events";
    public static final String DSP_DEEPLINK_REPORTS = "dsp_deeplink_reports";
    public static final String VEHICLE_BRANDS = "vehicle_brands";
    public static final String HELP_THEMES = "help_themes";
    public static final String HELP_QUESTIONS = "help_questions";
    public static final String CITIES = "cities";

    @Override
    public void install(HostServer server) {
        Store store = server.store();

        server.on("GET", "/ad/satel_links", request -> {
            JsonObject noAd = new JsonObject();
            noAd.addProperty("ret", 0);
            noAd.add("bids", new JsonArray());
            return HostResponse.ok(noAd);
        });

        // the ad layer (NebulaeRepository): each slot is served by the layer's own provider, which has no ad
        server.on("POST", "/sdk/appid/{media_id}", request -> HostResponse.ok(
                JsonParser.parseString("{\"ret\": 0, \"message\": \"\", \"appids\": {}}")));
        server.on("POST", "/sdk/config/{media_id}/{alias}", request -> HostResponse.ok(JsonParser.parseString(
                "{\"ret\": 0, \"configs\": [{\"sdk\": \"nebula\", \"position\": \"" + request.param("alias") + "\", \"weight\": 1}]}")));
        server.on("POST", "/sdk/ad/{media_id}/{position}", request -> HostResponse.ok(
                JsonParser.parseString("{\"ret\": 0, \"message\": \"\", \"bids\": []}")));
        server.on("POST", "/sdk/statistics/{media_id}/{position}", request -> HostResponse.ok());

        server.on("POST", "/log/android", request -> {
            JsonElement upload = request.json();
            if (!upload.isJsonObject() || !upload.getAsJsonObject().has("data")) {
                return HostResponse.badRequest("data missing");
            }
            for (JsonElement event : upload.getAsJsonObject().getAsJsonArray("data")) {
                if (event.isJsonObject()) {
                    store.insert(LOG_EVENTS, "log_event_id", event.getAsJsonObject());
                }
            }
            return HostResponse.ok();
        });

        server.on("GET", "/vehicle_brands", request -> {
            List<JsonObject> brands = store.select(VEHICLE_BRANDS, row -> true);
            brands.sort(Comparator.comparing(row -> row.has("name_pinyin") ? row.get("name_pinyin").getAsString() : ""));
            JsonArray list = new JsonArray();
            brands.forEach(list::add);
            return HostResponse.ok(list);
        });

        // the cities the app supports (/cities): the table "cities", rows as the app reads them; a
        // row marked test is listed only to the test list (test=1)
        server.on("GET", "/cities", request -> {
            boolean test = request.intParam("test", 0) == 1;
            JsonArray list = new JsonArray();
            store.select(CITIES, row -> test || !row.has("test") || !row.get("test").getAsBoolean()).forEach(list::add);
            return HostResponse.ok(list);
        });

        server.on("GET", "/help/themes/{theme_id}", request -> {
            int themeId = request.intParam("theme_id", 0);
            JsonObject answer = new JsonObject();
            if (request.intParam("type", 0) == 1) {
                JsonArray questions = new JsonArray();
                store.select(HELP_QUESTIONS, q -> q.has("theme_id") && q.get("theme_id").getAsInt() == themeId)
                        .forEach(questions::add);
                answer.add("help_feedback_questions", questions);
            } else {
                JsonArray service = new JsonArray();
                JsonArray common = new JsonArray();
                for (JsonObject theme : store.select(HELP_THEMES, row -> true)) {
                    boolean top = theme.has("type") && "service".equals(theme.get("type").getAsString());
                    (top ? service : common).add(theme);
                }
                answer.add("service_type", service);
                answer.add("common_type", common);
            }
            return HostResponse.ok(answer);
        });

        server.on("POST", "/dsp/deeplink", request -> {
            JsonObject report = new JsonObject();
            report.addProperty("ad_id", request.param("ad_id"));
            report.addProperty("count", request.intParam("count", 0));
            store.insert(DSP_DEEPLINK_REPORTS, "report_id", report);
            return HostResponse.ok();
        });

        server.on("GET", "/images/{name}", request -> {
            String name = request.param("name");
            Path file = imageFile(name);
            if (file == null) {
                return HostResponse.notFound("no image " + name);
            }
            try {
                String type = Files.probeContentType(file);
                return HostResponse.file(Files.readAllBytes(file), type != null ? type : "application/octet-stream");
            } catch (IOException e) {
                return HostResponse.notFound(String.valueOf(e));
            }
        });
    }

    /** The file that "${host}/images/NAME" serves (in martin.host.images, else beside the seed); null when none. */
    static Path imageFile(String name) {
        String folder = System.getProperty("martin.host.images");
        String seed = System.getProperty("martin.host.seed");
        if (folder == null && seed != null && !seed.isEmpty()) {
            Path parent = Paths.get(seed).toAbsolutePath().getParent();
            folder = parent == null ? null : parent.toString();
        }
        Path file = folder == null || name.contains("..") ? null : Paths.get(folder, name);
        return file != null && Files.isRegularFile(file) ? file : null;
    }
}
