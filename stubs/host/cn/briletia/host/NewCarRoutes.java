package cn.briletia.host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's own server (test scope): the new-car calls under /api/auto. Brands, series,
 * models and dealers are run input (tables car_brands, car_series, car_models, dealers; the home page
 * blocks, the filter conditions, the quick-inquiry text and the information channels offered with a
 * price inquiry are the values newcar_home, newcar_conditions, newcar_asks_info and newcar_news_types). Follows and price inquiries are what the app sends
 * (tables car_follows, price_inquiries); lists, searches, filters, comparisons and a series'
 * picture types (from its pics: type, type_name, color, color_name, thumb, bigimg) are computed from
 * these rows. The quote calls under /car_quote read the run's brands, vehicle types, models and dealers
 * (tables quote_brands (hot ones flagged hot), quote_vehicle_types with their brand_id (recommended ones
 * flagged recommended), quote_models with their vehicle_type_id, quote_dealers with their city_id and
 * vehicle_type_id; the quote home's ads, quote_ads, position 1 the 选车 list's) and keep the orders and the
 * garage the app sends (tables quote_orders, also its ticker's records, and quote_garage; a model's price
 * inquiry puts the model in the garage).
 * A price inquiry from a phone not yet verified needs the SMS code of the code request (POST to the web
 * base, as AccountRoutes issues it): none gets 10010, a wrong one 10011; a right one verifies the phone
 * (table inquiry_phones). A repeat code request within the 60 s countdown answers need_captcha; the
 * picture GET /captcha?r=ID draws the code kept for ID (table image_captchas; the value captcha_seed
 * makes the codes repeat run to run), checked once with the next request (a wrong one: illegal_captcha).
 */
public class NewCarRoutes implements RouteSet {

    public static final String BRANDS = "car_brands";
    public static final String SERIES = "car_series";
    public static final String MODELS = "car_models";
    public static final String DEALERS = "dealers";
    public static final String FOLLOWS = "car_follows";
    public static final String INQUIRIES = "price_inquiries";
    public static final String QUOTE_BRANDS = "quote_brands";
    public static final String QUOTE_TYPES = "quote_vehicle_types";
    public static final String QUOTE_MODELS = "quote_models";
    public static final String QUOTE_DEALERS = "quote_dealers";
    public static final String QUOTE_ORDERS = "quote_orders";
    public static final String QUOTE_GARAGE = "quote_garage";
    public static final String QUOTE_ADS = "quote_ads";
    /** Phones that gave a right SMS code with an inquiry; image captchas (captcha_id, code) the pictures showed. */
    public static final String INQUIRY_PHONES = "inquiry_phones";
    public static final String IMAGE_CAPTCHAS = "image_captchas";
    /** An inquiry needs the phone's SMS code; the code given is wrong. */
    public static final int CODE_NEED_SMS = 10010, CODE_WRONG_SMS = 10011;
    /** The inquiry pages' SMS countdown. */
    private static final long SMS_COUNTDOWN_MILLIS = 60 * 1000;
    private static final String CAPTCHA_LETTERS = "23456789ABCDEFGHJKLMNPQRSTUVWXYZ";
    private static final Random RANDOM = new Random();

    private static final String BASE = "/api/auto";
    private static final int PAGE_SIZE = 10;
    // form fields the list calls send besides the filters (order is the list's sort)
    private static final Set<String> NOT_FILTERS = new LinkedHashSet<>(Arrays.asList("nextPage", "csid", "cityid", "order"));

