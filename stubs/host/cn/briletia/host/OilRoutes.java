package cn.briletia.host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the app's own server (test scope): oil stations, their prices and messages, the
 * user's oil coupons and paying for fuel.
 * <ul>
 *   <li>Run input: "oil_stations" (rows with oil_station_id, name, address, city_id, latitude,
 *   longitude and "oils": [{oil_name, station_price, weiche_price, market_price, device_nums}]),
 *   "oil_coupons" (rows with coupon_id, user_id, discount_absolute, start_time, end_time and an
 *   optional min_fee and oil_station_ids), "oil_station_messages" (message_id, online_time,
 *   oil_station_name, title, content), "prepay_card_accounts" (card_number, user_name, message) and
 *   "oil_prepay_cards" (the fuel-card offers: oil_prepay_card_id, price, weiche_price, count, tip, brand), "oil_qr_codes" (a pump's QR code:
 *   url, oil_station_id, salesman_id); the values "oil_latest" (the oil page's banners and notices)
 *   and "novice_task" (the new-user task the app asks by its id, 450: task_id "450", summary,
 *   entrance_icon, image_url; without it the stations page shows no task entry). A city's oils and their market
 *   prices come from its stations.</li>
 *   <li>A station's comments are kept as users send them (the text, or the rating with its labels),
 *   named by the user's nickname unless anonymous, and listed newest first a page at a time. A
 *   user may comment on a station after a paid refuelling there, once until the next one.</li>
 *   <li>A fuel-card top-up is looked up by card number and ordered at the offer's own weiche_price;
 *   an offer with no count left is sold out; the order stays unpaid with WeChat Pay or Alipay.</li>
 *   <li>Lists compute each station's distance from the caller's point (metres) and filter and
 *   sort by it or by the price of the chosen oil.</li>
 *   <li>A fuel order is priced as the app prices it (RefuelOrder) from the station's own prices
 *   and the user's coupon; the app's split (user_balance + payment_fee) must add up to it. Paid
 *   from the balance alone it needs the payment password (when set) and enough balance; the
 *   balance and the used coupon change and the order lists under the user's oil orders. A rest
 *   paid by WeChat Pay or Alipay leaves the order unpaid until the provider reports it (nothing
 *   here does). Paid from the balance, the order carries what the success page offers next: the
 *   station's "goods" (bought at their seed price, /goods_orders), its comment prompt
 *   ("comment_wanted", the ratings of the value "oil_comment_config"), "order_hongbao" and
 *   "award_config". The city's paid orders are the ticker's records (/oil/order_records).</li>
 * </ul>
 */
public class OilRoutes implements RouteSet {

    public static final String STATIONS = "oil_stations";
    public static final String COUPONS = "oil_coupons";
    public static final String MESSAGES = "oil_station_messages";
    public static final String ALERTS = "oil_station_alerts";
    public static final String OIL_ORDERS = "oil_orders";
    public static final String PREPAY_ACCOUNTS = "prepay_card_accounts";
    public static final String PREPAY_CARDS = "oil_prepay_cards";
    public static final String COMMENTS = "oil_station_comments";
    /** Value: what the oil page shows besides the stations (OilLatestInfo: banners, coupon notice...). */
    public static final String LATEST = "oil_latest";
    /** The pump QR codes: rows with url, oil_station_id and an optional salesman_id. */
    public static final String QR_CODES = "oil_qr_codes";
    /** Value: the new-user refuel task (task_id, summary, image_url, entrance_icon); none when absent. */
    public static final String NOVICE_TASK = "novice_task";
    /** The users who have claimed the new-user task's reward (user_id, task_id). */
    public static final String NOVICE_REWARDS = "novice_task_rewards";
    /** Value: the comment prompt after paying ({"comments": [{rate, summary, default_content, labels}]}, a rate each of -1, 0, 1). */
    public static final String COMMENT_CONFIG = "oil_comment_config";
    /** The fuel-card page's banners (image_url, url, share_*). */
    public static final String PREPAY_BANNERS = "oil_prepay_card_banners";
    /** The goods bought at a station after refuelling. */
    public static final String GOODS_ORDERS = "goods_orders";

    public static final int CODE_NO_STATION = 1043;
    /** An unknown fuel card number, or a card offer sold out. */
    public static final int CODE_CARD_REFUSED = 1000;
    public static final int CODE_BAD_ORDER = 1011;
    public static final int CODE_BAD_OIL = 1065;
    public static final int CODE_BAD_FEE = 1044;
    public static final int CODE_WRONG_PAYMENT_PASSWORD = 1005;
    public static final int CODE_BALANCE_SHORT = 1045;
    public static final int CODE_CHANNEL_UNAVAILABLE = 1013;
    public static final int CODE_COUPON_UNAVAILABLE = 1104;
    public static final int CODE_COUPON_OUT_OF_TIME = 1108;
    public static final int CODE_GOODS_SOLD_OUT = 1105;
    public static final int CODE_GOODS_OVER_LIMIT = 1106;

    private static final double EARTH_RADIUS_M = 6371000.0;

    @Override
    public void install(HostServer server) {
        Store store = server.store();

        server.on("GET", "/oil_stations", request -> {
            int cityId = request.intParam("city_id", 0);
            double lat = doubleParam(request, "lat");
            double lon = doubleParam(request, "lon");
            String oilName = blankToNull(request.param("oil_name"));
            String keyword = blankToNull(request.param("keyword"));
            String sort = blankToNull(request.param("sort_order"));
            List<JsonObject> inCity = store.select(STATIONS, s -> inCity(s, cityId));
            List<JsonObject> matching = store.select(STATIONS, s -> inCity.contains(s)
                    && (oilName == null || findOil(s, oilName) != null)
                    && (keyword == null || text(s, "name").contains(keyword) || text(s, "address").contains(keyword)));
            JsonArray all = new JsonArray();
            for (JsonObject s : matching) {
                all.add(withDistance(s, lat, lon));
            }
            List<JsonObject> rows = new java.util.ArrayList<>();
            for (JsonElement e : all) {
                rows.add(e.getAsJsonObject());
            }
            Comparator<JsonObject> byDistance = Comparator.comparingDouble(s -> s.get("distance").getAsDouble());
            if ("price".equals(sort)) {
                String name = oilName;
                rows.sort(Comparator.comparingDouble((JsonObject s) -> price(s, name)).thenComparing(byDistance));
            } else {
                rows.sort(byDistance);
            }
            int page = request.intParam("page", 0);
            int size = request.intParam("page_size", 20);
            JsonArray result = new JsonArray();
            for (int i = page * size; i < rows.size() && i < (page + 1) * size; i++) {
                result.add(rows.get(i));
            }
            int online = 0;
            for (JsonObject s : inCity) {
                if (s.has("direct_payment_available") && s.get("direct_payment_available").getAsBoolean()) {
                    online++;
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("oil_stations", result);
            answer.addProperty("total_oil_station_count", inCity.size());
            answer.addProperty("online_oil_station_count", online);
            return HostResponse.ok(answer);
        });

        // the city's oils: the names its stations sell, each with its market price
        server.on("GET", "/oil/labels", request -> {
            int cityId = request.intParam("city_id", 0);
            java.util.Map<String, JsonObject> oils = new java.util.TreeMap<>();
            for (JsonObject s : store.select(STATIONS, s -> inCity(s, cityId))) {
                for (JsonElement e : s.has("oils") ? s.getAsJsonArray("oils") : new JsonArray()) {
                    JsonObject oil = e.getAsJsonObject();
                    JsonObject price = new JsonObject();
                    price.addProperty("oil_name", text(oil, "oil_name"));
                    price.addProperty("full_oil_name", text(oil, "oil_name"));
                    price.addProperty("unit", "元/" + (oil.has("unit") ? text(oil, "unit") : "L"));
                    price.addProperty("market_price", doubleOf(oil, "market_price"));
                    oils.putIfAbsent(text(oil, "oil_name"), price);
                }
            }
            JsonArray names = new JsonArray();
            JsonArray prices = new JsonArray();
            for (JsonObject price : oils.values()) {
                names.add(text(price, "oil_name"));
                prices.add(price);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("city_id", cityId);
            answer.add("oil_names", names);
            answer.add("oil_prices", prices);
            return HostResponse.ok(answer);
        });

        // what the oil page shows besides the stations: the run's "oil_latest" value, with the time of the newest message
        server.on("GET", "/oil/latest", request -> {
            JsonObject answer = store.get(LATEST) == null ? new JsonObject() : store.get(LATEST).getAsJsonObject();
            int newest = 0;
            for (JsonObject m : store.table(MESSAGES)) {
                newest = Math.max(newest, intOf(m, "online_time"));
            }
            answer.addProperty("oil_station_message_update_time", newest);
            return HostResponse.ok(answer);
        });

        server.on("GET", "/oil_stations/coupon", request -> {
            double lat = doubleParam(request, "lat");
            double lon = doubleParam(request, "lon");
            int within = request.intParam("distance", Integer.MAX_VALUE);
            JsonArray result = new JsonArray();
            for (JsonObject s : store.table(STATIONS)) {
                JsonObject copy = withDistance(s, lat, lon);
                if (copy.get("distance").getAsDouble() <= within) {
                    result.add(copy);
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("oil_stations", result);
            return HostResponse.ok(answer);
        });

        server.on("GET", "/oil_stations/{oil_station_id}", request -> {
            JsonObject station = store.find(STATIONS, "oil_station_id", request.intParam("oil_station_id", 0));
            if (station == null) {
                return HostResponse.error(404, CODE_NO_STATION, "加油站信息有误，请重新扫描二维码");
            }
            JsonObject copy = station.deepCopy();
            // the station's pictures: an empty list for a station that has none
            if (!copy.has("banner")) {
                copy.add("banner", new JsonArray());
            }
            JsonObject user = AccountRoutes.sessionUser(store, request);
            // the station's page previews its newest comments
            int stationId = station.get("oil_station_id").getAsInt();
            if (user != null) {
                copy.addProperty("waiting_oil_station_alert", alertOf(store, user, station) != null);
                copy.addProperty("user_comment_status", commentStatus(store, user, stationId));
            }
            List<JsonObject> comments = store.select(COMMENTS, c -> c.get("oil_station_id").getAsInt() == stationId);
            comments.sort(Comparator.comparingInt((JsonObject c) -> c.get("comment_id").getAsInt()).reversed());
            JsonArray newest = new JsonArray();
            for (int i = 0; i < comments.size() && i < 3; i++) {
                newest.add(comments.get(i).deepCopy());
            }
            copy.addProperty("comment_count", comments.size());
            copy.add("comments", newest);
            return HostResponse.ok(copy);
        });

        // the comment prompt's ratings (a path of its own: no station's id)
        server.on("GET", "/oil_stations/comment_config", request ->
                HostResponse.ok(store.get(COMMENT_CONFIG) == null ? new JsonObject() : store.get(COMMENT_CONFIG)));

        // the station's goods (its row's "goods": goods_id, name, weiche_price, inventory...), sold out when none are left
        server.on("GET", "/oil_stations/{oil_station_id}/goods", request -> {
            JsonObject station = store.find(STATIONS, "oil_station_id", request.intParam("oil_station_id", 0));
            if (station == null) {
                return HostResponse.error(404, CODE_NO_STATION, "油站不存在");
            }
            JsonArray items = new JsonArray();
            for (JsonElement e : station.has("goods") ? station.getAsJsonArray("goods") : new JsonArray()) {
                JsonObject goods = e.getAsJsonObject().deepCopy();
                goods.addProperty("sold_out", intOf(goods, "inventory") <= 0);
                items.add(goods);
            }
            JsonObject answer = new JsonObject();
            answer.add("items", items);
            return HostResponse.ok(answer);
        });

        // goods bought after refuelling: priced from the station's goods; from the balance it is paid at once
        server.on("POST", "/goods_orders", request -> {
            JsonObject user = AccountRoutes.sessionUser(store, request);
            if (user == null) {
                return AccountRoutes.notLoggedIn();
            }
            JsonObject order = com.google.gson.JsonParser.parseString(request.param("order")).getAsJsonObject();
            JsonArray items = new JsonArray();
            double fee = 0;
            for (JsonElement e : order.getAsJsonArray("items")) {
                int count = intOf(e.getAsJsonObject(), "count");
                JsonObject goods = findGoods(store, intOf(e.getAsJsonObject().getAsJsonObject("item"), "goods_id"));
                if (goods == null || count > intOf(goods, "inventory")) {
                    return HostResponse.error(400, CODE_GOODS_SOLD_OUT, "部分商品售罄，请刷新重试");
                }
                if (count > intOf(goods, "buy_amount_max")) {
                    return HostResponse.error(400, CODE_GOODS_OVER_LIMIT, "商品购买数量超出限制");
                }
                JsonObject item = new JsonObject();
                item.add("item", goods.deepCopy());
                item.addProperty("count", count);
                items.add(item);
                fee += count * doubleOf(goods, "weiche_price");
            }
            String channel = request.param("payment_channel");
            if (!"weiche_balance".equals(channel)) {
                return AccountRoutes.createPayOrder(store, user, "goods", round2(fee), channel);
            }
            if (wrongPassword(user, text(order, "payment_password"))) {
                return HostResponse.error(400, CODE_WRONG_PAYMENT_PASSWORD, "支付失败，您的交易密码错误，请重试");
            }
            if (fee > user.get("balance").getAsDouble() + 0.001) {
                return HostResponse.error(400, CODE_BALANCE_SHORT, "支付失败，您的账户余额不足，请充值后再试");
            }
            JsonObject row = new JsonObject();
            synchronized (store) {
                user.addProperty("balance", round2(user.get("balance").getAsDouble() - fee));
                for (JsonElement e : items) {
                    JsonObject bought = e.getAsJsonObject();
                    JsonObject goods = findGoods(store, intOf(bought.getAsJsonObject("item"), "goods_id"));
                    goods.addProperty("inventory", intOf(goods, "inventory") - intOf(bought, "count"));
                    goods.addProperty("sold", intOf(goods, "sold") + intOf(bought, "count"));
                }
                row.addProperty("order_id", "goods-" + UUID.randomUUID().toString().replace("-", "").substring(0, 16));
                row.addProperty("user_id", intOf(user, "user_id"));
                row.add("items", items);
                row.addProperty("license_plate_num", text(order, "license_plate_num"));
                row.addProperty("fee", round2(fee));
                row.addProperty("payment_status", 1);
                store.table(GOODS_ORDERS).add(row);
            }
            JsonObject answer = row.deepCopy();
            answer.remove("user_id");
            return HostResponse.ok(answer);
        });

        // the 订单动态 ticker: the city's paid fuel orders, newest first
        server.on("GET", "/oil/order_records", request -> {
            int cityId = request.intParam("city_id", 0);
            List<JsonObject> paid = store.select(OIL_ORDERS, o -> "已支付".equals(text(o, "order_status"))
                    && inCity(store.find(STATIONS, "oil_station_id", intOf(o, "oil_station_id")), cityId));
            paid.sort(Comparator.comparingLong((JsonObject o) -> o.get("create_time").getAsLong()).reversed());
            JsonArray records = new JsonArray();
            for (int i = 0; i < paid.size() && i < 20; i++) {
                JsonObject record = new JsonObject();
                record.addProperty("oil_order_record_id", paid.size() - i);
                record.add("create_time", paid.get(i).get("create_time"));
                record.addProperty("license_plate_num", text(paid.get(i), "license_plate_num"));
                record.addProperty("original_total_fee", doubleOf(paid.get(i), "origin_fee"));
                record.addProperty("discount_amount", round2(doubleOf(paid.get(i), "origin_fee") - doubleOf(paid.get(i), "payment_fee")));
                records.add(record);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("city_id", cityId);
            answer.addProperty("max_id", paid.size());
            answer.add("records", records);
            return HostResponse.ok(answer);
        });

        server.on("POST", "/oil_stations/{oil_station_id}/comments", request -> {
            JsonObject user = AccountRoutes.sessionUser(store, request);
            if (user == null) {
                return AccountRoutes.notLoggedIn();
            }
            int stationId = request.intParam("oil_station_id", 0);
            if (store.find(STATIONS, "oil_station_id", stationId) == null) {
                return HostResponse.error(404, CODE_NO_STATION, "油站不存在");
            }
            JsonObject row = new JsonObject();
            boolean anonymous;
            // the plain form (content, anonymous) or the JSON body with the rating and its labels
            if (request.form.containsKey("content")) {
                row.addProperty("comment", request.param("content"));
                anonymous = request.intParam("anonymous", 0) == 1;
            } else {
                JsonObject body = request.json().getAsJsonObject();
                row.add("comment", body.get("comment"));
                row.add("rate", body.get("rate"));
                row.add("labels", body.has("labels") ? body.get("labels") : new JsonArray());
                anonymous = body.has("anonymous") && body.get("anonymous").getAsBoolean();
            }
            row.addProperty("oil_station_id", stationId);
            row.addProperty("user_id", user.get("user_id").getAsInt());
            row.addProperty("name", anonymous || !user.has("nickname") ? "匿名用户" : user.get("nickname").getAsString());
            row.addProperty("create_time", System.currentTimeMillis() / 1000);
            return HostResponse.ok(store.insert(COMMENTS, "comment_id", row));
        });

        server.on("GET", "/oil_stations/{oil_station_id}/comments", request -> {
            int stationId = request.intParam("oil_station_id", 0);
            int after = request.intParam("comment_id", 0);
            int count = request.intParam("count", 10);
            List<JsonObject> rows = store.select(COMMENTS, c -> c.get("oil_station_id").getAsInt() == stationId);
            // newest first; a page goes on after the last comment the app has
            rows.sort(Comparator.comparingInt((JsonObject c) -> c.get("comment_id").getAsInt()).reversed());
            JsonArray page = new JsonArray();
            for (JsonObject c : rows) {
                if ((after == 0 || c.get("comment_id").getAsInt() < after) && page.size() < count) {
                    page.add(c);
                }
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("comment_count", rows.size());
            answer.add("comments", page);
            return HostResponse.ok(answer);
        });

        server.on("PUT", "/oil_stations/{oil_station_id}/waiting_alert", request -> {
            JsonObject user = AccountRoutes.sessionUser(store, request);
            if (user == null) {
                return AccountRoutes.notLoggedIn();
            }
            JsonObject station = store.find(STATIONS, "oil_station_id", request.intParam("oil_station_id", 0));
            if (station == null) {
                return HostResponse.error(404, CODE_NO_STATION, "油站不存在");
            }
            boolean on = request.intParam("waiting_oil_station_alert", 0) == 1;
            JsonObject alert = alertOf(store, user, station);
            synchronized (store) {
                if (on && alert == null) {
                    JsonObject row = new JsonObject();
                    row.addProperty("user_id", user.get("user_id").getAsInt());
                    row.addProperty("oil_station_id", station.get("oil_station_id").getAsInt());
                    store.table(ALERTS).add(row);
                } else if (!on && alert != null) {
                    store.table(ALERTS).remove(alert);
                }
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("waiting_oil_station_alert", on);
            return HostResponse.ok(answer);
        });

        server.on("GET", "/oil_station_messages", request -> {
            int lastId = request.intParam("last_message_id", 0);
            long lastTime = request.intParam("last_online_time", 0);
            int count = request.intParam("count", 20);
            List<JsonObject> rows = store.select(MESSAGES, m -> !deletedFor(store, request, m));
            rows.sort(Comparator.comparingLong((JsonObject m) -> m.get("online_time").getAsLong())
                    .thenComparingInt(m -> m.get("message_id").getAsInt()).reversed());
            JsonArray page = new JsonArray();
            for (JsonObject m : rows) {
                long time = m.get("online_time").getAsLong();
                int id = m.get("message_id").getAsInt();
                // older than the last one the app has (the list pages towards older messages)
                boolean after = lastTime == 0 || time < lastTime || (time == lastTime && id < lastId);
                if (after && page.size() < count) {
                    page.add(m);
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("messages", page);
            return HostResponse.ok(answer);
        });

        server.on("DELETE", "/oil_station_messages/{message_id}", request -> {
            JsonObject user = AccountRoutes.sessionUser(store, request);
            if (user == null) {
                return AccountRoutes.notLoggedIn();
            }
            JsonObject message = store.find(MESSAGES, "message_id", request.intParam("message_id", 0));
            if (message == null) {
                return HostResponse.error(404, 1000, "消息不存在");
            }
            JsonArray deletedBy = message.has("deleted_by") ? message.getAsJsonArray("deleted_by") : new JsonArray();
            deletedBy.add(user.get("user_id").getAsInt());
            message.add("deleted_by", deletedBy);
            return HostResponse.ok();
        });

        server.on("GET", "/oil/coupons", request -> {
            JsonObject user = AccountRoutes.sessionUser(store, request);
            if (user == null) {
                return AccountRoutes.notLoggedIn();
            }
            double fee = doubleParam(request, "amount");
            int stationId = request.intParam("oil_station_id", 0);
            boolean onlyValid = request.intParam("only_valid", 0) == 1;
            JsonArray available = new JsonArray();
            JsonArray unavailable = new JsonArray();
            for (JsonObject coupon : userCoupons(store, user)) {
                String why = unavailableReason(coupon, stationId, fee);
                JsonObject copy = coupon.deepCopy();
                if (why == null) {
                    available.add(copy);
                } else if (!onlyValid) {
                    copy.addProperty("unavailable_description", why);
                    unavailable.add(copy);
                }
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("oil_name", request.param("oil_name"));
            answer.addProperty("fee", fee);
            answer.add("available_coupons", available);
            answer.add("unavailable_coupons", unavailable);
            return HostResponse.ok(answer);
        });

        // a pump's QR code stands for the station's payment page (the salesman's id in the millions)
        server.on("GET", "/oil/qrcode", request -> {
            JsonObject code = AccountRoutes.findBy(store, QR_CODES, "url", request.param("url"));
            if (code == null) {
                return HostResponse.error(404, CODE_NO_STATION, "加油站信息有误，请重新扫描二维码");
            }
            long id = intOf(code, "salesman_id") * 1000000L + intOf(code, "oil_station_id");
            JsonObject answer = new JsonObject();
            answer.addProperty("location", "bd-martin://oilstationpayment?oil_station_id=" + id);
            return HostResponse.ok(answer);
        });

        // the fuel-card page: one brand per brand of the offers (sinopec unless named)
        server.on("GET", "/prepay_cards/config", request -> {
            java.util.Map<String, JsonArray> brands = new java.util.TreeMap<>();
            for (JsonObject card : store.table(PREPAY_CARDS)) {
                String brand = card.has("brand") ? text(card, "brand") : "sinopec";
                brands.computeIfAbsent(brand, b -> new JsonArray()).add(card.deepCopy());
            }
            JsonArray list = new JsonArray();
            for (java.util.Map.Entry<String, JsonArray> brand : brands.entrySet()) {
                JsonObject row = new JsonObject();
                row.addProperty("brand", brand.getKey());
                row.addProperty("available", true);
                row.add("oil_prepay_cards", brand.getValue());
                list.add(row);
            }
            JsonObject answer = new JsonObject();
            answer.add("oil_prepay_brands", list);
            answer.add("banners", DianPingRoutes.toArray(store.table(PREPAY_BANNERS)));
            answer.add("payment_channel_infos", AccountRoutes.paymentChannels(store));
            return HostResponse.ok(answer);
        });

        // the new-user task: step 1 is being signed in, step 2 a paid recharge of the balance
        // the app asks its task by id (450): the seed's task answers it when its task_id is that id
        server.on("GET", "/novice_tasks/{task_id}", request -> {
            if (store.get(NOVICE_TASK) == null
                    || !request.param("task_id").equals(text(store.get(NOVICE_TASK).getAsJsonObject(), "task_id"))) {
                return HostResponse.error(404, CODE_BAD_ORDER, "任务不存在");
            }
            JsonObject answer = store.get(NOVICE_TASK).getAsJsonObject().deepCopy();
            JsonObject user = AccountRoutes.sessionUser(store, request);
            answer.addProperty("step_1_finished", user != null);
            answer.addProperty("step_2_finished", user != null && recharged(store, user));
            return HostResponse.ok(answer);
        });

        server.on("POST", "/novice_tasks/{task_id}/reward", request -> {
            JsonObject user = AccountRoutes.sessionUser(store, request);
            if (user == null) {
                return AccountRoutes.notLoggedIn();
            }
            String taskId = request.param("task_id");
            if (!recharged(store, user)) {
                return HostResponse.error(400, CODE_BAD_ORDER, "请先完成账户充值任务");
            }
            synchronized (store) {
                if (!store.select(NOVICE_REWARDS, r -> intOf(r, "user_id") == intOf(user, "user_id")
                        && taskId.equals(text(r, "task_id"))).isEmpty()) {
                    return HostResponse.error(400, 1000, "任务已经完成");
                }
                JsonObject claim = new JsonObject();
                claim.addProperty("user_id", intOf(user, "user_id"));
                claim.addProperty("task_id", taskId);
                store.table(NOVICE_REWARDS).add(claim);
            }
            return HostResponse.ok();
        });

        server.on("GET", "/prepay_cards/account", request -> {
            JsonObject account = AccountRoutes.findBy(store, PREPAY_ACCOUNTS, "card_number",
                    request.param("prepay_card_number"));
            if (account == null) {
                return HostResponse.error(400, CODE_CARD_REFUSED, "加油卡号有误");
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("user_name", text(account, "user_name"));
            answer.addProperty("message", text(account, "message"));
            JsonArray cards = new JsonArray();
            for (JsonObject card : store.table(PREPAY_CARDS)) {
                cards.add(card.deepCopy());
            }
            answer.add("oil_prepay_cards", cards);
            return HostResponse.ok(answer);
        });

        server.on("POST", "/prepay_card_orders", request -> {
            JsonObject user = AccountRoutes.sessionUser(store, request);
            if (user == null) {
                return AccountRoutes.notLoggedIn();
            }
            JsonObject order = request.json().getAsJsonObject();
            JsonObject card = order.has("card") ? order.getAsJsonObject("card") : null;
            JsonObject offer = card == null ? null
                    : store.find(PREPAY_CARDS, "oil_prepay_card_id", intOf(card, "oil_prepay_card_id"));
            if (offer == null || intOf(offer, "count") <= 0) {
                return HostResponse.error(400, CODE_CARD_REFUSED, "已售罄");
            }
            if (AccountRoutes.findBy(store, PREPAY_ACCOUNTS, "card_number", text(order, "cardNum")) == null) {
                return HostResponse.error(400, CODE_BAD_ORDER, "订单有误");
            }
            return AccountRoutes.createPayOrder(store, user, "prepay_card", doubleOf(offer, "weiche_price"),
                    text(order, "payment_channel"));
        });

        server.on("POST", "/oil_orders", request -> {
            JsonObject user = AccountRoutes.sessionUser(store, request);
            if (user == null) {
                return AccountRoutes.notLoggedIn();
            }
            return createOrder(store, user, request.json().getAsJsonObject());
        });
    }

    private static HostResponse createOrder(Store store, JsonObject user, JsonObject order) {
        JsonObject station = store.find(STATIONS, "oil_station_id", intOf(order, "oil_station_id"));
        if (station == null) {
            return HostResponse.error(400, CODE_NO_STATION, "支付失败，当前加油站不存在，请重新扫描二维码");
        }
        String oilName = order.has("oil_name") ? order.get("oil_name").getAsString()
                : order.has("oil") ? text(order.getAsJsonObject("oil"), "oil_name") : "";
        JsonObject oil = findOil(station, oilName);
        if (oil == null) {
            return HostResponse.error(400, CODE_BAD_OIL, "支付失败，油枪号错误，请重新选择");
        }
        String device = order.has("device_num") ? order.get("device_num").getAsString() : "";
        if (!device.isEmpty() && oil.has("device_nums")) {
            boolean known = false;
            for (JsonElement d : oil.getAsJsonArray("device_nums")) {
                known |= device.equals(d.getAsString());
            }
            if (!known) {
                return HostResponse.error(400, CODE_BAD_OIL, "支付失败，油枪号错误，请重新选择");
            }
        }
        double origin = doubleOf(order, "origin_fee");
        double maxFee = station.has("max_order_fee") ? station.get("max_order_fee").getAsDouble() : 0;
        if (origin <= 0 || (maxFee > 0 && origin > maxFee)) {
            return HostResponse.error(400, CODE_BAD_FEE, "支付失败，订单金额错误，请重新提交订单");
        }
        JsonObject coupon = null;
        int couponId = intOf(order, "oil_coupon_id");
        if (couponId > 0) {
            for (JsonObject c : userCoupons(store, user)) {
                if (intOf(c, "coupon_id") == couponId) {
                    coupon = c;
                }
            }
            if (coupon == null) {
                return HostResponse.error(400, CODE_COUPON_UNAVAILABLE, "支付失败，您的优惠券不可用，请重新选择");
            }
            String why = unavailableReason(coupon, intOf(station, "oil_station_id"), origin);
            if (why != null) {
                int code = why.contains("时间") ? CODE_COUPON_OUT_OF_TIME : CODE_COUPON_UNAVAILABLE;
                return HostResponse.error(400, code, "支付失败，" + why + "，请重新选择");
            }
        }
        double[] fee = orderFee(oil, origin, coupon);
        double total = fee[0];
        double discount = fee[1];
        // the app splits the fee: user_balance from the balance, payment_fee through a channel
        double fromBalance = Math.max(0, doubleOf(order, "user_balance"));
        double online = round2(doubleOf(order, "payment_fee"));
        if (Math.abs(round2(fromBalance + online) - total) > 0.011) {
            return HostResponse.error(400, CODE_BAD_FEE, "支付失败，订单金额错误，请重新提交订单");
        }
        double balance = user.get("balance").getAsDouble();
        if (fromBalance > balance + 0.001) {
            return HostResponse.error(400, CODE_BALANCE_SHORT, "支付失败，您的账户余额不足，请充值后再试");
        }
        String channel = order.has("payment_channel") && !order.get("payment_channel").isJsonNull()
                ? order.get("payment_channel").getAsString() : "balance";
        boolean direct = order.has("direct_payment_available") && order.get("direct_payment_available").getAsBoolean();
        if (online > 0) {
            if (!direct || (!"weixin".equals(channel) && !"alipay".equals(channel))) {
                return HostResponse.error(400, CODE_CHANNEL_UNAVAILABLE, "当前支付方式暂不可用");
            }
            // the balance part is taken when the provider reports the rest paid (nothing here does)
            HostResponse payOrder = AccountRoutes.createPayOrder(store, user, "oil", online, channel);
            record(store, user, station, oilName, origin, discount, total, channel, "待支付",
                    orderIdOf(payOrder), coupon);
            return payOrder;
        }
        // paid from the balance alone; the payment password is asked when the user has set one
        String password = order.has("payment_password") && !order.get("payment_password").isJsonNull()
                ? order.get("payment_password").getAsString() : null;
        if (wrongPassword(user, password)) {
            return HostResponse.error(400, CODE_WRONG_PAYMENT_PASSWORD, "支付失败，您的交易密码错误，请重试");
        }
        synchronized (store) {
            user.addProperty("balance", round2(balance - total));
            if (coupon != null) {
                store.table(COUPONS).remove(coupon);
            }
        }
        String orderId = "oil-" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        JsonObject stored = record(store, user, station, oilName, origin, discount, total, "balance", "已支付",
                orderId, coupon);
        stored.addProperty("license_plate_num", text(order, "license_plate_num"));
        JsonObject answer = stored.deepCopy();
        answer.remove("user_id");
        answer.addProperty("balance_fee", total);
        // what the success page offers next: the station's goods, a comment prompt (once until the next refuelling), its red packet and award
        answer.addProperty("goods_available", station.has("goods") && station.getAsJsonArray("goods").size() > 0);
        answer.addProperty("comment_wanted", station.has("comment_wanted") && station.get("comment_wanted").getAsBoolean()
                && commentStatus(store, user, intOf(station, "oil_station_id")) == 1);
        for (String key : new String[] {"comment_required", "order_hongbao", "award_config"}) {
            if (station.has(key)) {
                answer.add(key, station.get(key).deepCopy());
            }
        }
        return HostResponse.ok(answer);
    }

    /**
     * What the order costs, as the app computes it (RefuelOrder): litres at the station price, the
     * first ones (up to the per-order and monthly limits) at the app's price, the rest of the
     * per-order limit at the normal price, the remainder at the station price; then the coupon
     * (percentage plus absolute, at most the fee and at most max_discount). {fee, discount}.
     */
    static double[] orderFee(JsonObject oil, double origin, JsonObject coupon) {
        double weichePrice = doubleOf(oil, "weiche_price");
        double stationPrice = doubleOf(oil, "station_price");
        double normalPrice = doubleOf(oil, "normal_price");
        double fee = origin;
        if (weichePrice != stationPrice || weichePrice != normalPrice) {
            double litres = origin / stationPrice;
            double first = Math.min(Math.min(litres, doubleOf(oil, "max_oil_discount_amount")),
                    doubleOf(oil, "max_month_oil_discount_amount"));
            double second = Math.min(litres - first, doubleOf(oil, "max_oil_discount_amount") - first);
            double rest = litres - first - second;
            fee = first * weichePrice + second * normalPrice + rest * stationPrice;
        }
        double discount = 0;
        if (coupon != null) {
            discount = fee * doubleOf(coupon, "discount_percentage") / 100 + doubleOf(coupon, "discount_absolute");
            discount = Math.max(0, Math.min(discount, fee));
            double max = coupon.has("max_discount") ? coupon.get("max_discount").getAsDouble() : -1;
            if (max >= 0) {
                discount = Math.min(max, discount);
            }
            fee -= discount;
        }
        fee = Math.max(0, fee);
        return new double[] {new java.math.BigDecimal(fee).setScale(2, java.math.RoundingMode.HALF_UP).doubleValue(),
                discount};
    }

    /**
     * Whether the user may comment on the station: 1 after a paid refuelling there, -1 when the user
     * has commented since, 0 when the user has not refuelled there.
     */
    private static int commentStatus(Store store, JsonObject user, int stationId) {
        int userId = user.get("user_id").getAsInt();
        long paid = 0;
        for (JsonObject o : store.select(OIL_ORDERS, o -> intOf(o, "user_id") == userId
                && intOf(o, "oil_station_id") == stationId && "已支付".equals(text(o, "order_status")))) {
            paid = Math.max(paid, o.get("create_time").getAsLong());
        }
        long said = 0;
        for (JsonObject c : store.select(COMMENTS, c -> intOf(c, "user_id") == userId && intOf(c, "oil_station_id") == stationId)) {
            said = Math.max(said, c.get("create_time").getAsLong());
        }
        return paid == 0 ? 0 : said >= paid ? -1 : 1;
    }

    private static JsonObject record(Store store, JsonObject user, JsonObject station, String oilName, double origin,
            double discount, double payment, String channel, String status, String orderId, JsonObject coupon) {
        JsonObject row = new JsonObject();
        row.addProperty("order_id", orderId);
        row.addProperty("user_id", user.get("user_id").getAsInt());
        row.addProperty("oil_station_id", intOf(station, "oil_station_id"));
        row.addProperty("oil_station_name", text(station, "name"));
        row.addProperty("oil_name", oilName);
        row.addProperty("origin_fee", origin);
        row.addProperty("coupon_fee", discount);
        row.addProperty("payment_fee", payment);
        row.addProperty("fee", payment);
        row.addProperty("payment_channel", channel);
        row.addProperty("order_status", status);
        row.addProperty("create_time", System.currentTimeMillis() / 1000);
        synchronized (store) {
            store.table(OIL_ORDERS).add(row);
            JsonObject listed = new JsonObject();
            listed.addProperty("order_id", orderId);
            listed.addProperty("user_id", user.get("user_id").getAsInt());
            listed.addProperty("order_group", 2);
            listed.addProperty("title", text(station, "name"));
            listed.addProperty("summary", oilName);
            listed.addProperty("fee", payment);
            listed.addProperty("order_status", status);
            listed.addProperty("create_time", System.currentTimeMillis() / 1000);
            store.table(AccountRoutes.ORDERS).add(listed);
        }
        return row;
    }

    private static String orderIdOf(HostResponse payOrder) {
        return com.google.gson.JsonParser.parseString(payOrder.body).getAsJsonObject().get("order_id").getAsString();
    }

    /** A station of the city (a station that names no city is in every city). */
    private static boolean inCity(JsonObject station, int cityId) {
        return station != null && (cityId == 0 || !station.has("city_id") || station.get("city_id").getAsInt() == cityId);
    }

    /** The user has set a payment password and the one given is not it. */
    private static boolean wrongPassword(JsonObject user, String given) {
        String expected = user.has("payment_password") ? user.get("payment_password").getAsString() : null;
        return expected != null && !expected.equals(given);
    }

    private static JsonObject findGoods(Store store, int goodsId) {
        for (JsonObject station : store.table(STATIONS)) {
            for (JsonElement e : station.has("goods") ? station.getAsJsonArray("goods") : new JsonArray()) {
                if (intOf(e.getAsJsonObject(), "goods_id") == goodsId) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static List<JsonObject> userCoupons(Store store, JsonObject user) {
        int userId = user.get("user_id").getAsInt();
        return store.select(COUPONS, c -> intOf(c, "user_id") == userId);
    }

    /** Null when the coupon can be used at the station for the fee, else why not. */
    static String unavailableReason(JsonObject coupon, int stationId, double fee) {
        long now = System.currentTimeMillis() / 1000;
        if ((coupon.has("start_time") && now < coupon.get("start_time").getAsLong())
                || (coupon.has("end_time") && coupon.get("end_time").getAsLong() > 0 && now > coupon.get("end_time").getAsLong())) {
            return "优惠券不在可用时间内";
        }
        if (coupon.has("min_fee") && fee < coupon.get("min_fee").getAsDouble()) {
            return "订单金额未满" + coupon.get("min_fee").getAsDouble() + "元";
        }
        if (stationId > 0 && coupon.has("oil_station_ids")) {
            boolean found = false;
            for (JsonElement id : coupon.getAsJsonArray("oil_station_ids")) {
                found |= id.getAsInt() == stationId;
            }
            if (!found) {
                return "优惠券在该油站不可用";
            }
        }
        return null;
    }

    private static boolean recharged(Store store, JsonObject user) {
        return !store.select(AccountRoutes.PAY_ORDERS, o -> intOf(o, "user_id") == intOf(user, "user_id")
                && "recharge".equals(text(o, "kind")) && intOf(o, "payment_status") == 1).isEmpty();
    }

    private static JsonObject alertOf(Store store, JsonObject user, JsonObject station) {
        int userId = user.get("user_id").getAsInt();
        int stationId = station.get("oil_station_id").getAsInt();
        List<JsonObject> rows = store.select(ALERTS,
                a -> intOf(a, "user_id") == userId && intOf(a, "oil_station_id") == stationId);
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static boolean deletedFor(Store store, HostRequest request, JsonObject message) {
        if (!message.has("deleted_by")) {
            return false;
        }
        JsonObject user = AccountRoutes.sessionUser(store, request);
        if (user == null) {
            return false;
        }
        for (JsonElement id : message.getAsJsonArray("deleted_by")) {
            if (id.getAsInt() == user.get("user_id").getAsInt()) {
                return true;
            }
        }
        return false;
    }

    static JsonObject findOil(JsonObject station, String oilName) {
        if (!station.has("oils")) {
            return null;
        }
        for (JsonElement e : station.getAsJsonArray("oils")) {
            JsonObject oil = e.getAsJsonObject();
            if (oilName.equals(text(oil, "oil_name"))) {
                return oil;
            }
        }
        return null;
    }

    /** The price the app charges for the oil (its own price, else the station's); the cheapest when no oil is chosen. */
    private static double price(JsonObject station, String oilName) {
        double best = Double.MAX_VALUE;
        if (station.has("oils")) {
            for (JsonElement e : station.getAsJsonArray("oils")) {
                JsonObject oil = e.getAsJsonObject();
                if (oilName == null || oilName.equals(text(oil, "oil_name"))) {
                    double p = oil.has("weiche_price") ? oil.get("weiche_price").getAsDouble() : doubleOf(oil, "station_price");
                    best = Math.min(best, p);
                }
            }
        }
        return best;
    }

    private static JsonObject withDistance(JsonObject station, double lat, double lon) {
        JsonObject copy = station.deepCopy();
        copy.addProperty("distance", Math.round(distanceMetres(lat, lon,
                doubleOf(station, "latitude"), doubleOf(station, "longitude"))));
        return copy;
    }

    static double distanceMetres(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    private static double doubleParam(HostRequest request, String name) {
        String value = request.param(name);
        return value == null || value.isEmpty() ? 0 : Double.parseDouble(value);
    }

    private static String blankToNull(String value) {
        return value == null || value.trim().isEmpty() || "null".equals(value) ? null : value;
    }

    private static String text(JsonObject row, String field) {
        return row.has(field) && !row.get(field).isJsonNull() ? row.get(field).getAsString() : "";
    }

    private static int intOf(JsonObject row, String field) {
        return row.has(field) && !row.get(field).isJsonNull() ? row.get(field).getAsInt() : 0;
    }

    private static double doubleOf(JsonObject row, String field) {
        return row.has(field) && !row.get(field).isJsonNull() ? row.get(field).getAsDouble() : 0;
    }

    private static double round2(double value) {
        return Math.round(value * 100) / 100.0;
    }
}
