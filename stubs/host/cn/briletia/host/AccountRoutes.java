package cn.briletia.host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the app's own server (test scope): accounts, sessions, SMS codes, the wallet and
 * its recharge orders, messages and the order list.
 * <ul>
 *   <li>SMS codes are issued by the stand-in (table "sms_captchas", one row a phone and type; a
 *   test reads the code there as the phone would receive it) and checked once.</li>
 *   <li>A login answers the user and sets the session cookie "sid"; calls under /me need it. With
 *   the run input's value "session_seconds" a session expires that long after its login: a call
 *   with it gets 401 with CODE_SESSION_EXPIRED (HostServer), but GET /me, the call the app
 *   refreshes a session with, logs the user in again (a new sid).</li>
 *   <li>Recharge orders are kept in "pay_orders" and stay unpaid until a payment provider reports
 *   them paid (nothing here does: the WeChat and Alipay SDKs answer unpaid).</li>
 *   <li>Run input: "prepay_fees" (recharge amounts), "messages" (rows with receiver user_id, 0 for
 *   everyone), "weixin_authorizations" (WeChat OAuth codes with unionid and nickname, and the
 *   WeChat account's balance and payment_password, which /weixin/balance/export moves in),
 *   "orders" (rows with user_id and order_group, besides the ones the stand-in creates).</li>
 *   <li>A phone is bound to the session's account with its code (or after the code was verified);
 *   one that another account holds is refused with 2100, and /me/phone/conflict then keeps the
 *   account the user picks.</li>
 *   <li>The Me tab's services are the run input's "mine_services" (rows with their group:
 *   my_wallet_service, my_common_service, my_service, my_tool or my_business_banners).</li>
 *   <li>Feedback is kept in "feedbacks" with the sender's user_id when logged in.</li>
 *   <li>Driver proofs are kept in "driver_infos", one a user_id.</li>
 *   <li>An unpaid fine-payment order's detail is read from ViolationRoutes' orders, with its
 *   service fees summed and the time left to pay it; the order is checked before it is paid, and
 *   cancelled or expired (its row of "orders" then shows 已取消 or 已过期).</li>
 *   <li>The city the app saves (/me/city) is kept on the user row as city_id; a guest's is taken
 *   and not kept.</li>
 *   <li>A password reset sends a temporary code (as an SMS code) that logs in as the password.</li>
 * </ul>
 */
public class AccountRoutes implements RouteSet {

    public static final String USERS = "users";
    public static final String SESSIONS = "sessions";
    public static final String SMS_CAPTCHAS = "sms_captchas";
    public static final String PREPAY_FEES = "prepay_fees";
    public static final String PAY_ORDERS = "pay_orders";
    public static final String MESSAGES = "messages";
    public static final String ORDERS = "orders";
    public static final String WEIXIN_AUTHORIZATIONS = "weixin_authorizations";
    public static final String FEEDBACKS = "feedbacks";
    public static final String MINE_SERVICES = "mine_services";
    public static final String DRIVER_INFOS = "driver_infos";

    /** Error codes the app's screens map to messages. */
    public static final int CODE_WRONG_PASSWORD = 1003;
    public static final int CODE_WRONG_CAPTCHA = 1004;
    public static final int CODE_NOT_LOGGED_IN = 1010;
    public static final int CODE_SESSION_EXPIRED = 1020;
    public static final int CODE_USER_EXISTS = 1008;
    public static final int CODE_PHONE_TAKEN = 2100;
    public static final int CODE_HAS_BALANCE = 2101;
    public static final int CODE_NO_USER = 1052;
    public static final int CODE_BAD_PHONE = 1066;
    /** No account for a password reset, or a wrong current login password. */
    public static final int CODE_PASSWORD_REFUSED = 1005;
    /** A wrong SMS code where the app names it (registering). */
    public static final int CODE_WRONG_SMS_CAPTCHA = 1005;
    public static final int CODE_ONE_TAP_UNAVAILABLE = 1023;
    public static final int CODE_WEIXIN_AUTH_FAILED = 1401;
    public static final int CODE_BAD_AMOUNT = 1044;
    public static final int CODE_NO_PAYMENT_PASSWORD = 1006;

    /** How long an unpaid fine-payment order can be paid. */
    public static final int UNPAID_VALID_SECONDS = 30 * 60;

    private static final SecureRandom RANDOM = new SecureRandom();

    @Override
    public void install(HostServer server) {
        Store store = server.store();

        server.on("POST", "/sms_captcha", request -> {
            String phone = request.param("phone");
            JsonObject caller = sessionUser(store, request);
            if ((phone == null || phone.isEmpty()) && caller != null && caller.has("user_phone")) {
                // no phone given: the code goes to the logged-in account's own (security) phone
                phone = caller.get("user_phone").getAsString();
            }
            if (!isMobile(phone)) {
                return HostResponse.error(400, CODE_BAD_PHONE, "请输入正确手机号码");
            }
            issueCaptcha(store, phone, request.intParam("type", 0));
            JsonObject answer = new JsonObject();
            answer.addProperty("phone", phone);
            return HostResponse.ok(answer);
        });

        server.on("POST", "/sms_captcha/verify", request -> {
            String phone = request.param("phone");
            if (!checkCaptcha(store, phone, request.param("captcha"), false)) {
                return HostResponse.error(400, CODE_WRONG_CAPTCHA, "验证码错误");
            }
            // a bind that follows may then go without the code
            findBy(store, SMS_CAPTCHAS, "phone", phone).addProperty("verified", true);
            JsonObject answer = new JsonObject();
            answer.addProperty("phone_status", findUserByPhone(store, phone) == null ? 0 : 1);
            return HostResponse.ok(answer);
        });

        server.on("POST", "/sessions/sms", request -> {
            String phone = request.param("phone");
            if (!isMobile(phone)) {
                return HostResponse.error(400, CODE_BAD_PHONE, "请输入正确手机号码");
            }
            if (!checkCaptcha(store, phone, request.param("captcha"), true)) {
                return HostResponse.error(400, CODE_WRONG_CAPTCHA, "验证码错误");
            }
            JsonObject user = findUserByPhone(store, phone);
            if (user == null) {
                user = createUser(store, phone, null);
            }
            return login(store, user);
        });

        server.on("POST", "/sessions", request -> {
            JsonObject user = findUserByPhone(store, request.param("phone"));
            if (user == null) {
                return HostResponse.error(400, CODE_NO_USER, "用户不存在");
            }
            String password = request.param("password");
            if (!user.has("password") || password == null
                    || !password.equalsIgnoreCase(user.get("password").getAsString())) {
                return HostResponse.error(400, CODE_WRONG_PASSWORD, "手机号或密码错误");
            }
            return login(store, user);
        });

        // one-tap login tokens come from the carrier through Shanyan, which is not served here
        server.on("POST", "/sessions/token", request ->
                HostResponse.error(400, CODE_ONE_TAP_UNAVAILABLE, "一键登录不可用，请使用验证码登录"));

        Handler weixinLogin = request -> {
            JsonObject auth = findBy(store, WEIXIN_AUTHORIZATIONS, "code", request.param("code"));
            if (auth == null) {
                return HostResponse.error(400, CODE_WEIXIN_AUTH_FAILED, "微信授权失败");
            }
            String unionId = auth.get("unionid").getAsString();
            JsonObject user = findBy(store, USERS, "weixin_id", unionId);
            if (user == null) {
                user = createUser(store, null, unionId);
                if (auth.has("nickname")) {
                    user.add("nickname", auth.get("nickname"));
                }
                user.addProperty("need_phone_bind", true);
            }
            return login(store, user);
        };
        server.on("POST", "/sessions/weixin", weixinLogin);
        server.on("POST", "/sessions/weixin_code", weixinLogin);

        server.on("POST", "/users", request -> {
            String phone = request.param("phone");
            if (!isMobile(phone)) {
                return HostResponse.error(400, CODE_BAD_PHONE, "请输入正确手机号码");
            }
            if (findUserByPhone(store, phone) != null) {
                return HostResponse.error(400, CODE_USER_EXISTS, "该手机号已被使用");
            }
            if (!checkCaptcha(store, phone, request.param("captcha"), true)) {
                return HostResponse.error(400, CODE_WRONG_SMS_CAPTCHA, "短信验证码错误");
            }
            JsonObject user = createUser(store, phone, null);
            user.addProperty("password", request.param("password"));
            return login(store, user);
        });

        server.on("GET", "/me", request -> {
            JsonObject user = sessionUser(store, request);
            if (user != null && expired(session(store, request))) {
                return login(store, user);
            }
            return user == null ? notLoggedIn() : HostResponse.ok(publicUser(user));
        });

        // the user's city, kept on the user row (city_id); a guest's is taken and not kept, as the
        // home page and the city list save it whether signed in or not
        server.on("PUT", "/me/city", request -> {
            JsonObject user = sessionUser(store, request);
            if (user != null) {
                user.addProperty("city_id", request.intParam("city_id", 0));
            }
            return HostResponse.ok();
        });

        // a forgotten login password: a temporary code is sent to the phone and becomes the
        // password (md5, as the app logs in), until the user changes it under /me/password
        server.on("POST", "/password_reset", request -> {
            JsonObject user = findUserByPhone(store, request.param("phone"));
            if (user == null) {
                return HostResponse.error(400, CODE_PASSWORD_REFUSED, "该手机号未注册");
            }
            String phone = user.get("user_phone").getAsString();
            issueCaptcha(store, phone, 0);
            user.addProperty("password", md5(findBy(store, SMS_CAPTCHAS, "phone", phone).get("code").getAsString()));
            return HostResponse.ok();
        });

        server.on("PUT", "/me/password", request -> {
            JsonObject user = sessionUser(store, request);
            if (user == null) {
                return notLoggedIn();
            }
            String oldPassword = request.param("old_password");
            if (!user.has("password") || oldPassword == null
                    || !oldPassword.equalsIgnoreCase(user.get("password").getAsString())) {
                return HostResponse.error(400, CODE_PASSWORD_REFUSED, "当前密码输入错误");
            }
            user.addProperty("password", request.param("password"));
            return HostResponse.ok();
        });

        server.on("GET", "/me/payment_account", request -> {
            JsonObject user = sessionUser(store, request);
            return user == null ? notLoggedIn() : HostResponse.ok(paymentAccount(store, user));
        });

        server.on("POST", "/me/payment_password", request -> {
            JsonObject user = sessionUser(store, request);
            if (user == null) {
                return notLoggedIn();
            }
            String phone = user.has("user_phone") ? user.get("user_phone").getAsString() : request.param("phone");
            // a verified phone sets the first trade password without a code (the screen asks none)
            boolean verified = user.has("phone_verified") && user.get("phone_verified").getAsBoolean()
                    && !user.has("payment_password");
            if (!verified && !checkCaptcha(store, phone, request.param("captcha"), true)) {
                return HostResponse.error(400, CODE_WRONG_CAPTCHA, "验证码错误");
            }
            user.addProperty("payment_password", request.param("password"));
            user.addProperty("has_payment_password", true);
            return HostResponse.ok();
        });
        server.on("PUT", "/me/payment_password", request -> {
            JsonObject user = sessionUser(store, request);
            if (user == null) {
                return notLoggedIn();
            }
            String oldPassword = request.param("old_password");
            if (oldPassword != null) {
                // changed with the old trade password instead of an SMS code
                if (!user.has("payment_password") || !oldPassword.equals(user.get("payment_password").getAsString())) {
                    return HostResponse.error(400, CODE_WRONG_PASSWORD, "原交易密码错误");
                }
            } else if (!checkCaptcha(store, user.get("user_phone").getAsString(), request.param("captcha"), true)) {
                return HostResponse.error(400, CODE_WRONG_CAPTCHA, "验证码错误");
            }
            user.addProperty("payment_password", request.param("password"));
            user.addProperty("has_payment_password", true);
            return HostResponse.ok();
        });

        server.on("GET", "/me/balance/prepay_fees", request -> {
            JsonObject answer = new JsonObject();
            JsonArray fees = new JsonArray();
            for (JsonObject fee : store.table(PREPAY_FEES)) {
                fees.add(fee);
            }
            answer.add("balance_prepay_fees", fees);
            answer.add("payment_channel_infos", paymentChannels(store));
            return HostResponse.ok(answer);
        });

        server.on("POST", "/me/balance/recharge", request -> {
            JsonObject user = sessionUser(store, request);
            if (user == null) {
                return notLoggedIn();
            }
            double amount = Double.parseDouble(nonNull(request.param("amount"), "0"));
            if (amount <= 0) {
                return HostResponse.error(400, CODE_BAD_AMOUNT, "充值金额有误");
            }
            return createPayOrder(store, user, "recharge", amount, request.param("payment_channel"));
        });

        server.on("GET", "/pay/orders/{order_id}", request -> {
            JsonObject order = findBy(store, PAY_ORDERS, "order_id", request.param("order_id"));
            if (order == null) {
                return HostResponse.error(404, 1000, "订单不存在");
            }
            return HostResponse.ok(order);
        });

        // the Me tab asks signed in or not: a guest gets the messages sent to everyone (a 401 would end
        // the tab's job set before its services arrive)
        server.on("GET", "/me/messages", request -> {
            JsonObject user = sessionUser(store, request);
            int userId = user == null ? 0 : user.get("user_id").getAsInt();
            int type = request.intParam("message_type", -1);
            List<JsonObject> mine = store.select(MESSAGES, m -> {
                int receiver = m.has("user_id") ? m.get("user_id").getAsInt() : 0;
                int messageType = m.has("message_type") ? m.get("message_type").getAsInt() : 0;
                return (receiver == 0 || receiver == userId) && (type < 0 || messageType == type);
            });
            mine.sort(Comparator.comparingLong((JsonObject m) -> m.get("time").getAsLong()).reversed());
            int offset = request.intParam("offset", 0);
            int count = request.intParam("count", 20);
            JsonArray page = new JsonArray();
            for (int i = offset; i < mine.size() && i < offset + count; i++) {
                JsonObject copy = mine.get(i).deepCopy();
                copy.remove("user_id");
                page.add(copy);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("count", mine.size());
            answer.addProperty("max_time", mine.isEmpty() ? 0 : mine.get(0).get("time").getAsLong());
            answer.addProperty("message_type", type);
            answer.add("messages", page);
            return HostResponse.ok(answer);
        });

        server.on("GET", "/me/orders", request -> {
            JsonObject user = sessionUser(store, request);
            if (user == null) {
                return notLoggedIn();
            }
            int userId = user.get("user_id").getAsInt();
            int group = request.intParam("order_group", 0);
            List<JsonObject> orders = store.select(ORDERS, o -> o.get("user_id").getAsInt() == userId
                    && (group == 0 || o.get("order_group").getAsInt() == group));
            orders.sort(Comparator.comparingLong((JsonObject o) -> o.get("create_time").getAsLong()).reversed());
            String last = request.param("last_order_id");
            int start = 0;
            if (last != null && !last.isEmpty()) {
                for (int i = 0; i < orders.size(); i++) {
                    if (last.equals(orders.get(i).get("order_id").getAsString())) {
                        start = i + 1;
                    }
                }
            }
            int size = request.intParam("page_size", 20);
            JsonArray page = new JsonArray();
            for (int i = start; i < orders.size() && i < start + size; i++) {
                page.add(orders.get(i));
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("order_group", group);
            answer.add("orders", page);
            // each tab's group (余额, 缴费, then the others in the app's tab order) with its newest order
            JsonArray updateTimes = new JsonArray();
            for (int tabGroup : new int[] {1, 3, 4, 5, 6}) {
                long newest = 0;
                for (JsonObject o : store.select(ORDERS, o -> o.get("user_id").getAsInt() == userId && o.get("order_group").getAsInt() == tabGroup)) {
                    newest = Math.max(newest, o.get("create_time").getAsLong());
                }
                JsonObject updateTime = new JsonObject();
                updateTime.addProperty("order_group", tabGroup);
                updateTime.addProperty("update_time", newest);
                updateTimes.add(updateTime);
            }
            answer.add("order_group_update_times", updateTimes);
            return HostResponse.ok(answer);
        });

        // a phone bound to the session's account (a WeChat one): the code, or a verified one when
        // none is sent, is used up; a phone of another account is refused
        server.on("POST", "/me/phone", request -> {
            JsonObject user = sessionUser(store, request);
            if (user == null) {
                return notLoggedIn();
            }
            String phone = request.param("phone");
            if (!isMobile(phone)) {
                return HostResponse.error(400, CODE_BAD_PHONE, "请输入正确手机号码");
            }
            String captcha = request.param("captcha");
            JsonObject verified = findBy(store, SMS_CAPTCHAS, "phone", phone);
            boolean checked = captcha == null || captcha.isEmpty()
                    ? verified != null && verified.has("verified") && checkCaptcha(store, phone, verified.get("code").getAsString(), true)
                    : checkCaptcha(store, phone, captcha, true);
            if (!checked) {
                return HostResponse.error(400, CODE_WRONG_CAPTCHA, "验证码错误");
            }
            JsonObject owner = findUserByPhone(store, phone);
            if (owner != null && owner.get("user_id").getAsInt() != user.get("user_id").getAsInt()) {
                // the phone is proven: /me/phone/conflict may settle which account stays
                user.addProperty("conflict_phone", phone);
                return HostResponse.error(400, CODE_PHONE_TAKEN, "该手机号已注册");
            }
            user.addProperty("user_phone", phone);
            user.addProperty("phone_verified", true);
            user.addProperty("need_phone_bind", false);
            return HostResponse.ok(publicUser(user));
        });

        // after 2100 the user keeps one account: the WeChat one (retain_weixin 1) takes the phone,
        // or the phone's account takes the WeChat id and the session moves to it; the account
        // given up must hold no balance (2101)
        server.on("POST", "/me/phone/conflict", request -> {
            JsonObject user = sessionUser(store, request);
            if (user == null) {
                return notLoggedIn();
            }
            String phone = request.param("phone");
            JsonObject owner = findUserByPhone(store, phone);
            if (owner == null || !user.has("conflict_phone") || !phone.equals(user.get("conflict_phone").getAsString())) {
                return HostResponse.error(400, CODE_WRONG_CAPTCHA, "验证码错误");
            }
            boolean retainWeixin = request.intParam("retain_weixin", 0) == 1;
            JsonObject kept = retainWeixin ? user : owner;
            JsonObject dropped = retainWeixin ? owner : user;
            if (dropped.has("balance") && dropped.get("balance").getAsDouble() > 0) {
                return HostResponse.error(400, CODE_HAS_BALANCE, "账号存在余额");
            }
            JsonElement weixinId = user.get("weixin_id");
            user.remove("conflict_phone");
            dropped.remove("user_phone");
            dropped.remove("weixin_id");
            kept.addProperty("user_phone", phone);
            kept.addProperty("phone_verified", true);
            kept.add("weixin_id", weixinId);
            kept.addProperty("need_phone_bind", false);
            synchronized (store) {
                for (JsonObject session : store.table(SESSIONS)) {
                    if (session.get("user_id").getAsInt() == user.get("user_id").getAsInt()) {
                        session.add("user_id", kept.get("user_id"));
                    }
                }
            }
            return HostResponse.ok(publicUser(kept));
        });

        // the balance of a WeChat account (the run input's "weixin_authorizations" row of the
        // OAuth code: unionid, balance, payment_password), imported into the session's account
        server.on("GET", "/weixin/balance", request -> {
            JsonObject auth = findBy(store, WEIXIN_AUTHORIZATIONS, "code", request.param("code"));
            if (auth == null) {
                return HostResponse.error(400, CODE_WEIXIN_AUTH_FAILED, "微信授权失败");
            }
            JsonObject answer = new JsonObject();
            answer.add("unionid", auth.get("unionid"));
            answer.addProperty("balance", auth.has("balance") ? auth.get("balance").getAsDouble() : 0);
            answer.addProperty("has_payment_password", auth.has("payment_password"));
            return HostResponse.ok(answer);
        });
        server.on("POST", "/weixin/balance/export", request -> {
            JsonObject user = sessionUser(store, request);
            if (user == null) {
                return notLoggedIn();
            }
            JsonObject auth = findBy(store, WEIXIN_AUTHORIZATIONS, "unionid", request.param("unionid"));
            if (auth == null) {
                return HostResponse.error(400, CODE_WEIXIN_AUTH_FAILED, "微信授权失败");
            }
            if (request.intParam("check_password", 0) == 1 && (!auth.has("payment_password")
                    || !auth.get("payment_password").getAsString().equals(request.param("payment_password")))) {
                return HostResponse.error(400, CODE_WRONG_PASSWORD, "交易密码错误");
            }
            double balance = auth.has("balance") ? auth.get("balance").getAsDouble() : 0;
            user.addProperty("balance", user.get("balance").getAsDouble() + balance);
            auth.addProperty("balance", 0.0);
            return HostResponse.ok();
        });

        // the special-car driver proof, one a user: what the app submits, or the run input's row
        // (with its review's *_error_message fields, which a new submit clears)
        server.on("GET", "/me/driver_info", request -> {
            JsonObject user = sessionUser(store, request);
            if (user == null) {
                return notLoggedIn();
            }
            JsonObject info = findBy(store, DRIVER_INFOS, "user_id", user.get("user_id").getAsString());
            return HostResponse.ok(info == null ? new JsonObject() : info);
        });
        server.on("POST", "/me/driver_info", request -> {
            JsonObject user = sessionUser(store, request);
            if (user == null) {
                return notLoggedIn();
            }
            JsonObject info = request.json().getAsJsonObject();
            info.keySet().removeIf(key -> key.endsWith("_error_message"));
            info.add("user_id", user.get("user_id"));
            synchronized (store) {
                store.table(DRIVER_INFOS).removeIf(row -> row.get("user_id").equals(user.get("user_id")));
                store.table(DRIVER_INFOS).add(info);
            }
            return HostResponse.ok(info);
        });

        // the Me tab's services: the run input's rows of "mine_services" under their group
        server.on("GET", "/me/services", request -> {
            JsonObject answer = new JsonObject();
            for (String group : new String[] {"my_wallet_service", "my_common_service", "my_service", "my_tool", "my_business_banners"}) {
                JsonArray services = new JsonArray();
                for (JsonObject service : store.select(MINE_SERVICES, row -> group.equals(row.get("group").getAsString()))) {
                    services.add(service);
                }
                answer.add(group, services);
            }
            return HostResponse.ok(answer);
        });

        // the feedback the user sends, kept as it came
        server.on("POST", "/feedback", request -> {
            JsonObject feedback = new JsonObject();
            feedback.addProperty("content", request.param("content"));
            feedback.addProperty("contact", request.param("contact"));
            JsonObject user = sessionUser(store, request);
            if (user != null) {
                feedback.add("user_id", user.get("user_id"));
            }
            store.insert(FEEDBACKS, "feedback_id", feedback);
            return HostResponse.ok();
        });

        // an unpaid fine-payment order (ViolationRoutes keeps them) as its detail page shows it;
        // it can be paid for its run input's valid_time (seconds) or UNPAID_VALID_SECONDS from the
        // first time it is shown, a cancelled or expired one no longer
        server.on("GET", "/nonpay_violations/{order_id}", request -> {
            JsonObject order = findBy(store, ViolationRoutes.VIOLATION_ORDERS, "order_id", request.param("order_id"));
            if (order == null) {
                return HostResponse.error(404, 1000, "订单不存在");
            }
            long now = System.currentTimeMillis() / 1000;
            if (!order.has("expire_time")) {
                order.addProperty("expire_time", now + (order.has("valid_time") ? order.get("valid_time").getAsLong() : UNPAID_VALID_SECONDS));
            }
            JsonObject detail = order.deepCopy();
            double serviceFee = 0;
            for (JsonElement ticket : order.getAsJsonArray("violation_tickets")) {
                JsonElement fee = ticket.getAsJsonObject().get("service_fee");
                serviceFee += fee == null ? 0 : fee.getAsDouble();
            }
            detail.addProperty("all_service_fee", serviceFee);
            detail.addProperty("valid_time", ViolationRoutes.closed(order) ? 0 : Math.max(0, order.get("expire_time").getAsLong() - now));
            return HostResponse.ok(detail);
        });

        // checked before it is paid: 0 payable, 4 paid, 2 cancelled or expired (the app offers a new order)
        server.on("POST", "/nonpay_violations/{order_id}/check", request -> {
            JsonObject order = findBy(store, ViolationRoutes.VIOLATION_ORDERS, "order_id", request.param("order_id"));
            if (order == null) {
                return HostResponse.error(404, 1000, "订单不存在");
            }
            String state = ViolationRoutes.str(order, "state");
            JsonObject status = new JsonObject();
            status.addProperty("status", "paid".equals(state) ? 4 : ViolationRoutes.closed(order) ? 2 : 0);
            status.addProperty("error_msg", "paid".equals(state) ? "订单已支付" : "cancelled".equals(state) ? "订单已取消"
                    : "expired".equals(state) ? "订单已过期" : "");
            return HostResponse.ok(status);
        });

        // the user cancels the order, or its page's countdown ran out
        server.on("DELETE", "/nonpay_violations/{order_id}", request -> closeNonpayOrder(store, request.param("order_id"), "cancelled", "已取消"));
        server.on("POST", "/nonpay_violations/{order_id}/expire", request -> closeNonpayOrder(store, request.param("order_id"), "expired", "已过期"));
    }

    /**
     * An unpaid fine order no longer unpaid: the tab no longer counts it, its tickets can be paid
     * again and its row of the order list (group 3) shows the state; a closed one stays as it was
     * closed, a paid one is refused.
     */
    private static HostResponse closeNonpayOrder(Store store, String orderId, String state, String orderStatus) {
        JsonObject order = findBy(store, ViolationRoutes.VIOLATION_ORDERS, "order_id", orderId);
        if (order == null) {
            return HostResponse.error(404, 1000, "订单不存在");
        }
        if ("paid".equals(ViolationRoutes.str(order, "state"))) {
            return HostResponse.error(400, 1000, "订单已支付");
        }
        if (!ViolationRoutes.closed(order)) {
            order.addProperty("state", state);
            for (JsonObject listed : store.select(ORDERS, o -> o.get("order_group").getAsInt() == 3 && orderId.equals(o.get("order_id").getAsString()))) {
                listed.addProperty("payment_status", 2);
                listed.addProperty("order_status", orderStatus);
            }
        }
        return HostResponse.ok();
    }

    // ---- helpers other route sets use (oil orders pay from the balance and list as orders) ----

    /** The user of the call's session cookie, or null. */
    public static JsonObject sessionUser(Store store, HostRequest request) {
        JsonObject session = session(store, request);
        return session == null ? null : store.find(USERS, "user_id", session.get("user_id").getAsInt());
    }

    /** The row of the call's session cookie, or null. */
    static JsonObject session(Store store, HostRequest request) {
        String cookie = request.header("Cookie");
        if (cookie == null) {
            return null;
        }
        for (String part : cookie.split(";")) {
            String p = part.trim();
            if (p.startsWith("sid=")) {
                JsonObject session = findBy(store, SESSIONS, "sid", p.substring(4));
                if (session != null) {
                    return session;
                }
            }
        }
        return null;
    }

    /** The call's session has expired: HostServer refuses it with 401, but GET /me, which logs in again. */
    static boolean sessionExpired(Store store, HostRequest request) {
        return expired(session(store, request)) && !(request.method.equals("GET") && request.path.equals("/me"));
    }

    /** True when the session's expire_time (seconds) has passed. */
    static boolean expired(JsonObject session) {
        return session != null && session.has("expire_time")
                && session.get("expire_time").getAsLong() <= System.currentTimeMillis() / 1000;
    }

    public static HostResponse notLoggedIn() {
        return HostResponse.error(401, CODE_NOT_LOGGED_IN, "请先登录");
    }

    /** An order of a payment provider's channel; stays unpaid (payment_status 0) until paid. */
    public static HostResponse createPayOrder(Store store, JsonObject user, String kind, double amount, String channel) {
        if (!"weixin".equals(channel) && !"alipay".equals(channel)) {
            return HostResponse.error(400, 1011, "不支持的支付方式");
        }
        String orderId = kind + "-" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        JsonObject order = new JsonObject();
        order.addProperty("order_id", orderId);
        order.addProperty("user_id", user.get("user_id").getAsInt());
        order.addProperty("kind", kind);
        order.addProperty("amount", amount);
        order.addProperty("payment_channel", channel);
        order.addProperty("payment_status", 0);
        store.table(PAY_ORDERS).add(order);
        JsonObject answer = new JsonObject();
        answer.addProperty("order_id", orderId);
        if ("weixin".equals(channel)) {
            String nonce = UUID.randomUUID().toString().replace("-", "");
            long timestamp = System.currentTimeMillis() / 1000;
            String prepayId = "wx" + orderId.hashCode();
            answer.addProperty("partner_id", "host-partner");
            answer.addProperty("weixin_payment_id", prepayId);
            answer.addProperty("noncestr", nonce);
            answer.addProperty("timestamp", timestamp);
            answer.addProperty("packageval", "Sign=WXPay");
            answer.addProperty("sign", sha1(prepayId + "&" + nonce + "&" + timestamp));
        } else {
            String info = "out_trade_no=\"" + orderId + "\"&total_fee=\"" + String.format("%.2f", amount)
                    + "\"&subject=\"" + kind + "\"";
            answer.addProperty("out_trade_no", orderId);
            answer.addProperty("order_info", info + "&sign=\"" + sha1(info) + "\"&sign_type=\"RSA\"");
        }
        return HostResponse.ok(answer);
    }

    public static JsonObject findBy(Store store, String table, String field, String value) {
        if (value == null) {
            return null;
        }
        for (JsonObject row : store.table(table)) {
            JsonElement v = row.get(field);
            if (v != null && !v.isJsonNull() && value.equals(v.getAsString())) {
                return row;
            }
        }
        return null;
    }

    // ---- internals ----

    private static boolean isMobile(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    private static String nonNull(String value, String fallback) {
        return value == null || value.isEmpty() ? fallback : value;
    }

    static void issueCaptcha(Store store, String phone, int type) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        List<JsonObject> table = store.table(SMS_CAPTCHAS);
        synchronized (store) {
            table.removeIf(row -> phone.equals(row.get("phone").getAsString()));
            JsonObject row = new JsonObject();
            row.addProperty("phone", phone);
            row.addProperty("type", type);
            row.addProperty("code", code);
            table.add(row);
        }
    }

    /** True when the code is the one issued for the phone; a used code is gone afterwards. */
    static boolean checkCaptcha(Store store, String phone, String captcha, boolean consume) {
        if (phone == null || captcha == null) {
            return false;
        }
        JsonObject row = findBy(store, SMS_CAPTCHAS, "phone", phone);
        if (row == null || !captcha.equals(row.get("code").getAsString())) {
            return false;
        }
        if (consume) {
            synchronized (store) {
                store.table(SMS_CAPTCHAS).remove(row);
            }
        }
        return true;
    }

    private static JsonObject findUserByPhone(Store store, String phone) {
        return findBy(store, USERS, "user_phone", phone);
    }

    private static JsonObject createUser(Store store, String phone, String weixinId) {
        JsonObject user = new JsonObject();
        if (phone != null) {
            user.addProperty("user_phone", phone);
            user.addProperty("phone_verified", true);
            user.addProperty("nickname", phone.substring(0, 3) + "****" + phone.substring(7));
        }
        if (weixinId != null) {
            user.addProperty("weixin_id", weixinId);
        }
        user.addProperty("user_uuid", UUID.randomUUID().toString());
        user.addProperty("balance", 0.0);
        user.addProperty("has_payment_password", false);
        return store.insert(USERS, "user_id", user);
    }

    private static HostResponse login(Store store, JsonObject user) {
        String sid = UUID.randomUUID().toString().replace("-", "");
        JsonObject session = new JsonObject();
        session.addProperty("sid", sid);
        session.addProperty("user_id", user.get("user_id").getAsInt());
        JsonElement seconds = store.get("session_seconds");
        if (seconds != null) {
            session.addProperty("expire_time", System.currentTimeMillis() / 1000 + seconds.getAsLong());
        }
        synchronized (store) {
            store.table(SESSIONS).add(session);
        }
        return HostResponse.ok(publicUser(user)).withHeader("Set-Cookie", "sid=" + sid + "; path=/");
    }

    /** The user as the app sees it: no passwords. */
    private static JsonObject publicUser(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("password");
        copy.remove("payment_password");
        return copy;
    }

    private static JsonObject paymentAccount(Store store, JsonObject user) {
        JsonObject account = new JsonObject();
        account.add("balance", user.get("balance"));
        account.addProperty("phone", user.has("user_phone") ? user.get("user_phone").getAsString() : "");
        account.addProperty("name", user.has("nickname") ? user.get("nickname").getAsString() : "");
        account.add("has_payment_password", user.get("has_payment_password"));
        int userId = user.get("user_id").getAsInt();
        int coupons = store.select(OilRoutes.COUPONS, c -> c.get("user_id").getAsInt() == userId).size();
        account.addProperty("coupon_count", coupons);
        double expense = 0;
        for (JsonObject o : store.select(ORDERS, o -> o.get("user_id").getAsInt() == userId && o.has("fee"))) {
            expense += o.get("fee").getAsDouble();
        }
        account.addProperty("expense", expense);
        return account;
    }

    /** The seed's value "payment_channels" (channel, available), else weixin and alipay, both available. */
    static JsonArray paymentChannels(Store store) {
        JsonElement seeded = store.get("payment_channels");
        if (seeded != null) {
            return seeded.deepCopy().getAsJsonArray();
        }
        JsonArray channels = new JsonArray();
        for (String name : new String[] {"weixin", "alipay"}) {
            JsonObject channel = new JsonObject();
            channel.addProperty("channel", name);
            channel.addProperty("available", true);
            channels.add(channel);
        }
        return channels;
    }

    static String md5(String text) {
        try {
            byte[] digest = java.security.MessageDigest.getInstance("MD5")
                    .digest(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String sha1(String text) {
        try {
            byte[] digest = java.security.MessageDigest.getInstance("SHA-1")
                    .digest(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
