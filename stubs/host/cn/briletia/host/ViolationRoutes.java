package cn.briletia.host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the app's own server (test scope): the violation part's services around the user's
 * vehicles (VehicleRoutes keeps the vehicles and their violations).
 * <ul>
 * <li>driver licences (table driver_licenses, sent by the app): points are the sum of the points of
 * the recorded violations (table violations, rows with driver_license_id) in the licence's current
 * scoring year, which starts on the anniversary of its receive_time;</li>
 * <li>fine payment: orders the app submits (table violation_orders) and the unpaid totals, payment
 * vehicles and order status computed from them; the user's coupons are run input (table
 * violation_coupons: user_id, coupon_id, coupon_type, discount_absolute, discount_percentage,
 * end_time); a payment stays unpaid (no payment provider here); a failed payment's report and a
 * payment share's red packet claimed are kept (tables payment_failed_reports, hongbao_claims);</li>
 * <li>tickets (decision numbers): run input (table tickets, and the user's coupons for them in
 * ticket_coupons); orders the app sends (table ticket_orders);</li>
 * <li>plate lottery: cities and draws are run input (tables roll_cities, roll_draws: city_id,
 * roll_code, publish_date); numbers and accounts the app adds (tables roll_nums, roll_accounts);
 * a number has won when a draw of its city since it was added holds its code;</li>
 * <li>recall: news and recall campaigns are run input (tables recall_news, recalls: brand_id,
 * type_id, sub_type_id, 0 matching any, vin_prefix); a query is answered from the matching campaigns;</li>
 * <li>reminders (inspection, insurance, registration time, push switches) and the 12123 account
 * kept on the vehicle row (registered by the SMS code sent to the owner's phone, then a password), the next inspection computed from the registration time; "add my
 * vehicle later" pushes (table vehicle_push);</li>
 * <li>vehicle models and the configs: run input (tables vehicle_types by brand_id, vehicle_sub_types, values
 * violation_share_config, violation_payment_config, violation_payment_document (the payment's
 * notices), violation_payment_share_config (the share offered with a payment), ticket_payment_config,
 * violation_interest (the articles a vehicle without violations shows)).</li>
 * </ul>
 */
public class ViolationRoutes implements RouteSet {

    public static final String DRIVER_LICENSES = "driver_licenses";
    public static final String VIOLATION_ORDERS = "violation_orders";
    public static final String VIOLATION_COUPONS = "violation_coupons";
    public static final String TICKETS = "tickets";
    public static final String TICKET_ORDERS = "ticket_orders";
    public static final String TICKET_COUPONS = "ticket_coupons";
    public static final String ROLL_CITIES = "roll_cities";
    public static final String ROLL_DRAWS = "roll_draws";
    public static final String ROLL_NUMS = "roll_nums";
    public static final String ROLL_ACCOUNTS = "roll_accounts";
    public static final String RECALL_NEWS = "recall_news";
    public static final String RECALLS = "recalls";
    public static final String VEHICLE_PUSH = "vehicle_push";
    public static final String CUSTOM_REMINDERS = "custom_reminders";
    public static final String VEHICLE_TYPES = "vehicle_types";
    public static final String VEHICLE_SUB_TYPES = "vehicle_sub_types";
    public static final String PAYMENT_FAILED_REPORTS = "payment_failed_reports";
    public static final String HONGBAO_CLAIMS = "hongbao_claims";

    private static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");

    @Override
    public void install(HostServer server) {
        Store store = server.store();
        installLicenses(server, store);
        installPayment(server, store);
        installTickets(server, store);
        installRoll(server, store);
        installRecall(server, store);
        installReminders(server, store);
        installVehicleData(server, store);
    }

    // ---- driver licences ----

    private void installLicenses(HostServer server, Store store) {
        server.on("GET", "/driver_licenses", request -> {
            JsonArray list = new JsonArray();
            for (JsonObject license : store.table(DRIVER_LICENSES)) {
                list.add(withPoints(store, license));
            }
            JsonObject result = new JsonObject();
            result.add("drive_license", list);
            return HostResponse.ok(result);
        });

        server.on("POST", "/driver_licenses", request -> {
            JsonObject license = request.json().getAsJsonObject();
            String licenseId = str(license, "driver_license_id").trim().toUpperCase();
            if (licenseId.length() != 18) {
                return HostResponse.error(400, 2001, "驾驶证号应为18位");
            }
            if (!str(license, "document_num").trim().matches("\\d{12}")) {
                return HostResponse.error(400, 2002, "档案编号应为12位数字");
            }
            license.addProperty("driver_license_id", licenseId);
            license.addProperty("status", 1);
            JsonObject stored;
            int rowId = VehicleRoutes.intOf(license, "row_id");
            if (rowId > 0 && store.find(DRIVER_LICENSES, "row_id", rowId) != null) {
                stored = store.update(DRIVER_LICENSES, "row_id", rowId, license);
            } else {
                if (!store.select(DRIVER_LICENSES, l -> licenseId.equals(str(l, "driver_license_id"))).isEmpty()) {
                    return HostResponse.error(400, 2003, "驾驶证已添加");
                }
                stored = store.insert(DRIVER_LICENSES, "row_id", license);
            }
            return HostResponse.ok(withPoints(store, stored));
        });

        server.on("DELETE", "/driver_licenses/{row_id}", request -> {
            if (!store.delete(DRIVER_LICENSES, "row_id", request.intParam("row_id", 0))) {
                return HostResponse.error(404, 1000, "驾驶证不存在");
            }
            return HostResponse.ok();
        });

        server.on("GET", "/driver_licenses/{row_id}/points", request -> {
            JsonObject license = store.find(DRIVER_LICENSES, "row_id", request.intParam("row_id", 0));
            if (license == null) {
                return HostResponse.error(404, 1000, "驾驶证不存在");
            }
            license.addProperty("last_success_time", now());
            JsonObject queried = withPoints(store, license);
            queried.addProperty("msg", "查询成功");
            return HostResponse.ok(queried);
        });

        server.on("PUT", "/driver_licenses/{row_id}/push", request -> {
            JsonObject changes = new JsonObject();
            changes.addProperty("allow_push", request.intParam("enabled", 0));
            JsonObject stored = store.update(DRIVER_LICENSES, "row_id", request.intParam("row_id", 0), changes);
            if (stored == null) {
                return HostResponse.error(404, 1000, "驾驶证不存在");
            }
            return HostResponse.ok(withPoints(store, stored));
        });
    }

    /**
     * A copy of the licence with its points: those of the violations recorded for the licence
     * since the start of its scoring year (the last anniversary of receive_time), and the next
     * clearing time. Without a receive_time every recorded violation counts.
     */
    static JsonObject withPoints(Store store, JsonObject license) {
        JsonObject copy = license.deepCopy();
        long received = longOf(license, "receive_time");
        long now = now();
        long cycleStart = 0;
        long nextClean = 0;
        if (received > 0 && received <= now) {
            ZonedDateTime start = Instant.ofEpochSecond(received).atZone(ZONE);
            int years = 0;
            while (!start.plusYears(years + 1).toInstant().isAfter(Instant.ofEpochSecond(now))) {
                years++;
            }
            cycleStart = start.plusYears(years).toEpochSecond();
            nextClean = start.plusYears(years + 1).toEpochSecond();
        }
        String licenseId = str(license, "driver_license_id");
        int points = 0;
        for (JsonObject v : store.table(VehicleRoutes.VIOLATIONS)) {
            if (licenseId.equals(str(v, "driver_license_id")) && longOf(v, "violation_time") >= cycleStart) {
                points += VehicleRoutes.intOf(v, "violation_points");
            }
        }
        copy.addProperty("points", points);
        copy.addProperty("last_clean_time", cycleStart);
        copy.addProperty("next_clean_time", nextClean);
        return copy;
    }

    // ---- fine payment for a vehicle and the tab's order bar ----

    private void installPayment(HostServer server, Store store) {
        server.on("GET", "/payment_vehicles", request -> {
            JsonArray list = new JsonArray();
            for (JsonObject vehicle : store.table(VehicleRoutes.VEHICLES)) {
                int count = 0, fine = 0;
                for (JsonObject v : payableViolations(store, vehicle)) {
                    count++;
                    fine += VehicleRoutes.intOf(v, "violation_fine");
                }
                JsonObject item = new JsonObject();
                item.addProperty("vehicle_id", VehicleRoutes.intOf(vehicle, "vehicle_id"));
                item.addProperty("license_plate_num", VehicleRoutes.plate(vehicle));
                item.addProperty("vehicle_series_type", VehicleRoutes.intOf(vehicle, "vehicle_series_type"));
                item.addProperty("identity_card", str(vehicle, "identity_card"));
                // which of the owner's documents the payment asks for (3: not needed), as kept on the vehicle
                for (String field : new String[]{"vehicle_license_image_status", "identity_card_status", "drive_license_image_status"}) {
                    if (vehicle.has(field)) {
                        item.add(field, vehicle.get(field));
                    }
                }
                item.addProperty("unhandled_violation_count", count);
                item.addProperty("unhandled_violation_fine", fine);
                item.addProperty("violation_payment_available", count > 0);
                list.add(item);
            }
            return HostResponse.ok(list);
        });

        // the user's choice of tickets, checked before it is ordered: the answer is the unpaid
        // orders the user already has, which the payment page offers to handle first
        server.on("POST", "/nonpay_violations", request -> {
            JsonObject order = request.json().getAsJsonObject();
            HostResponse refused = checkOrder(store, order);
            return refused != null ? refused : HostResponse.ok(unpaidInfo(store));
        });

        // the payable fines of a vehicle, as the payment page lists them (service_fee: run input on the record)
        server.on("GET", "/vehicles/{vehicle_id}/violation_tickets", request -> {
            JsonObject vehicle = store.find(VehicleRoutes.VEHICLES, "vehicle_id", request.intParam("vehicle_id", 0));
            if (vehicle == null) {
                return HostResponse.error(404, 1000, "车辆不存在");
            }
            JsonArray tickets = new JsonArray();
            for (JsonObject v : payableViolations(store, vehicle)) {
                JsonObject ticket = new JsonObject();
                for (String field : new String[]{"violation_id", "violation_type", "violation_address", "violation_time",
                        "violation_fine", "violation_points", "service_fee"}) {
                    if (v.has(field)) {
                        ticket.add(field, v.get(field));
                    }
                }
                // the violation's own acceptable (不可处理违章 when false), true where the record has none
                ticket.addProperty("acceptable", !v.has("acceptable") || VehicleRoutes.boolOf(v, "acceptable"));
                tickets.add(ticket);
            }
            JsonObject result = new JsonObject();
            result.add("violation_tickets", tickets);
            result.addProperty("need_check_driving_license", VehicleRoutes.boolOf(vehicle, "need_check_driving_license"));
            return HostResponse.ok(result);
        });

        // the licence check before tickets with points are paid: the user's licence of the identity
        // card sent (4: none known; 3: its document number differs), its points now (1: 12 or more),
        // and after the tickets' points (2: fewer than 2 left), else 0
        server.on("POST", "/vehicles/{vehicle_id}/driving_license_query", request -> {
            JsonObject query = request.json().getAsJsonObject();
            String identityCard = str(query, "identity_card").trim().toUpperCase();
            int need = 0;
            for (JsonElement t : query.getAsJsonArray("tickets")) {
                JsonObject record = store.find(VehicleRoutes.VIOLATIONS, "violation_id", VehicleRoutes.intOf(t.getAsJsonObject(), "violation_id"));
                need += VehicleRoutes.intOf(record != null ? record : t.getAsJsonObject(), "violation_points");
            }
            List<JsonObject> licenses = store.select(DRIVER_LICENSES, l -> identityCard.equalsIgnoreCase(str(l, "driver_license_id")));
            JsonObject result = new JsonObject();
            result.addProperty("need_points", need);
            if (licenses.isEmpty()) {
                result.addProperty("status", 4);
                return HostResponse.ok(result);
            }
            JsonObject license = licenses.get(0);
            if (!str(license, "document_num").equals(str(query, "document_num").trim())) {
                result.addProperty("status", 3);
                result.addProperty("error_message", "驾驶证档案编号与身份证号不符<br/>请核对车主信息");
                return HostResponse.ok(result);
            }
            int current = VehicleRoutes.intOf(withPoints(store, license), "points");
            result.addProperty("current_points", current);
            result.addProperty("left_points", 12 - current - need);
            result.addProperty("status", current >= 12 ? 1 : 12 - current - need < 2 ? 2 : 0);
            return HostResponse.ok(result);
        });

        server.on("GET", "/nonpay_violations", request -> HostResponse.ok(unpaidInfo(store)));

        // the user's coupons for the vehicle's fines; one past its end_time is unavailable
        server.on("GET", "/violation_orders/{vehicle_id}/coupons", request -> userCoupons(store, request, VIOLATION_COUPONS));

        server.on("POST", "/violation_orders", request -> {
            JsonObject order = JsonParser.parseString(request.param("order")).getAsJsonObject();
            HostResponse refused = checkOrder(store, order);
            if (refused != null) {
                return refused;
            }
            JsonObject created = storeOrder(store, order, "created");
            created.add("payment_channel_infos", AccountRoutes.paymentChannels(store));
            JsonObject user = AccountRoutes.sessionUser(store, request);
            if (user != null) {
                // listed in the user's orders (我的订单, 缴费: order_group 3) from now on
                JsonObject listed = new JsonObject();
                listed.addProperty("order_id", str(created, "order_id"));
                listed.addProperty("user_id", VehicleRoutes.intOf(user, "user_id"));
                listed.addProperty("order_group", 3);
                listed.addProperty("title", "违章代缴");
                listed.addProperty("fee", doubleOf(created, "total_fee"));
                listed.addProperty("payment_status", 0);
                listed.addProperty("create_time", now());
                synchronized (store) {
                    store.table(AccountRoutes.ORDERS).add(listed);
                }
            }
            return HostResponse.ok(created);
        });

        // the app splits the total: discount from the balance, amount through the chosen channel,
        // whose provider order stays unpaid (nothing pays it here); the balance alone pays at once
        server.on("POST", "/violation_orders/{order_id}/pay", request -> {
            JsonObject user = AccountRoutes.sessionUser(store, request);
            if (user == null) {
                return AccountRoutes.notLoggedIn();
            }
            JsonObject order = store.find(VIOLATION_ORDERS, "row_id", request.intParam("order_id", 0));
            if (order == null) {
                return HostResponse.error(404, 1000, "订单不存在");
            }
            double amount = Double.parseDouble(nonNull(request.param("amount")).isEmpty() ? "0" : request.param("amount"));
            double fromBalance = Double.parseDouble(nonNull(request.param("discount")).isEmpty() ? "0" : request.param("discount"));
            if (Math.abs(amount + fromBalance - doubleOf(order, "total_fee")) > 0.011
                    || fromBalance > doubleOf(user, "balance") + 0.001) {
                return HostResponse.error(400, 1011, "订单金额错误");
            }
            if (amount > 0) {
                HostResponse payOrder = AccountRoutes.createPayOrder(store, user, "violation", amount, request.param("payment_channel"));
                order.addProperty("payment_channel", nonNull(request.param("payment_channel")));
                return payOrder;
            }
            if (user.has("payment_password") && !str(user, "payment_password").equals(nonNull(request.param("sign")))) {
                return HostResponse.error(400, 1005, "支付失败，您的支付密码错误，请重试");
            }
            user.addProperty("balance", doubleOf(user, "balance") - fromBalance);
            order.addProperty("state", "paid");
            JsonObject paid = new JsonObject();
            paid.addProperty("order_id", str(order, "order_id"));
            paid.addProperty("balance_fee", fromBalance);
            paid.addProperty("order_url", "bd-martin://lifeorders");
            return HostResponse.ok(paid);
        });

        // the orders not closed: unpaid ones, and paid ones (finished), with the error_status
        // (1: the owner's details are wrong) and refund_status an order carries
        server.on("GET", "/violation_orders/status", request -> {
            JsonArray details = new JsonArray();
            for (JsonObject order : store.select(VIOLATION_ORDERS, o -> !closed(o))) {
                boolean paid = "paid".equals(str(order, "state"));
                int error = VehicleRoutes.intOf(order, "error_status");
                JsonObject detail = new JsonObject();
                detail.addProperty("vehicle_id", VehicleRoutes.intOf(order, "vehicle_id"));
                detail.addProperty("caption", error == 1 ? "违章代缴订单异常，请核对车主信息" : paid ? "违章代缴订单已支付" : "违章代缴订单待支付");
                detail.addProperty("caption_color", "#ff5f5f");
                detail.addProperty("order_url", "bd-martin://lifeorders");
                detail.addProperty("subhead", "共" + order.getAsJsonArray("violation_tickets").size() + "条违章，合计￥" + money(order, "total_fee"));
                detail.addProperty("finished", paid ? 1 : 0);
                detail.addProperty("error_status", error);
                if (order.has("refund_status")) {
                    detail.add("refund_status", order.get("refund_status"));
                }
                details.add(detail);
            }
            JsonObject result = new JsonObject();
            result.addProperty("order_count", details.size());
            result.add("order_details", details);
            return HostResponse.ok(result);
        });

        server.on("POST", "/violation_orders/{order_id}/check", request -> {
            JsonObject order = store.find(VIOLATION_ORDERS, "row_id", request.intParam("order_id", 0));
            if (order == null) {
                return HostResponse.error(404, 1000, "订单不存在");
            }
            JsonObject status = new JsonObject();
            // no payment provider stands behind the stand-in: an order is paid only when a test marks it
            boolean paid = "paid".equals(str(order, "state"));
            status.addProperty("status", paid ? 1 : 0);
            status.addProperty("error_msg", paid ? "" : "订单未支付");
            return HostResponse.ok(status);
        });

        // a payment that failed, with the contact the user leaves (table payment_failed_reports)
        server.on("POST", "/violation_payment/failed", request -> {
            JsonObject report = new JsonObject();
            report.addProperty("contact", nonNull(request.param("contact")));
            report.addProperty("time", now());
            store.insert(PAYMENT_FAILED_REPORTS, "report_id", report);
            return HostResponse.ok();
        });

        // the red packet of the payment share config's hongbao_uuid, claimed once a user (table hongbao_claims)
        server.on("POST", "/hongbao/{uuid}", request -> {
            JsonObject user = AccountRoutes.sessionUser(store, request);
            if (user == null) {
                return AccountRoutes.notLoggedIn();
            }
            String uuid = request.param("uuid");
            int userId = VehicleRoutes.intOf(user, "user_id");
            if (store.select(HONGBAO_CLAIMS, c -> uuid.equals(str(c, "uuid")) && VehicleRoutes.intOf(c, "user_id") == userId).isEmpty()) {
                JsonObject claim = new JsonObject();
                claim.addProperty("uuid", uuid);
                claim.addProperty("user_id", userId);
                store.insert(HONGBAO_CLAIMS, "claim_id", claim);
            }
            return HostResponse.ok();
        });
    }

    /** The session user's coupons of the table, split by their end_time. */
    private static HostResponse userCoupons(Store store, HostRequest request, String table) {
        JsonObject user = AccountRoutes.sessionUser(store, request);
        if (user == null) {
            return AccountRoutes.notLoggedIn();
        }
        JsonArray available = new JsonArray();
        JsonArray unavailable = new JsonArray();
        for (JsonObject coupon : store.select(table, c -> VehicleRoutes.intOf(c, "user_id") == VehicleRoutes.intOf(user, "user_id"))) {
            (longOf(coupon, "end_time") > now() ? available : unavailable).add(coupon.deepCopy());
        }
        JsonObject result = new JsonObject();
        result.add("available_coupons", available);
        result.add("unavailable_coupons", unavailable);
        return HostResponse.ok(result);
    }

    /** Violations of the vehicle neither handled nor already in an order. */
    static List<JsonObject> payableViolations(Store store, JsonObject vehicle) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject v : VehicleRoutes.violationsOf(store, vehicle)) {
            if (!VehicleRoutes.boolOf(v, "violation_handled") && !inOrder(store, VehicleRoutes.intOf(v, "violation_id"))) {
                list.add(v);
            }
        }
        return list;
    }

    static boolean inOrder(Store store, int violationId) {
        for (JsonObject order : store.select(VIOLATION_ORDERS, o -> !closed(o))) {
            for (JsonElement t : order.getAsJsonArray("violation_tickets")) {
                if (VehicleRoutes.intOf(t.getAsJsonObject(), "violation_id") == violationId) {
                    return true;
                }
            }
        }
        return false;
    }

    /** An order names tickets of one of the user's vehicles, each still payable. */
    private static HostResponse checkOrder(Store store, JsonObject order) {
        JsonObject vehicle = store.find(VehicleRoutes.VEHICLES, "vehicle_id", VehicleRoutes.intOf(order, "vehicle_id"));
        if (vehicle == null) {
            return HostResponse.error(404, 1000, "车辆不存在");
        }
        JsonArray tickets = order.has("violation_tickets") && order.get("violation_tickets").isJsonArray()
                ? order.getAsJsonArray("violation_tickets") : new JsonArray();
        if (tickets.size() == 0) {
            return HostResponse.error(400, 4001, "请选择要代缴的违章");
        }
        List<JsonObject> payable = payableViolations(store, vehicle);
        for (JsonElement t : tickets) {
            int id = VehicleRoutes.intOf(t.getAsJsonObject(), "violation_id");
            if (payable.stream().noneMatch(v -> VehicleRoutes.intOf(v, "violation_id") == id)) {
                return HostResponse.error(400, 4002, "违章已处理或已在订单中");
            }
        }
        return null;
    }

    /**
     * Keeps the order with the tickets as recorded (fine and points from the violation records,
     * not from what the app sent) and its total: fines plus service fees less the coupon.
     */
    private static JsonObject storeOrder(Store store, JsonObject order, String state) {
        JsonArray tickets = new JsonArray();
        double total = 0;
        for (JsonElement t : order.getAsJsonArray("violation_tickets")) {
            JsonObject ticket = t.getAsJsonObject().deepCopy();
            JsonObject record = store.find(VehicleRoutes.VIOLATIONS, "violation_id", VehicleRoutes.intOf(ticket, "violation_id"));
            ticket.addProperty("violation_fine", VehicleRoutes.intOf(record, "violation_fine"));
            ticket.addProperty("violation_points", VehicleRoutes.intOf(record, "violation_points"));
            total += VehicleRoutes.intOf(record, "violation_fine") + doubleOf(ticket, "service_fee");
            tickets.add(ticket);
        }
        order.add("violation_tickets", tickets);
        JsonObject coupon = order.has("coupon") && order.get("coupon").isJsonObject()
                ? store.find(VIOLATION_COUPONS, "coupon_id", VehicleRoutes.intOf(order.getAsJsonObject("coupon"), "coupon_id")) : null;
        order.addProperty("total_fee", Math.max(0, total - doubleOf(order, "base_discount") - couponDiscount(coupon, total, tickets)));
        order.addProperty("state", state);
        JsonObject stored = store.insert(VIOLATION_ORDERS, "row_id", order);
        stored.addProperty("order_id", String.valueOf(VehicleRoutes.intOf(stored, "row_id")));
        return stored.deepCopy();
    }

    /**
     * What the coupon takes off fines plus service fees (total), as the app reckons it: a
     * service-fee coupon (type 1) per ticket, any other on the total; at most max_discount, and
     * at most the service fees unless it is a common coupon (type 7).
     */
    private static double couponDiscount(JsonObject coupon, double total, JsonArray tickets) {
        if (coupon == null) {
            return 0;
        }
        double fees = 0, perTicket = 0;
        for (JsonElement t : tickets) {
            double fee = doubleOf(t.getAsJsonObject(), "service_fee");
            fees += fee;
            perTicket += Math.min(fee, doubleOf(coupon, "discount_absolute"));
        }
        int type = VehicleRoutes.intOf(coupon, "coupon_type");
        double discount = type == 1
                ? Math.min(perTicket + fees * doubleOf(coupon, "discount_percentage") / 100, fees)
                : Math.min(total * doubleOf(coupon, "discount_percentage") / 100 + doubleOf(coupon, "discount_absolute"), total);
        if (coupon.has("max_discount") && doubleOf(coupon, "max_discount") >= 0) {
            discount = Math.min(discount, doubleOf(coupon, "max_discount"));
        }
        return Math.max(0, type == 7 ? discount : Math.min(fees, discount));
    }

    /** An order the user cancelled or let expire (AccountRoutes' /nonpay_violations/{id}): its tickets are free again. */
    static boolean closed(JsonObject order) {
        return "cancelled".equals(str(order, "state")) || "expired".equals(str(order, "state"));
    }

    /** An order still to be paid: neither paid nor closed. */
    static boolean unpaid(JsonObject order) {
        return !"paid".equals(str(order, "state")) && !closed(order);
    }

    static JsonObject unpaidInfo(Store store) {
        int count = 0, fines = 0, points = 0;
        String latest = null;
        for (JsonObject order : store.select(VIOLATION_ORDERS, ViolationRoutes::unpaid)) {
            count++;
            latest = str(order, "order_id");
            for (JsonElement t : order.getAsJsonArray("violation_tickets")) {
                fines += VehicleRoutes.intOf(t.getAsJsonObject(), "violation_fine");
                points += VehicleRoutes.intOf(t.getAsJsonObject(), "violation_points");
            }
        }
        JsonObject info = new JsonObject();
        info.addProperty("nonpay_order_count", count);
        info.addProperty("order_id", latest);
        info.addProperty("violation_fines", fines);
        info.addProperty("violation_points", points);
        return info;
    }

    // ---- tickets by decision number ----

    private void installTickets(HostServer server, Store store) {
        server.on("GET", "/tickets/{ticket_no}", request -> {
            String ticketNo = request.param("ticket_no");
            List<JsonObject> found = store.select(TICKETS, t -> ticketNo.equals(str(t, "ticket_no")));
            if (found.isEmpty()) {
                return HostResponse.error(404, 5001, "未查询到该罚单");
            }
            JsonObject ticket = found.get(0).deepCopy();
            boolean ordered = !store.select(TICKET_ORDERS, o -> ticketNo.equals(str(o, "ticket_no"))).isEmpty();
            ticket.addProperty("status", ordered ? 1 : VehicleRoutes.intOf(ticket, "status"));
            return HostResponse.ok(ticket);
        });

        // the ticket is checked against what the app sends of its vehicle (only the fields the
        // city asks for are sent; a recorded engine or body number may be given by its tail)
        server.on("POST", "/tickets/verify", request -> {
            JsonObject verify = request.json().getAsJsonObject();
            String ticketNo = str(verify, "ticketNo");
            List<JsonObject> found = store.select(TICKETS, t -> ticketNo.equals(str(t, "ticket_no")));
            if (found.isEmpty()) {
                return HostResponse.error(404, 5001, "未查询到该罚单");
            }
            JsonObject ticket = found.get(0);
            String plate = str(verify, "licensePlateNum");
            if ((!plate.isEmpty() && !str(ticket, "license_plate_num").isEmpty() && !plate.equalsIgnoreCase(str(ticket, "license_plate_num")))
                    || !matches(ticket, "engine_num", str(verify, "engineNum"))
                    || !matches(ticket, "body_num", str(verify, "bodyNum"))) {
                return HostResponse.error(400, 5003, "罚单信息与车辆信息不符");
            }
            return HostResponse.ok();
        });

        // no payment provider stands behind the stand-in: an order stays new (0) until a test marks it
        server.on("GET", "/ticket_orders/{order_id}", request -> {
            JsonObject order = store.find(TICKET_ORDERS, "row_id", request.intParam("order_id", 0));
            if (order == null) {
                return HostResponse.error(404, 1000, "订单不存在");
            }
            JsonObject copy = order.deepCopy();
            copy.addProperty("order_id", String.valueOf(VehicleRoutes.intOf(order, "row_id")));
            copy.addProperty("payment_status", VehicleRoutes.intOf(order, "payment_status"));
            return HostResponse.ok(copy);
        });

        // the app sends its TicketModel; the order is kept under TicketPaymentOrder's names
        server.on("POST", "/ticket_orders", request -> {
            JsonObject sent = request.json().getAsJsonObject();
            String ticketNo = str(sent, "originTicketNo");
            JsonObject order = new JsonObject();
            order.addProperty("ticket_no", ticketNo);
            order.addProperty("city_id", VehicleRoutes.intOf(sent, "cityID"));
            String[][] names = {{"phone", "phone"}, {"user_name", "userName"}, {"license_plate_num", "licensePlateNum"},
                    {"engine_num", "engineNum"}, {"body_num", "bodyNum"}, {"payment_channel", "paymentChannel"}};
            for (String[] name : names) {
                order.addProperty(name[0], str(sent, name[1]));
            }
            order.addProperty("spot_ticket_fine", doubleOf(sent, "spotTicketFine"));
            order.addProperty("service_fee", doubleOf(sent, "serviceFee"));
            order.addProperty("balance_fee", doubleOf(sent, "balanceFee"));
            List<JsonObject> found = store.select(TICKETS, t -> ticketNo.equals(str(t, "ticket_no")));
            if (found.isEmpty()) {
                return HostResponse.error(404, 5001, "未查询到该罚单");
            }
            if (!store.select(TICKET_ORDERS, o -> ticketNo.equals(str(o, "ticket_no"))).isEmpty()) {
                return HostResponse.error(400, 5002, "该罚单已提交代缴");
            }
            double fine = doubleOf(found.get(0), "ticket_fine");
            double total = fine + doubleOf(order, "spot_ticket_fine") + doubleOf(order, "service_fee");
            order.addProperty("ticket_fine", fine);
            order.addProperty("origin_fee", total);
            order.addProperty("total_fee", total);
            order.addProperty("payment_fee", total - doubleOf(order, "balance_fee"));
            JsonObject stored = store.insert(TICKET_ORDERS, "row_id", order);
            stored.addProperty("order_id", String.valueOf(VehicleRoutes.intOf(stored, "row_id")));
            JsonObject user = AccountRoutes.sessionUser(store, request);
            if (user != null && doubleOf(stored, "payment_fee") > 0) {
                // the rest beyond the balance is the provider's order, which stays unpaid here
                return AccountRoutes.createPayOrder(store, user, "ticket", doubleOf(stored, "payment_fee"), str(stored, "payment_channel"));
            }
            return HostResponse.ok(stored);
        });

        // the user's coupons for a ticket's payment (run input, table ticket_coupons as violation_coupons)
        server.on("GET", "/tickets/coupons", request -> userCoupons(store, request, TICKET_COUPONS));

        // the ticket home: the user's latest order that is still unpaid, to fill the form again
        server.on("GET", "/tickets/home", request -> {
            JsonObject home = new JsonObject();
            for (JsonObject order : store.select(TICKET_ORDERS, o -> VehicleRoutes.intOf(o, "payment_status") == 0)) {
                JsonObject unpaid = order.deepCopy();
                unpaid.addProperty("order_id", String.valueOf(VehicleRoutes.intOf(order, "row_id")));
                home.add("no_paid_ticket", unpaid);
            }
            return HostResponse.ok(home);
        });
    }

    /** A number the app did not send is not checked; a recorded one must equal it or end with it. */
    private static boolean matches(JsonObject ticket, String field, String given) {
        String recorded = str(ticket, field);
        if (given == null || given.isEmpty() || recorded == null || recorded.isEmpty()) {
            return true;
        }
        return recorded.equalsIgnoreCase(given) || recorded.toUpperCase().endsWith(given.toUpperCase());
    }

    // ---- plate lottery ----

    private void installRoll(HostServer server, Store store) {
        server.on("GET", "/roll/cities", request -> {
            JsonArray cities = new JsonArray();
            for (JsonObject city : store.table(ROLL_CITIES)) {
                cities.add(city.deepCopy());
            }
            JsonObject result = new JsonObject();
            result.add("city_list", cities);
            return HostResponse.ok(result);
        });

        server.on("GET", "/roll/nums", request -> HostResponse.ok(rollList(store)));

        server.on("POST", "/roll/nums", request -> {
            String code = nonNull(request.param("roll_num")).trim();
            int cityId = request.intParam("city_id", 0);
            HostResponse refused = checkRollNum(store, code, cityId, 0);
            if (refused != null) {
                return refused;
            }
            JsonObject row = new JsonObject();
            row.addProperty("roll_code", code);
            row.addProperty("city_id", cityId);
            row.addProperty("comment", nonNull(request.param("comment")));
            row.addProperty("start_roll_date", now());
            store.insert(ROLL_NUMS, "roll_id", row);
            return HostResponse.ok(rollList(store));
        });

        server.on("PUT", "/roll/nums/{roll_id}", request -> {
            int rollId = request.intParam("roll_id", 0);
            String code = nonNull(request.param("roll_num")).trim();
            int cityId = request.intParam("city_id", 0);
            if (store.find(ROLL_NUMS, "roll_id", rollId) == null) {
                return HostResponse.error(404, 1000, "编码不存在");
            }
            HostResponse refused = checkRollNum(store, code, cityId, rollId);
            if (refused != null) {
                return refused;
            }
            JsonObject changes = new JsonObject();
            changes.addProperty("roll_code", code);
            changes.addProperty("city_id", cityId);
            changes.addProperty("comment", nonNull(request.param("comment")));
            store.update(ROLL_NUMS, "roll_id", rollId, changes);
            return HostResponse.ok(rollList(store));
        });

        server.on("DELETE", "/roll/nums/{roll_id}", request -> {
            if (!store.delete(ROLL_NUMS, "roll_id", request.intParam("roll_id", 0))) {
                return HostResponse.error(404, 1000, "编码不存在");
            }
            return HostResponse.ok(rollList(store));
        });

        server.on("POST", "/roll/accounts", request -> {
            String account = nonNull(request.param("account")).trim();
            int cityId = request.intParam("city_id", 0);
            if (account.isEmpty() || nonNull(request.param("password")).isEmpty()) {
                return HostResponse.error(400, 3003, "请输入账号和密码");
            }
            if (store.find(ROLL_CITIES, "city_id", cityId) == null) {
                return HostResponse.error(400, 3002, "该城市暂不支持");
            }
            JsonObject row = new JsonObject();
            row.addProperty("account", account);
            row.addProperty("city_id", cityId);
            row.addProperty("start_roll_date", now());
            store.insert(ROLL_ACCOUNTS, "account_id", row);
            return HostResponse.ok(rollList(store));
        });

        server.on("DELETE", "/roll/accounts/{account_id}", request -> {
            if (!store.delete(ROLL_ACCOUNTS, "account_id", request.intParam("account_id", 0))) {
                return HostResponse.error(404, 1000, "账号不存在");
            }
            return HostResponse.ok(rollList(store));
        });
    }

    private static HostResponse checkRollNum(Store store, String code, int cityId, int rollId) {
        if (code.isEmpty()) {
            return HostResponse.error(400, 3000, "请输入申请编码");
        }
        if (store.find(ROLL_CITIES, "city_id", cityId) == null) {
            return HostResponse.error(400, 3002, "该城市暂不支持");
        }
        if (!store.select(ROLL_NUMS, r -> code.equals(str(r, "roll_code")) && VehicleRoutes.intOf(r, "roll_id") != rollId).isEmpty()) {
            return HostResponse.error(400, 1282, "该编码已添加");
        }
        return null;
    }

    /**
     * The user's numbers and accounts with their results: the draws of their city published since
     * they were added, whether one of them held the code, and the city's next publish date.
     */
    static JsonObject rollList(Store store) {
        JsonArray list = new JsonArray();
        for (JsonObject row : store.table(ROLL_NUMS)) {
            JsonObject item = row.deepCopy();
            fillRollResult(store, item, str(row, "roll_code"));
            list.add(item);
        }
        for (JsonObject row : store.table(ROLL_ACCOUNTS)) {
            JsonObject item = row.deepCopy();
            item.addProperty("is_account", 1);
            item.addProperty("account_status", row.has("account_status") ? VehicleRoutes.intOf(row, "account_status") : 1);
            item.addProperty("publish_message", str(row, "publish_message"));
            fillRollResult(store, item, str(row, "account"));
            list.add(item);
        }
        JsonObject result = new JsonObject();
        result.add("roll_nums", list);
        return result;
    }

    private static void fillRollResult(Store store, JsonObject item, String code) {
        int cityId = VehicleRoutes.intOf(item, "city_id");
        long since = longOf(item, "start_roll_date");
        List<JsonObject> draws = new ArrayList<>(store.select(ROLL_DRAWS,
                d -> VehicleRoutes.intOf(d, "city_id") == cityId && longOf(d, "publish_date") >= since));
        draws.sort(Comparator.comparingLong(d -> longOf(d, "publish_date")));
        List<Long> publishDates = new ArrayList<>();
        long won = 0;
        for (JsonObject d : draws) {
            long date = longOf(d, "publish_date");
            if (!publishDates.contains(date)) {
                publishDates.add(date);
            }
            if (won == 0 && code.equals(str(d, "roll_code"))) {
                won = date;
            }
        }
        item.addProperty("total_count", publishDates.size());
        // the last draw the number took part in, which its result is about; before its first one,
        // the city's last draw (the code was not drawn in it)
        long last = publishDates.isEmpty() ? 0 : publishDates.get(publishDates.size() - 1);
        for (JsonObject draw : publishDates.isEmpty() ? store.select(ROLL_DRAWS, d -> VehicleRoutes.intOf(d, "city_id") == cityId) : draws) {
            last = Math.max(last, longOf(draw, "publish_date"));
        }
        item.addProperty("roll_time", last);
        item.addProperty("roll_status", won > 0 ? 1 : 0);
        item.addProperty("luck_roll_date", won);
        JsonObject city = store.find(ROLL_CITIES, "city_id", cityId);
        if (city != null) {
            item.addProperty("publish_date", VehicleRoutes.intOf(city, "next_publish_date"));
        }
    }

    // ---- recall ----

    private void installRecall(HostServer server, Store store) {
        server.on("GET", "/recall/query_info", request -> {
            JsonArray vehicles = new JsonArray();
            for (JsonObject vehicle : store.table(VehicleRoutes.VEHICLES)) {
                vehicles.add(recallVehicle(vehicle));
            }
            List<JsonObject> news = new ArrayList<>(store.table(RECALL_NEWS));
            news.sort(Comparator.comparingLong((JsonObject n) -> longOf(n, "publish_date")).reversed());
            int pageSize = request.intParam("page_size", 10);
            int lastNewsId = request.intParam("last_news_id", 0);
            int from = Math.max(request.intParam("page", 0), 0) * pageSize;
            if (lastNewsId > 0) {
                from = 0;
                for (int i = 0; i < news.size(); i++) {
                    if (VehicleRoutes.intOf(news.get(i), "news_id") == lastNewsId) {
                        from = i + 1;
                    }
                }
            }
            JsonArray page = new JsonArray();
            for (int i = from; i < news.size() && page.size() < pageSize; i++) {
                page.add(news.get(i).deepCopy());
            }
            JsonObject result = new JsonObject();
            result.add("vehicles", vehicles);
            result.add("recall_news", page);
            JsonElement userRecall = store.get("recall_user_vehicle");
            if (userRecall != null) {
                result.add("user_recall", userRecall);
            }
            return HostResponse.ok(result);
        });

        server.on("GET", "/recall/result", request -> {
            int brandId = request.intParam("brand_id", 0);
            int typeId = request.intParam("type_id", 0);
            int subTypeId = request.intParam("sub_type_id", 0);
            return HostResponse.ok(recallResult(store, store.select(RECALLS, r ->
                    VehicleRoutes.intOf(r, "brand_id") == brandId
                            && matchesAny(r, "type_id", typeId) && matchesAny(r, "sub_type_id", subTypeId))));
        });

        server.on("GET", "/recall/result/vin", request -> {
            String vin = nonNull(request.param("vin")).trim().toUpperCase();
            if (vin.length() != 17) {
                return HostResponse.error(400, 6001, "请输入17位车架号");
            }
            return HostResponse.ok(recallResult(store, store.select(RECALLS, r -> {
                String prefix = str(r, "vin_prefix").toUpperCase();
                return !prefix.isEmpty() && vin.startsWith(prefix);
            })));
        });

        server.on("POST", "/recall/users", request -> {
            JsonObject vehicle = store.find(VehicleRoutes.VEHICLES, "vehicle_id", request.intParam("vehicle_id", 0));
            if (vehicle == null) {
                return HostResponse.error(404, 1000, "车辆不存在");
            }
            store.put("recall_user_vehicle", recallVehicle(vehicle));
            return HostResponse.ok();
        });

        server.on("PUT", "/recall/news/{news_id}/share", request -> {
            JsonObject changes = new JsonObject();
            changes.addProperty("share_count", request.intParam("share_count", 0));
            if (store.update(RECALL_NEWS, "news_id", request.intParam("news_id", 0), changes) == null) {
                return HostResponse.error(404, 1000, "新闻不存在");
            }
            return HostResponse.ok();
        });
    }

    private static boolean matchesAny(JsonObject row, String field, int value) {
        int recorded = VehicleRoutes.intOf(row, field);
        return recorded == 0 || recorded == value;
    }

    private static JsonObject recallVehicle(JsonObject vehicle) {
        JsonObject item = new JsonObject();
        item.addProperty("vehicle_id", VehicleRoutes.intOf(vehicle, "vehicle_id"));
        item.addProperty("license_plate_num", VehicleRoutes.plate(vehicle));
        item.addProperty("engine_num", str(vehicle, "engine_num"));
        item.addProperty("vin", str(vehicle, "body_num"));
        for (String field : new String[]{"vehicle_brand", "vehicle_type", "vehicle_sub_type"}) {
            if (vehicle.has(field)) {
                item.add(field, vehicle.get(field).deepCopy());
            }
        }
        return item;
    }

    /** The first matching campaign is the detail; is_recall tells whether any matched. */
    private static JsonObject recallResult(Store store, List<JsonObject> campaigns) {
        JsonObject result = new JsonObject();
        result.addProperty("is_recall", !campaigns.isEmpty());
        if (!campaigns.isEmpty()) {
            JsonObject detail = campaigns.get(0).deepCopy();
            detail.remove("brand_id");
            detail.remove("type_id");
            detail.remove("sub_type_id");
            detail.remove("vin_prefix");
            result.add("detail", detail);
        }
        List<JsonObject> news = new ArrayList<>(store.table(RECALL_NEWS));
        news.sort(Comparator.comparingLong((JsonObject n) -> longOf(n, "publish_date")).reversed());
        JsonArray latest = new JsonArray();
        for (int i = 0; i < news.size() && i < 3; i++) {
            latest.add(news.get(i).deepCopy());
        }
        result.add("recall_news", latest);
        return result;
    }

    // ---- reminders, push switches, 12123 account ----

    private static HostResponse saveCustomReminder(Store store, HostRequest request, boolean create) {
        int vehicleId = request.intParam("vehicle_id", 0);
        if (store.find(VehicleRoutes.VEHICLES, "vehicle_id", vehicleId) == null) {
            return HostResponse.error(404, 1000, "车辆不存在");
        }
        if (nonNull(request.param("theme")).trim().isEmpty()) {
            return HostResponse.error(400, 1001, "请填写提醒内容");
        }
        JsonObject remind = new JsonObject();
        remind.addProperty("vehicle_id", vehicleId);
        remind.addProperty("theme", request.param("theme"));
        try {
            remind.addProperty("time", Long.parseLong(request.param("time")));
        } catch (NumberFormatException e) {
            return HostResponse.error(400, 1001, "请选择提醒日期");
        }
        remind.addProperty("calendar_id", request.param("calendar_id"));
        JsonObject stored;
        if (create) {
            stored = store.insert(CUSTOM_REMINDERS, "reminder_id", remind);
        } else {
            int reminderId = request.intParam("reminder_id", 0);
            JsonObject old = store.find(CUSTOM_REMINDERS, "reminder_id", reminderId);
            if (old == null || old.get("vehicle_id").getAsInt() != vehicleId) {
                return HostResponse.error(404, 1000, "提醒不存在");
            }
            stored = store.update(CUSTOM_REMINDERS, "reminder_id", reminderId, remind);
        }
        JsonArray reminders = new JsonArray();
        for (JsonObject row : store.select(CUSTOM_REMINDERS, r -> r.get("vehicle_id").getAsInt() == vehicleId)) {
            reminders.add(row.deepCopy());
        }
        JsonObject changes = new JsonObject();
        changes.add("custom_reminders", reminders);
        store.update(VehicleRoutes.VEHICLES, "vehicle_id", vehicleId, changes);
        return HostResponse.ok(stored.deepCopy());
    }

    private static JsonObject web122Account(Store store, int vehicleId) {
        JsonObject vehicle = store.find(VehicleRoutes.VEHICLES, "vehicle_id", vehicleId);
        return vehicle == null || !vehicle.has("web_122_account") ? null : vehicle.getAsJsonObject("web_122_account");
    }

    /** Keeps the vehicle's 12123 account (the given one, else its own) in the status; a code sent is an SMS to its phone. */
    private static HostResponse web122(Store store, int vehicleId, JsonObject given, int status, boolean sendCode) {
        JsonObject account = given != null ? given : web122Account(store, vehicleId);
        if (account == null) {
            return HostResponse.error(404, 1000, "车辆不存在");
        }
        account = account.deepCopy();
        account.addProperty("web_122_account_status", status);
        account.addProperty("error_message", status == 31 || status == 41 ? "验证码错误"
                : status == 21 || status == 42 ? "密码需为6-16位字母或数字" : status == 11 ? "密码错误" : "");
        if (sendCode) {
            AccountRoutes.issueCaptcha(store, str(account, "phone"), 0);
        }
        JsonObject changes = new JsonObject();
        changes.add("web_122_account", account);
        store.update(VehicleRoutes.VEHICLES, "vehicle_id", vehicleId, changes);
        return HostResponse.ok(account);
    }

    /** A password that verifies the account (50) is kept on the vehicle. */
    private static HostResponse keepPassword(Store store, int vehicleId, String password, int status) {
        JsonObject vehicle = store.find(VehicleRoutes.VEHICLES, "vehicle_id", vehicleId);
        if (status == 50 && vehicle != null) {
            vehicle.addProperty("web_122_password", password);
        }
        return web122(store, vehicleId, null, status, false);
    }

    /**
     * The next inspection and inspection sticker after now, counted from the registration date by
     * the kind's intervals (营运客车 yearly for 5 years, then every 6 months; 货车、大中型客车 yearly for
     * 10 years, then every 6 months; 小型非营运客车 and 面包车 every 2 years for 6 years, yearly to 15,
     * then every 6 months; 摩托车 every 2 years for 4 years, then yearly; others yearly). A small
     * private car without an injury accident is not inspected on site before its 6th year: it
     * takes its sticker every 2 years and is inspected at 6 years.
     */
    static void inspectionDates(JsonObject inspection, long registered) {
        int kind = VehicleRoutes.intOf(inspection, "vehicle_kind");
        boolean accident = VehicleRoutes.intOf(inspection, "accident_status") == 1;
        ZonedDateTime start = Instant.ofEpochSecond(registered).atZone(ZONE);
        ZonedDateTime due = start;
        while (!due.toInstant().isAfter(Instant.ofEpochSecond(now()))) {
            long years = java.time.temporal.ChronoUnit.YEARS.between(start, due);
            int months;
            switch (kind) {
                case 1: months = years < 5 ? 12 : 6; break;
                case 3: months = years < 10 ? 12 : 6; break;
                case 0: case 2: months = years < 6 ? 24 : years < 15 ? 12 : 6; break;
                case 4: months = years < 4 ? 24 : 12; break;
                default: months = 12;
            }
            due = due.plusMonths(months);
        }
        ZonedDateTime check = due;
        if (kind == 0 && !accident && check.isBefore(start.plusYears(6))) {
            check = start.plusYears(6);
        }
        inspection.addProperty("next_check_time", check.toEpochSecond());
        inspection.addProperty("next_stamp_time", due.toEpochSecond());
    }

    private void installReminders(HostServer server, Store store) {
        server.on("PUT", "/vehicles/{vehicle_id}/supplementary", request -> {
            int vehicleId = request.intParam("vehicle_id", 0);
            if (store.find(VehicleRoutes.VEHICLES, "vehicle_id", vehicleId) == null) {
                return HostResponse.error(404, 1000, "车辆不存在");
            }
            JsonObject changes = new JsonObject();
            if (request.param("inspection") != null) {
                JsonObject inspection = JsonParser.parseString(request.param("inspection")).getAsJsonObject();
                int registered = request.intParam("registration_time", 0) > 0 ? request.intParam("registration_time", 0)
                        : VehicleRoutes.intOf(store.find(VehicleRoutes.VEHICLES, "vehicle_id", vehicleId), "registration_time");
                if (registered > 0) {
                    inspectionDates(inspection, registered);
                }
                changes.add("inspection_info", inspection);
            }
            if (request.param("insurance") != null) {
                changes.add("insurance_info", JsonParser.parseString(request.param("insurance")));
            }
            // 0: the registration time is not changed
            if (request.intParam("registration_time", 0) > 0) {
                changes.addProperty("registration_time", request.intParam("registration_time", 0));
            }
            return HostResponse.ok(supplementary(store.update(VehicleRoutes.VEHICLES, "vehicle_id", vehicleId, changes)));
        });

        server.on("POST", "/vehicles/{vehicle_id}/supplementary/handled", request -> {
            int vehicleId = request.intParam("vehicle_id", 0);
            JsonObject vehicle = store.find(VehicleRoutes.VEHICLES, "vehicle_id", vehicleId);
            if (vehicle == null) {
                return HostResponse.error(404, 1000, "车辆不存在");
            }
            // a handled reminder is closed until its date is set again
            JsonObject changes = new JsonObject();
            if (request.intParam("inspection", 0) == 1) {
                changes.add("inspection_info", com.google.gson.JsonNull.INSTANCE);
            }
            if (request.intParam("insurance", 0) == 1) {
                changes.add("insurance_info", com.google.gson.JsonNull.INSTANCE);
            }
            if (request.intParam("recall", 0) == 1) {
                changes.addProperty("recall_reminder_update_time", 0);
            }
            return HostResponse.ok(supplementary(store.update(VehicleRoutes.VEHICLES, "vehicle_id", vehicleId, changes)));
        });

        server.on("PUT", "/vehicles/{vehicle_id}/remind_switch", request -> {
            String field = "violation".equals(request.param("type")) ? "new_violation_push" : "reminder_push";
            JsonObject changes = new JsonObject();
            changes.addProperty(field, request.intParam("open", 0) == 1);
            if (store.update(VehicleRoutes.VEHICLES, "vehicle_id", request.intParam("vehicle_id", 0), changes) == null) {
                return HostResponse.error(404, 1000, "车辆不存在");
            }
            return HostResponse.ok();
        });

        // custom reminders: kept one a row, and on their vehicle as it is listed
        server.on("POST", "/vehicles/{vehicle_id}/custom_reminders", request -> saveCustomReminder(store, request, true));
        server.on("PUT", "/vehicles/{vehicle_id}/custom_reminders/{reminder_id}", request -> saveCustomReminder(store, request, false));

        server.on("POST", "/vehicles/{vehicle_id}/web122/verify", request -> {
            int vehicleId = request.intParam("vehicle_id", 0);
            if (store.find(VehicleRoutes.VEHICLES, "vehicle_id", vehicleId) == null) {
                return HostResponse.error(404, 1000, "车辆不存在");
            }
            if (!nonNull(request.param("phone")).matches("1\\d{10}")) {
                return HostResponse.error(400, 7001, "手机号格式不正确");
            }
            if (nonNull(request.param("identity_card")).trim().length() != 18) {
                return HostResponse.error(400, 7002, "身份证号格式不正确");
            }
            JsonObject account = new JsonObject();
            account.addProperty("web_122_account_id", vehicleId);
            account.addProperty("user_name", nonNull(request.param("user_name")));
            account.addProperty("phone", request.param("phone"));
            account.addProperty("identity_card", request.param("identity_card"));
            // the account is registered by the SMS code the authority sends to the phone (30: code sent)
            return web122(store, vehicleId, account, 30, true);
        });

        server.on("POST", "/vehicles/{vehicle_id}/web122/register/captcha", request ->
                web122(store, request.intParam("vehicle_id", 0), null, 30, true));

        // the code sent for the phone (31: wrong code), then the account's password (20: none yet)
        server.on("POST", "/vehicles/{vehicle_id}/web122/register/verify", request -> {
            int vehicleId = request.intParam("vehicle_id", 0);
            JsonObject account = web122Account(store, vehicleId);
            boolean right = account != null
                    && AccountRoutes.checkCaptcha(store, str(account, "phone"), nonNull(request.param("captcha")).trim(), false);
            return web122(store, vehicleId, null, right ? 20 : 31, false);
        });

        // a password of 6 to 16 letters and digits verifies the account (50, the password kept on the
        // vehicle), else 21; an account asked for its password (10-12) must give the one kept (11: wrong)
        server.on("PUT", "/vehicles/{vehicle_id}/web122/password", request -> {
            int vehicleId = request.intParam("vehicle_id", 0);
            JsonObject account = web122Account(store, vehicleId);
            String password = nonNull(request.param("password"));
            String kept = str(store.find(VehicleRoutes.VEHICLES, "vehicle_id", vehicleId), "web_122_password");
            int status = account == null ? 0 : VehicleRoutes.intOf(account, "web_122_account_status");
            if (status >= 10 && status <= 12 && !kept.isEmpty() && !kept.equals(password)) {
                return web122(store, vehicleId, null, 11, false);
            }
            return keepPassword(store, vehicleId, password, password.matches("[A-Za-z0-9]{6,16}") ? 50 : 21);
        });

        // 忘记密码: a code sent to the account's phone (40), then the code and a new password (41: wrong code, 42: bad password)
        server.on("POST", "/vehicles/{vehicle_id}/web122/password/captcha", request ->
                web122(store, request.intParam("vehicle_id", 0), null, 40, true));

        server.on("POST", "/vehicles/{vehicle_id}/web122/password/reset", request -> {
            int vehicleId = request.intParam("vehicle_id", 0);
            JsonObject account = web122Account(store, vehicleId);
            if (account == null || !AccountRoutes.checkCaptcha(store, str(account, "phone"), nonNull(request.param("captcha")).trim(), false)) {
                return web122(store, vehicleId, null, 41, false);
            }
            String password = nonNull(request.param("password"));
            return keepPassword(store, vehicleId, password, password.matches("[A-Za-z0-9]{6,16}") ? 50 : 42);
        });

        // the owner's account chosen of the vehicle's avaliable_web_122_accounts, kept, asked for its password (10)
        server.on("PUT", "/vehicles/{vehicle_id}/web122", request -> {
            int vehicleId = request.intParam("vehicle_id", 0);
            JsonObject vehicle = store.find(VehicleRoutes.VEHICLES, "vehicle_id", vehicleId);
            int accountId = request.intParam("web_122_account_id", 0);
            if (vehicle != null && vehicle.has("avaliable_web_122_accounts")) {
                for (JsonElement a : vehicle.getAsJsonArray("avaliable_web_122_accounts")) {
                    if (VehicleRoutes.intOf(a.getAsJsonObject(), "web_122_account_id") == accountId) {
                        JsonObject chosen = a.getAsJsonObject();
                        return web122(store, vehicleId, chosen, chosen.has("web_122_account_status")
                                ? VehicleRoutes.intOf(chosen, "web_122_account_status") : 10, false);
                    }
                }
            }
            return HostResponse.error(404, 1000, "账号不存在");
        });

        server.on("POST", "/vehicle_push", request -> {
            JsonObject row = new JsonObject();
            row.addProperty("seconds", request.intParam("seconds", 0));
            row.addProperty("license_plate_num", nonNull(request.param("license_plate_num")));
            row.addProperty("created", now());
            store.insert(VEHICLE_PUSH, "push_id", row);
            return HostResponse.ok();
        });

        server.on("DELETE", "/vehicle_push", request -> {
            String plate = request.param("license_plate_num");
            store.table(VEHICLE_PUSH).removeIf(p -> plate == null || plate.equals(str(p, "license_plate_num")));
            return HostResponse.ok();
        });
    }

    private static JsonObject supplementary(JsonObject vehicle) {
        JsonObject info = new JsonObject();
        info.addProperty("vehcle_id", VehicleRoutes.intOf(vehicle, "vehicle_id"));
        info.addProperty("registration_time", VehicleRoutes.intOf(vehicle, "registration_time"));
        info.addProperty("new_violation_push", !vehicle.has("new_violation_push") || VehicleRoutes.boolOf(vehicle, "new_violation_push"));
        if (vehicle.has("inspection_info") && !vehicle.get("inspection_info").isJsonNull()) {
            info.add("inspection_info", vehicle.get("inspection_info").deepCopy());
        }
        if (vehicle.has("insurance_info") && !vehicle.get("insurance_info").isJsonNull()) {
            info.add("insurance_info", vehicle.get("insurance_info").deepCopy());
        }
        return info;
    }

    // ---- vehicle models and the share config ----

    private void installVehicleData(HostServer server, Store store) {
        server.on("GET", "/vehicle_types", request -> {
            int brandId = request.intParam("brand_id", 0);
            JsonArray list = new JsonArray();
            for (JsonObject type : store.select(VEHICLE_TYPES, t -> VehicleRoutes.intOf(t, "brand_id") == brandId)) {
                list.add(type.deepCopy());
            }
            return HostResponse.ok(list);
        });

        server.on("GET", "/vehicle_types/{type_id}/sub_types", request -> {
            int typeId = request.intParam("type_id", 0);
            JsonArray list = new JsonArray();
            for (JsonObject sub : store.select(VEHICLE_SUB_TYPES, s -> VehicleRoutes.intOf(s, "vehicle_type_id") == typeId)) {
                JsonObject copy = sub.deepCopy();
                copy.remove("vehicle_type_id");
                list.add(copy);
            }
            return HostResponse.ok(list);
        });

        server.on("GET", "/violations/share_config", request -> config(store, "violation_share_config"));
        // what the list of a vehicle without violations shows instead (articles and an event)
        server.on("GET", "/vehicles/articles", request -> config(store, "violation_interest"));
        server.on("GET", "/violation_payment/config", request -> config(store, "violation_payment_config"));
        server.on("GET", "/violation_payment/document", request -> config(store, "violation_payment_document"));
        server.on("GET", "/violation_payment/share_config", request -> config(store, "violation_payment_share_config"));
        server.on("GET", "/tickets/config", request -> config(store, "ticket_payment_config"));
    }

    private static HostResponse config(Store store, String key) {
        JsonElement config = store.get(key);
        return HostResponse.ok(config == null ? new JsonObject() : config);
    }

    // ---- helpers ----

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String str(JsonObject row, String field) {
        JsonElement e = row == null ? null : row.get(field);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static String nonNull(String s) {
        return s == null ? "" : s;
    }

    static long longOf(JsonObject row, String field) {
        JsonElement e = row == null ? null : row.get(field);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    static double doubleOf(JsonObject row, String field) {
        JsonElement e = row == null ? null : row.get(field);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    private static String money(JsonObject row, String field) {
        return String.format("%.2f", doubleOf(row, field));
    }
}