    @Override
    public void install(HostServer server) {
        Store store = server.store();

        server.on("GET", BASE + "/init", request -> {
            JsonObject info = value(store, "newcar_home");
            info.add("brandGroups", brandGroups(store, request.param("is_new_energy")));
            JsonArray tabs = info.has("promoteCarHistory") ? info.getAsJsonArray("promoteCarHistory") : new JsonArray();
            if (tabs.size() == 0) {
                // the new-energy page's hot series are new-energy ones
                boolean newEnergy = "1".equals(request.param("is_new_energy"));
                JsonArray hot = new JsonArray();
                for (JsonObject series : store.select(SERIES, s -> flag(s, "hot") && (!newEnergy || flag(s, "new_energy")))) {
                    hot.add(seriesJson(series));
                }
                if (hot.size() > 0) {
                    JsonObject tab = new JsonObject();
                    tab.addProperty("title", "热门");
                    tab.add("list", hot);
                    tabs.add(tab);
                }
            }
            info.add("promoteCarHistory", tabs);
            return HostResponse.ok(info);
        });

        server.on("GET", BASE + "/brands", request -> {
            JsonObject result = new JsonObject();
            result.add("brandGroups", brandGroups(store, request.param("is_new_energy")));
            JsonArray hot = new JsonArray();
            for (JsonObject brand : brands(store, request.param("is_new_energy"))) {
                if (flag(brand, "hot")) {
                    hot.add(brand.deepCopy());
                }
            }
            result.add("hotBrands", hot);
            return HostResponse.ok(result);
        });

        server.on("GET", BASE + "/serie/list", request -> {
            String bid = request.param("bid");
            boolean newEnergy = "1".equals(request.param("is_new_energy"));
            Map<String, JsonArray> byBrand = new LinkedHashMap<>();
            for (JsonObject series : store.table(SERIES)) {
                if (bid != null && !bid.equals(text(series, "bid"))) {
                    continue;
                }
                if (newEnergy && !flag(series, "new_energy")) {
                    continue;
                }
                byBrand.computeIfAbsent(text(series, "brand"), k -> new JsonArray()).add(seriesJson(series));
            }
            JsonArray groups = new JsonArray();
            for (Map.Entry<String, JsonArray> e : byBrand.entrySet()) {
                JsonObject group = new JsonObject();
                group.addProperty("brand", e.getKey());
                group.add("list", e.getValue());
                groups.add(group);
            }
            JsonObject result = new JsonObject();
            result.add("brandCarSeries", groups);
            return HostResponse.ok(result);
        });

        server.on("GET", BASE + "/search", request -> {
            String key = request.param("key") == null ? "" : request.param("key").trim();
            List<JsonObject> found = store.select(SERIES, s -> !key.isEmpty() && matches(s, key));
            return HostResponse.ok(page(found, request.intParam("nextPage", 0)));
        });

        server.on("GET", BASE + "/hotsearch", request -> {
            JsonArray list = new JsonArray();
            for (JsonObject series : store.select(SERIES, s -> flag(s, "hot"))) {
                list.add(seriesJson(series));
            }
            return HostResponse.ok(list);
        });

        server.on("GET", BASE + "/verbalAssociation", request -> {
            String key = request.param("key") == null ? "" : request.param("key").trim();
            JsonArray list = new JsonArray();
            for (JsonObject series : store.select(SERIES, s -> !key.isEmpty() && matches(s, key))) {
                list.add(seriesJson(series));
            }
            JsonObject result = new JsonObject();
            result.add("carSeries", list);
            return HostResponse.ok(result);
        });

        server.on("GET", BASE + "/serie/getListByIds", request -> {
            List<String> ids = split(request.param("csids"));
            JsonArray list = new JsonArray();
            for (String id : ids) {
                JsonObject series = seriesById(store, id);
                if (series != null) {
                    list.add(seriesJson(series));
                }
            }
            JsonObject result = new JsonObject();
            result.add("carSeries", list);
            return HostResponse.ok(result);
        });

        server.on("GET", BASE + "/serie/detail", request -> {
            JsonObject series = seriesById(store, request.param("csid"));
            if (series == null) {
                return HostResponse.error(404, 1000, "车系不存在");
            }
            List<JsonObject> models = modelsOf(store, text(series, "csid"));
            JsonObject detail = new JsonObject();
            detail.addProperty("name", text(series, "name"));
            detail.addProperty("title", text(series, "name"));
            detail.addProperty("cover", text(series, "bigimg"));
            detail.addProperty("guidePriceRange", text(series, "priceRange"));
            detail.addProperty("info", text(series, "level"));
            detail.addProperty("askPrice", text(series, "ask"));
            detail.addProperty("picNum", series.has("pics") ? series.getAsJsonArray("pics").size() : 0);
            detail.addProperty("isFollowed", followed(store, text(series, "csid")) ? 1 : 0);
            detail.add("modelYearGroups", yearGroups(models, store));
            return HostResponse.ok(detail);
        });

        server.on("GET", BASE + "/serie/pics", request -> {
            JsonObject series = seriesById(store, request.param("csid"));
            if (series == null) {
                return HostResponse.error(404, 1000, "车系不存在");
            }
            String type = request.param("picType");
            String color = request.param("color");
            List<JsonObject> pics = new ArrayList<>();
            JsonArray all = series.has("pics") ? series.getAsJsonArray("pics") : new JsonArray();
            for (JsonElement e : all) {
                JsonObject pic = e.getAsJsonObject();
                if (type != null && !type.isEmpty() && !type.equals(text(pic, "type"))) {
                    continue;
                }
                if (color != null && !color.isEmpty() && !color.equals(text(pic, "color"))) {
                    continue;
                }
                pics.add(pic);
            }
            int index = pageIndex(request.intParam("nextPage", 0));
            int from = index * PAGE_SIZE;
            JsonArray pageList = new JsonArray();
            for (int i = from; i < Math.min(pics.size(), from + PAGE_SIZE); i++) {
                pageList.add(pics.get(i).deepCopy());
            }
            JsonObject picData = new JsonObject();
            picData.addProperty("nextPage", from + PAGE_SIZE < pics.size() ? index + 2 : 0);
            picData.add("pics", pageList);
            JsonObject result = new JsonObject();
            result.addProperty("title", text(series, "name"));
            result.addProperty("askPrice", text(series, "ask"));
            result.add("picType", picTypes(all));
            result.add("picData", picData);
            return HostResponse.ok(result);
        });

        server.on("POST", BASE + "/models", request -> {
            Map<String, List<String>> filters = filters(request);
            List<JsonObject> models = new ArrayList<>();
            for (JsonObject model : modelsOf(store, request.param("csid"))) {
                if (modelMatches(store, model, filters)) {
                    models.add(model);
                }
            }
            JsonObject result = new JsonObject();
            result.add("modelYearGroups", yearGroups(models, store));
            return HostResponse.ok(result);
        });

        server.on("GET", BASE + "/model/compare", request -> {
            JsonArray configs = new JsonArray();
            List<JsonObject> models = new ArrayList<>();
            for (String cmid : split(request.param("cmid"))) {
                JsonObject model = modelById(store, cmid);
                if (model != null) {
                    models.add(model);
                }
            }
            // one section per config label, one item per config name, one value per model (same order)
            Map<String, Map<String, JsonArray>> sections = new LinkedHashMap<>();
            for (JsonObject model : models) {
                JsonArray modelConfigs = model.has("configs") ? model.getAsJsonArray("configs") : new JsonArray();
                for (JsonElement s : modelConfigs) {
                    JsonObject section = s.getAsJsonObject();
                    Map<String, JsonArray> items = sections.computeIfAbsent(text(section, "label"), k -> new LinkedHashMap<>());
                    for (JsonElement i : section.getAsJsonArray("items")) {
                        items.computeIfAbsent(text(i.getAsJsonObject(), "name"), k -> new JsonArray());
                    }
                }
            }
            for (Map.Entry<String, Map<String, JsonArray>> section : sections.entrySet()) {
                JsonArray items = new JsonArray();
                for (String name : section.getValue().keySet()) {
                    JsonArray values = new JsonArray();
                    for (JsonObject model : models) {
                        JsonObject value = new JsonObject();
                        value.addProperty("cmid", text(model, "cmid"));
                        value.addProperty("title", text(model, "name"));
                        value.addProperty("value", configValue(model, section.getKey(), name));
                        values.add(value);
                    }
                    JsonObject item = new JsonObject();
                    item.addProperty("name", name);
                    item.add("values", values);
                    items.add(item);
                }
                JsonObject config = new JsonObject();
                config.addProperty("label", section.getKey());
                config.add("items", items);
                configs.add(config);
            }
            return HostResponse.ok(configs);
        });

        server.on("GET", BASE + "/conditions", request -> {
            JsonObject conditions = value(store, "newcar_conditions");
            String group = request.param("group");
            if (group != null && !group.isEmpty() && conditions.has("conditionGroups")) {
                JsonArray only = new JsonArray();
                for (JsonElement e : conditions.getAsJsonArray("conditionGroups")) {
                    if (group.equals(text(e.getAsJsonObject(), "type"))) {
                        only.add(e);
                    }
                }
                conditions.add("conditionGroups", only);
            }
            return HostResponse.ok(conditions);
        });

        server.on("POST", BASE + "/count", request -> {
            JsonObject result = new JsonObject();
            result.addProperty("total", filtered(store, filters(request)).size());
            return HostResponse.ok(result);
        });

        server.on("POST", BASE + "/retrieve", request -> {
            Map<String, List<String>> filters = filters(request);
            List<JsonObject> rows = filtered(store, filters);
            // the sort chosen (an orderCondition val of newcar_conditions): price_desc or price_asc by the
            // series' min_price; any other val keeps the table's order
            Comparator<JsonObject> byPrice = Comparator.comparingDouble(s -> s.has("min_price") ? s.get("min_price").getAsDouble() : 0);
            if ("price_desc".equals(request.param("order"))) {
                rows.sort(byPrice.reversed());
            } else if ("price_asc".equals(request.param("order"))) {
                rows.sort(byPrice);
            }
            JsonObject result = page(rows, request.intParam("nextPage", 0));
            // each series with the number of its models that meet the conditions
            for (JsonElement series : result.getAsJsonArray("carSeries")) {
                List<JsonObject> models = modelsOf(store, text(series.getAsJsonObject(), "csid"));
                series.getAsJsonObject().addProperty("count", models.stream().filter(m -> modelMatches(store, m, filters)).count());
            }
            return HostResponse.ok(result);
        });

        server.on("POST", BASE + "/follow/execute", request -> {
            String csid = request.param("csid");
            if (seriesById(store, csid) == null) {
                return HostResponse.error(404, 1000, "车系不存在");
            }
            List<JsonObject> existing = store.select(FOLLOWS, f -> csid.equals(text(f, "csid")));
            JsonObject result = new JsonObject();
            if (existing.isEmpty()) {
                JsonObject follow = new JsonObject();
                follow.addProperty("csid", csid);
                store.insert(FOLLOWS, "follow_id", follow);
                result.addProperty("result", "关注成功");
            } else {
                store.delete(FOLLOWS, "follow_id", existing.get(0).get("follow_id").getAsInt());
                result.addProperty("result", "已取消关注");
            }
            return HostResponse.ok(result);
        });

        server.on("POST", BASE + "/follow/list", request -> {
            List<JsonObject> followed = new ArrayList<>();
            List<JsonObject> follows = new ArrayList<>(store.table(FOLLOWS));
            follows.sort(Comparator.comparingInt((JsonObject f) -> f.get("follow_id").getAsInt()).reversed());
            for (JsonObject follow : follows) {
                JsonObject series = seriesById(store, text(follow, "csid"));
                if (series != null) {
                    followed.add(series);
                }
            }
            return HostResponse.ok(page(followed, request.intParam("nextPage", 0)));
        });

        server.on("GET", BASE + "/model/price", request -> {
            JsonObject series = seriesById(store, request.param("csid"));
            if (series == null) {
                return HostResponse.error(404, 1000, "车系不存在");
            }
            JsonObject model = request.param("cmid") == null ? null : modelById(store, request.param("cmid"));
            if (model == null) {
                List<JsonObject> models = modelsOf(store, text(series, "csid"));
                model = models.isEmpty() ? null : models.get(0);
            }
            JsonObject carInfo = new JsonObject();
            carInfo.addProperty("cs_name", text(series, "name"));
            carInfo.addProperty("thumb", text(series, "thumb"));
            if (model != null) {
                carInfo.addProperty("cmid", text(model, "cmid"));
                carInfo.addProperty("cm_name", text(model, "name"));
            }
            String city = request.param("cityid");
            JsonArray dealers = new JsonArray();
            for (JsonObject dealer : store.select(DEALERS, d -> city == null || city.equals(text(d, "cityid")))) {
                JsonObject copy = dealer.deepCopy();
                if (model != null && !copy.has("dealerPrice")) {
                    // a number of 万, as the app shows it with its unit
                    copy.addProperty("dealerPrice", text(model, "minPrice").replace("万", ""));
                }
                dealers.add(copy);
            }
            JsonObject result = new JsonObject();
            result.add("carInfo", carInfo);
            result.add("dealers", dealers);
            // the information channels offered with the inquiry: run input
            JsonElement newsTypes = store.get("newcar_news_types");
            result.add("nws_type", newsTypes != null && newsTypes.isJsonArray() ? newsTypes : new JsonArray());
            return HostResponse.ok(result);
        });

        server.on("GET", BASE + "/asksInfo", request -> {
            JsonObject result = new JsonObject();
            result.add("data", value(store, "newcar_asks_info"));
            return HostResponse.ok(result);
        });

        Handler askPrice = request -> {
            JsonObject params = request.json().getAsJsonObject();
            String mobile = text(params, "mobile");
            if (mobile == null || !mobile.matches("1\\d{10}")) {
                return HostResponse.error(400, 999, "请输入正确的手机号");
            }
            if (text(params, "cmid") == null && text(params, "csid") == null && text(params, "csids") == null) {
                return HostResponse.error(400, 999, "请选择车型");
            }
            // a phone not yet verified needs the SMS code getVerifyCode sent; a right one verifies it for later inquiries
            String smsCode = text(params, "smsCode");
            boolean verified = AccountRoutes.findBy(store, INQUIRY_PHONES, "phone", mobile) != null;
            if ((smsCode == null || smsCode.isEmpty()) && !verified) {
                return HostResponse.error(400, CODE_NEED_SMS, "为确认是您本人询价，请填写短信验证码");
            }
            if (smsCode != null && !smsCode.isEmpty() && !AccountRoutes.checkCaptcha(store, mobile, smsCode, true)) {
                return HostResponse.error(400, CODE_WRONG_SMS, "短信验证码错误，请重新输入");
            }
            if (!verified) {
                JsonObject phone = new JsonObject();
                phone.addProperty("phone", mobile);
                store.insert(INQUIRY_PHONES, "id", phone);
            }
            JsonObject stored = store.insert(INQUIRIES, "inquiry_id", params);
            JsonObject result = new JsonObject();
            result.addProperty("masterId", stored.get("inquiry_id").getAsInt());
            result.addProperty("result", "询价成功，经销商将尽快与您联系");
            return HostResponse.ok(result);
        };
        server.on("POST", BASE + "/askPrice", askPrice);
        server.on("POST", BASE + "/askPriceMore", askPrice);

        // the inquiry's SMS code (NewCarApi.getVerifyCode posts to the web base): a repeat within the
        // countdown asks for the image captcha first; a captcha is checked once against its id's code
        server.on("POST", "/", request -> {
            String phone = request.param("phone");
            if (phone == null || !phone.matches("1\\d{10}")) {
                return HostResponse.error(400, 999, "请输入正确的手机号");
            }
            long now = System.currentTimeMillis();
            JsonObject sent = AccountRoutes.findBy(store, AccountRoutes.SMS_CAPTCHAS, "phone", phone);
            String captchaId = request.param("captcha_id");
            String status = "ok";
            if (captchaId != null) {
                JsonObject kept = AccountRoutes.findBy(store, IMAGE_CAPTCHAS, "captcha_id", captchaId);
                if (kept == null || flag(kept, "used") || !text(kept, "code").equalsIgnoreCase(request.param("captcha_code"))) {
                    status = "illegal_captcha";
                }
                if (kept != null) {
                    kept.addProperty("used", true);
                }
            } else if (sent != null && sent.has("sent_at") && now - sent.get("sent_at").getAsLong() < SMS_COUNTDOWN_MILLIS) {
                status = "need_captcha";
            }
            if (status.equals("ok")) {
                AccountRoutes.issueCaptcha(store, phone, request.intParam("type", 0));
                AccountRoutes.findBy(store, AccountRoutes.SMS_CAPTCHAS, "phone", phone).addProperty("sent_at", now);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("status", status);
            answer.addProperty("phone", phone);
            return HostResponse.ok(answer);
        });

        // the image captcha (ServerUrls.getCaptchaUrl, ?r=ID): the code kept for the id, drawn
        server.on("GET", "/captcha", request -> {
            String id = request.param("r");
            JsonObject kept = AccountRoutes.findBy(store, IMAGE_CAPTCHAS, "captcha_id", id);
            if (kept == null) {
                // the run's value captcha_seed makes the codes repeat run to run (read off one run's picture)
                JsonElement seed = store.get("captcha_seed");
                Random random = seed == null ? RANDOM : new Random(seed.getAsLong() + store.table(IMAGE_CAPTCHAS).size());
                StringBuilder code = new StringBuilder();
                for (int i = 0; i < 4; i++) {
                    code.append(CAPTCHA_LETTERS.charAt(random.nextInt(CAPTCHA_LETTERS.length())));
                }
                kept = new JsonObject();
                kept.addProperty("captcha_id", id);
                kept.addProperty("code", code.toString());
                kept = store.insert(IMAGE_CAPTCHAS, "id", kept);
            }
            return HostResponse.file(captchaPng(text(kept, "code")), "image/png");
        });

        server.on("GET", "/car_quote/latest", request -> {
            JsonObject latest = new JsonObject();
            JsonArray hot = new JsonArray();
            store.select(QUOTE_BRANDS, b -> flag(b, "hot")).forEach(b -> hot.add(b.deepCopy()));
            JsonArray recommended = new JsonArray();
            store.select(QUOTE_TYPES, t -> flag(t, "recommended")).forEach(t -> recommended.add(t.deepCopy()));
            latest.add("hot_brands", hot);
            latest.add("recommendations", recommended);
            latest.add("ads", DianPingRoutes.toArray(store.table(QUOTE_ADS)));
            return HostResponse.ok(latest);
        });

        server.on("GET", "/car_quote/brands", request -> {
            JsonArray brands = new JsonArray();
            store.table(QUOTE_BRANDS).forEach(b -> brands.add(b.deepCopy()));
            JsonObject result = new JsonObject();
            result.add("brands", brands);
            return HostResponse.ok(result);
        });

        // the choices of the condition tab (price intervals, levels, countries and their defaults): run input
        server.on("GET", "/car_quote/filters", request -> HostResponse.ok(value(store, "quote_filters")));

        // the vehicle types that meet the conditions (a negative price end or a missing level or
        // country is no condition), by id after the last one the app has (page)
        server.on("GET", "/car_quote/vehicle_types", request -> {
            double min = Double.parseDouble(request.param("min_price") == null ? "-1" : request.param("min_price"));
            double max = Double.parseDouble(request.param("max_price") == null ? "-1" : request.param("max_price"));
            String level = request.param("level");
            String country = request.param("country");
            int after = request.intParam("page", 0);
            List<JsonObject> types = store.select(QUOTE_TYPES, t -> t.get("vehicle_type_id").getAsInt() > after
                    && (min < 0 || t.get("max_price").getAsDouble() >= min)
                    && (max < 0 || t.get("min_price").getAsDouble() <= max)
                    && (level == null || level.equals(text(t, "level")))
                    && (country == null || country.equals(text(t, "country"))));
            types.sort(Comparator.comparingInt(t -> t.get("vehicle_type_id").getAsInt()));
            JsonArray page = new JsonArray();
            types.stream().limit(request.intParam("page_size", PAGE_SIZE)).forEach(t -> page.add(t.deepCopy()));
            JsonObject result = new JsonObject();
            result.addProperty("count", types.size());
            result.add("vehicle_types", page);
            return HostResponse.ok(result);
        });

        server.on("GET", "/car_quote/brands/{brand_id}/vehicle_types", request -> {
            int brandId = request.intParam("brand_id", 0);
            JsonArray types = new JsonArray();
            store.select(QUOTE_TYPES, t -> t.has("brand_id") && t.get("brand_id").getAsInt() == brandId)
                    .forEach(t -> types.add(t.deepCopy()));
            JsonObject result = new JsonObject();
            result.add("vehicle_types", types);
            return HostResponse.ok(result);
        });

        // the quote orders after last_record_id, newest last, as the ticker's records
        server.on("GET", "/car_quote/records", request -> {
            int last = request.intParam("last_record_id", 0);
            JsonArray records = new JsonArray();
            int maxId = last;
            for (JsonObject order : store.select(QUOTE_ORDERS, o -> o.get("order_id").getAsInt() > last)) {
                JsonObject type = store.find(QUOTE_TYPES, "vehicle_type_id", order.has("vehicle_type_id") ? order.get("vehicle_type_id").getAsInt() : 0);
                JsonObject record = new JsonObject();
                record.addProperty("record_id", order.get("order_id").getAsInt());
                record.add("create_time", order.get("create_time"));
                record.addProperty("summary", text(order, "name") + "询问了" + (type != null ? text(type, "name") : "车型") + "的价格");
                records.add(record);
                maxId = Math.max(maxId, order.get("order_id").getAsInt());
            }
            JsonObject result = new JsonObject();
            result.addProperty("max_id", maxId);
            result.add("records", records);
            return HostResponse.ok(result);
        });

        server.on("GET", "/car_quote/models/{model_id}/dealers", request -> {
            JsonObject model = store.find(QUOTE_MODELS, "vehicle_model_id", request.intParam("model_id", 0));
            if (model == null) {
                return HostResponse.error(404, 1000, "车型不存在");
            }
            JsonObject result = new JsonObject();
            result.add("vehicle_model", model.deepCopy());
            result.add("dealers", quoteDealers(store, request.intParam("city_id", 0), model.get("vehicle_type_id").getAsInt()));
            return HostResponse.ok(result);
        });

        // the series' models by year, then by displacement; similar series share its sub-brand
        server.on("GET", "/car_quote/vehicle_types/{type_id}/models", request -> {
            JsonObject type = store.find(QUOTE_TYPES, "vehicle_type_id", request.intParam("type_id", 0));
            if (type == null) {
                return HostResponse.error(404, 1000, "车系不存在");
            }
            int typeId = type.get("vehicle_type_id").getAsInt();
            Map<String, Map<String, JsonArray>> years = new LinkedHashMap<>();
            for (JsonObject model : store.select(QUOTE_MODELS, m -> m.get("vehicle_type_id").getAsInt() == typeId)) {
                JsonObject copy = model.deepCopy();
                copy.addProperty("year", text(model, "year") == null ? "" : text(model, "year"));
                copy.addProperty("in_garage", store.find(QUOTE_GARAGE, "vehicle_model_id", model.get("vehicle_model_id").getAsInt()) != null);
                String title = text(model, "displacement") == null ? "" : text(model, "displacement");
                years.computeIfAbsent(text(copy, "year"), k -> new LinkedHashMap<>()).computeIfAbsent(title, k -> new JsonArray()).add(copy);
            }
            JsonArray yearGroups = new JsonArray();
            for (Map.Entry<String, Map<String, JsonArray>> year : years.entrySet()) {
                JsonArray groups = new JsonArray();
                for (Map.Entry<String, JsonArray> group : year.getValue().entrySet()) {
                    JsonObject g = new JsonObject();
                    g.addProperty("title", group.getKey());
                    g.add("vehicle_models", group.getValue());
                    groups.add(g);
                }
                JsonObject y = new JsonObject();
                y.addProperty("year", year.getKey());
                y.add("vehicle_model_groups", groups);
                yearGroups.add(y);
            }
            String subBrand = text(type, "sub_brand_name");
            JsonArray similar = new JsonArray();
            store.select(QUOTE_TYPES, t -> subBrand != null && subBrand.equals(text(t, "sub_brand_name"))
                    && t.get("vehicle_type_id").getAsInt() != typeId).forEach(t -> similar.add(t.deepCopy()));
            JsonObject result = new JsonObject();
            result.add("vehicle_type", type.deepCopy());
            result.add("vehicle_model_year_groups", yearGroups);
            result.add("similar_vehicle_types", similar);
            return HostResponse.ok(result);
        });

        // 感兴趣的车: the other series of the sub-brand of the series (or of the model's series), a page of them
        server.on("GET", "/car_quote/vehicle_types/{type_id}/similar", request -> {
            JsonObject model = store.find(QUOTE_MODELS, "vehicle_model_id", request.intParam("vehicle_model_id", 0));
            JsonObject type = store.find(QUOTE_TYPES, "vehicle_type_id", model != null
                    ? model.get("vehicle_type_id").getAsInt() : request.intParam("type_id", 0));
            if (type == null) {
                return HostResponse.error(404, 1000, "车系不存在");
            }
            int typeId = type.get("vehicle_type_id").getAsInt();
            String subBrand = text(type, "sub_brand_name");
            int page = request.intParam("page", 0);
            int size = request.intParam("page_size", PAGE_SIZE);
            JsonArray similar = new JsonArray();
            store.select(QUOTE_TYPES, t -> subBrand != null && subBrand.equals(text(t, "sub_brand_name"))
                    && t.get("vehicle_type_id").getAsInt() != typeId).stream()
                    .skip((long) page * size).limit(size).forEach(t -> similar.add(t.deepCopy()));
            JsonObject result = new JsonObject();
            result.addProperty("page", page);
            result.addProperty("page_size", size);
            result.add("similar_vehicle_types", similar);
            return HostResponse.ok(result);
        });

        server.on("GET", "/car_quote/vehicle_types/{type_id}/dealers", request -> {
            JsonObject type = store.find(QUOTE_TYPES, "vehicle_type_id", request.intParam("type_id", 0));
            if (type == null) {
                return HostResponse.error(404, 1000, "车系不存在");
            }
            JsonObject result = new JsonObject();
            result.add("vehicle_type", type.deepCopy());
            result.add("dealers", quoteDealers(store, request.intParam("city_id", 0), type.get("vehicle_type_id").getAsInt()));
            return HostResponse.ok(result);
        });

        server.on("POST", "/car_quote/orders", request -> {
            JsonObject order = request.json().getAsJsonObject();
            String phone = text(order, "phone");
            if (phone == null || !phone.matches("1\\d{10}")) {
                return HostResponse.error(400, 999, "请输入正确的手机号");
            }
            JsonArray dealerIds = order.has("dealer_ids") ? order.getAsJsonArray("dealer_ids") : new JsonArray();
            if (dealerIds.size() == 0) {
                return HostResponse.error(400, 999, "请选择询问的经销商");
            }
            for (JsonElement id : dealerIds) {
                if (store.find(QUOTE_DEALERS, "dealer_id", id.getAsInt()) == null) {
                    return HostResponse.error(404, 1000, "经销商不存在");
                }
            }
            JsonObject model = store.find(QUOTE_MODELS, "vehicle_model_id", order.get("vehicle_model_id").getAsInt());
            int typeId = model != null ? model.get("vehicle_type_id").getAsInt() : order.get("vehicle_type_id").getAsInt();
            JsonObject type = store.find(QUOTE_TYPES, "vehicle_type_id", typeId);
            if (type == null) {
                return HostResponse.error(404, 1000, "车系不存在");
            }
            // the order names its series (a model's inquiry sends -1 for it) and its time
            order.addProperty("vehicle_type_id", typeId);
            order.addProperty("create_time", System.currentTimeMillis() / 1000);
            JsonObject stored = store.insert(QUOTE_ORDERS, "order_id", order);
            if (model != null && order.get("order_type").getAsInt() == 0) {
                // a model's inquiry puts the model in the garage, as the app marks it
                park(store, model.get("vehicle_model_id").getAsInt(), order.get("city_id").getAsInt());
            }
            // other series of the same sub-brand can be offered after the order
            String subBrand = text(type, "sub_brand_name");
            stored.addProperty("has_similar_sub_brands", !store.select(QUOTE_TYPES, t -> subBrand != null
                    && subBrand.equals(text(t, "sub_brand_name")) && t.get("vehicle_type_id").getAsInt() != typeId).isEmpty());
            return HostResponse.ok(stored);
        });

        server.on("POST", "/car_quote/garage", request -> {
            int modelId = request.intParam("vehicle_model_id", 0);
            if (store.find(QUOTE_MODELS, "vehicle_model_id", modelId) == null) {
                return HostResponse.error(404, 1000, "车型不存在");
            }
            park(store, modelId, request.intParam("city_id", 0));
            return HostResponse.ok();
        });

        server.on("DELETE", "/car_quote/garage/{model_id}", request -> {
            store.delete(QUOTE_GARAGE, "vehicle_model_id", request.intParam("model_id", 0));
            return HostResponse.ok();
        });

        // page is the offset of the first vehicle (the app sends the count it already has)
        server.on("GET", "/car_quote/garage", request -> {
            List<JsonObject> garage = store.table(QUOTE_GARAGE);
            int from = request.intParam("page", 0);
            int size = request.intParam("page_size", PAGE_SIZE);
            JsonArray vehicles = new JsonArray();
            int maxId = 0;
            for (int i = garage.size() - 1 - from; i >= 0 && vehicles.size() < size; i--) {
                JsonObject model = store.find(QUOTE_MODELS, "vehicle_model_id", garage.get(i).get("vehicle_model_id").getAsInt());
                if (model != null) {
                    JsonObject vehicle = model.deepCopy();
                    vehicle.addProperty("in_garage", true);
                    vehicles.add(vehicle);
                }
            }
            for (JsonObject entry : garage) {
                maxId = Math.max(maxId, entry.get("vehicle_model_id").getAsInt());
            }
            JsonObject result = new JsonObject();
            result.addProperty("count", garage.size());
            result.addProperty("max_id", maxId);
            result.add("vehicles", vehicles);
            return HostResponse.ok(result);
        });

        server.on("POST", BASE + "/sale", request -> {
            String mobile = request.param("mobile");
            if (mobile == null || !mobile.matches("1\\d{10}")) {
                return HostResponse.error(400, 999, "请输入正确的手机号");
            }
            JsonObject inquiry = new JsonObject();
            inquiry.addProperty("cmid", request.param("cmid"));
            inquiry.addProperty("cityid", request.param("cityid"));
            inquiry.addProperty("mobile", mobile);
            inquiry.addProperty("name", request.param("name"));
            store.insert(INQUIRIES, "inquiry_id", inquiry);
            JsonObject result = new JsonObject();
            result.addProperty("result", "提交成功");
            return HostResponse.ok(result);
        });
    }

    /** The series' picture types in the order of its pictures, each with the colours its pictures have. */
    private static JsonArray picTypes(JsonArray pics) {
        Map<String, JsonObject> types = new LinkedHashMap<>();
        for (JsonElement e : pics) {
            JsonObject pic = e.getAsJsonObject();
            String type = text(pic, "type");
            JsonObject picType = types.computeIfAbsent(type, k -> {
                JsonObject t = new JsonObject();
                t.addProperty("val", k);
                t.addProperty("txt", text(pic, "type_name") != null ? text(pic, "type_name") : k);
                t.add("colors", new JsonArray());
                return t;
            });
            String color = text(pic, "color");
            JsonArray colors = picType.getAsJsonArray("colors");
            boolean known = color == null;
            for (JsonElement c : colors) {
                known |= color != null && color.equals(c.getAsJsonObject().getAsJsonArray("val").get(0).getAsString());
            }
            if (!known) {
                JsonObject c = new JsonObject();
                c.addProperty("id", colors.size() + 1);
                c.addProperty("txt", text(pic, "color_name") != null ? text(pic, "color_name") : color);
                JsonArray val = new JsonArray();
                val.add(color);
                c.add("val", val);
                colors.add(c);
            }
        }
        JsonArray result = new JsonArray();
        types.values().forEach(result::add);
        return result;
    }

    /** Puts a model in the garage (once, as the newest). */
    private static void park(Store store, int modelId, int cityId) {
        store.delete(QUOTE_GARAGE, "vehicle_model_id", modelId);
        JsonObject entry = new JsonObject();
        entry.addProperty("vehicle_model_id", modelId);
        entry.addProperty("city_id", cityId);
        store.insert(QUOTE_GARAGE, "vehicle_model_id", entry);
    }

    /** The quote dealers of the city that sell the vehicle type. */
    private static JsonArray quoteDealers(Store store, int cityId, int typeId) {
        JsonArray dealers = new JsonArray();
        for (JsonObject dealer : store.select(QUOTE_DEALERS, d -> d.get("city_id").getAsInt() == cityId
                && d.get("vehicle_type_id").getAsInt() == typeId)) {
            dealers.add(dealer.deepCopy());
        }
        return dealers;
    }

    private static JsonObject value(Store store, String key) {
        JsonElement value = store.get(key);
        return value != null && value.isJsonObject() ? value.getAsJsonObject() : new JsonObject();
    }

    private static byte[] captchaPng(String code) {
        BufferedImage image = new BufferedImage(90, 36, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 90, 36);
        g.setColor(Color.DARK_GRAY);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 24));
        g.drawString(code, 12, 27);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return png.toByteArray();
    }

    private static String text(JsonObject row, String field) {
        return row.has(field) && !row.get(field).isJsonNull() ? row.get(field).getAsString() : null;
    }

    private static boolean flag(JsonObject row, String field) {
        String value = text(row, field);
        return "1".equals(value) || "true".equals(value);
    }

    private static List<String> split(String joined) {
        List<String> list = new ArrayList<>();
        if (joined != null) {
            for (String part : joined.split(",")) {
                if (!part.trim().isEmpty()) {
                    list.add(part.trim());
                }
            }
        }
        return list;
    }

    private static boolean matches(JsonObject series, String key) {
        String name = text(series, "name");
        String brand = text(series, "brand");
        return (name != null && name.contains(key)) || (brand != null && brand.contains(key));
    }

    private static List<JsonObject> brands(Store store, String newEnergy) {
        boolean onlyNewEnergy = "1".equals(newEnergy);
        return store.select(BRANDS, b -> !onlyNewEnergy || flag(b, "new_energy"));
    }

    /** Brands grouped by their letter, groups in letter order. */
    private static JsonArray brandGroups(Store store, String newEnergy) {
        Map<String, JsonArray> groups = new java.util.TreeMap<>();
        for (JsonObject brand : brands(store, newEnergy)) {
            String letter = text(brand, "letter");
            if (letter == null || letter.isEmpty()) {
                letter = "#";
            }
            groups.computeIfAbsent(letter.toUpperCase(), k -> new JsonArray()).add(brand.deepCopy());
        }
        JsonArray result = new JsonArray();
        for (Map.Entry<String, JsonArray> e : groups.entrySet()) {
            JsonObject group = new JsonObject();
            group.addProperty("label", e.getKey());
            group.add("brands", e.getValue());
            result.add(group);
        }
        return result;
    }

    private static JsonObject seriesById(Store store, String csid) {
        if (csid == null) {
            return null;
        }
        for (JsonObject series : store.table(SERIES)) {
            if (csid.equals(text(series, "csid"))) {
                return series;
            }
        }
        return null;
    }

    private static JsonObject modelById(Store store, String cmid) {
        for (JsonObject model : store.table(MODELS)) {
            if (cmid.equals(text(model, "cmid"))) {
                return model;
            }
        }
        return null;
    }

    private static List<JsonObject> modelsOf(Store store, String csid) {
        return store.select(MODELS, m -> csid != null && csid.equals(text(m, "csid")));
    }

    private static boolean followed(Store store, String csid) {
        return !store.select(FOLLOWS, f -> csid.equals(text(f, "csid"))).isEmpty();
    }

    /** The series as the app's CarSeries reads it (the brand name comes from its brand row when missing). */
    private static JsonObject seriesJson(JsonObject series) {
        JsonObject copy = series.deepCopy();
        copy.remove("pics");
        return copy;
    }

    /** Models by year, then by engine: [{yearTab, engineGroups: [{label, list}]}]. */
    private static JsonArray yearGroups(List<JsonObject> models, Store store) {
        Map<String, Map<String, JsonArray>> years = new LinkedHashMap<>();
        for (JsonObject model : models) {
            JsonObject copy = model.deepCopy();
            copy.remove("configs");
            JsonObject series = seriesById(store, text(model, "csid"));
            if (series != null) {
                copy.addProperty("serieName", text(series, "name"));
                copy.addProperty("brand", text(series, "brand"));
            }
            String year = text(model, "year") == null ? "" : text(model, "year");
            String engine = text(model, "engine") == null ? "" : text(model, "engine");
            years.computeIfAbsent(year, k -> new LinkedHashMap<>()).computeIfAbsent(engine, k -> new JsonArray()).add(copy);
        }
        JsonArray result = new JsonArray();
        for (Map.Entry<String, Map<String, JsonArray>> year : years.entrySet()) {
            JsonArray engines = new JsonArray();
            for (Map.Entry<String, JsonArray> engine : year.getValue().entrySet()) {
                JsonObject group = new JsonObject();
                group.addProperty("label", engine.getKey());
                group.add("list", engine.getValue());
                engines.add(group);
            }
            JsonObject group = new JsonObject();
            group.addProperty("yearTab", year.getKey());
            group.add("engineGroups", engines);
            result.add(group);
        }
        return result;
    }

    private static String configValue(JsonObject model, String label, String name) {
        if (!model.has("configs")) {
            return "-";
        }
        for (JsonElement s : model.getAsJsonArray("configs")) {
            JsonObject section = s.getAsJsonObject();
            if (!label.equals(text(section, "label"))) {
                continue;
            }
            for (JsonElement i : section.getAsJsonArray("items")) {
                JsonObject item = i.getAsJsonObject();
                if (name.equals(text(item, "name"))) {
                    return text(item, "value");
                }
            }
        }
        return "-";
    }

    /** The filter fields of a list call: each form field is one condition, its values joined with ",". */
    private static Map<String, List<String>> filters(HostRequest request) {
        Map<String, List<String>> filters = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : request.form.entrySet()) {
            if (!NOT_FILTERS.contains(e.getKey()) && !split(e.getValue()).isEmpty()) {
                filters.put(e.getKey(), split(e.getValue()));
            }
        }
        return filters;
    }

    /**
     * Series that meet every condition: the price value is a "min-max" or "min,max" range in 万
     * (either end may be empty) that overlaps the series' min_price..max_price; brand values are brand ids; any other
     * condition compares the series field of that name with the values.
     */
    private static List<JsonObject> filtered(Store store, Map<String, List<String>> filters) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject series : store.table(SERIES)) {
            boolean ok = true;
            for (Map.Entry<String, List<String>> filter : filters.entrySet()) {
                if (!conditionMet(series, filter.getKey(), filter.getValue())) {
                    ok = false;
                    break;
                }
            }
            if (ok) {
                result.add(series);
            }
        }
        return result;
    }

    private static boolean conditionMet(JsonObject series, String key, List<String> values) {
        if ("price".equals(key)) {
            // one range, "min-max" (a link's condition) or "min,max" (the price picker's)
            String[] ends = String.join(",", values).split("[-,]", -1);
            double min = ends[0].isEmpty() ? 0 : Double.parseDouble(ends[0]);
            double max = ends.length < 2 || ends[1].isEmpty() ? Double.MAX_VALUE : Double.parseDouble(ends[1]);
            double seriesMin = series.has("min_price") ? series.get("min_price").getAsDouble() : 0;
            double seriesMax = series.has("max_price") ? series.get("max_price").getAsDouble() : seriesMin;
            return seriesMin <= max && seriesMax >= min;
        }
        String field = "brand".equals(key) ? "bid" : key;
        return values.contains(text(series, field));
    }

    /** A model meets the conditions as its series does, the price range taken against the model's guide price. */
    private static boolean modelMatches(Store store, JsonObject model, Map<String, List<String>> filters) {
        if (filters.isEmpty()) {
            return true;
        }
        JsonObject row = seriesById(store, text(model, "csid")).deepCopy();
        double price = Double.parseDouble(text(model, "guidePrice").replace("万", ""));
        row.addProperty("min_price", price);
        row.addProperty("max_price", price);
        for (Map.Entry<String, List<String>> filter : filters.entrySet()) {
            if (!conditionMet(row, filter.getKey(), filter.getValue())) {
                return false;
            }
        }
        return true;
    }

    /** Pages count from 1; the app asks for page 0 or 1 to start over. */
    private static int pageIndex(int page) {
        return Math.max(page, 1) - 1;
    }

    /** {nextPage, carSeries}: the asked page of the rows, nextPage 0 when it is the last one. */
    private static JsonObject page(List<JsonObject> rows, int page) {
        int index = pageIndex(page);
        int from = index * PAGE_SIZE;
        JsonArray list = new JsonArray();
        for (int i = from; i < Math.min(rows.size(), from + PAGE_SIZE); i++) {
            list.add(seriesJson(rows.get(i)));
        }
        JsonObject result = new JsonObject();
        result.addProperty("nextPage", from + PAGE_SIZE < rows.size() ? index + 2 : 0);
        result.add("carSeries", list);
        return result;
    }
}
