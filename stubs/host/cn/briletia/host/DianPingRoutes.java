package cn.briletia.host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the app's own server (test scope): the shops part (点评) under /api/dianping, its
 * payments under /pay, wash cards under /api/wcard and the clipboard token under /api/clipboard.
 * Shops, products, coupons and tags are the run's input (tables below, rows in the JSON the app's
 * beans parse); orders, favourites, taken coupons, reviews, comments and replies come from what the
 * app sends. Distances, shop scores, review counts, coupon choice and order totals are computed.
 * There is one signed-in user. A payment is never made here: an order stays unpaid until a test
 * marks it paid ({@link #markPaid}).
 */
public class DianPingRoutes implements RouteSet {

    public static final String SHOPS = "dianping_shops";          // id
    public static final String PRODUCTS = "dianping_products";    // id, shop_id, price, stock...
    public static final String COUPONS = "dianping_coupons";      // id, shop_id (0: platform), coupon_type, amount, discount, min_amount, popup
    public static final String TAGS = "dianping_tags";            // tag_id, tag_name
    public static final String MEDIAS = "dianping_medias";        // id, shop_id, media_type (2: video)
    public static final String WASH_CARDS = "dianping_wash_cards"; // id, shop_id
    public static final String TOKENS = "dianping_tokens";        // id, token, and the WeiCheTokenInfo fields
    public static final String ORDERS = "dianping_orders";        // id, order_sn, ...
    public static final String FAVORITES = "dianping_favorites";  // id, shop_id
    public static final String TAKEN = "dianping_taken_coupons";  // id, coupon_id, used
    public static final String DIANPINGS = "dianpings";           // id, shop_id, ...
    public static final String COMMENTS = "dianping_comments";    // id, dp_id, ...
    public static final String REPLIES = "dianping_replies";      // id, comment_id, ...
    public static final String PRAISES = "dianping_praises";      // id, data_id, data_type
    public static final String TIPS = "dianping_tips";            // txt, target, city_id (none: every city)
    /** Values: the page config, the home items config, the selection banner, the signed-in user, hot words. */
    public static final String CONFIG = "dianping_config";
    public static final String ITEMS_CONFIG = "dianping_items_config";
    public static final String SELECTION_BANNER = "dianping_selection_banner";
    public static final String USER = "dianping_user";
    public static final String HOT_WORDS = "dianping_hot_words";

    /** Order states as the app's DianPingOrderState numbers them. */
    public static final int REFUNDED = -3, REFUNDING = -2, CLOSED = -1, PENDING = 0, TO_USE = 1, DONE = 2;

    private static final int PAGE_SIZE = 10;
    private static final String[] STATE_TEXT = {"已退款", "退款中", "已关闭", "待支付", "待使用", "已完成", "拼团中"};

    @Override
    public void install(HostServer server) {
        final Store store = server.store();
        final String dp = "/api/dianping";

        server.on("GET", dp + "/configs", r -> HostResponse.ok(orEmpty(store.get(CONFIG))));
        server.on("GET", dp + "/items/configs", r -> HostResponse.ok(orEmpty(store.get(ITEMS_CONFIG))));
        server.on("GET", dp + "/tips", r -> HostResponse.ok(toArray(store.select(TIPS,
                t -> !t.has("city_id") || intOf(t, "city_id") == r.intParam("city_id", 0)))));
        server.on("GET", dp + "/hotwords", r -> HostResponse.ok(store.get(HOT_WORDS) == null ? new JsonArray() : store.get(HOT_WORDS)));

        // 门店列表：筛选、按距离/评分排序、分页
        server.on("GET", dp + "/shops", r -> HostResponse.ok(page(shops(store, r), r.intParam("page", 1))));
        server.on("GET", dp + "/recom/shops", r -> {
            List<JsonObject> list = shops(store, r);
            return HostResponse.ok(toArray(list.subList(0, Math.min(5, list.size()))));
        });
        server.on("GET", dp + "/search", r -> {
            String key = nonNull(r.param("key_word"));
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject shop : shops(store, r)) {
                if (!key.isEmpty() && (str(shop, "name").contains(key) || str(shop, "type_name").contains(key))) {
                    found.add(shop);
                }
            }
            JsonObject result = new JsonObject();
            result.add("shopList", page(found, r.intParam("page", 1)));
            result.addProperty("target", hotWordTarget(store, key));
            return HostResponse.ok(result);
        });
        server.on("GET", dp + "/verbalassociation", r -> {
            String key = nonNull(r.param("key_word"));
            JsonArray keys = new JsonArray();
            // a hot word with a page of its own comes first, with its page
            for (JsonElement hot : store.get(HOT_WORDS) == null ? new JsonArray() : store.get(HOT_WORDS).getAsJsonArray()) {
                if (!key.isEmpty() && str(hot.getAsJsonObject(), "word").contains(key)
                        && !str(hot.getAsJsonObject(), "target").isEmpty()) {
                    JsonObject k = new JsonObject();
                    k.addProperty("text", str(hot.getAsJsonObject(), "word"));
                    k.addProperty("target", str(hot.getAsJsonObject(), "target"));
                    keys.add(k);
                }
            }
            for (JsonObject shop : store.table(SHOPS)) {
                if (!key.isEmpty() && str(shop, "name").contains(key)) {
                    JsonObject k = new JsonObject();
                    k.addProperty("text", str(shop, "name"));
                    k.addProperty("target", "");
                    keys.add(k);
                }
            }
            return HostResponse.ok(keys);
        });
        server.on("GET", dp + "/shop/info", r -> {
            JsonObject shop = store.find(SHOPS, "id", r.intParam("shop_id", 0));
            if (shop == null) {
                return HostResponse.error(404, 1000, "门店不存在");
            }
            return HostResponse.ok(shopView(store, shop, lat(r), lon(r)));
        });
        server.on("GET", dp + "/shop/medias", r -> {
            int shopId = r.intParam("shop_id", 0);
            JsonArray pics = new JsonArray();
            JsonArray videos = new JsonArray();
            for (JsonObject media : store.select(MEDIAS, m -> intOf(m, "shop_id") == shopId)) {
                (intOf(media, "media_type") == 2 ? videos : pics).add(media.deepCopy());
            }
            JsonObject list = new JsonObject();
            list.addProperty("pic_num", pics.size());
            list.addProperty("video_num", videos.size());
            list.add("pics", pics);
            list.add("videos", videos);
            list.add("shop_media", videos.size() > 0 ? videos.get(0) : pics.size() > 0 ? pics.get(0) : new JsonObject());
            return HostResponse.ok(list);
        });
        server.on("GET", "/api/wcard/{shop_id}/cards", r -> {
            int shopId = r.intParam("shop_id", 0);
            JsonObject response = new JsonObject();
            response.add("carwash_cards", toArray(store.select(WASH_CARDS, c -> intOf(c, "shop_id") == shopId)));
            return HostResponse.ok(response);
        });

        // 收藏
        server.on("POST", dp + "/favorites", r -> {
            int shopId = r.intParam("shop_id", 0);
            if (store.find(SHOPS, "id", shopId) == null) {
                return HostResponse.error(404, 1000, "门店不存在");
            }
            if (store.select(FAVORITES, f -> intOf(f, "shop_id") == shopId).isEmpty()) {
                JsonObject favorite = new JsonObject();
                favorite.addProperty("shop_id", shopId);
                store.insert(FAVORITES, "id", favorite);
            }
            return HostResponse.ok();
        });
        server.on("DELETE", dp + "/favorites", r -> {
            int shopId = r.intParam("shop_id", 0);
            for (JsonObject f : store.select(FAVORITES, f -> intOf(f, "shop_id") == shopId)) {
                store.delete(FAVORITES, "id", intOf(f, "id"));
            }
            return HostResponse.ok();
        });
        server.on("GET", dp + "/favorites", r -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject f : store.table(FAVORITES)) {
                JsonObject shop = store.find(SHOPS, "id", intOf(f, "shop_id"));
                if (shop != null) {
                    list.add(shopView(store, shop, lat(r), lon(r)));
                }
            }
            return HostResponse.ok(page(list, r.intParam("page", 1)));
        });

        // 优惠券
        server.on("GET", dp + "/shops/{shop_id}/coupons", r -> {
            int shopId = r.intParam("shop_id", 0);
            return HostResponse.ok(coupons(store, store.select(COUPONS, c -> intOf(c, "shop_id") == shopId)));
        });
        server.on("GET", dp + "/coupons/popup", r ->
                HostResponse.ok(coupons(store, store.select(COUPONS, c -> bool(c, "popup") && took(store, intOf(c, "id")) == 0))));
        server.on("POST", dp + "/take/coupon/{id}", r -> {
            int id = r.intParam("id", 0);
            if (store.find(COUPONS, "id", id) == null) {
                return HostResponse.error(404, 1000, "优惠券不存在");
            }
            if (took(store, id) != 0) {
                return HostResponse.error(400, 999, "已领取过该优惠券");
            }
            take(store, id);
            return HostResponse.ok();
        });
        server.on("POST", dp + "/take/coupons", r -> {
            List<JsonObject> taken = new ArrayList<>();
            for (String part : nonNull(r.param("coupons_ids")).split(",")) {
                if (part.trim().isEmpty()) {
                    continue;
                }
                int id = Integer.parseInt(part.trim());
                JsonObject coupon = store.find(COUPONS, "id", id);
                if (coupon != null) {
                    if (took(store, id) == 0) {
                        take(store, id);
                    }
                    taken.add(coupon);
                }
            }
            return HostResponse.ok(coupons(store, taken));
        });
        server.on("GET", dp + "/coupon/order", r -> {
            JsonObject product = product(store, r);
            if (product == null) {
                return HostResponse.error(404, 1000, "商品不存在");
            }
            double total = dbl(product, "price") * Math.max(1, r.intParam("product_count", 1));
            // type 1: the shop's own coupons, type 2: platform coupons (shop_id 0)
            int shopId = r.intParam("type", 1) == 2 ? 0 : intOf(product, "shop_id");
            JsonArray valid = new JsonArray();
            JsonArray unusable = new JsonArray();
            for (JsonObject coupon : store.select(COUPONS, c -> intOf(c, "shop_id") == shopId)) {
                int state = took(store, intOf(coupon, "id"));
                if (state != 1) {
                    continue;
                }
                JsonObject view = couponView(store, coupon);
                double min = dbl(coupon, "min_amount");
                if (total >= min) {
                    valid.add(view);
                } else {
                    view.addProperty("unusable_desc", "未满" + money(min) + "元");
                    unusable.add(view);
                }
            }
            JsonObject result = new JsonObject();
            result.add("valid", valid);
            result.add("unusable", unusable);
            return HostResponse.ok(result);
        });

        // 商品
        server.on("GET", dp + "/products", r -> {
            JsonObject product = product(store, r);
            if (product == null) {
                return HostResponse.error(404, 1000, "商品不存在");
            }
            JsonObject view = product.deepCopy();
            int productId = intOf(product, "id");
            view.addProperty("user_buy_count", bought(store, productId));
            JsonObject info = new JsonObject();
            info.add("product", view);
            JsonObject shop = store.find(SHOPS, "id", intOf(product, "shop_id"));
            info.add("shop", shop == null ? null : shop.deepCopy());
            JsonElement banner = store.get(SELECTION_BANNER);
            info.add("selection_banner", banner);
            return HostResponse.ok(info);
        });
        // 商品列表：门店按区域筛选、排序（同 /shops），其商品按大类 top_category、小类 category 筛选
        server.on("GET", dp + "/items", r -> {
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject shop : shops(store, r, null, null)) {
                for (JsonObject product : store.select(PRODUCTS, p -> intOf(p, "shop_id") == intOf(shop, "id")
                        && matches(p, "top_category", r.param("top_category"), null)
                        && matches(p, "category", r.param("category"), null))) {
                    items.add(goodsItem(store, product, r));
                }
            }
            return HostResponse.ok(page(items, r.intParam("page", 1)));
        });
        // the home's shop mode: a top category's groups are its sub-categories in the items config,
        // each with the products of that category (as /items shows them); a group without any is left out
        server.on("GET", dp + "/group/items", r -> {
            String top = nonNull(r.param("top_category"));
            JsonArray groups = new JsonArray();
            for (JsonElement sub : subCategories(store.get(ITEMS_CONFIG), top)) {
                String value = str(sub.getAsJsonObject(), "value");
                JsonArray items = new JsonArray();
                for (JsonObject product : store.select(PRODUCTS, p -> top.equals(str(p, "top_category")) && value.equals(str(p, "category")))) {
                    items.add(goodsItem(store, product, r));
                }
                if (items.size() > 0) {
                    JsonObject group = new JsonObject();
                    group.addProperty("value", value);
                    group.addProperty("txt", str(sub.getAsJsonObject(), "txt"));
                    group.add("items", items);
                    groups.add(group);
                }
            }
            return HostResponse.ok(groups);
        });

        // 下单、支付
        server.on("GET", "/pay/unified_order/{way}", r -> unifiedOrder(store, r, false));
        server.on("GET", "/pay/activity/unified_order/{way}", r -> unifiedOrder(store, r, true));
        server.on("GET", "/pay/order/{sn}/query", r -> {
            JsonObject order = order(store, r.param("sn"));
            if (order == null) {
                return HostResponse.error(404, 1000, "订单不存在");
            }
            JsonObject status = new JsonObject();
            boolean paid = !str(order, "pay_at").isEmpty();
            status.addProperty("payment_status", paid ? 1 : 0);
            status.addProperty("msg", paid ? "支付成功" : "待支付");
            status.add("order_product_tickets", order.has("order_product_tickets") ? order.get("order_product_tickets").deepCopy() : new JsonArray());
            // the product's banners, and a group-buy's group: the paid orders that joined its sponsor's
            JsonObject product = store.find(PRODUCTS, "id", intOf(order, "product_id"));
            status.add("operation_tabs", product != null && product.has("operation_tabs") ? product.get("operation_tabs").deepCopy() : new JsonArray());
            if (product != null && product.has("reach_count") && intOf(order, "order_type") == 1) {
                status.add("activity_info", activityInfo(store, order, product));
            }
            return HostResponse.ok(status);
        });
        server.on("PUT", "/pay/order/{sn}/retry", r -> {
            JsonObject order = order(store, r.param("sn"));
            if (order == null) {
                return HostResponse.error(404, 1000, "订单不存在");
            }
            if (intOf(order, "order_status") != PENDING) {
                return HostResponse.error(400, 999, "订单不是待支付状态");
            }
            return HostResponse.ok(payInfo(order, str(order, "way")));
        });
        server.on("PUT", "/pay/order/{sn}/close", r ->
                order(store, r.param("sn")) == null ? HostResponse.error(404, 1000, "订单不存在") : HostResponse.ok());
        server.on("PUT", "/pay/order/{sn}/cancel", r -> {
            JsonObject order = order(store, r.param("sn"));
            if (order == null) {
                return HostResponse.error(404, 1000, "订单不存在");
            }
            if (intOf(order, "order_status") != PENDING) {
                return HostResponse.error(400, 999, "只有待支付的订单可以取消");
            }
            setState(order, CLOSED);
            return HostResponse.ok();
        });
        server.on("PUT", "/pay/order/{sn}/refund", r -> {
            JsonObject order = order(store, r.param("sn"));
            if (order == null) {
                return HostResponse.error(404, 1000, "订单不存在");
            }
            if (intOf(order, "order_status") != TO_USE) {
                return HostResponse.error(400, 999, "该订单不能退款");
            }
            setState(order, REFUNDING);
            order.addProperty("refund_reason_id", r.intParam("reason_id", 0));
            order.addProperty("refund_amount", str(order, "paid_amount"));
            return HostResponse.ok();
        });
        server.on("GET", "/pay/order/refund/reasons", r -> {
            JsonArray reasons = new JsonArray();
            String[] texts = {"买多了/买错了", "计划有变，没时间消费", "门店无法预约", "其他原因"};
            for (int i = 0; i < texts.length; i++) {
                JsonObject reason = new JsonObject();
                reason.addProperty("id", i + 1);
                reason.addProperty("txt", texts[i]);
                reasons.add(reason);
            }
            return HostResponse.ok(reasons);
        });

        // 订单
        server.on("GET", dp + "/orders", r -> {
            String status = r.param("order_status");
            String type = r.param("order_type");
            List<JsonObject> list = store.select(ORDERS, o ->
                    (status == null || status.equals(String.valueOf(intOf(o, "order_status"))))
                            && (type == null || type.equals(String.valueOf(intOf(o, "order_type")))));
            list.sort(Comparator.comparingInt((JsonObject o) -> intOf(o, "id")).reversed());
            return HostResponse.ok(page(list, r.intParam("page", 1)));
        });
        server.on("GET", dp + "/order/{sn}", r -> {
            JsonObject order = order(store, r.param("sn"));
            if (order == null) {
                return HostResponse.error(404, 1000, "订单不存在");
            }
            JsonObject view = order.deepCopy();
            JsonObject shop = store.find(SHOPS, "id", intOf(order, "shop_id"));
            if (shop != null) {
                view.add("shop", shopView(store, shop, lat(r), lon(r)));
            }
            return HostResponse.ok(view);
        });
        server.on("GET", dp + "/user/orders", r -> {
            JsonObject info = new JsonObject();
            List<JsonObject> all = new ArrayList<>(store.table(ORDERS));
            all.sort(Comparator.comparingInt((JsonObject o) -> intOf(o, "id")).reversed());
            info.add("orders", toArray(all.subList(0, Math.min(3, all.size()))));
            JsonObject counts = new JsonObject();
            counts.addProperty("dai_fu_kuan", count(store, PENDING));
            counts.addProperty("dai_shi_yong", count(store, TO_USE));
            counts.addProperty("tui_kuan_zhong", count(store, REFUNDING));
            counts.addProperty("dai_ping_jia", store.select(ORDERS, o -> intOf(o, "order_status") == DONE
                    && store.select(DIANPINGS, d -> intOf(d, "shop_id") == intOf(o, "shop_id")).isEmpty()).size());
            info.add("status_count", counts);
            // the wash cards' card: the first of the wash cards (its bg_img, desc, button_txt, target...)
            List<JsonObject> cards = store.table(WASH_CARDS);
            info.addProperty("wcard_count", cards.size());
            info.addProperty("show_wcard", cards.isEmpty() ? 0 : 1);
            if (!cards.isEmpty()) {
                JsonObject card = cards.get(0).deepCopy();
                if (!card.has("desc")) {
                    card.addProperty("desc", str(card, "title"));
                }
                info.add("wcard", card);
            }
            return HostResponse.ok(info);
        });

        // 用户
        server.on("GET", dp + "/user/info", r -> HostResponse.ok(user(store)));
        server.on("PATCH", dp + "/user/info", r -> {
            JsonObject user = user(store);
            for (String key : new String[]{"nickname", "head_img_url", "city", "slogan"}) {
                if (r.param(key) != null) {
                    user.addProperty(key, r.param(key));
                }
            }
            if (r.param("sex") != null) {
                user.addProperty("sex", r.intParam("sex", 0));
            }
            store.put(USER, user);
            return HostResponse.ok(user);
        });
        server.on("GET", dp + "/user/list", r -> {
            int userId = intOf(user(store), "id");
            List<JsonObject> details = new ArrayList<>();
            for (JsonObject d : store.select(DIANPINGS, d -> intOf(d, "user_id") == userId)) {
                details.add(detail(store, d));
            }
            return HostResponse.ok(page(details, r.intParam("page", 1)));
        });

        // 点评
        server.on("POST", dp + "/create", r -> {
            int shopId = r.intParam("shop_id", 0);
            if (store.find(SHOPS, "id", shopId) == null) {
                return HostResponse.error(404, 1000, "门店不存在");
            }
            int score = r.intParam("global_score", 0);
            if (score < 1 || score > 5) {
                return HostResponse.error(400, 999, "请为总体服务打分");
            }
            if (nonNull(r.param("content")).trim().isEmpty()) {
                return HostResponse.error(400, 999, "请填写评价内容");
            }
            JsonObject user = user(store);
            JsonObject d = new JsonObject();
            d.addProperty("shop_id", shopId);
            d.addProperty("user_id", intOf(user, "id"));
            d.addProperty("user_name", str(user, "nickname"));
            d.addProperty("head_img", str(user, "head_img_url"));
            d.addProperty("global_score", score);
            for (String key : new String[]{"service_score", "major_score", "scene_score"}) {
                d.addProperty(key, r.intParam(key, 0));
            }
            d.addProperty("content", r.param("content"));
            d.addProperty("dp_tags", nonNull(r.param("dp_tags")));
            d.addProperty("service_items", nonNull(r.param("service_items")));
            d.add("imgs", images(nonNull(r.param("imgs"))));
            d.addProperty("time_str", "刚刚");
            return HostResponse.ok(store.insert(DIANPINGS, "id", d));
        });
        server.on("GET", dp + "/list", r -> {
            int shopId = r.intParam("shop_id", 0);
            String tag = r.param("tag_id");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject d : store.select(DIANPINGS, d -> intOf(d, "shop_id") == shopId)) {
                // tag 0 is the "all" tab
                if (tag == null || tag.isEmpty() || tag.equals("0") || tagIds(d).contains(tag)) {
                    list.add(info(store, d));
                }
            }
            list.sort(Comparator.comparingInt((JsonObject o) -> intOf(o, "id")).reversed());
            JsonObject result = new JsonObject();
            result.add("tags", shopTags(store, shopId));
            result.add("dpList", page(list, r.intParam("page", 1)));
            return HostResponse.ok(result);
        });
        server.on("GET", dp + "/info", r -> {
            JsonObject d = store.find(DIANPINGS, "id", r.intParam("dp_id", 0));
            return d == null ? HostResponse.error(404, 1000, "点评不存在") : HostResponse.ok(detail(store, d));
        });
        server.on("DELETE", dp + "/del/{dp_id}", r -> {
            int id = r.intParam("dp_id", 0);
            JsonObject d = store.find(DIANPINGS, "id", id);
            if (d == null || intOf(d, "user_id") != intOf(user(store), "id")) {
                return HostResponse.error(404, 1000, "点评不存在");
            }
            store.delete(DIANPINGS, "id", id);
            return HostResponse.ok();
        });
        server.on("GET", dp + "/comment/list", r -> {
            int dpId = r.intParam("dp_id", 0);
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject c : store.select(COMMENTS, c -> intOf(c, "dp_id") == dpId)) {
                JsonObject view = c.deepCopy();
                view.add("replys", toArray(store.select(REPLIES, x -> intOf(x, "comment_id") == intOf(c, "id"))));
                view.addProperty("reply_num", view.getAsJsonArray("replys").size());
                view.addProperty("praised", praised(store, intOf(c, "id"), 2));
                list.add(view);
            }
            return HostResponse.ok(page(list, r.intParam("page", 1)));
        });
        server.on("POST", dp + "/comment/create", r -> {
            int dpId = r.intParam("dp_id", 0);
            if (store.find(DIANPINGS, "id", dpId) == null) {
                return HostResponse.error(404, 1000, "点评不存在");
            }
            if (nonNull(r.param("content")).trim().isEmpty()) {
                return HostResponse.error(400, 999, "请填写评论内容");
            }
            JsonObject user = user(store);
            JsonObject c = new JsonObject();
            c.addProperty("dp_id", dpId);
            c.addProperty("user_id", intOf(user, "id"));
            c.addProperty("user_name", str(user, "nickname"));
            c.addProperty("head_img", str(user, "head_img_url"));
            c.addProperty("content", nonNull(r.param("content")));
            c.addProperty("time_str", "刚刚");
            return HostResponse.ok(store.insert(COMMENTS, "id", c));
        });
        server.on("DELETE", dp + "/comment/{comment_id}", r -> {
            int id = r.intParam("comment_id", 0);
            if (!store.delete(COMMENTS, "id", id)) {
                return HostResponse.error(404, 1000, "评论不存在");
            }
            for (JsonObject reply : store.select(REPLIES, x -> intOf(x, "comment_id") == id)) {
                store.delete(REPLIES, "id", intOf(reply, "id"));
            }
            return HostResponse.ok();
        });
        server.on("GET", dp + "/reply/list", r -> {
            int commentId = r.intParam("comment_id", 0);
            return HostResponse.ok(page(store.select(REPLIES, x -> intOf(x, "comment_id") == commentId), r.intParam("page", 1)));
        });
        server.on("POST", dp + "/reply/create", r -> {
            int commentId = r.intParam("comment_id", 0);
            if (store.find(COMMENTS, "id", commentId) == null) {
                return HostResponse.error(404, 1000, "评论不存在");
            }
            JsonObject user = user(store);
            JsonObject reply = new JsonObject();
            reply.addProperty("dp_id", r.intParam("dp_id", 0));
            reply.addProperty("comment_id", commentId);
            reply.addProperty("content", nonNull(r.param("content")));
            reply.addProperty("from_userid", intOf(user, "id"));
            reply.addProperty("user_name", str(user, "nickname"));
            reply.addProperty("to_userid", r.intParam("to_userid", 0));
            reply.addProperty("to_username", nonNull(r.param("to_username")));
            reply.addProperty("time_str", "刚刚");
            return HostResponse.ok(store.insert(REPLIES, "id", reply));
        });
        server.on("DELETE", dp + "/reply/{reply_id}", r ->
                store.delete(REPLIES, "id", r.intParam("reply_id", 0)) ? HostResponse.ok() : HostResponse.error(404, 1000, "回复不存在"));
        server.on("POST", dp + "/praise", r -> {
            int dataId = r.intParam("data_id", 0);
            int type = r.intParam("data_type", 0);
            boolean praise = r.intParam("action", 1) == 1;
            List<JsonObject> existing = store.select(PRAISES, p -> intOf(p, "data_id") == dataId && intOf(p, "data_type") == type);
            if (praise && existing.isEmpty()) {
                JsonObject p = new JsonObject();
                p.addProperty("data_id", dataId);
                p.addProperty("data_type", type);
                store.insert(PRAISES, "id", p);
            } else if (!praise) {
                for (JsonObject p : existing) {
                    store.delete(PRAISES, "id", intOf(p, "id"));
                }
            }
            return HostResponse.ok();
        });

        // 口令
        server.on("GET", "/api/clipboard/token", r -> {
            String token = nonNull(r.param("token"));
            List<JsonObject> found = store.select(TOKENS, t -> token.equals(str(t, "token")));
            if (found.isEmpty()) {
                return HostResponse.error(404, 999, "口令已失效");
            }
            JsonObject info = found.get(0).deepCopy();
            info.remove("token");
            info.remove("id");
            return HostResponse.ok(info);
        });
    }

    /** What a test does once the pay SDK has been paid: the order becomes usable, with its tickets. */
    public static void markPaid(Store store, String orderSn) {
        JsonObject order = order(store, orderSn);
        if (order == null || intOf(order, "order_status") != PENDING) {
            return;
        }
        paid(store, order);
    }

    private static HostResponse unifiedOrder(Store store, HostRequest r, boolean activity) {
        String way = nonNull(r.param("way"));
        if (!way.equals("alipay") && !way.equals("wxpay")) {
            return HostResponse.error(400, 999, "不支持的支付方式");
        }
        int productId = r.intParam(activity ? "act_product_id" : "product_id", 0);
        JsonObject product = store.find(PRODUCTS, "id", productId);
        if (product == null) {
            return HostResponse.error(404, 1000, "商品不存在");
        }
        int count = r.intParam("product_count", 0);
        if (count <= 0 || count > intOf(product, "stock")) {
            return HostResponse.error(400, 999, "商品库存不足");
        }
        int limit = intOf(product, "user_limit");
        if (limit > 0 && bought(store, productId) + count > limit) {
            return HostResponse.error(400, 999, "已超过购买上限");
        }
        double goods = dbl(product, "price") * count;
        double discount = 0;
        JsonArray usedCoupons = new JsonArray();
        // coupon_id is the shop's coupon, shop_coupon_id the platform coupon
        for (String key : new String[]{"coupon_id", "shop_coupon_id"}) {
            int couponId = r.intParam(key, 0);
            if (couponId <= 0) {
                continue;
            }
            JsonObject coupon = store.find(COUPONS, "id", couponId);
            if (coupon == null || took(store, couponId) != 1 || goods < dbl(coupon, "min_amount")) {
                return HostResponse.error(400, 999, "优惠券不可用");
            }
            discount += couponSaving(coupon, goods);
            usedCoupons.add(couponId);
        }
        double amount = Math.max(0, goods - discount);
        product.addProperty("stock", intOf(product, "stock") - count);

        JsonObject order = new JsonObject();
        order.addProperty("order_sn", String.format(Locale.US, "DP%08d", store.table(ORDERS).size() + 1));
        order.addProperty("user_id", intOf(user(store), "id"));
        order.addProperty("shop_id", intOf(product, "shop_id"));
        JsonObject shop = store.find(SHOPS, "id", intOf(product, "shop_id"));
        order.addProperty("shop_name", shop == null ? "" : str(shop, "name"));
        order.addProperty("product_id", productId);
        order.addProperty("product_sku_id", r.intParam(activity ? "act_product_sku_id" : "product_sku_id", 0));
        order.addProperty("order_product_name", str(product, "title"));
        order.addProperty("order_product_pic", str(product, "url"));
        order.addProperty("order_product_price", money(dbl(product, "price")));
        order.addProperty("count", count);
        order.addProperty("goods_amount", money(goods));
        order.addProperty("discount_amount", money(goods - amount));
        order.addProperty("order_amount", money(amount));
        order.addProperty("paid_amount", "0");
        order.addProperty("order_type", activity ? 1 : 0);
        order.addProperty("sponsor_id", r.intParam("sponsor_id", 0));
        order.addProperty("way", way);
        order.addProperty("pay_at", "");
        order.add("coupon_ids", usedCoupons);
        long now = System.currentTimeMillis() / 1000;
        order.addProperty("created_at", String.format(Locale.US, "%tF %<tT", now * 1000));
        order.addProperty("created_at_timestamp", now);
        setState(order, PENDING);
        JsonObject stored = store.insert(ORDERS, "id", order);
        if (amount == 0) {
            // nothing to pay: the order is usable at once
            paid(store, stored);
        }
        return HostResponse.ok(payInfo(stored, way));
    }

    /** What the buyer bought of a product (user_limit counts it): the user's paid orders, not unpaid, closed or refunded. */
    private static int bought(Store store, int productId) {
        int userId = intOf(user(store), "id");
        int bought = 0;
        for (JsonObject o : store.select(ORDERS, o -> intOf(o, "product_id") == productId && intOf(o, "user_id") == userId
                && intOf(o, "order_status") != PENDING && intOf(o, "order_status") != CLOSED && intOf(o, "order_status") != REFUNDED)) {
            bought += intOf(o, "count");
        }
        return bought;
    }

    private static JsonObject payInfo(JsonObject order, String way) {
        JsonObject info = new JsonObject();
        boolean free = intOf(order, "order_status") != PENDING;
        info.addProperty("payment_way", free ? -1 : way.equals("alipay") ? 1 : 2);
        info.addProperty("order_sn", str(order, "order_sn"));
        info.addProperty("is_activity", intOf(order, "order_type") == 1 ? 1 : 0);
        info.addProperty("order_type", intOf(order, "order_type"));
        if (!free) {
            JsonObject params = new JsonObject();
            params.addProperty("order_id", str(order, "order_sn"));
            info.add(way.equals("alipay") ? "zfb_params" : "wx_params", params);
        }
        return info;
    }

    /** The order is paid: usable, with its tickets; its coupons are spent (an unpaid try leaves them). */
    private static void paid(Store store, JsonObject order) {
        if (order.has("coupon_ids")) {
            for (JsonElement id : order.getAsJsonArray("coupon_ids")) {
                useCoupon(store, id.getAsInt());
            }
        }
        order.addProperty("paid_amount", str(order, "order_amount"));
        order.addProperty("pay_at", "paid");
        order.addProperty("payment_way", str(order, "way").equals("alipay") ? 1 : 2);
        JsonArray tickets = new JsonArray();
        for (int i = 0; i < intOf(order, "count"); i++) {
            JsonObject ticket = new JsonObject();
            ticket.addProperty("status", 0);
            ticket.addProperty("ticket_num", str(order, "order_sn") + "-" + (i + 1));
            ticket.addProperty("ticket_qr_code", str(order, "order_sn") + "-" + (i + 1));
            tickets.add(ticket);
        }
        order.add("order_product_tickets", tickets);
        setState(order, TO_USE);
    }

    private static void setState(JsonObject order, int state) {
        order.addProperty("order_status", state);
        order.addProperty("order_status_str", STATE_TEXT[state + 3]);
    }

    private static int count(Store store, int state) {
        return store.select(ORDERS, o -> intOf(o, "order_status") == state).size();
    }

    /** The money a coupon takes off goods: types 1 and 2 an amount, type 3 a share (8 pays 80%). */
    static double couponSaving(JsonObject coupon, double goods) {
        switch (intOf(coupon, "coupon_type")) {
            case 1:
            case 2:
                return Math.min(goods, dbl(coupon, "amount"));
            case 3:
                return goods - goods * dbl(coupon, "discount") / 10;
            default:
                return 0;
        }
    }

    // 0 not taken, 1 taken, 2 used
    private static int took(Store store, int couponId) {
        List<JsonObject> taken = store.select(TAKEN, t -> intOf(t, "coupon_id") == couponId);
        if (taken.isEmpty()) {
            return 0;
        }
        return bool(taken.get(0), "used") ? 2 : 1;
    }

    private static void take(Store store, int couponId) {
        JsonObject t = new JsonObject();
        t.addProperty("coupon_id", couponId);
        t.addProperty("used", false);
        store.insert(TAKEN, "id", t);
    }

    private static void useCoupon(Store store, int couponId) {
        for (JsonObject t : store.select(TAKEN, t -> intOf(t, "coupon_id") == couponId)) {
            t.addProperty("used", true);
        }
    }

    private static JsonObject couponView(Store store, JsonObject coupon) {
        JsonObject view = coupon.deepCopy();
        view.addProperty("took", took(store, intOf(coupon, "id")));
        return view;
    }

    private static JsonObject coupons(Store store, List<JsonObject> list) {
        JsonArray array = new JsonArray();
        for (JsonObject coupon : list) {
            array.add(couponView(store, coupon));
        }
        JsonObject response = new JsonObject();
        response.add("coupons", array);
        return response;
    }

    private static JsonObject product(Store store, HostRequest r) {
        String id = r.param("product_id");
        if (id == null) {
            id = r.param("act_product_id");
        }
        return id == null ? null : store.find(PRODUCTS, "id", Integer.parseInt(id));
    }

    private static JsonObject order(Store store, String sn) {
        List<JsonObject> found = store.select(ORDERS, o -> str(o, "order_sn").equals(sn));
        return found.isEmpty() ? null : found.get(0);
    }

    /** The page a searched word has of its own: its hot word's target ("" for none). */
    private static String hotWordTarget(Store store, String word) {
        for (JsonElement hot : store.get(HOT_WORDS) == null ? new JsonArray() : store.get(HOT_WORDS).getAsJsonArray()) {
            if (str(hot.getAsJsonObject(), "word").equals(word)) {
                return str(hot.getAsJsonObject(), "target");
            }
        }
        return "";
    }

    /**
     * A group-buy order's group: its sponsor (the buyer, or the sponsor_id it joined) and the paid orders
     * of the product in that group; reached at the product's reach_count, open reach_seconds from the order.
     */
    private static JsonObject activityInfo(Store store, JsonObject order, JsonObject product) {
        int sponsor = intOf(order, "sponsor_id") > 0 ? intOf(order, "sponsor_id") : intOf(order, "user_id");
        JsonArray joiners = new JsonArray();
        for (JsonObject o : store.select(ORDERS, o -> intOf(o, "product_id") == intOf(order, "product_id")
                && intOf(o, "order_type") == 1 && !str(o, "pay_at").isEmpty()
                && (intOf(o, "sponsor_id") > 0 ? intOf(o, "sponsor_id") : intOf(o, "user_id")) == sponsor)) {
            JsonObject joiner = new JsonObject();
            joiner.addProperty("id", intOf(o, "id"));
            joiner.addProperty("user_id", intOf(o, "user_id"));
            joiner.addProperty("head_img_url", o.has("head_img_url") ? str(o, "head_img_url") : str(user(store), "head_img_url"));
            joiner.addProperty("is_sponsor", intOf(o, "user_id") == sponsor ? 1 : 0);
            joiners.add(joiner);
        }
        long end = order.get("created_at_timestamp").getAsLong() + intOf(product, "reach_seconds");
        JsonObject info = new JsonObject();
        info.addProperty("id", intOf(order, "id"));
        info.addProperty("product_id", intOf(product, "id"));
        info.addProperty("user_id", sponsor);
        info.addProperty("reach_count", intOf(product, "reach_count"));
        info.addProperty("join_count", joiners.size());
        info.addProperty("reach_status", joiners.size() >= intOf(product, "reach_count") ? 2 : 1);
        info.addProperty("reach_valid_end_at", String.format(Locale.US, "%tF %<tT", end * 1000));
        info.addProperty("reach_valid_end_time", Math.max(0, end - System.currentTimeMillis() / 1000));
        info.add("joiners", joiners);
        return info;
    }

    private static JsonObject user(Store store) {
        JsonElement user = store.get(USER);
        if (user == null) {
            JsonObject blank = new JsonObject();
            blank.addProperty("id", 1);
            return blank;
        }
        return user.getAsJsonObject();
    }

    /** A product as the goods lists show it, with its shop's name and distance. */
    private static JsonObject goodsItem(Store store, JsonObject product, HostRequest r) {
        JsonObject item = product.deepCopy();
        JsonObject shop = store.find(SHOPS, "id", intOf(product, "shop_id"));
        if (shop != null) {
            item.addProperty("shop_name", str(shop, "name"));
            item.addProperty("distance", distanceText(shop, lat(r), lon(r)));
        }
        return item;
    }

    /** The sub-categories (item) of a top category (items_conf.category) of the items config. */
    private static JsonArray subCategories(JsonElement config, String top) {
        JsonObject conf = config == null ? null : config.getAsJsonObject().getAsJsonObject("items_conf");
        if (conf != null && conf.has("category")) {
            for (JsonElement category : conf.getAsJsonArray("category")) {
                if (top.equals(str(category.getAsJsonObject(), "value")) && category.getAsJsonObject().has("item")) {
                    return category.getAsJsonObject().getAsJsonArray("item");
                }
            }
        }
        return new JsonArray();
    }

    /** Shops matching the filters of the request, sorted as asked, with their distance. */
    private static List<JsonObject> shops(Store store, HostRequest r) {
        return shops(store, r, r.param("category"), r.param("sub_category"));
    }

    /** The same with the category filters given apart (the goods list's category is its products'). */
    private static List<JsonObject> shops(Store store, HostRequest r, String category, String subCategory) {
        double lat = lat(r);
        double lon = lon(r);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject shop : store.table(SHOPS)) {
            if (matches(shop, "category", category, "parentCategorys")
                    && matches(shop, "sub_category", subCategory, "subCategorys")
                    && matches(shop, "region_area", r.param("region_area"), null)
                    && matches(shop, "area", r.param("area"), null)) {
                list.add(shopView(store, shop, lat, lon));
            }
        }
        String sort = nonNull(r.param("sort"));
        if (sort.contains("score")) {
            list.sort(Comparator.comparingDouble((JsonObject s) -> dbl(s, "score")).reversed());
        } else if (sort.contains("dp")) {
            list.sort(Comparator.comparingInt((JsonObject s) -> intOf(s, "dp_num")).reversed());
        } else if (!Double.isNaN(lat)) {
            list.sort(Comparator.comparingDouble(s -> distance(store.find(SHOPS, "id", intOf(s, "id")), lat, lon)));
        }
        return list;
    }

    /** An empty filter matches; else the shop's field of that name or a value in its category list. */
    private static boolean matches(JsonObject shop, String field, String value, String categories) {
        if (value == null || value.isEmpty()) {
            return true;
        }
        if (value.equals(str(shop, field))) {
            return true;
        }
        if (categories != null && shop.has(categories) && shop.get(categories).isJsonArray()) {
            for (JsonElement c : shop.getAsJsonArray(categories)) {
                if (c.isJsonObject() && value.equals(str(c.getAsJsonObject(), "value"))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A shop as the app sees it: its score and review count from the reviews, distance, favourite. */
    private static JsonObject shopView(Store store, JsonObject shop, double lat, double lon) {
        JsonObject view = shop.deepCopy();
        int shopId = intOf(shop, "id");
        List<JsonObject> reviews = store.select(DIANPINGS, d -> intOf(d, "shop_id") == shopId);
        if (!reviews.isEmpty()) {
            double sum = 0;
            for (JsonObject d : reviews) {
                sum += dbl(d, "global_score");
            }
            view.addProperty("score", Math.round(sum / reviews.size() * 10) / 10.0);
        }
        view.addProperty("dp_num", reviews.size());
        view.addProperty("distance", distanceText(shop, lat, lon));
        view.addProperty("is_collect", store.select(FAVORITES, f -> intOf(f, "shop_id") == shopId).isEmpty() ? 0 : 1);
        return view;
    }

    private static JsonArray shopTags(Store store, int shopId) {
        JsonArray tags = new JsonArray();
        for (JsonObject tag : store.table(TAGS)) {
            String id = String.valueOf(intOf(tag, "tag_id"));
            int num = store.select(DIANPINGS, d -> intOf(d, "shop_id") == shopId && tagIds(d).contains(id)).size();
            if (num > 0) {
                JsonObject t = tag.deepCopy();
                t.addProperty("shop_id", shopId);
                t.addProperty("num", num);
                tags.add(t);
            }
        }
        return tags;
    }

    /** The ids in a review's dp_tags, sent as "1,2" or "[1,2]". */
    private static List<String> tagIds(JsonObject d) {
        List<String> ids = new ArrayList<>();
        for (String part : str(d, "dp_tags").replace("[", "").replace("]", "").split(",")) {
            if (!part.trim().isEmpty()) {
                ids.add(part.trim());
            }
        }
        return ids;
    }

    /** The uploaded image links the app sends as "[url1,url2]". */
    private static JsonArray images(String imgs) {
        JsonArray array = new JsonArray();
        for (String part : imgs.replace("[", "").replace("]", "").split(",")) {
            String url = part.trim();
            if (!url.isEmpty() && !url.equals("null")) {
                JsonObject media = new JsonObject();
                media.addProperty("thumb_pic_url", url);
                media.addProperty("big_pic_url", url);
                media.addProperty("media_type", 1);
                array.add(media);
            }
        }
        return array;
    }

    private static JsonObject info(Store store, JsonObject d) {
        JsonObject view = d.deepCopy();
        int id = intOf(d, "id");
        view.addProperty("comment_num", store.select(COMMENTS, c -> intOf(c, "dp_id") == id).size());
        view.addProperty("praise_num", store.select(PRAISES, p -> intOf(p, "data_id") == id && intOf(p, "data_type") == 1).size());
        view.addProperty("praised", praised(store, id, 1));
        return view;
    }

    private static JsonObject detail(Store store, JsonObject d) {
        JsonObject detail = new JsonObject();
        detail.add("info", info(store, d));
        JsonObject shop = store.find(SHOPS, "id", intOf(d, "shop_id"));
        // the shop with its score and review count, as the shop lists show it
        detail.add("shop", shop == null ? null : shopView(store, shop, Double.NaN, Double.NaN));
        return detail;
    }

    private static int praised(Store store, int dataId, int type) {
        return store.select(PRAISES, p -> intOf(p, "data_id") == dataId && intOf(p, "data_type") == type).isEmpty() ? 0 : 1;
    }

    private static JsonArray page(List<JsonObject> list, int page) {
        int from = Math.max(0, (page - 1) * PAGE_SIZE);
        return toArray(from >= list.size() ? new ArrayList<>() : list.subList(from, Math.min(list.size(), from + PAGE_SIZE)));
    }

    static JsonArray toArray(List<JsonObject> list) {
        JsonArray array = new JsonArray();
        for (JsonObject o : list) {
            array.add(o.deepCopy());
        }
        return array;
    }

    private static double lat(HostRequest r) {
        String v = r.param("lat");
        return v == null || v.isEmpty() ? Double.NaN : Double.parseDouble(v);
    }

    private static double lon(HostRequest r) {
        String v = r.param("lon");
        return v == null || v.isEmpty() ? Double.NaN : Double.parseDouble(v);
    }

    /** Great-circle distance in metres; a shop without coordinates is far away. */
    static double distance(JsonObject shop, double lat, double lon) {
        if (shop == null || str(shop, "lat").isEmpty() || str(shop, "lon").isEmpty() || Double.isNaN(lat)) {
            return Double.MAX_VALUE;
        }
        double lat1 = Math.toRadians(lat);
        double lat2 = Math.toRadians(Double.parseDouble(str(shop, "lat")));
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(Double.parseDouble(str(shop, "lon")) - lon);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static String distanceText(JsonObject shop, double lat, double lon) {
        double metres = distance(shop, lat, lon);
        if (metres == Double.MAX_VALUE) {
            return "";
        }
        return metres < 1000 ? Math.round(metres) + "m" : String.format(Locale.US, "%.1fkm", metres / 1000);
    }

    private static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    private static JsonElement orEmpty(JsonElement value) {
        return value == null ? new JsonObject() : value;
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    static int intOf(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? 0 : e.getAsInt();
    }

    static double dbl(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? 0 : e.getAsDouble();
    }

    private static boolean bool(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) {
            return false;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        return p.isBoolean() ? p.getAsBoolean() : p.isNumber() ? p.getAsInt() != 0 : "true".equals(p.getAsString());
    }
}
